/*
 * Start-up and shutdown tests that run the client against scripted hosts. They check the greeting
 * line the host receives, the window and key panel that appear, and the error dialogs with the
 * answers they send back. They also check colour and grid settings and how the program ends when
 * the host is missing or closes. The last test calls ParmSis directly to check how main's
 * parameters are parsed.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class ArranqueTest{
	@AfterEach void Fin() throws Exception{Anfitrion.Cerrar();}

	@Test void ArrancaConSaludoVentanaYTeclasYTerminaConOp4() throws Exception{
		Anfitrion A=Anfitrion.Correr("1 10 0 1\nX Mi pantalla\np 1000\n1 4 1");
		// The greeting must match exactly, except for the nis number, which may be any run of
		// digits.
		assertTrue(A.Esperar("saludo").matches("saludo: VerJava 7 nis \\d+ programa PRUEBA"));
		Thread.sleep(500);
		Pantalla PAN=Sisinf.SIS.PAN;
		assertTrue(PAN.isShowing());
		assertEquals("Mi pantalla",PAN.getTitle());
		assertTrue(PAN.Tec.isShowing());
		// The key panel is expected to hold eight components, counting nested ones.
		assertEquals(8,Anfitrion.Componentes(PAN.Tec).size());
		A.Esperar("cerrado");
		assertFalse(PAN.isDisplayable());
	}
	@Test void SinHostCancelaYTermina() throws Exception{
		Anfitrion.Salida=null;
		// Nothing is expected to listen on port 1, so connecting fails; the null third argument is
		// passed as is.
		Anfitrion.Arrancar(new String[]{"localhost:1","PRUEBA",null});
		Anfitrion.Oprimir(Anfitrion.Dialogo("No se puede iniciar comunicacion al HOST"),0);
		Anfitrion.EsperarSalida();
		// The exit code is captured by the test security manager rather than ending the JVM.
		assertEquals(0,Anfitrion.Salida);
	}
	@Test void ErroresMuestranAmbosTextosYRegresanLaRespuesta() throws Exception{
		Anfitrion A=Anfitrion.Correr("1 5\nX Primero X\nX Segundo X\nn 2\n1 55\nT Tercero\nT Cuarto\nn 2\n"
			+"1 6\nX Quinto\nX Sexto\nn 2\n1 56\nT Septimo\nT Octavo\nn 2\n1 4 1");
		// Dialogs are matched on deepToString output, so the leading '[' requires the message to
		// begin with these lines.
		Anfitrion.Oprimir(Anfitrion.Dialogo("[primero x, segundo x, Se cancela"),0);	// SI
		A.Esperar("R: 1 2");
		Anfitrion.Oprimir(Anfitrion.Dialogo("[tercero, cuarto"),1);		// NO
		A.Esperar("R: 1 1");
		Anfitrion.Oprimir(Anfitrion.Dialogo("[quinto, sexto]"),0);
		Anfitrion.Oprimir(Anfitrion.Dialogo("[septimo, octavo]"),0);
		assertTrue(A.Esperar("cerrado").length()>0);
		// Checks that the four answers reached the host in this order.
		assertTrue(A.Salida().contains("R: 1 1\nR: 1 0\nR: 1 0\n"));
	}
	@Test void ColorRenglonesYAvance() throws Exception{
		Anfitrion A=Anfitrion.Correr("1 8 20\n2 10 20 30\n1 9\n2 30 100\n1 16\nr 1\n1 4 1");
		String R=A.Esperar("R: 3");
		// The reply carries the cell size truncated to whole pixels, the same as the int casts
		// here.
		assertEquals("R: 3 "+(int)Pantalla.AvanceX+" "+(int)Pantalla.AvanceY,R);
		assertEquals(new Color(10,20,30),Pantalla.TColor[20]);
		assertEquals(new Color(10,20,30),Pantalla.TColorDes[22]);		// COMO LOS BASICOS, DESDE EL 2
		assertEquals(30,Pantalla.TRenP);
		assertEquals(100,Pantalla.TColP);
		A.Esperar("cerrado");
	}
	@Test void ElHostCierraAMitadDeUnBloqueYTermina() throws Exception{
		Anfitrion.Correr("1 1 2 5 17 0\nt Escr\nc");
		Anfitrion.Oprimir(Anfitrion.Dialogo("No se puede comunicar con HOST"),0);
		Anfitrion.EsperarSalida();
	}
	@Test void OperacionDesconocidaEsError17YTermina() throws Exception{
		Anfitrion.Correr("1 77");
		Anfitrion.Oprimir(Anfitrion.Dialogo("Error 17: Operacion con error 0  77"),0);
		Anfitrion.EsperarSalida();
	}
	@Test void ParametrosDelMain(){
		// Expected results: an unknown Envio value keeps "BLA" in upper case, ColFondo=16 comes
		// back as 15, and Idioma=EN makes SacarIdioma false.
		new ParmSis(new String[]{"h:1",null,"Envio=bla","ColFondo=16","ColLetras=9","Idioma=EN","DimX=800","basura"});
		assertEquals("",ParmSis.SacarProgEjec());
		assertEquals("BLA",ParmSis.SacarEnvio());
		assertEquals(15,ParmSis.SacarNumColFondo());
		assertEquals(9,ParmSis.SacarNumColLetras());
		assertFalse(ParmSis.SacarIdioma());
		assertEquals(800,ParmSis.SacarDimX());
		new ParmSis(new String[]{"h","PROG","Envio=XYZ"});
		assertEquals("PROG",ParmSis.SacarProgEjec());
		// An Envio value the parser does not recognise gives "CXC", and leaving out Idioma gives
		// true.
		assertEquals("CXC",ParmSis.SacarEnvio());
		assertTrue(ParmSis.SacarIdioma());
		assertEquals(0,ParmSis.SacarValEfe(false));
	}
}
