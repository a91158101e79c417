/*
 * Manages up to 20 numbered channels that a host program opens, reads record by record, writes and
 * closes. Each channel is backed either by a plain file or by a special process chosen through the
 * directory name: signing a comprobante (CFD), validating a CFD.XML file and serving its bytes
 * (PXC), settings (PAR), export definitions and values (DEF.XML/VAL.XML), or a JDBC bridge (TSQL).
 * The parallel arrays indexed by slot hold the stream, mode, image type, length, process code and
 * a pending end-of-file flag, and the inner classes share these tables and report failures through
 * TemNErr and TemSErr. Callers open with AbrirTemporal and get the slot from SacarNumT, then call
 * LeerTemporal or EscribirTemporal, which dispatch on ProcE, and finish with CerrarTemporal. Read
 * records are placed at offset 6 of the caller's buffer, and SacarLonT gives their length.
 */
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.security.GeneralSecurityException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.SignatureException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Statement;
import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;

import org.apache.commons.ssl.PKCS8Key;
import org.xml.sax.Attributes;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

class Temporal
{
  /**
   * Per-slot streams: TemLec is set for a slot opened for reading and TemEsc for one opened for
   * writing; special processes may leave both null.
   */
  private FileInputStream[] TemLec;
  private FileOutputStream[] TemEsc;
  /**
   * Slot mode: 0 free, 1 read, 2 write. Every open method hands out the first entry that is 0.
   */
  private int[] TemUso;
  /**
   * Image type taken from the extension when a plain file is opened: 1 jpg, 2 png, 3 gif, 0
   * otherwise. It is passed to IMA on image transfers.
   */
  private int[] TemTip;
  /**
   * File length at open time, cast to int; LecTemIMA passes it to IMA.
   */
  private int[] LonArc;
  /**
   * Process code that LeerTemporal, EscribirTemporal and CerrarTemporal dispatch on: 0 plain file,
   * 1 CFD, 2 CFD.XML, 3 plain XML written as UTF-8, 4 PAR, 5 DEF.XML, 6 VAL.XML, 7 SQL.
   */
  private int[] ProcE;
  /**
   * Set when a read delivered the last data. The next LeerTemporal then reports length -1 and
   * clears the flag, so end of data is signalled one call after the final record.
   */
  private boolean[] TemEof;
  /**
   * Each failure site stores its own number here; ErrorTemporal packs it with TemSErr.
   */
  private int TemNErr;
  public String TemSErr="";
  private String TemSPar="Parametro invalido";
  public String TemSTab="No hay lugar en tablas de temporales";
  public String TemSCan="Abrir cancelado por usuario";
  public String TemSVar="Varios XML al mismo tiempo";
  /**
   * NumT is the slot index plus one of the most recent successful open. TemLon is the length of
   * the last read, or -1 at end of data.
   */
  private int NumT,TemLon;
  /**
   * Parent of every dialog and chooser, and owner of the image table Vima.
   */
  private Pantalla PS;
  private CFD cfd;
  private PXC pxc;
  private PAR par;
  private TSQL tsql;

  /**
   * Creates the 20-slot tables with every slot free. CFD and PAR exist from the start, while
   * AbrirTemporal creates PXC and TSQL on first use.
   */
  public Temporal(Pantalla PS)
  {
    super();
    this.PS=PS;
    TemLec=new FileInputStream[20];
    TemEsc=new FileOutputStream[20];
    TemUso=new int[20];
    TemTip=new int[20];
    LonArc=new int[20];
    TemEof=new boolean[20];
    ProcE=new int[20];
    for(int i=0;i<20;i++) { TemUso[i]=0; ProcE[i]=0; TemEof[i]=false; }
    cfd=new CFD();
    pxc=null;
    par=new PAR();
    tsql=null;
  }

  /**
   * Returns true with the new slot available through SacarNumT, or false with TemNErr and TemSErr
   * set. Special directory names are tested first and hand the request to the matching process.
   * Otherwise a file chooser appears whenever the name or the directory is missing or the name is
   * a "*.ext" pattern, and the chosen or named file is opened in the first free slot.
   */
  public boolean AbrirTemporal(int ile,String NomArc,String NomDir,String LetD)
  {
    //ile : 1-Lectura, 2-Escritura
    //NomArc : nombre del archivo; con "*.ext" se abre el dialogo filtrando por extension
    //NomDir : directorio del archivo, o CFD, <CFD>, <PAR>, <XML> o <SQL> para los procesos especiales
    //LetD : si no es nulo es el letrero en el dialogo

    if((ile!=1)&(ile!=2))
    { TemNErr=1; TemSErr=TemSPar; return false; }
    if((NomDir!=null)&&((NomDir.compareTo("CFD")==0)||(NomDir.compareTo("<CFD>")==0)))
      return cfd.AbrirCFD(ile,NomArc);
    if((NomDir!=null)&&(NomDir.compareTo("<PAR>")==0))
      return par.AbrirPAR(ile);
    // DEF.XML and VAL.XML under <XML> do not touch the file system; AbrirDV only allocates the
    // slot.
    if((NomDir!=null)&&(NomArc!=null)&&(NomDir.compareTo("<XML>")==0)&&
       ((NomArc.compareTo("DEF.XML")==0)||(NomArc.compareTo("VAL.XML")==0)))
    {
      if(pxc==null) pxc=new PXC();
      return pxc.AbrirDV(NomArc,ile);
    }
    boolean EsPXC=false;
    // CFD.XML is a real file whose place comes from the <PAR> settings DirCFD and NomCFD. An empty
    // setting becomes null so the chooser below is shown. EsPXC marks that the file is validated
    // right after it is opened.
    if((NomDir!=null)&&(NomArc!=null)&&(NomDir.compareTo("<XML>")==0)&&(NomArc.compareTo("CFD.XML")==0))
    {
      if(pxc==null) pxc=new PXC();
      EsPXC=true;
      if(par.DirCFD.length()==0) NomDir=null;
      else NomDir=par.DirCFD;
      if(par.NomCFD.length()==0) NomArc=null;
      else NomArc=par.NomCFD;
    }
    if((NomDir!=null)&&(NomDir.compareTo("<SQL>")==0))
    { 
      if(tsql==null) tsql=new TSQL();
      return tsql.AbrirSQL(ile); 
    }
    boolean TieneAst=false; String ext=null;
    // A name such as "*.xml" sets TieneAst and the lowercase extension "xml" for the chooser
    // filter. A name of only "*." is too short and is used as a literal name.
    if((NomArc!=null)&&(NomArc.length()>2)&&(NomArc.charAt(0)=='*')&&(NomArc.charAt(1)=='.'))
    { TieneAst=true; ext=NomArc.substring(2).toLowerCase(); }

    int i,resp; File FS; JFileChooser FC;
    if((NomArc==null)||(NomDir==null)||TieneAst)
    {
      FC=new JFileChooser();
      if((LetD==null)&&(EsPXC==false)) LetD="Seleccione el archivo";
      if((LetD==null)&&EsPXC) LetD="Seleccione el comprobante fiscal digital";
      FC.setDialogTitle(LetD);
      // The directory seeds the chooser only when the name is missing or a pattern; a known name
      // without a directory is preselected instead.
      if((NomDir!=null)&&((NomArc==null)||TieneAst))
        FC.setCurrentDirectory(new File(NomDir));
      if((NomDir==null)&&(NomArc!=null)&&(TieneAst==false))
        FC.setSelectedFile(new File("",NomArc));
      if(TieneAst) FC.setFileFilter(new Filtro(ext));
      if(ile==1) resp=FC.showOpenDialog(PS);
      else resp=FC.showSaveDialog(PS);
      // Any chooser result other than approval (0) counts as a cancel, error 2.
      if(resp!=0)
      { TemNErr=2; TemSErr=TemSCan; return false; }
      FS=FC.getSelectedFile();
      FC=null;
    }
    else FS=new File(NomDir,NomArc);
    // The slot search runs after the dialog, so a full table is only reported once the user has
    // picked a file.
    for(i=0;(i<20)&&(TemUso[i]!=0);i++);
    if(i==20)
    { TemNErr=3; TemSErr=TemSTab; return false; }
    try
    {
      // If the file cannot be opened, error 4 is returned and the slot stays free.
      if(ile==1) TemLec[i]=new FileInputStream(FS);
      else TemEsc[i]=new FileOutputStream(FS);
    }
    catch(FileNotFoundException err)
    { TemNErr=4; TemSErr=err.toString(); return false; }
    TemTip[i]=0;
    String nom=FS.getName().toLowerCase();
    if(nom.endsWith(".gif")) TemTip[i]=3;
    if(nom.endsWith(".jpg")) TemTip[i]=1;
    if(nom.endsWith(".png")) TemTip[i]=2;
    LonArc[i]=(int)FS.length();
    TemUso[i]=ile; ProcE[i]=0;
    // ProcE 3 depends on the name passed in, not on the chosen file. Both "DATA.XML" and the
    // pattern "*.xml" qualify, being longer than 4 and ending in .XML or .xml, so later writes are
    // re-encoded as UTF-8.
    if((NomArc!=null)&&(EsPXC==false))
    {
      int NAL=NomArc.length();
      if((NAL>4)&&(NomArc.startsWith(".XML",NAL-4)))  ProcE[i]=3;
      if((NAL>4)&&(NomArc.startsWith(".xml",NAL-4)))  ProcE[i]=3;
    }
    NumT=i+1;
    // For CFD.XML, AbrirPXC parses and checks the whole file at once. A failure closes the stream
    // and frees the slot, so the caller sees the validation error.
    if(EsPXC&&(pxc.AbrirPXC(i,FS)==false))
    {
      try { TemLec[i].close(); } catch(IOException err) {}
      TemLec[i]=null; TemUso[i]=0; ProcE[i]=0; pxc.SNT=-1;
      return false;
    }
    return true;
  }

  /**
   * Takes the zero-based slot index, while SacarNumT reports the index plus one. The special
   * processes release their own slots. ProcE 2 is the exception: CerrarPXC runs first, writing the
   * buffered XML in write mode, and the stream is then closed here like a plain file.
   */
  public boolean CerrarTemporal(int NumT)
  {
    if(((NumT>=0)&(NumT<=19))&&((TemUso[NumT]==1)||(TemUso[NumT]==2)))
    {
      if(ProcE[NumT]==1)
        return cfd.CerrarCFD(NumT);
      if((ProcE[NumT]==2)&&(pxc.CerrarPXC(NumT)==false))
        return false;
      if(ProcE[NumT]==4)
        return par.CerrarPAR(NumT);
      if(ProcE[NumT]==5)
        return pxc.CerrarDV(NumT);
      if(ProcE[NumT]==6)
        return pxc.CerrarDV(NumT);
      if(ProcE[NumT]==7)
        return tsql.CerrarSQL(NumT);
      try
      {
        // If the close fails, the slot stays marked in use and error 6 is returned.
        if(TemUso[NumT]==1) TemLec[NumT].close();
        else TemEsc[NumT].close();
      }
      catch(IOException err)
      { TemNErr=6; TemSErr=err.toString(); return false; }
      if(TemUso[NumT]==1) TemLec[NumT]=null;
      else TemEsc[NumT]=null;
      TemUso[NumT]=0;
      TemEof[NumT]=false;
      ProcE[NumT]=0;
      return true;
    }
    TemNErr=5; TemSErr=TemSPar;
    return false;
  }

  /**
   * Writes one record of ncar bytes to a write slot. It either passes the record to the slot's
   * process or, for a plain file, adds CR LF.
   */
  public boolean EscribirTemporal(int NumT,int ncar,byte[] Inf)
  {
    if(((NumT>=0)&(NumT<=19))&&(TemUso[NumT]==2))
    {
      if(ProcE[NumT]==1)
        return cfd.EscCFD(NumT,ncar,Inf);
      if(ProcE[NumT]==2)
        return pxc.EscPXC(NumT,ncar,Inf);
      if(ProcE[NumT]==4)
        return par.EscPAR(NumT,ncar,Inf);
      if(ProcE[NumT]==5)
        return pxc.EscDEF(NumT,ncar,Inf);
      if(ProcE[NumT]==7)
        return tsql.EscSQL(NumT,ncar,Inf);
      try
      {
        // CR and LF are stored into Inf at ncar and ncar+1, so the caller's buffer needs two spare
        // bytes; with ncar 5, seven bytes are written.
        Inf[ncar]=13; ncar++; Inf[ncar]=10; ncar++;
        // For ProcE 3 the bytes are decoded with the platform charset and re-encoded as UTF-8, so
        // the bytes written can differ in number from ncar+2.
        if(ProcE[NumT]==3) TemEsc[NumT].write(new String(Inf,0,ncar).getBytes("UTF-8"));
        else TemEsc[NumT].write(Inf,0,ncar);
        return true;
      }
      catch(IOException err)
      {
        TemNErr=8; TemSErr=err.toString();
        return false;
      }
    }
    TemNErr=7; TemSErr=TemSPar;
    return false;
  }

