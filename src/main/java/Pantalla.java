import java.awt.Color;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.TexturePaint;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;

import javax.swing.JFrame;

class Pantalla extends JFrame implements ActionListener {
	// Descripción de la Pantalla Mostrada con el formato
	// PanelBase -> Pantalla (VS ...) y Teclas.

	private static final long serialVersionUID = 1L;

	/** Fonts del Panelbase (P8) y de los Campos (PS). FontPS y FontPX
	  se podrán variar si los números de filas y columnas no son los
	  normales 23 * 80. */

	static Font FontP8, SFontPX; // n puntos - n-2 puntos
	static Font FontPS, FontPX; // n puntos - n-2 puntos

	/** FontMetrics del Panelbase (P8) y de los Campos (PS) */
	static FontMetrics FM8, SFMX;
	static FontMetrics FMS, FMX;

	/** Medidas de AvanceX y AvanceY de FontP8 y FontPS */
	static int AvanceX8, AvanceY8;
	static int DesfB8, DesfB;
	static float AvanceX, AvanceY;

	/** Colores y TexturePaints de los Fondos */
	static Color TColor[], TColorDes[], TColorDesI[], ColorCaret;
	static Color TColorTI, TColorTF; // Paneles de Avance
	static TexturePaint TPsb;

	/** Tipo de Cursor */
	static Cursor TipoCursor[];

	/** Medidas del Sisinf (Interiores) en Pixels */
	static int InsPSx, InsPSy;

	/** Posición y medidas del PBase del Sisinf en Pixels */
	static int x0, y0, PBx, PBy;

	/** Colores de Fondo y Letras; columnas y renglones de la Pantalla */
	static int NumColDesFondo, NumColDesLetras, TColP, TRenP;

	/** Fin de Ejecución */
	static boolean FinModulo;

	private Image icosis; // ICONO de Sisinf.

	private int IndLMI; // Indicador del final de la Lectura del Archivo de
						// Imágenes
	private IMA LecModIMA; // Imagen leída o modificada por LMI.

	static boolean CXC, IF9, BLA;

	private MenuSis MEN;
	private PBase PB;
	public Temporal TEM; // Archivos temporales.
	public Teclas Tec;
	public VS[] Ven;
	public IMAE[] Vima;
	public LMI lmi;

	private int SalvarNCDF, SalvarNCDL, SalvarTColP, SalvarTRenP;
	private boolean SalvarCXC, SalvarIF9, SalvarBLA;
	private Color[] STColor, STColorDes, STColorDesI;

	Pantalla() {

		// Panel base que contiene las áreas VS[N] y las Teclas.
		setTitle("Sisinf Internet");
		// Closing the window does not dispose it. WindEv only sets FinModulo, and disposal happens
		// in FinPantalla.
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		
		MEN = new MenuSis(this);
		PB = new PBase();
		TEM = null;
		Tec = null;
		Ven = null;
		Vima = null;
		getContentPane().add(PB);

		FinModulo = false;
		TColP = 80;
		TRenP = 23;

		/** Adicion de Colores por comodidad */
		TColor = new Color[MenuSis.Colores.length + 50];
		TColorDes = new Color[MenuSis.Colores.length + 52];
		TColorDesI = new Color[MenuSis.Colores.length + 52];
		DefinirColores();

		ColorCaret = sacarCC(ParmSis.SacarNumColFondo(), ParmSis.SacarNumColLetras());
		TColorTI = new Color(180, 180, 180);
		TColorTF = new Color(255, 255, 255);

		/*
		 * Asignación de un objeto Textura: TPsb. Se define un BufferedImage BI
		 * que se dibuja mediante Graphics2D, y un TexturePaint que se
		 * utiliza con g2d.setPaint para pintar sombras.
		 */
		BufferedImage BI = new BufferedImage(3, 3, BufferedImage.TYPE_INT_RGB);
		Graphics2D g2dBI = BI.createGraphics();
		g2dBI.setColor(TColor[7]);
		g2dBI.fillRect(0, 0, 3, 3);
		g2dBI.setColor(TColor[0]);
		g2dBI.drawLine(1, 2, 2, 3);
		Rectangle r = new Rectangle(0, 0, 3, 3);
		TPsb = new TexturePaint(BI, r);

		NumColDesFondo = 0;
		NumColDesLetras = 1;

		TipoCursor = new Cursor[4];
		TipoCursor[0] = new Cursor(Cursor.DEFAULT_CURSOR);
		TipoCursor[1] = new Cursor(Cursor.TEXT_CURSOR);
		TipoCursor[2] = new Cursor(Cursor.HAND_CURSOR);
		TipoCursor[3] = new Cursor(Cursor.WAIT_CURSOR);

		setCursor(TipoCursor[0]);
		setResizable(false);
		if(Sisinf.EsApplet)
			icosis = Sisinf.SIS.getImage(Sisinf.SIS.getCodeBase(), "els.gif");
		else {
			Toolkit toolkit = Sisinf.SIS.getToolkit();
			icosis = toolkit.getImage(Sisinf.class.getResource("els.gif"));
		}
		setIconImage(icosis);
		addWindowListener(new WindEv());
		InsPSx = 40;
		InsPSy = 80;
		DefinirMedidas();
		pack();

		/** Las medidas se deben afinar un poco más. */
		setVisible(true);
		// After the first pack and show, the real frame size is known, so these replace the
		// guesses of 40 and 80 with the actual decoration sizes. DefinirMedidas then runs again so
		// the font is chosen for the space that is really free.
		InsPSx = getWidth() - PBx;
		InsPSy = getHeight() - PBy;
		DefinirMedidas();

		setBounds(x0, y0, InsPSx + PBx, InsPSy + PBy);
		/** El PB tiene 24,5 renglones por 80 columnas del FontP8. */
		PB.setBounds(0, 0, PBx, PBy);
		PB.revalidate();
	}

