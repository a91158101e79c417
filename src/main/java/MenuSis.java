/*
 * Builds a menu bar on the given Pantalla with background-color, letter-color and font menus, and
 * turns the chosen item back into ParmSis settings. Each item's action command is a one-letter
 * prefix plus a payload. "F" or "L" is followed by an index into Colores, and "T" by a font name.
 * Pantalla listens to every item, and MenuEvento decodes such an event by writing the matching
 * ParmSis field.
 */
import java.awt.event.ActionEvent;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;

//#################################################################
//#                                                               #
//#                      M e n u S i s                            #
//#                                                               #
//#        MENU DE LA PANTALLA: COLOR DE FONDO, COLOR DE LETRAS   #
//#        Y FONT. CAMBIA LOS ParmSis; Pantalla LOS APLICA.       #
//#################################################################

class MenuSis{
	/**
	 * The position in this array is the 0-15 number that ParmSis stores, because items are built
	 * with "F"+i and "L"+i.
	 */
	static String Colores[]={"Negro","Azul marino","Verde","Verde azulado","Granate","Purpura",
		"Cafe","Plata","Gris","Azul","Lima","Cian","Rojo","Magenta","Amarillo","Blanco"};
	static String Fonts[]={"Monospaced","DialogInput","Serif","SansSerif","Dialog"};

	public MenuSis(Pantalla PAN){
		boolean Idioma=ParmSis.SacarIdioma();
		JMenuBar MB=new JMenuBar();
		JMenu MF=new JMenu(Idioma? "Fondo": "Background");
		JMenu ML=new JMenu(Idioma? "Letras": "Letters");
		JMenu MT=new JMenu("Font");
		for (int i=0; i<Colores.length; i++){
			MF.add(Item(Colores[i],"F"+i,PAN));
			ML.add(Item(Colores[i],"L"+i,PAN));
		}
		// The font command carries the name itself, for example "TSerif", so MenuEvento stores it
		// without a lookup.
		for (int i=0; i<Fonts.length; i++) MT.add(Item(Fonts[i],"T"+Fonts[i],PAN));
		MB.add(MF);
		MB.add(ML);
		MB.add(MT);
		PAN.setJMenuBar(MB);
	}
	private JMenuItem Item(String Let,String Com,Pantalla PAN){
		JMenuItem MI=new JMenuItem(Let);
		MI.setActionCommand(Com);
		MI.addActionListener(PAN);
		return MI;
	}
	public boolean MenuEvento(ActionEvent E,Pantalla PAN){
		String Com=E.getActionCommand();
		// Returns false for a null command or one shorter than two characters, so the caller can
		// tell the event did not come from a menu item.
		if (Com==null || Com.length()<2) return false;
		switch (Com.charAt(0)){
			// The digits after the prefix are the array index, so "F12" sets the background to
			// Colores[12], "Rojo"; any other prefix falls to default and returns false.
			case 'F': ParmSis.NumColFondo=Integer.parseInt(Com.substring(1)); break;
			case 'L': ParmSis.NumColLetras=Integer.parseInt(Com.substring(1)); break;
			case 'T': ParmSis.NomFont=Com.substring(1); break;
			default: return false;
		}
		return true;
	}
}
