// Area VSSel: lista de seleccion. El usuario va a un renglon (campo) y lo elige con Enter o el raton.
class VSSel extends VS{
	private static final long serialVersionUID = 1L;
	VSSel(byte Inf[]){
		super(Inf);
		TipoSel=1;
	}
}
