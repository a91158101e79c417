// Area VSMOP: menu de opciones. El usuario elige una opcion (campo) con Enter o el raton.
class VSMOP extends VS{
	private static final long serialVersionUID = 1L;
	VSMOP(byte Inf[]){
		super(Inf);
		TipoSel=1;
	}
}
