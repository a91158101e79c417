// Area VSMVA: menu de valores. PENDIENTE: su lectura la llena el issue 5.
class VSMVA extends VS{
	private static final long serialVersionUID = 1L;
	VSMVA(byte Inf[]){super(Inf);}
}
