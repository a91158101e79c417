import java.io.File;

import javax.swing.filechooser.FileFilter;

//#################################################################
//#        F i l t r o : CARPETAS Y ARCHIVOS CON LA EXTENSION .ext #
//#################################################################

class Filtro extends FileFilter{
	private String Ext;
	public Filtro(String ext){
		Ext=ext.toLowerCase();
	}
	public boolean accept(File F){
		return F.isDirectory() || F.getName().toLowerCase().endsWith("."+Ext);
	}
	public String getDescription(){
		return "*."+Ext;
	}
}
