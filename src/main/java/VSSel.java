// PENDIENTE: issue 4 llena esta clase.
class VSSel extends VS{
	private static final long serialVersionUID = 1L;
	VSSel(byte Inf[]){super(Inf);}
}
