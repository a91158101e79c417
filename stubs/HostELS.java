import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

//#################################################################
//#  STAND-IN: NO ES EL HOST ELS. Un host de prueba que escucha   #
//#  en loopback, acepta un Sisinf, imprime el saludo (VerJava,   #
//#  nis, programa) y juega un guion de operaciones; imprime las  #
//#  respuestas. Uso: java stubs/HostELS.java PUERTO GUION        #
//#                                                               #
//#  GUION, un paso por renglon ('#' comentario):                 #
//#   1 v ...  cada v en un byte          (LeerRed(1))            #
//#   2 v ...  cada v en dos bytes base 100 (LeerRed(2))          #
//#   3 v ...  cada v como un byte de v+1 (LeerRed(3))            #
//#   4 v ...  cada v en dos bytes base 100 de v+1 (LeerRed(4))   #
//#   t TEXTO  el texto en claro          (LeerRed(byte[]...))    #
//#   x TEXTO  el texto como lo decodifica LeerRedX (ConvX)       #
//#   T TEXTO / X TEXTO  su longitud en un byte, luego como t / x #
//#   y TEXTO  el texto de un reporte (op 52): ConvX con nisx, que #
//#            empieza en 50 y vuelve a 50 con el paso Y          #
//#   f ARCHIVO  los bytes del archivo                            #
//#   p MS     pausa de MS milisegundos                           #
//#   r K [D]  lee una respuesta: longitud en K bytes (1, o 2 en  #
//#            base 100), sin los ceros de EscribirRed; los bytes #
//#            desde D pasan por ConvX; imprime "R: bytes | texto"#
//#            (D negativo: el texto desde -D, sin ConvX)         #
//#   n N      lee una respuesta de N bytes sin longitud ([1,cod])#
//#   c        cierra la salida: el cliente lee el fin            #
//#  Al terminar el guion espera a que el cliente cierre.         #
//#################################################################

public class HostELS{
	private int nis,nisx=50;
	private InputStream Ent;
	private OutputStream Sal;
	private PrintStream Imp;
	private Socket Con;

	public static void main(String[] args) throws IOException{
		ServerSocket SS=new ServerSocket(Integer.parseInt(args[0]),1,InetAddress.getLoopbackAddress());
		new HostELS().Jugar(SS,Files.readAllLines(Paths.get(args[1])),System.out);
	}
	public void Jugar(ServerSocket SS,List<String> Guion,PrintStream Imp) throws IOException{
		this.Imp=Imp;
		try (Socket S=SS.accept()){
			SS.close();
			Con=S;
			Ent=S.getInputStream();
			Sal=S.getOutputStream();
			int lon=Leer();
			int ver=Leer();
			nis=Leer();
			byte Prog[]=Ent.readNBytes(lon-3);
			Imp.println("saludo: VerJava "+ver+" nis "+nis+" programa "+new String(Prog));
			for (String Ren: Guion) Paso(Ren);
			while (Ent.read()!=-1);
			Imp.println("cerrado");
		}catch(IOException e){
			Imp.println("cerrado: "+e);
		}
		Imp.flush();
	}
	private int Leer() throws IOException{
		int b=Ent.read();
		if (b==-1) throw new IOException("fin de la conexion");
		return b;
	}
	private byte ConvX(byte bc){
		nis+=nis;
		if (nis>107) nis-=107;
		if (bc<0) return bc;
		return (byte)(bc^nis);
	}
	private void Paso(String Ren) throws IOException{
		if (Ren.isBlank() || Ren.startsWith("#")) return;
		String Op=Ren.substring(0,1);
		String Arg=Ren.length()>2? Ren.substring(2): "";
		String Num[]=Arg.trim().split("\\s+");
		switch (Op){
			case "1": case "2": case "3": case "4":
				for (String N: Num){
					int v=Integer.parseInt(N)+(Op.equals("3") || Op.equals("4")? 1: 0);
					if (Op.equals("1") || Op.equals("3")) Sal.write(v);
					else Sal.write(new byte[]{(byte)(v/100),(byte)(v%100)});
				}
				break;
			case "Y":
				nisx=50;
				break;
			case "y":
				for (byte b: Arg.getBytes()){
					nisx+=nisx;
					if (nisx>107) nisx-=107;
					Sal.write(b<0? b: b^nisx);
				}
				break;
			case "T": case "X":
				Sal.write(Arg.getBytes().length);
			case "t": case "x":
				byte B[]=Arg.getBytes();
				if (Op.equalsIgnoreCase("x")) for (int i=0; i<B.length; i++) B[i]=ConvX(B[i]);
				Sal.write(B);
				break;
			case "f":
				Sal.write(Files.readAllBytes(Paths.get(Arg)));
				break;
			case "c":
				Con.shutdownOutput();
				return;
			case "p":
				Sal.flush();
				try{Thread.sleep(Integer.parseInt(Num[0]));}catch(InterruptedException e){}
				break;
			case "n":
				int b;
				while ((b=Leer())==0);
				StringBuilder Let=new StringBuilder("R: ").append(b);
				for (int i=1; i<Integer.parseInt(Num[0]); i++) Let.append(' ').append((byte)Leer());
				Imp.println(Let);
				break;
			case "r":
				Respuesta(Integer.parseInt(Num[0]),Num.length>1? Integer.parseInt(Num[1]): 0);
				break;
			default:
				throw new IOException("paso desconocido: "+Ren);
		}
		Sal.flush();
	}
	private void Respuesta(int K,int Desde) throws IOException{
		int lon;
		do{
			lon=Leer();
			if (K==2) lon=lon*100+Leer();
		}while (lon==0);
		byte R[]=new byte[lon];
		R[0]=(byte)lon;
		if (K==2){
			R[0]=(byte)(lon/100);
			R[1]=(byte)(lon%100);
		}
		for (int i=K; i<lon; i++) R[i]=(byte)Leer();
		StringBuilder Let=new StringBuilder("R:");
		for (int i=0; i<lon; i++) Let.append(' ').append(R[i]);
		if (Desde<0) Desde=-Desde;
		else if (Desde>0) for (int i=Desde; i<lon; i++) R[i]=ConvX(R[i]);
		if (Desde>0 && Desde<lon){
			Let.append(" | ").append(new String(R,Desde,lon-Desde));
		}
		Imp.println(Let);
	}
}
