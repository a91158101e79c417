// Area VSRC: registro de campos. PENDIENTE: su lectura la llena el issue 5.
class VSRC extends VS{
	private static final long serialVersionUID = 1L;
	VSRC(byte Inf[],Pantalla PAN,boolean Tipo2){super(Inf);}
}
