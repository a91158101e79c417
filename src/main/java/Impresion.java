import java.awt.Color;

// PENDIENTE: issue 7 (reportes) llena esta clase.
class Impresion{
	Impresion(byte BufImp[],byte InfF[],int ApPag[],boolean SeImp[],int TotPag,int NumIMAE[],int TotIMA,
			byte InfImp[],Pantalla PAN,Color TColor[]){throw new UnsupportedOperationException("issue 7");}
	int Imprimir(){throw new UnsupportedOperationException("issue 7");}
}
