import java.awt.BorderLayout;
import java.awt.Graphics2D;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

//#################################################################
//#                                                               #
//#                      L M I                                    #
//#                                                               #
//#   LEER O MODIFICAR UNA IMAGEN (op 73) EN UN DIALOGO SOBRE LA  #
//#   Pantalla, TITULADO SLet. TipoLM:                            #
//#    1 imagen nueva de un archivo (SDis su carpeta), llevada a  #
//#      MedidaX * MedidaY                                        #
//#    2 imagen nueva de un archivo, escalada dentro de MedidaX * #
//#      MedidaY conservando su razon                             #
//#    3 la imagen existente con su marco (los valores Mar)       #
//#    4 la imagen existente girada 90 grados                     #
//#    5 la imagen existente en espejo                            #
//#   Mar: NumMar marcos de DimMar pixeles, TipoMar 0 rectangulo, #
//#   1 redondeado; CFMar color del margen, CMMar de la linea     #
//#   (TColor). Se aplican a la imagen que se guarda.             #
//#   FinLMI: 0 sigue, -1 cancelado, 1 guardado, 2 cerrado sin    #
//#   cambio.                                                     #
//#################################################################

class LMI{
	private Pantalla PAN;
	/**
	 * Fin is volatile because Terminar sets it on the event thread while FinLMI is read from
	 * another thread.
	 */
	private volatile int Fin;
	private BufferedImage Nueva;
	private IMA Ima;
	private int TipoLM,MedidaX,MedidaY,NumMar,TipoMar,DimMar,CFMar,CMMar;
	private JDialog JD;
	private JLabel Vista;

