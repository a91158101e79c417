// PENDIENTE: issue 6 (imagenes) llena esta clase.
class LMI{
	LMI(Pantalla PAN){throw new UnsupportedOperationException("issue 6");}
	void LecModIMA(IMA ima,int TipoLM,int MedidaX,int MedidaY,int NumMar,int TipoMar,int DimMar,
			int CFMar,int CMMar,String SLet,String SDis){throw new UnsupportedOperationException("issue 6");}
	int FinLMI(){throw new UnsupportedOperationException("issue 6");}
}
