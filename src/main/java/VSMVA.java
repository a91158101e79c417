// Area VSMVA: menu de valores. El usuario elige un valor; la respuesta lleva el texto del campo elegido.
class VSMVA extends VS{
	private static final long serialVersionUID = 1L;
	VSMVA(byte Inf[]){
		super(Inf);
		TipoSel=1;
	}
	int Eleccion(byte Buf[],int p){
		CS F=Area.Campo[Act];
		int Tipo=F.Tipo;
		F.Tipo=5;
		p=F.Valor(Buf,p);
		F.Tipo=Tipo;
		return p;
	}
}