	LMI(Pantalla PAN){
		this.PAN=PAN;
	}
	void LecModIMA(IMA ima,int TipoLM,int MedidaX,int MedidaY,int NumMar,int TipoMar,int DimMar,
			int CFMar,int CMMar,String SLet,String SDis){
		Ima=ima;
		this.TipoLM=TipoLM;
		this.MedidaX=MedidaX;
		this.MedidaY=MedidaY;
		this.NumMar=NumMar;
		this.TipoMar=TipoMar;
		this.DimMar=DimMar;
		this.CFMar=CFMar;
		this.CMMar=CMMar;
		Fin=0;
		// The dialog is built on the event thread, so LecModIMA returns at once and the caller
		// polls FinLMI until it leaves 0.
		SwingUtilities.invokeLater(()->Abrir(SLet,SDis));
	}
	private void Abrir(String SLet,String SDis){
		JD=new JDialog(PAN,SLet==null? "Imagen": SLet,false);
		Vista=new JLabel();
		Vista.setHorizontalAlignment(JLabel.CENTER);
		// Types 3-5 start from the existing image. Types 1-2 show nothing until a file is read.
		if (TipoLM>=3) Vista.setIcon(new ImageIcon(Ima.Imagen()));
		JPanel JP=new JPanel();
		JButton JC=new JButton(TipoLM<=2? "Archivo...": "Cambiar");
		JButton JG=new JButton("Guardar");
		JButton JX=new JButton("Cancelar");
		JC.addActionListener(e->{
			if (TipoLM<=2){
				JFileChooser FC=new JFileChooser(SDis);
				if (FC.showOpenDialog(JD)==JFileChooser.APPROVE_OPTION) Leer(FC.getSelectedFile());
			}else Cambiar();
		});
		// Saving with no new image ends with 2, the same as closing the window.
		JG.addActionListener(e->Terminar(Nueva!=null? 1: 2));
		JX.addActionListener(e->Terminar(-1));
		JD.addWindowListener(new WindowAdapter(){
			public void windowClosing(WindowEvent e){Terminar(2);}
		});
		JP.add(JC);
		JP.add(JG);
		JP.add(JX);
		JD.getContentPane().add(Vista,BorderLayout.CENTER);
		JD.getContentPane().add(JP,BorderLayout.SOUTH);
		JD.pack();			// AL MENOS EL ANCHO DE LOS BOTONES
		// The dialog is at least as wide as the buttons and MedidaX+40, and at least 200 high.
		JD.setSize(Math.max(JD.getWidth(),MedidaX+40),Math.max(200,MedidaY+100));
		JD.setLocationRelativeTo(PAN);
		JD.setVisible(true);
	}
	private void Leer(File F){
		try{
			BufferedImage I=ImageIO.read(F);
			// ImageIO.read returns null when no reader knows the file, so that case shows the same
			// message as a read error.
			if (I==null) throw new java.io.IOException(F.getName());
			Mostrar(I);
		}catch(java.io.IOException e){
			JOptionPane.showMessageDialog(JD,"No se puede leer la imagen "+F.getName(),JD.getTitle(),JOptionPane.ERROR_MESSAGE);
		}
	}
	private void Cambiar(){
		// This works on the last shown image, so pressing Cambiar again turns or mirrors again.
		BufferedImage I=Nueva!=null? Nueva: Ima.Imagen();
		int w=I.getWidth(),h=I.getHeight();
		BufferedImage R;
		if (TipoLM==4){
			R=new BufferedImage(h,w,BufferedImage.TYPE_INT_ARGB);
			// x' = h-y and y' = x turn the image 90 degrees clockwise on screen. For w=4, h=2,
			// corner (4,2) goes to (0,4) in the new 2*4 image.
			AffineTransform T=new AffineTransform(0,1,-1,0,h,0);
			R.createGraphics().drawImage(I,T,null);
		}else{
			R=new BufferedImage(w,h,BufferedImage.TYPE_INT_ARGB);
			// A negative width draws from x=w leftward, mirroring left to right.
			if (TipoLM==5) R.createGraphics().drawImage(I,w,0,-w,h,null);
			else R.createGraphics().drawImage(I,0,0,null);
		}
		Mostrar(R);
	}
	BufferedImage Medida(BufferedImage I){		// A MedidaX * MedidaY (TipoLM 2: DENTRO, CON SU RAZON) Y LOS MARCOS
		// A size of 0 or less keeps the image's own size on that axis.
		int w=MedidaX>0? MedidaX: I.getWidth(),h=MedidaY>0? MedidaY: I.getHeight();
		BufferedImage R=new BufferedImage(w,h,BufferedImage.TYPE_INT_ARGB);
		Graphics2D g=R.createGraphics();
		int iw=w,ih=h;
		if (TipoLM==2){
			// The smaller factor makes the whole image fit. For 400*200 into 100*100, e=0.25 gives
			// 100*50, drawn at y=25.
			double e=Math.min((double)w/I.getWidth(),(double)h/I.getHeight());
			iw=(int)(I.getWidth()*e);
			ih=(int)(I.getHeight()*e);
		}
		g.drawImage(I,(w-iw)/2,(h-ih)/2,iw,ih,null);
		for (int m=0; m<NumMar; m++){
			// Each frame is 2*DimMar inside the last one: a band DimMar wide, then a gap as wide.
			// With DimMar 3, frames start at 0, 6 and 12.
			int d=m*DimMar*2;
			g.setColor(Pantalla.TColor[CFMar]);
			g.fillRect(d,d,w-2*d,DimMar);
			g.fillRect(d,h-d-DimMar,w-2*d,DimMar);
			g.fillRect(d,d,DimMar,h-2*d);
			g.fillRect(w-d-DimMar,d,DimMar,h-2*d);
			g.setColor(Pantalla.TColor[CMMar]);
			if (TipoMar==1) g.drawRoundRect(d,d,w-2*d-1,h-2*d-1,4*DimMar,4*DimMar);
			else g.drawRect(d,d,w-2*d-1,h-2*d-1);
		}
		return R;
	}
	private void Mostrar(BufferedImage I){
		Nueva=I;
		// Nueva keeps the unframed image, so sizing and frames are applied only once, when the
		// preview is built or the image is saved.
		Vista.setIcon(new ImageIcon(Medida(I)));
	}
	private void Terminar(int Cod){
		// The stored image is the sized and framed one. Fin is set only after the dialog is gone.
		if (Cod==1) Ima.PonerIMA(Medida(Nueva));
		JD.dispose();
		Fin=Cod;
	}
	int FinLMI(){return Fin;}
}
