/*
 * Tests the program's temporary files: plain text files, file choosers with extension filters, the
 * PAR parameter file, digital seals and XML checks for CFD documents, SQL through JDBC, and row
 * export. The fragments Abrir, Escribir, Cerrar and Leer build the host commands, and Par writes
 * parameter lines to PAR ahead of the operation that uses them. Keys and a certificate are made
 * with the openssl command line in the temporary folder, and signatures are checked with the
 * standard Java security classes.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.security.Signature;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Base64;

import javax.swing.JFileChooser;
import javax.swing.JDialog;
import javax.swing.SwingUtilities;
import java.awt.Window;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class TemporalTest{
	@TempDir File Dir;
	@AfterEach void Fin() throws Exception{Anfitrion.Cerrar();}

	/**
	 * Bien=false adds " 2" to the r line. Every call that passes false expects an error or a
	 * cancel.
	 */
	static String Abrir(int ile,String Nom,Object Dir,boolean Bien){
		return "1 60\n1 "+ile+"\nX "+Nom+"\nX "+Dir+"\n1 0\nr 1"+(Bien? "": " 2")+"\n";
	}
	/**
	 * The text length goes on its own line, before the x line that carries the text.
	 */
	static String Escribir(int NumT,String Let,boolean Bien){
		return "1 62\n1 "+NumT+"\n2 "+Let.length()+"\nx "+Let+"\nr 1"+(Bien? "": " 2")+"\n";
	}
	static String Cerrar(int NumT){return "1 61\n1 "+NumT+"\nr 1\n";}
	/**
	 * n is the number of characters asked for in one read.
	 */
	static String Leer(int NumT,int n){return "1 63\n1 "+NumT+"\n2 "+n+"\nr 2 6\n";}
	static String Par(String... Lineas){return Par(1,Lineas);}
	static String Par(int n,String... Lineas){	// n: EL NUMERO DE TEMPORAL QUE LE TOCA
		// PAR is opened with 2, the mode these tests use for writing.
		String G=Abrir(2,"PAR","<PAR>",true);
		for (String L: Lineas) G+=Escribir(n,L,true);
		return G+Cerrar(n);
	}
	static String Fin="1 4 1";

	@Test void ArchivoSencilloEscritoYLeido() throws Exception{
		Anfitrion A=Anfitrion.Correr(Abrir(2,"prueba.txt",Dir,true)+Escribir(1,"Hola",true)+Escribir(1,"Adios",true)+Cerrar(1)
			+Abrir(1,"prueba.txt",Dir,true)+Leer(1,80)+Leer(1,80)+Leer(1,80)+Cerrar(1)+Fin);
		A.Esperar("cerrado");
		// Each line written is stored with CRLF, as the last check on the file shows.
		assertTrue(A.Salida().contains("R: 3 0 1\nR: 2 0\nR: 2 0\nR: 2 0\nR: 3 0 1\nR: 0 10 0 0 0 4"));
		assertTrue(A.Salida().contains("| Hola\nR: 0 11 0 0 0 5"));
		// The third read, after Adios, gets R: 0 4 0 1 with no text.
		assertTrue(A.Salida().contains("| Adios\nR: 0 4 0 1\nR: 2 0\n"));
		assertEquals("Hola\r\nAdios\r\n",Files.readString(new File(Dir,"prueba.txt").toPath()));
	}
	/**
	 * Looks every 100 ms, up to 200 times or about 20 seconds, for a showing dialog that holds a
	 * file chooser.
	 */
	static JFileChooser Selector() throws Exception{
		for (int i=0; i<200; i++){
			for (Window W: Window.getWindows())
				if (W instanceof JDialog && W.isShowing() && Anfitrion.Buscar((JDialog)W,JFileChooser.class)!=null)
					return Anfitrion.Buscar((JDialog)W,JFileChooser.class);
			Thread.sleep(100);
		}
		throw new AssertionError("no hay selector");
	}
	@Test void PatronDeExtensionFiltraYSePuedeCancelar() throws Exception{
		Files.writeString(new File(Dir,"a.txt").toPath(),"Linea\r\n");
		new File(Dir,"b.png").createNewFile();
		new File(Dir,"sub").mkdir();
		Anfitrion A=Anfitrion.Correr(Abrir(1,"*.txt",Dir,true)+Leer(1,80)+Abrir(1,"*.txt",Dir,false)+Fin);
		JFileChooser FC=Selector();
		assertTrue(FC.getFileFilter() instanceof Filtro);
		// The filter accepts .txt files and folders, so sub can still be opened, and refuses other
		// extensions.
		assertTrue(FC.getFileFilter().accept(new File(Dir,"a.txt")) && FC.getFileFilter().accept(new File(Dir,"sub")));
		assertFalse(FC.getFileFilter().accept(new File(Dir,"b.png")));
		SwingUtilities.invokeAndWait(()->{FC.setSelectedFile(new File(Dir,"a.txt")); FC.approveSelection();});
		A.Esperar("| Linea");
		JFileChooser FC2=Selector();
		SwingUtilities.invokeAndWait(()->FC2.cancelSelection());
		// Cancelling the second chooser answers with R: 29 2 and this message.
		assertTrue(A.Esperar("| Abrir cancelado por usuario").startsWith("R: 29 2 "));
		A.Esperar("cerrado");
	}
	@Test void ParametrosParSusErroresYDriverQueNoEsta() throws Exception{
		Anfitrion A=Anfitrion.Correr(Abrir(2,"PAR","<PAR>",true)+Escribir(1,"<JDBC-DRIVER> no.hay.Driver",true)
			+Escribir(1,"<FOO> x",false)+Cerrar(1)+Abrir(1,"PAR","<PAR>",false)+Abrir(2,"SQL","<SQL>",false)+Fin);
		// A bad PAR line is refused with R: 31 18. Reopening PAR to read fails with R: 27 15, and
		// the missing driver reports 80.
		assertTrue(A.Esperar("| Parametro no es valido<FOO> x").startsWith("R: 31 18 "));
		assertTrue(A.Esperar("| <PAR> debe ser /ESCRITURA").startsWith("R: 27 15 "));
		assertTrue(A.Esperar("| No se puede cargar driver: no.hay.Driver").contains(" 80 "));
		A.Esperar("cerrado");
	}
	/**
	 * Three openssl commands: a self-signed RSA certificate with key k.pem, the certificate as DER
	 * in c.cer, and the key as password-protected PKCS#8 DER in k.key. Each must exit 0. Splitting
	 * on single spaces works only because no argument contains a space.
	 */
	void Llaves() throws Exception{
		String D=Dir.getPath();
		for (String C: new String[]{"openssl req -x509 -newkey rsa:2048 -nodes -keyout "+D+"/k.pem -out "+D+"/c.pem -days 2 -subj /CN=Prueba -set_serial 0x3030303031",
				"openssl x509 -in "+D+"/c.pem -outform DER -out "+D+"/c.cer",
				"openssl pkcs8 -topk8 -in "+D+"/k.pem -outform DER -out "+D+"/k.key -v1 PBE-SHA1-3DES -passout pass:secreto"})
			assertEquals(0,new ProcessBuilder(C.split(" ")).redirectErrorStream(true).start().waitFor());
	}
	/**
	 * The text after the first "| " of a reply, trimmed.
	 */
	static String Texto(String R){return R.substring(R.indexOf("| ")+2).trim();}
	@Test void SelloDigitalDeCFD() throws Exception{
		Llaves();
		String Orig="||2.2|A|1|2026-12-11T10:00:00|1160.00||";
		// PAR gives the key folder, name and password and the certificate folder and name. Then
		// CER.CFD is read, CO.CFD receives Orig, and SD.CFD is read.
		Anfitrion A=Anfitrion.Correr(Par("<DIR-LLP> "+Dir,"<NOM-LLP> k.key","<PWD-LLP> secreto","<DIR-CER> "+Dir,"<NOM-CER> c.cer")
			+Abrir(1,"CER.CFD","<CFD>",true)+Leer(1,2000)+Cerrar(1)+Abrir(2,"CO.CFD","<CFD>",true)+Escribir(1,Orig,true)+Cerrar(1)
			+Abrir(1,"SD.CFD","<CFD>",true)+Leer(1,2000)+Cerrar(1)+Fin);
		A.Esperar("cerrado");
		// The first R: 20 5 reply carries the certificate and the second the seal.
		String R[]=A.Salida().lines().filter(L->L.startsWith("R: 20 5 ")).toArray(String[]::new);
		byte Cer[]=Files.readAllBytes(new File(Dir,"c.cer").toPath());
		assertEquals(Base64.getEncoder().encodeToString(Cer),Texto(R[0]));
		X509Certificate X=(X509Certificate)CertificateFactory.getInstance("X.509").generateCertificate(new java.io.ByteArrayInputStream(Cer));
		Signature S=Signature.getInstance("SHA1withRSA");
		S.initVerify(X.getPublicKey());
		S.update(Orig.getBytes("UTF-8"));
		// The seal must verify as SHA1withRSA over the UTF-8 bytes of Orig, using the
		// certificate's public key.
		assertTrue(S.verify(Base64.getDecoder().decode(Texto(R[1]))));
	}
	String Cfd(String Total,String Sello) throws Exception{		// CFD 2.2 MINIMO; SIN Sello LO SELLA CON k.pem
		// Seconds are kept and fractions dropped.
		String F=java.time.LocalDateTime.now().withNano(0).format(java.time.format.DateTimeFormatter.ISO_LOCAL_DATE_TIME);	// CON SEGUNDOS
		if (Sello==null){
			// The chain joins the values in the order they appear in the XML, leaving out sello,
			// noCertificado and certificado.
			String Cad="||2.2|77|"+F+"|1|2026|ingreso|UNA|1000.00|"+Total+"|EFECTIVO|MEXICO|AAA010101AAA|Emisor SA|Reforma|Centro|DF|Mexico|06600|XAXX010101000|Mexico||";
			// Strips the PEM armour lines and all whitespace, leaving Base64 that must decode as a
			// PKCS#8 key.
			String Pem=Files.readString(new File(Dir,"k.pem").toPath()).replaceAll("-----[A-Z ]+-----|\\s","");
			Signature S=Signature.getInstance("SHA1withRSA");
			S.initSign(java.security.KeyFactory.getInstance("RSA").generatePrivate(new java.security.spec.PKCS8EncodedKeySpec(Base64.getDecoder().decode(Pem))));
			S.update(Cad.getBytes("UTF-8"));
			Sello=Base64.getEncoder().encodeToString(S.sign());
		}
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><Comprobante version=\"2.2\" folio=\"77\" fecha=\""+F+"\" noAprobacion=\"1\" "
			+"anoAprobacion=\"2026\" tipoDeComprobante=\"ingreso\" formaDePago=\"UNA\" subTotal=\"1000.00\" total=\""+Total+"\" "
			+"metodoDePago=\"EFECTIVO\" LugarExpedicion=\"MEXICO\" sello=\""+Sello+"\" noCertificado=\"00001\" certificado=\""
			+Base64.getEncoder().encodeToString(Files.readAllBytes(new File(Dir,"c.cer").toPath()))+"\"><Emisor rfc=\"AAA010101AAA\" "
			+"nombre=\"Emisor SA\"><DomicilioFiscal calle=\"Reforma\" municipio=\"Centro\" estado=\"DF\" pais=\"Mexico\" "
			+"codigoPostal=\"06600\"/></Emisor><Receptor rfc=\"XAXX010101000\"><Domicilio pais=\"Mexico\"/></Receptor></Comprobante>";
	}
	@Test void ValidacionYEscrituraDeCFDEnXML() throws Exception{
		Llaves();
		String Bueno=Cfd("1160.00",null);
		Files.writeString(new File(Dir,"cfd.xml").toPath(),Bueno);
		// malo.xml changes the total after signing, so its seal no longer matches.
		Files.writeString(new File(Dir,"malo.xml").toPath(),Bueno.replace("total=\"1160.00\"","total=\"1170.00\""));
		// E wraps the XML between two <n> length markers and is written in two halves split at its
		// midpoint.
		String E="<"+Bueno.length()+">"+Bueno+"<"+Bueno.length()+">";
		int m=E.length()/2;
		Anfitrion A=Anfitrion.Correr(Par("<DIR-CFD> "+Dir,"<NOM-CFD> cfd.xml","<CAN-ERR> SI")
			+Abrir(2,"DEF.XML","<XML>",true)+Escribir(1,"C,Comprobante,U,folio,total",true)+Escribir(1,"C,Emisor,U,rfc,nombre",true)+Cerrar(1)
			+Abrir(1,"CFD.XML","<XML>",true)+Cerrar(1)+Abrir(1,"VAL.XML","<XML>",true)+Leer(1,80)+Leer(1,80)+Leer(1,80)+Cerrar(1)
			+Par("<NOM-CFD> malo.xml")+Abrir(1,"CFD.XML","<XML>",false)
			+Par("<NOM-CFD> sal.xml")+Abrir(2,"CFD.XML","<XML>",true)+Escribir(1,E.substring(0,m),true)+Escribir(1,E.substring(m),true)
			+Cerrar(1)+Fin);		// EL CFD.XML QUE FALLO DEJO LIBRE SU LUGAR
		A.Esperar("cerrado");
		// The VAL.XML reads give 0, then folio and total, then rfc and name, following the two
		// DEF.XML lines.
		assertTrue(A.Salida().contains("| 0\n"));
		assertTrue(A.Salida().contains("| 77,1160.00\n"));
		assertTrue(A.Salida().contains("| AAA010101AAA,Emisor SA\n"));
		assertTrue(A.Esperar("| Sello no es valido").startsWith("R: 20 51 "));
		// sal.xml must equal the XML exactly, without the markers.
		assertEquals(Bueno,Files.readString(new File(Dir,"sal.xml").toPath()));
	}
	@Test void ClaveEquivocadaOVentanaDeClaveCerradaEsError21() throws Exception{
		Llaves();
		Anfitrion A=Anfitrion.Correr(Par("<DIR-LLP> "+Dir,"<NOM-LLP> k.key","<PWD-LLP> mala")+Abrir(1,"CER.CFD","<CFD>",false)+Fin);
		// A wrong password gives R: 25 21.
		assertTrue(A.Esperar("| Password no es correcto").startsWith("R: 25 21 "));
		Anfitrion.Cerrar();
		// With no PWD-LLP line a password dialog appears, and closing it gives the same error.
		A=Anfitrion.Correr(Par("<DIR-LLP> "+Dir,"<NOM-LLP> k.key")+Abrir(1,"CER.CFD","<CFD>",false)+Fin);
		JDialog D=Anfitrion.Ventana("Comprobante Fiscal Digital");
		SwingUtilities.invokeAndWait(()->D.dispatchEvent(new java.awt.event.WindowEvent(D,java.awt.event.WindowEvent.WINDOW_CLOSING)));
		assertTrue(A.Esperar("| Password no es correcto").startsWith("R: 25 21 "));
	}
	@Test void RepeticionesDeMasCertificadoCanceladoYFechaSinSegundos() throws Exception{
		// Two RegimenFiscal elements are more than MAX-RN 1 allows.
		Files.writeString(new File(Dir,"rep.xml").toPath(),"<Comprobante><Emisor><RegimenFiscal Regimen=\"A\"/><RegimenFiscal Regimen=\"B\"/></Emisor></Comprobante>");
		Llaves();
		// Seal x, with the certificate attribute removed afterwards.
		Files.writeString(new File(Dir,"sincer.xml").toPath(),Cfd("1160.00","x").replaceAll(" certificado=\"[^\"]*\"",""));
		Files.writeString(new File(Dir,"sinseg.xml").toPath(),Cfd("1160.00","x").replaceAll("fecha=\"[^\"]*\"","fecha=\"2026-12-11T10:00\""));
		Anfitrion A=Anfitrion.Correr(Par("<DIR-CFD> "+Dir,"<NOM-CFD> rep.xml","<MAX-RN> 1")+Abrir(2,"DEF.XML","<XML>",true)+Cerrar(1)
			+Abrir(1,"CFD.XML","<XML>",false)+Par("<NOM-CFD> sincer.xml","<CAN-ERR> NO")+Abrir(1,"CFD.XML","<XML>",true)+Cerrar(1)
			+Abrir(1,"VAL.XML","<XML>",true)+Leer(1,80)+Cerrar(1)+Par("<NOM-CFD> sinseg.xml")+Abrir(1,"CFD.XML","<XML>",false)+Fin);
		assertTrue(A.Esperar("| Error <XML> mas de <MAX-RN> RegimenFiscal").startsWith("R: 43 41 "));
		// The file without a certificate brings up a chooser. Cancelling it and then the message
		// dialog lets the script go on.
		JFileChooser FC=Selector();
		SwingUtilities.invokeAndWait(()->FC.cancelSelection());
		Anfitrion.Oprimir(Anfitrion.Dialogo("Abrir cancelado por usuario"),0);
		A.Esperar("| C");		// VAL.XML: 67, SIN CERTIFICADO
		// The date without seconds fails with StringIndexOutOfBounds, and 46 is the third word of
		// that reply.
		assertEquals("46",A.Esperar("| java.lang.StringIndexOutOfBounds").split(" ")[2]);
		A.Esperar("cerrado");
	}
	@Test void ConsultasYActualizacionesSQL() throws Exception{
		// H2 in-memory database. D lines carry the SQL and an E line follows each statement. The S
		// lines fill the three ? marks in order, and the C lines name the query's columns with
		// their host forms.
		Anfitrion A=Anfitrion.Correr(Par("<JDBC-DRIVER> org.h2.Driver","<JDBC-URL> jdbc:h2:mem:sisinf","<JDBC-USER> sa")
			+Abrir(2,"SQL","<SQL>",true)
			+Escribir(1,"U",true)+Escribir(1,"D,CREATE TABLE T(NOMBRE VARCHAR(10),SALDO DECIMAL(10,2),FECHA DATE)",true)+Escribir(1,"E",true)
			+Escribir(1,"U",true)+Escribir(1,"D,INSERT INTO T VALUES('Ana',-12.5,DATE '2026-12-11')",true)+Escribir(1,"E",true)
			+Escribir(1,"U",true)+Escribir(1,"D,INSERT INTO T VALUES(NULL,NULL,NULL)",true)+Escribir(1,"E",true)
			+Escribir(1,"U",true)+Escribir(1,"D,INSERT INTO T VALUES(?,?,?)",true)+Escribir(1,"P",true)
			+Escribir(1,"S,VARCHAR,X,10,Luis",true)+Escribir(1,"S,DECIMAL,N2,2,7.25",true)+Escribir(1,"S,DATE,F,01/02/26",true)+Escribir(1,"E",true)
			+Escribir(1,"S,VARCHAR,X,10,Eva",true)+Escribir(1,"S,DECIMAL,N2,2,3",true)+Escribir(1,"S,DATE,F,31/12/25",true)+Escribir(1,"E",true)
			+Escribir(1,"Q",true)+Escribir(1,"C,NOMBRE,VARCHAR,X,10",true)+Escribir(1,"C,SALDO,DECIMAL,N2,2",true)+Escribir(1,"C,FECHA,DATE,F",true)
			+Escribir(1,"D,SELECT * FROM T ORDER BY FECHA",true)+Escribir(1,"E",true)
			+Abrir(1,"SQL","<SQL>",true)+Leer(2,80)+Leer(2,80)+Leer(2,80)+Leer(2,80)+Leer(2,80)+Cerrar(2)+Cerrar(1)+Fin);
		A.Esperar("cerrado");
		assertTrue(A.Salida().contains("| "+" ".repeat(10)+"0".repeat(16)+"\n"));		// NULL: BLANCOS Y CEROS
		// Eva's 3 becomes 00000300 with two decimals.
		assertTrue(A.Salida().contains("| Eva       0000030020251231\n"));
		assertTrue(A.Salida().contains("| Luis      0000072520260201\n"));
		// The rows come back sorted by date, with Ana last, and the fifth read gets the end reply
		// R: 0 4 0 1.
		assertTrue(A.Salida().contains("| Ana       0000125}20261211\nR: 0 4 0 1\n"));
	}
	@Test void ExportarRenglones() throws Exception{
		File F=new File(Dir,"exp.txt");
		// Op 68 with 1 names the file, 2 adds the lines uno and dos, and 3 ends. Each line is
		// written with CRLF.
		Anfitrion A=Anfitrion.Correr("1 68\n1 1\nX "+F+"\nr 1\n1 68\n1 2\nX uno\nr 1\n1 68\n1 2\nX dos\nr 1\n1 68\n1 3\n1 0\nr 1\n"+Fin);
		A.Esperar("cerrado");
		assertTrue(A.Salida().contains("R: 2 0\nR: 2 0\nR: 2 0\nR: 2 0\n"));
		assertEquals("uno\r\ndos\r\n",Files.readString(F.toPath()));
	}
}