	static class WindEv extends WindowAdapter {
		public void windowClosing(WindowEvent  WEV) {
			FinModulo = true;
		}
	}

	void FinPantalla() {
		// PasaLectura's execution state is ended before the frame is disposed.
		if (Tec != null) /* Termina el Ejecutando de PasaLectura */
			Tec.Estado(0);
		dispose();
		icosis.flush();
		TPsb = null;
		MEN = null;
		PB = null;
		TEM = null;
	}

	public void InicioTEM() {
		if (TEM == null)
			TEM = new Temporal(this);
	}

	public PBase SacarPBase() {
		return PB;
	}

	public void SalvarEP() {
		SalvarNCDF = NumColDesFondo;
		SalvarNCDL = NumColDesLetras;
		SalvarCXC = CXC;
		SalvarIF9 = IF9;
		SalvarBLA = BLA;
		SalvarTColP = TColP;
		SalvarTRenP = TRenP;
		// Only array references are kept. Changes made inside the same arrays, for example by
		// DefColorRGB, are not undone by RestaurarEP.
		STColor = TColor;
		STColorDes = TColorDes;
		STColorDesI = TColorDesI;
	}

	public void RestaurarEP() {
		NumColDesFondo = SalvarNCDF;
		NumColDesLetras = SalvarNCDL;
		CXC = SalvarCXC;
		IF9 = SalvarIF9;
		BLA = SalvarBLA;
		TColP = SalvarTColP;
		TRenP = SalvarTRenP;
		TColor = STColor;
		TColorDes = STColorDes;
		TColorDesI = STColorDesI;
		/** Se restauran todos los parámetros salvados */
	}

	private void DefinirColores() {
		/**
		 * Existen las siguientes series
		 * TColor, TColorDes y TColorDesI
		 * La asignación de los Colores es la siguiente:
		 * TColor Los 16 colores básicos [0-15].
		 * TColorDes 0 Fondo(cf), 1 letras(cl); desde el 2 los 16 colores básicos.
		 * TColorDesI Igual que TColorDes, con los colores aclarados u
		 * oscurecidos según ValEfe.
		 */

		int X, r, g, b;
		int ValEfe = ParmSis.SacarValEfe(true);
		int[] red = { 0, 0, 0, 0, 128, 128, 170, 192, 128, 0, 0, 0, 255, 255, 255,
				255 };
		int[] green = { 0, 0, 128, 128, 0, 0, 85, 192, 128, 0, 255, 255, 0, 0, 255, 255 };
		int[] blue = { 0, 128, 0, 128, 0, 128, 0, 192, 128, 255, 0, 255, 0, 255, 0, 255 };
		for (X = 0; X < 16; X++) {
			TColor[X] = new Color(red[X], green[X], blue[X]);
			TColorDes[X + 2] = TColor[X];
		}
		TColorDes[0] = TColor[ParmSis.SacarNumColFondo()];
		TColorDes[1] = TColor[ParmSis.SacarNumColLetras()];
		/*
		 * El fondo y las letras son definidos en parámetros. CRITERIO del
		 * negativo: los colores oscuros se aclaran y los colores claros
		 * (superiores al 8) se oscurecen.
		 */
		for (X = 0; X < 16; X++) {
			r = red[X];
			g = green[X];
			b = blue[X];
			if (X == 0) {
				r = r + ValEfe;
				g = g + ValEfe;
				b = b + ValEfe;
			} else if (X > 8) {
				if (r == 255)
					r = r - ValEfe;
				if (g == 255)
					g = g - ValEfe;
				if (b == 255)
					b = b - ValEfe;
			} else {
				if (r != 0)
					r = r + ValEfe;
				if (g != 0)
					g = g + ValEfe;
				if (b != 0)
					b = b + ValEfe;
			}
			// The Color constructor throws if a component leaves 0..255. With ValEfe 63, index 7
			// becomes 192+63=255 and index 15 becomes 255-63=192. Any ValEfe outside 0..63 throws
			// here.
			TColorDesI[X + 2] = new Color(r, g, b);
		}
		// TColorDesI keeps the basic colors two places up, so the parameter index gets +2.
		TColorDesI[0] = TColorDesI[ParmSis.SacarNumColFondo() + 2];
		TColorDesI[1] = TColorDesI[ParmSis.SacarNumColLetras() + 2];
	}

