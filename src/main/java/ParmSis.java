/*
 * Holds the startup settings in static fields. Iniciar sets defaults, then values are overridden
 * either from NAME=VALUE arguments or from applet parameters read through SIS.getParameter. Both
 * routes pass each pair to Asignar, which checks ranges and ignores unusable values. Because the
 * fields are static, each construction first resets them to defaults. MenuSis also writes the
 * color and font fields directly.
 */
import java.awt.Dimension;
import java.awt.GraphicsEnvironment;
import java.awt.Toolkit;

//#################################################################
//#                                                               #
//#                      P a r m S i s                            #
//#                                                               #
//#        PARAMETROS DEL SISINF                                  #
//#   Aplicacion: Sisinf host[:puerto] PROGRAMA NOMBRE=VALOR ...  #
//#   Applet: los mismos nombres como parametros del applet.      #
//#   Idioma ES/EN, DimX, DimY, Envio CXC/CF9/BL/BLA, Font,       #
//#   EstFont 0-3, ColFondo 0-15, ColLetras 0-15, ValEfe 0-63,    #
//#   Programa (solo applet).                                     #
//#################################################################

class ParmSis{
	static boolean Idioma;			// true: ESPANOL
	static int DimX,DimY;			// MEDIDAS DE LA PANTALLA DISPONIBLE
	static String Envio;			// CXC, CF9, BL, BLA
	static String NomFont;
	static int EstFont;
	static int NumColFondo,NumColLetras;	// 0-15 DE LOS 16 COLORES BASICOS
	static String ProgEjec;			// PROGRAMA A EJECUTAR EN EL HOST
	static int ValEfe;			// ACLARAR/OSCURECER COLORES (0-63)

	public ParmSis(String Parm[]){
		Iniciar();
		// Parm[1] is the program name; Parm[0] is not read here, and the NAME=VALUE pairs start at
		// index 2.
		if (Parm.length>1 && Parm[1]!=null) ProgEjec=Parm[1];
		for (int i=2; i<Parm.length; i++){
			if (Parm[i]==null) continue;
			// k>0 needs a non-empty name before the first '=', so "=X" and words without '=' are
			// skipped; "Programa=a=b" gives "a=b".
			int k=Parm[i].indexOf('=');
			if (k>0) Asignar(Parm[i].substring(0,k),Parm[i].substring(k+1));
		}
	}
	public ParmSis(Sisinf SIS){
		Iniciar();
		String Nombres[]={"Idioma","DimX","DimY","Envio","Font","EstFont","ColFondo","ColLetras","ValEfe","Programa"};
		for (int i=0; i<Nombres.length; i++){
			String Valor=SIS.getParameter(Nombres[i]);
			if (Valor!=null) Asignar(Nombres[i],Valor);
		}
	}
	private static void Iniciar(){
		Idioma=true;
		DimX=1024;
		DimY=768;
		// In a headless environment the 1024x768 defaults stay.
		if (!GraphicsEnvironment.isHeadless()){
			Dimension D=Toolkit.getDefaultToolkit().getScreenSize();
			DimX=D.width;
			DimY=D.height;
		}
		Envio="CXC";
		NomFont="Monospaced";
		EstFont=0;
		NumColFondo=15;
		NumColLetras=0;
		ProgEjec="";
		ValEfe=40;
	}
	static void Asignar(String Nombre,String Valor){
		// Any value other than "EN" in any case selects Spanish.
		if (Nombre.equalsIgnoreCase("Idioma")) Idioma=!Valor.equalsIgnoreCase("EN");
		if (Nombre.equalsIgnoreCase("Envio")){
			Valor=Valor.toUpperCase();
			// An unknown Envio value falls back to "CXC" instead of keeping the previous one.
			if (Valor.equals("CF9") || Valor.equals("BL") || Valor.equals("BLA")) Envio=Valor;
			else Envio="CXC";
		}
		if (Nombre.equalsIgnoreCase("Font")) NomFont=Valor;
		if (Nombre.equalsIgnoreCase("Programa")) ProgEjec=Valor;
		int Num;
		// Text options are already stored above this point; a non-numeric value returns here, so
		// the numeric options are left unchanged.
		try{Num=Integer.parseInt(Valor.trim());}catch(NumberFormatException eN){return;}
		// Out-of-range numbers keep the previous value, for example ColFondo=16 leaves the default
		// 15.
		if (Nombre.equalsIgnoreCase("DimX") && Num>0) DimX=Num;
		if (Nombre.equalsIgnoreCase("DimY") && Num>0) DimY=Num;
		if (Nombre.equalsIgnoreCase("EstFont") && Num>=0 && Num<=3) EstFont=Num;
		if (Nombre.equalsIgnoreCase("ColFondo") && Num>=0 && Num<=15) NumColFondo=Num;
		if (Nombre.equalsIgnoreCase("ColLetras") && Num>=0 && Num<=15) NumColLetras=Num;
		if (Nombre.equalsIgnoreCase("ValEfe") && Num>=0 && Num<=63) ValEfe=Num;
	}
	static boolean SacarIdioma(){return Idioma;}
	static int SacarDimX(){return DimX;}
	static int SacarDimY(){return DimY;}
	static String SacarEnvio(){return Envio;}
	static String SacarNomFont(){return NomFont;}
	static int SacarEstFont(){return EstFont;}
	static int SacarNumColFondo(){return NumColFondo;}
	static int SacarNumColLetras(){return NumColLetras;}
	static String SacarProgEjec(){return ProgEjec;}
	/**
	 * With Aplicar false it returns 0, so callers get no lightening or darkening.
	 */
	static int SacarValEfe(boolean Aplicar){		// false: SIN ACLARAR NI OSCURECER
		if (!Aplicar) return 0;
		return ValEfe;
	}
}