  /**
   * Reads one record into Inf at offset 6 and sets TemLon; -1 means end of data. Plain files are
   * read byte by byte up to CR, end of stream or byte 26. An LF is dropped only as the first byte
   * of a record, which skips the LF of a CR LF pair.
   */
  public boolean LeerTemporal(int NumT,int ncar,byte[] Inf)
  {
    if(((NumT>=0)&(NumT<=19))&&(TemUso[NumT]==1))
    {
      int i,car; boolean FinLec,FinTem;
      // The pending flag is tested before dispatch, so any process can set TemEof to have -1
      // returned on the next call.
      if(TemEof[NumT]==true)
      { TemLon=-1; TemEof[NumT]=false; return true; }
      if(ProcE[NumT]==1)
        return cfd.LecCFD(NumT,ncar,Inf);
      if(ProcE[NumT]==2)
        return pxc.LecPXC(NumT,ncar,Inf);
      if(ProcE[NumT]==6)
        return pxc.LecVAL(NumT,ncar,Inf);
      if(ProcE[NumT]==7)
        return tsql.LecSQL(NumT,ncar,Inf);
      FinLec=false; FinTem=false; i=0;
      while(FinLec==false)
      {
        try { car=TemLec[NumT].read(); }
        catch(IOException err)
        { TemNErr=10; TemSErr=err.toString(); return false; }
        if((car==-1)||(car==26))
        { FinLec=true; FinTem=true; break; }
        if(car==13)
        { FinLec=true; break; }
        // Bytes beyond ncar are still counted, so TemLon can exceed what was stored. With ncar 3
        // and the line ABCDE, Inf holds ABC at 6..8 and TemLon is 5.
        if(((car==10)&&(i==0))==false)
        {
          if(i<ncar) Inf[i+6]=(byte)car;
          i++;
        }
      }
      // Trace for the bytes A B CR LF C and then end of file: the first call returns AB with
      // TemLon 2; the second skips LF, returns C with TemLon 1 and sets TemEof; the third returns
      // -1. An empty final segment returns -1 at once, without setting TemEof.
      if((FinTem==true)&&(i==0))
      { TemLon=-1; return true; }
      if(FinTem==true) TemEof[NumT]=true;
      TemLon=i;
      return true;
    }
    TemNErr=9; TemSErr=TemSPar;
    return false;
  }

  /**
   * Writes image NumIma from the window's table into a write slot through IMA, using the slot's
   * image type. The image entry must exist.
   */
  public boolean EscTemIMA(int NumT,int NumIma)
  {
    if((NumT>=0)&&(NumT<=19)&&(TemUso[NumT]==2)&&(NumIma>=0)&&(NumIma<PS.Vima.length)&&(PS.Vima[NumIma]!=null))
    {
      IMA ima=new IMA(PS.Vima[NumIma].LonIMAE(),PS.Vima[NumIma].InfIMAE());
      if(ima.EscDiscoIMA(this,TemEsc[NumT],TemTip[NumT])==false)
      { TemNErr=12; return false; }
      return true;
    }
    TemNErr=11; TemSErr=TemSPar;
    return false;
  }

  /**
   * Loads an image from a read slot into the empty entry NumIma of the window's table and writes a
   * six-byte header to Buf: 6, 0, then the image length as four base-100 pairs.
   */
  public boolean LecTemIMA(int NumT,int NumIma,byte[] Buf)
  {
    if((NumT>=0)&&(NumT<=19)&&(TemUso[NumT]==1)&&(NumIma>=0)&&(NumIma<PS.Vima.length)&&(PS.Vima[NumIma]==null))
    {
      IMA ima=new IMA();
      if(ima.LecDiscoIMA(this,TemLec[NumT],LonArc[NumT],TemTip[NumT])==false)
      { TemNErr=14; return false; }
      PS.Vima[NumIma]= new IMAE(ima.LonIMA(),ima.InfIMA());
      ima=null;
      int lon=PS.Vima[NumIma].LonIMAE();
      // Example: length 1234567 gives loni 123 and lond 4567, so Buf[2..5] hold 1, 23, 45 and 67;
      // lengths up to 99,999,999 fit.
      int loni=lon/10000; int lond=lon%10000;
      Buf[0]=6; Buf[1]=0; Buf[2]=(byte)(loni/100); Buf[3]=(byte)(loni%100);
      Buf[4]=(byte)(lond/100); Buf[5]=(byte)(lond%100);
      return true;
    }
    TemNErr=13; TemSErr=TemSPar;
    return false;
  }

  /**
   * Packs the last error into Inf and returns its length. The message is cut to 80 characters and
   * each byte passes through Sisinf.ConvX. Op 1 uses a two-byte prefix (total length, error
   * number); any other Op uses four bytes (0, total length, error number, 0). Example: "Parametro
   * invalido" has 18 characters, so Op 1 stores 20 in Inf[0] and returns 20.
   */
  public int ErrorTemporal(int Op,byte[] Inf)
  {
    int ncar=TemSErr.length();
    if(ncar>80) ncar=80;
    byte[] TBuf=TemSErr.getBytes();
    if(Op==1)
    {
      Inf[0]=(byte)(ncar+2);
      Inf[1]=(byte)(TemNErr);
      for(int i=0;i<ncar;i++) Inf[i+2]=Sisinf.ConvX(TBuf[i]);
      return ncar+2;
    }
    Inf[0]=0; Inf[1]=(byte)(ncar+4); Inf[2]=(byte)(TemNErr); Inf[3]=0;
    for(int i=0;i<ncar;i++) Inf[i+4]=Sisinf.ConvX(TBuf[i]);
    return ncar+4;
  }

  /**
   * Reports the slot index plus one of the latest open; the methods that take NumT expect the
   * index itself, 0 to 19.
   */
  public int SacarNumT()
  {
    return NumT;
  }

  public int SacarLonT()
  {
    return TemLon;
  }

  /**
   * Holds settings written through a <PAR> channel. Each written line starts with a tag from
   * VecNPO, and the rest, trimmed, becomes the value. CFD, PXC and TSQL read these fields when
   * they open, so a setting only takes effect if it is written before that open.
   */
  final class PAR
  {
    String DirLLP,NomLLP,PwdLLP; //Directorio, nombre y clave de llave privada
    String DirCER,NomCER; //Directorio y nombre del certificado
    String DirCFD,NomCFD; //Directorio y nombre del cfd
    String DirXSD,NomXSD1,NomXSD2,NomXSD3,NomXSD4,TipXSD; //Directorio y nombres XSD y uri
    /**
     * MaxRN sizes the occurrence dimension of PXC.TabVA and caps the count of each repeating node.
     */
    int    MaxRN;        //Para determinar la multiplicidad en procesos repetitivos
    /**
     * HayLST enables console listing. ValFec and ValNS enable the certificate date and serial
     * checks. CanErr makes a validation failure abort the open instead of showing a dialog and
     * recording ClaveErr. These flags change only on the exact text SI or NO.
     */
    boolean HayLST,ValFec,ValNS,CanErr;
    String Jdrv,Jurl,Juser,Jpwd; //Driver JDBC, su url, usuario y clave
    /**
     * When set, an SQL warning after execution fails the write instead of being shown in a dialog.
     */
    boolean Jerr;
    /**
     * Slot of the open <PAR> channel, -1 when none; CerrarPAR and EscPAR reject any other slot.
     */
    int SNT;
    /**
     * The position of each tag is the case number in EscPAR's switch.
     */
    String[] VecNPO={"<DIR-LLP>","<NOM-LLP>","<PWD-LLP>",
                     "<DIR-CER>","<NOM-CER>","<DIR-CFD>","<NOM-CFD>",
                     "<DIR-XSD>","<NOM-XSD-1>","<NOM-XSD-2>","<NOM-XSD-3>","<NOM-XSD-4>","<TIP-XSD>","<MAX-RN>","<LST>","<VAL-FEC>","<VAL-NS>","<CAN-ERR>",
                     "<JDBC-DRIVER>","<JDBC-URL>","<JDBC-USER>","<JDBC-PASSWORD>","<JDBC-ERROR>"};
    int[] LonNPO;

    public PAR()
    {
      super();
      DirLLP=""; NomLLP=""; PwdLLP="";
      DirCER=""; NomCER="";
      DirCFD=""; NomCFD="";
      DirXSD=""; NomXSD1=""; NomXSD2=""; NomXSD3=""; NomXSD4=""; TipXSD="";
      MaxRN=30; HayLST=false; ValFec=true; ValNS=true; CanErr=true;
      Jdrv=""; Jurl=""; Juser=""; Jpwd="";
      Jerr=false;
      LonNPO=new int[VecNPO.length];
      for(int i=0;i<VecNPO.length;i++)
        LonNPO[i]=VecNPO[i].length();
      SNT=-1;
    }

    /**
     * Only write mode is accepted. The slot gets no stream, because written lines go into the
     * fields above.
     */
    public boolean AbrirPAR(int ile)
    {
      int i;
      if(ile!=2)
      { TemNErr=15; TemSErr="<PAR> debe ser /ESCRITURA"; return false; }
      for(i=0;(i<20)&&(TemUso[i]!=0);i++);
      if(i==20)
      { TemNErr=3; TemSErr=TemSTab; return false; }
      TemUso[i]=ile;
      ProcE[i]=4;
      SNT=i;
      NumT=i+1;
      return true;
    }

    public boolean CerrarPAR(int NumT)
    {
      if(NumT!=SNT)
      { TemNErr=16; TemSErr="Error en secuencia de <PAR>"; return false; }
      SNT=-1;
      TemUso[NumT]=0;
      ProcE[NumT]=0;
      return true;
    }

    /**
     * The first tag that starts the line wins. Example: "<MAX-RN> 50" selects case 13, strips the
     * 8-character tag, trims to "50" and sets MaxRN to 50. A non-numeric value leaves MaxRN
     * unchanged, and a line that is exactly a tag stores an empty value.
     */
    public boolean EscPAR(int NumT,int ncar,byte[] Inf)
    {
      int i;
      String infpar;
      if(NumT!=SNT)
      { TemNErr=17; TemSErr="Error en secuencia de <PAR>"; return false; }
      infpar=new String(Inf,0,ncar);
      for(i=0;i<VecNPO.length;i++) if(infpar.startsWith(VecNPO[i])) break;
      if(i<VecNPO.length)
      {
        if(LonNPO[i]==ncar) infpar="";
        else infpar=infpar.substring(LonNPO[i]).trim();
        switch(i)
        {
          case 0:
            DirLLP=infpar; break;
          case 1:
            NomLLP=infpar; break;
          case 2:
            PwdLLP=infpar; break;
          case 3:
            DirCER=infpar; break;
          case 4:
            NomCER=infpar; break;
          case 5:
            DirCFD=infpar; break;
          case 6:
            NomCFD=infpar; break;
          case 7:
            DirXSD=infpar; break;
          case 8:
            NomXSD1=infpar; break;
          case 9:
            NomXSD2=infpar; break;
          case 10:
            NomXSD3=infpar; break;
          case 11:
            NomXSD4=infpar; break;
          case 12:
            TipXSD=infpar; break;
          case 13:
            try { MaxRN=Integer.parseInt(infpar); }
            catch(NumberFormatException e) {}
            break;
          case 14:
            if(infpar.compareTo("NO")==0) HayLST=false;
            if(infpar.compareTo("SI")==0) HayLST=true;
            break;
          case 15:
            if(infpar.compareTo("NO")==0) ValFec=false;
            if(infpar.compareTo("SI")==0) ValFec=true;
            break;
          case 16:
            if(infpar.compareTo("NO")==0) ValNS=false;
            if(infpar.compareTo("SI")==0) ValNS=true;
            break;
          case 17:
            if(infpar.compareTo("NO")==0) CanErr=false;
            if(infpar.compareTo("SI")==0) CanErr=true;
            break;
          case 18:
            Jdrv=infpar; break;
          case 19:
            Jurl=infpar; break;
          case 20:
            Juser=infpar; break;
          case 21:
            Jpwd=infpar; break;
          case 22:
            if(infpar.compareTo("NO")==0) Jerr=false;
            if(infpar.compareTo("SI")==0) Jerr=true;
            break;
        }
        return true;
      }
      // An unknown tag fails with error 18, and the rejected line is appended to the message.
      TemNErr=18; TemSErr=new StringBuffer("Parametro no es valido").append(infpar).toString();
      return false;
    }
  }