	public void DefColorRGB(int nrgb, int rojo, int verde, int azul) {
		/** Los colores superiores al 15 pueden ser definidos */
		TColor[nrgb] = new Color(rojo, verde, azul);
		TColorDes[nrgb + 2] = TColor[nrgb]; /* En TColorDes y TColorDesI desde el 2 */
		int r1 = Math.max(rojo, verde); // Calculo sencillo de la
										// luminosidad.
		r1 = Math.max(r1, azul);
		int r2 = Math.min(rojo, verde);
		r2 = Math.min(r2, azul);
		// Lightness is the mean of the largest and smallest component. For (200,100,50) it is
		// (200+50)/2=125, below 128, so the negative is brighter.
		int lum = (r1 + r2) / 2;
		if (lum < 128)
			TColorDesI[nrgb + 2] = TColor[nrgb].brighter();
		else
			TColorDesI[nrgb + 2] = TColor[nrgb].darker();
	}

	/* Matriz de colores utilizada para revisar las Asignaciones de Colores de Fondo
	para el Caret */

	public static Color sacarCC(int fondo, int letras) {
        byte[] convCaret = new byte[16];
		convCaret[0] = 15;
		convCaret[1] = 15;
		convCaret[2] = 15;
		convCaret[3] = 15;
		convCaret[4] = 15;
		convCaret[5] = 15;
		convCaret[8] = 15;
		convCaret[9] = 15;
		convCaret[12] = 15;
		convCaret[13] = 15;
		if (fondo < 0)
			fondo = ParmSis.SacarNumColFondo();
		if (letras < 0)
			letras = ParmSis.SacarNumColLetras();
		// fondo must be 0..15. Indices not set above stay 0, so the caret is color 15 for the
		// listed backgrounds and color 0 for the rest. If the letters already use that color, the
		// caret moves to 1 or 14 so it stays visible.
		int k = convCaret[fondo];
		if (letras == k && k == 0)	// Caret & letras negro	
			k = 1;
		if (letras == k && k == 15)	// Caret & letras blanco	
			k = 14;
		return TColor[k];
	}

	private void DefinirMedidas() {
		/**
		 * Se busca el mayor font (desde 40 puntos) con el que el PB de
		 * 24,5 renglones por 80 columnas cabe en la pantalla disponible.
		 * AVX = FM.stringWidth(Letra) / Letra.Length()
		 * AVHP = FM.getHeight()
		 */

		int DLW, DLH, X;
		String NomFont = ParmSis.SacarNomFont();
		int EstFont = ParmSis.SacarEstFont();
		DLW = ParmSis.SacarDimX() - InsPSx;
		DLH = ParmSis.SacarDimY() - InsPSy;

		for (X = 40; X > 5; X--) { 
			FontP8 = new Font(NomFont, EstFont, X);
			FM8 = getFontMetrics(FontP8);
			FontPX = new Font(NomFont, EstFont, X - 2);
			FMX = getFontMetrics(FontPX);
			FontPS = FontP8;
			FMS = FM8;
			SFontPX = FontPX;
			SFMX = FMX;
			AvanceY8 = FM8.getHeight();
			AvanceY = AvanceY8;
			String Letras = "QWERTYUIOPASDFGHJKLZXCVBNM1234567890";
			// This is the integer average width of the 36 sample characters. A width of 370 gives
			// 10, so PBx is 800.
			AvanceX8 = FM8.stringWidth(Letras) / Letras.length();
			AvanceX = AvanceX8;
			// 24.5 rows. With a height of 20 this is 480+10=490.
			PBy = AvanceY8 * 24 + AvanceY8 / 2; /* Toma 24,5 renglones */
			PBx = AvanceX8 * 80;
			DesfB8 = FM8.getLeading() + FM8.getAscent();
			DesfB = DesfB8;
			// The loop runs from 40 points down and keeps the first size that fits. At 6 points it
			// stops even if PB still does not fit.
			if ((X == 6) || (!((PBx > DLW) | (PBy > DLH)))) {
				break;
			}
		}
		// PB is centered in the free area, and a negative offset is clamped to 0.
		x0 = (DLW - PBx) / 2;
		if (x0 < 0)
			x0 = 0;
		y0 = (DLH - PBy) / 2;
		if (y0 < 0)
			y0 = 0;
	}

