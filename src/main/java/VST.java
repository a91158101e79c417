// Area VST: tabla. PENDIENTE: su lectura la llena el issue 5.
class VST extends VS{
	private static final long serialVersionUID = 1L;
	VST(byte Inf[]){super(Inf);}
}
