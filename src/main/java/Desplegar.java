/*
 * Shows the pages kept in SeImp one at a time in a window. The constructor builds an Impresion and
 * the list of kept page numbers. It opens on the first page whose text contains Buscar and sets
 * IMP.Marca so that text is highlighted. Navigation moves Act within that list. The checkbox
 * writes straight into the SeImp array held by Impresion. Closing the window sets Fin, which the
 * caller reads through Termina.
 */
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

//#################################################################
//#   D e s p l e g a r : MUESTRA LAS PAGINAS DE SeImp EN UNA     #
//#   VENTANA MIENTRAS Pantalla ESTA OCULTA: ANTERIOR, SIGUIENTE, #
//#   IR A UNA PAGINA; "Conservar" QUITA O PONE LA PAGINA EN      #
//#   SeImp. CON Buscar ABRE EN LA PRIMERA PAGINA QUE LO TIENE,   #
//#   MARCADO. Termina() ES true AL CERRARLA.                     #
//#################################################################

class Desplegar{
	private Impresion IMP;
	private ArrayList<Integer> Pags;
	/**
	 * An index into Pags, not a page number; the page shown is Pags.get(Act).
	 */
	private int Act;
	/**
	 * Set on the Swing event thread and read through Termina, so volatile makes the change visible
	 * to the reading thread.
	 */
	private volatile boolean Fin;
	JFrame JF;
	private JLabel Let;
	private JCheckBox Conservar;
	private JComponent Hoja;

	Desplegar(byte BufImp[],byte InfF[],int ApPag[],boolean SeImp[],int TotPag,int NumIMAE[],int TotIMA,
			byte InfImp[],Pantalla PAN,String Buscar,int NumBD[],Color TColor[]){
		IMP=new Impresion(BufImp,InfF,ApPag,SeImp,TotPag,NumIMAE,TotIMA,InfImp,PAN,TColor);
		Pags=IMP.Paginas();
		// With Buscar null, or found on no page, Act stays 0 and nothing is marked.
		if (Buscar!=null)
			for (int i=0; i<Pags.size(); i++)
				if (IMP.Textos(Pags.get(i)).contains(Buscar)){
					Act=i;
					IMP.Marca=Buscar;
					break;
				}
		SwingUtilities.invokeLater(()->Abrir());
	}
	private void Abrir(){
		JF=new JFrame(ParmSis.SacarIdioma()? "Reporte": "Report");
		Hoja=new JComponent(){
			private static final long serialVersionUID = 1L;
			protected void paintComponent(Graphics g){
				if (Pags.isEmpty()) return;		// NINGUNA PAGINA CONSERVADA
				// Fits the whole sheet in the component: at 600 x 800 in portrait, e is
				// min(600/2100, 800/2970), about 0.269.
				double e=Math.min((double)getWidth()/IMP.Ancho(),(double)getHeight()/IMP.Alto());
				Graphics2D g2=(Graphics2D)g.create();
				IMP.Hoja(g2,Pags.get(Act),e);
				g2.dispose();
			}
		};
		JPanel JB=new JPanel();
		JButton Ant=new JButton("<"),Sig=new JButton(">"),Ir=new JButton("Ir"),Cerrar=new JButton("Cerrar");
		JTextField Num=new JTextField(4);
		Let=new JLabel();
		Conservar=new JCheckBox("Conservar");
		Conservar.setEnabled(!Pags.isEmpty());
		Ant.addActionListener(e->Ver(Act-1));
		Sig.addActionListener(e->Ver(Act+1));
		Ir.addActionListener(e->{
			// The typed number is 1-based. indexOf gives -1 for a page that is not in Pags, and
			// Ver ignores that.
			try{Ver(Pags.indexOf(Integer.parseInt(Num.getText().trim())-1));}catch(NumberFormatException x){}
		});
		// Pags is fixed at construction, so an unchecked page stays viewable here; only its SeImp
		// entry changes.
		Conservar.addActionListener(e->IMP.SeImp[Pags.get(Act)]=Conservar.isSelected());
		Cerrar.addActionListener(e->Terminar());
		JF.addWindowListener(new WindowAdapter(){
			public void windowClosing(WindowEvent e){Terminar();}
		});
		for (JComponent C: new JComponent[]{Ant,Sig,Num,Ir,Let,Conservar,Cerrar}) JB.add(C);
		JF.getContentPane().add(JB,BorderLayout.NORTH);
		JF.getContentPane().add(Hoja,BorderLayout.CENTER);
		JF.setSize(620,900);
		JF.setLocationRelativeTo(null);
		Ver(Act);
		JF.setVisible(true);
	}
	private void Ver(int i){
		// Out-of-range indices are ignored, so "<" on the first page and ">" on the last do
		// nothing.
		if (i<0 || i>=Pags.size()) return;
		Act=i;
		// Shows the 1-based page number over TotPag, a total that also counts pages not kept.
		Let.setText((Pags.get(i)+1)+" / "+IMP.TotPag);
		Conservar.setSelected(IMP.SeImp[Pags.get(i)]);
		Hoja.repaint();
	}
	int Pagina(){return Pags.get(Act)+1;}
	private void Terminar(){
		JF.dispose();
		Fin=true;
	}
	boolean Termina(){return Fin;}
}
