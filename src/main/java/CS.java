// PENDIENTE: issue 4 (formas de pantalla) e issue 6 (imagenes) llenan esta clase: un campo del area.
class CS{
	CS(VS V,byte Inf[]){throw new UnsupportedOperationException("issue 4");}
	void Cambio(byte Inf[]){throw new UnsupportedOperationException("issue 4");}
	void DefinirIMA(VS V,IMA ima,IMAE imae,boolean IndEA,boolean IndER,int IndAC,int PorAce,int ColF){
		throw new UnsupportedOperationException("issue 6");
	}
}
