/*
 * Tests the base screen: writing text at two character sizes, reading typed text, drawing an icon
 * sent by the host, and changing colours from the menu. The checks count pixels of one colour over
 * the cells where text should be, turning rows and columns into pixels with the Pantalla advance
 * values.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class PBaseTest{
	static final Color NEGRO=new Color(0,0,0);
	@AfterEach void Fin() throws Exception{Anfitrion.Cerrar();}

	/**
	 * Row and column are multiplied by the advances of the chosen size, and the box is lon
	 * advances wide and one advance tall. If AvanceX8 were 8, column 5 would start at x 40.
	 */
	static int Tinta(BufferedImage I,float ren,float col,int lon,float Ax,float Ay,Color K){
		return Anfitrion.Cuenta(I,(int)(col*Ax),(int)(ren*Ay),(int)(lon*Ax),(int)Ay,K);
	}
	@Test void EscribeEnLasDosRejasYBorra() throws Exception{
		Anfitrion A=Anfitrion.Correr("1 9\n2 30 100\n1 10 0 1\nX T\n1 1 2 5 4 0\nx ABCD\n1 1 20 60 4 1\nx EFGH\np 1500\n1 2\np 1500\n1 4 1");
		PBase PB=Anfitrion.PAN().SacarPBase();
		Thread.sleep(1000);
		BufferedImage I=Anfitrion.Pintar(PB);
		assertTrue(Tinta(I,2,5,4,Pantalla.AvanceX8,Pantalla.AvanceY8,NEGRO)>20);
		assertTrue(Tinta(I,20,60,4,Pantalla.AvanceX,Pantalla.AvanceY,NEGRO)>20);
		// The second text was written at the large size, so its place measured at the small size
		// holds no black.
		assertEquals(0,Tinta(I,20,60,4,Pantalla.AvanceX8,Pantalla.AvanceY8,NEGRO));
		Thread.sleep(1500);
		I=Anfitrion.Pintar(PB);
		// After the script's second pause the screen is cleared, so neither box keeps any black.
		assertEquals(0,Tinta(I,2,5,4,Pantalla.AvanceX8,Pantalla.AvanceY8,NEGRO)+Tinta(I,20,60,4,Pantalla.AvanceX,Pantalla.AvanceY,NEGRO));
		A.Esperar("cerrado");
	}
	static PBase Leyendo() throws Exception{
		PBase PB=Anfitrion.PAN().SacarPBase();
		// Polls up to 100 times, 100 ms apart, about ten seconds, and returns the screen even if
		// reading never started.
		for (int i=0; i<100 && !PB.TerLeerPBase(); i++) Thread.sleep(100);
		return PB;
	}
	@Test void LeeTextoConAsteriscosYVacio() throws Exception{
		Anfitrion A=Anfitrion.Correr("1 3 4 5 20 0 0\nr 1 1\n1 3 4 5 20 1 0\nr 1 1\n1 3 4 5 20 0 0\nr 1 1\n1 4 1");
		PBase PB=Leyendo();
		Anfitrion.Teclear(PB,"Anaa\b\n");		// EL '\n' ESCRITO (EL QUE DEJA EL Enter DE UN MENU) NO LA TERMINA
		assertTrue(PB.TerLeerPBase());
		LecturaTest.Tecla(PB,KeyEvent.VK_ENTER);
		assertTrue(A.Esperar("R: 4").endsWith("| Ana"));
		PB=Leyendo();
		Anfitrion.Teclear(PB,"Luz");
		BufferedImage I=Anfitrion.Pintar(PB);
		// A separate screen of the same size draws "***" at row 4, column 5. Its pixels must equal
		// those of the typed Luz, so the second read shows asterisks instead of letters.
		PBase Estrellas=new PBase();
		Estrellas.setSize(PB.getSize());
		Estrellas.EscribirPBase(4,5,true,"***");
		BufferedImage E=Anfitrion.Pintar(Estrellas);
		int x0=5*Pantalla.AvanceX8,y0=4*Pantalla.AvanceY8;
		for (int x=x0; x<x0+3*Pantalla.AvanceX8; x++)
			for (int y=y0; y<y0+Pantalla.AvanceY8; y++) assertEquals(E.getRGB(x,y),I.getRGB(x,y));
		LecturaTest.Tecla(PB,KeyEvent.VK_ENTER);
		assertTrue(A.Esperar("| Luz").startsWith("R: 4 "));
		LecturaTest.Tecla(Leyendo(),KeyEvent.VK_ENTER);
		// The third read gets Enter with nothing typed, and its reply is only R: 1.
		Anfitrion.Hasta(()->A.Salida().contains("\nR: 1\n"));
		A.Esperar("cerrado");
	}
	@Test void IconoDelHostEnLaBase() throws Exception{
		BufferedImage Ico=new BufferedImage(4,4,BufferedImage.TYPE_INT_RGB);
		for (int i=0; i<16; i++) Ico.setRGB(i%4,i/4,0xff0000);
		File F=File.createTempFile("ico",".png");
		ImageIO.write(Ico,"png",F);
		long L=F.length();
		// The length is sent as two base-100 numbers, so L=345 gives "3 45".
		Anfitrion A=Anfitrion.Correr("1 99 0 0 "+L/100+" "+L%100+"\nf "+F+"\np 1500\n1 4 1");
		PBase PB=Anfitrion.PAN().SacarPBase();
		Thread.sleep(1000);
		// The pixel two in from the right edge on row 1 must be red.
		assertEquals(0xff0000,Anfitrion.Pintar(PB).getRGB(PB.getWidth()-2,1)&0xffffff);
		A.Esperar("cerrado");
	}
	static void Menu(JMenuBar MB,int m,int i) throws Exception{
		// Clicks item i of menu m on the Swing thread.
		SwingUtilities.invokeAndWait(()->((JMenuItem)MB.getMenu(m).getMenuComponent(i)).doClick());
	}
	@Test void ElMenuCambiaFondoYLetras() throws Exception{
		// Starts with background 15 and letters 0. The two menu items then switch to background 9
		// and letters 12, as the asserts check.
		Anfitrion A=Anfitrion.Correr("1 1 2 5 4 0\nx ABCD\np 3000\n1 4 1","ColFondo=15","ColLetras=0");
		Pantalla PAN=Anfitrion.PAN();
		Thread.sleep(500);
		Menu(PAN.getJMenuBar(),0,9);
		Menu(PAN.getJMenuBar(),1,12);
		BufferedImage I=Anfitrion.Pintar(PAN.SacarPBase());
		assertEquals(Pantalla.TColor[9].getRGB(),I.getRGB(1,1));
		assertTrue(Tinta(I,2,5,4,Pantalla.AvanceX8,Pantalla.AvanceY8,Pantalla.TColor[12])>20);
		A.Esperar("cerrado");
	}
}