	public void CambioMedidasPS() {
		DefinirColores();
		// CambioRenCol reads PBx, PBy and AvanceY8, so it must run after DefinirMedidas.
		DefinirMedidas();
		setBounds(x0, y0, InsPSx + PBx, InsPSy + PBy);
		PB.setBounds(0, 0, PBx, PBy);
		CambioRenCol();
		PB.revalidate();
		PB.repaint(0, 0, PBx, PBy);
		if (Tec != null)
			Tec.MedidaTeclas();
		// 64 is the size of Ven made in InicioPSxxyy.
		if (Ven != null)
			for (int k = 0; k < 64; k++)
				if (Ven[k] != null)
					Ven[k].CambioMedidaVS();
	}

	public void DefRenCol(int ren, int col) {
		TColP = col;
		TRenP = ren;
	}

	private void CambioRenCol() {
		float Ax, Ay, NPBx, NPBy;
		int X, EstFont;
		String NomFont;
		/*
		 * Cambia el Font usado por los Campos y calculamos las AvanceX y AvanceY
		 * correspondiente a los TColP * TRenP Hay que tener en cuenta que la PBase PB
		 * tiene las medidas del texto en 24,5 renglones.
		 */
		if ((TColP == 80) && (TRenP == 23))
			return;

		NomFont = ParmSis.SacarNomFont();
		EstFont = ParmSis.SacarEstFont();
		// With AvanceY8=20 and PBy=490 this is 490-20-10=460. AvanceY8/2 is integer division.
		NPBy = PBy - AvanceY8 - ( AvanceY8 / 2 ); /* El área de 24,5 renglones menos 1,5 renglones */
		NPBx = PBx;

		for (X = 40; X > 5; X--) {
			FontPS = new Font(NomFont, EstFont, X);
			FMS = getFontMetrics(FontPS);
			FontPX = new Font(NomFont, EstFont, X - 2);
			FMX = getFontMetrics(FontPX);
			AvanceY = FMS.getHeight();
			String Letras = "QWERTYUIOPASDFGHJKLZXCVBNM1234567890";
			// The division is done in int before widening to float, so the fraction is lost.
			AvanceX = FMS.stringWidth(Letras) / Letras.length();
			DesfB = FMS.getLeading() + FMS.getAscent();
			/* Se elige el mayor font que cabe */
			Ax = TColP * AvanceX;
			Ay = TRenP * AvanceY;
			if ((NPBx < Ax) | (NPBy < Ay))
				continue;
			// Once a font fits, the advances are stretched to fill the area. With NPBx=800 and
			// TColP=100, AvanceX is 8.0. If no size down to 6 fits, the 6-point font keeps its own
			// advances.
			AvanceX = NPBx / TColP;
			AvanceY = NPBy / TRenP;
			break;
		}
	}
	
	public void actionPerformed(ActionEvent E) {
		if (MEN.MenuEvento(E, this))
			CambioMedidasPS();
	}

	// Sólo invoca CambioMedidasPS.
	public void Actualiza() {
		CambioMedidasPS();
	}

	void InicioPSxxyy(int cf, int cl, String lp) {
		NumColDesFondo = cf;
		NumColDesLetras = cl;
		setBackground(TColorDesI[NumColDesFondo]);
		setTitle(lp);
		PB.BorrarPBase();

		/* Modo de envío según los parámetros */

		CXC = true;
		IF9 = false;
		BLA = false;
		// CXC is the default. "CF9", "BL" and "BLA" each override it, and any other value keeps
		// the default.
		if (ParmSis.SacarEnvio().compareTo("CF9") == 0) {
			CXC = true;
			IF9 = true;
			BLA = false;
		}
		if (ParmSis.SacarEnvio().compareTo("BL") == 0) {
			CXC = false;
			IF9 = false;
			BLA = false;
		}
		if (ParmSis.SacarEnvio().compareTo("BLA") == 0) {
			CXC = false;
			IF9 = false;
			BLA = true;
		}

		// Field fonts are set before the areas and Teclas are created.
		CambioRenCol();
		TEM = null;
		Ven = new VS[64];
		Vima = new IMAE[1000];
		Tec = new Teclas();
		// Tec is laid out by validate while hidden and only then shown.
		Tec.setVisible(false);
		PB.add(Tec);
		validate();
		Tec.setVisible(true);
	}

