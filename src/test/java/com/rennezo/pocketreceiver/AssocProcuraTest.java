/*
 * Robolectric tests of the AssocProcura search screens (inscrição and CPF keypads, name and
 * address). They check which screen each search opens, the dialog or toast text shown, and, for
 * online lookups, the rows that end up in associados and debitos. Online lookups finish
 * asynchronously, so the tests poll with waitFor until the fetched row or the expected dialog
 * appears. The static helpers are also used by AssocListasTest.
 */
package com.rennezo.pocketreceiver;

import static com.rennezo.pocketreceiver.TestData.*;
import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.CheckBox;
import android.widget.TextView;

/** Main ▸ Associados: finding an associado by inscrição, CPF, name and address. */
@RunWith(RobolectricTestRunner.class)
public class AssocProcuraTest {

	/** Main ▸ Associados, on the sample remessa of the activated PAX company. */
	static AssocProcura procura() throws Exception {
		ready();
		Main m = start(Main.class);
		// Main's Associados button is the path a user takes; next() returns the AssocProcura it
		// started.
		m.findViewById(R.id.btnAssociados).performClick();
		return next(m, AssocProcura.class);
	}

	/** The app's own database, for what another screen would have written and for checks. */
	static SQLiteDatabase db() {
		// Mode 0 opens the file privately, and a null factory gives default cursors.
		return ctx().openOrCreateDatabase("pocketreceiverdb.db", 0, null);
	}

	static long idDe(long inscricao) {
		// Returns -1 when there is no row, so idDe(x) > 0 means the online lookup has already
		// stored the associado; the cursor is closed by the try block.
		try (Cursor c = db().rawQuery("select _id from associados where inscricao = ?", new String[] { "" + inscricao })) {
			return c.moveToFirst() ? c.getLong(0) : -1;
		}
	}

	/** Asserts that the card (Assoc) was started for the associado of that row id. */
	static void abriuCard(Activity from, long id) {
		// getNextStartedActivity removes the intent from the queue, so each call checks a fresh
		// start; null means nothing was started.
		Intent it = Shadows.shadowOf(from).getNextStartedActivity();
		assertNotNull("nothing started", it);
		assertEquals(Assoc.class.getName(), it.getComponent().getClassName());
		assertEquals(id, it.getLongExtra("_id", -1));
	}

	static int linhas(ListActivity l) {
		return l.getListAdapter().getCount();
	}

	static Associado linha(ListActivity l, int pos) {
		return (Associado) l.getListAdapter().getItem(pos);
	}

	/**
	 * Indexed by digit: ch - '0' maps '0' to '9' onto 0 to 9, so "1003" presses btnN1, btnN0,
	 * btnN0 and btnN3.
	 */
	private static final int[] TECLAS = { R.id.btnN0, R.id.btnN1, R.id.btnN2, R.id.btnN3, R.id.btnN4, R.id.btnN5,
			R.id.btnN6, R.id.btnN7, R.id.btnN8, R.id.btnN9 };

	private static void procurarNoTeclado(Activity a, String numero) {
		// Limpar is pressed first so that a previous number is not extended.
		a.findViewById(R.id.btnLimpar).performClick();
		for (char ch : numero.toCharArray())
			a.findViewById(TECLAS[ch - '0']).performClick();
		a.findViewById(R.id.btnProcurar).performClick();
	}

	private static void sim() {
		// Presses the positive button of the latest alert, then idles the main looper so that work
		// posted by the click handler runs.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
	}

	private static void procurarTexto(Activity a, int edt, int chk, boolean contendo, int btn, String texto) {
		((TextView) a.findViewById(edt)).setText(texto);
		((CheckBox) a.findViewById(chk)).setChecked(contendo);
		a.findViewById(btn).performClick();
	}

	@Test
	public void inscricaoOpensTheCardOrTheListOfItsFiliais() throws Exception {
		AssocProcura p = procura();
		p.findViewById(R.id.btnProcuraInsc).performClick();
		AssocProcuraInscricao insc = next(p, AssocProcuraInscricao.class);
		procurarNoTeclado(insc, "1003");
		abriuCard(insc, 3);

		// A second row with inscrição 1003 (filial 2) makes the same search open the list of its
		// two filiais instead of the card.
		db().execSQL("insert into associados (inscricao, filial, nome, endereco, bairro, area) values (1003, 2, 'MARIA SOUZA', 'RUA DOS IPES', 'BOA ESPERANCA', '02')");
		procurarNoTeclado(insc, "1003");
		AssocListaInscricao lista = next(insc, AssocListaInscricao.class);
		assertEquals(2, linhas(lista));
	}

	@Test
	public void inscricaoOnlyOnTheServerIsFetchedWithItsDebtAndOpened() throws Exception {
		AssocProcura p = procura();
		p.findViewById(R.id.btnProcuraInsc).performClick();
		AssocProcuraInscricao insc = next(p, AssocProcuraInscricao.class);
		procurarNoTeclado(insc, "2001");
		assertEquals("Inscrição não encontrada nesta remessa.\nDeseja procurar online?", dialog());
		sim();
		// The fetch writes the associado and its debt; the card opens with the _id the fetch
		// stored.
		waitFor(() -> idDe(2001) > 0);
		abriuCard(insc, idDe(2001));
		try (Cursor c = db().rawQuery("select a.nome, a.CPF, a.origem, a.totdeb, d.referencia, d.vencimento, d.valor"
				+ " from associados a join debitos d on d.inscricao = a.inscricao where a.inscricao = 2001", null)) {
			assertEquals(1, c.getCount());
			c.moveToFirst();
			// The joined row is compared as one string; totdeb 4500 matches the value of the
			// single debt.
			assertEquals("LUCIA MENDES|15350946056|S|4500|11/2026|2026-11-10|4500", c.getString(0) + "|" + c.getString(1)
					+ "|" + c.getString(2) + "|" + c.getLong(3) + "|" + c.getString(4) + "|" + c.getString(5) + "|" + c.getLong(6));
		}
	}

