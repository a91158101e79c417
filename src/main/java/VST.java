// Area VST: tabla; se lee como un registro, con ind 2 los valores vienen con dos bytes de longitud.
class VST extends VS{
	private static final long serialVersionUID = 1L;
	VST(byte Inf[]){super(Inf);}
}
