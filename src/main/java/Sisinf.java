/*
 * Runs either inside a browser or as a standalone program as a client for a remote host. It opens
 * a TCP connection, to port 1077 unless another port is given, and sends a handshake. A worker
 * thread then reads one-byte operation codes and sends each one to screen, printing,
 * temporary-data, image, import/export and decision-case objects, replying on the same socket.
 * Text fields in both directions pass through ConvX, whose static key advances once per byte, so
 * bytes must be processed in the same order the host uses. While the user or a helper object is
 * busy, wait loops and the EspEvento thread send zero bytes to keep the connection alive. The
 * required call order is a constructor, then init, then start.
 */
import java.awt.BorderLayout;
import java.awt.Color;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JApplet;
import javax.swing.JLabel;
import javax.swing.JOptionPane;

//#################################################################
//#                                                               #
//#                      S i s i n f                              #
//#                                                               #
//#        PROGRAMA PRINCIPAL PARTE DE SISTEMAS DE INFORMACION    #
//#################################################################

public class Sisinf extends JApplet implements Runnable{
	private static final long serialVersionUID = 1L;
		// DATOS DE SOCKETS
	private URL Loc;
	/**
	 * The socket and its two streams are opened together in init. A null SocketHost means the
	 * connection failed; start then stays idle or exits.
	 */
	private Socket SocketHost;
	private InputStream EntSocket;
	private OutputStream SalSocket;
		// DATOS OTROS
	private String EstadoELS;
	/**
	 * First and second lines of the error dialog, shared by every error path. run sets ErrCom1 to
	 * a generic text, and TerminaError overwrites it.
	 */
	private String ErrCom1,ErrCom2;
	public String NomHost;
	public String Puerto;
	/**
	 * Running keys for the two forms of ConvX. nis is seeded at the handshake and advanced by
	 * every transformed byte on the connection. nisx is restarted at 50 for each print analysis.
	 */
	static int nis,nisx;				// Valores de transformación
	static final int VerJava=7;			// Versión de Java soportada
	/**
	 * Set by whichever constructor ran. It chooses where parameters come from, whether a status
	 * label is shown, and whether failures call System.exit.
	 */
	static boolean EsApplet;
		// DATOS DE PANTALLA
	private JLabel LetApp;				// Para indicar como estado en el JApplet
	public Thread Ejec;				// CONTROL DE TIEMPO CON Thread
	/**
	 * PAN is the active screen. SPAN holds the screen parked by operation 41 until operation 42
	 * brings it back.
	 */
	public Pantalla PAN,SPAN;			// DATOS DE LA PANTALLA
	public PBase PB;
	/**
	 * Assigned by both constructors, so it points to the most recently built instance.
	 */
	public static Sisinf SIS;			// ACCESO A LA CLASE PRINCIPAL
	public Desplegar DSP;
	public Correo COR;
	public Cas CAS;					// PARA CONTROL DE DECISION
	/**
	 * Keeps run looping; cleared by the end-of-session operation, by validation failures, by
	 * unknown codes and by TerminaError.
	 */
	private boolean FinEjec;			// CONTROL DE EJECUCION


