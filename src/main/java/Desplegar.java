import java.awt.Color;

// PENDIENTE: issue 7 (reportes) llena esta clase.
class Desplegar{
	Desplegar(byte BufImp[],byte InfF[],int ApPag[],boolean SeImp[],int TotPag,int NumIMAE[],int TotIMA,
			byte InfImp[],Pantalla PAN,String Buscar,int NumBD[],Color TColor[]){throw new UnsupportedOperationException("issue 7");}
	boolean Termina(){throw new UnsupportedOperationException("issue 7");}
}
