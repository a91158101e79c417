// PENDIENTE: issue 4 llena esta clase.
class VST extends VS{
	private static final long serialVersionUID = 1L;
	VST(byte Inf[]){super(Inf);}
}
