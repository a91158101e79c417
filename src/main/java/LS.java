//#################################################################
//#        L S : LINEA DEL AREA, DE LOS 9 BYTES DE LA OPERACION 13#
//#   Inf[0] tipo: 1 horizontal, 2 vertical, 3 caja              #
//#   Inf[1] renglon, Inf[2] columna (dentro del area)            #
//#   Inf[3] columnas (1, 3), Inf[4] renglones (2, 3)             #
//#   Inf[5] color (indice de TColorDes; 0 el de las letras)      #
//#   Inf[6-8] sin uso                                            #
//#################################################################

class LS{
	int Tipo,Ren,Col,Ancho,Alto,Color;
	LS(byte Inf[]){
		Tipo=Inf[0];
		Ren=Inf[1];
		Col=Inf[2];
		Ancho=Inf[3];
		Alto=Inf[4];
		Color=Inf[5];
	}
	int UltRen(){return Tipo==1? Ren: Ren+Alto-1;}
	int UltCol(){return Tipo==2? Col: Col+Ancho-1;}
}