	void FinPSxxyy() {
		/* Se liberan las áreas, las imágenes y se restauran las medidas */
		NumColDesFondo = 0;
		NumColDesLetras = 1;
		setTitle("Sisinf Internet");
		TEM = null;
		// This requires a prior InicioPSxxyy, since Tec, Ven and Vima are used without null
		// checks.
		Tec.Estado(0);
		PB.remove(Tec); /* Quitamos el objeto */
		Tec = null; /* Destruimos definitivamente el objeto */

		for (int k = 0; k < 64; k++)
			if (Ven[k] != null) {
				PB.remove(Ven[k]);
				Ven[k] = null;
			}
		Ven = null;
		validate();
		for (int k = 0; k < Vima.length; k++)
			if (Vima[k] != null)
				Vima[k] = null;
		Vima = null;
		// The 80 by 23 fonts and measures saved in DefinirMedidas are restored here.
		FontPS = FontP8;
		FMS = FM8;
		FontPX = SFontPX;
		FMX = SFMX;
		AvanceX = AvanceX8;
		AvanceY = AvanceY8;
		DesfB = DesfB8;
		TColP = 80;
		TRenP = 23;

		System.gc();
	}

	boolean DefinirArea(int na, byte[] Inf) {
		/* Definir el Tipo de Area y su ubicación en la Pantalla. */

		if ((na < 0) || (na > 63) || (Ven[na] != null))
			return false;
		int Tipo = Inf[0];
		if ((Tipo == 1) | (Tipo == 2)) {
			Ven[na] = new VSRC(Inf, this, (Tipo == 2));
			return true;
		}
		if (Tipo == 8) {
			Ven[na] = new VST(Inf);
			return true;
		}
		if (Tipo == 5) {
			Ven[na] = new VSErr(Inf);
			return true;
		}
		if (Tipo == 11) {
			Ven[na] = new VSSel(Inf);
			return true;
		}
		if (Tipo == 3) {
			Ven[na] = new VSMOP(Inf);
			return true;
		}
		if (Tipo == 4) {
			Ven[na] = new VSMVA(Inf);
			return true;
		}
		if (Tipo == 9) {
			Ven[na] = new VSIMA(Inf);
			return true;
		}
		if (Tipo == 12) {
			Ven[na] = new VSMAR(Inf);
			return true;
		}

		return false;
	}

	boolean DefinirLinea(int na, int nl, byte[] Inf) {
		// A line index must be in range and still empty. Existing lines are not overwritten.
		if ((na < 0) || (na > 63) || (Ven[na] == null)
				|| (nl < 0)
				|| (nl >= Ven[na].Area.Linea.length)
				|| (Ven[na].Area.Linea[nl] != null))
			return false;
		Ven[na].Area.Linea[nl] = new LS(Inf);
		return true;
	}

	boolean DefinirCampo(int na, int nc, byte[] Inf) {
		if ((na < 0)
				|| (na > 63)
				|| (Ven[na] == null)
				|| (nc < 0)
				|| (nc >= Ven[na].Area.Campo.length)
				|| (Ven[na].Area.Campo[nc] != null))
			return false;
		Ven[na].Area.Campo[nc] = new CS(Ven[na], Inf);
		return true;
	}

	boolean BorrarCampos(int na) {
		if ((na < 0) || (na > 63) || (Ven[na] == null))
			return false;
		Ven[na].Escribir = true;
		Ven[na].Todo = true;
		Ven[na].BorrarCampos();
		return true;
	}

	boolean CambiarCampo(int na, int nc, byte[] Inf) {
		if ((na < 0)
				|| (na > 63)
				|| (Ven[na] == null)
				|| (nc < 0)
				|| (nc >= Ven[na].Area.Campo.length)
				|| (Ven[na].Area.Campo[nc] == null))
			return false;
		Ven[na].Escribir = true;
		Ven[na].Area.Campo[nc].Cambio(Inf);
		return true;
	}

	boolean Funcion(int na, int nf, int niv) {

		if ((na < 0) || (na > 63) || (Ven[na] == null))
			return false;

		switch (nf) { /*
		 * 1.- Quitar el VS del PB y desactivarlo. 2.- Dibujar el VS.
		 * 3.- No Mostrar VS. 4.- Mostrar VS. 5.- Enablear VS. 6.- Disenablear VS.
		 * 7.- No Mostrar y Disenablear VS. 8.- Enablear y Mostrar VS.
		 * 9.- Liberar el VS.
		 */

		case 1:
			{
				Ven[na].setVisible(false);
				PB.remove(Ven[na]); /* Quitamos el objeto */
				Ven[na].Nivel = -1; /* Inhabilitamos */
				Ven[na].Escribir = false;
				Ven[na].Todo = false;
				return true;
			}
		case 2:
			{
				Ven[na].Escribir = true;
				Ven[na].Todo = true;
				Ven[na].Nivel = niv;
				// Inserting at index 1 needs PB to hold at least one component already, or Swing
				// throws. Lower indices paint on top.
				PB.add(Ven[na], 1); /* Ponemos el componente */
				Ven[na].setEnabled(true);
				Ven[na].setVisible(true);
				Ven[na].requestFocus();
				return Ven[na].Revisar();
			}
		case 3:
			{
				Ven[na].setVisible(false);
				return true;
			}
		case 4:
			{
				Ven[na].setVisible(true);
				return true;
			}
		case 5:
			{
				Ven[na].setEnabled(true);
				return true;
			}
		case 6:
			{
				Ven[na].setEnabled(false);
				return true;
			}
		case 7:
			{
				Ven[na].setVisible(false);
				Ven[na].setEnabled(false);
				return true;
			}
		case 8:
			{
				Ven[na].Todo = true;
				Ven[na].setEnabled(true);
				Ven[na].setVisible(true);
				return true;
			}
		case 9:
			{
				// Only the slot is cleared. Removal from PB is done by case 1.
				Ven[na] = null;
				return true;
			}
		default :
			{
				return false;
			}
		}
	}

