// PENDIENTE: issue 6 (imagenes) llena esta clase.
class IMAE{
	IMAE(int lon,byte Inf[]){throw new UnsupportedOperationException("issue 6");}
	int LonIMAE(){throw new UnsupportedOperationException("issue 6");}
	byte[] InfIMAE(){throw new UnsupportedOperationException("issue 6");}
	byte RevisarIMAE(){throw new UnsupportedOperationException("issue 6");}
	int UsosIMAE(int Op){throw new UnsupportedOperationException("issue 6");}
	boolean ModIMAE(){throw new UnsupportedOperationException("issue 6");}
}
