// PENDIENTE: issue 4 (formas de pantalla) llena esta clase: una linea del area.
class LS{
	LS(byte Inf[]){throw new UnsupportedOperationException("issue 4");}
}