  /**
   * Signs a comprobante through a CFD channel in a fixed order kept in Paso. First the certificate
   * is read (CER.CFD, Paso 1, then 2 on close). Next the original string is written (CO.CFD or
   * COL.CFD, Paso 3, signed on close into Paso 4). Last the Base64 seal is read (SD.CFD, Paso 5,
   * back to 2 on close). The key and algorithms are set up on the first open, and out-of-order
   * calls fail with TemEP.
   */
  final class CFD
  {
    String TemEP;
    boolean ProcLLp;
    PrivateKey PrivKey;
    Signature rsa;
    MessageDigest MD5SHA;
    /**
     * Paso is the step state; SNT is the slot of the open CFD channel, -1 when none.
     */
    int Paso,SNT;
    /**
     * Set by a write in step 3 or a read in step 5; closing CO.CFD or SD.CFD without one fails.
     */
    boolean InfEscCO,InfLecSD;
    /**
     * Base64 seal and its read position; PosSD restarts at 0 for each new signature.
     */
    byte[] SD;
    int PosSD,LonSD;
    /**
     * Key-file password; EsperaPW stays true while the password dialog is open.
     */
    char[] pass;
    boolean EsperaPW;
    /**
     * Counts CO.CFD and COL.CFD opens for the listing header.
     */
    int ProcCOSD;
    /**
     * Base64 alphabet A-Z, a-z, 0-9, + and /, shared by Pasa64 and Regresa64; PXC also decodes
     * through Regresa64.
     */
    char[] Tab64;
    byte[] Cer64;
    /**
     * Certificate in Base64 and its read position. PosCE is never reset, so the certificate is
     * delivered once per CFD object.
     */
    int PosCE,LonCE;
    /**
     * Chosen once from the current year at construction: up to 2010 selects MD5withRSA and MD5,
     * later years SHA1withRSA and SHA-1.
     */
    boolean Fecha10;

    public CFD()
    {
      super();
      TemEP="CFD Instrucciones no en secuencia";
      ProcLLp=false; Paso=0; SNT=-1; InfEscCO=false; InfLecSD=false; PosSD=0; LonSD=0;
      ProcCOSD=0; PosCE=0; LonCE=0;
      Tab64=new char[64];
      int i=0;
      for(char c='A';c<='Z';c++) Tab64[i++]=c;
      for(char c='a';c<='z';c++) Tab64[i++]=c;
      for(char c='0';c<='9';c++) Tab64[i++]=c;
      Tab64[i++]='+';
      Tab64[i++]='/';
      Fecha10=true;
      if(Calendar.getInstance().get(Calendar.YEAR)>2010) Fecha10=false;
    }
    
    /**
     * On the first call this loads the private key. The file comes from <PAR> DirLLP/NomLLP or
     * from a chooser filtered to .key, and the password from <PAR> or a modal dialog. The key is
     * decrypted through PKCS8Key. The name then selects the step and its Paso and mode rules.
     */
    public boolean AbrirCFD(int ile,String NomArc)
    {
      JDialog JD;
      int i;
      if(ProcLLp==false)
      {
        byte[] InfKey;
        File FS;
        if((par.DirLLP.length()==0)||(par.NomLLP.length()==0))
        {
          int resp; JFileChooser FC=new JFileChooser();
          if(par.DirLLP.length()>0)
            FC.setCurrentDirectory(new File(par.DirLLP));
          FC.setDialogTitle("Seleccione el archivo con su llave privada");
          FC.setFileFilter(new Filtro("key"));
          resp=FC.showOpenDialog(PS);
          if(resp!=0)
          { TemNErr=2; TemSErr=TemSCan; return false; }
          FS=FC.getSelectedFile();
        }
        else FS=new File(par.DirLLP,par.NomLLP);
        if(par.PwdLLP.length()==0)
        {
          // This preset password is kept when the dialog is closed or left empty.
          pass="1234".toCharArray();
          EsperaPW=true;
          JD=new JDialog(PS,"Comprobante Fiscal Digital",true);
          JPanel JP=new JPanel(new GridLayout(3,1));
          JLabel JLD=new JLabel("Contraseña de la clave privada:");
          final JPasswordField JTD=new JPasswordField(20);
          JPanel JPB=new JPanel();
          JPB.setLayout(new BoxLayout(JPB,BoxLayout.X_AXIS));
          JButton JB=new JButton("Aceptar");
          // The button keeps the typed password only if it is not empty, then clears EsperaPW and
          // disposes the dialog.
          JB.addActionListener(new ActionListener()
          {
            public void actionPerformed(ActionEvent e)
            {
              char[] res=JTD.getPassword();
              if(res!=null)
                if(res.length>0)
                  pass=res;
              EsperaPW=false;
              JD.dispose();
            }
          });
          JPB.add(Box.createGlue());
          JPB.add(JB);
          JPB.add(Box.createGlue());
          JP.add(JLD); JP.add(JTD); JP.add(JPB);
          JD.addWindowListener(new WindowAdapter()
          {
            public void windowClosing(WindowEvent e) { EsperaPW=false; }
          });
          JD.setContentPane(JP);
          JD.pack(); JD.setLocationRelativeTo(PS); JD.setVisible(true);
          // Waits in one-second steps until the button or the window close clears EsperaPW.
          while(EsperaPW)
          { try { Thread.sleep(1000); } catch(InterruptedException e) {} }
        }
        else pass=par.PwdLLP.toCharArray();
        try
        {
          FileInputStream fis=new FileInputStream(FS);
          InfKey=new byte[fis.available()];
          fis.read(InfKey);
          fis.close();
        }
        catch(IOException err) { TemNErr=20; TemSErr=err.toString(); return false; }
        PKCS8Key pkcs8;
        // Any GeneralSecurityException from decryption is reported as a wrong password, error 21.
        try { pkcs8=new PKCS8Key(InfKey,pass); }
        catch(GeneralSecurityException e)
        { TemNErr=21; TemSErr="Password no es correcto"; return false; }
        PrivateKey PK=pkcs8.getPrivateKey();
        try
        {
          if(Fecha10) rsa=Signature.getInstance("MD5withRSA");
          else rsa=Signature.getInstance("SHA1withRSA");
        }
        catch(NoSuchAlgorithmException nsae) { TemNErr=22; TemSErr=nsae.getMessage(); return false; }
        // The Signature is initialised once and reused; each sign() in CerrarCFD leaves it ready
        // for the next original string.
        try { rsa.initSign(PK); }
        catch(InvalidKeyException ike) { TemNErr=23; TemSErr=ike.getMessage(); return false; }
        try
        {
          if(Fecha10) MD5SHA=MessageDigest.getInstance("MD5");
          else MD5SHA=MessageDigest.getInstance("SHA-1");
        }
        catch(NoSuchAlgorithmException nsae) { TemNErr=24; TemSErr=nsae.getMessage(); return false; }
        // Set only after every step succeeded, so a failed load is tried again on the next open.
        ProcLLp=true;
      }
      // CER.CFD is valid only as the first step (Paso 0) and only in read mode.
      if(NomArc.compareTo("CER.CFD")==0)
      {
        if(Paso!=0)
        { TemNErr=25; TemSErr=TemEP; return false; }
        if(ile==2)
        { TemNErr=26; TemSErr="CFD:CER.CFD debe ser /LECTURA"; return false; }
        byte[] InfCer; File FS;
        if((par.DirCER.length()==0)||(par.NomCER.length()==0))
        {
          int resp; JFileChooser FC=new JFileChooser();
          if(par.DirCER.length()>0)
            FC.setCurrentDirectory(new File(par.DirCER));
          FC.setDialogTitle("Seleccione el archivo con su certificado");
          FC.setFileFilter(new Filtro("cer"));
          resp=FC.showOpenDialog(PS);
          if(resp!=0)
          { TemNErr=2; TemSErr=TemSCan; return false; }
          FS=FC.getSelectedFile();
        }
        else FS=new File(par.DirCER,par.NomCER);
        try
        {
          FileInputStream fis=new FileInputStream(FS);
          InfCer=new byte[fis.available()];
          fis.read(InfCer);
          fis.close();
        }
        catch(IOException err) { TemNErr=27; TemSErr=err.toString(); return false; }
        // The certificate is kept Base64-encoded for LecCFD to hand out.
        Cer64=Pasa64(InfCer); LonCE=Cer64.length;
        Paso=1;
      }
      // CO.CFD or COL.CFD may start a signature from Paso 0, with no certificate read, or from
      // Paso 2. COL.CFD also sets HayLST, so the original string and its digest are listed.
      if((NomArc.compareTo("CO.CFD")==0)||(NomArc.compareTo("COL.CFD")==0))
      {
        if((Paso!=0)&&(Paso!=2))
        { TemNErr=28; TemSErr=TemEP; return false; }
        if(ile==1)
        { TemNErr=29; TemSErr="CFD:CO.CFD debe ser /ESCRITURA"; return false; }
        par.HayLST=false;
        if(NomArc.compareTo("COL.CFD")==0) par.HayLST=true;
        Paso=3;
        ProcCOSD++;
        if(par.HayLST)
        {
          System.out.println(new StringBuffer("************ Proceso: ").append(String.valueOf(ProcCOSD)).toString());
          System.out.println("Cadena original:");
        }
      }
      // SD.CFD is allowed only after a signature was made (Paso 4).
      if(NomArc.compareTo("SD.CFD")==0)
      {
        if(Paso!=4)
        { TemNErr=30; TemSErr=TemEP; return false; }
        if(ile==2)
        { TemNErr=31; TemSErr="CFD:SD.CFD debe ser /LECTURA"; return false; }
        Paso=5;
      }
      for(i=0;(i<20)&&(TemUso[i]!=0);i++);
      if(i==20)
      { TemNErr=3; TemSErr=TemSTab; return false; }
      TemUso[i]=ile;
      ProcE[i]=1;
      SNT=i;
      NumT=i+1;
      return true;
    }

    /**
     * Closes the CFD slot and advances Paso. Closing the original string signs every record
     * written since the key was loaded or since the last signature.
     */
    public boolean CerrarCFD(int NumT)
    {
      byte[] SDX;
      if(NumT!=SNT)
      { TemNErr=32; TemSErr=TemEP; return false; }
      if(Paso==1) Paso=2;
      if(Paso==3)
      {
        if(InfEscCO==false)
        { TemNErr=33; TemSErr="No se escribio la informacíon"; return false; }
        Paso=4;
        InfEscCO=false;
        // sign() returns the raw signature, which SD keeps Base64-encoded for SD.CFD.
        try { SDX=rsa.sign(); }
        catch(SignatureException se) { TemNErr=34; TemSErr=se.getMessage(); return false; }
        PosSD=0;
        SD=Pasa64(SDX);
        LonSD=SD.length;
        if(par.HayLST)
        {
          // digest() returns the hash of the listed records and resets the digest. Each byte
          // becomes two lowercase hex digits; 0x0a prints as "0a".
          byte[] sal=MD5SHA.digest(); int asc; StringBuffer XSal=new StringBuffer();
          for(int i=0;i<sal.length;i++)
          {
            asc=sal[i]&0x0ff;
            if(asc<16) XSal.append('0');
            XSal.append(Integer.toHexString(asc));
          }
          if(Fecha10) System.out.println("MD5 de cadena original:");
          else System.out.println("SHA-1 de cadena original:");
          System.out.println(XSal.toString());
        }
      }
      if(Paso==5)
      {
        if(InfLecSD==false)
        { TemNErr=35; TemSErr="No se leyo la información"; return false; }
        Paso=2; InfLecSD=false;
      }
      SNT=-1;
      TemUso[NumT]=0;
      TemEof[NumT]=false;
      ProcE[NumT]=0;
      return true;
    }

    /**
     * Base64-encodes BEnt three bytes at a time. LonSI counts the data characters and LonBSal the
     * padded length: for 4 input bytes LonSI is 6 and LonBSal 8, so the last group writes two
     * characters followed by "==". The characters are returned as bytes in the platform charset.
     */
    private byte[] Pasa64(byte[] BEnt)
    {
      int LonBEnt=BEnt.length,e0,e1,e2,s0,s1,s2,s3;
      int LonSI=(4*LonBEnt+2)/3; //LonSal sin = para completar
      int LonBSal=((LonBEnt+2)/3)*4;
      char[] CSal=new char[LonBSal];
  
      for(int i=0,j=0;i<LonBEnt;)
      {
        e0=BEnt[i++]&0x0ff;
        e1=0; if(i<LonBEnt) e1=BEnt[i++]&0x0ff;
        e2=0; if(i<LonBEnt) e2=BEnt[i++]&0x0ff;
        s0=e0>>>2; s1=((e0&0x03)<<4)| e1>>>4;
        s2=((e1&0x0F)<<2) | e2>>>6; s3=e2&0x3F;
        CSal[j++]=Tab64[s0]; CSal[j++]=Tab64[s1];
        if(j<LonSI) CSal[j++]=Tab64[s2]; else CSal[j++]='=';
        if(j<LonSI) CSal[j++]=Tab64[s3]; else CSal[j++]='=';
      }
      return new String(CSal).getBytes();
    }

