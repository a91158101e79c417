/*
 * Screen tests that build host scripts from small builders for areas, lines, fields and display
 * commands. They then inspect the VS areas the client creates. Tinta paints an area off screen and
 * counts text-coloured pixels to show that a field was drawn. The tests cover the area class
 * chosen for each area type, and field changes with clearing and show/hide/enable steps. They also
 * cover scaling for larger grids, saving and restoring a screen, wait states, and the error
 * dialogs for inconsistent definitions.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.awt.image.BufferedImage;
import java.lang.reflect.Field;

import javax.swing.JButton;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class FormaTest{
	@AfterEach void Fin() throws Exception{Anfitrion.Cerrar();}

	/**
	 * Same as the full builder with seg 0.
	 */
	static String Area(int na,int tipo,int R,int C,int ren,int col,int nl,int nc){return Area(na,tipo,R,C,ren,col,nl,nc,0);}
	static String Area(int na,int tipo,int R,int C,int ren,int col,int nl,int nc,int seg){
		return "1 12\n3 "+na+"\n1 "+tipo+" "+R+" "+C+" "+ren+" "+col+" 0 0 3 0 "+nl+" 0 "+nc+" 0 "+seg+"\n1 0 0 0 0 0 0 0\n"
			+"X F1 Alta\nX F2 Baja\nX F3 Fin\n1 0 0 0 0 0\nX Titulo\n1 0\n1 0 0 0 0\n";
	}
	static String Campo(int na,int nc,int ren,int col,int lon,int tipo,int ent,String Let){
		return "1 14\n3 "+na+"\n4 "+nc+"\n1 "+ren+" "+col+" "+lon+" "+tipo+" 0 0 0 "+ent+" 0 0\nX "+Let+"\n";
	}
	static String Linea(int na,int nl,int tipo,int ren,int col,int ancho,int alto){
		// The nine bytes after "1" follow LS's layout: type, row, column, width, height, then
		// zeros, so the line uses the letters colour.
		return "1 13\n3 "+na+"\n4 "+nl+"\n1 "+tipo+" "+ren+" "+col+" "+ancho+" "+alto+" 0 0 0 0\n";
	}
	static String Mostrar(int na){return "1 20\n3 "+na+"\n1 2 1\n";}
	static final String INICIO="1 10 0 1\nX Forma\n";
	static String Forma(){		// AREA 0 CON 2 LINEAS Y 3 CAMPOS
		return INICIO+Area(0,1,2,4,8,40,2,3)+Linea(0,0,1,2,1,38,0)+Linea(0,1,3,4,1,30,3)
			+Campo(0,0,3,2,8,5,0,"Nombre:")+Campo(0,1,3,11,20,5,1,"Juan")+Campo(0,2,5,11,8,2,1,"00012345")
			+"1 24\n3 0\n"+Mostrar(0)+"1 21 0\n";
	}
	static int Tinta(VS V,CS F) throws Exception{
		BufferedImage I=Anfitrion.Pintar(V);
		// Counts pixels in the field's single-row cell whose colour is the one PintarCampo uses
		// for its text. That is the field's ColL, or the screen's letters colour when ColL is 0,
		// taken from the same table VS.Color picks.
		return Anfitrion.Cuenta(I,V.X(F.Col),V.Y(F.Ren),V.X(F.Lon),V.Y(1),V.Color(F.ColL,Pantalla.NumColDesLetras));
	}
	@Test void PantallaConAreaLineasCamposYTeclasYSuFin() throws Exception{
		Anfitrion A=Anfitrion.Correr(Forma()+"p 2500\n1 11\np 1000\n1 4 1");
		Pantalla PAN=Anfitrion.PAN();
		Anfitrion.Hasta(()->PAN.Ven!=null && PAN.Ven[0]!=null && PAN.Ven[0].isShowing());
		Thread.sleep(300);
		VS V=PAN.Ven[0];
		assertEquals("Titulo",V.Area.Titulo);
		for (CS F: V.Area.Campo) assertTrue(Tinta(V,F)>10);
		assertEquals(2,V.Area.Linea.length);
		assertEquals("F1 Alta",Anfitrion.Buscar(PAN.Tec,JButton.class).getText());
		// For example, the box line at row 4, column 1, 30 wide and 3high ends at row 6 and column
		// 30, inside the 8 by 40 area.
		assertTrue(V.Revisar());
		Anfitrion.Hasta(()->PAN.Ven==null);
		// After the screen closes, the base panel must hold no area components.
		assertEquals(0,PAN.SacarPBase().getComponentCount());
		A.Esperar("cerrado");
	}
	@Test void CambiarCampoBorrarYFunciones() throws Exception{
		String G=Forma()+"1 15\n3 0\n4 1\n1 0\nX Pedro\n1 22\n2 0\np 800\n1 23\n3 0\np 800\n";
		// Each value of f sends one display command for area 0, with pauses of 800 ms, in this
		// order.
		for (int f: new int[]{3,4,6,5,7,8,1}) G+="1 20\n3 0\n1 "+f+" 1\np 800\n";
		Anfitrion A=Anfitrion.Correr(G+"1 4 1");
		Pantalla PAN=Anfitrion.PAN();
		// The waits below follow the script's order, and each state has to be seen during the
		// pauses before the next command replaces it.
		Anfitrion.Hasta(()->PAN.Ven!=null && PAN.Ven[0]!=null && PAN.Ven[0].Area.Campo[1].Texto.equals("Pedro"));
		VS V=PAN.Ven[0];
		assertTrue(Tinta(V,V.Area.Campo[1])>10);
		Anfitrion.Hasta(()->V.Area.Campo[1].Texto.isEmpty() && V.Area.Campo[2].Texto.isEmpty());
		assertEquals("Nombre:",V.Area.Campo[0].Texto);
		Anfitrion.Hasta(()->!V.isVisible());
		Anfitrion.Hasta(()->V.isVisible());
		Anfitrion.Hasta(()->!V.isEnabled());
		Anfitrion.Hasta(()->V.isEnabled());
		Anfitrion.Hasta(()->!V.isVisible() && !V.isEnabled());
		Anfitrion.Hasta(()->V.isVisible() && V.isEnabled());
		// After the last command the area is removed from its parent and its Nivel is -1.
		Anfitrion.Hasta(()->V.getParent()==null && V.Nivel==-1);
		A.Esperar("cerrado");
	}
	@Test void AreasDeCadaTipo() throws Exception{
		int Tipos[]={3,4,5,8,11,12};
		String G=INICIO;
		for (int i=0; i<Tipos.length; i++)
			G+=Area(i,Tipos[i],i*3,0,3,30,0,1)+Campo(i,0,1,1,10,5,0,"Opcion "+i)+Mostrar(i);
		Anfitrion A=Anfitrion.Correr(G+"p 2000\n1 4 1");
		Pantalla PAN=Anfitrion.PAN();
		Anfitrion.Hasta(()->PAN.Ven!=null && PAN.Ven[5]!=null && PAN.Ven[5].isShowing());
		// Paired by index with Tipos: 3 gives VSMOP, 4 VSMVA, 5 VSErr, 8 VST, 11 VSSel and 12
		// VSMAR.
		Class<?> Clases[]={VSMOP.class,VSMVA.class,VSErr.class,VST.class,VSSel.class,VSMAR.class};
		for (int i=0; i<Tipos.length; i++){
			assertEquals(Clases[i],PAN.Ven[i].getClass());
			assertTrue(Tinta(PAN.Ven[i],PAN.Ven[i].Area.Campo[0])>10);
		}
		A.Esperar("cerrado");
	}
	@Test void RenglonesYColumnasDeOp9() throws Exception{
		Anfitrion A=Anfitrion.Correr("1 9\n2 30 100\n"+INICIO+Area(0,1,0,0,30,100,0,1)+Campo(0,0,29,90,10,5,0,"Fin")
			+Mostrar(0)+"p 2000\n1 4 1");
		Pantalla PAN=Anfitrion.PAN();
		Anfitrion.Hasta(()->PAN.Ven!=null && PAN.Ven[0]!=null && PAN.Ven[0].isShowing());
		// A 30 by 100 grid has to make cells narrower than the AvanceX8 width.
		assertTrue(Pantalla.AvanceX<Pantalla.AvanceX8);
		VS V=PAN.Ven[0];
		assertTrue(V.getWidth()<=PAN.SacarPBase().getWidth() && V.getHeight()<=Pantalla.AvanceY8*23);
		// A lower threshold than the other tests, because the smaller cells hold fewer pixels.
		assertTrue(Tinta(V,V.Area.Campo[0])>5);
		A.Esperar("cerrado");
	}
	@Test void SalvarYRestaurarPantalla() throws Exception{
		Anfitrion A=Anfitrion.Correr(Forma()+"p 1000\n1 41\np 1500\n1 42\np 1500\n1 4 1");
		Pantalla P1=Anfitrion.PAN();
		// While a new Pantalla is shown, it starts with no areas and the first one is hidden.
		Anfitrion.Hasta(()->Sisinf.SIS.PAN!=P1 && Sisinf.SIS.PAN!=null && Sisinf.SIS.PAN.isShowing());
		assertFalse(P1.isVisible());
		assertNull(Sisinf.SIS.PAN.Ven);
		Anfitrion.Hasta(()->Sisinf.SIS.PAN==P1 && P1.isShowing());
		assertTrue(P1.Ven[0].isShowing());
		// The restored screen keeps the field text it had before it was saved.
		assertEquals("Juan",P1.Ven[0].Area.Campo[1].Texto);
		A.Esperar("cerrado");
	}
	@Test void EstadoDeEsperaYNombreDeArchivo() throws Exception{
		Anfitrion A=Anfitrion.Correr(INICIO+"1 40 2\np 500\n1 43\nx ARC001\np 9000\n1 4 1");
		Pantalla PAN=Anfitrion.PAN();
		// Estado is private in Teclas, so it is read by reflection.
		Field E=Teclas.class.getDeclaredField("Estado");
		E.setAccessible(true);
		Anfitrion.Hasta(()->{try{return "Espera-T".equals(E.get(PAN.Tec));}catch(Exception e){return false;}});
		// This waits past the wait state so that the state is expected to have changed to the file
		// name sent with x.
		Thread.sleep(5500);
		assertEquals("ARC001",E.get(PAN.Tec));
		A.Esperar("cerrado");
	}
	@Test void CampoDeAreaNoDefinidaEsError3() throws Exception{
		// Area 7 is never defined, so adding a field to it has to raise Error 3, and the host must
		// get no reply.
		Anfitrion A=Anfitrion.Correr(INICIO+Campo(7,0,1,1,5,5,0,"X")+"1 16\nr 1");
		Anfitrion.Oprimir(Anfitrion.Dialogo("Error 3"),0);
		Anfitrion.Hasta(()->!Sisinf.SIS.Ejec.isAlive());
		assertFalse(A.Salida().contains("R:"));
	}
	@Test void AreaSinSuCampoEsError5() throws Exception{
		// The area declares 2 fields but only field 0 is sent, which has to raise Error 5 when it
		// is shown.
		Anfitrion.Correr(INICIO+Area(0,1,2,4,8,40,0,2)+Campo(0,0,1,1,5,5,0,"X")+Mostrar(0));
		Anfitrion.Oprimir(Anfitrion.Dialogo("Error 5"),0);
		Anfitrion.Hasta(()->!Sisinf.SIS.Ejec.isAlive());
	}
}
