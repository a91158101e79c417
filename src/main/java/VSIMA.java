// Area VSIMA (tipo 9): area de campos que muestran imagenes (op 72, CS.DefinirIMA).
class VSIMA extends VS{
	private static final long serialVersionUID = 1L;
	VSIMA(byte Inf[]){super(Inf);}
}
