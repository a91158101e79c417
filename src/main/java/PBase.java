/*
 * Paints a text screen of strings placed by row and column, an optional icon at the top right, and
 * one keyboard input field. EscribirPBase queues texts and BorrarPBase clears them and the icon.
 * paintComponent redraws everything on each repaint, taking sizes, fonts and colors from
 * Pantalla's static fields. A read starts with IniLeerPBase, keyTyped edits the buffer and Enter
 * ends it. TerLeerPBase stays true while the read is active and Pantalla.FinModulo is false, and
 * PasaLeerPBase returns the typed text.
 */
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JComponent;

//#################################################################
//#                                                               #
//#                      P B a s e                                #
//#                                                               #
//#        PANEL BASE: 24,5 RENGLONES POR 80 COLUMNAS DE FontP8   #
//#        CONTIENE Teclas Y LAS AREAS VS. RENGLON Y COLUMNA      #
//#        EMPIEZAN EN 0.                                         #
//#################################################################

class PBase extends JComponent{
	private static final long serialVersionUID = 1L;
	/**
	 * Texts are drawn in insertion order, and each one fills its own background first, so a later
	 * text at the same place covers an earlier one.
	 */
	private Vector<Object[]> Textos;		// {ren,col,indc80,texto}
	private ImageIcon Ico;
	/**
	 * Leyendo is true while a read is active, Ast masks the echo with asterisks, and NoEco hides
	 * the echo entirely.
	 */
	private boolean Leyendo,Ast,NoEco;
	/**
	 * RenL and ColL give the input field's position, and LonL is the most characters LetL may
	 * hold.
	 */
	private int RenL,ColL,LonL;
	private StringBuffer LetL;

	public PBase(){
		super();
		setLayout(null);
		setFocusable(true);
		Textos=new Vector<Object[]>();
		LetL=new StringBuffer();
		addKeyListener(new KeyAdapter(){
			// Enter is handled in keyPressed, not keyTyped, and only clears Leyendo; the buffer is
			// kept for PasaLeerPBase.
			public void keyPressed(KeyEvent e){		// SOLO UN Enter OPRIMIDO AQUI TERMINA LA LECTURA
				if (Leyendo && e.getKeyCode()==KeyEvent.VK_ENTER){
					Leyendo=false;
					repaint();
				}
			}
			public void keyTyped(KeyEvent e){
				if (!Leyendo) return;
				char c=e.getKeyChar();
				// Backspace on an empty buffer is ignored.
				if (c=='\b'){
					if (LetL.length()>0) LetL.setLength(LetL.length()-1);
				}else if (c>=' ' && c!=KeyEvent.CHAR_UNDEFINED && LetL.length()<LonL) LetL.append(c);
				repaint();
			}
		});
	}
	public void EscribirPBase(int ren,int col,boolean indc80,String Let){
		Textos.add(new Object[]{ren,col,indc80,Let});
		repaint();
	}
	public void BorrarPBase(){
		Textos.clear();
		Ico=null;
		repaint();
	}
	/**
	 * Clears the old buffer and requests focus so that key events reach this component's listener.
	 */
	public void IniLeerPBase(int ren,int col,int lon,boolean ast,boolean noe){
		RenL=ren;
		ColL=col;
		LonL=lon;
		Ast=ast;
		NoEco=noe;
		LetL.setLength(0);
		Leyendo=true;
		requestFocusInWindow();
		repaint();
	}
	public boolean TerLeerPBase(){
		return Leyendo && !Pantalla.FinModulo;
	}
	public String PasaLeerPBase(){
		return LetL.toString();
	}
	public void DespIco(ImageIcon I){
		Ico=I;
		repaint();
	}
	/**
	 * Index 0 puts the child first in Swing's order, and Swing paints that child last, so it
	 * appears above the others.
	 */
	public Component add(Component C){		// SIN POSICION VA ENCIMA (EL AREA DE ERROR SOBRE LA PANTALLA)
		return super.add(C,0);
	}
	public void remove(Component C){		// AL QUITAR UN AREA O LAS TECLAS SE VUELVE A PINTAR
		super.remove(C);
		repaint();
	}
	public Dimension getPreferredSize(){		// Pantalla.pack() AJUSTA LA VENTANA AL PBase
		return new Dimension(Pantalla.PBx,Pantalla.PBy);
	}
	protected void paintComponent(Graphics g){
		g.setColor(Pantalla.TColorDes[Pantalla.NumColDesFondo]);
		g.fillRect(0,0,getWidth(),getHeight());
		if (Ico!=null) Ico.paintIcon(this,g,getWidth()-Ico.getIconWidth(),0);
		// Works on an array copy of the queued texts rather than iterating the Vector directly.
		Object T[][]=Textos.toArray(new Object[0][]);
		for (int i=0; i<T.length; i++)
			Escribir(g,(Integer)T[i][0],(Integer)T[i][1],(Boolean)T[i][2],(String)T[i][3]);
		if (!Leyendo) return;
		String Let=LetL.toString();
		// Every character becomes '*'; control characters never enter the buffer, so the regex dot
		// matches them all.
		if (Ast) Let=Let.replaceAll(".","*");
		// With NoEco nothing is echoed, but the caret is still drawn at ColL.
		if (NoEco) Let="";
		Escribir(g,RenL,ColL,true,Let);
		g.setColor(Pantalla.ColorCaret);
		// The caret sits just after the echoed text: with ColL 10, three characters and AvanceX8
		// of 8, x is 104. It is a 2-pixel bar at the baseline offset.
		int x=(ColL+Let.length())*Pantalla.AvanceX8;
		g.fillRect(x,RenL*Pantalla.AvanceY8+Pantalla.DesfB8,Pantalla.AvanceX8,2);
	}
	/**
	 * indc80 chooses the 80-column metrics and FontP8, otherwise FontPS. For example, row 2,
	 * column 5 with advances 8 and 16 starts at x 40, y 32, and the text is drawn DesfB lower.
	 */
	private void Escribir(Graphics g,int ren,int col,boolean indc80,String Let){
		float Ax=indc80? Pantalla.AvanceX8: Pantalla.AvanceX;
		float Ay=indc80? Pantalla.AvanceY8: Pantalla.AvanceY;
		Font F=indc80? Pantalla.FontP8: Pantalla.FontPS;
		int x=(int)(col*Ax),y=(int)(ren*Ay);
		g.setColor(Pantalla.TColorDes[Pantalla.NumColDesFondo]);
		g.fillRect(x,y,(int)(Let.length()*Ax),(int)Ay);
		g.setColor(Pantalla.TColorDes[Pantalla.NumColDesLetras]);
		g.setFont(F);
		g.drawString(Let,x,y+(indc80? Pantalla.DesfB8: Pantalla.DesfB));
	}
}
