import java.io.FileOutputStream;
import java.io.IOException;

//#################################################################
//#                                                               #
//#                      I m p D i r                              #
//#                                                               #
//#        EXPORTACION (OPERACION 68): ABRIR, ESCRIBIR RENGLONES  #
//#        Y CERRAR UN ARCHIVO NOMBRADO POR EL HOST. ErrorID DA   #
//#        LA RESPUESTA DE CADA PASO: [2,0] SIN ERROR, O COMO     #
//#        Temporal.ErrorTemporal(1): [lon,codigo,texto en ConvX] #
//#        CODIGOS: 1 ABRIR, 2 ESCRIBIR, 3 CERRAR.                #
//#################################################################

class ImpDir{
	private FileOutputStream Sal;
	private int NErr;
	private String SErr;

	public void AbrirID(String NomArc){
		NErr=0;
		try{Sal=new FileOutputStream(NomArc);
		}catch(IOException err){Falla(1,err);}
	}
	public void EscribirID(int ncar,byte[] Inf){
		NErr=0;
		try{
			Sal.write(Inf,0,ncar);
			Sal.write(new byte[]{13,10});
		}catch(IOException|NullPointerException err){Falla(2,err);}
	}
	public void CerrarID(){
		NErr=0;
		try{
			Sal.close();
			Sal=null;
		}catch(IOException|NullPointerException err){Falla(3,err);}
	}
	private void Falla(int n,Exception err){
		NErr=n;
		SErr=err.toString();
	}
	public int ErrorID(byte[] Inf){
		Inf[0]=2;
		Inf[1]=0;
		if (NErr==0) return 2;
		int ncar=SErr.length();
		if (ncar>80) ncar=80;
		byte[] TBuf=SErr.getBytes();
		Inf[0]=(byte)(ncar+2);
		Inf[1]=(byte)NErr;
		for (int i=0; i<ncar; i++) Inf[i+2]=Sisinf.ConvX(TBuf[i]);
		return ncar+2;
	}
}
