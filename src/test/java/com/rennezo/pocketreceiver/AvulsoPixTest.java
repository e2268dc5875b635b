package com.rennezo.pocketreceiver;

import static com.rennezo.pocketreceiver.TestData.*;
import static org.junit.Assert.*;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.Spinner;
import android.widget.TextView;

import stubserver.StubServer;

/** Recibo avulso and PIX: Main ▸ Avulso, Main ▸ PIX online. */
@RunWith(RobolectricTestRunner.class)
public class AvulsoPixTest {

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static void type(Activity a, int id, String s) {
		((TextView) a.findViewById(id)).setText(s);
	}

	private static void click(Activity a, int id) {
		assertTrue(a.findViewById(id).isEnabled());
		a.findViewById(id).performClick();
		ShadowLooper.idleMainLooper();
	}

	/** Hands the child's result back to the activity that started it for a result. */
	private static void returnTo(Activity parent, Activity child) {
		ShadowActivity c = Shadows.shadowOf(child);
		assertTrue(child.isFinishing());
		Shadows.shadowOf(parent).receiveResult(child.getIntent(), c.getResultCode(), c.getResultIntent());
		ShadowLooper.idleMainLooper();
	}

	private static AvulsoPagina avulsos() {
		Main m = start(Main.class);
		m.findViewById(R.id.btnAvulso).performClick();
		return next(m, AvulsoPagina.class);
	}

	/** Chooses the payment method (by its text in the spinner) and returns to the receipt. */
	private static void formaPgto(AvulsoPagina av, String forma, int bandeira, String autenticacao) {
		FormaPgtoLista f = next(av, FormaPgtoLista.class);
		Spinner s = (Spinner) f.findViewById(R.id.fpgtoFormaSpinner);
		for (int i = 0; i < s.getCount(); i++)
			if (s.getItemAtPosition(i).equals(forma))
				s.setSelection(i);
		((Spinner) f.findViewById(R.id.fpgtoBandeiraSpinner)).setSelection(bandeira);
		type(f, R.id.edtAutenticacao, autenticacao);
		click(f, R.id.btnGravar);
		returnTo(av, f);
	}

	/** A new loose receipt through the screen: Incluir, fields, Gravar, payment method. */
	private static void incluir(AvulsoPagina av, String insc, String ref, String valor, String forma) {
		click(av, R.id.btnAvIncluir);
		if (ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing())
			ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		type(av, R.id.edtAvInscricao, insc);
		click(av, R.id.btnAvProcurar);
		type(av, R.id.edtAvReferencia, ref);
		type(av, R.id.edtAvValor, valor);
		click(av, R.id.btnAvGravar);
		formaPgto(av, forma, 0, "");
	}

	private static List<Avulso> gravados() {
		return new RepositorioAvulso(ctx()).listarAvulsos(0);
	}

	@Test
	public void aNewLooseReceiptIsSavedCountedAndSentOnline() throws Exception {
		ready();
		AvulsoPagina av = avulsos();
		incluir(av, "1002", "TAXA", "12.50", "Dinheiro");
		assertEquals("JOSE PEREIRA", text(av, R.id.edtAvNome));
		waitFor(() -> gravados().get(0).sync > 0);
		Avulso a = gravados().get(0);
		assertEquals(1002, a.inscricao);
		assertEquals("TAXA", a.referencia);
		assertEquals(1250, a.valor);
		assertEquals(1, a.formapg);
		assertTrue(a.datapgto.matches("\\d{4}-\\d{2}-\\d{2}") && a.horapgto.matches("\\d{2}:\\d{2}"));
		assertEquals(1, Main.reposit_cob.cobradorBaixado(1));
		try (Connection c = StubServer.db();
				PreparedStatement st = c.prepareStatement("select envio, nome, referencia, valor from avulsosrecebidos where inscricao = 1002")) {
			ResultSet rs = st.executeQuery();
			assertTrue(rs.next());
			assertEquals(a.sync, rs.getLong(1));
			assertEquals("JOSE PEREIRA|TAXA|1250", rs.getString(2) + "|" + rs.getString(3) + "|" + rs.getLong(4));
		}
	}
}
