//#################################################################
//#        C S : CAMPO DEL AREA, DE LA OPERACION 14               #
//#   Inf[0] renglon, Inf[1] columna (dentro del area)            #
//#   Inf[2] longitud en columnas                                 #
//#   Inf[3] tipo del host: 1 N1, 2 N2, 3 N3, 4 N4 (numeros de 4, #
//#          8, 12 y 16 digitos), 5 X texto, 6 F fecha de 8,      #
//#          7 S SI/NO (Temporal.TSQL: tsis)                      #
//#   Inf[4] decimales (N1-N4)                                    #
//#   Inf[5] color de fondo, Inf[6] de letras (TColorDes; 0 los   #
//#          del area)                                            #
//#   Inf[7] 1 el usuario escribe en el campo (entrada)           #
//#   Inf[8] renglones de un campo de imagen (0: 1); Inf[9] sin   #
//#   uso; Inf[10] longitud del texto, Inf[11-] texto             #
//#   IMAGEN (op 72, DefinirIMA): IndEA la imagen se escala al    #
//#   campo (si no, tamano real); IndER conservando su razon;     #
//#   IndAC 0 centrada, 1 arriba a la izquierda, 2 abajo a la     #
//#   derecha; PorAce el porcentaje del campo que ocupa (0: 100); #
//#   ColF el fondo (TColor).                                     #
//#   Cambio (op 15): Inf[0] 0 solo el texto, 1 texto y entrada,  #
//#   2 texto y solo salida; Inf[1] longitud, Inf[2-] texto.      #
//#   VALOR PARA EL HOST (lectura): N1-N4 de 4, 8, 12, 16 digitos #
//#   con Dec decimales y el signo negativo sobre el ultimo       #
//#   (0-9 -> }JKLMNOPQR); X de Lon letras; F 8 digitos; S SI/NO. #
//#################################################################

class CS{
	VS V;
	int Ren,Col,Lon,Tipo,Dec,ColF,ColL;
	boolean Entrada;
	String Texto;
	int Alto;
	IMA Ima;
	boolean IndEA,IndER;
	int IndAC,PorAce,ColFI;

	CS(VS V,byte Inf[]){
		this.V=V;
		Ren=Inf[0];
		Col=Inf[1];
		Lon=Inf[2];
		Tipo=Inf[3];
		Dec=Inf[4];
		ColF=Inf[5];
		ColL=Inf[6];
		Entrada=Inf[7]==1;
		Alto=Math.max(1,Inf[8]);
		Texto=new String(Inf,11,Inf[10]&0xff);
	}
	void Cambio(byte Inf[]){
		Texto=new String(Inf,2,Inf[1]&0xff);
		if (Inf[0]==1) Entrada=true;
		if (Inf[0]==2) Entrada=false;
	}
	static final int TSL[]={4,8,12,16,0,8,2};
	static final String NEG="}JKLMNOPQR";
	int LonHost(){return Tipo==5? Lon: TSL[Tipo-1];}
	boolean Acepta(char c,int Pos){		// LO QUE EL TIPO PERMITE TECLEAR EN Pos: EL '-' SOLO PRIMERO, UN SOLO '.'
		if (Tipo<=4) return !(Pos==0 && Texto.startsWith("-"))
				&& (Character.isDigit(c) || c=='-' && Pos==0 || c=='.' && Dec>0 && Texto.indexOf('.')<0);
		if (Tipo==6) return Character.isDigit(c);
		if (Tipo==7) return "SINO".indexOf(c)>=0;
		return true;
	}
	int PonerValor(byte Inf[],int p,int ncar){	// EL VALOR DEL HOST EN Inf[p] PASA A Texto
		int L=Math.min(LonHost(),ncar-p);
		if (L<=0) return p;
		String V=new String(Inf,p,L);
		if (Tipo<=4){
			char u=V.charAt(L-1);
			boolean Neg=NEG.indexOf(u)>=0;
			if (Neg) V=V.substring(0,L-1)+NEG.indexOf(u);
			try{
				java.math.BigDecimal N=new java.math.BigDecimal(new java.math.BigInteger(V.trim()),Dec);
				V=(Neg? N.negate(): N).toPlainString();
			}catch(NumberFormatException e){}
		}
		Texto=V.trim();
		return p+L;
	}
	int Valor(byte Buf[],int p){		// Texto EN LA FORMA DEL HOST EN Buf[p]
		int L=LonHost();
		String V=Texto;
		if (Tipo<=4){
			java.math.BigInteger N;
			try{N=new java.math.BigDecimal(V).setScale(Dec,java.math.RoundingMode.HALF_UP).unscaledValue();
			}catch(NumberFormatException e){N=java.math.BigInteger.ZERO;}
			V="0".repeat(L)+N.abs();
			V=V.substring(V.length()-L);
			if (N.signum()<0) V=V.substring(0,L-1)+NEG.charAt(V.charAt(L-1)-'0');
		}
		V=(V+" ".repeat(L)).substring(0,L);
		System.arraycopy(V.getBytes(),0,Buf,p,L);
		return p+L;
	}
	void DefinirIMA(VS V,IMA ima,IMAE imae,boolean IndEA,boolean IndER,int IndAC,int PorAce,int ColF){
		Ima=ima;
		this.IndEA=IndEA;
		this.IndER=IndER;
		this.IndAC=IndAC;
		this.PorAce=PorAce;
		ColFI=ColF;
		V.repaint();
	}
	void PintarIMA(java.awt.Graphics g,int x,int y,int w,int h){
		g.setColor(Pantalla.TColor[ColFI]);
		g.fillRect(x,y,w,h);
		java.awt.image.BufferedImage I=Ima.Imagen();
		if (I==null) return;
		int p=(PorAce<=0 || PorAce>100)? 100: PorAce;
		int W=w*p/100,H=h*p/100,iw=I.getWidth(),ih=I.getHeight();
		if (IndEA && IndER){
			double e=Math.min((double)W/iw,(double)H/ih);
			iw=(int)(iw*e);
			ih=(int)(ih*e);
		}else if (IndEA){
			iw=W;
			ih=H;
		}
		int dx=IndAC==1? 0: IndAC==2? w-iw: (w-iw)/2;
		int dy=IndAC==1? 0: IndAC==2? h-ih: (h-ih)/2;
		g.drawImage(I,x+dx,y+dy,iw,ih,null);
	}
}
