//#################################################################
//#                                                               #
//#                      A S                                      #
//#                                                               #
//#        REGISTRO DEL AREA, DE LOS BYTES DE LA OPERACION 12     #
//#   Inf[0]  tipo (Pantalla.DefinirArea)                         #
//#   Inf[1]  renglon inicial R    Inf[2] columna inicial C       #
//#   Inf[3]  renglones            Inf[4] columnas                #
//#   Inf[5]  color de fondo, Inf[6] letras, Inf[7] marco: indices#
//#           de TColorDes; 0 el de la pantalla (marco 0: sin)    #
//#   Inf[8-9]   numero de lineas (base 100)                      #
//#   Inf[10-11] numero de campos (base 100)                      #
//#   Inf[12-13] segundos de lectura (base 100), 0 sin limite     #
//#   Inf[14-20] sin uso                                          #
//#   Textos, cada uno tras su longitud: 0-7 las teclas, 8 el     #
//#   titulo, 9-15 la ayuda; el primero vacio desde el 8, aun el  #
//#   titulo, los termina: Sisinf (op 12) ya no lee los demas;    #
//#   luego 4 bytes sin uso.                                      #
//#   Renglones y columnas en la reja de TRenP * TColP (desde 0). #
//#################################################################

class AS{
	int R,C,Ren,Col;
	int Color[];
	LS Linea[];
	CS Campo[];
	String Tecla[];
	String Titulo;
	String Ayuda[];
	int SegLec;

	AS(byte Inf[]){
		R=Inf[1];
		C=Inf[2];
		Ren=Inf[3];
		Col=Inf[4];
		Color=new int[]{Inf[5],Inf[6],Inf[7]};
		// Counts are two bytes in base 100; for example, bytes 2 and 5 give 205 lines.
		Linea=new LS[Inf[8]*100+Inf[9]];
		Campo=new CS[Inf[10]*100+Inf[11]];
		SegLec=Inf[12]*100+Inf[13];
		Tecla=new String[8];
		Titulo="";
		Ayuda=new String[0];
		// The texts start right after the 21 fixed bytes Inf[0]-Inf[20].
		int k=21;
		for (int i=0; i<16; i++){
			int ncar=Inf[k++]&0xff;
			// An empty key text (i below 8) is stored as "" and reading goes on. From the title
			// on, length 0 ends the list, so an empty title means no help texts.
			if (ncar==0 && i>=8) break;
			String Let=new String(Inf,k,ncar);
			k+=ncar;
			if (i<8) Tecla[i]=Let;
			else if (i==8) Titulo=Let;
			else{
				// Ayuda grows by one entry per help text, up to 7 (i from 9 to 15).
				String A[]=new String[Ayuda.length+1];
				System.arraycopy(Ayuda,0,A,0,Ayuda.length);
				A[Ayuda.length]=Let;
				Ayuda=A;
			}
		}
	}
}
