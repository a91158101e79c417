// Area VSMAR: lista de marcas. PENDIENTE: su lectura la llena el issue 5.
class VSMAR extends VS{
	private static final long serialVersionUID = 1L;
	VSMAR(byte Inf[]){super(Inf);}
}
