import java.awt.Color;
import java.awt.Graphics;

import javax.swing.JComponent;

//#################################################################
//#                                                               #
//#                      V S                                      #
//#                                                               #
//#        AREA DE LA PANTALLA EN EL PBase: SU REGISTRO (AS), SUS #
//#        LINEAS (LS) Y CAMPOS (CS) EN LA REJA DE TColP * TRenP  #
//#        CELDAS DE AvanceX * AvanceY.                           #
//#        PENDIENTE: la lectura la llena el issue 5.             #
//#################################################################

class VS extends JComponent{
	private static final long serialVersionUID = 1L;
	static boolean AceptarF9;
	static int IndTFT,IndTS,PagLeida,TEnvio,Tiempo=-1;
	static VS VSPag;
	AS Area;
	boolean Escribir,Todo,PintarMayMen,HayLec,HayCon,HayPag;
	int Nivel;

	VS(byte Inf[]){
		super();
		setLayout(null);
		setFocusable(true);
		Area=new AS(Inf);
		CambioMedidaVS();
	}
	void CambioMedidaVS(){
		setBounds((int)(Area.C*Pantalla.AvanceX),(int)(Area.R*Pantalla.AvanceY),
				(int)Math.ceil(Area.Col*Pantalla.AvanceX),(int)Math.ceil(Area.Ren*Pantalla.AvanceY));
		repaint();
	}
	boolean Revisar(){		// EL AREA EN LA PANTALLA, SUS LINEAS Y CAMPOS DEFINIDOS Y DENTRO DE ELLA
		if (Area.R<0 || Area.C<0 || Area.R+Area.Ren>Pantalla.TRenP || Area.C+Area.Col>Pantalla.TColP) return false;
		for (LS L: Area.Linea)
			if (L==null || L.Ren<0 || L.Col<0 || L.UltRen()>=Area.Ren || L.UltCol()>=Area.Col) return false;
		for (CS F: Area.Campo)
			if (F==null || F.Ren<0 || F.Col<0 || F.Ren>=Area.Ren || F.Col+F.Lon>Area.Col) return false;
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
		g.setColor(F.ColF==0? Fondo: Color(F.ColF,0));
		g.fillRect(x,y,X(F.Lon),Y(1));
		g.setColor(F.ColL==0? Letras: Color(F.ColL,0));
		if (F.Entrada) g.drawLine(x,y+Y(1)-1,x+X(F.Lon)-1,y+Y(1)-1);
		g.drawString(F.Texto,x,y+Pantalla.DesfB);
	}
	static void PonerInf(int Inf){throw new UnsupportedOperationException("issue 5");}
	void InicioLectura(){throw new UnsupportedOperationException("issue 5");}
	boolean Lectura(int ind,int ncar,byte Inf[]){throw new UnsupportedOperationException("issue 5");}
	void ManejoCaret(int Op){throw new UnsupportedOperationException("issue 5");}
	int PasaLectura(byte Buf[]){throw new UnsupportedOperationException("issue 5");}
	void Confirmar(int SegEsp){throw new UnsupportedOperationException("issue 5");}
	boolean PaginaInicio(int TotPag,int SegEsp){throw new UnsupportedOperationException("issue 5");}
	boolean PaginaInicio2(int nsel,int posc,int icar){throw new UnsupportedOperationException("issue 5");}
	boolean PaginaLeer(int NumPag){throw new UnsupportedOperationException("issue 5");}
}
