import java.awt.Color;

// PENDIENTE: issue 7 (reportes) llena esta clase.
class Correo{
	Correo(Pantalla PAN,String DatCorreo[]){throw new UnsupportedOperationException("issue 7");}
	boolean Error(){throw new UnsupportedOperationException("issue 7");}
	boolean Reporte(int OpEA,byte BufImp[],byte InfF[],int ApPag[],boolean SeImp[],int TotPag,int NumIMAE[],
			int TotIMA,byte InfImp[],Pantalla PAN,Color TColor[]){throw new UnsupportedOperationException("issue 7");}
	boolean Enviar(){throw new UnsupportedOperationException("issue 7");}
}
