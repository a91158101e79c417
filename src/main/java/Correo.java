/*
 * Builds an email from the DatCorreo fields, with the report pages kept in SeImp attached as
 * images, and sends it over SMTP. Reporte renders each kept page through Impresion into JPEG or
 * PNG bytes and stores them in Anexos. Enviar then attaches those bytes, using the same Ext for
 * the MIME type and the file names. Error is true only when the server, sender and recipients are
 * all non-empty.
 */
import java.awt.Color;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Properties;

import javax.imageio.ImageIO;

import jakarta.mail.Message;
import jakarta.mail.MessagingException;
import jakarta.mail.Session;
import jakarta.mail.Transport;
import jakarta.mail.internet.InternetAddress;
import jakarta.mail.internet.MimeBodyPart;
import jakarta.mail.internet.MimeMessage;
import jakarta.mail.internet.MimeMultipart;
import jakarta.mail.util.ByteArrayDataSource;
import jakarta.activation.DataHandler;

//#################################################################
//#   C o r r e o : VERSION ELECTRONICA DEL REPORTE (op 51 tipo 7)#
//#   DatCorreo (op 53): 0 servidor SMTP, 1 puerto, 2 usuario,    #
//#   3 clave, 4 remitente, 5 destinatarios (separados por coma), #
//#   6 copias, 7 asunto, 8 texto, 9 nombre de los anexos, 10 TLS #
//#   ("SI" la inicia), 11 sin uso.                               #
//#   Reporte: una imagen por pagina de SeImp, OpEA 2 JPEG, si no #
//#   PNG. Error() es true cuando los datos permiten un correo.   #
//#################################################################

class Correo{
	private String Dat[];
	private ArrayList<byte[]> Anexos=new ArrayList<byte[]>();
	private String Ext;

	Correo(Pantalla PAN,String DatCorreo[]){
		Dat=DatCorreo;
	}
	/**
	 * A null field reads as empty and every field is trimmed, so the tests below treat blank text
	 * as absent.
	 */
	private String D(int i){return Dat[i]==null? "": Dat[i].trim();}
	boolean Error(){
		return D(0).length()>0 && D(4).length()>0 && D(5).length()>0;
	}
	boolean Reporte(int OpEA,byte BufImp[],byte InfF[],int ApPag[],boolean SeImp[],int TotPag,int NumIMAE[],
			int TotIMA,byte InfImp[],Pantalla PAN,Color TColor[]){
		Impresion IMP=new Impresion(BufImp,InfF,ApPag,SeImp,TotPag,NumIMAE,TotIMA,InfImp,PAN,TColor);
		// OpEA 2 gives JPEG, and any other value gives PNG.
		Ext=OpEA==2? "jpg": "png";
		try{
			for (int Pag: IMP.Paginas()){
				ByteArrayOutputStream S=new ByteArrayOutputStream();
				// At scale 0.5, a portrait A4 page of 2100 x 2970 becomes a 1050 x 1485 image.
				ImageIO.write(IMP.Imagen(Pag,0.5),Ext,S);
				Anexos.add(S.toByteArray());
			}
		}catch(IOException e){
			return false;
		}
		// Returns false after an encoder error or when no page is kept.
		return Anexos.size()>0;
	}
	boolean Enviar(){
		Properties P=new Properties();
		P.put("mail.smtp.host",D(0));
		if (D(1).length()>0) P.put("mail.smtp.port",D(1));
		if (D(10).equals("SI")) P.put("mail.smtp.starttls.enable","true");
		// A user name turns on SMTP authentication and selects the send call that passes user and
		// password D(3).
		if (D(2).length()>0) P.put("mail.smtp.auth","true");
		try{
			MimeMessage M=new MimeMessage(Session.getInstance(P));
			M.setFrom(new InternetAddress(D(4)));
			M.setRecipients(Message.RecipientType.TO,InternetAddress.parse(D(5)));
			if (D(6).length()>0) M.setRecipients(Message.RecipientType.CC,InternetAddress.parse(D(6)));
			M.setSubject(D(7));
			MimeMultipart MM=new MimeMultipart();
			MimeBodyPart T=new MimeBodyPart();
			T.setText(D(8));
			MM.addBodyPart(T);
			// Attachments are named Nom-1.ext, Nom-2.ext and so on, with "reporte" when field 9 is
			// blank.
			String Nom=D(9).length()>0? D(9): "reporte";
			for (int i=0; i<Anexos.size(); i++){
				MimeBodyPart A=new MimeBodyPart();
				A.setDataHandler(new DataHandler(new ByteArrayDataSource(Anexos.get(i),"image/"+(Ext.equals("jpg")? "jpeg": "png"))));
				A.setFileName(Nom+"-"+(i+1)+"."+Ext);
				MM.addBodyPart(A);
			}
			M.setContent(MM);
			if (D(2).length()>0) Transport.send(M,D(2),D(3));
			else Transport.send(M);
		}catch(MessagingException e){
			// Any messaging failure, such as an address that does not parse or a failed
			// connection, returns false.
			return false;
		}
		return true;
	}
}