	void CambioPantalla(int tipo) {

		/*
		 * Se determina el mayor nivel de las áreas. Con tipo 0, el PintarMayMen de
		 * las áreas de ese nivel alterna de un renglón al siguiente.
		 */
		int MaxNiv = 0, RenAct, Ren;
		boolean MayMen, HayArea;
		for (int k = 0; k < 64; k++)
			if ((Ven[k] != null) && (Ven[k].Nivel > MaxNiv))
				MaxNiv = Ven[k].Nivel;
		if (tipo == 0) {
			HayArea = true;
			MayMen = true;
			RenAct = -1;
			while (HayArea) {
				// 99 marks "no row found", so area rows must be below 99. RenAct=Ren+1 makes each
				// pass move down. For top-level areas at rows 2, 2, 5 and 9, PintarMayMen becomes
				// true, true, false, true.
				Ren = 99;
				for (int k = 0; k < 64; k++)
					if ((Ven[k] != null)
							&& (Ven[k].Nivel == MaxNiv)
							&& (Ven[k].Area.R >= RenAct))
						if (Ren > Ven[k].Area.R)
							Ren = Ven[k].Area.R;
				if (Ren == 99) {
					HayArea = false;
					continue;
				}
				for (int k = 0; k < 64; k++)
					if ((Ven[k] != null) && (Ven[k].Nivel == MaxNiv) && (Ren == Ven[k].Area.R))
						Ven[k].PintarMayMen = MayMen;
				RenAct = Ren + 1;
				if (MayMen) {
					MayMen = false;
					continue;
				}
				MayMen = true;
			}
		}

		validate();
		EscPend();
		
	}

	void EscPend() {
		for (int k = 0; k < 64; k++)
			if ((Ven[k] != null) && (Ven[k].Escribir))
				Ven[k].PintarArea();
		Tec.Estado(0);
	}

	boolean PonerTeclas(int na) {
		if ((na < 0) || (na > 63) || (Ven[na] == null))
			return false;
		Tec.setTeclas(Ven[na].Area.Tecla);
		return true;
	}

	void Estado(int nf) {
		Tec.Estado(10 + nf);
	}

	void NomArcEst(byte[] NomX) {
		Tec.NomArcEst(NomX);
	}

	boolean InicioLectura(int na) {
		if ((na < 0) || (na > 63) || (Ven[na] == null))
			return false;
		Ven[na].InicioLectura();
		return true;
	}

	boolean Lectura(int na, int ind, int ncar, byte[] Inf) {

		if ((na < 0) || (na > 63) || (Ven[na] == null))
			return false;
		// VSRC and VST accept ind 0..2, and VSSel only 0. Other area types accept any ind.
		if (((Ven[na] instanceof VSRC))
				& !((ind == 0) | (ind == 1) | (ind == 2)))
			return false;
		if (((Ven[na] instanceof VST))
				& !((ind == 0) | (ind == 1) | (ind == 2)))
			return false;
		if ((Ven[na] instanceof VSSel) && (ind != 0))
			return false;

		if (Ven[na] instanceof VSRC)
			if (ind == 0) {
				Tec.Estado(1);
			} else {
				Tec.Estado(2);
			}
		if (Ven[na] instanceof VST)
			if (ind == 0) {
				Tec.Estado(1);
			} else {
				Tec.Estado(2);
			}
		if (Ven[na] instanceof VSSel)
			Tec.Estado(3);
		if (Ven[na] instanceof VSMOP)
			Tec.Estado(3);
		if (Ven[na] instanceof VSMVA)
			Tec.Estado(3);
		if (Ven[na] instanceof VSMAR)
			Tec.Estado(3);
		return Ven[na].Lectura(ind, ncar, Inf);
	}

