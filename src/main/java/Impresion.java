import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.util.ArrayList;

//#################################################################
//#                                                               #
//#                      I m p r e s i o n                        #
//#                                                               #
//#   IMPRIME (op 51/54 tipos 1 con dialogo, 5 sin el) LAS PAGINAS#
//#   DE SeImp. Imprimir: 0 impreso, 1 cancelado, 2 fallo.        #
//#   Pintar DIBUJA UNA PAGINA PARA LA IMPRESORA, LA PANTALLA     #
//#   (Desplegar) Y EL CORREO. Unidades: decimas de milimetro en  #
//#   una hoja A4 de 2100 x 2970 (BufImp[1]=1: horizontal). Los   #
//#   numeros de 2 bytes van en base 100. CODIGOS DE InfImp:      #
//#    1 fin de pagina          2 renglon nuevo (x 0, y + alto)   #
//#    3 n  font n de InfF      4 n  color n (0-15 basicos; 20 en #
//#         (desde 1)                adelante los de la op 57)    #
//#    5 x y l texto  texto en x,y (su base); queda en su fin      #
//#    6 x y  ir a x,y          7 r g b  color por RGB            #
//#    8 ir al inicio (0,0)    10 n  ancho de linea n             #
//#    9 n x y w h +3  imagen NumIMAE[n] (desde 0) en el cuadro   #
//#   11 rangos de paginas (Sisinf los lee)                       #
//#   20 x1 y1 x2 y2 +2 linea   21 x y w h +2 caja                #
//#   22 x y w h f a +3 caja llena del color f con orilla a       #
//#   23 x y w h +2 elipse      24 x y w h +2 caja llena          #
//#   25 x y w h +2 elipse llena 27 x y w h r +0 caja redondeada  #
//#   InfF, 51 bytes: 0-39 nombre del font, 40-41 puntos,        #
//#   42 estilo (0-3), 43-50 sin uso. NumBD no se usa al dibujar. #
//#   Marca: el texto que contiene Marca se dibuja sobre amarillo.#
//#################################################################

class Impresion implements Printable{
	byte BufImp[],InfF[],InfImp[];
	int ApPag[],NumIMAE[],TotPag;
	boolean SeImp[];
	Pantalla PAN;
	Color TColor[];
	String Marca;				// TEXTO BUSCADO, MARCADO AL DIBUJAR