    /**
     * Decodes Base64. Each character before the first '=' is first mapped to its 6-bit value,
     * skipping characters outside Tab64 such as line breaks. Bytes are then rebuilt from groups of
     * four values. lons is the byte count: for 6 values ((6-1)/4)*3+(6-4)-1 = 4, and for 8 values
     * it is 6. No values gives an empty array.
     */
    private byte[] Regresa64(byte[] BEnt)
    {
      int lon=BEnt.length,lon64=Tab64.length,sub,subx,i,j;
      byte[] BAux=new byte[lon];
      for(sub=0,subx=0;(sub<lon)&&(BEnt[sub]!='=');sub++)
        for(i=0;i<lon64;i++)
          if(BEnt[sub]==Tab64[i])
          { BAux[subx++]=(byte)i; break; }
      if(subx==0) return new byte[0];
      int lons=((subx-1)/4)*3+(subx-((subx-1)/4)*4)-1;
      byte[] BSal=new byte[lons];
      // j counts 1 to 3 through a group; after the third byte, i moves on to the next four values.
      for(i=0,j=1,sub=0;sub<lons;sub++)
      {
        if(j==1) BSal[sub]=ConvI((BAux[i]<<2)+(BAux[i+1]>>>4));
        if(j==2) BSal[sub]=ConvI(((BAux[i+1]&15)<<4)+(BAux[i+2]>>>2));
        if(j==3) { BSal[sub]=ConvI(((BAux[i+2]&3)<<6)+BAux[i+3]); j=0; i=i+4; }
        j++;
      }
      return BSal;
    }

    /**
     * Maps 0..255 to the signed byte with the same low eight bits; 200 becomes -56.
     */
    public byte ConvI(int val)
    {
      byte res;
      if(val>127) res=(byte)(val-256);
      else res=(byte)val;
      return res;
    }

    /**
     * Each record is trimmed and fed to the signature as UTF-8. Records join with no separator, so
     * blanks at either end never reach the signed text. With HayLST on, the same bytes also feed
     * the digest and are printed.
     */
    public boolean EscCFD(int NumT,int ncar,byte[] Inf)
    {
      if((NumT!=SNT)||(Paso!=3))
      { TemNErr=36; TemSErr=TemEP; return false; }
      try { rsa.update(new String(Inf,0,ncar).trim().getBytes("UTF-8")); }
      catch(SignatureException se)
      { TemNErr=37; TemSErr=se.getMessage(); return false; }
      catch(UnsupportedEncodingException uee)
      { TemNErr=37; TemSErr=uee.getMessage(); return false; }
      if(par.HayLST)
      {
        try { MD5SHA.update(new String(Inf,0,ncar).trim().getBytes("UTF-8")); }
        catch(UnsupportedEncodingException uee)
        { TemNErr=37; TemSErr=uee.getMessage(); return false; }
        System.out.println(new String(Inf,0,ncar).trim());
      }
      InfEscCO=true;
      return true;
    }

    /**
     * Hands out the certificate (Paso 1) or the seal (Paso 5) in chunks of ncar-1 bytes at offset
     * 6, blank-filled. TemLon stays the full chunk size, so a short last chunk is padded with
     * spaces. Example: 100 bytes read with ncar 41 give 40, 40, then 20 bytes plus 20 blanks;
     * TemEof is set at the end, so the fourth call returns -1.
     */
    public boolean LecCFD(int NumT,int ncar,byte[] Inf)
    {
      int i;
      if((NumT!=SNT)||((Paso!=1)&&(Paso!=5)))
      { TemNErr=38; TemSErr=TemEP; return false; }
      for(ncar--,i=0;i<ncar;i++) Inf[i+6]=(byte)32;
      TemLon=ncar;
      if(Paso==1)
      {
        if(PosCE+ncar>LonCE) ncar=LonCE-PosCE;
        if(ncar<=0)
        { TemLon=-1; return true; }
        for(i=0;i<ncar;i++) Inf[i+6]=Cer64[i+PosCE];
        PosCE+=ncar; if(PosCE==LonCE) TemEof[NumT]=true;
      }
      if(Paso==5)
      {
        if(PosSD+ncar>LonSD) ncar=LonSD-PosSD;
        if(ncar<=0)
        { TemLon=-1; return true; }
        for(i=0;i<ncar;i++) Inf[i+6]=SD[i+PosSD];
        PosSD+=ncar; InfLecSD=true;
        if(PosSD==LonSD) TemEof[NumT]=true;
        return true;
      }
      return true;
    }
  }

  /**
   * Validates a CFD.XML file when it is opened, then serves or collects its bytes. Parsing fills
   * TabVA through startElement. AbrirPXC builds the original string from the table codes, checks
   * the certificate and seal, and reloads the file framed by "<length>" markers for LecPXC. In
   * write mode EscPXC collects framed data and CerrarPXC writes the part inside the markers. The
   * same object also handles DEF.XML and VAL.XML.
   */
  class PXC extends DefaultHandler implements ErrorHandler
  {
    /**
     * The parser and schema are built once, on the first CFD.XML read, and DEF.XML is refused
     * after that.
     */
    boolean Iniciada;
    /**
     * Set when a CFD.XML read closes; VAL.XML requires it, and closing VAL.XML clears it.
     */
    boolean Leido;
    SAXParserFactory spf;
    SAXParser sp; XMLReader xmlr;
    SchemaFactory sf; Schema sch; 
    /**
     * NSC is the namespace of the root node (the N2 entry); elements from other namespaces are
     * skipped.
     */
    int SNT; String NSC;
    /**
     * Attribute values by TabNA index and occurrence (up to MaxRN), null when absent.
     */
    String[][] TabVA;
    /**
     * SubNx counts occurrences of the repeating node kinds 3 to 6; by the table these are
     * Concepto, Retencion, Traslado and RegimenFiscal. HayErrV is set when a failure is tolerated
     * because CanErr is off.
     */
    int[] SubNx; boolean HayErrV;
    /**
     * BAxml holds the file between two "<length>" markers. posa is the read or write position, and
     * -1 once a write is complete. LonXML is the file length and LonENC the marker length.
     */
    byte[] BAxml; int posa,LonXML,LonENC;
    /**
     * VFD holds the ForDef definitions from DEF.XML. svfd is the current one, -1 before the status
     * record. sna and lna are the occurrence position and count of a V definition, -1 when not
     * started.
     */
    Vector VFD; int svfd,sna,lna;
    /**
     * Status byte returned first by VAL.XML: 48 when every check passed, otherwise a distinct
     * value for each failing check.
     */
    byte ClaveErr;
    /**
     * Parallel to TabNA. An N entry opens a node: 1 single, 2 single root whose namespace is kept,
     * 3 to 6 repeating, counted in SubNx[0..3]. The A entries after it are its attributes.
     * Character 1: 1 required, 3 required only for x.2, else optional. Character 2: 1 means
     * include in the string. Character 3 nonzero k: index stored in subx[k-1]. Character 4: 1 or 2
     * appends a total after the last occurrence, 3 marks the version. Character 5: only 2.x (1),
     * 3.x (2), x.2 (3) or 2.2 (4).
     */
    String[] TabID=
    {
      "N2","A11030","A21001","A11001","A11600","A11001","A11001",
      "A11000","A11000","A21000","A11000","A21000","A21702","A21002",
      "A11000","A11003","A11003","A21003","A21804","A21004","A12100","A12200","A22300",
      "N1","A11000","A11000",
      "N1","A11000","A21000","A21000","A21000","A21000","A21000","A11000","A11000","A11000","A11000",
      "N1","A21000","A21000","A21000","A21000","A21000","A21000","A21000","A21000","A21000","A21000",
      "N6","A11003","N1","A11000","A21000","N1","A21000","A21000","A21000","A21000","A21000","A21000","A21000",
      "A11000","A21000","N3","A11000","A31000","A21000","A11000","A11000","A11000","N1","A21000","N1",
      "A22400","A22500",
      "N4","A21000","A21010",
      "N5","A21000","A21000",
      "A21020"
    };
    /**
     * Node and attribute names are compared with local names. Names repeat across nodes and even
     * within one node (TipoCambio, Moneda), so every lookup stays inside one node's range.
     */
    String[] TabNA=
    {
      "Comprobante","version","serie","folio","fecha","noAprobacion","anoAprobacion",
      "tipoDeComprobante","formaDePago","condicionesDePago","subTotal","descuento","TipoCambio",
      "Moneda","total","metodoDePago","LugarExpedicion","NumCtaPago","TipoCambio","Moneda","sello","noCertificado","certificado",
      "Emisor","rfc","nombre",
      "DomicilioFiscal","calle","noExterior","noInterior","colonia","localidad","referencia",
      "municipio","estado","pais","codigoPostal",
      "ExpedidoEn","calle","noExterior","noInterior","colonia","localidad","referencia",
      "municipio","estado","pais","codigoPostal",
      "RegimenFiscal","Regimen",
      "Receptor","rfc","nombre",
      "Domicilio","calle","noExterior","noInterior","colonia","localidad",
      "municipio","estado","pais","codigoPostal",
      "Concepto","cantidad","unidad","noIdentificacion","descripcion","valorUnitario","importe",
      "CuentaPredial","numero",
      "Impuestos","totalImpuestosRetenidos","totalImpuestosTrasladados",
      "Retencion","impuesto","importe",
      "Traslado","impuesto","tasa","importe"
    };

    public PXC()
    {
      super();
      Iniciada=false; Leido=false;
    }

