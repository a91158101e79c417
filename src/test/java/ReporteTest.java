/*
 * Tests reports that are built in memory, sent to the program, and then shown in a viewer, printed
 * to a PDF queue, mailed to a GreenMail SMTP server or drawn directly. Reporte writes the body
 * into G while Lon counts the numbers and characters written and Ap keeps the offset where each
 * page starts. The header it returns needs those counts, so the body must be finished first. JUnit
 * makes a new instance per test, so each test starts with an empty G, Lon and Ap.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;

import com.icegreen.greenmail.junit5.GreenMailExtension;
import com.icegreen.greenmail.util.ServerSetupTest;

class ReporteTest{
	/**
	 * The mail test reads this server's port and the messages it received.
	 */
	@RegisterExtension static GreenMailExtension SMTP=new GreenMailExtension(ServerSetupTest.SMTP);
	@AfterEach void Fin() throws Exception{Anfitrion.Cerrar();}

	StringBuilder G=new StringBuilder("Y\n");
	int Lon;
	ArrayList<Integer> Ap=new ArrayList<Integer>();
	/**
	 * Appends one line "1 v..." and adds the number of values to Lon: B(3,1) writes "1 3 1" and
	 * adds 2.
	 */
	void B(int... v){
		G.append("1");
		for (int x: v) G.append(" ").append(x);
		G.append("\n");
		Lon+=v.length;
	}
	/**
	 * Each value becomes two numbers, its hundreds and its remainder: N(2000) writes "1 20 0" and
	 * adds 2 to Lon.
	 */
	void N(int... v){for (int x: v) B(x/100,x%100);}
	/**
	 * The text's characters count into Lon too, one each.
	 */
	void Texto(int x,int y,String T){
		B(5);
		N(x,y);
		B(T.length());
		G.append("y ").append(T).append("\n");
		Lon+=T.length();
	}
	String Reporte(int op,int Rango) throws Exception{	// DOS PAGINAS; Rango>0: SOLO ESA PAGINA (CODIGO 11)
		// Offset of the first page; the second is added just before page two.
		Ap.add(Lon);
		// With Rango above 0, code 11 and the range go first, inside the first page.
		if (Rango>0){B(11,1); N(Rango,Rango);}
		B(3,1); B(4,9); Texto(200,300,"Hola pagina uno");
		B(10,5); B(20); N(100,400,2000,400,0); B(21); N(100,500,800,300,0); B(9); N(0,1000,600,400,300); B(0,0,0); B(1);
		Ap.add(Lon);
		B(3,2); B(4,20); Texto(200,300,"Segunda pagina"); B(1);
		// Lon is split into three base-100 numbers: 12345 gives 1 23 45.
		String H="1 "+op+"\n1 0 0 0 0 0 0 0 0 0 0 0 0 0 0 0 0 0 2\n2 2 1\n1 0 "+Lon/10000+" "+Lon/100%100+" "+Lon%100+"\n";
		// Each font name is padded with blanks and cut to exactly 40 characters.
		for (String F: new String[]{"Serif","SansSerif"}) H+="t "+(F+" ".repeat(40)).substring(0,40)+"\n1 0 12 1 0 0 0 0 0 0 0 0\n";
		for (int a: Ap) H+="1 0 "+a/10000+" "+a/100%100+" "+a%100+" 0\n";
		return H+"4 5\n"+G+"1 57 1 20\n2 255 128 0\n";
	}
	String Inicio() throws Exception{
		// Writes a green 4 by 4 PNG in the system temporary folder and sends it under number 5, in
		// the same fragment form as ImagenTest.Imagen.
		File P=new File(System.getProperty("java.io.tmpdir"),"rep.png");
		BufferedImage I=new BufferedImage(4,4,BufferedImage.TYPE_INT_RGB);
		for (int i=0; i<16; i++) I.setRGB(i%4,i/4,0x00ff00);
		javax.imageio.ImageIO.write(I,"png",P);
		return FormaTest.INICIO+"1 70\n4 5\n2 0 "+P.length()+"\nf "+P+"\nr 1\n";
	}
	static String Op51(int Tipo,String Buscar){
		return "1 51 "+Tipo+" 0 0 0 0 0 0 0 0 0 0 0 0 0 0 0\n"+(Buscar==null? "1 0\n": "T "+Buscar+"\n")+"r 1\n";
	}
	static Desplegar Ventana() throws Exception{return Ventana(null);}
	static Desplegar Ventana(Desplegar Antes) throws Exception{
		// Waits for a viewer other than Antes, so after one is closed the next call does not
		// return the old one.
		Anfitrion.Hasta(()->Sisinf.SIS!=null && Sisinf.SIS.DSP!=Antes && Sisinf.SIS.DSP!=null && Sisinf.SIS.DSP.JF!=null
			&& Sisinf.SIS.DSP.JF.isShowing());
		return Sisinf.SIS.DSP;
	}
	@Test void ReporteMostradoYBuscado() throws Exception{
		Anfitrion A=Anfitrion.Correr(Inicio()+Reporte(52,0)+Op51(4,null)+Op51(4,"Segunda")+"1 4 1");
		Desplegar D=Ventana();
		// The main window is hidden while the viewer is up.
		assertFalse(Sisinf.SIS.PAN.isVisible());
		assertEquals(1,D.Pagina());
		Anfitrion.Oprimir(D.JF,">");
		Anfitrion.Hasta(()->D.Pagina()==2);
		Anfitrion.Oprimir(D.JF,"Cerrar");
		A.Esperar("R: 2 0");
		Desplegar D2=Ventana(D);
		assertEquals(2,D2.Pagina());
		BufferedImage I=Anfitrion.Pintar(D2.JF.getContentPane());
		// Yellow pixels, and the 255,128,0 colour set at the end of the report, must both appear
		// on the second page.
		assertTrue(Anfitrion.Cuenta(I,0,0,I.getWidth(),I.getHeight(),java.awt.Color.YELLOW)>50);
		assertTrue(Anfitrion.Cuenta(I,0,0,I.getWidth(),I.getHeight(),new java.awt.Color(255,128,0))>10);
		Anfitrion.Oprimir(D2.JF,"Cerrar");
		// More than three parts after the split means at least three R: 2 0 replies.
		Anfitrion.Hasta(()->A.Salida().split("R: 2 0").length>3);
	}
	@Test void ReporteImpresoEnLaColaPDF() throws Exception{		// CUPS CON LA COLA PDF DE cups-pdf, COMO EN .ci/run
		File Dir=new File(System.getProperty("user.home"),"PDF");
		// Dir.list() is null when the folder does not exist yet, and Antes is then 0.
		int Antes=Dir.list()==null? 0: Dir.list().length;
		Anfitrion A=Anfitrion.Correr(Inicio()+Reporte(52,0)+Op51(5,null)+Op51(1,null)+Op51(1,null)+"1 4 1");
		A.Esperar("R: 2 0");
		JDialog D=Anfitrion.Ventana("Print");
		Anfitrion.Oprimir(D,"Print");
		Anfitrion.Hasta(()->!D.isShowing());
		// The second print dialog is cancelled, which gives R: 2 1 after the two R: 2 0.
		Anfitrion.Oprimir(Anfitrion.Ventana("Print"),"Cancel");
		A.Esperar("cerrado");
		assertTrue(A.Salida().contains("R: 2 0\nR: 2 0\nR: 2 1\n"));
		Anfitrion.Hasta(()->Dir.list()!=null && Dir.list().length==Antes+2);
		// The newest file by modification time is the PDF just printed.
		File U=java.util.Arrays.stream(Dir.listFiles()).max(java.util.Comparator.comparing(File::lastModified)).get();
		Thread.sleep(500);
		// Counts page objects: /Type /Page not followed by s, so /Pages is left out. ISO-8859-1
		// maps each byte to one char, so binary streams do not break the match.
		assertEquals(2,java.util.regex.Pattern.compile("/Type\\s*/Page[^s]").matcher(new String(java.nio.file.Files.readAllBytes(U.toPath()),"ISO-8859-1")).results().count());
	}
	@Test void PaginasConservadas() throws Exception{
		Anfitrion A=Anfitrion.Correr(Inicio()+Reporte(52,0)+"1 54 4 0 0 0 0 0 0 0 0 0 0 0 0 0 0 0\nr 1\n1 4 1");
		Desplegar D=Ventana();
		JCheckBox C=Anfitrion.Buscar(D.JF.getContentPane(),JCheckBox.class);
		assertTrue(C.isSelected());
		SwingUtilities.invokeAndWait(()->C.doClick());
		Anfitrion.Oprimir(D.JF,"Cerrar");
		// Unticking the box on page 1 leaves only page 2 kept. The second number may be any
		// integer, negative too; the rest must match exactly.
		assertTrue(A.Esperar("R: 8 ").matches("R: 8 -?\\d+ 0 1 0 2 0 2"));
	}
	@Test void NingunaPaginaConservada() throws Exception{
		String Op54="1 54 4 0 0 0 0 0 0 0 0 0 0 0 0 0 0 0\nr 1\n";
		Anfitrion A=Anfitrion.Correr(Inicio()+Reporte(52,0)+Op54+Op54+"1 4 1");
		Desplegar D=Ventana();
		JCheckBox C=Anfitrion.Buscar(D.JF.getContentPane(),JCheckBox.class);
		SwingUtilities.invokeAndWait(()->C.doClick());
		Anfitrion.Oprimir(D.JF,">");
		Anfitrion.Hasta(()->D.Pagina()==2);
		// Unticked on both pages, so none is kept and the second viewer shows the box disabled.
		SwingUtilities.invokeAndWait(()->C.doClick());
		Anfitrion.Oprimir(D.JF,"Cerrar");
		Desplegar D2=Ventana(D);
		Anfitrion.Pintar(D2.JF.getContentPane());
		assertFalse(Anfitrion.Buscar(D2.JF.getContentPane(),JCheckBox.class).isEnabled());
		Anfitrion.Oprimir(D2.JF,"Cerrar");
		A.Esperar("cerrado");
		// Exactly two R: 4 replies.
		assertEquals(2,A.Salida().split("R: 4 ").length-1);
	}
	@Test void RangoDePaginasYDibujo() throws Exception{
		Anfitrion A=Anfitrion.Correr(Inicio()+Reporte(52,2)+Op51(4,null)+"1 4 1");
		Desplegar D=Ventana();
		// Rango 2 opens on page 2, and < leaves it there.
		assertEquals(2,D.Pagina());
		Anfitrion.Oprimir(D.JF,"<");
		Thread.sleep(300);
		assertEquals(2,D.Pagina());
		Impresion IMP=new Impresion(new byte[42],new byte[0],new int[]{0,0},new boolean[]{true,false},2,new int[0],0,
			new byte[]{7,0,0,-1,24,1,0,1,0,1,0,1,0,0,0,1},null,null);
		BufferedImage I=new BufferedImage(200,300,BufferedImage.TYPE_INT_RGB);
		java.awt.print.PageFormat PF=new java.awt.print.PageFormat();
		java.awt.print.Paper P=new java.awt.print.Paper();
		// The imageable area starts at 0,0, so no margin shifts the drawing.
		P.setImageableArea(0,0,210,297);
		PF.setPaper(P);
		assertEquals(java.awt.print.Printable.PAGE_EXISTS,IMP.print(I.getGraphics(),PF,0));
		// Only index 0 prints; index 1 gives NO_SUCH_PAGE.
		assertEquals(java.awt.print.Printable.NO_SUCH_PAGE,IMP.print(I.getGraphics(),PF,1));
		assertEquals(0x0000ff,I.getRGB(15,15)&0xffffff);	// CAJA LLENA AZUL DE 100 A 200 DECIMAS DE MM
		// 25,25 lies outside the box and stays black.
		assertEquals(0,I.getRGB(25,25)&0xffffff);
		Anfitrion.Oprimir(D.JF,"Cerrar");
		A.Esperar("cerrado");
	}
	@Test void ReporteEnviadoPorCorreo() throws Exception{
		// Mail settings: localhost, the GreenMail port and a sender. The first run adds a
		// recipient, a subject and an attachment name; the second gives no recipient and gets R: 2
		// 1.
		String Dat="1 53 1\n1 0\nX localhost\nX "+SMTP.getSmtp().getPort()+"\n1 0 0\nX sisinf@prueba.mx\n";
		Anfitrion A=Anfitrion.Correr(Inicio()+Reporte(52,0)+Dat+"X jefe@prueba.mx\n1 0\nX Reporte\nX Anexo\n1 0 0 0\n"+Op51(7,null)
			+Dat+"1 0 0\nX Reporte\n1 0 0 0 0\n"+Op51(7,null)+"1 4 1");
		A.Esperar("cerrado");
		assertTrue(A.Salida().contains("R: 2 0\nR: 2 0\nR: 2 1\n"));
		jakarta.mail.internet.MimeMessage M[]=SMTP.getReceivedMessages();
		assertEquals(1,M.length);
		assertEquals("Reporte",M[0].getSubject());
		// The one message received has three parts.
		assertEquals(3,((jakarta.mail.Multipart)M[0].getContent()).getCount());
	}
	@Test void Op50ConImagenesEsError14() throws Exception{
		// The script sends op 50 for a report that has images, and the program answers with an
		// Error 14 dialog.
		Anfitrion A=Anfitrion.Correr(Inicio()+Reporte(50,0)+"1 16\nr 1\n");
		Anfitrion.Oprimir(Anfitrion.Dialogo("Error 14"),0);
		// After the dialog is dismissed, the program's Ejec thread must end without any R: 3
		// reply.
		Anfitrion.Hasta(()->!Sisinf.SIS.Ejec.isAlive());
		assertFalse(A.Salida().contains("R: 3 "));
	}
}
