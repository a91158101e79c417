/*
 * Shows a row of function-key buttons below the character grid and, when Pantalla.CXC is set, a
 * painted status panel in the slot after the fourth button. setTeclas cleans the eight labels and
 * fits one font to all of them. A click sends the button index plus 21 to VS.PonerInf. Estado(op)
 * either paints a coloured status label (CXC) or relabels the ninth button and sets VS.AceptarF9.
 * Two timer threads, PonerEjec and PonerArc, alternate the status text by writing the shared
 * Estado and PonerEstado fields and requesting a repaint, and Estado stops both before it applies
 * a new state.
 */
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComponent;

class Teclas extends JComponent implements ActionListener{
	private static final long serialVersionUID = 1L;
	private JButton []Tec;
	/**
	 * Status panel bounds, set by MedidaTeclas only in CXC mode: x, y, height (AEst) and width
	 * (LEst), in the order repaint takes them.
	 */
	private int XEst, YEst, AEst, LEst;
	private boolean PonerEstado;
	private String Estado;
	private Insets INS;
	private boolean PrimeraVez;
	private String []InfT;
	/**
	 * Last state code given to Estado, 0 until then; it sets the panel colour and gates NomArcEst
	 * and code 20.
	 */
	private int op;
	private PonerEjec PE;
	private PonerArc PA;
	private boolean Idioma;
	private String EstEjec, EstBla, EstEsp, NAE;
	public Teclas(){
		super();
		setLayout(null);
		setOpaque(false);
		PonerEstado= false;
		op= 0;
		PE= null;
		PA= null;
		Idioma= ParmSis.SacarIdioma();
		EstEjec= Idioma? "Ejecutando": "Running";
		EstBla= "";
		EstEsp= "";
		NAE= "";
		INS= new Insets(0, 0, 0, 0);
		// In CXC mode the status panel takes the ninth button's slot, so only eight buttons exist.
		if(Pantalla.CXC)
			Tec= new JButton[8];
		else
			Tec= new JButton[9];
		for(int i= 0; i<Tec.length; i++){
			Tec[i]= new JButton();
			Tec[i].setHorizontalAlignment(JButton.CENTER);
			Tec[i].setMargin(INS);
			Tec[i].setForeground(Color.BLACK);
			add(Tec[i]);
			Tec[i].addActionListener(this);
			Tec[i].setEnabled(false);
		}
		// PrimeraVez stays true until TamFont runs, so this MedidaTeclas call only places the
		// buttons while InfT is still unset.
		PrimeraVez= true;
		MedidaTeclas();
		validate();
	}
	public void paintComponent(Graphics g){
		int M, T;
		int x, y, w, h;
		int R, G, B;
		int m, t, in, wx;
		Color c;
		FontMetrics fm;
		Font f;

		M= 72;
		T= 192;
		if(!Pantalla.CXC) return;
		g.setColor(Color.white);
		// t is the number of border rings and in is the colour step per ring; for AEst=20, t=6 and
		// in=20, so a green ring shade runs 72, 92, up to 172.
		t= (AEst-8)/2; in= (T-M)/t;
		x= XEst; y= YEst;
		h= AEst-1; w= LEst-1;
		// Green for 1, cyan for 2, yellow for 3 and 5, red for 11 to 13, grey otherwise; the fill
		// uses T and the rings start at M.
		switch(op){
      case 1:
			R= 0; G= M; B= 0;
			c= new Color(0, T, 0);
         break;
      case 2:
			R= 0; G= M; B= M;
			c= new Color(0, T, T);
         break;
      case 3:
      case 5:
			R= M; G= M; B= 0;
			c= new Color(T, T, 0);
         break;
      case 11:
      case 12:
      case 13:
			R= M; G= 0; B= 0;
			c= new Color(T, 0, 0);
         break;
      default:
			R= M; G= M; B= M;
			c= new Color(T, T, T);
         break;}
		g.setColor(c);
		g.fillRect(x, y, w, h);
		do{
			c= new Color(R, G, B);
			g.setColor(c);
			g.drawRect(x, y, w, h);
			x++; y++;
			w -= 2; h -= 2;
			t--;
			switch(op){
         case 1:
				G += in;
            break;
         case 2:
				G += in; B += in;
            break;
         case 3:
         case 5:
				R += in; G += in;
            break;
         case 11:
         case 12:
         case 13:
				R += in;
            break;
         default:
				R += in; G += in; B += in;
            break;}
		}while(t>0);
		if(!PonerEstado) return;
		w= LEst-10;
		switch(ParmSis.SacarDimX()){
			case 640: m= 10; break;
			case 800: m= 11; break;
			case 1024: m= 12; break;
			default: m= 13;}
      t= Pantalla.FontP8.getSize();
      if(t<m) t= m;
		f= new Font("Arial", Font.BOLD, t);
		fm= getFontMetrics(f);
		wx= fm.stringWidth(Estado);
		// Tries one point smaller per pass, starting one below the first size, and stops at the
		// first size that fits 10 px inside the panel; if t starts at m or nothing fits, size m is
		// used.
		while(--t>=m){
			f= new Font("Arial", Font.BOLD, t);
			fm= getFontMetrics(f);
			wx= fm.stringWidth(Estado);
			if(wx<=w) break;
		}
		g.setFont(f);
		g.setColor(Color.white);
		// Centres the text, keeping at least 3 px of left margin.
		x= (LEst-wx)/2;
		if(x<3) x= 3;
		g.drawString(Estado, XEst+x, YEst+(AEst-Pantalla.AvanceY8)/2-1+Pantalla.DesfB8);
	}
	public void MedidaTeclas(){
		int TotX, TotY;
		int EspT, Largo, Ancho;
		int SepX, SepY;
		int x;

		// The width is 80 character cells, split into 9 slots in CXC mode (8 buttons plus the
		// panel) or 10 slots otherwise (the ninth button spans two); with AvanceX8=8, CXC gives
		// EspT=71 and Largo=65.
		TotX= Pantalla.AvanceX8*80;
		if(Pantalla.CXC)
			EspT= TotX/9;
		else
			EspT= TotX/10;
		SepX= 3; Largo= EspT-SepX*2;
		TotY= Pantalla.AvanceY8+Pantalla.AvanceY8/2;
		SepY= 2; Ancho= TotY-SepY*2;
		// The strip sits at text row 23 and is one and a half rows tall.
		setBounds(0, Pantalla.AvanceY8*23, TotX, TotY);
		x= SepX;
		for(int i= 0; i<8; i++){
			Tec[i].setBounds(x, SepY, Largo, Ancho);
			Tec[i].setFont(Pantalla.FontP8);
			x += EspT;
			if(i== 3 && !Pantalla.CXC){
				Tec[8].setBounds(x+SepX, SepY, 2*Largo, Ancho);
				x += 2*EspT;}
			if(i== 3 && Pantalla.CXC){
				XEst= x; YEst= SepY;
				LEst= Largo; AEst= Ancho;
				x += EspT;}
		}
		// Refits the label font to the new button widths, but only after setTeclas has supplied
		// labels.
		if(!PrimeraVez) TamFont(false);
	}
   /**
    * Returns the text before the first colon, or null if there is none; "ab:cd" gives "ab". The
    * button shows the short form.
    */
   private String Recorta(String e){
   	int i;

      i= e.indexOf(':');
      if(i== -1) return null;
   	return e.substring(0, i);
   }
	/**
	 * Sizes one font for all eight buttons: starts two points below FontP8 (never below m), finds
	 * the widest shown label, and shrinks the font until that label fits Tec[0]'s inner width or
	 * size m is reached. When pon is true, it also sets the label texts.
	 */
	private void TamFont(boolean pon){
		String s;
		Font f;
		FontMetrics fm;
		int w, wx, ws;
		Insets in;
		Rectangle r;
		int m, t;
		int pi;

		PrimeraVez= false;
		switch(ParmSis.SacarDimX()){
			case 640: m= 10; break;
			case 800: m= 11; break;
			case 1024: m= 12; break;
			default: m= 13;}
		in= Tec[0].getInsets();
		r= Tec[0].getBounds();
		w= r.width-(in.left+in.right);
      t= Pantalla.FontP8.getSize()-2;
      if(t<m) t= m;
		f= new Font("Arial", Font.BOLD, t);
		fm= getFontMetrics(f);
      pi= 0; ws= 0;
		for(int i= 0; i<8; i++){
			s= Recorta(InfT[i]);
			wx= fm.stringWidth(s==null? InfT[i]: s);
			if(wx>ws){
				ws= wx; pi= i;}
		}
		s= Recorta(InfT[pi]);
		wx= ws;
		while(wx>w){
			if(--t<m) break;
			f= new Font("Arial", Font.BOLD, t);
			fm= getFontMetrics(f);
			wx= fm.stringWidth(s==null? InfT[pi]: s);
		}
		for(int i= 0; i<8; i++){
			Tec[i].setFont(f);
			s= Recorta(InfT[i]);
			if(pon)
				Tec[i].setText(s==null? InfT[i]: s);
			wx= fm.stringWidth(Tec[i].getText());
			// The tooltip is cleared only for a label with no colon whose text fits; otherwise it
			// shows the full label.
			Tec[i].setToolTipText(((s==null)&&(wx<=w))? null: InfT[i]);
		}
	}
	/**
	 * Turns line breaks into spaces, drops leading, trailing and repeated spaces, and capitalises
	 * each word: its first char is kept and the rest is lowercased. "HOLA  MUNDO " gives "Hola
	 * Mundo".
	 */
	private String QuitaBlancos(String Inf){
		char []Car, CarN;
		int i, k, lon;
		String InfN;

		Car= Inf.toCharArray();
		lon= Car.length;
		if(lon == 0) return Inf;
		for(i= 0; i<lon; i++)
			if(Car[i]== '\n' || Car[i]== '\r') Car[i]= ' ';
		CarN= new char[lon];
		InfN= "";
		k= 0;
		for(i= 0; i<lon; i++){
			if(Car[i] != ' '){
				CarN[k++]= Car[i];
				continue;
         }
			if(i== (lon-1)) break;
			if((Car[i] == ' ' && Car[i+1] == ' ')||(k == 0)) continue;
			CarN[k++]= Car[i];
			InfN= InfN.concat(new String(CarN, 0, 1));
			if(k>1) InfN= InfN.concat(new String(CarN, 1, k-1).toLowerCase());
			k= 0;
		}
		if(k > 0) InfN= InfN.concat(new String(CarN, 0, 1));
		if(k>1) InfN= InfN.concat(new String(CarN, 1, k-1).toLowerCase());
		return InfN;
	}
	/**
	 * Keeps the caller's array and rewrites entries 0 to 7 in place, so it needs at least eight
	 * non-null strings; an empty cleaned label disables its button.
	 */
	public void setTeclas(String []InfTX){
		InfT= InfTX;
		for(int i= 0; i<8; i++)
			InfT[i]= QuitaBlancos(InfT[i]);
		for(int i= 0; i<8; i++)
		  Tec[i].setEnabled(InfT[i].length()>0);
		TamFont(true);
	}
	public void Estado(int Op){
		// Code 20 only resets the running-indicator count, and only in CXC mode with no state set;
		// op is left unchanged.
		if(Op == 20){
			if(op != 0) return;
			if(!Pantalla.CXC) return;
			if(PE== null) PE= new PonerEjec(this);
			PE.inicio();
			return;
		}
		// Any other code first stops and joins both threads, so neither can overwrite Estado
		// afterwards.
		if(PE != null){
			PE.fin();
			PE= null;
		}
		if(PA != null){
			PA.fin();
			PA= null;
		}
		op= Op;
		// Unknown codes, including 0, hide the panel text.
		if(Pantalla.CXC){
			PonerEstado= true;
			switch(Op){
			case 1:
				Estado= Idioma? "Lectura": "Read"; break;
			case 2:
				Estado= Idioma? "Modificaci\u00f3n": "Modify"; break;
			case 3:
				Estado= Idioma? "Selecci\u00f3n": "Select"; break;
			case 4:
				Estado= Idioma? "Confirmar": "Accept"; break;
			case 5:
				Estado= Idioma? "P\u00e1gina": "Page"; break;
			case 11:
				Estado= Idioma? "Espera-R": "Wait-R"; break;
			case 12:
				Estado= Idioma? "Espera-T": "Wait-T"; break;
			case 13:
				Estado= Idioma? "Espera-E": "Wait-E"; break;
			default:
				Estado= "";
				PonerEstado= false; break;}
			repaint(XEst, YEst, LEst, AEst);
			return;
		}
		// Codes 1 to 5 enable the ninth button and leave AceptarF9 true; wait codes 11 to 13 and
		// unknown codes disable it and set AceptarF9 to false.
		VS.AceptarF9= true;
		switch(Op){
		case 1:
			Tec[8].setEnabled(true);
			Tec[8].setText(Idioma? "Envio Lectura": "Send read"); break;
		case 2:
			Tec[8].setEnabled(true);
			Tec[8].setText(Idioma? "Envio Modificaci\u00f3n": "Send modify"); break;
		case 3:
			Tec[8].setEnabled(true);
			Tec[8].setText(Idioma? "Envio Selecci\u00f3n": "Send select"); break;
		case 4:
			Tec[8].setEnabled(true);
			Tec[8].setText(Idioma? "Confirmar": "Send accept"); break;
		case 5:
			Tec[8].setEnabled(true);
			Tec[8].setText(Idioma? "Envio P\u00e1gina": "Send page"); break;
		case 11:
			Tec[8].setEnabled(false);
			Tec[8].setText(Idioma? "Espera-R": "Wait-R");
			VS.AceptarF9= false;
			break;
		case 12:
			Tec[8].setEnabled(false);
			Tec[8].setText(Idioma? "Espera-T": "Wait-T");
			VS.AceptarF9= false;
			break;
		case 13:
			Tec[8].setEnabled(false);
			Tec[8].setText(Idioma? "Espera-E": "Wait-E");
			VS.AceptarF9= false;
			break;
		default:
			Tec[8].setEnabled(false);
			Tec[8].setText("");
			VS.AceptarF9= false;
			break;}
	}
	/**
	 * Acts only in wait states 11 to 13 in CXC mode and needs at least six bytes, decoded with the
	 * default charset. Later calls only replace NAE, which the running thread shows on its next
	 * cycle.
	 */
	public void NomArcEst(byte []NomX){
		if(op!= 11 && op!= 12 && op!= 13) return;
		if(!Pantalla.CXC) return;
		NAE= new String(NomX, 0, 6);
		if(PA== null) PA= new PonerArc(this);
	}
	/**
	 * The ninth button, present only outside CXC mode, reports 29.
	 */
	public void actionPerformed(ActionEvent e){

		for(int i= 0; i<Tec.length; i++){
			if(e.getSource()== Tec[i]){
				VS.PonerInf(i+21);
				break;}
		}
	}
	/**
	 * Starts in its constructor. Each 7 s cycle shows EstEjec for 5 s and then a blank for 2 s;
	 * after 20 cycles only the blank is set, until inicio resets the count.
	 */
	static class PonerEjec extends Thread{
		boolean EventoActivo;
		int seg7;
	   final Teclas teclas;
		public PonerEjec(Teclas teclas){
			super();
	      this.teclas = teclas;
			EventoActivo= true;
			seg7= 0;
			start();
		}
		public void inicio(){
			seg7= 0;
		}
		public void fin(){
			EventoActivo= false;
			interrupt();
			try{
				join();
			}catch(InterruptedException e) {}
		}
		public void run(){
			while(EventoActivo){
				if(seg7<20){
					teclas.PonerEstado= true;
					teclas.Estado= teclas.EstEjec;
					teclas.repaint(teclas.XEst, teclas.YEst, teclas.LEst, teclas.AEst);
				}
				try{
					sleep(5000);
				}catch(InterruptedException e) { continue; }	// fin()
				teclas.PonerEstado= true;
				teclas.Estado= teclas.EstBla;
				teclas.repaint(teclas.XEst, teclas.YEst, teclas.LEst, teclas.AEst);
				try{
					sleep(2000);
				}catch(InterruptedException e) {}
				seg7++;
			}
		}
	}
	/**
	 * Saves the current status text at construction, then alternates it (5 s) with NAE (3 s) until
	 * fin.
	 */
	static class PonerArc extends Thread{
		boolean EventoActivo;
	   final Teclas teclas;
		public PonerArc(Teclas teclas){
			super();
	      this.teclas = teclas;
			EventoActivo= true;
			teclas.EstEsp= teclas.Estado;
			start();
		}
		public void fin(){
			EventoActivo= false;
			interrupt();
			try{
				join();
			}catch(InterruptedException e) {}
		}
		public void run(){
			while(EventoActivo){
				teclas.Estado= teclas.EstEsp;
				teclas.repaint(teclas.XEst, teclas.YEst, teclas.LEst, teclas.AEst);
				try{
					sleep(5000);
				}catch(InterruptedException e) { continue; }	// fin()
				teclas.Estado= teclas.NAE;
				teclas.repaint(teclas.XEst, teclas.YEst, teclas.LEst, teclas.AEst);
				try{
					sleep(3000);
				}catch(InterruptedException e) {}
			}
		}
	}
}