    /**
     * Prepares slot i for CFD.XML; write mode only resets state. Read mode parses the file, checks
     * it, then reloads it into BAxml. The checks cover the original string, certificate, serial
     * number and seal. With CanErr on, the first failure returns false. With it off, each failure
     * is shown in a dialog and sets HayErrV and ClaveErr, and the open still succeeds.
     */
    public boolean AbrirPXC(int i,File FXML)
    {
      final String Titulo="Error de validación en CFD";
      String Let;
      int NumT,nvn,posi,posf,proc,pos,codigo;
      int sub;
      SNT=i; NumT=i; LonXML=0; LonENC=0; posa=0; BAxml=null;
      ProcE[NumT]=2;
      Leido=false;
      HayErrV=false;
      if(TemUso[NumT]==2) return true;
      int IndV23,IndError; boolean IndVX2;
      if(Iniciada==false)
      {
        Iniciada=true;
        try
        {
          spf=SAXParserFactory.newInstance();
          // External entities are disabled. A schema is attached only when <PAR> sets the
          // directory, at least one schema name and the schema language.
          spf.setNamespaceAware(true);
          spf.setFeature("http://xml.org/sax/features/external-general-entities",false);
          spf.setFeature("http://xml.org/sax/features/external-parameter-entities",false);
          Vector VNxsd=new Vector();
          if(par.NomXSD1.length()>0) VNxsd.addElement(par.NomXSD1);
          if(par.NomXSD2.length()>0) VNxsd.addElement(par.NomXSD2);
          if(par.NomXSD3.length()>0) VNxsd.addElement(par.NomXSD3);
          if(par.NomXSD4.length()>0) VNxsd.addElement(par.NomXSD4);
          if((par.DirXSD.length()>0)&&(VNxsd.size()>0)&&(par.TipXSD.length()>0))
          {
            sf=SchemaFactory.newInstance(par.TipXSD);
            StreamSource[] SS=new StreamSource[VNxsd.size()];
            for(int nsch=0;nsch<VNxsd.size();nsch++)
              SS[nsch]=new StreamSource(new File(par.DirXSD,(String)VNxsd.elementAt(nsch)));
            sch=sf.newSchema(SS);
            spf.setSchema(sch);
            if(par.HayLST) System.out.println("Validando con XSD");
          }
          else
            if(par.HayLST) System.out.println("NO se valida con XSD");
          sp=spf.newSAXParser();
          xmlr=sp.getXMLReader();
          xmlr.setContentHandler(this);
          xmlr.setErrorHandler(this);
        }
        catch(ParserConfigurationException PCE)
        {
          TemNErr=40; TemSErr=PCE.getMessage();
          return false;
        }
        catch(SAXException SE)
        {
          TemNErr=40; TemSErr=SE.getMessage();
          return false;
        }
        catch(IllegalArgumentException IAE)
        {
          TemNErr=40; TemSErr=IAE.getMessage();
          return false;
        }
      }
      if(par.HayLST) System.out.println(new StringBuffer("Procesando: ").append(FXML.getName()).toString());
      // Fresh tables for each file; the second dimension of TabVA is MaxRN.
      TabVA=new String[TabNA.length][par.MaxRN];
      SubNx=new int[4];
      int[] subx=new int[9];
      for(int k=0;k<9;k++) subx[k]=0;
      // subx[k] gets the index of the attribute whose character 3 is k+1. By the table: 0 sello, 1
      // noCertificado, 2 certificado, 3 totalImpuestosRetenidos, 4 totalImpuestosTrasladados, 5
      // fecha, 6 and 7 the two TipoCambio entries.
      for(sub=0;sub<TabNA.length;sub++)
        if((TabID[sub].charAt(0)=='A')&&(TabID[sub].charAt(3)!='0'))
        {
          int k=TabID[sub].charAt(3)-48-1;
          subx[k]=sub;
        }
      for(int k=0;k<4;k++) SubNx[k]=0;
      // valida con el SAX
      nvn=0; IndV23=0; IndVX2=false;
      ClaveErr=48;
      // Schema and parse errors arrive as the SAXException thrown by error and fatalError below.
      try { xmlr.parse(new InputSource(TemLec[NumT])); }
      catch(SAXException SE)
      {
        Let=SE.getMessage();
        if(par.CanErr)
        { TemNErr=41; TemSErr=Let; return false; }
        JOptionPane.showMessageDialog(PS,Let,Titulo,JOptionPane.INFORMATION_MESSAGE);
        HayErrV=true; ClaveErr=80;
      }
      catch(IOException IOE)
      { TemNErr=42; TemSErr=IOE.getMessage(); return false; }
      // Copies the first TipoCambio and the Moneda after it into the second pair, which the table
      // places later in the string and limits to version 2.2.
      if(TabVA[subx[6]][0]!=null)
        TabVA[subx[7]][0]=TabVA[subx[6]][0];
      if(TabVA[subx[6]+1][0]!=null)
        TabVA[subx[7]+1][0]=TabVA[subx[6]+1][0];
      StringBuffer SB=new StringBuffer(); int k;
      if(HayErrV==false)
      {
        // construye cadena original
        SB.append("||");
        // Each node's attributes are walked once per occurrence. nvn is 1 for single nodes and the
        // counted occurrences for repeating ones, so a repeating node with no occurrences adds
        // nothing, including its appended total.
        for(int subn=0;subn<TabNA.length;subn++)
        {
          if(TabID[subn].charAt(0)!='N') continue;
          posi=subn+1;
          for(posf=posi;(posf<TabID.length)&&(TabID[posf].charAt(0)!='N');posf++);
          proc=TabID[subn].charAt(1);
          switch(proc)
          {
            case '1':
              nvn=1; break;
            case '2':
              nvn=1; break;
            case '3':
              nvn=SubNx[0]; break;
            case '4':
              nvn=SubNx[1]; break;
            case '5':
              nvn=SubNx[2]; break;
            case '6':
              nvn=SubNx[3]; break;
          }
          for(sub=0;sub<nvn;sub++)
          {
            for(pos=posi;pos<posf;pos++)
            {
              if(TabID[pos].charAt(0)!='A')
              { TemNErr=43; TemSErr=new StringBuffer("Error interno no es A en ").append(TabNA[pos]).toString();
                return false; }
              // Version gate: the attribute is skipped unless character 5 matches IndV23 and
              // IndVX2. These come from the version attribute, which is first in the table and
              // ungated, so it is known before any gated attribute.
              if(TabID[pos].charAt(5)!='0')
              {
                IndError=1;
                if((TabID[pos].charAt(5)=='1')&&(IndV23==2))
                  IndError=0;
                if((TabID[pos].charAt(5)=='2')&&(IndV23==3))
                  IndError=0;
                if((TabID[pos].charAt(5)=='3')&&(IndVX2==true))
                  IndError=0;
                if((TabID[pos].charAt(5)=='4')&&(IndV23==2)&&IndVX2)
                  IndError=0;
                if(IndError==1) continue;
              }
              // A missing required attribute fails with error 44. With CanErr off it is recorded
              // instead, and the walk goes on.
              if(((TabID[pos].charAt(1)=='1')&&(TabVA[pos][sub]==null))||
                 ((TabID[pos].charAt(1)=='3')&&(IndVX2==true)&&(TabVA[pos][sub]==null)))
              {
                Let=new StringBuffer("Falta atributo obligatorio: ").append(TabNA[pos]).toString();
                if(par.CanErr)
                { TemNErr=44; TemSErr=Let; return false; }
                JOptionPane.showMessageDialog(PS,Let,Titulo,JOptionPane.INFORMATION_MESSAGE);
                HayErrV=true; ClaveErr=80;
              }
              else
              {
                if((TabID[pos].charAt(2)=='1')&&(TabVA[pos][sub]!=null))
                {
                  SB.append(TabVA[pos][sub]); SB.append("|");
                }
                codigo=TabID[pos].charAt(4);
                // After the last occurrence, code 1 appends totalImpuestosRetenidos and code 2
                // totalImpuestosTrasladados, so each total follows the last Retencion or Traslado
                // importe.
                if((sub==nvn-1)&&((codigo=='1')||(codigo=='2')))
                {
                  if((codigo=='1')&&(TabVA[subx[3]][0]!=null))
                  {
                    SB.append(TabVA[subx[3]][0]); SB.append("|");
                  }
                  if((codigo=='2')&&(TabVA[subx[4]][0]!=null))
                  {
                    SB.append(TabVA[subx[4]][0]); SB.append("|");
                  }
                }
                // Versions 2.0, 3.0, 2.2 and 3.2 set IndV23 to 2 or 3 and IndVX2 true for x.2. Any
                // other value leaves them at 0 and false, so every gated attribute is skipped.
                if(codigo=='3')
                {
                  if(TabVA[pos][0].compareTo("2.0")==0)
                  { IndV23=2; IndVX2=false; }
                  if(TabVA[pos][0].compareTo("3.0")==0)
                  { IndV23=3; IndVX2=false; }
                  if(TabVA[pos][0].compareTo("2.2")==0)
                  { IndV23=2; IndVX2=true; }
                  if(TabVA[pos][0].compareTo("3.2")==0)
                  { IndV23=3; IndVX2=true; }
                }
              }
            }
          }
        }
        // The string opens with "||" and ends with "||"; version 3.2 and fecha 2012-03-15T10:20:30
        // start it as "||3.2|2012-03-15T10:20:30|".
        SB.append("|");
        if(par.HayLST)
        {
          System.out.println("Cadena original:");
          System.out.println(SB.toString());
        }
      }
      // valida el certificado y el sello
      byte[] InfCer;
      valida: if(HayErrV==false)
      {
        // If the certificado attribute is present it is Base64-decoded; otherwise the certificate
        // file from <PAR> or a chooser is read.
        if(TabVA[subx[2]][0]!=null)
           InfCer=cfd.Regresa64(TabVA[subx[2]][0].getBytes());
        else
        {
          File FS;
          if((par.DirCER.length()==0)||(par.NomCER.length()==0))
          {
            int resp; JFileChooser FC=new JFileChooser();
            if(par.DirCER.length()>0)
              FC.setCurrentDirectory(new File(par.DirCER));
            FC.setDialogTitle("Seleccione el archivo del certificado del CFD");
            FC.setFileFilter(new Filtro("cer"));
            resp=FC.showOpenDialog(PS);
            if(resp!=0)
            {
              Let=TemSCan;
              if(par.CanErr)
              { TemNErr=2; TemSErr=Let; return false; }
              JOptionPane.showMessageDialog(PS,Let,Titulo,JOptionPane.INFORMATION_MESSAGE);
              HayErrV=true; ClaveErr=67;
              break valida;
            }
            FS=FC.getSelectedFile();
          }
          else FS=new File(par.DirCER,par.NomCER);
          try
          {
            FileInputStream fis=new FileInputStream(FS);
            InfCer=new byte[fis.available()];
            fis.read(InfCer);
            fis.close();
          }
          catch(IOException err) { TemNErr=45; TemSErr=err.toString(); return false; }
        }
        X509Certificate x509=null;
        Calendar CAL=Calendar.getInstance(); CAL.clear();
        // fecha is required, so it is present whenever no error was recorded. It is read at fixed
        // offsets as yyyy-MM-ddTHH:mm:ss: "2012-03-15T10:20:30" gives year 2012, month 2 (Calendar
        // months start at 0), day 15, and 10:20:30.
        byte[] FH=TabVA[subx[5]][0].getBytes();
        int axo,mes,dia,hora,minutos,segundos;
        try
        {
          axo=Integer.parseInt(new String(FH,0,4));
          mes=Integer.parseInt(new String(FH,5,2))-1; dia=Integer.parseInt(new String(FH,8,2));
          hora=Integer.parseInt(new String(FH,11,2)); minutos=Integer.parseInt(new String(FH,14,2)); segundos=Integer.parseInt(new String(FH,17,2));
          CAL.set(axo,mes,dia,hora,minutos,segundos);
        }
        catch(NumberFormatException|IndexOutOfBoundsException NFE) { TemNErr=46; TemSErr=NFE.toString(); return false; }
        Date FHC=CAL.getTime();
        try
        {
          x509=(X509Certificate)CertificateFactory.getInstance("X.509").generateCertificate(new java.io.ByteArrayInputStream(InfCer));
          // Validity is checked at the document's date, not at the current date.
          if(par.ValFec) x509.checkValidity(FHC);
        }
        catch(CertificateException CE)
        {
          Let=CE.getMessage();
          // A certificate that cannot be parsed always fails; only a date failure can be
          // tolerated.
          if((par.CanErr)||(x509==null))
          { TemNErr=47; TemSErr=Let; return false; }
          JOptionPane.showMessageDialog(PS,
            new StringBuffer("Fecha inválida ").append(Let).toString(),Titulo,JOptionPane.INFORMATION_MESSAGE);
          HayErrV=true; ClaveErr=70;
        }
        if(par.ValNS)
        {
          // Of the serial number's hex form, only the characters at odd positions are kept, so
          // "3132" gives "12". The result must equal noCertificado.
          String NS=x509.getSerialNumber().toString(16); //Serial number en hexadecimal
          String NSN="";
          for(k=1;k<NS.length();k+=2) NSN=new StringBuffer(NSN).append(NS.charAt(k)).toString();
          if(NSN.compareTo(TabVA[subx[1]][0])!=0)
          {
            Let=new StringBuffer("Numero de certificado ").append(NSN).append(" ").append(TabVA[subx[1]][0]).toString();
            if(par.CanErr)
            { TemNErr=48; TemSErr=Let; return false; }
            JOptionPane.showMessageDialog(PS,Let,Titulo,JOptionPane.INFORMATION_MESSAGE);
            HayErrV=true; ClaveErr=78;
          }
        }
        Signature rsa;
        try
        {
          // The algorithm follows the document year: after 2010 SHA1withRSA, otherwise MD5withRSA.
          if(axo>2010)
          {
            rsa=Signature.getInstance("SHA1withRSA");
            if(par.HayLST) System.out.println("Se usa SHA1");
          }
          else
          {
            rsa=Signature.getInstance("MD5withRSA");
            if(par.HayLST) System.out.println("Se usa MD5");
          }
        }
        catch(NoSuchAlgorithmException nsae) { TemNErr=50; TemSErr=nsae.getMessage(); return false; }
        try
        {
          rsa.initVerify(x509.getPublicKey());
          rsa.update(SB.toString().getBytes("UTF-8"));
          // The rebuilt original string, as UTF-8, must verify against the Base64-decoded sello.
          if(rsa.verify(cfd.Regresa64(TabVA[subx[0]][0].getBytes()))==false)
          {
            Let="Sello no es valido";
            if(par.CanErr)
            { TemNErr=51; TemSErr=Let; return false; }
            JOptionPane.showMessageDialog(PS,Let,Titulo,JOptionPane.INFORMATION_MESSAGE);
            HayErrV=true; ClaveErr=83;
          }
        }
        catch(InvalidKeyException IKE)
        { TemNErr=52; TemSErr=IKE.getMessage(); return false; }
        catch(SignatureException SE)
        { TemNErr=52; TemSErr=SE.getMessage(); return false; }
        catch(UnsupportedEncodingException uee)
        { TemNErr=52; TemSErr=uee.getMessage(); return false; }
      }
      // se cierra el archivo y se vuelve a abrir para que inicie al principio
      try { TemLec[NumT].close(); }
      catch(IOException err) { TemNErr=53; TemSErr=err.toString(); return false; }
      try { TemLec[NumT]=new FileInputStream(FXML); }
      catch(FileNotFoundException err) { TemNErr=54; TemSErr=err.toString(); return false; }
      try
      {
        // Frames the file with its length. A 1234-byte file gives the marker "<1234>", so LonENC
        // is 6 and BAxml is 1246 bytes: marker at 0..5, data at 6..1239, marker again at
        // 1240..1245.
        LonXML=TemLec[NumT].available();
        String SLT=new StringBuffer("<").append(String.valueOf(LonXML)).append(">").toString();
        byte[] BLT=SLT.getBytes();
        LonENC=BLT.length;
        BAxml=new byte[LonXML+2*LonENC];
        TemLec[NumT].read(BAxml,LonENC,LonXML);
        for(k=0;k<LonENC;k++)
         BAxml[k]=BAxml[(LonENC+LonXML)+k]=BLT[k];
      }
      catch(IOException err) { TemNErr=55; TemSErr=err.toString(); return false; }
      posa=0; NSC=null;
      return true;
    }

