// PENDIENTE: issue 4 llena esta clase.
class VSMOP extends VS{
	private static final long serialVersionUID = 1L;
	VSMOP(byte Inf[]){super(Inf);}
}
