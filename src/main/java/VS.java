import javax.swing.JComponent;

// PENDIENTE: issue 4 (formas de pantalla) e issue 5 (lectura) llenan esta clase.
class VS extends JComponent{
	private static final long serialVersionUID = 1L;
	static boolean AceptarF9;
	static int IndTFT,IndTS,PagLeida,TEnvio,Tiempo=-1;
	static VS VSPag;
	AS Area;
	boolean Escribir,Todo,PintarMayMen,HayLec,HayCon,HayPag;
	int Nivel;

	VS(byte Inf[]){throw new UnsupportedOperationException("issue 4");}
	static void PonerInf(int Inf){throw new UnsupportedOperationException("issue 5");}
	void BorrarCampos(){throw new UnsupportedOperationException("issue 4");}
	void CambioMedidaVS(){throw new UnsupportedOperationException("issue 4");}
	void PintarArea(){throw new UnsupportedOperationException("issue 4");}
	boolean Revisar(){throw new UnsupportedOperationException("issue 4");}
	void InicioLectura(){throw new UnsupportedOperationException("issue 5");}
	boolean Lectura(int ind,int ncar,byte Inf[]){throw new UnsupportedOperationException("issue 5");}
	void ManejoCaret(int Op){throw new UnsupportedOperationException("issue 5");}
	int PasaLectura(byte Buf[]){throw new UnsupportedOperationException("issue 5");}
	void Confirmar(int SegEsp){throw new UnsupportedOperationException("issue 5");}
	boolean PaginaInicio(int TotPag,int SegEsp){throw new UnsupportedOperationException("issue 5");}
	boolean PaginaInicio2(int nsel,int posc,int icar){throw new UnsupportedOperationException("issue 5");}
	boolean PaginaLeer(int NumPag){throw new UnsupportedOperationException("issue 5");}
}
