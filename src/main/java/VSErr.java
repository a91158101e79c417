// Area VSErr: texto de error que Pantalla.DespAreaError muestra sobre la pantalla.
class VSErr extends VS{
	private static final long serialVersionUID = 1L;
	VSErr(byte Inf[]){super(Inf);}
}