	boolean LecturaTerm(int na) {
		// This is called once per poll. Tiempo counts down, and on reaching 0 it posts info 15
		// once and is set to -1, meaning no timeout.
		if (VS.Tiempo > 0)
			VS.Tiempo = VS.Tiempo - 1;
		if (VS.Tiempo == 0) { /* Se agota el tiempo de espera al usuario */
			VS.Tiempo = -1;
			VS.PonerInf(15);
		}
		// na is not checked here and must be an existing area.
		Ven[na].ManejoCaret(1);
		return Ven[na].HayLec;
	}

	int PasaLectura(int na, byte[] Buf) {
		Tec.Estado(0);
		Tec.Estado(20); /* Ejecutando mientras el host responde */
		return Ven[na].PasaLectura(Buf);
	}

	boolean DespAreaError(int na) {
		/* Desplegar el error que viene en el VS. */
		if ((na < 0) || (na > 63) || (Ven[na] == null))
			return false;
		Ven[na].InicioLectura();
		PB.add(Ven[na]);
		validate();
		Ven[na].Revisar();
		Ven[na].setVisible(true);
		Ven[na].repaint();
		Ven[na].Escribir = false;
		Ven[na].Todo = true;
		return true;
	}

	boolean ConfirmarInicio(int na, int SegEsp) {
		if ((na < 0) || (na > 63) || (Ven[na] == null))
			return false;
		Tec.Estado(4);
		Ven[na].Confirmar(SegEsp);
		return true;
	}

	boolean ConfirmarTerm(int na) {
		if (VS.Tiempo > 0)
			VS.Tiempo = VS.Tiempo - 1;
		if (VS.Tiempo == 0) { /* Se agota el tiempo de espera al usuario */
			VS.Tiempo = -1;
			VS.PonerInf(15);
		}
		if (!Ven[na].HayCon)
			Tec.Estado(0);
		return Ven[na].HayCon;
	}

	boolean PaginaInicio(int na, int TotPag, int SegEsp) {
		if ((na < 0) || (na > 63) || (Ven[na] == null))
			return false;
		return Ven[na].PaginaInicio(TotPag, SegEsp);
	}

	boolean PaginaInicio2(int na, int nsel, int posc, int icar) {
		if ((na < 0) || (na > 63) || (Ven[na] == null))
			return false;
		return Ven[na].PaginaInicio2(nsel, posc, icar);
	}

	boolean PaginaLeer(int na, int NumPag) {
		if ((na < 0) || (na > 63) || (Ven[na] == null))
			return false;
		if (VS.VSPag == null)
			return false;
		if (Ven[na] instanceof VSMVA)
			Tec.Estado(3);
		if (Ven[na] instanceof VSRC)
			Tec.Estado(4);
		if (Ven[na] instanceof VST)
			Tec.Estado(4);
		if (Ven[na] instanceof VSSel)
			Tec.Estado(5);
		return Ven[na].PaginaLeer(NumPag);
	}

	boolean PaginaTerm(int na) {
		if (VS.TEnvio > 0)
			VS.TEnvio = VS.TEnvio - 1;
		// The send timeout posts info 11 once. The user timeout here expires silently.
		if (VS.TEnvio == 0) { /* Se agota el tiempo de espera del envío */
			VS.TEnvio = -1;
			VS.PonerInf(11);
		}
		if (VS.Tiempo > 0)
			VS.Tiempo = VS.Tiempo - 1;
		if (VS.Tiempo == 0) {
			VS.Tiempo = -1;
		}
		if (!Ven[na].HayPag)
			Tec.Estado(0);
		return Ven[na].HayPag;
	}

	byte NuevaIMAE(int NumIma, int LonIma, byte[] InfIma) {
		// Returns 1 for an index out of range and 2 for an occupied slot. Otherwise it returns the
		// result of RevisarIMAE, and the slot stays filled even then.
		if ((NumIma < 0) | (NumIma >= Vima.length))
			return 1;
		if (Vima[NumIma] != null)
			return 2;
		Vima[NumIma] = new IMAE(LonIma, InfIma);
		return Vima[NumIma].RevisarIMAE();
	}

	byte BorrarIMAE(int NumIma) {
		if ((NumIma < 0) | (NumIma >= Vima.length))
			return 1;
		if (Vima[NumIma] == null)
			return 2;
		// Returns 3 and keeps the image while UsosIMAE(0) is non-zero.
		if (Vima[NumIma].UsosIMAE(0) != 0)
			return 3;
		Vima[NumIma] = null;
		return 0;
	}

