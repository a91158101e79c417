/*
 * End-to-end tests of the dialog titled "Caso uno" that the client opens over a hidden Pantalla.
 * The host script in CASO fills the dialog's lists, and the tests choose rows, type text and press
 * Aceptar or Cancelar. They then check the replies the host prints and the text the dialog builds
 * up. Lista and Elegir find the lists by order and wait until the host has filled them before
 * selecting.
 */
import static org.junit.jupiter.api.Assertions.*;

import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class CasTest{
	@AfterEach void Fin() throws Exception{Anfitrion.Cerrar();}

	static final String CASO="1 80\n2 3\nX Caso uno\nX Ventas\n2 11\nX CLIEN\nX Clientes\n1 0 2\n2 12\nX FACTU\nX Facturas\n1 0 2\n"
		+"2 13\nX PRODU\n1 0\n1 0 1\n1 1\n2 2\nX SALIDA1\nX SALIDA2\nr 1 4\n";
	/**
	 * Lists are counted among showing JLists only, in depth-first component order, so index 0 is
	 * the first one shown.
	 */
	static JList<?> Lista(JDialog D,int i){
		return Anfitrion.Componentes(D.getContentPane()).stream().filter(C->C instanceof JList && C.isShowing())
			.map(C->(JList<?>)C).toArray(JList[]::new)[i];
	}
	static void Elegir(JDialog D,int l,String Primero,int... Ind) throws Exception{	// CUANDO LA LISTA l EMPIEZA CON Primero
		// Waits until list l shows Primero as its first element; a missing list or empty model
		// throws and counts as not ready. Without this wait, indices would be set on a list the
		// host has not filled yet.
		Anfitrion.Hasta(()->{try{return Lista(D,l).getModel().getElementAt(0).equals(Primero);}catch(Exception e){return false;}});
		SwingUtilities.invokeAndWait(()->Lista(D,l).setSelectedIndices(Ind));
	}
	@Test void CasoCompleto() throws Exception{
		String G=FormaTest.INICIO+CASO
			+"1 82\n1 1\n2 2\n1 4 1 0 3\nX GRUPO-A\n2 3\n1 5 0 7 1\nX GRUPO-B\n2 2\nr 1\n"
			+"1 84\n1 1\n2 3\n2 21\nX NOMBRE\n2 0 0\n1 0 0\n2 22\nX SALDO\n2 0 0\n1 0 0\n2 23\nX FECHA\n2 0 0\n1 0 0\nr 1\n"
			+"1 86\nr 1 2\n"
			+"1 87\n1 1 1 0 0\nX CLIEN\nX Clientes\n1 88\n1 1 1 0 0 2\nX REG2\n1 89\n1 1 1 0 0\nX PROC\nX SALDO\nX Saldo actual\n1 2 2 10\n"
			+"1 90\n1 1 1 0 0\n1 91\n1 1 0\nX TAB1\n1 2 5 6\n2 1\nX uno\nX dos\np 1500\n"
			+"1 92\nX FIN\n1 1 1 1\nX D1\nX L1\n1 1\nX A\n1 0\nX B\n1 1\nX V1\n1 1\nX S1\n1 1\nX ACUM\nr 1\nr 2 -2\n1 81\np 1000\n1 4 1";
		Anfitrion A=Anfitrion.Correr(G);
		JDialog D=Anfitrion.Ventana("Caso uno");
		Pantalla PAN=Sisinf.SIS.PAN;
		assertFalse(PAN.isVisible());
		assertEquals(3,Lista(D,0).getModel().getSize());
		assertEquals("SALIDA2",Lista(D,1).getModel().getElementAt(1));
		Elegir(D,0,"CLIEN Clientes",1);
		Elegir(D,1,"SALIDA1",1);
		Anfitrion.Oprimir(D,"Aceptar");
		// The reply has to begin with these numbers and contain the chosen texts separated by '|'.
		assertTrue(A.Esperar("| FACTU|SALIDA2").startsWith("R: 17 0 2 2 "));
		Elegir(D,0,"GRUPO-A",1);
		Anfitrion.Oprimir(D,"Aceptar");
		A.Esperar("R: 3 0 5");
		Elegir(D,0,"NOMBRE",0,2);
		Anfitrion.Oprimir(D,"Aceptar");
		A.Esperar("R: 7 0 2 0 21 0 23");
		Anfitrion.Hasta(()->Anfitrion.Buscar(D.getContentPane(),JTextField.class).isShowing());
		SwingUtilities.invokeAndWait(()->{
			JTextField T[]=Anfitrion.Componentes(D.getContentPane()).stream().filter(C->C instanceof JTextField).toArray(JTextField[]::new);
			T[0].setText("TARIFAS");
			T[1].setText("BASE1");
		});
		Anfitrion.Oprimir(D,"Aceptar");
		A.Esperar("| TARIFAS|BASE1");
		JTextArea Caso=Anfitrion.Buscar(D.getContentPane(),JTextArea.class);
		Anfitrion.Hasta(()->Caso.getText().contains("FILA uno dos"));
		for (String L: new String[]{"ARCHIVO 1 1 0 0 CLIEN Clientes","REGISTRO 1 1 0 0 2 REG2","VARIABLE 1 1 0 0 PROC SALDO Saldo actual 2 2 10",
				"CONSULTA 1 1 0 0","TABLA 1 0 TAB1 5 6"}) assertTrue(Caso.getText().contains(L),L);
		String P="CASO Caso uno Ventas\nARCHIVO 1 1 0 0 CLIEN Clientes\nREGISTRO 1 1 0 0 2 REG2\nVARIABLE 1 1 0 0 PROC SALDO Saldo actual 2 2 10\n"
			+"CONSULTA 1 1 0 0\nTABLA 1 0 TAB1 5 6\nFILA uno dos\nLLAVE 1 1 D1 L1 S1\nVAR V1 SI\nIGV A B NO\nACUMULADOR ACUM\nFIN\n";
		// Lengths are sent as two base-100 digits, as in VS.Base100; for example, a 250-character
		// P gives "2 50".
		A.Esperar("R: 6 0 "+P.length()/100+" "+P.length()%100+" 0 0");
		// This finds the reply whose first number is the high digit of P's length plus 2. It keeps
		// the text before " | " and drops "R: ", then skips the two length digits. The remaining
		// numbers are the bytes of the text, which are rebuilt and compared with P.
		String N[]=A.Esperar("R: "+(P.length()+2)/100+" ").split(" \\| ")[0].substring(3).split(" ");
		byte B[]=new byte[N.length-2];
		for (int i=2; i<N.length; i++) B[i-2]=(byte)Integer.parseInt(N[i]);
		assertEquals(P,new String(B));
		Anfitrion.Hasta(()->!D.isShowing() && PAN.isVisible());
		A.Esperar("cerrado");
	}
	@Test void UnGrupoYNingunaVariableTrasUnaEleccion() throws Exception{	// SIN ELEGIR: ESE GRUPO, NINGUNA VARIABLE
		Anfitrion A=Anfitrion.Correr(FormaTest.INICIO+CASO+"1 82\n1 1\n2 1\n1 4 1 0 3\nX GRUPO-A\n2 3\nr 1\n1 84\n1 1\n2 0\nr 1\n"
			+"1 81\np 1000\n1 4 1");
		JDialog D=Anfitrion.Ventana("Caso uno");
		Elegir(D,0,"CLIEN Clientes",1);
		Anfitrion.Oprimir(D,"Aceptar");
		A.Esperar("cerrado");
		// With no choice made, the first reply carries one group (4) and the second no variables
		// (0).
		assertTrue(A.Salida().contains("R: 3 0 4\nR: 3 0 0\n"));
	}
	@Test void CasoCancelado() throws Exception{
		Anfitrion A=Anfitrion.Correr(FormaTest.INICIO+CASO+"1 81\np 1000\n1 4 1");
		Anfitrion.Oprimir(Anfitrion.Ventana("Caso uno"),"Cancelar");
		// Cancelar is answered to the host as "2 1".
		A.Esperar("R: 2 1");
		A.Esperar("cerrado");
	}
}
