// PENDIENTE: issue 4 llena esta clase.
class VSMAR extends VS{
	private static final long serialVersionUID = 1L;
	VSMAR(byte Inf[]){super(Inf);}
}
