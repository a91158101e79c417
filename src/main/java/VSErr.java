// Area VSErr: texto de error. PENDIENTE: su lectura la llena el issue 5.
class VSErr extends VS{
	private static final long serialVersionUID = 1L;
	VSErr(byte Inf[]){super(Inf);}
}
