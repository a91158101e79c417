// PENDIENTE: issue 4 llena esta clase.
class VSRC extends VS{
	private static final long serialVersionUID = 1L;
	VSRC(byte Inf[],Pantalla PAN,boolean Tipo2){super(Inf);}
}