	boolean DefinirNumIMA(int na, int nc, int NumIma, boolean IndEA, boolean IndER,
			int IndAC, int PorAce) {
		if ((na < 0)
				|| (na > 63)
				|| (Ven[na] == null)
				|| (nc < 0) || (nc >= Ven[na].Area.Campo.length) || (Ven[na].Area.Campo[nc] == null))
			return false;
		if ((NumIma < 0) || (NumIma >= Vima.length) || (Vima[NumIma] == null))
			return false;

		/* Color de fondo del área o, si no tiene, el de los parámetros. */
		int ColF = Ven[na].Area.Color[0] - 2;
		if (ColF < 0)
			ColF = ParmSis.SacarNumColFondo();

		// UsosIMAE(1) is called before the field takes the image. BorrarIMAE checks UsosIMAE(0).
		Vima[NumIma].UsosIMAE(1);
		IMA ima = new IMA(Vima[NumIma].LonIMAE(), Vima[NumIma].InfIMAE());
		Ven[na].Area.Campo[nc].DefinirIMA(Ven[na], ima, Vima[NumIma], IndEA, IndER, IndAC, PorAce, ColF);

		Ven[na].Escribir = true;
		return true;
	}

	void LecModNumIMA(int TipoLM, int NumIma, String SLet, String SDis, int MedidaX,
			int MedidaY, int NumMar, int TipoMar, int DimMar, int CFMar,
			int CMMar, byte[] Buf) {
		/*
		 * Inicia la lectura o modificación de una imagen mediante LMI.
		 * TipoLM 1 o 2: imagen nueva, Vima[NumIma] debe estar libre.
		 * TipoLM 3 a 5: parte de la imagen de Vima[NumIma], que debe existir
		 * y poder modificarse. Buf[1] queda en 1 si no se pudo iniciar.
		 */

		Buf[0] = 7;
		// Buf must hold at least 7 bytes. Buf[1] starts at 1 so every early return reports
		// failure, and it becomes 0 only once LMI has started.
		Buf[1] = 1;
		for (int T = 2; T < 7; T++)
			Buf[T] = 0;
		if ((TipoLM < 1) | (TipoLM > 5))
			return;
		if (!((NumIma >= 0) & (NumIma < Vima.length)))
			return;
		if ((TipoLM <= 2) & (Vima[NumIma] != null))
			return;
		if ((TipoLM >= 3) & (Vima[NumIma] == null))
			return;
		if ((TipoLM >= 3) && !Vima[NumIma].ModIMAE())
			return;

		LecModIMA = null;
		if (TipoLM <= 2)
			LecModIMA = new IMA(); /* IMA Vacío. */
		if (TipoLM >= 3)
			/* IMA que viene de una IMAE. */
			LecModIMA = new IMA(Vima[NumIma].LonIMAE(), Vima[NumIma].InfIMAE());
		lmi = new LMI(this);
		lmi.LecModIMA(LecModIMA, TipoLM, MedidaX, MedidaY, NumMar, TipoMar, DimMar,
				CFMar, CMMar, SLet, SDis);
		Buf[1] = 0;
	}

	boolean TerminoLMI() {
		// 0 means LMI is still running. InfoLMI should be called only after this returns true.
		IndLMI = lmi.FinLMI();
		if (IndLMI == 0)
			return false; /* Todavía la Rutina prosigue */
		else
			return true;
	}

	void InfoLMI(byte[] Buf, int NumIma) {
		int lon, loni, lond;
		lmi = null;
		Buf[0] = 7;
		Buf[1] = 0;
		for (int T = 2; T < 7; T++)
			Buf[T] = 0;
		// A negative IndLMI sets Buf[1]=1 and a value above 1 sets Buf[2]=21. Only 1 stores the
		// image, replacing whatever Vima[NumIma] held.
		if (IndLMI < 0) {
			LecModIMA = null;
			Buf[1] = 1;
			return;
		}
		if (IndLMI > 1) {
			LecModIMA = null;
			Buf[2] = 21;
			return;
		}
		Buf[2] = 0;
		/* Se guarda la imagen en Vima[NumIma]. */
		Vima[NumIma] = null;
		Vima[NumIma] = new IMAE(LecModIMA.LonIMA(), LecModIMA.InfIMA());
		LecModIMA = null;
		lon = Vima[NumIma].LonIMAE();
		// The length goes out as four base-100 digits. For 1234567, loni=123 and lond=4567, giving
		// 1, 23, 45, 67.
		loni = lon / 10000;
		lond = lon % 10000;
		Buf[3] = (byte) (loni / 100);
		Buf[4] = (byte) (loni % 100);
		Buf[5] = (byte) (lond / 100);
		Buf[6] = (byte) (lond % 100);
	}

	/**
	 * There is no bounds or null check here, so NumIma must name an existing image.
	 */
	int LonNumIMA(int NumIma) {
		return Vima[NumIma].LonIMAE();
	}

	byte[] InfNumIMA(int NumIma) {
		return Vima[NumIma].InfIMAE();
	}
}