    /**
     * Finds the node entry with the element's local name. A repeating node gets the next
     * occurrence number, and exceeding MaxRN ends the parse. The root node sets NSC. An element
     * outside that namespace is skipped, but only after it is counted. Each attribute whose local
     * name lies in the node's range is stored at that occurrence, and a name listed twice is
     * stored in both entries.
     */
    public void startElement(String namespaceURI,String localName, String qName,Attributes atts) throws SAXException
    {
      int posi,posf,proc,k,na,i,sub;
      String NA,VA;
      posf=-1; posi=-1; k=0;
      if(namespaceURI==null) namespaceURI="";
      for(sub=0;sub<TabID.length;sub++)
        if((TabID[sub].charAt(0)=='N')&&(TabNA[sub].compareTo(localName)==0))
        {
          proc=TabID[sub].charAt(1);
          if((proc>='3')&&(SubNx[proc-'3']>=par.MaxRN))
            throw new SAXException(new StringBuffer("Error <XML> mas de <MAX-RN> ").append(localName).toString());
          switch(proc)
          {
            case '1':
              k=0; break;
            case '2':
              k=0; NSC=namespaceURI; break;
            case '3':
              k=SubNx[0];
              SubNx[0]++;
              break;
            case '4':
              k=SubNx[1];
              SubNx[1]++;
              break;
            case '5':
              k=SubNx[2];
              SubNx[2]++;
              break;
            case '6':
              k=SubNx[3];
              SubNx[3]++;
              break;
          }
          if(NSC.compareTo(namespaceURI)!=0) return;
          posi=sub+1;
          for(posf=posi;(posf<TabID.length)&&(TabID[posf].charAt(0)!='N');posf++);
          break;
        }
      if(posf==-1) return;
      na=atts.getLength();
      for(i=0;i<na;i++)
      {
        NA=atts.getLocalName(i);
        VA=atts.getValue(i);
        for(sub=posi;sub<posf;sub++)
          if(TabNA[sub].compareTo(NA)==0)
          {
            if(TabID[sub].charAt(0)!='A')
              throw new SAXException("Error <XML> clave no es A");
            TabVA[sub][k]=VA;
          }
      }
    }

    public void warning(SAXParseException spe) throws SAXException
    {
      // Warnings are only printed, and parsing goes on.
      System.out.println(new StringBuffer("Informativo: linea ").append(spe.getLineNumber()).append(" ").append(spe.getMessage()).toString());
    }

    public void error(SAXParseException spe) throws SAXException
    {
      // Validity errors, including schema violations, end the parse with a SAXException that
      // AbrirPXC catches.
      throw new SAXException(new StringBuffer("Error: linea ").append(spe.getLineNumber()).append(" ").append(spe.getMessage()).toString());
    }

    public void fatalError(SAXParseException spe) throws SAXException
    {
      throw new SAXException(new StringBuffer("Cancelacion: linea ").append(spe.getLineNumber()).append(" ").append(spe.getMessage()).toString());
    }

    /**
     * Copies the framed file in chunks of ncar-1 bytes, at least 20, at offset 6, blank-filled.
     * TemLon is always the chunk size, and TemEof is set once the last byte has been delivered.
     */
    public boolean LecPXC(int NumT,int ncar,byte[] Inf)
    {
      int i;
      if(NumT!=SNT)
      { TemNErr=56; TemSErr=TemSVar; return false; }
      if(--ncar<20)
      { TemNErr=57; TemSErr="Leer XML en variable X de al menos 20 caracteres"; return false; }
      TemLon=ncar;
      for(i=0;i<ncar;i++) Inf[i+6]=(byte)32;
      for(i=0;(i<ncar)&&(posa<BAxml.length);i++,posa++)
       Inf[i+6]=BAxml[posa];
      if(posa==BAxml.length) TemEof[NumT]=true;
      return true;
    }

    /**
     * Collects a framed file written in chunks of at least 20 bytes. The first chunk must start
     * with the marker: for "<5>hello<5>", LonENC is 3 and LonXML is 5, so BAxml takes 11 bytes and
     * ignores the rest. Once BAxml is full, the closing marker must have the same width and
     * number. posa then becomes -1, and any further write fails.
     */
    public boolean EscPXC(int NumT,int ncar,byte[] Inf)
    {
      int i,lon;
      if(NumT!=SNT)
      { TemNErr=56; TemSErr=TemSVar; return false; }
      if(ncar<20)
      { TemNErr=58; TemSErr="Escribir XML en variable X de al menos 20 caracteres"; return false; }
      if(posa==-1)
      {
        TemNErr=58; TemSErr="Archivo XML con encabezados incorrectos"; return false;
      }
      if(LonXML==0)
      {
        // The search for '>' starts at index 2, so the marker needs at least one digit.
        for(i=2;(i<ncar)&&(Inf[i]!='>');i++);
        if((Inf[0]!='<')||(i==ncar))
        { TemNErr=59; TemSErr="Encabezado inicial de XML incorrecto, no hay <>"; return false; }
        LonENC=i+1;
        try { LonXML=Integer.parseInt(new String(Inf,1,LonENC-2)); }
        catch(NumberFormatException NFE)
        { TemNErr=59; TemSErr="Encabezado inicial de XML incorrecto, no es número"; return false; }
        BAxml=new byte[LonXML+2*LonENC];
      }
      for(i=0;(i<ncar)&&(posa<BAxml.length);i++,posa++)
        BAxml[posa]=Inf[i];
      if(posa==BAxml.length)
      {
        if((BAxml[posa-1]!='>')||(BAxml[posa-LonENC]!='<'))
        { TemNErr=59; TemSErr="Encabezado final de XML incorrecto, no hay <>"; return false; }
        try { lon=Integer.parseInt(new String(BAxml,posa-LonENC+1,LonENC-2)); }
        catch(NumberFormatException NFE)
        {
          TemNErr=59; TemSErr="Encabezado final de XML incorrecto, no es número"; return false;
        }
        if(lon!=LonXML)
        { TemNErr=59; TemSErr="Longitud en encabezados diferente de XML"; return false; }
        posa=-1;
      }
      return true;
    }

    /**
     * Read mode sets Leido so VAL.XML may follow. Write mode needs a complete framed file and
     * writes only the data between the markers; CerrarTemporal then closes the stream.
     */
    public boolean CerrarPXC(int NumT)
    {
      if(NumT!=SNT)
      { TemNErr=56; TemSErr=TemSVar; return false; }
      SNT=-1;
      if(TemUso[NumT]==1) Leido=true;
      else
      {
        if(posa!=-1)
        { TemNErr=60; TemSErr="Archivo XML incompleto"; return false; }
        try { TemEsc[NumT].write(BAxml,LonENC,LonXML); }
        catch(IOException err) { TemNErr=61; TemSErr=err.toString(); return false; }
      }
      BAxml=null; posa=0; LonENC=0; LonXML=0;
      return true;
    }

    /**
     * DEF.XML must be opened for writing before the first CFD.XML read sets up the parser, and it
     * starts a new definition list. VAL.XML must be opened for reading after a CFD.XML read was
     * closed, and it restarts at the status record.
     */
    public boolean AbrirDV(String NomArc,int ile)
    {
      int i;
      for(i=0;(i<20)&&(TemUso[i]!=0);i++);
      if(i==20)
      { TemNErr=3; TemSErr=TemSTab; return false; }
      if(NomArc.compareTo("DEF.XML")==0)
      {
        if(Iniciada)
        { TemNErr=62; TemSErr="DEF.XML debe ir antes de cualquier CFD.XML"; return false; }
        if(ile==1)
        { TemNErr=63; TemSErr="Archivo DEF.XML debe ser /ESCRITURA"; return false; }
        ProcE[i]=5; VFD=new Vector();
      }
      if(NomArc.compareTo("VAL.XML")==0)
      {
        if(Leido==false)
        { TemNErr=64; TemSErr="VAL.XML debe ir despues de CFD.XML"; return false; }
        if(ile==2)
        { TemNErr=65; TemSErr="Archivo VAL.XML debe ser /LECTURA"; return false; }
        ProcE[i]=6; lna=-1; sna=-1; svfd=-1;
      }
      TemUso[i]=ile; SNT=i; NumT=i+1;
      return true;
    }

    public boolean CerrarDV(int NumT)
    {
      if(NumT!=SNT)
      { TemNErr=56; TemSErr=TemSVar; return false; }
      // Clearing Leido lets each CFD.XML read be followed by only one VAL.XML.
      Leido=false; SNT=-1; TemUso[NumT]=0; ProcE[NumT]=0;
      return true;
    }

    public boolean EscDEF(int NumT,int ncar,byte[] Inf)
    {
      if(NumT!=SNT)
      { TemNErr=56; TemSErr=TemSVar; return false; }
      // Each record is one definition, parsed by a new ForDef that adds itself to VFD on success.
      return new ForDef().FormaFD(ncar,Inf);
    }

    /**
     * The first read returns the single byte ClaveErr with TemLon 1. Later reads go to the current
     * ForDef, which advances svfd. The buffer is prefilled with '0' for ncar-1 bytes, of which
     * only TemLon count.
     */
    public boolean LecVAL(int NumT,int ncar,byte[] Inf)
    {
      int i;
      if(NumT!=SNT)
      { TemNErr=56; TemSErr=TemSVar; return false; }
      if(svfd==VFD.size())
      { TemNErr=66; TemSErr="Se lee despues de EOF"; return false; }
      for(ncar--,i=0;i<ncar;i++) Inf[i+6]=(byte)48;
      if(svfd==-1)
      { TemLon=1; Inf[6]=ClaveErr; svfd=0; return true; }
      ForDef FD=(ForDef)VFD.elementAt(svfd);
      FD.FormaInf(ncar,Inf);
      if(svfd==VFD.size()) TemEof[NumT]=true;
      return true;
    }
  }

  /**
   * One export definition: CA (1 for C, 2 for A), the node name NE and its TabID index SE, UV (1 U
   * single record, 2 V repeated), and the attribute names NA with their TabNA indices SA.
   */
  class ForDef
  {
    int CA,UV,SE;
    String NE;
    String[] NA;
    int[] SA;

    public ForDef()
    {
      super();
    }

    /**
     * Splits the record at commas into trimmed fields, and every field from the fourth on is an
     * attribute name. "C,Emisor,U,rfc,nombre" gives CA 1, NE "Emisor", UV 1 and NA rfc, nombre. A
     * trailing comma adds no empty field, but two commas in a row give one.
     */
    public boolean FormaFD(int ncar,byte[] Inf)
    {
      int subc,i,subi,ncam,sub;
      boolean fin; String campo; Vector VA;
      VA=new Vector(); subc=-1; subi=0; ncam=0;
      for(fin=false;fin==false;)
      {
        if(subi<ncar)
        {
          for(subc++;subc<ncar;subc++) if(Inf[subc]==',') break;
          if(subc>subi) campo=new String(Inf,subi,subc-subi).trim();
          else campo="";
          subi=subc+1;
          if(ncam<4) ncam++;
          switch(ncam)
          {
            case 1:
              if(campo.compareTo("C")==0) CA=1;
              else if(campo.compareTo("A")==0) CA=2;
              else
              { TemNErr=67; TemSErr="No es C o A"; return false; }
              break;
            case 2:
              NE=campo; break;
            case 3:
              if(campo.compareTo("U")==0) UV=1;
              else if(campo.compareTo("V")==0) UV=2;
              else
              { TemNErr=68; TemSErr="No es U o V"; return false; }
              break;
            case 4:
              VA.addElement(campo);
              break;
          }
        }
        else { fin=true; break; }
      }
      if(VA.size()==0)
      { TemNErr=69; TemSErr="Faltan campos"; return false; }
      NA=new String[VA.size()];
      SA=new int[VA.size()];
      for(i=0;i<VA.size();i++)
       NA[i]=(String)VA.elementAt(i);
      // Only C definitions are resolved. The node must exist, V is allowed only for node kinds 3
      // to 5, and every attribute name must lie in the node's range.
      if(CA==1)
      {
        for(sub=0;sub<pxc.TabID.length;sub++)
          if((pxc.TabID[sub].charAt(0)=='N')&&(pxc.TabNA[sub].compareTo(NE)==0))
          {
            SE=sub;
            //Solo los nodos de tipo 3, 4 o 5 pueden ser V
            if((UV!=1)&&(pxc.TabID[sub].charAt(1)!='3')&&
                        (pxc.TabID[sub].charAt(1)!='4')&&
                        (pxc.TabID[sub].charAt(1)!='5'))
            { TemNErr=70; TemSErr=new StringBuffer("No puede ser V el nodo: ").append(NE).toString(); return false; }
            break;
          }
        if(sub==pxc.TabID.length)
        { TemNErr=71; TemSErr=new StringBuffer("No esta el nodo: ").append(NE).toString(); return false; }
        int posi=sub+1;
        int posf;
        for(posf=posi;(posf<pxc.TabID.length)&&(pxc.TabID[posf].charAt(0)!='N');posf++);
        for(i=0;i<NA.length;i++)
        {
          for(sub=posi;sub<posf;sub++)
            if(pxc.TabNA[sub].compareTo(NA[i])==0)
            { SA[i]=sub; break; }
          if(sub==posf)
          { TemNErr=72; TemSErr=new StringBuffer("No esta el atributo: ").append(NA[i]).toString(); return false; }
        }
      }
      pxc.VFD.addElement(this);
      return true;
    }

