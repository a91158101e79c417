// PENDIENTE: issue 4 llena esta clase.
class VSErr extends VS{
	private static final long serialVersionUID = 1L;
	VSErr(byte Inf[]){super(Inf);}
}
