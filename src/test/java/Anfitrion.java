/*
 * Test helper that runs the client just as its main method would, against a HostELS thread fed a
 * script. Correr builds one scripted host on a free loopback port. It clears the shared Salida and
 * Sisinf.SIS, then starts Sisinf.main on its own thread. Whatever the host prints collects in Imp,
 * and Esperar polls that text. The static helpers poll the Swing window list, walk component
 * trees, press buttons and paint components so tests can check the screen. The security manager
 * set up in the static block records System.exit calls from other threads in Salida instead of
 * letting them end the test JVM.
 */
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.security.Permission;
import java.util.Arrays;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

// Ayuda de las pruebas: corre Sisinf como lo arranca main contra HostELS con un guion.
class Anfitrion{
	static volatile Integer Salida;		// codigo de System.exit atrapado
	static{
		// Every permission is allowed, so only exit is intercepted: a thread named "main" exits
		// normally, and any other thread stores its code in Salida and gets a SecurityException.
		System.setSecurityManager(new SecurityManager(){
			public void checkPermission(Permission p){}
			public void checkExit(int c){
				if (Thread.currentThread().getName().equals("main")) return;
				Salida=c;
				throw new SecurityException("exit "+c);
			}
		});
	}
	/**
	 * Host output buffer; the PrintStream below autoflushes, so text reaches it as each line is
	 * printed.
	 */
	final ByteArrayOutputStream Imp=new ByteArrayOutputStream();
	Thread Host;
	int Puerto;

