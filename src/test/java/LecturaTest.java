/*
 * Checks data entry in the program's windows. Scripts built from FormaTest fragments define an
 * area with fields and ask for a read; the tests then press keys in the window and compare the
 * replies the program prints. Helpers wait for the first window to reach a state, send raw key
 * presses on the Swing thread, and type strings in which newline and backspace become Enter and
 * Backspace. The last test builds a field directly and checks how values turn into and out of the
 * host's text form.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;

import javax.swing.JButton;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class LecturaTest{
	@AfterEach void Fin() throws Exception{Anfitrion.Cerrar();}

	static String Registro(int tipo,int seg){	// AREA 0 CON CAMPOS X(10), N2 CON 2 DECIMALES Y F, Y SUS TECLAS
		return FormaTest.INICIO+FormaTest.Area(0,tipo,2,4,8,40,0,3,seg)+FormaTest.Campo(0,0,1,1,10,5,1,"")
			+"1 14\n3 0\n4 1\n1 2 1 10 2 2 0 0 1 0 0\nX \n"+FormaTest.Campo(0,2,3,1,8,6,1,"")
			+"1 24\n3 0\n"+FormaTest.Mostrar(0)+"1 21 0\n1 30\n3 0\n";
	}
	/**
	 * Read request reused by several tests; sending it three times gives three reads in a row.
	 */
	static final String LEER="1 31\n3 0\n1 0 0\nr 2 -3\n";
	static VS Leyendo() throws Exception{
		Pantalla PAN=Anfitrion.PAN();
		// The null checks come first so the poll does not fail while the windows are still being
		// built.
		Anfitrion.Hasta(()->PAN.Ven!=null && PAN.Ven[0]!=null && PAN.Ven[0].HayLec);
		return PAN.Ven[0];
	}
	/**
	 * Same wait as Leyendo, but with any condition on window 0, such as HayCon or HayPag.
	 */
	static VS Esperando(java.util.function.Predicate<VS> C) throws Exception{
		Pantalla PAN=Anfitrion.PAN();
		Anfitrion.Hasta(()->PAN.Ven!=null && PAN.Ven[0]!=null && C.test(PAN.Ven[0]));
		return PAN.Ven[0];
	}
	static void Tecla(java.awt.Component V,int k) throws Exception{
		// KEY_PRESSED with CHAR_UNDEFINED carries only a key code, which suits Enter, arrows and
		// function keys. Letters go through Anfitrion.Teclear instead.
		SwingUtilities.invokeAndWait(()->V.dispatchEvent(new KeyEvent(V,KeyEvent.KEY_PRESSED,0,0,k,KeyEvent.CHAR_UNDEFINED)));
	}
	static void Escribir(VS V,String Let) throws Exception{	// '\n' ES LA TECLA ENTER
		for (char c: Let.toCharArray())
			if (c=='\n') Tecla(V,KeyEvent.VK_ENTER);
			else if (c=='\b') Tecla(V,KeyEvent.VK_BACK_SPACE);
			else Anfitrion.Teclear(V,""+c);
	}
	@Test void RegistroLeidoConEnterEnElUltimo() throws Exception{
		Anfitrion A=Anfitrion.Correr(Registro(1,0)+LEER+"1 4 1");
		Teclas T=Anfitrion.PAN().Tec;
		Escribir(Leyendo(),"Ana\n-12.5\n20261211\n");
		// The 26 codes before the bar are the characters after it: 10 for the padded name, 8 for
		// the number, where -12.5 becomes 0000125}, and 8 for the date field.
		assertEquals("R: 0 29 0 65 110 97 32 32 32 32 32 32 32 48 48 48 48 49 50 53 125 50 48 50 54 49 50 49 49 | Ana       0000125}20261211",A.Esperar("| Ana"));
		A.Esperar("cerrado");
		java.lang.reflect.Field PE=Teclas.class.getDeclaredField("PE");	// LA OP 4 TERMINA EL "Ejecutando" DE LA LECTURA
		PE.setAccessible(true);
		// An exception from get counts as false, so Hasta keeps polling.
		Anfitrion.Hasta(()->{try{return PE.get(T)==null;}catch(Exception e){return false;}});
	}
	@Test void ValoresDelHostModificados() throws Exception{
		// The t line gives starting values in host form: 00000725 shows up as 7.25, and the padded
		// name is trimmed to Luis.
		Anfitrion A=Anfitrion.Correr(Registro(1,0)+"1 31\n3 0\n1 1 26\nt Luis      0000072520260201\nr 2 -3\n1 4 1");
		VS V=Leyendo();
		assertEquals("7.25",V.Area.Campo[1].Texto);
		assertEquals("Luis",V.Area.Campo[0].Texto);
		Escribir(V,"\na\b\b\b\b8-.5.");		// NI LETRA, NI '-' QUE NO SEA PRIMERO, NI OTRO '.'
		// Trace: Enter moves on, 'a' is refused, four backspaces clear "7.25", 8 is kept, '-' is
		// refused after the first place, then '.' and 5 are kept and the second '.' is refused,
		// leaving "8.5".
		assertEquals("8.5",V.Area.Campo[1].Texto);
		Escribir(V,"\n\n");
		// 8.5 goes back as 00000850, with the name and date unchanged.
		A.Esperar("| Luis      0000085020260201");
		A.Esperar("cerrado");
	}
	@Test void TeclaF3EscapeBotonYTiempoTerminanLaLectura() throws Exception{
		Anfitrion A=Anfitrion.Correr(Registro(1,0)+LEER+LEER+LEER+"1 4 1");
		Tecla(Leyendo(),KeyEvent.VK_F3);
		// F3 ends a read with code 3 and Escape with 10. The button at index 2 gives 3 again,
		// which is why two such lines are expected.
		A.Esperar("R: 0 29 3 ");
		Tecla(Leyendo(),KeyEvent.VK_ESCAPE);
		A.Esperar("R: 0 29 10 ");
		Leyendo();
		JButton B=(JButton)Anfitrion.PAN().Tec.getComponent(2);
		// doClick does nothing on a disabled button, so the test waits until it is enabled.
		Anfitrion.Hasta(()->B.isEnabled());
		SwingUtilities.invokeAndWait(()->B.doClick());
		assertTrue(A.Salida().lines().filter(L->L.startsWith("R: 0 29 3 ")).count()>=1);
		Anfitrion.Hasta(()->A.Salida().lines().filter(L->L.startsWith("R: 0 29 3 ")).count()==2);
		A.Esperar("cerrado");
		// Closed here so a second run can start; the AfterEach Cerrar then applies to that run.
		Anfitrion.Cerrar();
		// seg=1 is passed to the area, and with no key pressed the read ends by itself with code
		// 15.
		Anfitrion T=Anfitrion.Correr(Registro(1,1)+LEER+"1 4 1");
		T.Esperar("R: 0 29 15 ");
		T.Esperar("cerrado");
	}
	@Test void ModosDeEnvioBLYCF9() throws Exception{
		// Options such as Envio=BL are extra arguments to Correr.
		Anfitrion A=Anfitrion.Correr(Registro(1,0)+LEER+"1 4 1","Envio=BL");
		Escribir(Leyendo(),"Ana\n1\n");
		// In BL mode button 8 reads "Envio Lectura", and clicking it ends the read with code 9.
		JButton B=(JButton)Anfitrion.PAN().Tec.getComponent(8);
		assertEquals("Envio Lectura",B.getText());
		SwingUtilities.invokeAndWait(()->B.doClick());
		A.Esperar("R: 0 29 9 ");
		A.Esperar("cerrado");
		Anfitrion.Cerrar();
		A=Anfitrion.Correr(Registro(1,0)+LEER+"1 4 1","Envio=CF9");
		VS V=Leyendo();
		Escribir(V,"Ana\n1\n\n");
		// In CF9 mode Enter on the last field does not end the read; only F9 sends it, also with
		// code 9.
		assertTrue(V.HayLec);
		Tecla(V,KeyEvent.VK_F9);
		A.Esperar("R: 0 29 9 ");
		A.Esperar("cerrado");
	}
	@Test void TablaLeidaConInd2() throws Exception{
		Anfitrion A=Anfitrion.Correr(Registro(8,0)+"1 31\n3 0\n1 2\n2 26\nt Luis      0000072520260201\nr 2 -3\n1 4 1");
		// Three Enters walk the three fields and send the row; 76 is the code of the L in Luis.
		Escribir(Leyendo(),"\n\n\n");
		A.Esperar("R: 0 29 0 76 ");
		A.Esperar("cerrado");
	}
	/**
	 * Area of the given type with three fields labelled "Valor 0" to "Valor 2", shown and read
	 * once before the end.
	 */
	static String Lista(int tipo){
		String G=FormaTest.INICIO+FormaTest.Area(0,tipo,2,4,8,40,0,3);
		for (int i=0; i<3; i++) G+=FormaTest.Campo(0,i,i+1,1,10,5,0,"Valor "+i);
		return G+FormaTest.Mostrar(0)+"1 30\n3 0\n1 31\n3 0\n1 0 0\nr 2 -3\n1 4 1";
	}
	@Test void SeleccionesMenusYMarcas() throws Exception{
		// Each type pairs with the reply at the same index. For type 12, Space marks the first
		// entry, two Downs and a Space mark the third, and Enter sends both marks.
		int Tipos[]={11,3,4,12};
		String Resp[]={"R: 0 5 0 0 2","R: 0 5 0 0 2","| Valor 1   ","R: 0 9 0 0 2 0 1 0 3"};
		for (int i=0; i<4; i++){
			Anfitrion A=Anfitrion.Correr(Lista(Tipos[i]));
			VS V=Leyendo();
			if (Tipos[i]==12){
				Tecla(V,KeyEvent.VK_SPACE);
				Tecla(V,KeyEvent.VK_DOWN);
				Tecla(V,KeyEvent.VK_DOWN);
				Tecla(V,KeyEvent.VK_SPACE);
			}else Tecla(V,KeyEvent.VK_DOWN);
			Tecla(V,KeyEvent.VK_ENTER);
			A.Esperar(Resp[i]);
			A.Esperar("cerrado");
			Anfitrion.Cerrar();
		}
	}
	@Test void ErrorConfirmacionYPaginas() throws Exception{
		String G=Registro(1,0)+FormaTest.Area(1,5,5,4,3,40,0,1)+FormaTest.Campo(1,0,1,1,20,5,0,"Dato equivocado")
			+"1 32\n3 1\n1 33\n3 0\n2 0\n1 1\nn 2\n1 33\n3 0\n2 1\n1 1\nn 2\n"
			+"1 34\n3 0\n2 3\n2 0\n1 35\n3 0\n2 1\nr 1\n1 35\n3 0\n2 2\nr 1\n1 35\n3 0\n2 1\nr 1\n"
			+"1 35\n3 0\n2 3\nr 1\n1 35\n3 0\n2 3\nr 1\n1 4 1";
		Anfitrion A=Anfitrion.Correr(G);
		Pantalla PAN=Anfitrion.PAN();
		// The wait is on HayCon of window 0, and window 1 must then be shown on top.
		VS V=Esperando(X->X.HayCon);
		assertTrue(PAN.Ven[1].isShowing());
		VS E=PAN.Ven[1];
		CS F=E.Area.Campo[0];
		BufferedImage I=Anfitrion.Pintar(PAN.SacarPBase());		// ENCIMA DEL AREA 0
		// Counts letter-colour pixels over the field's cells in window 1, offset by the window's
		// position on the base; more than 10 means its text was drawn.
		assertTrue(Anfitrion.Cuenta(I,E.getX()+E.X(F.Col),E.getY()+E.Y(F.Ren),E.X(F.Lon),E.Y(1),E.Color(0,Pantalla.NumColDesLetras))>10);
		Tecla(V,KeyEvent.VK_ENTER);
		A.Esperar("R: 2 0");
		A.Esperar("R: 2 15");
		// The window is fetched again before each key, because paging may hand HayPag to a new
		// one. The replies are: PageDown page 2, PageUp page 1, Escape code 10, End page 3, Home
		// page 1.
		Tecla(Esperando(X->X.HayPag),KeyEvent.VK_PAGE_DOWN);
		A.Esperar("R: 5 3 0 0 2");
		Tecla(Esperando(X->X.HayPag),KeyEvent.VK_PAGE_UP);
		A.Esperar("R: 5 3 0 0 1");
		Tecla(Esperando(X->X.HayPag),KeyEvent.VK_ESCAPE);
		A.Esperar("R: 5 2 10 0 1");
		Tecla(Esperando(X->X.HayPag),KeyEvent.VK_END);		// LA ULTIMA, QUE ES LA QUE SE MOSTRO: TERMINA
		A.Esperar("R: 5 2 0 0 3");
		Tecla(Esperando(X->X.HayPag),KeyEvent.VK_HOME);
		A.Esperar("R: 5 4 0 0 1");
		A.Esperar("cerrado");
	}
	@Test void ListaPaginada() throws Exception{		// 7 RENGLONES, 3 POR PAGINA, EMPIEZA EN EL 2o
		String G=Lista(11);
		// Lista is cut before its read, and a paged request of 7 rows takes its place, followed by
		// one fragment for each of pages 1 to 3.
		G=G.substring(0,G.indexOf("1 30"))+"1 36\n3 0\n2 7\n1 2 0\n";
		for (int p=1; p<=3; p++) G+="1 35\n3 0\n2 "+p+"\nr 1\n";
		Anfitrion A=Anfitrion.Correr(G+"1 4 1");
		Tecla(Esperando(X->X.HayPag),KeyEvent.VK_PAGE_DOWN);
		A.Esperar("R: 5 3 0 0 2");
		for (int r: new int[]{6,7}){		// EN LA 3a SOLO HAY UNO
			// Waits for page r-4. On page 2, Down and Enter give row 6. Page 3 holds only row 7,
			// so the same keys give 7.
			VS V=Esperando(X->X.HayPag && X.PagAct==r-4);
			Tecla(V,KeyEvent.VK_DOWN);
			Tecla(V,KeyEvent.VK_ENTER);
			A.Esperar("R: 5 1 0 0 "+r);
		}
		A.Esperar("cerrado");
	}
	@Test void CerrarLaVentanaTerminaLaLectura() throws Exception{
		Anfitrion A=Anfitrion.Correr(Registro(1,0)+LEER+"1 4 1");
		VS V=Leyendo();
		Pantalla PAN=Anfitrion.PAN();
		// Closing the main window during a read ends it with code 16 and sets Pantalla.FinModulo.
		SwingUtilities.invokeAndWait(()->PAN.dispatchEvent(new WindowEvent(PAN,WindowEvent.WINDOW_CLOSING)));
		A.Esperar("R: 0 29 16 ");
		assertTrue(Pantalla.FinModulo);
	}
	@Test void ValoresEnLaFormaDelHost(){
		byte Inf[]={1,1,4,2,2,0,0,1,0,0,0};
		CS F=new CS(null,Inf);
		byte B[]=new byte[8];
		// Each pair is typed text and its 8-byte host form. Negatives change the last character,
		// so -12.5 ends in } and -0.01 in J, and 123456.789 with two decimals rounds to 12345679.
		for (String T[]: new String[][]{{"-12.5","0000125}"},{"0","00000000"},{"-0.01","0000000J"},{"123456.789","12345679"}}){
			F.Texto=T[0];
			assertEquals(8,F.Valor(B,0));
			assertEquals(T[1],new String(B));
		}
		// Reading 0000125} back gives -12.50, showing both decimals.
		F.PonerValor("0000125}".getBytes(),0,8);
		assertEquals("-12.50",F.Texto);
		assertFalse(F.Acepta('A',0));
		assertFalse(F.Acepta('1',0));		// ANTES DEL '-'
		// With byte 3 of Inf set to 7, the new field refuses 'X' as well.
		Inf[3]=7;
		assertFalse(new CS(null,Inf).Acepta('X',0));
	}
}
