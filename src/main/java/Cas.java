import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;

//#################################################################
//#                                                               #
//#                      C a s                                    #
//#                                                               #
//#   INFORMACION DEL CASO (ops 80-92): UN DIALOGO TITULADO LetCAS#
//#   DONDE EL USUARIO ELIGE; EnvioELS ESCRIBE CADA RESPUESTA:    #
//#    [lon, cod, ...] lon TODOS LOS BYTES, cod 0 acepto, 1 cancelo#
//#    (cancelado: [2,1]). Tras:                                  #
//#    op 80  nArc, nSal (desde 1), "NomArc6|ProSal" elegidos     #
//#    op 82/83  NumRG del grupo elegido                          #
//#    op 84/85  n, y RegVar (2 bytes base 100) de cada variable  #
//#    op 86  "tablas|bases" (lo que el usuario escribio)         #
//#    El texto, al final, pasa por Sisinf.ConvX.                 #
//#   PROGRAMA (op 92), un renglon por elemento en el orden en que#
//#   llegaron, campos separados por un blanco, y al final PrgFin:#
//#    CASO LetCAS LetNomE / ARCHIVO ap caso apD apN NomArc6      #
//#    NomArc40 / REGISTRO ap caso apD apN NumRx NomRx / VARIABLE #
//#    ap caso apD apN NomPro NomVS LetImp Tipo DecLon LonCE /    #
//#    CONSULTA ap caso apD apN / TABLA ap apN NomTab TCB..., y   #
//#    FILA T1 T2 por renglon / LLAVE ap NGLL Disco Liga Seg, y   #
//#    VAR NomVar AreaCom, IGV IGV1 IGV2 TipoX / ACUMULADOR NomAC #
//#################################################################

class Cas{
	private JDialog JD;
	private JList<String> Lista,Salidas;
	private JTextField Tablas,Bases;
	private JTextArea Caso;
	private JPanel Centro;
	private volatile boolean Exp;
	private boolean Cancelo;
	private int Pregunta;			// 80, 82, 84, 86
	private int Num[];			// NUMERO DE CADA RENGLON DE Lista
	private String NomArc6[],ProSal[];
	private ArrayList<String> Programa=new ArrayList<String>();

