import java.io.FileInputStream;
import java.io.FileOutputStream;

// PENDIENTE: issue 6 (imagenes) llena esta clase.
class IMA{
	IMA(){throw new UnsupportedOperationException("issue 6");}
	IMA(int lon,byte Inf[]){throw new UnsupportedOperationException("issue 6");}
	int LonIMA(){throw new UnsupportedOperationException("issue 6");}
	byte[] InfIMA(){throw new UnsupportedOperationException("issue 6");}
	boolean EscDiscoIMA(Temporal TEM,FileOutputStream Sal,int tipo){throw new UnsupportedOperationException("issue 6");}
	boolean LecDiscoIMA(Temporal TEM,FileInputStream Ent,int lonArc,int tipo){throw new UnsupportedOperationException("issue 6");}
}