	Impresion(byte BufImp[],byte InfF[],int ApPag[],boolean SeImp[],int TotPag,int NumIMAE[],int TotIMA,
			byte InfImp[],Pantalla PAN,Color TColor[]){
		this.BufImp=BufImp;
		this.InfF=InfF;
		this.ApPag=ApPag;
		this.SeImp=SeImp;
		this.TotPag=TotPag;
		this.NumIMAE=NumIMAE;
		this.InfImp=InfImp;
		this.PAN=PAN;
		this.TColor=TColor;
	}
	int Imprimir(){
		PrinterJob PJ=PrinterJob.getPrinterJob();
		PJ.setPrintable(this);
		if (BufImp[0]==1 && !PJ.printDialog()) return 1;
		try{PJ.print();}catch(PrinterException e){return 2;}
		return 0;
	}
	int Ancho(){return BufImp[1]==1? 2970: 2100;}
	int Alto(){return BufImp[1]==1? 2100: 2970;}
	ArrayList<Integer> Paginas(){		// LAS PAGINAS DE SeImp (DESDE 0)
		ArrayList<Integer> P=new ArrayList<Integer>();
		for (int i=0; i<TotPag; i++) if (SeImp[i]) P.add(i);
		return P;
	}
	public int print(Graphics g,PageFormat PF,int n){
		ArrayList<Integer> P=Paginas();
		if (n>=P.size()) return NO_SUCH_PAGE;
		Graphics2D g2=(Graphics2D)g;
		g2.translate(PF.getImageableX(),PF.getImageableY());
		double e=Math.min(PF.getImageableWidth()/Ancho(),PF.getImageableHeight()/Alto());
		g2.scale(e,e);
		Pintar(g2,P.get(n),null);
		return PAGE_EXISTS;
	}
	BufferedImage Imagen(int Pag,double e){		// LA PAGINA EN UNA IMAGEN A e PIXELES POR DECIMA DE MM
		BufferedImage I=new BufferedImage((int)(Ancho()*e),(int)(Alto()*e),BufferedImage.TYPE_INT_RGB);
		Hoja(I.createGraphics(),Pag,e);
		return I;
	}
	void Hoja(Graphics2D g,int Pag,double e){	// LA HOJA EN BLANCO Y LA PAGINA, A e PIXELES POR DECIMA DE MM
		g.setColor(Color.WHITE);
		g.fillRect(0,0,(int)(Ancho()*e),(int)(Alto()*e));
		g.scale(e,e);
		Pintar(g,Pag,null);
	}
	int N(int p){return InfImp[p]*100+InfImp[p+1];}
	Color Color(int n){
		if (n>=20 && TColor!=null && n-20<TColor.length) return TColor[n-20];
		return Pantalla.TColor[n];
	}
	Font Font(int n){
		int p=(n-1)*51;
		if (n<1 || p+51>InfF.length) return new Font("Serif",Font.PLAIN,36);
		int Pt=InfF[p+40]*100+InfF[p+41];
		return new Font(new String(InfF,p,40).trim(),InfF[p+42],Pt*254/72);
	}
	String Textos(int Pag){			// LOS TEXTOS DE UNA PAGINA, PARA BUSCAR
		StringBuilder T=new StringBuilder();
		Pintar(null,Pag,T);
		return T.toString();
	}
	void Pintar(Graphics2D g,int Pag,StringBuilder Textos){
		int p=ApPag[Pag],x=0,y=0;
		Font F=Font(1);
		if (g!=null){
			g.setColor(Color.BLACK);
			g.setFont(F);
			g.setStroke(new BasicStroke(3));
		}
		while (p<InfImp.length){
			int Cod=InfImp[p++];
			if (Cod==1) break;
			if (Cod==11){
				p+=InfImp[p]*4+1;
				continue;
			}
			int x1=0,y1=0,w=0,h=0;
			if (Cod>=20 || Cod==5 || Cod==6 || Cod==9){
				int k=Cod==9? p+2: p;
				x1=N(k);
				y1=N(k+2);
				if (Cod>=20 || Cod==9){
					w=N(k+4);
					h=N(k+6);
				}
			}
			if (Cod==5){
				int l=InfImp[p+4];
				String T=new String(InfImp,p+5,l);
				if (Textos!=null) Textos.append(T).append('\n');
				x=x1;
				y=y1;
				if (g!=null){
					if (Marca!=null && T.contains(Marca)){
						Color C=g.getColor();
						g.setColor(Color.YELLOW);
						g.fillRect(x,y-g.getFontMetrics().getAscent(),g.getFontMetrics().stringWidth(T),g.getFontMetrics().getHeight());
						g.setColor(C);
					}
					g.drawString(T,x,y);
					x+=g.getFontMetrics().stringWidth(T);
				}
				p+=5+l;
				continue;
			}
			if (Cod==6){
				x=x1;
				y=y1;
			}
			if (g!=null) switch (Cod){
				case 2: x=0; y+=g.getFontMetrics().getHeight(); break;
				case 3: F=Font(InfImp[p]); g.setFont(F); break;
				case 4: g.setColor(Color(InfImp[p])); break;
				case 7: g.setColor(new Color(InfImp[p]&0xff,InfImp[p+1]&0xff,InfImp[p+2]&0xff)); break;
				case 8: x=y=0; break;
				case 10: g.setStroke(new BasicStroke(InfImp[p])); break;
				case 9:
					int n=N(p);
					if (n<NumIMAE.length && PAN.Vima[NumIMAE[n]]!=null){
						IMAE E=PAN.Vima[NumIMAE[n]];
						g.drawImage(new IMA(E.LonIMAE(),E.InfIMAE()).Imagen(),x1,y1,w,h,null);
					}
					break;
				case 20: g.drawLine(x1,y1,w,h); break;
				case 21: g.drawRect(x1,y1,w,h); break;
				case 22:
					Color C=g.getColor();
					g.setColor(Color(InfImp[p+8]));
					g.fillRect(x1,y1,w,h);
					g.setColor(Color(InfImp[p+9]));
					g.drawRect(x1,y1,w,h);
					g.setColor(C);
					break;
				case 23: g.drawOval(x1,y1,w,h); break;
				case 24: g.fillRect(x1,y1,w,h); break;
				case 25: g.fillOval(x1,y1,w,h); break;
				case 27: g.drawRoundRect(x1,y1,w,h,N(p+8),N(p+8)); break;
			}
			p+=Largo(Cod);
		}
	}
	static int Largo(int Cod){		// BYTES QUE SIGUEN AL CODIGO (MENOS 5 Y 11)
		switch (Cod){
			case 3: case 4: case 10: return 1;
			case 6: return 4;
			case 7: return 3;
			case 9: case 22: return 13;
			case 20: case 21: case 23: case 24: case 25: case 27: return 10;
		}
		return 0;
	}
}
