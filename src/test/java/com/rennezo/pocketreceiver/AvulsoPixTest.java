/*
 * Exercises loose receipts (avulso) and PIX charges. Tests enter receipts through AvulsoPagina or
 * insert them with recibo(), then drive the payment-method, PIX create, send, query and print
 * screens. They check rows in pocketreceiverdb.db and, through JDBC, rows in StubServer's
 * database. Each click idles the main looper so dialogs and started intents can be inspected at
 * once, and child results are replayed to the parent with returnTo. Work that reaches the server
 * is awaited with waitFor on the dialog text or on the sync field of stored receipts, and a charge
 * is paid by updating the server's table before querying again.
 */
package com.rennezo.pocketreceiver;

import static com.rennezo.pocketreceiver.TestData.*;
import static org.junit.Assert.*;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.Date;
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
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.webkit.WebView;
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
		// Asserting the view is enabled first makes a test fail at a disabled button instead of
		// clicking one a user could not press.
		assertTrue(a.findViewById(id).isEnabled());
		a.findViewById(id).performClick();
		ShadowLooper.idleMainLooper();
	}

	/** Hands the child's result back to the activity that started it for a result. */
	private static void returnTo(Activity parent, Activity child) {
		ShadowActivity c = Shadows.shadowOf(child);
		// The child must already be finishing after setting its result. receiveResult matches the
		// request through the child's own starting intent.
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
		// Each spinner item is compared with the text, so the last match is the one selected.
		// bandeira is a plain index, and Gravar then finishes the screen, whose result goes back
		// to the receipt.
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
	private static void incluir(AvulsoPagina av, String insc, String ref, String valor, String forma) throws Exception {
		click(av, R.id.btnAvIncluir);
		// Incluir may ask whether to repeat the last receipt's associado. Answering with the
		// negative button leaves the inscription to be typed.
		if (ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing())
			ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		ShadowLooper.idleMainLooper();
		type(av, R.id.edtAvInscricao, insc);
		// Procurar fills the name from the inscription, for example JOSE PEREIRA for 1002.
		click(av, R.id.btnAvProcurar);
		type(av, R.id.edtAvReferencia, ref);
		type(av, R.id.edtAvValor, valor);
		click(av, R.id.btnAvGravar);
		formaPgto(av, forma, 0, "");
		// the receipt goes online at once
		waitFor(() -> gravados().stream().allMatch(a -> a.sync > 0));
	}

	/** A receipt already in the collector's database (before the screen opens). */
	private static void recibo(long insc, String nome, String ref, long valor, long forma) {
		// Every receipt arranged this way has filial 1 and paid time 2026-12-17 09:30. valor is in
		// cents, so 1500 stands for 15.00.
		SQLiteDatabase db = ctx().openOrCreateDatabase("pocketreceiverdb.db", 0, null);
		db.execSQL("insert into avulso (inscricao, filial, nome, referencia, valor, datapgto, horapgto, formapg)"
				+ " values (?, 1, ?, ?, ?, '2026-12-17', '09:30', ?)", new Object[] { insc, nome, ref, valor, forma });
		db.close();
	}

	private static void ok() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
	}

	/** Criar PIX for the receipt on screen, as far as "PIX Registrado!". */
	private static void criarPix(AvulsoPagina av) throws Exception {
		// Opens PixCriar from the receipt, submits it, waits for the server's answer and closes
		// the dialog with OK.
		click(av, R.id.btnCriarPIX);
		PixCriar pc = next(av, PixCriar.class);
		click(pc, R.id.btnCriarPIX);
		waitFor(() -> dialog().equals("PIX Registrado!"));
		assertEquals("PIX Registrado!", dialog());
		ok();
	}

	private static String registroPix(String coluna, String insc) {
		SQLiteDatabase db = ctx().openOrCreateDatabase("pocketreceiverdb.db", 0, null);
		// Returns the column from the first registropix row of the inscription, or null when the
		// charge was never registered.
		Cursor c = db.rawQuery("select " + coluna + " from registropix where inscricao = ?", new String[] { insc });
		String v = c.moveToFirst() ? c.getString(0) : null;
		c.close();
		return v;
	}

	/** The stand-in marks the charge paid, as the bank would. */
	private static void pagoNoServidor(String insc) throws Exception {
		try (Connection c = StubServer.db();
				PreparedStatement st = c.prepareStatement("update pixcobranca set situacao = 'LIQUIDADO' where inscricao = ?")) {
			st.setString(1, insc);
			// Exactly one charge row must change, so the test fails if the inscription has no
			// charge on the server or has several.
			assertEquals(1, st.executeUpdate());
		}
	}

	private static String servidor(String sql) throws Exception {
		// Returns the first column of the first row of a query on the server's database, or null
		// when nothing matches.
		try (Connection c = StubServer.db(); ResultSet rs = c.createStatement().executeQuery(sql)) {
			return rs.next() ? rs.getString(1) : null;
		}
	}

	private static List<Avulso> gravados() {
		// Stored receipts as the app's repository lists them, which the tests read for ids, values
		// and sync state.
		return new RepositorioAvulso(ctx()).listarAvulsos(0);
	}

	@Test
	public void aNewLooseReceiptIsSavedCountedAndSentOnline() throws Exception {
		ready();
		AvulsoPagina av = avulsos();
		// "19.99" is stored as 1999 cents and Dinheiro as formapg 1. The server row's envio must
		// equal the receipt's local sync value.
		incluir(av, "1002", "TAXA", "19.99", "Dinheiro");
		assertEquals("JOSE PEREIRA", text(av, R.id.edtAvNome));
		Avulso a = gravados().get(0);
		assertEquals(1002, a.inscricao);
		assertEquals("TAXA", a.referencia);
		assertEquals(1999, a.valor);
		assertEquals(1, a.formapg);
		assertTrue(a.datapgto.matches("\\d{4}-\\d{2}-\\d{2}") && a.horapgto.matches("\\d{2}:\\d{2}"));
		// After one receipt, cobradorBaixado(1) reports 1.
		assertEquals(1, Main.reposit_cob.cobradorBaixado(1));
		try (Connection c = StubServer.db();
				PreparedStatement st = c.prepareStatement("select envio, nome, referencia, valor from avulsosrecebidos where inscricao = 1002")) {
			ResultSet rs = st.executeQuery();
			assertTrue(rs.next());
			assertEquals(a.sync, rs.getLong(1));
			assertEquals("JOSE PEREIRA|TAXA|1999", rs.getString(2) + "|" + rs.getString(3) + "|" + rs.getLong(4));
		}
	}

	@Test
	public void browsingGoesThroughTheReceiptsAndTheReferenceComesFromTheMonthList() throws Exception {
		ready();
		recibo(1001, "MARIA SILVA", "TAXA", 1500, 1);
		// the reference Assoc ▸ Antecipar parcelas writes (option 03)
		recibo(1002, "JOSE PEREIRA", "AP:03-01/2027a03/2027", 2500, 1);
		AvulsoPagina av = avulsos();
		// With two receipts the screen opens on the last one, 2/2. First moves to 1/2 and disables
		// Prev.
		assertEquals("Parcela: 2 / 2", text(av, R.id.lblAvNumParcelas));
		assertEquals("JOSE PEREIRA", text(av, R.id.edtAvNome));
		click(av, R.id.btnAvFist);
		assertEquals("Parcela: 1 / 2", text(av, R.id.lblAvNumParcelas));
		assertEquals("MARIA SILVA", text(av, R.id.edtAvNome));
		assertFalse(av.findViewById(R.id.btnAvPrev).isEnabled());
		click(av, R.id.btnAvNext);
		assertEquals("AP:03-01/2027a03/2027", text(av, R.id.edtAvReferencia));
		click(av, R.id.btnAvIncluir);
		// Incluir offers the associado of the last receipt inserted, and OK fills inscription
		// 1002.
		assertEquals("Você deseja repetir o associado do último recibo inserido ?", dialog());
		ok();
		assertEquals("1002", text(av, R.id.edtAvInscricao));
		click(av, R.id.edtAvReferencia);
		RefMensalidadeLista ref = next(av, RefMensalidadeLista.class);
		((Spinner) ref.findViewById(R.id.refspinner)).setSelection(3);
		ShadowLooper.idleMainLooper();
		returnTo(av, ref);
		// Clicking the reference field opens RefMensalidadeLista. Entry 3 comes back as the
		// current month in MM/yyyy.
		assertEquals(new SimpleDateFormat("MM/yyyy").format(new Date()), text(av, R.id.edtAvReferencia));
	}

	@Test
	public void invalidReceiptFieldsWarn() throws Exception {
		ready();
		AvulsoPagina av = avulsos();
		click(av, R.id.btnAvIncluir);
		// Each row holds inscription, name, reference, value and the start of the expected
		// warning. A comma decimal is refused, the reserved "AP:" prefix is refused, and values
		// below or above the limits are refused; after every case no screen starts and nothing is
		// saved.
		String[][] casos = { { "", "MARIA", "TAXA", "10", "Inscrição deve ser informada." },
				{ "1001", "", "TAXA", "10", "Nome deve ser informado." },
				{ "1001", "MARIA", "AP:01/2027", "10", "Referência inválida.\n'AP:' é um texto reservado, não pode ser utilizado." },
				{ "1001", "MARIA", "TAXA", "12,50", "Valor inválido." },
				{ "1001", "MARIA", "TAXA", "0", "Valor deve ser maior que zero." },
				{ "1001", "MARIA", "TAXA", "0.50", "Valor deve ser maior ou igual a " },
				{ "1001", "MARIA", "TAXA", "1000.01", "Valor deve ser menor ou igual a " } };
		for (String[] c : casos) {
			type(av, R.id.edtAvInscricao, c[0]);
			type(av, R.id.edtAvNome, c[1]);
			type(av, R.id.edtAvReferencia, c[2]);
			type(av, R.id.edtAvValor, c[3]);
			click(av, R.id.btnAvGravar);
			assertTrue(c[4] + " / " + dialog(), dialog().startsWith(c[4]));
			assertNull(Shadows.shadowOf(av).getNextStartedActivity());
		}
		assertTrue(gravados().isEmpty());
	}

	@Test
	public void aCardPaymentNeedsItsAuthenticationAndIsStoredOnTheReceipt() throws Exception {
		ready();
		recibo(1001, "MARIA SILVA", "TAXA", 1500, 1);
		AvulsoPagina av = avulsos();
		click(av, R.id.btnFormaPgto);
		FormaPgtoLista f = next(av, FormaPgtoLista.class);
		((Spinner) f.findViewById(R.id.fpgtoFormaSpinner)).setSelection(3);
		((Spinner) f.findViewById(R.id.fpgtoBandeiraSpinner)).setSelection(2);
		click(f, R.id.btnGravar);
		assertEquals("Autenticação deve ser informada.", dialog());
		assertFalse(f.isFinishing());
		type(f, R.id.edtAutenticacao, "ab12cd");
		click(f, R.id.btnGravar);
		returnTo(av, f);
		Avulso a = gravados().get(0);
		assertEquals("Cartão de Crédito", Main.reposit_cob.formapgGetDesc(a.formapg));
		assertEquals(2, a.bandeira);
		// The typed authentication "ab12cd" is stored and shown upper-cased.
		assertEquals("AB12CD", a.autenticacao);
		assertEquals("Cartão de Crédito-Mastercard (Aut: AB12CD)", text(av, R.id.lblFormaPgto));
	}

	@Test
	public void theReceiptGoesToThePrinterOfThePreferencesUntilTheLimit() throws Exception {
		ready();
		prefs().edit().putString(key(R.string.PREF_BLUETOOTH_PRINTER), "dpp250").commit();
		// Bluetooth is turned on and the dpp250 printer chosen, so Recibo starts PrintIt with
		// ID_PRN 4 and the receipt's fields. UNIFICADO is N, and DATA joins the fixed date and
		// time.
		Shadows.shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		recibo(1002, "JOSE PEREIRA", "TAXA", 1250, 1);
		AvulsoPagina av = avulsos();
		click(av, R.id.btnAvRecibo);
		Intent it = Shadows.shadowOf(av).getNextStartedActivity();
		assertEquals(PrintIt.class.getName(), it.getComponent().getClassName());
		assertEquals(4, it.getIntExtra("ID_PRN", 0));
		assertEquals(1002, it.getLongExtra("INSCRICAO", 0));
		assertEquals("JOSE PEREIRA|TAXA|N", it.getStringExtra("NOME") + "|" + it.getStringExtra("REFERENCIA") + "|" + it.getStringExtra("UNIFICADO"));
		assertTrue(it.getStringExtra("VALOR").contains("12") && it.getStringExtra("DATA").equals("17/12/2026 09:30"));
		// Three more increments of the print count reach the limit, so the next Recibo only shows
		// a dialog and starts nothing.
		for (int i = 0; i < 3; i++)
			Main.reposit_cob.reciboAvulsoIncrementa(gravados().get(0).id);
		click(av, R.id.btnAvRecibo);
		assertEquals("Número de recibos permitidos já foi atingido!", dialog());
		assertNull(Shadows.shadowOf(av).getNextStartedActivity());
	}

	@Test
	public void criarPixCreatesTheChargeOnTheServerAndRegistersIt() throws Exception {
		ready();
		AvulsoPagina av = avulsos();
		incluir(av, "1001", "TAXA", "15.00", "PIX");
		criarPix(av);
		String txid = registroPix("txid", "1001");
		// The 15.00 charge is stored on the server as valor 1500 with the same txid the app
		// registered. Its copy-and-paste code is kept locally, regonline is S, and the situation
		// is REGISTRADO.
		assertEquals(txid, servidor("select txid from pixcobranca where inscricao = '1001' and referencia = 'TAXA' and valor = 1500"));
		assertEquals(servidor("select pix from pixcobranca"), registroPix("pix", "1001"));
		assertEquals("S", registroPix("regonline", "1001"));
		assertEquals("REGISTRADO", servidor("select situacao from pixcobranca"));
		click(av, R.id.btnCriarPIX);
		// A second Criar PIX on the same receipt is refused.
		assertEquals("PIX já foi criado!", dialog());
	}

	@Test
	public void criarPixWantsTheCpf() throws Exception {
		ready();
		AvulsoPagina av = avulsos();
		incluir(av, "1004", "TAXA", "15.00", "PIX");
		click(av, R.id.btnCriarPIX);
		PixCriar pc = next(av, PixCriar.class);
		// "123.456.789" has too few digits, so the charge is refused and no registropix row is
		// written.
		type(pc, R.id.edtCPF, "123.456.789");
		click(pc, R.id.btnCriarPIX);
		assertEquals("Informe o CPF do associado!", dialog());
		assertNull(registroPix("txid", "1004"));
	}

	@Test
	public void criarPixSendsTheCpfTypedInPlaceOfAnInvalidStoredOne() throws Exception {
		ready();
		SQLiteDatabase db = ctx().openOrCreateDatabase("pocketreceiverdb.db", 0, null);
		// The stored CPF 52998224700 does not validate, so PixCriar leaves the CPF field editable.
		// The typed CPF is sent and stored as digits only.
		db.execSQL("update associados set CPF = '52998224700' where inscricao = 1001");
		db.close();
		AvulsoPagina av = avulsos();
		incluir(av, "1001", "TAXA", "15.00", "PIX");
		click(av, R.id.btnCriarPIX);
		PixCriar pc = next(av, PixCriar.class);
		assertTrue(pc.findViewById(R.id.edtCPF).isEnabled());
		type(pc, R.id.edtCPF, "529.982.247-25");
		click(pc, R.id.btnCriarPIX);
		waitFor(() -> dialog().equals("PIX Registrado!"));
		assertEquals("52998224725", servidor("select cpf from pixcobranca where inscricao = '1001'"));
		assertEquals("52998224725", registroPix("cpf", "1001"));
	}

	@Test
	public void enviarPixHandsTheCodeToWhatsApp() throws Exception {
		ready();
		AvulsoPagina av = avulsos();
		incluir(av, "1001", "TAXA", "15.00", "PIX");
		criarPix(av);
		click(av, R.id.btnEnviarPIX);
		PixEnviar pe = next(av, PixEnviar.class);
		// Ten digits are refused because the mobile needs a two-digit area code plus nine digits.
		// With eleven digits a confirmation precedes the WhatsApp intent, which carries the number
		// prefixed with 55 and the stored PIX code as text.
		type(pe, R.id.edtCelular, "6599911223");
		click(pe, R.id.btnEnviarPIX);
		assertEquals("Informe o DDD (com dois digitos) e o número do celular (com nove digitos).", dialog());
		type(pe, R.id.edtCelular, "65999112233");
		click(pe, R.id.btnEnviarPIX);
		assertEquals("Deseja enviar PIX copia e cola no Whatsapp 65999112233?", dialog());
		ok();
		Intent it = Shadows.shadowOf(pe).getNextStartedActivity();
		assertEquals("com.whatsapp", it.getPackage());
		assertEquals("5565999112233", it.getData().getQueryParameter("phone"));
		assertEquals(registroPix("pix", "1001"), it.getData().getQueryParameter("text"));
	}

	@Test
	public void consultarPixMarksThePaidChargeAndItsReceiptIsShown() throws Exception {
		ready();
		AvulsoPagina av = avulsos();
		incluir(av, "1001", "TAXA", "15.00", "PIX");
		criarPix(av);
		// Before payment the query reports PIX REGISTRADO, and Recibo is refused because no
		// payment was confirmed.
		click(av, R.id.btnConsultarPIX);
		waitFor(() -> dialog().startsWith("PIX REGISTRADO"));
		assertTrue(dialog().startsWith("PIX REGISTRADO"));
		ok();
		click(av, R.id.btnAvRecibo);
		assertEquals("Consulta/confirmação do pagamento do Pix ainda não foi realizada.", dialog());
		ok();
		pagoNoServidor("1001");
		click(av, R.id.btnConsultarPIX);
		waitFor(() -> dialog().equals("Pagamento realizado!"));
		assertEquals("Pagamento realizado!", dialog());
		ok();
		// After the server marks the charge LIQUIDADO, the query reports payment and the local
		// liquidado column is no longer N.
		assertNotEquals("N", registroPix("liquidado", "1001"));
		click(av, R.id.btnAvRecibo);
		// Recibo now asks which receipt to use. OK shows ExibeReciboTela with HTML holding the
		// receipt data, and impresso becomes 1.
		assertEquals("Qual recibo utilizar para o PIX?", dialog());
		ok();
		ExibeReciboTela tela = next(av, ExibeReciboTela.class);
		String html = Shadows.shadowOf((WebView) tela.findViewById(R.id.webViewRecibo)).getLastLoadData().data;
		assertTrue(html.contains("RECIBO AVULSO") && html.contains("MARIA SILVA") && html.contains("TAXA") && html.contains("PIX"));
		assertEquals(1, gravados().get(0).impresso);
	}

	@Test
	public void pixOnlineOpensThePaidChargesReceiptsOnly() throws Exception {
		ready();
		AvulsoPagina av = avulsos();
		// Two receipts are made but only the 1001 one is paid by PIX, so PixRegPagina shows
		// inscription 1001.
		incluir(av, "1002", "CARNE", "20.00", "Dinheiro");
		incluir(av, "1001", "TAXA", "15.00", "PIX");
		criarPix(av);
		Main m = start(Main.class);
		m.findViewById(R.id.btnPixOnline).performClick();
		PixRegPagina reg = next(m, PixRegPagina.class);
		assertEquals("1001", text(reg, R.id.edtRegInscricao));
		assertEquals("PIX Registrado", text(reg, R.id.lblConfirmacao));
		click(reg, R.id.btnAcessar);
		// Acessar is refused until the server reports payment. It then opens AvulsoPagina with
		// only that charge's receipt, 1/1.
		assertEquals("Pagamento ainda não foi confirmado!", dialog());
		ok();
		pagoNoServidor("1001");
		click(reg, R.id.btnConsultarPIX);
		waitFor(() -> dialog().equals("Pagamento realizado!"));
		assertEquals("Pagamento realizado!", dialog());
		ok();
		click(reg, R.id.btnAcessar);
		AvulsoPagina dele = next(reg, AvulsoPagina.class);
		assertEquals("Parcela: 1 / 1", text(dele, R.id.lblAvNumParcelas));
		assertEquals("MARIA SILVA", text(dele, R.id.edtAvNome));
	}

	@Test
	public void aStatusLineWithoutItsJsonStillRecordsTheExpiry() throws Exception {
		ready();
		AvulsoPagina av = avulsos();
		incluir(av, "1001", "TAXA", "15.00", "PIX");
		criarPix(av);
		// the server answers "REGISTRADO|3600" and its line break
		try (Connection c = StubServer.db()) {
			// With json null the server answers only the status line, yet the first query must
			// still mark consultado S.
			c.createStatement().executeUpdate("update pixcobranca set json = null");
		}
		click(av, R.id.btnConsultarPIX);
		waitFor(() -> dialog().startsWith("PIX REGISTRADO"));
		assertTrue(dialog(), dialog().startsWith("PIX REGISTRADO\n\n"));
		ok();
		assertEquals("S", registroPix("consultado", "1001"));
		SQLiteDatabase db = ctx().openOrCreateDatabase("pocketreceiverdb.db", 0, null);
		// Clearing consultado and dtexpire lets the query from PixRegPagina set both again from
		// the status line alone, with the dialog reading exactly "PIX REGISTRADO".
		db.execSQL("update registropix set consultado = 'N', dtexpire = null");
		db.close();
		Main m = start(Main.class);
		m.findViewById(R.id.btnPixOnline).performClick();
		PixRegPagina reg = next(m, PixRegPagina.class);
		click(reg, R.id.btnConsultarPIX);
		waitFor(() -> dialog().equals("PIX REGISTRADO"));
		assertEquals("PIX REGISTRADO", dialog());
		assertEquals("S", registroPix("consultado", "1001"));
		assertNotNull(registroPix("dtexpire", "1001"));
	}

	@Test
	public void printingStaysOffWhileBrowsingAnUnloadedRemessa() throws Exception {
		ready();
		recibo(1001, "MARIA SILVA", "TAXA", 1500, 1);
		recibo(1002, "JOSE PEREIRA", "TAXA", 1250, 1);
		// the remessa was unloaded (Descarregar dados)
		SQLiteDatabase db = ctx().openOrCreateDatabase("pocketreceiverdb.db", 0, null);
		// sincronizado = 1 marks the remessa as unloaded, so the print button must stay disabled
		// on every receipt reached by browsing.
		db.execSQL("update cobrador set sincronizado = 1");
		db.close();
		AvulsoPagina av = avulsos();
		assertFalse(av.findViewById(R.id.btnAvRecibo).isEnabled());
		click(av, R.id.btnAvFist);
		assertEquals("MARIA SILVA", text(av, R.id.edtAvNome));
		assertFalse(av.findViewById(R.id.btnAvRecibo).isEnabled());
		click(av, R.id.btnAvNext);
		assertFalse(av.findViewById(R.id.btnAvRecibo).isEnabled());
	}

	@Test
	public void anExpiredChargeIsNotSentAndCanBeCreatedAgain() throws Exception {
		ready();
		AvulsoPagina av = avulsos();
		incluir(av, "1001", "TAXA", "15.00", "PIX");
		criarPix(av);
		String txid = registroPix("txid", "1001");
		// two hours pass: the charge (one hour) runs out
		SQLiteDatabase db = ctx().openOrCreateDatabase("pocketreceiverdb.db", 0, null);
		// Moving dtinsert two hours back is enough for the query to report the code as expired.
		db.execSQL("update registropix set dtinsert = datetime(dtinsert, '-2 hours')");
		db.close();
		click(av, R.id.btnConsultarPIX);
		waitFor(() -> dialog().startsWith("PIX REGISTRADO"));
		assertTrue(dialog(), dialog().endsWith("(Código Expirado)"));
		ok();
		click(av, R.id.btnEnviarPIX);
		// Sending an expired charge is refused. Creating it again gets a new txid, and the old
		// txid is kept in pixexpirado.
		assertEquals("PIX expirado!", dialog());
		ok();
		criarPix(av);
		assertNotEquals(txid, registroPix("txid", "1001"));
		SQLiteDatabase db2 = ctx().openOrCreateDatabase("pocketreceiverdb.db", 0, null);
		Cursor c = db2.rawQuery("select txid from pixexpirado", null);
		assertTrue(c.moveToFirst());
		assertEquals(txid, c.getString(0));
		c.close();
		db2.close();
	}

	@Test
	public void anotherCompanyHasNeitherPixNorPaymentMethodNorOnlineSending() throws Exception {
		// Under CAPIM the PIX online and Criar PIX buttons are hidden. Gravar starts no
		// payment-method screen, the receipt keeps formapg 0 and sync 0, and no sending dialog
		// appears.
		activatedCompany(CAPIM);
		loadRemessa();
		Main m = start(Main.class);
		assertEquals(android.view.View.GONE, m.findViewById(R.id.btnPixOnline).getVisibility());
		m.findViewById(R.id.btnAvulso).performClick();
		AvulsoPagina av = next(m, AvulsoPagina.class);
		assertEquals(android.view.View.GONE, av.findViewById(R.id.btnCriarPIX).getVisibility());
		click(av, R.id.btnAvIncluir);
		type(av, R.id.edtAvInscricao, "1003");
		click(av, R.id.btnAvProcurar);
		type(av, R.id.edtAvReferencia, "TAXA");
		type(av, R.id.edtAvValor, "10");
		click(av, R.id.btnAvGravar);
		assertNull(Shadows.shadowOf(av).getNextStartedActivity());
		Avulso a = gravados().get(0);
		assertEquals("MARIA SOUZA|0|0", a.nome + "|" + a.formapg + "|" + a.sync);
		assertFalse(dialog().startsWith("Registrando recibo(s)."));
	}
}
