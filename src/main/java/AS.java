// PENDIENTE: issue 4 (formas de pantalla) llena esta clase: el registro del area.
class AS{
	int R;
	int Color[];
	LS Linea[];
	CS Campo[];
	String Tecla[];
	AS(byte Inf[]){throw new UnsupportedOperationException("issue 4");}
}