	Cas(String LetCAS,String LetNomE,int TotArc,int RegArc[],String NomArc6[],String NomArc40[],int NGR0[],
			int NumRG[],boolean Salvar,String ProSal[]){
		this.NomArc6=NomArc6;
		this.ProSal=ProSal;
		String Arc[]=new String[TotArc];
		for (int i=0; i<TotArc; i++) Arc[i]=NomArc6[i]+" "+NomArc40[i];
		try{
			SwingUtilities.invokeAndWait(()->{
				JD=new JDialog(Sisinf.SIS.PAN,LetCAS,false);
				Lista=new JList<String>();
				Salidas=new JList<String>(ProSal);
				Tablas=new JTextField(20);
				Bases=new JTextField(20);
				Caso=new JTextArea(12,40);
				Caso.setEditable(false);
				Centro=new JPanel(new GridLayout(1,2));
				JButton JA=new JButton("Aceptar");
				JButton JC=new JButton("Cancelar");
				JA.addActionListener(e->Responder(false));
				JC.addActionListener(e->Responder(true));
				JPanel JB=new JPanel();
				JB.add(JA);
				JB.add(JC);
				JD.getContentPane().add(new JLabel(LetNomE),BorderLayout.NORTH);
				JD.getContentPane().add(Centro,BorderLayout.CENTER);
				JD.getContentPane().add(new JScrollPane(Caso),BorderLayout.EAST);
				JD.getContentPane().add(JB,BorderLayout.SOUTH);
				JD.setSize(900,400);
				JD.setLocationRelativeTo(null);
				JD.setVisible(true);
			});
		}catch(Exception e){}
		Elemento("CASO "+LetCAS+" "+LetNomE);
		Preguntar(80,Arc,RegArc,ListSelectionModel.SINGLE_SELECTION);
	}
	private void Preguntar(int P,String Renglones[],int Numeros[],int Modo){
		Pregunta=P;
		Num=Numeros;
		Exp=false;
		try{
			SwingUtilities.invokeAndWait(()->{	// LA LISTA NUEVA (SIN ELECCION) ANTES DE EnvioELS
				Centro.removeAll();
				Lista.setListData(Renglones);
				Lista.setSelectionMode(Modo);
				if (P!=86) Centro.add(new JScrollPane(Lista));
				if (P==80) Centro.add(new JScrollPane(Salidas));
				if (P==86){
					JPanel TB=new JPanel(new GridLayout(4,1));
					TB.add(new JLabel("Tablas"));
					TB.add(Tablas);
					TB.add(new JLabel("Bases"));
					TB.add(Bases);
					Centro.add(TB);
				}
				Centro.revalidate();
				Centro.repaint();
			});
		}catch(Exception e){}
	}
	private void Responder(boolean Cancelar){
		Cancelo=Cancelar;
		Exp=true;
	}
	boolean HayExpCAS(){return Exp;}
	int EnvioELS(byte Buf[]){
		int p=2;
		Buf[1]=(byte)(Cancelo? 1: 0);
		if (!Cancelo){
			int Sel[]=Lista.getSelectedIndices();
			if (Pregunta==80){
				int a=Lista.getSelectedIndex(),s=Salidas.getSelectedIndex();
				Buf[p++]=(byte)(a+1);
				Buf[p++]=(byte)(s+1);
				p=Texto(Buf,p,(a<0? "": NomArc6[a])+"|"+(s<0? "": ProSal[s]));
			}
			if (Pregunta==82) Buf[p++]=(byte)(Sel.length>0? Num[Sel[0]]: Num.length==1? Num[0]: 0);
			if (Pregunta==84){
				Buf[p++]=(byte)Sel.length;
				for (int i: Sel) p=VS.Base100(Buf,p,Num[i]);
			}
			if (Pregunta==86){
				p=Texto(Buf,p,Tablas.getText()+"|"+Bases.getText());
			}
		}
		Buf[0]=(byte)p;
		return p;
	}
	private int Texto(byte Buf[],int p,String Let){
		byte B[]=Let.getBytes();
		for (byte b: B) Buf[p++]=Sisinf.ConvX(b);
		return p;
	}
	boolean DefRG(int Ap,int TotRG,int NumRG[],int BitLL[],int NumRGD[],String NomRG[],int NumVar[]){
		Preguntar(82,NomRG,NumRG,ListSelectionModel.SINGLE_SELECTION);
		Cancelo=false;
		return TotRG>1;			// CON UNO SOLO NO HAY QUE ELEGIR
	}
	boolean DefVar(int Ap,int TotVar,int RegVar[],String NomVar[],int NumAIG[],int RegVIG[],int NumLL[],int NVGLL[]){
		Preguntar(84,NomVar,RegVar,ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		Cancelo=false;
		return TotVar>0;
	}
	void InfoSelTE(){
		Preguntar(86,new String[0],new int[0],ListSelectionModel.SINGLE_SELECTION);
	}
	private void Elemento(String Let){
		Programa.add(Let);
		if (Caso!=null) SwingUtilities.invokeLater(()->Caso.append(Let+"\n"));
	}
	void InfoArcSel(int Ap,int Caso,int ApD,int ApN,String NomArc6S,String NomArc40S){
		Elemento("ARCHIVO "+Ap+" "+Caso+" "+ApD+" "+ApN+" "+NomArc6S+" "+NomArc40S);
	}
	void InfoRecSel(int Ap,int Caso,int ApD,int ApN,int NumRx,String NomRx){
		Elemento("REGISTRO "+Ap+" "+Caso+" "+ApD+" "+ApN+" "+NumRx+" "+NomRx);
	}
	void InfoVarSel(int Ap,int Caso,int ApD,int ApN,String NomPro,String NomVS,String LetImp,int Tipo,int DecLon,int LonCE){
		Elemento("VARIABLE "+Ap+" "+Caso+" "+ApD+" "+ApN+" "+NomPro+" "+NomVS+" "+LetImp+" "+Tipo+" "+DecLon+" "+LonCE);
	}
	void InfoSelQ(int Ap,int Caso,int ApD,int ApN){
		Elemento("CONSULTA "+Ap+" "+Caso+" "+ApD+" "+ApN);
	}
	void InfoTabla(int Ap,int ApN,String NomTab,int TCB[],String T1c[],String T2c[]){
		StringBuilder L=new StringBuilder("TABLA ").append(Ap).append(' ').append(ApN).append(' ').append(NomTab);
		for (int t: TCB) L.append(' ').append(t);
		Elemento(L.toString());
		for (int i=0; i<T1c.length; i++) Elemento("FILA "+T1c[i]+" "+T2c[i]);
	}
	void InfoLL(int Ap,int NGLL,String Disco,String Liga,String Seg,String NomVar[],boolean AreaCom[],String IGV1[],
			String IGV2[],boolean TipoX[]){
		Elemento("LLAVE "+Ap+" "+NGLL+" "+Disco+" "+Liga+" "+Seg);
		for (int i=0; i<NomVar.length; i++) Elemento("VAR "+NomVar[i]+" "+(AreaCom[i]? "SI": "NO"));
		for (int i=0; i<IGV1.length; i++) Elemento("IGV "+IGV1[i]+" "+IGV2[i]+" "+(TipoX[i]? "SI": "NO"));
	}
	byte[] GeneraPrograma(String NomAC[],String PrgFin,byte Buf[]){
		for (String A: NomAC) Elemento("ACUMULADOR "+A);
		Elemento(PrgFin);
		ByteArrayOutputStream S=new ByteArrayOutputStream();
		for (String L: Programa) S.writeBytes((L+"\n").getBytes());
		byte Prg[]=S.toByteArray();
		int lon=Prg.length;
		Buf[0]=6;
		Buf[1]=(byte)(lon/10000);
		Buf[2]=(byte)(lon/100%100);
		Buf[3]=(byte)(lon%100);
		Buf[4]=Buf[5]=0;
		return Prg;
	}
	void TerminarCAS(){
		SwingUtilities.invokeLater(()->JD.dispose());
	}
}
