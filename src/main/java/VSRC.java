// Area VSRC: registro de campos que el usuario llena (tipos 1 y 2).
class VSRC extends VS{
	private static final long serialVersionUID = 1L;
	VSRC(byte Inf[],Pantalla PAN,boolean Tipo2){super(Inf);}
}