	@Test
	public void inscricaoWarnings() throws Exception {
		AssocProcura p = procura();
		p.findViewById(R.id.btnProcuraInsc).performClick();
		AssocProcuraInscricao insc = next(p, AssocProcuraInscricao.class);
		// An empty entry is refused before any lookup.
		procurarNoTeclado(insc, "");
		assertEquals("Informe a inscrição.", dialog());
		// Unknown to the server as well.
		procurarNoTeclado(insc, "9999");
		// This answers yes to the online question for 9999, then waits for the not-found dialog.
		sim();
		waitFor(() -> dialog().startsWith("Inscrição não localizada"));
		assertEquals("Inscrição não localizada no cadastro de associados.", dialog());
		// A company without online lookup is not asked.
		prefs().edit().putString(key(R.string.PREF_EMPRESACNPJ), CAPIM).commit();
		insc = start(AssocProcuraInscricao.class);
		procurarNoTeclado(insc, "2001");
		assertEquals("Inscrição não encontrada nesta remessa.", dialog());
	}

	@Test
	public void cpfOpensTheCardOrIsFetchedOnline() throws Exception {
		AssocProcura p = procura();
		p.findViewById(R.id.btnProcuraCPF).performClick();
		AssocProcuraCPF cpf = next(p, AssocProcuraCPF.class);
		procurarNoTeclado(cpf, "11144477735");
		abriuCard(cpf, 2);

		procurarNoTeclado(cpf, "15350946056");
		assertEquals("CPF não encontrado nesta remessa.\nDeseja procurar online?", dialog());
		sim();
		waitFor(() -> idDe(2001) > 0);
		abriuCard(cpf, idDe(2001));
		try (Cursor c = db().rawQuery("select referencia from debitos where inscricao = 2001", null)) {
			assertEquals(1, c.getCount());
		}

		// A 10-digit CPF is refused before any lookup.
		procurarNoTeclado(cpf, "1535094605");
		assertEquals("Informe O CPF com 11 dígitos.", dialog());
	}

	@Test
	public void cpfFetchedWithoutOpenDebtOpensThatAssociadoAfterTheNotice() throws Exception {
		AssocProcura p = procura();
		p.findViewById(R.id.btnProcuraCPF).performClick();
		AssocProcuraCPF cpf = next(p, AssocProcuraCPF.class);
		procurarNoTeclado(cpf, "24861357071");
		// The first yes answers the online question; the second dismisses the no-open-debt notice,
		// after which the card for 2002 opens.
		sim();
		waitFor(() -> dialog().equals("Não existem mensalidades em aberto."));
		assertEquals("Não existem mensalidades em aberto.", dialog());
		sim();
		abriuCard(cpf, idDe(2002));
	}

	@Test
	public void nameWithAndWithoutContendo() throws Exception {
		AssocProcura p = procura();
		p.findViewById(R.id.btnProcuraNome).performClick();
		AssocProcuraNome nome = next(p, AssocProcuraNome.class);
		procurarTexto(nome, R.id.edtNome, R.id.chkContendo, false, R.id.btnProcurar, "maria");
		AssocListaNome lista = next(nome, AssocListaNome.class);
		assertEquals(2, linhas(lista));
		procurarTexto(nome, R.id.edtNome, R.id.chkContendo, false, R.id.btnProcurar, "pereira");
		// Without contendo, "pereira" finds nothing, and the toast shows the term in upper case;
		// with contendo, the same term opens card 2.
		assertEquals("Associado 'PEREIRA' não encontrado!", ShadowToast.getTextOfLatestToast());
		procurarTexto(nome, R.id.edtNome, R.id.chkContendo, true, R.id.btnProcurar, "pereira");
		abriuCard(nome, 2);
		procurarTexto(nome, R.id.edtNome, R.id.chkContendo, true, R.id.btnProcurar, "  ");
		assertEquals("Nome deve ser informadoo!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void addressOpensTheListOrTheCard() throws Exception {
		AssocProcura p = procura();
		p.findViewById(R.id.btnProcuraEndereco).performClick();
		AssocProcuraEndereco end = next(p, AssocProcuraEndereco.class);
		// The address screen starts with contendo checked; "ipes" lists two rows, "palmeiras"
		// opens card 6 directly, and an empty field gives the same toast as the name search.
		assertTrue(((CheckBox) end.findViewById(R.id.chkEndContendo)).isChecked());
		procurarTexto(end, R.id.edtEnderecoProc, R.id.chkEndContendo, true, R.id.btnProcurarEnd, "ipes");
		AssocListaEndereco lista = next(end, AssocListaEndereco.class);
		assertEquals(2, linhas(lista));
		procurarTexto(end, R.id.edtEnderecoProc, R.id.chkEndContendo, true, R.id.btnProcurarEnd, "palmeiras");
		abriuCard(end, 6);
		procurarTexto(end, R.id.edtEnderecoProc, R.id.chkEndContendo, true, R.id.btnProcurarEnd, "");
		assertEquals("Nome deve ser informadoo!", ShadowToast.getTextOfLatestToast());
	}
}
