// PENDIENTE: issue 4 llena esta clase.
class VSMVA extends VS{
	private static final long serialVersionUID = 1L;
	VSMVA(byte Inf[]){super(Inf);}
}
