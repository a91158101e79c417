//#################################################################
//#        C S : CAMPO DEL AREA, DE LA OPERACION 14               #
//#   Inf[0] renglon, Inf[1] columna (dentro del area)            #
//#   Inf[2] longitud en columnas                                 #
//#   Inf[3] tipo del host: 1 N1, 2 N2, 3 N3, 4 N4 (numeros de 4, #
//#          8, 12 y 16 digitos), 5 X texto, 6 F fecha de 8,      #
//#          7 S SI/NO (Temporal.TSQL: tsis)                      #
//#   Inf[4] decimales (N1-N4)                                    #
//#   Inf[5] color de fondo, Inf[6] de letras (TColorDes; 0 los   #
//#          del area)                                            #
//#   Inf[7] 1 el usuario escribe en el campo (entrada)           #
//#   Inf[8-9] sin uso; Inf[10] longitud del texto, Inf[11-] texto#
//#   Cambio (op 15): Inf[0] 0 solo el texto, 1 texto y entrada,  #
//#   2 texto y solo salida; Inf[1] longitud, Inf[2-] texto.      #
//#################################################################

class CS{
	VS V;
	int Ren,Col,Lon,Tipo,Dec,ColF,ColL;
	boolean Entrada;
	String Texto;

	CS(VS V,byte Inf[]){
		this.V=V;
		Ren=Inf[0];
		Col=Inf[1];
		Lon=Inf[2];
		Tipo=Inf[3];
		Dec=Inf[4];
		ColF=Inf[5];
		ColL=Inf[6];
		Entrada=Inf[7]==1;
		Texto=new String(Inf,11,Inf[10]&0xff);
	}
	void Cambio(byte Inf[]){
		Texto=new String(Inf,2,Inf[1]&0xff);
		if (Inf[0]==1) Entrada=true;
		if (Inf[0]==2) Entrada=false;
	}
	void DefinirIMA(VS V,IMA ima,IMAE imae,boolean IndEA,boolean IndER,int IndAC,int PorAce,int ColF){
		throw new UnsupportedOperationException("issue 6");
	}
}
