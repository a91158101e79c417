// Area VSMOP: menu de opciones. PENDIENTE: su lectura la llena el issue 5.
class VSMOP extends VS{
	private static final long serialVersionUID = 1L;
	VSMOP(byte Inf[]){super(Inf);}
}