	/**
	 * Used when hosted in a browser; host and port are read later in init from the page
	 * parameters.
	 */
	public Sisinf(){			// NECESARIO PARA POSIBLE USO NAVEGADOR
		EsApplet=true;
		SIS=this;		// ASIGNAR EL PUNTERO
	}
	/**
	 * Parm[0] is either "host" or "host:port". It is split at the first colon only when that colon
	 * is not the last character. For example "srv:2000" gives host "srv" and port "2000", while
	 * "srv:" stays whole as the host with a null port. main pads the array, so Parm[0] is null
	 * when no arguments were given.
	 */
	public Sisinf(String Parm[]){
		EsApplet=false;
		SIS=this;		// ASIGNAR EL PUNTERO
		NomHost=Parm[0];
		Puerto=null;
		if (NomHost!=null){
			int sub=NomHost.indexOf(":");
			if (sub!=-1 && sub!=NomHost.length()-1){
				Puerto=NomHost.substring(sub+1);
				NomHost=NomHost.substring(0,sub);
			}
		}
		new ParmSis(Parm);
	}
	/**
	 * Sets up the host name, the status label and the screen, then opens the socket. On failure it
	 * shows a dialog and ends the screen, and start later sees the null socket.
	 */
	public void init(){
		if (EsApplet){
			this.resize(200,50);
			NomHost=getParameter("IP");
			Puerto=getParameter("Puerto");
			// Without an IP parameter, the host the page was loaded from is used.
			if (NomHost==null){
				Loc=getCodeBase();
				NomHost=Loc.getHost();
			}
				// Definir los parametros
			new ParmSis(this);
		}
		// A true result from SacarIdioma selects the Spanish texts here and everywhere below.
		if (ParmSis.SacarIdioma()) EstadoELS=new StringBuffer("Comunicando con ").append(NomHost).toString();
		  else EstadoELS=new StringBuffer("Connect to ").append(NomHost).toString();
		if (EsApplet){
			LetApp=new JLabel(EstadoELS);
			LetApp.setHorizontalAlignment(JLabel.CENTER);
			getContentPane().add(LetApp,BorderLayout.CENTER);
		}
			// Iniciar la pantalla
		PAN=new Pantalla();
		PB=PAN.SacarPBase();
		int p=0;
		// A missing, non-numeric or zero port all fall back to 1077.
		if (Puerto!=null){
			try{p=Integer.parseInt(Puerto);}catch(NumberFormatException eN){}
		}
		if (p==0) p=1077;
		try{
			SocketHost=new Socket(NomHost,p);
			EntSocket=SocketHost.getInputStream();
			SalSocket=SocketHost.getOutputStream();
		}catch (IOException errs){
			if (ParmSis.SacarIdioma()) ErrCom1="No se puede iniciar comunicacion al HOST";
			  else ErrCom1="Can not connect to HOST";
			ErrCom2=errs.toString();
			DespErr(1,ErrCom1,ErrCom2);
		}
		if (SocketHost==null) PAN.FinPantalla();		// Terminar pantalla
	}
	/**
	 * Closes the connection if one is open; a close error is only kept in EstadoELS.
	 */
	public void destroy(){
		if (SocketHost!=null){
			try{SocketHost.close();
			}catch(IOException errs){
				EstadoELS=errs.toString();
			}
		}
	}
	/**
	 * Without a connection, the standalone program exits and the browser version stays idle. The
	 * thread is created only once, so repeated start calls never create a second reader.
	 */
	public void start(){
		if (SocketHost==null & !EsApplet) System.exit(0);
		if (SocketHost==null) return;
		if (Ejec==null){
			Ejec= new Thread(this);
			Ejec.start();
		}
	}
	/**
	 * Deliberately empty: the reader thread keeps running after stop.
	 */
	public void stop(){
		return;
	}
	/**
	 * Protocol loop: each pass reads one operation code and handles it fully, reading its operands
	 * and, for most codes, writing a reply. Numbers larger than one byte travel as base-100 digit
	 * bytes, not binary. For example, page 1234 is sent as 12 then 34.
	 */
	public void run(){
		// One scratch buffer is shared by every read and reply, so each operation must finish with
		// its contents before the next one reads.
		byte Buf[]=new byte[10240];
		int ncar,soper,oper;
		int i,j,k;
		int ren,col,na,nf,ind,Timp;
		int TotInf,STotInf,TotPag=0,TotIMA=0,ApI,OpImp,nrgb,npag,nsel;
		boolean Inicio;
		String Disco=null,ProgEjec,SInf,SInf1,NomArc,NomDir,LetD,PrgFin=null;
		String Seg=null,LetNomE=null,LetCAS=null;
		String NomRx=null,Liga=null,NomPro=null,LetImp=null,NomTab=null;
		String IGV1[]=null,IGV2[]=null,T1c[]=null,T2c[]=null,NomArc6S,NomArc40S,NomAC[]=null,ProSal[]=null;
		String NomVS,NomVar[]=null;
		String NomArc6[]=null,NomArc40[]=null,NomRG[]=null;
		int TotAC,NCB,NGLL,Tipo,NumRx,NumRG[],NumRGD[],NumLL[];
		int RegArc[],RegVar[],NumVar[],RegVIG[],TCB[],DecLon,LonCE,NVGLL[],RenTab,NumAIG[];
		int BitLL[],TotArc,TotVar,TotRG,TotPS,NGR0[],NumIMAE[]=null;
		int Caso,LonPrg;
		byte BufImp[]=null,InfF[]=null,InfImp[]=null,InfPrg[];
		int ApPag[]=null,NumBD[]=null,ncl=0,PIini[],PIfin[],Ap,ApN,ApD;
		boolean SeImp[]=null,Salvar,IndEA,IndER,TipoX[],AreaCom[];
		String SLet,SDis;
		ImpDir ID=null;
		Color TColor[]=null;
		Impresion IMP=null;
		DSP=null;
		String Buscar=null;
		String[] DatCorreo=new String[12];
		int OpEA=0,IndAC,TotPI=0;
		int IndPI=0;
		// Up to 10 printable page ranges, filled by print analysis and rebuilt by the
		// multiple-print reply.
		PIini=new int[10];
		PIfin=new int[10];
		FinEjec=true;
		Inicio=true;
		oper=0;
		ErrCom1="Informacion del HOST incorrecta";
		while (FinEjec){
			try{
				// The handshake runs once: [ncar+3, VerJava, nis, program name up to 80 bytes],
				// with the name not transformed. For example, program "ABC" sends 6, 7, nis, 'A',
				// 'B', 'C'.
				if (Inicio){
					Inicio=false;
					// Seconds modulo 107 give 0..106, and 0 is raised to 1. The key is therefore
					// never zero and stays within 1..106 under ConvX's doubling.
					nis=(int)(System.currentTimeMillis()/1000%107);		// Generar nis a partir de la hora
					if (nis<=0) nis=1;
					ProgEjec=ParmSis.SacarProgEjec();
					ncar=ProgEjec.length();
					if (ncar>80) ncar=80;
					Buf[0]=(byte)(ncar+3);
					Buf[1]=VerJava;
					Buf[2]=(byte)nis;
					byte TBuf[]=ProgEjec.getBytes();
					for (i=0; i<ncar; i++) Buf[i+3]=TBuf[i];
					TBuf=null;
					SalSocket.write(Buf,0,ncar+3);
				}
				// The previous code is kept so the unknown-operation dialog can show both codes.
				soper=oper;
				oper=LeerRed(1);		// LEER EL CODIGO DE LA OPERACION
				switch (oper){			// DEFINICION DE OPERACIONES
					// Text arrives transformed. An ind byte of 0 selects the 80-column flag.
					case 1:					// ESCRIBIR PBASE
						ren=LeerRed(1);
						col=LeerRed(1);
						ncar=LeerRed(1);
						ind=LeerRed(1);
						boolean indc80=true;
						if (ind!=0) indc80=false;
						LeerRedX(Buf,0,ncar);
						SInf=new String(Buf,0,ncar);
						PB.EscribirPBase(ren,col,indc80,SInf);
						break;
					case 2:					// BORRAR PBASE
						PB.BorrarPBase();	
						break;
					// Reads user input from the screen, then replies with a length byte (count+1)
					// followed by at most 80 bytes, each passed through ConvX.
					case 3:					// LEER DE LA PANTALLA
						ren=LeerRed(1);
						col=LeerRed(1);
						ncar=LeerRed(1);
						ind=LeerRed(1);
						boolean indast=false;
						if (ind!=0) indast=true;
						ind=LeerRed(1);
						boolean indneco=false;
						if (ind!=0) indneco=true;
						SInf=LeerPantalla(ren,col,ncar,indast,indneco);
						ncar=SInf.length();
						if (ncar>80) ncar=80;
						Buf[0]=(byte)(ncar+1);
						byte TBuf[]=SInf.getBytes();
						for (i=0; i<ncar; i++) Buf[i+1]=ConvX(TBuf[i]);
						TBuf=null;
						SalSocket.write(Buf,0,ncar+1);
						break;
					// End of session: the code 1..4 chooses the status text, and any other value
					// keeps the previous text. The client waits 5 seconds so the message can be
					// read, then closes the screen and socket and leaves the loop.
					case 4:					// DESPLEGAR TERMINO ELS
						ind=LeerRed(1);
						if (ParmSis.SacarIdioma()){
							if (ind==1) EstadoELS="Termino ELS sin error";
							if (ind==2) EstadoELS="Termino ELS con error informativo";
							if (ind==3) EstadoELS="Termino ELS con error cancelacion";
							if (ind==4) EstadoELS="ELS se cancelo en servidor";
						}else{
							if (ind==1) EstadoELS="ELS has exited without errors";
							if (ind==2) EstadoELS="ELS has exited with informative error";
							if (ind==3) EstadoELS="ELS has exited with cancelation error";
							if (ind==4) EstadoELS="ELS has been canceled by the host";
						}
						if (EsApplet) LetApp.setText(EstadoELS);
						EsperaP(5);
						PAN.FinPantalla();
						PAN=null;
						FinEjec=false;
						SocketHost.close();
						SocketHost=null;
						System.gc();
						break;
					// Codes 5 and 6 carry transformed text, while 55 and 56 carry plain text. Each
					// message has two length-prefixed strings.
					case 5:					// ERROR INFORMATIVO CODIGO X
					case 6:					// ERROR CANCELACION CODIGO X
					case 55:				// ERROR INFORMATIVO CODIGO EN CLARO
					case 56:				// ERROR CANCELACION CODIGO EN CLARO
						ncar=LeerRed(1);
						if (oper==5 || oper==6) LeerRedX(Buf,0,ncar);
						if (oper==55 || oper==56) LeerRed(Buf,0,ncar);
						SInf=new String(Buf,0,ncar);
						ncar=LeerRed(1);
						if (oper==5 || oper==6) LeerRedX(Buf,0,ncar);
						if (oper==55 || oper==56) LeerRed(Buf,0,ncar);
						SInf1=new String(Buf,0,ncar);
						// The dialog is modal, so a keepalive thread runs until the user answers.
						EspEvento EE=new EspEvento(this);
						EE.inicio();
						Buf[0]=1;
						// Cancellation codes use dialog type 3, which always returns 0.
						// Informative codes use type 2, which returns 2 for yes, 1 for no and 0
						// otherwise, and that result is sent back.
						if (oper!=5 && oper!=55) Buf[1]=(byte)DespErr(3,SInf,SInf1);
						else Buf[1]=(byte)DespErr(2,SInf,SInf1);
						EE.fin();
						EE=null;
						SalSocket.write(Buf,0,2);
						break;	
					// Colour number in one byte; each component in two base-100 bytes.
					case 8:					// DEFINIR COLOR POR RGB;
						nrgb=LeerRed(1);
						int rojo=LeerRed(2);
						int verde=LeerRed(2);
						int azul=LeerRed(2);
						PAN.DefColorRGB(nrgb,rojo,verde,azul);
						break;
					case 9:					// DEFINIR RENGLON Y COLUMNA ACTIVA
						i=LeerRed(2);
						k=LeerRed(2);
						PAN.DefRenCol(i,k);
						break;
					case 10:				// INICIAR PSxxyy
						i=LeerRed(1);
						k=LeerRed(1);
						ncar=LeerRed(1);
						LeerRedX(Buf,0,ncar);
						SInf1=new String(Buf,0,ncar);
						PAN.InicioPSxxyy(i,k,SInf1);
						break;
					case 11:				// TERMINAR PSxxyy
						PAN.FinPSxxyy();
						break;
					// Builds the layout passed to DefinirArea: 14 raw bytes at 0, 7 raw bytes at
					// 14, then up to 16 length-prefixed transformed texts from 21, then 4 raw
					// bytes right after the last text. A zero length is stored and skipped for the
					// first 8 texts; from the 9th on it ends the list.
					case 12:					// INICIAR AREA
						na=LeerRed(3);
						LeerRed(Buf,0,14);
						k=14;
						LeerRed(Buf,k,7);
						k+=7;
						for (i=0; i<16; i++){
							ncar=LeerRed(1);
							Buf[k++]=(byte)ncar;
							if (ncar==0 && i<8) continue;
							if (ncar==0 && i>=8) break;		// SACAR TEXTOS
							LeerRedX(Buf,k,ncar);
							k+=ncar;
						}
						LeerRed(Buf,k,4);
						// Every Definir/Cambiar failure below follows one pattern: show a dialog,
						// then stop the loop.
						if (!PAN.DefinirArea(na,Buf)){
							ErrCom2=new StringBuffer("Error 1: Area a iniciar invalida").append(na).toString();
							DespErr(1,ErrCom1,ErrCom2);
							FinEjec=false;
						}
						break;
					// Layout: area (value minus one), line number (base-100 minus one), then 9 raw
					// bytes.
					case 13:					// INICIAR LINEA
						na=LeerRed(3);
						int nl=LeerRed(4);
						LeerRed(Buf,0,9);
						if (!PAN.DefinirLinea(na,nl,Buf)){
							ErrCom2=new StringBuffer("Error 2: Linea a iniciar invalida").append(na).append(nl).toString();
							DespErr(1,ErrCom1,ErrCom2);
							FinEjec=false;
						}
						break;
					// Layout: 10 raw bytes, the length at Buf[10], and the transformed text from
					// Buf[11].
					case 14:					// INICIAR CAMPO
						na=LeerRed(3);
						int nc=LeerRed(4);
						LeerRed(Buf,0,10);
						ncar=LeerRed(1);
						Buf[10]=(byte)ncar;
						if (ncar!=0) LeerRedX(Buf,11,ncar);
						if (!PAN.DefinirCampo(na,nc,Buf)){
							ErrCom2=new StringBuffer("Error 3: Campo a iniciar invalido").append(na).append(nc).toString();
							DespErr(1,ErrCom1,ErrCom2);
							FinEjec=false;
						}
						break;
					// Layout: 1 raw byte, the length at Buf[1], and the transformed text from
					// Buf[2].
					case 15:					// CAMBIAR CAMPO
						na=LeerRed(3);
						nc=LeerRed(4);
						LeerRed(Buf,0,1);
						ncar=LeerRed(1);
						Buf[1]=(byte)ncar;
						if (ncar!=0) LeerRedX(Buf,2,ncar);
						if (!PAN.CambiarCampo(na,nc,Buf)){
							ErrCom2=new StringBuffer("Error 4: Campo a cambiar invalido").append(na).append(nc).toString();
							DespErr(1,ErrCom1,ErrCom2);
							FinEjec=false;
						}
						break;
					// Three-byte reply: the count 3, then the screen's X and Y advance.
					case 16:					// PASAR EL AVANCE X Y DE LA PANTALLA DE ELS
						Buf[0]=3;
						Buf[1]=(byte)Pantalla.AvanceX;
						Buf[2]=(byte)Pantalla.AvanceY;
						SalSocket.write(Buf,0,3);
						break;
					case 20:					// DEFINIR FUNCION
						na=LeerRed(3);
						nf=LeerRed(1);
						int niv=LeerRed(1);
						if (!PAN.Funcion(na,nf,niv)){
							ErrCom2=new StringBuffer("Error 5: Funcion invalida").append(na).append(nf).toString();
							DespErr(1,ErrCom1,ErrCom2);
							FinEjec=false;
						}
						break;
					case 21:					// CAMBIAR DE PANTALLA
						int tipo=LeerRed(1);
						PAN.CambioPantalla(tipo);
						break;
					// Writes pending output, then optionally pauses for the given number of
					// seconds; no reply is sent.
					case 22:					// ACTUALIZAR PANTALLA Y ESPERAR
						int SegEsp=LeerRed(2);
						PAN.EscPend();
						if (SegEsp>0) EsperaP(SegEsp);
						break;
					case 23:
						na=LeerRed(3);
						if (!PAN.BorrarCampos(na)){
							ErrCom2=new StringBuffer("Error 6: Area a borrar invalida").append(na).toString();
							DespErr(1,ErrCom1,ErrCom2);
							FinEjec=false;
						}
						break;
					case 24:
						na=LeerRed(3);
						if (!PAN.PonerTeclas(na)){
							ErrCom2=new StringBuffer("Error 7: Area a poner teclas invalida").append(na).toString();
							DespErr(1,ErrCom1,ErrCom2);
							FinEjec=false;
						}
						break;
					case 30:
						na=LeerRed(3);
						if (!PAN.InicioLectura(na)){
							ErrCom2=new StringBuffer("Error 8: Area a dar reset invalida").append(na).toString();
							DespErr(1,ErrCom1,ErrCom2);
							FinEjec=false;
						}
						break;
					// An ind of 2 means the data length takes two base-100 bytes. The call blocks
					// in EsperaLec until the user finishes, and PasaLectura then fills Buf and
					// returns the byte count to send.
					case 31:					// LECTURA DE CAMPOS
						na=LeerRed(3);
						ind=LeerRed(1);
						if (ind==2) ncar=LeerRed(2); else ncar=LeerRed(1);
						if (ncar!=0) LeerRed(Buf,0,ncar);
						if (!PAN.Lectura(na,ind,ncar,Buf)){
							ErrCom2=new StringBuffer("Error 9: Area o campo a leer invalida").append(na).toString();
							DespErr(1,ErrCom1,ErrCom2);
							FinEjec=false;
							break;
						}
						EsperaLec(na);
						ncar=PAN.PasaLectura(na,Buf);
						SalSocket.write(Buf,0,ncar);
						break;
					case 32:
						na=LeerRed(3);
						if (!PAN.DespAreaError(na)){
							ErrCom2=new StringBuffer("Error 10: Desplegar error invalido").append(na).toString();
							DespErr(1,ErrCom1,ErrCom2);
							FinEjec=false;
						}
						break;
					case 33:						// CONFIRMAR
						na=LeerRed(3);
						SegEsp=LeerRed(2);
						ind=LeerRed(1);
						if (!PAN.ConfirmarInicio(na,SegEsp)){
							ErrCom2=new StringBuffer("Error 11: Area a confirmar invalida").append(na).toString();
							DespErr(1,ErrCom1,ErrCom2);
							FinEjec=false;
							break;
						}
						EsperaCon(na);
						if (ind==1) {
							Buf[0]=2;
							Buf[1]=(byte)VS.IndTFT;
							SalSocket.write(Buf,0,2);
						}
						break;
					case 34:							// PAGINACION
						na=LeerRed(3);
						npag=LeerRed(2);
						SegEsp=LeerRed(2);
						if (!PAN.PaginaInicio(na,npag,SegEsp)){
							ErrCom2=new StringBuffer("Error 12: Area de pagina invalida").append(na).toString();
							DespErr(1,ErrCom1,ErrCom2);
							// Both paging codes only report failure; success sends nothing until a
							// later page read.
							FinEjec=false;
							break;
						}
						break;
					case 35:
						na=LeerRed(3);
						npag=LeerRed(2);
						if (!PAN.PaginaLeer(na,npag)){
							ErrCom2=new StringBuffer("Error 13: Pagina a leer invalida").append(na).append(npag).toString();
							DespErr(1,ErrCom1,ErrCom2);
							FinEjec=false;
							break;
						}
						// Waits for the user to finish paging. The reply gives the page read as
						// two base-100 bytes; for example, page 305 is sent as 3, 5.
						EsperaPag(na);
						if (VS.IndTS>=3 && npag==VS.PagLeida) VS.IndTS-=2;
						Buf[0]=5;
						Buf[1]=(byte)VS.IndTS;
						Buf[2]=(byte)VS.IndTFT;
						Buf[3]=(byte)(VS.PagLeida/100);
						Buf[4]=(byte)(VS.PagLeida%100);
						SalSocket.write(Buf,0,5);
						break;
					case 36:							// PAGINACION 2
						na=LeerRed(3);
						nsel=LeerRed(2);
						int posc=LeerRed(1);
						int icar=LeerRed(1);
						if (!PAN.PaginaInicio2(na,nsel,posc,icar)){
							ErrCom2=new StringBuffer("Error 12: Area de pagina invalida").append(na).toString();
							DespErr(1,ErrCom1,ErrCom2);
							FinEjec=false;
							break;
						}
						break;
					case 40:					// DEFINIR ESTADO
						nf=LeerRed(1);
						PAN.Estado(nf);
						break;
					// Hides the current screen, parks it in SPAN and builds a fresh one, rebinding
					// PB to it. Only one level is kept, so a second 41 before a 42 replaces the
					// parked screen.
					case 41:					// SALVAR ESTADO DE PANTALLA
						PAN.SalvarEP();
						PAN.setVisible(false);
						SPAN=PAN;
						PAN=new Pantalla();
						PB=PAN.SacarPBase();
						break;
					// Discards the temporary screen and brings back the parked one with its state
					// and measures. This needs an earlier 41.
					case 42:					// RESTAURAR ESTADO DE PANTALLA
						PAN.dispose();
						PAN=null;
						PAN=SPAN;
						PB=PAN.SacarPBase();
						PAN.RestaurarEP();
						PAN.CambioMedidasPS();
						PAN.setVisible(true);
						break;
					case 43:							// DEFINIR NOMBRE ARC ESTADO
						LeerRedX(Buf,0,6);
						PAN.NomArcEst(Buf);
						break;
					// Resets all print state, then reads the 26-byte header into BufImp[16..41];
					// bytes 0..15 are filled later by 51 or 54. Header layout: byte 33 is the
					// count of 51-byte records, 34-35 the page count, 36-37 the image count, and
					// 38-41 the data length, all in base 100.
					case 50:					// INICIAR IMPRESION NUEVA VERS.
					case 52:					// ANALIZAR IMPRESION NUEVA VERS.
						BufImp=null;
						Buscar=null;
						DatCorreo=new String[12];
						InfF=null;
						InfImp=null;
						ApPag=null;
						NumBD=null;
						SeImp=null;
						IMP=null;
						DSP=null;
						TColor=null;
						BufImp=new byte[42];
						LeerRed(BufImp,16,26);	// LECTURA DEL HEADER
						TotPag=BufImp[34]*100+BufImp[35];
						TotIMA=BufImp[36]*100+BufImp[37];
						TotInf=PasaInt(BufImp,38);
						STotInf=TotInf;
						TotPI=0;
						IndPI=0;
						InfF=new byte[51*BufImp[33]];
						LeerRed(InfF,0,51*BufImp[33]);	// LEE LAS CARACTERISTICAS DE LOS FA QUE SE VAN A USAR
						ncar=TotPag*5;
						ApPag=new int[TotPag];
						NumBD=new int[TotPag];
						SeImp=new boolean[TotPag];
						i=0;
						// Each page entry is 5 bytes: a four-digit pointer and a NumBD byte.
						// Entries are read in chunks of 1280, a multiple of 5, so no entry is
						// split. Every page starts out selected.
						while (ncar>0){			// LEE LAS PAGINAS DE FA QUE SE VAN A USAR
							ncl=1280;
							if (ncl>ncar) ncl=ncar;
							LeerRed(Buf,0,ncl);
							j=0;
							while (j<ncl){
								ApPag[i]=PasaInt(Buf,j);
								NumBD[i]=Buf[j+4];
								SeImp[i]=true;
								j+=5;
								i++;
							}
							ncar-=ncl;
						}
						// Code 50 refuses any images; only code 52 accepts them.
						if (oper==50 && TotIMA>0){
							ErrCom2="Error 14: Solo se acepta nueva version de imagenes";
							DespErr(1,ErrCom1,ErrCom2);
							FinEjec=false;
							break;
						}
						NumIMAE=new int[TotIMA];
						for (i=0; i<TotIMA; i++)		// LEE LAS IMAGENES EN ESTRUCTURA
							NumIMAE[i]=LeerRed(4);
						InfImp=new byte[TotInf];
						i=0;
						while (TotInf>0){					// LEE LA INFORMACION DE IMPRESION
							ncl=1024;
							if (ncl>TotInf) ncl=TotInf;
							LeerRed(InfImp,i,ncl);
							i+=ncl;
							TotInf-=ncl;
						}
						// Walks the print records. Each opcode is followed by a fixed number of
						// operand bytes. Opcode 5 carries 4 bytes and then a length-prefixed text,
						// which is transformed in place using the nisx key restarted at 50. Any
						// unknown opcode ends the analysis and the loop.
						if (oper==52){								// ANALIZA LA INFORMACION DE IMPRESION
							nisx=50;
							ApI=0;
							while (true){
								if (ApI>=STotInf) break;
								OpImp=InfImp[ApI++];
								switch (OpImp){
									case 1:
									case 2:
									case 8:
										break;
									case 3:
										ApI++;break;
									case 4:
										ApI++;break;
									case 5:
										ApI+=4;
										ncar=InfImp[ApI++];
										ConvX(ncar,InfImp,ApI);
										ApI+=ncar;
										break;
									case 6:
										ApI+=4;break;
									case 7:
										ApI+=3;break;
									case 9:
										ApI+=13;break;
									case 10:
										ApI++;break;
									// Page ranges: a count, then start and end pairs in base 100.
									// For example, the bytes 1, 0, 2, 0, 5 give the single range
									// of pages 2..5. PIini holds at most 10 ranges.
									case 11:						// INFORMACION PAGS. DE IMPRESION
										TotPI=InfImp[ApI++];
										IndPI=1;
										for (i=0; i<TotPI; i++){
											PIini[i]=InfImp[ApI++]*100+InfImp[ApI++];
											PIfin[i]=InfImp[ApI++]*100+InfImp[ApI++];
										}
										break;
									case 20:
										ApI+=10;break;
									case 21:
										ApI+=10;break;
									case 22:
										ApI+=13;break;
									case 23:
										ApI+=10;break;
									case 24:
										ApI+=10;break;
									case 25:
										ApI+=10;break;
									case 27:
										ApI+=10;break;
									default:
										ErrCom2="Error 15: Informacion de impresion invalida";
										DespErr(1,ErrCom1,ErrCom2);
										FinEjec=false;
										ApI=STotInf;			// TERMINA EL ANALISIS
										break;
								}
							}							// FIN LECTURA DE INF. DE IMPRESION
							// When ranges exist, only pages inside valid ranges stay selected. A
							// range that is reversed, starts below 1 or ends past TotPag is
							// ignored. For example, with 10 pages and ranges 2-5 and 8-20, only
							// pages 2-5 print.
							if (TotPI>0){
								for (i=0; i<TotPag; i++) SeImp[i]=false;
								for (i=0; i<TotPI; i++){
									if (PIini[i]>PIfin[i]) continue;
									if (PIini[i]<1) continue;
									if (PIfin[i]>TotPag) continue;
									for (j=PIini[i]; j<=PIfin[i]; j++) SeImp[j-1]=true;
								}
							}
						}
						break;
					// Completes BufImp[0..15], so a 50 or 52 must come first because BufImp is
					// allocated there. BufImp[0] selects the action. Code 51 also carries an
					// optional plain search text.
					case 51:					// IMPRIMIR /DESPLEGAR
					case 54:					// IMPRIMIR MULTIPLE
						LeerRed(BufImp,0,16);
						Timp=BufImp[0];
						if (oper==51){
							ncar=LeerRed(1);
							Buscar=null;
							if (ncar>0) {
								LeerRed(Buf,0,ncar);
								Buscar=new String(Buf,0,ncar);
							}
						}
						// Type 1 or 5 prints, with a keepalive. Type 4 hides the screen and waits
						// on the viewer. Type 7 uses the data from operation 53 and answers 0 only
						// if Error, Reporte and Enviar all return true, in that order.
						switch (Timp){
							case 1:							// IMPRIMIR /PREIMPRIMIR
							case 5:
								EE=new EspEvento(this);
								EE.inicio();
								IMP=new Impresion(BufImp,InfF,ApPag,SeImp,TotPag,NumIMAE,TotIMA,InfImp,PAN,TColor);
								Buf[0]=2;
								Buf[1]=(byte)IMP.Imprimir();
								EE.fin();
								break;
							case 4:							// DESPLEGAR
								PAN.setVisible(false);
								DSP=new Desplegar(BufImp,InfF,ApPag,SeImp,TotPag,NumIMAE,TotIMA,InfImp,PAN,Buscar,NumBD,TColor);
								EsperaDsp();
								PAN.setVisible(true);
								Buf[0]=2;
								Buf[1]=0;
								break;
							case 7:							// PASAR A VERSION ELECTRONICA
								EE=new EspEvento(this);
								EE.inicio();
								Buf[1]=1;
								COR=new Correo(PAN,DatCorreo);
								if (COR.Error() && COR.Reporte(OpEA,BufImp,InfF,ApPag,SeImp,TotPag,NumIMAE,TotIMA,InfImp,PAN,TColor) && COR.Enviar())
									Buf[1]=0;
								Buf[0]=2;
								EE.fin();
								break;
						}
						// A multiple print with viewing replaces the two-byte acknowledgement with
						// the selected page ranges.
						if (oper!=54 || Timp!=4) SalSocket.write(Buf,0,2);
						else {		// DEVOLUCION ESPECIAL DE PAGINAS SELECCIONADAS
							TotPI=0;
							for (i=0; i<10; i++){
								PIini[i]=0;
								PIfin[i]=0;
							}
							for (i=0; i<TotPag; i++){
								if (SeImp[i]){
									if (PIini[TotPI]==0) PIini[TotPI]=i+1;
									if (PIini[TotPI]!=0) PIfin[TotPI]=i+1;
								}else{
									if (PIini[TotPI]!=0) TotPI++;
									if (TotPI==10) break;
								}
							}
							if (TotPI<10 && PIini[TotPI]!=1 && PIfin[TotPI]!=0) TotPI++;
							Buf[0]=(byte)(4*TotPI+4);
							Buf[2]=(byte)IndPI;
							Buf[3]=(byte)TotPI;
							for (i=0,j=4; i<TotPI; i++){
								Buf[j++]=(byte)(PIini[i]/100);
								Buf[j++]=(byte)(PIini[i]%100);
								Buf[j++]=(byte)(PIfin[i]/100);
								Buf[j++]=(byte)(PIfin[i]%100);
							}
							SalSocket.write(Buf,0,4*TotPI+4);
						}
						break;
					// Stores data for a later type-7 print: OpEA, an optional transformed search
					// text, and 12 length-prefixed fields. An empty field is stored as null.
					case 53:
						OpEA=LeerRed(1);					// LECTURA DE DATOS PARA EL REPORTE ELECTRONICO
						ncar=LeerRed(1);
						if (ncar>0){
							LeerRedX(Buf,0,ncar);
							Buscar=new String(Buf,0,ncar);
						}
						for (i=0; i<12; i++){
							ncar=LeerRed(1);
							DatCorreo[i]=null;
							if (ncar>0){
								LeerRedX(Buf,0,ncar);
								DatCorreo[i]=new String(Buf,0,ncar);
							}
						}
						break;
					// Each colour must carry index 20 plus its position; for example, the second
					// colour carries 21. A mismatch shows a dialog, but the colour is still stored
					// and the loop continues.
					case 57:									// DEFINIR COLOR POR ELS
						int ncol=LeerRed(1);
						TColor=new Color[ncol];
						for (i=0; i<ncol; i++){
							j=LeerRed(1);
							TColor[i]=new Color(LeerRed(2),LeerRed(2),LeerRed(2));
							if (j-20!=i){
								ErrCom2="Error 17: Operacion con error 57";
								DespErr(1,ErrCom1,ErrCom2);
							}
						}
						break;
					// Every temporary-data code calls InicioTEM first. This one reads three
					// optional strings, each null when its length is zero. Success replies 3, 0
					// and the temporary number; failure sends the length-carrying block from
					// ErrorTemporal.
					case 60:					// ABRIR UN TEMPORAL
						PAN.InicioTEM();
						ind=LeerRed(1);
						ncar=LeerRed(1);
						if (ncar>0){
							LeerRedX(Buf,0,ncar);
							NomArc=new String(Buf,0,ncar);
						}else NomArc=null;
						ncar=LeerRed(1);
						if (ncar>0){
							LeerRedX(Buf,0,ncar);
							NomDir=new String(Buf,0,ncar);
						}else NomDir=null;
						ncar=LeerRed(1);
						if (ncar>0){
							LeerRedX(Buf,0,ncar);
							LetD=new String(Buf,0,ncar);
						}else LetD=null;
						EE=new EspEvento(this);
						EE.inicio();
						if (!PAN.TEM.AbrirTemporal(ind,NomArc,NomDir,LetD)){
							EE.fin();
							EE=null;
							ncar=PAN.TEM.ErrorTemporal(1,Buf);
							SalSocket.write(Buf,0,ncar);
							break;
						}
						EE.fin();
						Buf[0]=3;
						Buf[1]=0;
						Buf[2]=(byte)PAN.TEM.SacarNumT();
						SalSocket.write(Buf,0,3);
						break;
					case 61:						// CERRAR UN TEMPORAL
						PAN.InicioTEM();
						int NumT=LeerRed(3);
						if (!PAN.TEM.CerrarTemporal(NumT)){
							ncar=PAN.TEM.ErrorTemporal(1,Buf);
							SalSocket.write(Buf,0,ncar);
							break;
						}
						Buf[0]=2;
						Buf[1]=0;
						SalSocket.write(Buf,0,2);
						break;
					case 62:						// ESCRIBIR UN TEMPORAL
						PAN.InicioTEM();
						NumT=LeerRed(3);
						ncar=LeerRed(2);
						LeerRedX(Buf,0,ncar);
						if (!PAN.TEM.EscribirTemporal(NumT,ncar,Buf)){
							ncar=PAN.TEM.ErrorTemporal(1,Buf);
							SalSocket.write(Buf,0,ncar);
							break;
						}
						Buf[0]=2;
						Buf[1]=0;
						SalSocket.write(Buf,0,2);
						break;
					// The data is already at Buf[6]. The header gives the total length ncar+6 and
					// the data length, each as base-100 pairs; for example, 150 bytes gives 1, 56,
					// 0, 0, 1, 50. A negative length sends the fixed reply 0, 4, 0, 1.
					case 63:						// LEER UN TEMPORAL
						PAN.InicioTEM();
						NumT=LeerRed(3);
						ncar=LeerRed(2);
						if (!PAN.TEM.LeerTemporal(NumT,ncar,Buf)){
							ncar=PAN.TEM.ErrorTemporal(2,Buf);
							SalSocket.write(Buf,0,ncar);
							break;
						}
						ncar=PAN.TEM.SacarLonT();
						if (ncar<0){
							Buf[0]=0;
							Buf[1]=4;
							Buf[2]=0;
							Buf[3]=1;
							SalSocket.write(Buf,0,4);
							break;
						}
						Buf[0]=(byte)((ncar+6)/100);
						Buf[1]=(byte)((ncar+6)%100);
						Buf[2]=0;
						Buf[3]=0;
						Buf[4]=(byte)(ncar/100);
						Buf[5]=(byte)(ncar%100);
						for (i=0; i<ncar; i++) Buf[i+6]=ConvX(Buf[i+6]);
						SalSocket.write(Buf,0,ncar+6);
						break;
					case 64:						// ASOCIAR DATOS TEMPORALES CON PAGINA DE FA
						PAN.InicioTEM();
						NumT=LeerRed(3);
						int NumIma=LeerRed(4);
						if (!PAN.TEM.EscTemIMA(NumT,NumIma)){
							ncar=PAN.TEM.ErrorTemporal(1,Buf);
							SalSocket.write(Buf,0,ncar);
							break;
						}
						Buf[0]=2;
						Buf[1]=0;
						SalSocket.write(Buf,0,2);
						break;
					// After the 6-byte header, the image follows in blocks of up to 512 bytes.
					// Each block is prefixed by its length plus 2 in base 100. For example, 1000
					// bytes is sent as a block with prefix 5, 14 and then one with prefix 4, 90.
					case 65:							// ENVIAR PAGINA DE FA CON TEMPORALES
						PAN.InicioTEM();
						NumT=LeerRed(3);
						NumIma=LeerRed(4);
						if (!PAN.TEM.LecTemIMA(NumT,NumIma,Buf)){
							ncar=PAN.TEM.ErrorTemporal(1,Buf);
							SalSocket.write(Buf,0,ncar);
							break;
						}
						SalSocket.write(Buf,0,6);
						int LonIma=PAN.LonNumIMA(NumIma);
						byte InfIma[]=PAN.InfNumIMA(NumIma);
						i=0;
						while (LonIma>0){
							ncl=512;
							if (ncl>LonIma) ncl=LonIma;
							Buf[0]=(byte)((ncl+2)/100);
							Buf[1]=(byte)((ncl+2)%100);
							for (j=0; j<ncl; j++) Buf[j+2]=InfIma[i++];
							SalSocket.write(Buf,0,ncl+2);
							LonIma-=ncl;
						}
						break;
					// ind 1 opens a new ImpDir, 2 writes to it and 3 closes it under a keepalive.
					// Codes 2 and 3 rely on the ImpDir from an earlier open. Every case replies
					// with ErrorID's block.
					case 68:					// MANEJO DE IMPORTACION Y EXPORTACION
						ind=LeerRed(1);
						ncar=LeerRed(1);
						if (ncar>0) LeerRedX(Buf,0,ncar);
						switch (ind){
							case 1:						// ABRIR
								ID=new ImpDir();
								NomArc=new String(Buf,0,ncar);
								ID.AbrirID(NomArc);
								break;
							case 2:						// ESCRIBIR
								ID.EscribirID(ncar,Buf);
								break;
							case 3:						// CERRAR
								EE=new EspEvento(this);
								EE.inicio();
								ID.CerrarID();
								EE.fin();
								break;
						}
						ncar=ID.ErrorID(Buf);
						SalSocket.write(Buf,0,ncar);
						break;
					case 70:					// LEER INF. DE LOS NUMIMA Y ASI GRABAR
						NumIma=LeerRed(4);
						// Two base-100 pairs combined: the bytes 1, 23, 45, 67 give 123*10000+4567
						// = 1234567.
						LonIma=LeerRed(2)*10000+LeerRed(2);
						InfIma=new byte[LonIma];
						i=0;
						int LonImaL=LonIma;
						while (LonImaL>0){
							ncl=1024;
							if (ncl>LonImaL) ncl=LonImaL;
							LeerRed(InfIma,i,ncl);
							i+=ncl;
							LonImaL-=ncl;
						}
						Buf[0]=2;
						Buf[1]=PAN.NuevaIMAE(NumIma,LonIma,InfIma);
						SalSocket.write(Buf,0,2);
						break;
					case 71:					// BORRAR UN NUMIMA VIRTUAL
						NumIma=LeerRed(4);
						Buf[0]=2;
						Buf[1]=PAN.BorrarIMAE(NumIma);
						SalSocket.write(Buf,0,2);
						break;
					// Flag byte: bit 0 sets IndEA and bit 1 sets IndER, while Ind/8 gives IndAC.
					// For example, 11 gives both flags true and IndAC 1.
					case 72:					// DEFINIR IMAGEN DE UN AREA
						na=LeerRed(3);
						nc=LeerRed(4);
						NumIma=LeerRed(4);
						int Ind=LeerRed(1);
						int PorAce=LeerRed(1);
						IndEA=IndER=false;
						if ((Ind&0x1)!=0) IndEA=true;
						if ((Ind&0x2)!=0) IndER=true;
						IndAC=Ind/8;
						if (!PAN.DefinirNumIMA(na,nc,NumIma,IndEA,IndER,IndAC,PorAce)){
							ErrCom2=new StringBuffer("Error 16: Imagen a definir invalido").append(na).append("/").append(nc).append("/").append(NumIma).toString();
							DespErr(1,ErrCom1,ErrCom2);
							FinEjec=false;
						}
						break;
					case 73:						// LEER MODIFICACION SOBRE UN NUMIMA
						int TipoLM=LeerRed(1);
						NumIma=LeerRed(4);
						int MedidaX=LeerRed(2);
						int MedidaY=LeerRed(2);
						int NumMar=LeerRed(2);
						int TipoMar=LeerRed(1);
						int DimMar=LeerRed(1);
						int CFMar=LeerRed(1);
						int CMMar=LeerRed(1);
						ncar=LeerRed(1);
						SLet=null;
						if (ncar>0){
							LeerRedX(Buf,0,ncar);
							SLet=new String(Buf,0,ncar);
						}
						ncar=LeerRed(1);
						SDis=null;
						if (ncar>0){
							LeerRedX(Buf,0,ncar);
							SDis=new String(Buf,0,ncar);
						}
						// LecModNumIMA fills a 7-byte reply in Buf. A nonzero Buf[1] is sent at
						// once without waiting for the user.
						PAN.LecModNumIMA(TipoLM,NumIma,SLet,SDis,MedidaX,MedidaY,NumMar,TipoMar,DimMar,CFMar,CMMar,Buf);
						if (Buf[1]!=0){
							SalSocket.write(Buf,0,7);
							break;
						}
						EsperaLMI();
						PAN.InfoLMI(Buf,NumIma);
						SalSocket.write(Buf,0,7);
						// Only when both status bytes are zero do the modified image bytes follow,
						// in the same block format as operation 65.
						if (Buf[1]!=0 || Buf[2]!=0) break;		// NO HUBO MODIFICACION GRABADA
						LonIma=PAN.LonNumIMA(NumIma);
						InfIma=PAN.InfNumIMA(NumIma);
						i=0;
						while (LonIma>0){
							ncl=512;
							if (ncl>LonIma) ncl=LonIma;
							Buf[0]=(byte)((ncl+2)/100);
							Buf[1]=(byte)((ncl+2)%100);
							for (j=0; j<ncl; j++) Buf[j+2]=InfIma[i++];
							SalSocket.write(Buf,0,ncl+2);
							LonIma-=ncl;
						}
						break;
					// Opens a decision case. Codes 81-92 use CAS, so this must come first. The
					// screen stays hidden until code 81 ends the case.
					case 80:					// INICIAR INFORMACION PARA EL CASO
						TotArc=LeerRed(2);
						ncar=LeerRed(1);
						LeerRedX(Buf,0,ncar);
						LetCAS=new String(Buf,0,ncar);
						ncar=LeerRed(1);
						LeerRedX(Buf,0,ncar);
						LetNomE=new String(Buf,0,ncar);
						RegArc=new int[TotArc];
						NomArc6=new String[TotArc];
						NomArc40=new String[TotArc];
						NGR0=new int[TotArc];
						NumRG=new int[TotArc];
						for (i=0; i<TotArc; i++){
							RegArc[i]=LeerRed(2);
							ncar=LeerRed(1);
							LeerRedX(Buf,0,ncar);
							NomArc6[i]=new String(Buf,0,ncar);
							ncar=LeerRed(1);
							NomArc40[i]=NomArc6[i];
							if (ncar>0){
								LeerRedX(Buf,0,ncar);
								NomArc40[i]=new String(Buf,0,ncar);
							}
							NGR0[i]=LeerRed(1);
							NumRG[i]=LeerRed(1);
						}
						ind=LeerRed(1);
						Salvar=false;
						if (ind==1) Salvar=true;
						TotPS=LeerRed(2);
						ProSal=new String[TotPS];
						for (i=0; i<TotPS; i++){
							ncar=LeerRed(1);
							LeerRedX(Buf,0,ncar);
							ProSal[i]=new String(Buf,0,ncar);
						}
						PAN.setVisible(false);
						CAS=new Cas(LetCAS,LetNomE,TotArc,RegArc,NomArc6,NomArc40,NGR0,NumRG,Salvar,ProSal);
						EsperaCAS();
						RegArc=NumRG=null;
						NomArc6=NomArc40=null;
						ncar=CAS.EnvioELS(Buf);
						SalSocket.write(Buf,0,ncar);
						break;
					case 81:					// TERMINAR INICIAR INFORMACION PARA EL CASO
						if (CAS!=null){
							CAS.TerminarCAS();
							CAS=null;
							PAN.setVisible(true);
						}
						break;
					case 82:					// INFORMACION EXP~ARGER
					case 83:					// INFORMACION EXP~ARGER NVA.VERSION
						// BitLL joins two bytes as a*32+b; for example, 2 and 5 give 69. The
						// client waits only when DefRG returns true, but it always replies.
						Ap=LeerRed(1);
						TotRG=LeerRed(2);
						NumRG=new int[TotRG];
						BitLL=new int[TotRG];
						NumRGD=new int[TotRG];
						NomRG=new String[TotRG];
						NumVar=new int[TotRG];
						for (i=0; i<TotRG; i++){
							NumRG[i]=LeerRed(1);
							BitLL[i]=LeerRed(1)*32+LeerRed(1);
							NumRGD[i]=LeerRed(1);
							ncar=LeerRed(1);
							LeerRedX(Buf,0,ncar);
							NomRG[i]=new String(Buf,0,ncar);
							NumVar[i]=LeerRed(2);
						}
						if (CAS.DefRG(Ap,TotRG,NumRG,BitLL,NumRGD,NomRG,NumVar))
							EsperaCAS();
						NumRG=NumVar=null;
						NomRG=null;
						ncar=CAS.EnvioELS(Buf);
						SalSocket.write(Buf,0,ncar);
						break;
					case 84:					// VAR./ VAR-I / VAR-G / MAC-X / FUN-X
					case 85:					// DEFINIR NIVEL DE ACUMULADOR DE DECISION
						Ap=LeerRed(1);
						TotVar=LeerRed(2);
						RegVar=new int[TotVar];
						NomVar=new String[TotVar];
						NumAIG=new int[TotVar];
						RegVIG=new int[TotVar];
						NumLL=new int[TotVar];
						NVGLL=new int[TotVar];
						for (i=0; i<TotVar; i++){
							RegVar[i]=LeerRed(2);
							ncar=LeerRed(1);
							LeerRedX(Buf,0,ncar);
							NomVar[i]=new String(Buf,0,ncar);
							NumAIG[i]=LeerRed(2);
							RegVIG[i]=LeerRed(2);
							NumLL[i]=LeerRed(1);
							NVGLL[i]=LeerRed(1);
						}
						if (CAS.DefVar(Ap,TotVar,RegVar,NomVar,NumAIG,RegVIG,NumLL,NVGLL))
							EsperaCAS();
						RegVar=null;
						NomVar=null;
						NumAIG=RegVIG=null;
						ncar=CAS.EnvioELS(Buf);
						SalSocket.write(Buf,0,ncar);
						break;
					case 86:					// SELECCION TABLAS y BASES
						CAS.InfoSelTE();
						EsperaCAS();
						ncar=CAS.EnvioELS(Buf);
						SalSocket.write(Buf,0,ncar);
						break;	
					// Codes 87-90 only pass a selection to CAS and send no reply.
					case 87:
						Ap=LeerRed(1);
						Caso=LeerRed(1);
						ApD=LeerRed(1);
						ApN=LeerRed(1);
						ncar=LeerRed(1);
						LeerRedX(Buf,0,ncar);
						NomArc6S=new String(Buf,0,ncar);
						ncar=LeerRed(1);
						NomArc40S=NomArc6S;
						if (ncar>0){
							LeerRedX(Buf,0,ncar);
							NomArc40S=new String(Buf,0,ncar);
						}
						CAS.InfoArcSel(Ap,Caso,ApD,ApN,NomArc6S,NomArc40S);
						break;
					case 88:
						Ap=LeerRed(1);
						Caso=LeerRed(1);
						ApD=LeerRed(1);
						ApN=LeerRed(1);
						NumRx=LeerRed(1);
						ncar=LeerRed(1);
						LeerRedX(Buf,0,ncar);
						NomRx=new String(Buf,0,ncar);
						CAS.InfoRecSel(Ap,Caso,ApD,ApN,NumRx,NomRx);
						break;
					case 89:					// INFORMACION VARIABLE DE USO PARA DECISION
						Ap=LeerRed(1);
						Caso=LeerRed(1);
						ApD=LeerRed(1);
						ApN=LeerRed(1);
						ncar=LeerRed(1);
						LeerRedX(Buf,0,ncar);
						NomPro=new String(Buf,0,ncar);
						ncar=LeerRed(1);
						LeerRedX(Buf,0,ncar);
						NomVS=new String(Buf,0,ncar);
						ncar=LeerRed(1);
						LetImp=NomVS;
						if (ncar>0){
							LeerRedX(Buf,0,ncar);
							LetImp=new String(Buf,0,ncar);
						}
						Tipo=LeerRed(1);
						DecLon=LeerRed(1);
						LonCE=LeerRed(1);
						CAS.InfoVarSel(Ap,Caso,ApD,ApN,NomPro,NomVS,LetImp,Tipo,DecLon,LonCE);
						break;
					case 90:
						Ap=LeerRed(1);
						Caso=LeerRed(1);
						ApD=LeerRed(1);
						ApN=LeerRed(1);
						CAS.InfoSelQ(Ap,Caso,ApD,ApN);
						break;
					case 91:						// INFORMACION DE TABLA
						Ap=LeerRed(1);
						ApN=LeerRed(1);
						ncar=LeerRed(1);
						LeerRedX(Buf,0,ncar);
						NomTab=new String(Buf,0,ncar);
						NCB=LeerRed(1);
						TCB=new int[NCB];
						for (i=0; i<NCB; i++) TCB[i]=LeerRed(1);
						RenTab=LeerRed(2);
						T1c=new String[RenTab];
						T2c=new String[RenTab];
						for (i=0; i<RenTab; i++){
							ncar=LeerRed(1);
							LeerRedX(Buf,0,ncar);
							T1c[i]=new String(Buf,0,ncar);
							ncar=LeerRed(1);
							LeerRedX(Buf,0,ncar);
							T2c[i]=new String(Buf,0,ncar);
						}
						CAS.InfoTabla(Ap,ApN,NomTab,TCB,T1c,T2c);
						break;
					// Each file block carries optional disk and link texts, two variable lists and
					// an optional segment, followed by the accumulator file names. GeneraPrograma
					// fills a 6-byte header and returns the program bytes.
					case 92:						// INFORMACION LOCAL-LLAVE PARA PROGRAMA Y
						ncar=LeerRed(1);			// GENERACION DE PROGRAMA
						LeerRedX(Buf,0,ncar);
						PrgFin=new String(Buf,0,ncar);
						TotArc=LeerRed(1);
						for (i=0; i<TotArc; i++){
							Ap=LeerRed(1);
							NGLL=LeerRed(1);
							Disco=null;
							ncar=LeerRed(1);
							if (ncar>0){
								LeerRedX(Buf,0,ncar);
								Disco=new String(Buf,0,ncar);
							}
							Liga=null;
							ncar=LeerRed(1);
							if (ncar>0){
								LeerRedX(Buf,0,ncar);
								Liga=new String(Buf,0,ncar);
							}
							TotVar=LeerRed(1);
							IGV1=new String[TotVar];
							IGV2=new String[TotVar];
							TipoX=new boolean[TotVar];
							for (j=0; j<TotVar; j++){
								ncar=LeerRed(1);
								LeerRedX(Buf,0,ncar);
								IGV1[j]=new String(Buf,0,ncar);
								ind=LeerRed(1);
								if (ind==0) TipoX[j]=false;
								else TipoX[j]=true;
								ncar=LeerRed(1);
								LeerRedX(Buf,0,ncar);
								IGV2[j]=new String(Buf,0,ncar);
							}
							TotVar=LeerRed(1);
							NomVar=new String[TotVar];
							AreaCom=new boolean[TotVar];
							for (j=0; j<TotVar; j++){
								ncar=LeerRed(1);
								LeerRedX(Buf,0,ncar);
								NomVar[j]=new String(Buf,0,ncar);
								ind=LeerRed(1);
								if (ind==0) AreaCom[j]=false;
								else AreaCom[j]=true;
							}
							Seg=null;
							ncar=LeerRed(1);
							if (ncar>0) {
								LeerRedX(Buf,0,ncar);
								Seg=new String(Buf,0,ncar);
							}
							CAS.InfoLL(Ap,NGLL,Disco,Liga,Seg,NomVar,AreaCom,IGV1,IGV2,TipoX);
						}
						TotAC=LeerRed(1);
						NomAC=new String[TotAC];
						for (j=0; j<TotAC; j++){		// LEER INFORMACION DE LOS ARCHIVOS DE ACUMULADORES
							ncar=LeerRed(1);
							LeerRedX(Buf,0,ncar);
							NomAC[j]=new String(Buf,0,ncar);
						}
						InfPrg=CAS.GeneraPrograma(NomAC,PrgFin,Buf);
						SalSocket.write(Buf,0,6);
						i=0;
						// Read before the block loop overwrites Buf. The header bytes 1-3 are
						// base-100 digits: 1, 2, 3 give 10203 bytes.
						LonPrg=Buf[1]*10000+Buf[2]*100+Buf[3];
						while (LonPrg>0){
							ncl=512;
							if (ncl>LonPrg) ncl=LonPrg;
							Buf[0]=(byte)((ncl+2)/100);
							Buf[1]=(byte)((ncl+2)%100);
							for (j=0; j<ncl; j++) Buf[j+2]=InfPrg[i++];
							SalSocket.write(Buf,0,ncl+2);
							LonPrg-=ncl;
						}
						break;
					// The icon length is four base-100 digits: 0, 1, 50, 0 give 15000. The raw
					// bytes become an ImageIcon shown by PB.
					case 99:					// UTILIZACION DE UN ICONO
						LeerRed(Buf,0,4);
						int LonI=Buf[0]*1000000+Buf[1]*10000+Buf[2]*100+Buf[3];
						byte InfIco[]=new byte[LonI];
						i=0;
						while (LonI>0){
							ncl=1024;
							if (ncl>LonI) ncl=LonI;
							LeerRed(InfIco,i,ncl);
							i+=ncl;
							LonI-=ncl;
						}
						ImageIcon Ico=new ImageIcon(InfIco);
						PB.DespIco(Ico);
						break;
					// An unknown code ends the session: the dialog shows the previous and current
					// codes, then the socket and screen are closed. The standalone program exits.
					default:
						ErrCom2=new StringBuffer("Error 17: Operacion con error ").append(soper).append("  ").append(oper).toString();
						DespErr(1,ErrCom1,ErrCom2);
						SocketHost.close();
						SocketHost=null;
						PAN.FinPantalla();
						FinEjec=false;
						if (!EsApplet) System.exit(0);
						break;
				}
			}catch(IOException errs){
				TerminaError(errs);
			}
		}
	}
	/**
	 * Reads exactly nb bytes, then transforms them in order, advancing nis once per byte.
	 */
	private void LeerRedX(byte[] Buf,int bi,int nb) throws IOException{
		LeerRed(Buf,bi,nb);
		for (int i=0,j=bi; i<nb; i++,j++) Buf[j]=ConvX(Buf[j]);
	}
	/**
	 * The key doubles modulo 107 before each use; for example, 60 becomes 120-107 = 13. Bytes with
	 * the high bit set pass through unchanged but still advance the key. Because the key stays
	 * within 1..106, the result stays within 0..127.
	 */
	public static byte ConvX(byte bc){
		nis+=nis;
		if (nis>107) nis-=107;
		if (bc<0 || bc>127) return bc;
		return (byte)(bc^nis);
	}
	/**
	 * Works like the byte form but in place over Inf[ap..ap+ncar-1], using its own key nisx.
	 */
	public static void ConvX(int ncar,byte[] Inf,int ap){
		for (int i=ap; i<ap+ncar; i++){
			nisx+=nisx;
			if (nisx>107) nisx-=107;
			if (Inf[i]<0 || Inf[i]>127) continue;
			Inf[i]=(byte)(Inf[i]^nisx);
		}
	}
	/**
	 * A single read may return fewer bytes than asked, so the method loops until nb bytes have
	 * arrived.
	 */
	private void LeerRed(byte Buf[],int bi,int nb) throws IOException{		// LEER BYTES DE LA RED; UN ERROR TERMINA EN run
		while (nb>0){
			int bl=EntSocket.read(Buf,bi,nb);
			if (bl==-1) throw new EOFException();
			bi+=bl;
			nb-=bl;
		}
	}
	/**
	 * Op 1 reads one byte. Op 2 reads two base-100 bytes, so 3, 7 give 307. Ops 3 and 4 are the
	 * same two forms minus one. An I/O error goes to TerminaError and returns 0. At end of stream
	 * read() gives -1, which as an operation code reaches run's default branch.
	 */
	private int LeerRed(int Op){		// LEER UN VALOR NUMERICO DE LA RED
		int val=0;
		try{
			switch (Op){
				case 1:val=EntSocket.read();break;
				case 2:val=EntSocket.read()*100+EntSocket.read();break;
				case 3:val=EntSocket.read()-1;break;
				case 4:val=EntSocket.read()*100+EntSocket.read()-1;break;
			}
		}catch(IOException errs){
			TerminaError(errs);
		}
		return val;
	}
	/**
	 * Keepalive: sends one or two zero bytes. It is called both by the loop thread and by
	 * EspEvento.
	 */
	private void EscribirRed(int op){		// RESPONDE CON 0
		byte Buf[]=new byte[2];
		Buf[0]=0;
		Buf[1]=0;
		try{
			if (op==1) SalSocket.write(Buf,0,1);
			if (op==2) SalSocket.write(Buf,0,2);
		}catch(IOException errs){
			TerminaError(errs);
		}
	}
	/**
	 * Shows the dialog, ends the screen and clears FinEjec; the standalone program then exits.
	 */
	private void TerminaError(IOException errs){ 	// TERMINA CUALQUIER PROCESO
		if (ParmSis.SacarIdioma()) ErrCom1="No se puede comunicar con HOST";
		  else ErrCom1="Read/Write error from/to HOST";
		ErrCom2=errs.toString();
		DespErr(1,ErrCom1,ErrCom2);				// TERMINA AUN CUANDO NO SE HAYA
		PAN.FinPantalla();		// INICIADO EL MODO OPERACION NORMAL.
		FinEjec=false;
		if (!EsApplet) System.exit(0);
	}
	/**
	 * Four base-100 digit bytes: 0, 2, 50, 7 give 25007.
	 */
	private int PasaInt(byte[] Inf,int Pos){
		return Inf[Pos]*1000000+Inf[Pos+1]*10000+Inf[Pos+2]*100+Inf[Pos+3];
	}
	private String LeerPantalla(int reng,int col,int lon,boolean ast,boolean noe){
		PB.IniLeerPBase(reng,col,lon,ast,noe);
		EsperaP();
		return PB.PasaLeerPBase();
	}
	/**
	 * Polls once per second while TerLeerPBase stays true. Once more than 30 seconds have
	 * accumulated, it sends one zero byte and starts counting again.
	 */
	private void EsperaP(){						// ESPERA QUE EXPIRE LA ESPERA DE LECTURA
		int seg=0;
		while (PB.TerLeerPBase()){
			seg+=EsperaTiempo(1000);
			if (seg>30){
				EscribirRed(1);
				seg=0;
			}
		}
	}
	private void EsperaP(int i){			// ESPERA UN MINIMO DE i SEGUNDOS
		EsperaTiempo(i*1000);
	}
	/**
	 * Sleeps t milliseconds and returns how many whole periods actually passed, at least 1. For
	 * example, t=1000 with 2500 ms elapsed returns 2. An interrupt ends the sleep early, which is
	 * how EspEvento.fin wakes its thread.
	 */
	public int EsperaTiempo(int t){
		int seg=1;
		long TiempoInicio=System.currentTimeMillis();
		try{
			Thread.sleep(t);
		}catch(InterruptedException e){}
		long TiempoFinal=System.currentTimeMillis();
		int dif=(int)((TiempoFinal-TiempoInicio)/t);
		if (dif>1) seg=dif;
		return seg;
	}
	/**
	 * Polls every 700 ms. After more than 45 periods, it sends two zero bytes.
	 */
	private void EsperaLec(int na){
		int seg=0;
		while (PAN.LecturaTerm(na)){
			seg+=EsperaTiempo(700);
			if (seg>45){
				EscribirRed(2);
				seg=0;
			}
		}
	}
	private void EsperaCon(int na){
		int seg=0;
		while (PAN.ConfirmarTerm(na)){
			seg+=EsperaTiempo(1000);
			if (seg>30){
				EscribirRed(1);
				seg=0;
			}
		}
	}
	/**
	 * Polls every 100 ms, so its limit of 300 periods is about 30 seconds.
	 */
	private void EsperaPag(int na){
		int seg=0;
		while (PAN.PaginaTerm(na)){
			seg+=EsperaTiempo(100);
			if (seg>300){
				EscribirRed(1);
				seg=0;
			}
		}
	}
	private void EsperaDsp(){
		int seg=0;
		while (!DSP.Termina()){
			seg+=EsperaTiempo(1000);
			if (seg>30){
				EscribirRed(1);
				seg=0;
			}
		}
	}
	private void EsperaLMI(){
		int seg=0;
		while (!PAN.TerminoLMI()){
			seg+=EsperaTiempo(1000);
			if (seg>30){
				EscribirRed(1);
				seg=0;
			}
		}
	}
	private void EsperaCAS(){
		int seg=0;
		while (!CAS.HayExpCAS()){
			seg+=EsperaTiempo(1000);
			if (seg>30){
				EscribirRed(1);
				seg=0;
			}
		}
	}
	/**
	 * Types 1 and 3 show an error dialog, and type 2 asks yes or no with an extra prompt line. Any
	 * type other than 1 lowercases both texts. A second text of 50 or more characters is split at
	 * the first space from lon/2 through lon/2+9, or at lon/2+10 if there is none. Returns 2 for
	 * yes, 1 for no and 0 otherwise.
	 */
	public int DespErr(int Tipo,String Let1,String Let2){
		String Let[];
		if (Tipo!=1){
			Let1=Let1.toLowerCase();
			Let2=Let2.toLowerCase();
		}
		int lon=Let2.length();
		if (lon>=50){
			if (Tipo==2) Let=new String[4];
			else Let=new String[3];
			Let[0]=Let1;
			int i;
			for (i=lon/2; i<lon/2+10; i++) if (Let2.charAt(i)==' ') break;
			Let[1]=Let2.substring(0,i);
			Let[2]=Let2.substring(i);
			if (Tipo==2) Let[3]="Se cancela el diagnostico SI/NO:";
		}else{
			if (Tipo==2) Let=new String[3];
			else Let=new String[2];
			Let[0]=Let1;
			Let[1]=Let2;
			if (Tipo==2) Let[2]="Se cancela el diagnostico SI/NO:";
		}
		String Titulo;
		int i;
		switch (Tipo){
			case 1:
			case 3:
				if (ParmSis.SacarIdioma()) Titulo="Error Cancelacion";
				else Titulo="Cancelation error";
				JOptionPane.showMessageDialog(PAN,Let,Titulo,
												JOptionPane.ERROR_MESSAGE);
				break;
			case 2:
				if (ParmSis.SacarIdioma()) Titulo="Error informativo";
				else Titulo="Informative error";
				i=JOptionPane.showConfirmDialog(PAN,Let,Titulo,
													JOptionPane.YES_NO_OPTION,
													JOptionPane.INFORMATION_MESSAGE);
				if (i==JOptionPane.YES_OPTION) return 2;
				if (i==JOptionPane.NO_OPTION) return 1;
				break;
		}
		return 0;
	}
	/**
	 * Sends keepalives while run is blocked on a long task: inicio before the task and fin after
	 * it. fin interrupts the sleep and joins, so no keepalive is written after it returns. A
	 * Thread can start only once, so each task needs a new instance.
	 */
	static class EspEvento extends Thread{		// MANTIENE VIVA LA COMUNICACION MIENTRAS DURA UN EVENTO
		boolean EventoActivo;
		final Sisinf Principal;
		public EspEvento(Sisinf sisinf){
			Principal=sisinf;
		}
		public void inicio(){
			EventoActivo=true;
			start();
		}
		public void fin(){
			EventoActivo=false;
			interrupt();
			try {
				join();
			}catch (InterruptedException e) {}
		}
		public void run(){
			int seg=0;
			while(EventoActivo){
				seg+=Principal.EsperaTiempo(1000);
				if (seg>30){
					Principal.EscribirRed(1);
					seg=0;
				}
			}
		}
	}
	/**
	 * Pads the arguments to at least two entries, so with no arguments the host is null. It then
	 * calls init and start as a browser would.
	 */
	public static void main(String args[]){
		if (args==null){
			System.out.println("Faltan argumentos/NO arguments");
			System.exit(1);
		}
		int i=args.length;
		if (i<2) i=2;
		String Pars[]=new String[i];				// DETERMINA LOS PARAMTROS DEL MAIN
		for (i=0; i<args.length; i++) Pars[i]=args[i];
		Sisinf CP=new Sisinf(Pars);
		CP.init();
		CP.start();
	}
}
