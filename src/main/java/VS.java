import java.awt.Color;
import java.awt.Graphics;
import java.awt.Window;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.SwingUtilities;

import javax.swing.JComponent;

//#################################################################
//#                                                               #
//#                      V S                                      #
//#                                                               #
//#        AREA DE LA PANTALLA EN EL PBase: SU REGISTRO (AS), SUS #
//#        LINEAS (LS) Y CAMPOS (CS) EN LA REJA DE TColP * TRenP  #
//#        CELDAS DE AvanceX * AvanceY.                           #
//#   LECTURA: IndTFT ES LO QUE LA TERMINO: 0 Enter (o la tecla  #
//#   de envio del modo), 1-8 F1-F8 o las teclas 1-8, 9 F9 o la   #
//#   novena tecla, 10 Escape (rechazo), 11 tiempo de envio,      #
//#   15 tiempo del usuario, 16 se cerro la ventana.              #
//#   PAGINAS: IndTS 1 eligio (Enter), 2 termino (Escape, tiempo, #
//#   ventana), 3 pide la pagina siguiente o anterior, 4 pide la  #
//#   primera o la ultima; PagLeida la pagina pedida. Si es la    #
//#   que se mostro, Sisinf cambia 3 en 1 y 4 en 2.               #
//#   LISTA PAGINADA (op 36, luego op 35): nsel renglones en toda #
//#   la lista, tantos por pagina como campos tiene el area; posc #
//#   el renglon de la pagina (desde 1) donde empieza la eleccion;#
//#   icar no se usa aqui. Sin tiempo de envio. Las teclas de     #
//#   pagina piden otra como en un registro; con Enter IndTS 1 y  #
//#   PagLeida el renglon elegido en toda la lista (desde 1).     #
//#################################################################

class VS extends JComponent{
	private static final long serialVersionUID = 1L;
	static boolean AceptarF9;
	/**
	 * Tiempo and TEnvio at -1 mean no time limit.
	 */
	static int IndTFT,IndTS,PagLeida,TEnvio,Tiempo=-1;
	/**
	 * These are static, so only one area at a time waits for the user and only one is paged.
	 */
	static VS VSPag,VSAct;			// AREA PAGINADA; AREA QUE ESPERA AL USUARIO
	int TipoSel;				// 0 CAMPOS, 1 ELEGIR UNO, 2 MARCAR VARIOS
	int Act,Pos,TotPag,PagAct,TotSel;	// CAMPO O RENGLON ACTUAL, POSICION DEL CARET; RENGLONES DE LA LISTA PAGINADA
	boolean Caret,Marca[];
	AS Area;
	boolean Escribir,Todo,PintarMayMen,HayLec,HayCon,HayPag;
	int Nivel;

