// PENDIENTE: issue 6 llena esta clase.
class VSIMA extends VS{
	private static final long serialVersionUID = 1L;
	VSIMA(byte Inf[]){super(Inf);}
}
