import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

//#################################################################
//#        I M A : IMAGEN DECODIFICADA Y SUS BYTES. tipo DEL      #
//#        ARCHIVO (Temporal): 1 jpg, 2 png, 3 gif, 0 LOS BYTES   #
//#        COMO SON. LAS FALLAS DEJAN SU MENSAJE EN TemSErr.      #
//#################################################################

class IMA{
	static final String Formato[]={null,"jpg","png","gif"};
	private byte Inf[];
	private BufferedImage Imagen;
	IMA(){
		Inf=new byte[0];
	}
	IMA(int lon,byte Inf[]){
		this.Inf=new byte[lon];
		System.arraycopy(Inf,0,this.Inf,0,lon);
	}
	int LonIMA(){return Inf.length;}
	byte[] InfIMA(){return Inf;}
	BufferedImage Imagen(){			// null SI LOS BYTES NO SON UNA IMAGEN
		if (Imagen==null)
			try{Imagen=ImageIO.read(new ByteArrayInputStream(Inf));}catch(IOException e){}
		return Imagen;
	}
	void PonerIMA(BufferedImage I){		// LA IMAGEN NUEVA SE GUARDA COMO PNG
		ByteArrayOutputStream S=new ByteArrayOutputStream();
		try{ImageIO.write(I,"png",S);}catch(IOException e){}
		Inf=S.toByteArray();
		Imagen=I;
	}
	boolean EscDiscoIMA(Temporal TEM,FileOutputStream Sal,int tipo){
		try{
			if (tipo==0){
				Sal.write(Inf);
				return true;
			}
			BufferedImage I=Imagen();
			if (I==null){
				TEM.TemSErr="La imagen no se puede leer";
				return false;
			}
			BufferedImage R=new BufferedImage(I.getWidth(),I.getHeight(),BufferedImage.TYPE_INT_RGB);
			R.createGraphics().drawImage(I,0,0,java.awt.Color.WHITE,null);
			if (!ImageIO.write(R,Formato[tipo],Sal)){
				TEM.TemSErr="No hay escritor de "+Formato[tipo];
				return false;
			}
			return true;
		}catch(IOException e){
			TEM.TemSErr=e.toString();
			return false;
		}
	}
	boolean LecDiscoIMA(Temporal TEM,FileInputStream Ent,int lonArc,int tipo){
		try{
			Inf=Ent.readNBytes(lonArc);
		}catch(IOException e){
			TEM.TemSErr=e.toString();
			return false;
		}
		if (tipo!=0 && Imagen()==null){
			TEM.TemSErr="El archivo no es una imagen";
			return false;
		}
		return true;
	}
}