	VS(byte Inf[]){
		super();
		setLayout(null);
		setFocusable(true);
		Area=new AS(Inf);
		CambioMedidaVS();
		addKeyListener(new KeyAdapter(){
			public void keyPressed(KeyEvent e){Tecla(e.getKeyCode());}
			public void keyTyped(KeyEvent e){Letra(e.getKeyChar());}
		});
		addMouseListener(new MouseAdapter(){
			public void mousePressed(MouseEvent e){
				requestFocusInWindow();
				// The clicked row is y divided by AvanceY. Renglon returns the first field on that
				// row, or -1.
				int i=Renglon((int)(e.getY()/Pantalla.AvanceY));
				if (HayLec && TipoSel>0 && i>=0){
					Act=i;
					// A click on a row acts like Space (marking) or Enter (choosing) on that row.
					Tecla(TipoSel==2? KeyEvent.VK_SPACE: KeyEvent.VK_ENTER);
				}
			}
		});
	}
	void CambioMedidaVS(){
		// Cells are turned into pixels, with ceil so a fractional advance does not cut the last
		// column: 10 columns of 7.3 give 73.
		setBounds((int)(Area.C*Pantalla.AvanceX),(int)(Area.R*Pantalla.AvanceY),
				(int)Math.ceil(Area.Col*Pantalla.AvanceX),(int)Math.ceil(Area.Ren*Pantalla.AvanceY));
		repaint();
	}
	boolean Revisar(){		// EL AREA EN LA PANTALLA, SUS LINEAS Y CAMPOS DEFINIDOS Y DENTRO DE ELLA
		// The area may end exactly at TRenP or TColP. An undefined (null) line or field also
		// fails.
		if (Area.R<0 || Area.C<0 || Area.R+Area.Ren>Pantalla.TRenP || Area.C+Area.Col>Pantalla.TColP) return false;
		for (LS L: Area.Linea)
			if (L==null || L.Ren<0 || L.Col<0 || L.UltRen()>=Area.Ren || L.UltCol()>=Area.Col) return false;
		for (CS F: Area.Campo)
			if (F==null || F.Ren<0 || F.Col<0 || F.Ren+F.Alto>Area.Ren || F.Col+F.Lon>Area.Col) return false;
		return true;
	}
	void PintarArea(){
		Escribir=false;
		Todo=false;
		repaint();
	}
	void BorrarCampos(){
		for (CS F: Area.Campo) if (F!=null && F.Entrada) F.Texto="";
		repaint();
	}
	Color Color(int n,int Omision){		// n INDICE DE TColorDes; 0 EL DE LA PANTALLA
		Color T[]=PintarMayMen? Pantalla.TColorDesI: Pantalla.TColorDes;
		// Index 0 takes the screen's default Omision. PintarMayMen switches to the other table.
		return T[n==0? Omision: n];
	}
	int X(float col){return (int)(col*Pantalla.AvanceX);}
	int Y(float ren){return (int)(ren*Pantalla.AvanceY);}
	protected void paintComponent(Graphics g){
		Color Fondo=Color(Area.Color[0],Pantalla.NumColDesFondo);
		Color Letras=Color(Area.Color[1],Pantalla.NumColDesLetras);
		g.setColor(Fondo);
		g.fillRect(0,0,getWidth(),getHeight());
		if (Area.Color[2]!=0){
			g.setColor(Color(Area.Color[2],0));
			g.drawRect(0,0,getWidth()-1,getHeight()-1);
		}
		g.setFont(Pantalla.FontPS);
		if (Area.Titulo.length()>0){
			g.setColor(Letras);
			g.drawString(Area.Titulo,(getWidth()-g.getFontMetrics().stringWidth(Area.Titulo))/2,Pantalla.DesfB);
		}
		for (LS L: Area.Linea){
			if (L==null) continue;
			g.setColor(L.Color==0? Letras: Color(L.Color,0));
			int x=X(L.Col+0.5f),y=Y(L.Ren+0.5f);
			if (L.Tipo==1) g.drawLine(X(L.Col),y,X(L.Col+L.Ancho),y);
			if (L.Tipo==2) g.drawLine(x,Y(L.Ren),x,Y(L.Ren+L.Alto));
			if (L.Tipo==3) g.drawRect(X(L.Col),Y(L.Ren),X(L.Ancho)-1,Y(L.Alto)-1);
		}
		for (CS F: Area.Campo) if (F!=null) PintarCampo(g,F,Fondo,Letras);
	}
	void PintarCampo(Graphics g,CS F,Color Fondo,Color Letras){
		int x=X(F.Col),y=Y(F.Ren);
		if (F.Ima!=null){
			F.PintarIMA(g,x,y,X(F.Lon),Y(F.Alto));
			return;
		}
		// The chosen row is painted with background and letter colors swapped.
		boolean Elegido=TipoSel>0 && (HayLec || HayPag) && F==Area.Campo[Act];
		g.setColor(Elegido? Letras: F.ColF==0? Fondo: Color(F.ColF,0));
		g.fillRect(x,y,X(F.Lon),Y(1));
		g.setColor(Elegido? Fondo: F.ColL==0? Letras: Color(F.ColL,0));
		if (Marca!=null && Marca[Indice(F)]) g.drawRect(x,y,X(F.Lon)-1,Y(1)-1);
		if (TipoSel==0 && HayLec && Caret && F==Area.Campo[Act]){
			g.setColor(Pantalla.ColorCaret);
			// The caret's x is the pixel width of the text before Pos.
			g.fillRect(x+g.getFontMetrics().stringWidth(F.Texto.substring(0,Pos)),y,2,Y(1));
			g.setColor(F.ColL==0? Letras: Color(F.ColL,0));
		}
		if (F.Entrada) g.drawLine(x,y+Y(1)-1,x+X(F.Lon)-1,y+Y(1)-1);
		g.drawString(F.Texto,x,y+Pantalla.DesfB);
	}
	static void PonerInf(int Inf){		// TERMINA LO QUE ESPERA AL USUARIO: 21+i TECLA i, 11 Y 15 TIEMPOS
		if (VSAct==null) return;
		// Timeouts and closing the window end with IndTS 2. Keys end with 1.
		IndTS=(Inf==11 || Inf==15 || Inf==16)? 2: 1;
		// Codes above 20 are keys: 21-28 become 1-8 and 29 becomes 9.
		VSAct.Fin(Inf>20? Inf-20: Inf);
	}
	void Fin(int Cod){
		// VSAct is cleared first, so any later PonerInf is ignored until Esperar runs again.
		VSAct=null;			// YA NO ESPERA
		IndTFT=Cod;
		HayLec=HayCon=HayPag=false;
		Tiempo=TEnvio=-1;
		repaint();
	}
	private static Window Vigilada;
	private void Esperar(){			// ESTA AREA ESPERA AL USUARIO; CERRAR LA VENTANA LA TERMINA CON 16
		VSAct=this;
		IndTFT=0;
		Window W=SwingUtilities.getWindowAncestor(this);
		// The close listener is added once per window, so areas that wait again in the same window
		// do not pile up listeners.
		if (W!=null && W!=Vigilada){
			Vigilada=W;
			W.addWindowListener(new WindowAdapter(){
				public void windowClosing(WindowEvent e){PonerInf(16);}
			});
		}
		requestFocusInWindow();
		repaint();
	}
	void InicioLectura(){
		HayLec=HayCon=HayPag=false;
		Act=Pos=0;
		Marca=null;
	}
	boolean Lectura(int ind,int ncar,byte Inf[]){
		// With ind 0 the current texts stay. Otherwise each entry field takes its value from Inf,
		// and PonerValor returns the next offset.
		if (ind!=0)
			for (int i=0,p=0; i<Area.Campo.length; i++)
				if (Area.Campo[i].Entrada) p=Area.Campo[i].PonerValor(Inf,p,ncar);
		// Field reading starts on the first entry field (searching from -1) and fails if there is
		// none. Choices start on row 0.
		Act=TipoSel==0? Siguiente(-1,1): 0;
		if (Act<0) return false;
		if (TipoSel==2 && Marca==null) Marca=new boolean[Area.Campo.length];
		Pos=Area.Campo[Act].Texto.length();
		// Integer division: SegLec 14 gives 20, 6 gives 8.
		Tiempo=Area.SegLec>0? Area.SegLec*10/7: -1;
		HayLec=true;
		Esperar();
		return true;
	}
	int Siguiente(int i,int d){		// SIGUIENTE CAMPO DE ENTRADA DESDE i EN LA DIRECCION d; -1 NINGUNO
		for (int k=1; k<=Area.Campo.length; k++){
			// floorMod wraps in both directions; starting from -1 with d=1, field 0 is checked
			// first.
			int j=Math.floorMod(i+d*k,Area.Campo.length);
			if (Area.Campo[j].Entrada) return j;
		}
		return -1;
	}
	int Indice(CS F){
		for (int i=0; i<Area.Campo.length; i++) if (Area.Campo[i]==F) return i;
		return -1;
	}
	int Renglon(int ren){
		for (int i=0; i<Area.Campo.length; i++) if (Area.Campo[i].Ren==ren) return i;
		return -1;
	}
	void ManejoCaret(int Op){
		Caret=!Caret;
		repaint();
	}
	void Tecla(int k){
		if (k>=KeyEvent.VK_F1 && k<=KeyEvent.VK_F8){PonerInf(21+k-KeyEvent.VK_F1); return;}
		if (k==KeyEvent.VK_F9 && (Pantalla.IF9 || AceptarF9)){PonerInf(29); return;}
		// Escape ends only while a read, confirmation or page is waiting.
		if (k==KeyEvent.VK_ESCAPE && (HayLec || HayCon || HayPag)){IndTS=2; Fin(10); return;}
		if (k==KeyEvent.VK_ENTER && HayCon){Fin(0); return;}
		boolean Paginar=k==KeyEvent.VK_PAGE_DOWN || k==KeyEvent.VK_PAGE_UP || k==KeyEvent.VK_HOME || k==KeyEvent.VK_END;
		// When paging fields (TipoSel 0), every key goes here; a choice list sends only the page
		// keys here.
		if (HayPag && (TipoSel==0 || Paginar)){
			int p=PagAct;
			if (k==KeyEvent.VK_PAGE_DOWN) p=Math.min(PagAct+1,TotPag);
			if (k==KeyEvent.VK_PAGE_UP) p=Math.max(PagAct-1,1);
			if (k==KeyEvent.VK_HOME || k==KeyEvent.VK_END) p=k==KeyEvent.VK_HOME? 1: TotPag;
			IndTS=k==KeyEvent.VK_HOME || k==KeyEvent.VK_END? 4: 3;
			if (k==KeyEvent.VK_ENTER) IndTS=1;
			PagLeida=p;
			// Page Down on the last page or Page Up on the first leaves p unchanged and ends
			// nothing. Home and End always end, even on the same page.
			if (p!=PagAct || k==KeyEvent.VK_ENTER || IndTS==4) Fin(0);
			return;
		}
		if (!HayLec && !HayPag) return;
		int n=HayPag? Renglones(): Area.Campo.length;
		if (TipoSel>0){
			if (k==KeyEvent.VK_DOWN && Act<n-1) Act++;
			if (k==KeyEvent.VK_UP && Act>0) Act--;
			if (k==KeyEvent.VK_SPACE && Marca!=null) Marca[Act]=!Marca[Act];
			if (k==KeyEvent.VK_ENTER){
				// In a paged list this is the row in the whole list: page 3 of 10 fields with Act
				// 4 gives 25. Otherwise it is the page shown.
				PagLeida=TotSel>0? (PagAct-1)*Area.Campo.length+Act+1: PagAct;
				IndTS=1;
				Fin(0);
			}
			repaint();
			return;
		}
		CS F=Area.Campo[Act];
		// The field is last when the next entry field wraps to the same or an earlier index.
		boolean Ultimo=Siguiente(Act,1)<=Act;
		// Enter on the last field sends only in CXC mode without F9, or in BLA mode. Otherwise it
		// wraps to the first field.
		if (k==KeyEvent.VK_ENTER && Ultimo && (Pantalla.CXC && !Pantalla.IF9 || Pantalla.BLA)){Fin(0); return;}
		if (k==KeyEvent.VK_ENTER || k==KeyEvent.VK_TAB || k==KeyEvent.VK_DOWN) Act=Siguiente(Act,1);
		if (k==KeyEvent.VK_UP) Act=Siguiente(Act,-1);
		if (k==KeyEvent.VK_LEFT && Pos>0) Pos--;
		if (k==KeyEvent.VK_RIGHT && Pos<F.Texto.length()) Pos++;
		if (k==KeyEvent.VK_BACK_SPACE && Pos>0){
			F.Texto=F.Texto.substring(0,Pos-1)+F.Texto.substring(Pos);
			Pos--;
		}
		// Moving to another field puts the caret at the end of its text.
		if (Area.Campo[Act]!=F) Pos=Area.Campo[Act].Texto.length();
		repaint();
	}
	void Letra(char c){
		if (!HayLec || TipoSel>0 || c<' ' || c==KeyEvent.CHAR_UNDEFINED || c==127) return;
		CS F=Area.Campo[Act];
		// Every field type except 5 is upper-cased.
		if (F.Tipo!=5) c=Character.toUpperCase(c);
		if (F.Texto.length()>=F.Lon || !F.Acepta(c,Pos)){
			getToolkit().beep();
			return;
		}
		F.Texto=F.Texto.substring(0,Pos)+c+F.Texto.substring(Pos);
		Pos++;
		repaint();
	}
	int PasaLectura(byte Buf[]){		// [LONGITUD EN 2 BYTES BASE 100, IndTFT, VALORES]
		// The first 3 bytes are kept for the length and IndTFT, which are filled in after the
		// values.
		int p=3;
		if (TipoSel>0) p=Eleccion(Buf,p);
		else
			for (CS F: Area.Campo) if (F.Entrada) p=F.Valor(Buf,p);
		// The length counts the 3 header bytes too. Base100 holds at most 9999.
		Base100(Buf,0,p);
		Buf[2]=(byte)IndTFT;
		return p;
	}
	static int Base100(byte Buf[],int p,int v){	// v EN 2 BYTES BASE 100 EN Buf[p]
		// For example, 235 is stored as 2 and 35.
		Buf[p]=(byte)(v/100);
		Buf[p+1]=(byte)(v%100);
		return p+2;
	}
	int Eleccion(byte Buf[],int p){		// EL RENGLON ELEGIDO (DESDE 1) EN 2 BYTES BASE 100; LOS MARCADOS TRAS SU NUMERO
		if (Marca==null) return Base100(Buf,p,Act+1);
		int n=0,p0=p;
		// Two bytes are kept for the count of marked rows, written once it is known.
		p+=2;
		for (int i=0; i<Marca.length; i++)
			if (Marca[i]){
				p=Base100(Buf,p,i+1);
				n++;
			}
		Base100(Buf,p0,n);
		return p;
	}
	void Confirmar(int SegEsp){
		HayCon=true;
		Tiempo=SegEsp>0? SegEsp: -1;
		Esperar();
	}
	boolean PaginaInicio(int TotPag,int SegEsp){
		VSPag=this;
		this.TotPag=TotPag;
		TotSel=0;
		TEnvio=SegEsp>0? SegEsp*10: -1;
		return TotPag>0;
	}
	boolean PaginaInicio2(int nsel,int posc,int icar){
		VSPag=this;
		TotSel=nsel;
		// Division rounding up: 25 rows with 10 fields give 3 pages.
		TotPag=(nsel+Area.Campo.length-1)/Area.Campo.length;
		TEnvio=-1;
		// posc (from 1) is clamped to the rows of a page.
		Act=Math.max(0,Math.min(posc-1,Area.Campo.length-1));
		return TipoSel>0;
	}
	int Renglones(){		// LOS DE LA PAGINA PagAct DE LA LISTA PAGINADA: LA ULTIMA PUEDE TENER MENOS
		int n=Area.Campo.length;
		// The last page may be short: 25 rows, 10 per page, page 3 gives 5.
		return TotSel>0? Math.min(n,TotSel-(PagAct-1)*n): n;
	}
	boolean PaginaLeer(int NumPag){
		if (VSPag!=this || NumPag<1 || NumPag>TotPag) return false;
		PagAct=PagLeida=NumPag;
		// This keeps the current row inside a shorter last page.
		Act=Math.min(Act,Renglones()-1);
		HayPag=true;
		IndTS=0;
		Esperar();
		return true;
	}
}
