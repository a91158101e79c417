//#################################################################
//#        I M A E : IMAGEN QUE EL HOST GUARDA POR NUMERO EN      #
//#        Pantalla.Vima, CON SUS BYTES COMO LLEGARON (PNG, JPEG, #
//#        GIF). RevisarIMAE: 0 SI SE PUEDE LEER, 4 SI NO (1 Y 2  #
//#        LOS DA NuevaIMAE, 3 BorrarIMAE). UsosIMAE(1) CUENTA UN #
//#        CAMPO QUE LA MUESTRA, UsosIMAE(0) DA LA CUENTA.        #
//#################################################################

class IMAE{
	private byte Inf[];
	private int Usos;
	IMAE(int lon,byte Inf[]){
		this.Inf=new byte[lon];
		System.arraycopy(Inf,0,this.Inf,0,lon);
	}
	int LonIMAE(){return Inf.length;}
	byte[] InfIMAE(){return Inf;}
	byte RevisarIMAE(){
		return new IMA(Inf.length,Inf).Imagen()!=null? (byte)0: 4;
	}
	int UsosIMAE(int Op){
		if (Op==1) Usos++;
		return Usos;
	}
	boolean ModIMAE(){		// SOLO UNA IMAGEN QUE SE PUEDE LEER SE PUEDE CAMBIAR
		return RevisarIMAE()==0;
	}
}