    /**
     * Writes the next record of this definition and, once it is done, moves pxc.svfd past it. U
     * writes occurrence 0 once. V first writes the occurrence count as digits, then one record per
     * occurrence, and a count of 0 is written alone. Two Concepto entries give "2", then concept
     * 0, then concept 1.
     */
    void FormaInf(int ncar,byte[] Inf)
    {
      int i,j,TotA,sub,pos,LonB; byte[] BST;
      if(UV==1) { sub=0; pxc.svfd++; }
      else
      {
        if(pxc.sna==-1)
        {
          pxc.lna=0;
          switch(pxc.TabID[SE].charAt(1))
          {
            case '3':
              pxc.lna=pxc.SubNx[0]; break;
            case '4':
              pxc.lna=pxc.SubNx[1]; break;
            case '5':
              pxc.lna=pxc.SubNx[2]; break;
            case '6':
              pxc.lna=pxc.SubNx[3]; break;
          }
          BST=String.valueOf(pxc.lna).getBytes();
          LonB=BST.length;
          for(i=0;(i<LonB)&&(ncar>0);i++,ncar--)
            Inf[i+6]=BST[i];
          TemLon=i; pxc.sna=0;
          if(pxc.lna==0)
          {
            pxc.sna=pxc.lna=-1;
            pxc.svfd++;
          }
          return;
        }
        sub=pxc.sna; pxc.sna++;
        if(pxc.sna==pxc.lna)
        {
          pxc.sna=pxc.lna=-1;
          pxc.svfd++;
        }
      }
      // Values are joined with commas, a missing value becomes one space, and output stops once
      // ncar bytes are used. TemLon is the number of bytes written after offset 6.
      TotA=NA.length; pos=6;
      for(j=0;j<TotA;j++)
      {
        String ValAtr=pxc.TabVA[SA[j]][sub];
        if(ValAtr==null) ValAtr=" ";
        BST=ValAtr.getBytes();
        LonB=BST.length;
        for(i=0;(i<LonB)&&(ncar>0);i++,ncar--)
          Inf[pos+i]=BST[i];
        if(ncar==0) break;
        pos+=i;
        if(j<TotA-1)
        {
          Inf[pos]=',';
          pos++;
          if((--ncar)==0) break;
        }
      }
      TemLon=pos-6;
    }
  }

  /**
   * Bridges a pair of <SQL> channels to JDBC, using the driver, URL, user and password from <PAR>.
   * Each record written to the write slot is a command keyed by its first byte. U or Q choose
   * update or query, D adds statement text, and P prepares it. S sets the next parameter, C
   * declares a result column, and E executes. A query leaves a result set, and each read on the
   * read slot returns one row as fixed-width fields.
   */
  final class TSQL
  {
    /**
     * IniDrv: driver loaded. IniCS: connection open. IniQ: query result pending. IndPS: prepared
     * statement active.
     */
    boolean IniDrv,IniCS,IniQ,IndPS;
    /**
     * 1-based index of the parameter the next S record sets.
     */
    int NumSet;
    Connection jcon;
    Statement jsta;
    ResultSet jrsq;
    PreparedStatement jpsta;
    /**
     * SNTE and SNTL are the write and read slots, -1 when closed. IndUQ is 0 for none, 1 for
     * update, 2 for query. StrQ is the statement text built from D records.
     */
    int SNTE,SNTL,IndUQ; String StrQ;
    /**
     * SQL type names. The same position in tproc gives the setter or getter case, and in sqlats
     * the Sisinf kind the type accepts: 4 any numeric, 5 X, 6 F, 7 S.
     */
    String[] tsql={"CHAR","VARCHAR","BINARY","VARBINARY","BIT","TINYINT","SMALLINT",
                   "INTEGER","BIGINT","REAL","DOUBLE","DECIMAL","NUMERIC","DATE"};
    int[] tproc={1,1,2,2,3,4,4,5,6,7,8,9,9,10};
    int[] sqlats={5,5,5,5,7,4,4,4,4,4,4,4,4,6};
    /**
     * Sisinf kinds N1 to N4, X, F and S. tsl is the field width in LecSQL, with X using its
     * declared length, and tmax is the largest number of decimals or the longest length allowed.
     */
    String[] tsis={"N1","N2","N3","N4","X","F","S"};
    int[] tsl={4,8,12,16,0,8,2};
    int[] tmax={2,4,8,8,120,0,0};
    /**
     * Powers of ten for 0 to 8 decimals, used to turn values read into whole numbers.
     */
    long[] tdec={1L,10L,100L,1000L,10000L,100000L,1000000L,10000000L,100000000L};
    /**
     * Pairs of a digit and the byte that replaces it as the last digit of a negative number.
     */
    byte[] tsn={'0','}','1','J','2','K','3','L','4','M','5','N','6','O','7','P','8','Q','9','R'};
    /**
     * Column definitions from C records, in declaration order: name or number, tproc case, Sisinf
     * kind (1-based), decimals or length.
     */
    Vector jcampo,jproc,jtipos,jdeclon;

    public TSQL()
    {
      super();
      IniDrv=false; IniCS=false; IniQ=false; IndPS=false; NumSet=0;
      jcon=null; jsta=null; jrsq=null; jpsta=null;
      SNTL=-1; SNTE=-1; IndUQ=0; StrQ="";
      jdeclon=null; jtipos=null; jproc=null; jcampo=null;     
    }

    /**
     * Loads the driver once. The write slot may be opened only while no connection is open, and a
     * read slot only while a query result is pending. The connection and statement are created on
     * the first open after a close.
     */
    public boolean AbrirSQL(int ile)
    {
      int i;
      if(IniDrv==false)
      {
        try { Class.forName(par.Jdrv).newInstance(); }
        catch(Exception e)
        { TemNErr=80; TemSErr=new StringBuffer("No se puede cargar driver: ").append(e.getMessage()).toString();
          return false; }
        IniDrv=true;
      }
      if((ile==2)&&(IniCS==true))
      { TemNErr=81; TemSErr="No se cerro el <SQL>"; return false; }
      if((ile==1)&&(IniQ==false))
      { TemNErr=82; TemSErr="No hay query pendiente en <SQL>"; return false; }
      if(IniCS==false)
      {
        try { jcon=DriverManager.getConnection(par.Jurl,par.Juser,par.Jpwd); }
        catch(Exception e)
        { TemNErr=83; TemSErr=new StringBuffer("No se puede conectar: ").append(e.getMessage()).toString();
          return false; }
        try { jsta=jcon.createStatement(); }
        catch(SQLException e)
        { TemNErr=84; TemSErr=new StringBuffer("No se puede crear comando: ").append(e.getMessage()).toString();
          return false; }
        IniCS=true;
      }
      for(i=0;(i<20)&&(TemUso[i]!=0);i++);
      if(i==20)
      { TemNErr=3; TemSErr=TemSTab; return false; }
      TemUso[i]=ile; ProcE[i]=7;
      if(ile==1) SNTL=i; else SNTE=i;
      NumT=i+1;
      return true;
    }

    /**
     * Closing the write slot closes the prepared statement, result set, statement and connection
     * and resets the state; closing the read slot closes only the result set. The slot is released
     * before its match is tested.
     */
    public boolean CerrarSQL(int NumT)
    {
      TemUso[NumT]=0; TemEof[NumT]=false; ProcE[NumT]=0;
      if(NumT==SNTE)
      {
        SNTE=-1; IniQ=false; IniCS=false; IndPS=false; NumSet=0;
        try
        {
          if(jpsta!=null) jpsta.close();
          if(jrsq!=null) jrsq.close();
          if(jsta!=null) jsta.close();
          if(jcon!=null) jcon.close();
        }
        catch(SQLException sqle)
        { TemNErr=85; TemSErr=sqle.getMessage(); return false; }
        return true;
      }
      if(NumT==SNTL)
      { 
        SNTL=-1; IniQ=false;
        try
        {
          if(jrsq!=null) jrsq.close();
        }
        catch(SQLException sqle)
        { TemNErr=85; TemSErr=sqle.getMessage(); return false; }
        return true; 
      }
      TemNErr=86; TemSErr=TemSPar;
      return false;
    }

