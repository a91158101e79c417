/*
 * Exercises image handling driven by host scripts: each test builds a text script, runs it with
 * Anfitrion.Correr and checks the printed replies, the painted windows or the files written.
 * Helpers write solid-colour PNGs into the JUnit temporary folder, build the script fragment that
 * hands an image file to the program, and turn a byte-list reply back into an image. Fin closes
 * the running instance after every test, so each test starts its own run.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ImagenTest{
	/**
	 * JUnit gives each test a fresh folder, so the files written by Png never clash between tests.
	 */
	@TempDir File Dir;
	/**
	 * Runs after every test, passed or failed, so a failing assertion does not leave the instance
	 * open for the next test.
	 */
	@AfterEach void Fin() throws Exception{Anfitrion.Cerrar();}

	/**
	 * The loop walks the pixels in row order, i%w being the column and i/w the row, so for w=4
	 * index 5 is column 1, row 1. TYPE_INT_RGB has no alpha, which is why the checks mask getRGB
	 * with 0xffffff.
	 */
	File Png(String Nom,int w,int h,int rgb) throws Exception{
		BufferedImage I=new BufferedImage(w,h,BufferedImage.TYPE_INT_RGB);
		for (int i=0; i<w*h; i++) I.setRGB(i%w,i/w,rgb);
		File F=new File(Dir,Nom);
		ImageIO.write(I,"png",F);
		return F;
	}
	/**
	 * Script fragment that passes file F under number n. F.length() is read when the fragment is
	 * built, so the file must already be written, and that exact byte count goes in before the f
	 * line naming the path.
	 */
	String Imagen(int n,File F){return "1 70\n4 "+n+"\n2 0 "+F.length()+"\nf "+F+"\nr 1\n";}
	static BufferedImage Bytes(String R) throws Exception{		// LA IMAGEN DE UNA RESPUESTA EN PEDAZOS "R: hi lo bytes"
		// substring(3) drops "R: ", the first two numbers are the length and are skipped, and
		// every later number becomes one byte: "R: 0 2 255 1" gives four entries and two bytes,
		// with 255 cast to -1.
		String N[]=R.substring(3).trim().split(" ");
		byte B[]=new byte[N.length-2];
		for (int i=2; i<N.length; i++) B[i-2]=(byte)Integer.parseInt(N[i]);
		// ImageIO.read returns null when no reader knows the bytes, so a bad reply shows up as a
		// NullPointerException in the caller.
		return ImageIO.read(new ByteArrayInputStream(B));
	}
	@Test void ImagenesDelHostMostradasYBorradas() throws Exception{
		// Basura has a .png name but text inside, so it is an image file that cannot be decoded.
		File Roja=Png("roja.png",4,4,0xff0000),Basura=new File(Dir,"basura.png");
		Files.writeString(Basura.toPath(),"no soy imagen");
		// Roja goes in twice under the same number 5 and Basura under 6. Later in the script those
		// two numbers are used again.
		Anfitrion A=Anfitrion.Correr(FormaTest.INICIO+Imagen(5,Roja)+Imagen(5,Roja)+Imagen(6,Basura)
			+FormaTest.Area(0,9,2,4,8,40,0,1)+"1 14\n3 0\n4 0\n1 1 1 20 5 0 0 0 0 5 0\nX \n"+FormaTest.Mostrar(0)
			+"1 72\n3 0\n4 0\n4 5\n1 3 100\n1 22\n2 0\np 1500\n1 71\n4 5\nr 1\n1 71\n4 6\nr 1\n1 4 1");
		// The window is taken while the script runs, and the checks after "cerrado" use this
		// reference.
		Pantalla PAN=Anfitrion.PAN();
		A.Esperar("cerrado");
		// The five replies must appear together and in this order, not just somewhere in the
		// output.
		assertTrue(A.Salida().contains("R: 2 0\nR: 2 2\nR: 2 4\nR: 2 3\nR: 2 0\n"));
		VS V=PAN.Ven[0];
		assertEquals(VSIMA.class,V.getClass());
		BufferedImage I=Anfitrion.Pintar(V);
		// The pixel at column 11, row 3.5 of the first window must be red, which proves the PNG
		// was drawn and not only loaded.
		assertEquals(0xff0000,I.getRGB(V.X(11),V.Y(3.5f))&0xffffff);
	}
	@Test void ImagenLeidaDeArchivoYEscritaEnJPEG() throws Exception{
		File Azul=Png("azul.png",8,6,0x0000ff),Jpg=new File(Dir,"sal.jpg");
		// The PNG is opened with 1 and the JPEG with 2, the same read and write pairing
		// TemporalTest uses.
		Anfitrion A=Anfitrion.Correr(FormaTest.INICIO+TemporalTest.Abrir(1,"azul.png",Dir,true)+"1 65\n1 1\n4 7\nr 1\nr 2\n"
			+TemporalTest.Cerrar(1)+TemporalTest.Abrir(2,"sal.jpg",Dir,true)+"1 64\n1 1\n4 7\nr 1\n"+TemporalTest.Cerrar(1)+"1 4 1");
		A.Esperar("cerrado");
		// Lengths travel as two base-100 numbers: for L=1234 the reply ends in "12 34", and the
		// image reply starts with "12 36" because it counts two more than L.
		long L=Azul.length();
		assertTrue(A.Salida().contains("R: 6 0 0 0 "+L/100+" "+L%100+"\n"));
		assertEquals(8,Bytes(A.Esperar("R: "+(L+2)/100+" "+(L+2)%100+" ")).getWidth());
		BufferedImage J=ImageIO.read(Jpg);
		assertEquals(6,J.getHeight());
		// JPEG loses detail, so the blue channel is only required to be above 200, not exactly
		// 255.
		assertTrue((J.getRGB(4,3)&0xff)>200);
		// The name already ends in .jpg, so the format read back from the bytes is what proves a
		// JPEG was written.
		assertEquals("JPEG",ImageIO.getImageReaders(ImageIO.createImageInputStream(Jpg)).next().getFormatName().toUpperCase());
	}
	/**
	 * Fragment with type Tipo, number n and a folder. "Foto" is the dialog title the test looks
	 * for, and 40 30 matches the image size the asserts expect.
	 */
	static String LecMod(int Tipo,int n,String Dir){
		return "1 73 "+Tipo+"\n4 "+n+"\n2 40 30 1\n1 0 2 12 9\nX Foto\nX "+Dir+"\nr 1\n";
	}
	@Test void ImagenTomadaYCambiadaPorElUsuario() throws Exception{
		File Verde=Png("verde.png",10,10,0x00ff00);
		Anfitrion A=Anfitrion.Correr(FormaTest.INICIO+LecMod(1,8,Dir.getPath())+"r 2\n"+Imagen(5,Verde)+LecMod(3,5,"")+"r 2\n"
			+LecMod(4,5,"")+LecMod(5,5,"")+"1 4 1");
		JDialog D=Anfitrion.Ventana("Foto");
		for (java.awt.Component B: Anfitrion.Componentes(D.getContentPane()))	// TODOS LOS BOTONES SE VEN
			if (B instanceof javax.swing.JButton)
				assertTrue(new java.awt.Rectangle(D.getContentPane().getSize()).contains(SwingUtilities.convertRectangle(B.getParent(),B.getBounds(),D.getContentPane())));
		Anfitrion.Oprimir(D,"Archivo...");
		JFileChooser FC=TemporalTest.Selector();
		// invokeAndWait runs the chooser calls on the Swing event thread and returns only when
		// they are done.
		SwingUtilities.invokeAndWait(()->{FC.setSelectedFile(Verde); FC.approveSelection();});
		Thread.sleep(300);
		Anfitrion.Oprimir(D,"Guardar");
		A.Esperar("R: 7 0 0 ");
		Anfitrion.Hasta(()->A.Salida().split("\n").length>=3);
		// The third line of the output carries the image bytes.
		BufferedImage I=Bytes(A.Salida().split("\n")[2]);
		assertEquals(40,I.getWidth());
		assertEquals(30,I.getHeight());
		// The 10 by 10 green picture sits at the centre of the 40 by 30 result. Columns 1 and 0
		// carry palette colours 12 and 9, the same two numbers LecMod writes.
		assertEquals(0x00ff00,I.getRGB(20,15)&0xffffff);
		assertEquals(Pantalla.TColor[12].getRGB(),I.getRGB(1,15));
		assertEquals(Pantalla.TColor[9].getRGB(),I.getRGB(0,15));
		Anfitrion.Hasta(()->!D.isShowing());
		JDialog D3=Anfitrion.Ventana("Foto");
		Anfitrion.Oprimir(D3,"Cambiar");
		Thread.sleep(300);
		Anfitrion.Oprimir(D3,"Guardar");
		Anfitrion.Hasta(()->A.Salida().split("\n").length>=6);
		assertEquals(0x00ff00,Bytes(A.Salida().split("\n")[5]).getRGB(20,15)&0xffffff);
		Anfitrion.Hasta(()->!D3.isShowing());
		Anfitrion.Oprimir(Anfitrion.Ventana("Foto"),"Cancelar");
		A.Esperar("R: 7 1 0 0 0 0 0");
		Anfitrion.Hasta(()->Sisinf.SIS.PAN.lmi!=null && Sisinf.SIS.PAN.lmi.FinLMI()==0);
		JDialog D5=Anfitrion.Ventana("Foto");
		// Closing through a WINDOW_CLOSING event, not a button, gives its own reply.
		SwingUtilities.invokeAndWait(()->D5.dispatchEvent(new WindowEvent(D5,WindowEvent.WINDOW_CLOSING)));
		A.Esperar("R: 7 0 21 0 0 0 0");
		A.Esperar("cerrado");
	}
	@Test void ReglasDeIMAEYEscala() throws Exception{
		byte B[]=Files.readAllBytes(Png("p.png",2,2,0xff0000).toPath());
		IMAE E=new IMAE(B.length,B);
		assertEquals(0,E.RevisarIMAE());
		// UsosIMAE(0) reads 0 at first, UsosIMAE(1) returns 1, and after that UsosIMAE(0) reads 1.
		assertEquals(0,E.UsosIMAE(0));
		assertEquals(1,E.UsosIMAE(1));
		assertEquals(1,E.UsosIMAE(0));
		assertFalse(new IMAE(3,new byte[]{1,2,3}).ModIMAE());
		CS F=new CS(null,new byte[]{0,0,10,5,0,0,0,0,0,0,0});
		F.Ima=new IMA(B.length,B);
		F.IndEA=F.IndER=true;
		F.PorAce=50;
		// Set only when no earlier test filled the static palette, so a palette already loaded is
		// left as it is.
		if (Pantalla.TColor==null) Pantalla.TColor=new java.awt.Color[]{java.awt.Color.BLACK};
		BufferedImage I=new BufferedImage(100,40,BufferedImage.TYPE_INT_RGB);
		F.PintarIMA(I.getGraphics(),0,0,100,40);
		assertEquals(0xff0000,I.getRGB(50,20)&0xffffff);		// 20 x 20 EN EL CENTRO
		// A 20 by 20 square centred at 50,20 covers x 40 to 59 and y 10 to 29. So 40,10 is its
		// first pixel, while 39,20 and 50,30 fall just outside.
		assertEquals(0xff0000,I.getRGB(40,10)&0xffffff);
		assertNotEquals(0xff0000,I.getRGB(39,20)&0xffffff);
		assertNotEquals(0xff0000,I.getRGB(50,30)&0xffffff);
	}
}
