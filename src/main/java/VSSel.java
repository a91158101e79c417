// Area VSSel: lista de seleccion. PENDIENTE: su lectura la llena el issue 5.
class VSSel extends VS{
	private static final long serialVersionUID = 1L;
	VSSel(byte Inf[]){super(Inf);}
}