	Anfitrion(String Guion) throws Exception{
		// Port 0 lets the system choose a free port, and the socket is already bound when the
		// constructor returns, so the client started afterwards can connect to it.
		ServerSocket SS=new ServerSocket(0,1,InetAddress.getLoopbackAddress());
		Puerto=SS.getLocalPort();
		PrintStream PS=new PrintStream(Imp,true);
		Host=new Thread(()->{
			// The script is split into lines; any exception from the host is printed to the same
			// stream, where Esperar and Salida can see it.
			try{new HostELS().Jugar(SS,Arrays.asList(Guion.split("\n")),PS);}catch(Exception e){PS.println(e);}
		});
		Host.start();
	}
	static Anfitrion Correr(String Guion,String... Parm) throws Exception{
		// Both statics are reset first so that a value left by an earlier test is not mistaken for
		// this run's exit code or screen.
		Salida=null;
		Sisinf.SIS=null;
		Anfitrion A=new Anfitrion(Guion);
		String Args[]=new String[Parm.length+2];
		// Arguments are the host address, the program name and then any extra parameters, so Parm
		// of length 1 gives a three-element array.
		Args[0]="localhost:"+A.Puerto;
		Args[1]="PRUEBA";
		System.arraycopy(Parm,0,Args,2,Parm.length);
		Arrancar(Args);
		return A;
	}
	static void Arrancar(String Args[]){
		// The SecurityException thrown by the intercepted exit ends only this thread; the code is
		// already stored in Salida.
		new Thread(()->{try{Sisinf.main(Args);}catch(SecurityException e){}}).start();
	}
	String Salida(){return Imp.toString();}
	String Esperar(String Let) throws Exception{		// ESPERA UN RENGLON DEL HOST QUE CONTENGA Let
		for (int i=0; i<300; i++){
			String S=Salida();
			// Only text up to the last newline is searched, so a line still being written is never
			// matched by its first half. The check is repeated 300 times, 100 ms apart, about 30
			// seconds in all.
			for (String R: S.substring(0,S.lastIndexOf('\n')+1).split("\n")) if (R.contains(Let)) return R;
			Thread.sleep(100);
		}
		throw new AssertionError("el host no imprimio '"+Let+"':\n"+Salida());
	}
	static JOptionPane Dialogo(String Let) throws Exception{	// ESPERA UN DIALOGO QUE CONTENGA Let
		for (int i=0; i<300; i++){
			for (Window W: Window.getWindows())
				if (W instanceof JDialog && W.isShowing()){
					JOptionPane OP=Buscar(W,JOptionPane.class);
					// The message is wrapped in a one-element array before deepToString, so a
					// message made of several lines reads like "[[a, b]]" and a plain string like
					// "[text]"; tests use the '[' to match where the message text starts.
					if (OP!=null && Arrays.deepToString(new Object[]{OP.getMessage()}).contains(Let)) return OP;
				}
			Thread.sleep(100);
		}
		throw new AssertionError("no aparecio el dialogo '"+Let+"'");
	}
	static void Oprimir(JOptionPane OP,int Boton) throws Exception{	// OPRIME EL BOTON Boton (0 el primero)
		SwingUtilities.invokeAndWait(()->{
			int i=0;
			// Buttons are counted in the depth-first order of Componentes, and only the one whose
			// count equals Boton is clicked; the whole pass runs on the event thread and waits for
			// it.
			for (Component C: Componentes(OP))
				if (C instanceof AbstractButton && i++==Boton) ((AbstractButton)C).doClick();
		});
	}
	static void Oprimir(Container C,String Let) throws Exception{	// OPRIME EL BOTON CON ESE TEXTO
		// Every button whose text matches is clicked. invokeLater returns without waiting, so the
		// test thread is not held if the click opens a modal dialog.
		for (Component X: Componentes(C))
			if (X instanceof AbstractButton && Let.equals(((AbstractButton)X).getText()))
				SwingUtilities.invokeLater(()->((AbstractButton)X).doClick());
	}
	static JDialog Ventana(String Titulo) throws Exception{		// ESPERA UN DIALOGO CON ESE TITULO
		for (int i=0; i<200; i++){
			for (Window W: Window.getWindows())
				if (W instanceof JDialog && W.isShowing() && Titulo.equals(((JDialog)W).getTitle())) return (JDialog)W;
			Thread.sleep(100);
		}
		throw new AssertionError("no aparecio "+Titulo);
	}
	static void EsperarSalida() throws Exception{
		// Waits up to about 30 seconds for the security manager to record an exit code.
		for (int i=0; i<300 && Salida==null; i++) Thread.sleep(100);
		if (Salida==null) throw new AssertionError("el programa no termino");
	}
	static <T> T Buscar(Container C,Class<T> K){
		// Returns the first match in pre-order, so an outer component wins over one nested inside
		// it.
		for (Component X: Componentes(C)) if (K.isInstance(X)) return K.cast(X);
		return null;
	}
	static java.util.List<Component> Componentes(Container C){
		java.util.List<Component> L=new java.util.ArrayList<Component>();
		for (Component X: C.getComponents()){
			L.add(X);
			// Each container's descendants follow it directly, giving a depth-first pre-order
			// list.
			if (X instanceof Container) L.addAll(Componentes((Container)X));
		}
		return L;
	}
	static Pantalla PAN() throws Exception{		// ESPERA LA PANTALLA DEL Sisinf QUE CORRE
		for (int i=0; i<300; i++){
			if (Sisinf.SIS!=null && Sisinf.SIS.PAN!=null && Sisinf.SIS.PAN.isShowing()) return Sisinf.SIS.PAN;
			Thread.sleep(100);
		}
		throw new AssertionError("no hay pantalla");
	}
	static void Teclear(Component C,String Let) throws Exception{	// KEY_TYPED DE CADA LETRA
		// Each character goes out as a KEY_TYPED event with an undefined key code, dispatched and
		// awaited on the event thread one at a time.
		for (char c: Let.toCharArray())
			SwingUtilities.invokeAndWait(()->C.dispatchEvent(new KeyEvent(C,KeyEvent.KEY_TYPED,0,0,KeyEvent.VK_UNDEFINED,c)));
	}
	static BufferedImage Pintar(Component C) throws Exception{
		// The image takes the component's current size; getRGB in Cuenta throws if the rectangle
		// passed to it falls outside this image.
		BufferedImage I=new BufferedImage(C.getWidth(),C.getHeight(),BufferedImage.TYPE_INT_RGB);
		SwingUtilities.invokeAndWait(()->C.paint(I.getGraphics()));
		return I;
	}
	static int Cuenta(BufferedImage I,int x,int y,int w,int h,Color K){	// PIXELES DE COLOR K EN EL RECTANGULO
		int n=0;
		for (int i=x; i<x+w; i++) for (int j=y; j<y+h; j++) if (I.getRGB(i,j)==K.getRGB()) n++;
		return n;
	}
	static void Hasta(java.util.function.BooleanSupplier C) throws Exception{	// ESPERA HASTA QUE SE CUMPLA C
		// 150 checks 50 ms apart, about 7.5 seconds; the condition is tested once more after the
		// loop, so success on the last attempt is not reported as a failure.
		for (int i=0; i<150 && !C.getAsBoolean(); i++) Thread.sleep(50);
		if (!C.getAsBoolean()) throw new AssertionError("no se cumplio la condicion");
	}
	static void Cerrar() throws Exception{		// CIERRA LAS VENTANAS QUE QUEDEN
		// Disposes every window the JVM knows of, so dialogs or screens left over from a failed
		// test cannot be found by the next one.
		SwingUtilities.invokeAndWait(()->{for (Window W: Window.getWindows()) W.dispose();});
	}
}