    public boolean EscSQL(int NumT,int ncar,byte[] Inf)
    {
      final String TemDLErr="<SQL> Decimales o longitud invalido";
      BigDecimal BD;
      int i,pos,proc,sproc,posi,ts,sub,sdl;
      if(NumT!=SNTE)
      { TemNErr=86; TemSErr=TemSPar; return false; }
      // A new U or Q after a prepared statement closes it, so another statement can run on the
      // same connection.
      if((IndPS==true)&&((Inf[0]=='U')||(Inf[0]=='Q')))
      {
        try { jpsta.close(); }
        catch(SQLException sqle)
        { TemNErr=87; TemSErr=sqle.getMessage(); return false; }
        IndUQ=0; jpsta=null; IndPS=false;
      }
      if((IndUQ!=0)&&((Inf[0]=='U')||(Inf[0]=='Q')))
      { TemNErr=88; TemSErr="<SQL> Ya se habia especificado U o Q"; return false; }
      if(Inf[0]=='U')
      { IndUQ=1; return true; }
      if(Inf[0]=='Q')
      { IndUQ=2; jcampo=new Vector(); jproc=new Vector(); jtipos=new Vector(); jdeclon=new Vector(); return true; }
      // D text after the first comma is appended directly: "D,SELECT a" then "D, FROM t" give
      // "SELECT a FROM t". A line with no comma or nothing after it adds nothing.
      if((IndPS==false)&&(Inf[0]=='D'))
      {
        for(i=0;i<ncar;i++) if(Inf[i]==',') break;
        if((i==ncar)||(ncar-i<=1)) return true;
        StrQ=StrQ.concat(new String(Inf,i+1,ncar-i-1));
        return true;
      }
      if((IndUQ!=0)&&(Inf[0]=='E'))
      {     
        try
        {
          // A prepared statement stays active after E, with NumSet back to 1, so it can run again
          // with new S records. A plain statement clears U/Q and the text.
          if(IndPS)
          {
            jpsta.clearWarnings();
            if(IndUQ==1)
              jpsta.executeUpdate();
            if(IndUQ==2)
            { jrsq=jpsta.executeQuery(); IniQ=true; }
            jpsta.clearParameters();
            NumSet=1;
          }
          else
          {
            if(StrQ.length()==0)
            { TemNErr=88; TemSErr="<SQL> No se especifica informacion"; return false; }
            jsta.clearWarnings();
            if(IndUQ==1)
              jsta.executeUpdate(StrQ);
            if(IndUQ==2)
            { jrsq=jsta.executeQuery(StrQ); IniQ=true; }
            IndUQ=0; StrQ="";
          }
        }
        catch(SQLException sqle)
        {
          TemNErr=87; TemSErr=sqle.getMessage(); return false;
        }
        SQLWarning jw=null;
        try
        {
          if(IndPS) jw=jpsta.getWarnings();
          else jw=jsta.getWarnings();
        }
        catch(SQLException e) { }
        // Each warning is shown in a dialog; with JDBC-ERROR set to SI, the first one fails the
        // write instead.
        while(jw!=null)
        {
          String DescW=jw.getMessage();
          if(par.Jerr)
           { TemNErr=87; TemSErr=DescW; return false; }
          JOptionPane.showMessageDialog(PS,DescW,"<SQL> Error informativo",JOptionPane.INFORMATION_MESSAGE);
          jw=jw.getNextWarning();
        }
        return true;
      }
      if((Inf[0]=='C')&&(IndUQ==2))
      {
        // A comma is stored at Inf[ncar] to end the last field, so the buffer needs one spare
        // byte. The fields are C, column name or number, SQL type, Sisinf kind and, for N and X,
        // decimals or length. "C,precio,DECIMAL,N2,2" adds precio with case 9, kind 2 and 2
        // decimals.
        for(proc=0,pos=0,posi=pos,ts=0,Inf[ncar]=',',ncar++;pos<ncar;)
        {
          if(Inf[pos]!=',') { pos++; continue; }
          String info=new String(Inf,posi,pos-posi).trim(); pos++; proc++; posi=pos;
          switch(proc)
          {
            case 2:
              jcampo.add(info);
              break;
            case 3:
              for(sub=0;sub<tsql.length;sub++)
               if(info.compareTo(tsql[sub])==0)
               { jproc.add(new Integer(tproc[sub])); ts=sqlats[sub]; break; }
              if(sub==tsql.length)
              { TemNErr=88; TemSErr=new StringBuffer("Informacion no es un tipo de SQL ").append(info).toString(); return false; }
              break;
            case 4:
              for(sub=0;sub<tsis.length;sub++)
                if(info.compareTo(tsis[sub])==0) { jtipos.add(new Integer(sub+1)); break; }
              // A numeric SQL type (sqlats 4) accepts any of N1 to N4. The others must match
              // exactly: text and binary types X, DATE F, BIT S.
              if((sub<3)&&(ts==4)) ts=sub+1;
              if((sub==tsis.length)||((sub+1)!=ts))
              { TemNErr=88; TemSErr=new StringBuffer("No es un tipo de SISINF ").append(info).append(" o no corresponde al de <SQL>").toString(); return false; }
              // F and S take no fifth field; a made-up 0 falls through to the range check.
              if(ts<6) break;
              proc++; info="0";
            case 5:
              try { sdl=Integer.parseInt(info); }
              catch(NumberFormatException NFE)
              { TemNErr=89; TemSErr=new StringBuffer(TemDLErr).append(" ").append(NFE.getMessage()).toString(); return false; }
              jdeclon.add(new Integer(sdl));
              // Limits from tmax: up to 2 decimals for N1, 4 for N2, 8 for N3 and N4, 120
              // characters for X, and 0 for F and S.
              if((sdl<0)||(sdl>tmax[ts-1]))
              { TemNErr=89; TemSErr=TemDLErr; return false; }
          }
        }
        if(proc!=5)
        {
          TemNErr=88; 
          if(ts<6) TemSErr="Formato: 'Campo' 'nombre sql' 'tipo sql' 'tipo Sisinf' 'dec/lon'";
          else  TemSErr="Formato: 'Campo' 'nombre sql' 'tipo sql' 'tipo Sisinf'";
          return false;
        }
        return true;
      }
      // Prepares the collected text; parameters are then set by S records starting at index 1.
      if((IndUQ!=0)&&(IndPS==false)&&(Inf[0]=='P'))
      {
        if(StrQ.length()==0)
        { TemNErr=88; TemSErr="<SQL> No se especifica informacion"; return false; }
        try { jpsta=jcon.prepareStatement(StrQ); }
        catch(SQLException sqle)
        { TemNErr=87; TemSErr=sqle.getMessage(); return false; }
        IndPS=true; StrQ=""; NumSet=1; 
        return true;
      }
      if((IndPS==true)&&(Inf[0]=='S'))
      {
        // At most four commas split fields, and the added blank only ends the scan; the rest of
        // the line is the value, which may contain commas. "S,INTEGER,N1,0,42" sets parameter
        // NumSet to 42. F and S take one comma less, as in "S,DATE,F,15/03/12".
        for(proc=0,pos=0,posi=pos,ts=0,sdl=0,BD=null,sproc=0,Inf[ncar]=' ',ncar++;
                         (pos<ncar)&&(proc!=4);)
        {
          if(Inf[pos]!=',') { pos++; continue; }
          String info=new String(Inf,posi,pos-posi).trim(); pos++; proc++; posi=pos;
          switch(proc)
          {
            case 2:
              for(sub=0;sub<tsql.length;sub++)
               if(info.compareTo(tsql[sub])==0)
               { sproc=tproc[sub]; ts=sqlats[sub]; break; }
              if(sub==tsql.length)
              { TemNErr=88; TemSErr=new StringBuffer("Informacion no es un tipo de SQL ").append(info).toString(); return false; }
              break;
            case 3:
              for(sub=0;(sub<tsis.length)&&(info.compareTo(tsis[sub])!=0);sub++);
              if((sub<3)&&(ts==4)) ts=sub+1;
              if((sub==tsis.length)||((sub+1)!=ts))
              { TemNErr=88; TemSErr=new StringBuffer("No es un tipo de SISINF ").append(info).append(" o no corresponde al de <SQL>").toString(); return false; }
              if(ts<6) break;
              proc++; info="0";
            case 4:
              try { sdl=Integer.parseInt(info); }
              catch(NumberFormatException NFE)
              { TemNErr=89; TemSErr=new StringBuffer(TemDLErr).append(" ").append(NFE.getMessage()).toString(); return false; }
              if((sdl<0)||(sdl>tmax[ts-1]))
              { TemNErr=89; TemSErr=TemDLErr; return false; }
          }
        }
        if(proc!=4)
        {
          TemNErr=88; 
          if(ts<6) TemSErr="Formato: 'Set' 'tipo sql' 'tipo Sisinf' 'dec/lon' VALOR";
          else  TemSErr="Formato: 'Set' 'tipo sql' 'tipo Sisinf' VALOR";
          return false;
        }
        String sval=new String(Inf,posi,ncar-posi).trim();
        // Numeric kinds need a value that BigDecimal can parse. The value is passed unscaled,
        // whatever the declared decimals.
        if(ts<=4)
        {
          if(sval.length()==0)
          { TemNErr=88; TemSErr="<SQL> No hay valor en variable"; return false; }
          try { BD=new BigDecimal(sval); }
          catch(NumberFormatException nfe)
          { TemNErr=89; TemSErr=new StringBuffer("<SQL> No es numero ").append(nfe.getMessage()).toString(); return false; }
        }
        try
        {
          switch(sproc)
          {
            case 1:
              jpsta.setString(NumSet,sval); break;
            case 2:
              jpsta.setBytes(NumSet,sval.getBytes()); break;
            case 3:
              if(sval.compareTo("SI")==0) jpsta.setBoolean(NumSet,true);
              else if(sval.compareTo("NO")==0) jpsta.setBoolean(NumSet,false);
              else
              { TemNErr=88; TemSErr="<SQL> No es SI-NO"; return false; }
              break;
            case 4:
              jpsta.setShort(NumSet,BD.shortValue()); break;
            case 5:
              jpsta.setInt(NumSet,BD.intValue()); break;
            case 6:
              jpsta.setLong(NumSet,BD.longValue()); break;
            case 7:
              jpsta.setFloat(NumSet,BD.floatValue()); break;
            case 8:
              jpsta.setDouble(NumSet,BD.doubleValue()); break;
            case 9:
              jpsta.setBigDecimal(NumSet,BD); break;
            case 10:
              byte[] fb=sval.getBytes();
              int d,m,a;
              d=m=a=0;
              if(fb.length==8)
              {
                // An 8-byte date is read as dd?mm?yy with yy counted from 2000. "15/03/12" gives
                // year 112 (counted from 1900), month 2 and day 15, which is 2012-03-15. Any other
                // length passes 0 for year, month and day.
                a=(fb[6]-48)*10+fb[7]-48+100;
                m=(fb[3]-48)*10+fb[4]-48-1;
                d=(fb[0]-48)*10+fb[1]-48;
              }
              java.sql.Date fsql=new java.sql.Date(a,m,d);
              jpsta.setDate(NumSet,fsql); break;
          }
        }
        catch(SQLException sqle)
        {
          TemNErr=87; TemSErr=sqle.getMessage(); return false;
        }
        NumSet++;
        return true;
      }
      // Any other first byte, or a command out of sequence, fails with error 88.
      TemNErr=88; TemSErr="<SQL> Secuencia incorrecta o caracter no es U, Q, C, D, E, P, S";
      return false;
    }

    /**
     * Moves to the next row and writes each declared column at offset 6 as a fixed-width field,
     * with TemLon set to the record length. When the rows run out, TemLon is -1 and the column
     * list is dropped, so a new Q must declare its columns again.
     */
    public boolean LecSQL(int NumT,int ncar,byte[] Inf)
    {
      if(NumT!=SNTL)
      { TemNErr=90; TemSErr=TemSPar; return false; }
      if(IniQ==false)
      { TemNErr=91; TemSErr="<SQL> No hay mas informacion"; return false; }
      try
      {
        if(jrsq.next()==false)
        { TemLon=-1; IniQ=false; jdeclon=null; jtipos=null; jproc=null; jcampo=null; return true; }
      }
      catch(SQLException sqle) { TemNErr=92; TemSErr=sqle.getMessage(); return false; }
      int totc,sub,proc,i,vi,lon,j,pos,ndl,it;
      boolean IndNum; String sc=null; long vc=0;
      for(totc=jcampo.size(),pos=6,sub=0;sub<totc;sub++)
      {
        proc=((Integer)jproc.elementAt(sub)).intValue();
        String nomc=(String)jcampo.elementAt(sub);
        ndl=((Integer)jdeclon.elementAt(sub)).intValue();
        // A name made only of digits is used as a column number; "2" reads the second column.
        for(vi=0,i=0;i<nomc.length();i++)
        {
          char cx=nomc.charAt(i);
          if(Character.isDigit(cx)==false) break;
        }
        if(i==nomc.length())
        {
          IndNum=true;
          try { vi=Integer.parseInt(nomc); }
          catch(NumberFormatException NFE) { IndNum=false; }
        }
        else IndNum=false;
        try
        {
          switch(proc)
          {
            case 1:
              if(IndNum) sc=jrsq.getString(vi);
              else sc=jrsq.getString(nomc);
              break;
            case 2:
              byte[] jb=IndNum? jrsq.getBytes(vi): jrsq.getBytes(nomc);
              sc=(jb==null)? null: new String(jb);
              break;
            case 3:
              if(IndNum)
              {
                if(jrsq.getBoolean(vi)) sc="SI";
                else sc="NO";
              }
              else
              {
                if(jrsq.getBoolean(nomc)) sc="SI";
                else sc="NO";
              }
              break;
            case 4:
              // Numbers are scaled by ten to the declared decimals: DECIMAL 12.34 with 2 decimals
              // gives 1234. Float and double results are truncated toward zero.
              if(IndNum) vc=jrsq.getShort(vi)*tdec[ndl];
              else vc=jrsq.getShort(nomc)*tdec[ndl];
              break;
            case 5:
              if(IndNum) vc=jrsq.getInt(vi)*tdec[ndl];
              else vc=jrsq.getInt(nomc)*tdec[ndl];
              break;
            case 6:
              if(IndNum) vc=jrsq.getLong(vi)*tdec[ndl];
              else vc=jrsq.getLong(nomc)*tdec[ndl];
              break;
            case 7:
              if(IndNum) vc=(long)(jrsq.getFloat(vi)*tdec[ndl]);
              else vc=(long)(jrsq.getFloat(nomc)*tdec[ndl]);
              break;
            case 8:
              if(IndNum) vc=(long)(jrsq.getDouble(vi)*tdec[ndl]);
              else vc=(long)(jrsq.getDouble(nomc)*tdec[ndl]);
              break;
            case 9:
              BigDecimal jbd=IndNum? jrsq.getBigDecimal(vi): jrsq.getBigDecimal(nomc);
              vc=(jbd==null)? 0: jbd.multiply(new BigDecimal(String.valueOf(tdec[ndl]))).longValue();
              break;
            case 10:
              java.sql.Date fsql;
              if(IndNum) fsql=jrsq.getDate(vi);
              else fsql=jrsq.getDate(nomc);
              vc=0; if(fsql==null) break;   // NULL: ceros
              Calendar fj=Calendar.getInstance(); fj.setTime(fsql);
              // Dates become yyyymmdd numbers, so 2012-03-15 gives 20120315.
              vc=fj.get(Calendar.YEAR)*10000+(fj.get(Calendar.MONTH)+1)*100+fj.get(Calendar.DATE);
              break;
          }
        }
        catch(SQLException sqle)
        {
          TemNErr=92; TemSErr=new StringBuffer("<SQL> en: ").append(nomc).append(" Error: ").append(sqle.getMessage()).toString();
          return false;
        }
        it=((Integer)jtipos.elementAt(sub)).intValue();
        // The width is tsl for the kind, or the declared length for X.
        int spos; lon=tsl[it-1]; if(it==5) lon=ndl;
        for(spos=pos;;)
        {
          // X and S are left-aligned, blank-filled and cut to the width; NULL gives blanks.
          if((it==5)||(it==7))
          {
            for(i=0;i<lon;i++) Inf[pos++]=(byte)32;
            byte[] bc=(sc==null)? new byte[0]: sc.getBytes();   // NULL: blancos
            if(lon>bc.length) lon=bc.length;
            for(i=0;i<lon;i++) Inf[spos++]=bc[i];
            break;
          }
          // Numbers are right-aligned and zero-filled, keeping only the lowest digits that fit.
          // 123456 in N1 (width 4) gives 3456, and 1234 in N2 gives 00001234.
          for(i=0;i<lon;i++) Inf[pos++]=(byte)48;
          boolean neg=false;
          if(vc<0)
          { vc=-vc; neg=true; }
          byte[] bc=String.valueOf(vc).getBytes();
          if(lon>bc.length) { spos+=lon-bc.length; lon=bc.length; j=0; }
          else j=bc.length-lon;
          for(i=0;i<lon;i++) Inf[spos++]=bc[i+j];
          // A negative value has its last digit replaced by that digit's pair in tsn: -5 in N1
          // gives 000N.
          if(neg)
          {
            for(i=0;i<20;i+=2)
              if(Inf[spos-1]==tsn[i])
              { Inf[spos-1]=tsn[i+1]; break; }
          }
          break;
        }
      }
      TemLon=pos-6;
      return true;
    }
  }
}
