// Area VSMAR: lista de marcas. El usuario marca y desmarca renglones con la barra o el raton; Enter envia.
class VSMAR extends VS{
	private static final long serialVersionUID = 1L;
	VSMAR(byte Inf[]){
		super(Inf);
		TipoSel=2;
	}
}
