// PENDIENTE: issue 9 (informacion del caso) llena esta clase.
class Cas{
	Cas(String LetCAS,String LetNomE,int TotArc,int RegArc[],String NomArc6[],String NomArc40[],int NGR0[],
			int NumRG[],boolean Salvar,String ProSal[]){throw new UnsupportedOperationException("issue 9");}
	boolean HayExpCAS(){throw new UnsupportedOperationException("issue 9");}
	int EnvioELS(byte Buf[]){throw new UnsupportedOperationException("issue 9");}
	boolean DefRG(int Ap,int TotRG,int NumRG[],int BitLL[],int NumRGD[],String NomRG[],int NumVar[]){
		throw new UnsupportedOperationException("issue 9");}
	boolean DefVar(int Ap,int TotVar,int RegVar[],String NomVar[],int NumAIG[],int RegVIG[],int NumLL[],int NVGLL[]){
		throw new UnsupportedOperationException("issue 9");}
	void InfoSelTE(){throw new UnsupportedOperationException("issue 9");}
	void InfoArcSel(int Ap,int Caso,int ApD,int ApN,String NomArc6S,String NomArc40S){throw new UnsupportedOperationException("issue 9");}
	void InfoRecSel(int Ap,int Caso,int ApD,int ApN,int NumRx,String NomRx){throw new UnsupportedOperationException("issue 9");}
	void InfoVarSel(int Ap,int Caso,int ApD,int ApN,String NomPro,String NomVS,String LetImp,int Tipo,int DecLon,int LonCE){
		throw new UnsupportedOperationException("issue 9");}
	void InfoSelQ(int Ap,int Caso,int ApD,int ApN){throw new UnsupportedOperationException("issue 9");}
	void InfoTabla(int Ap,int ApN,String NomTab,int TCB[],String T1c[],String T2c[]){throw new UnsupportedOperationException("issue 9");}
	void InfoLL(int Ap,int NGLL,String Disco,String Liga,String Seg,String NomVar[],boolean AreaCom[],String IGV1[],
			String IGV2[],boolean TipoX[]){throw new UnsupportedOperationException("issue 9");}
	byte[] GeneraPrograma(String NomAC[],String PrgFin,byte Buf[]){throw new UnsupportedOperationException("issue 9");}
	void TerminarCAS(){throw new UnsupportedOperationException("issue 9");}
}
