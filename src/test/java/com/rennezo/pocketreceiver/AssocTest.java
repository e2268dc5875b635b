/*
 * Drives the associado card (Assoc) through Robolectric. Each test prepares the local database,
 * then opens the card through the search screens or through card(). It clicks the card's buttons
 * and checks the screens started, the dialogs and toasts shown, the rows written to
 * pocketreceiverdb.db and the status the card hands back on Back. A child started for a result is
 * brought up with open(), which keeps its intent in started, and its result is replayed with
 * back(), so open must come before back for the same child. Tests that reach the server poll with
 * waitFor until the view or the database shows the outcome.
 */
package com.rennezo.pocketreceiver;

import static com.rennezo.pocketreceiver.TestData.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

/**
 * The associado's card (Assoc) and the screens its buttons open.
 */
@RunWith(RobolectricTestRunner.class)
public class AssocTest {

	/**
	 * Intent of the latest child brought up by open(). back() replays it as the request, so each
	 * open overwrites it and only the most recent child can be answered.
	 */
	private Intent started;

	/** The card as a list opens it: Main has run, then Assoc gets the row's "_id". */
	private static Assoc card(long id) {
		start(Main.class);
		Intent it = new Intent(ctx(), Assoc.class);
		it.putExtra("_id", id);
		it.putExtra("posicaolista", 0);
		return start(Assoc.class, it);
	}

	/** Brings up what "from" started last, remembering the intent for its result. */
	private <T extends Activity> T open(Activity from, Class<T> cls) {
		// peekNextStartedActivity leaves the intent in the queue, so the call that follows still
		// finds it while a copy is kept for back().
		started = shadowOf(from).peekNextStartedActivity();
		return next(from, cls);
	}

	/** Hands the result of the screen "done" back to "to", which started it. */
	private void back(Activity to, Activity done) {
		// receiveResult finds the request code by the intent it is given, so passing started ties
		// this result to the request made when open ran.
		shadowOf(to).receiveResult(started, shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
	}

	/**
	 * Returns the first column of the first row as a string, or null when nothing matches. Callers
	 * join several columns with || to check them in one assertion, such as "6|VOLTA NA SEXTA".
	 */
	private static String q(String sql, String... args) {
		SQLiteDatabase db = ctx().openOrCreateDatabase("pocketreceiverdb.db", 0, null);
		try (Cursor c = db.rawQuery(sql, args)) {
			return c.moveToFirst() ? c.getString(0) : null;
		}
	}

	/**
	 * Runs a statement with no result, used to arrange rows before a screen opens.
	 */
	private static void exec(String sql) {
		ctx().openOrCreateDatabase("pocketreceiverdb.db", 0, null).execSQL(sql);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static void type(Activity a, int id, String s) {
		((EditText) a.findViewById(id)).setText(s);
	}

	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	/**
	 * Presses one button of the newest AlertDialog, then idles the main looper so the work the
	 * click posts (toasts, started activities, dialogs) has happened before the test checks it.
	 */
	private static void answer(int button) {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		d.getButton(button).performClick();
		ShadowLooper.idleMainLooper();
	}

	/**
	 * Same yyyy-MM-dd form as the datastatus column, so the stored date can be compared as text.
	 */
	private static String today() {
		return new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date());
	}

	@Test
	public void theCardOfASearchShowsTheAssociadoAndBackReturnsItsStatus() throws Exception {
		ready();
		Main m = start(Main.class);
		click(m, R.id.btnAssociados);
		AssocProcura p = next(m, AssocProcura.class);
		click(p, R.id.btnProcuraInsc);
		AssocProcuraInscricao s = next(p, AssocProcuraInscricao.class);
		// The digit buttons 1, 0, 0, 1 enter inscription 1001, which the search opens as MARIA
		// SILVA's card.
		for (int b : new int[] { R.id.btnN1, R.id.btnN0, R.id.btnN0, R.id.btnN1 })
			click(s, b);
		click(s, R.id.btnProcurar);
		Assoc a = next(s, Assoc.class);
		assertEquals("1001", text(a, R.id.edtInscricao));
		assertEquals("MARIA SILVA", text(a, R.id.edtNome));
		assertEquals("529.982.247-25", text(a, R.id.edtCPF));
		assertEquals("3", text(a, R.id.edtParcelas));
		// The value is matched after turning dots into commas, so the check holds whichever
		// decimal separator the locale uses.
		assertTrue(text(a, R.id.edtValor).replace(".", ",").contains("135,00"));
		// The status was left unchanged, so Back returns result code 0 with the status text "Não
		// procurado".
		a.onBackPressed();
		assertEquals(0, shadowOf(a).getResultCode());
		assertEquals("Não procurado", shadowOf(a).getResultIntent().getStringExtra("status"));
	}

	@Test
	public void addressShowsPhonesAndHandsThemOnAfterThePassword() throws Exception {
		ready();
		// Once senhaendereco is set, the address button asks for a password. 0000 is refused with
		// a toast, and only 1234 opens Assoc_Endereco.
		exec("update cobrador set senhaendereco = '1234'");
		Assoc a = card(1);
		click(a, R.id.btnEndereco);
		ShadowAlertDialog.getLatestAlertDialog().<EditText>findViewById(R.id.txt_password).setText("0000");
		answer(DialogInterface.BUTTON_POSITIVE);
		assertEquals("Senha inválida", ShadowToast.getTextOfLatestToast());
		click(a, R.id.btnEndereco);
		ShadowAlertDialog.getLatestAlertDialog().<EditText>findViewById(R.id.txt_password).setText("1234");
		answer(DialogInterface.BUTTON_POSITIVE);
		Assoc_Endereco e = next(a, Assoc_Endereco.class);
		assertTrue(text(e, R.id.edtEndereco).startsWith("RUA DAS FLORES"));
		assertEquals("65999112233", text(e, R.id.edtTelCelular));
		click(e, R.id.btTelResid);
		// The phone button asks for confirmation first, and OK starts an ACTION_CALL to the stored
		// residential number.
		answer(DialogInterface.BUTTON_POSITIVE);
		Intent call = shadowOf(e).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:6533221100", call.getDataString());
		click(e, R.id.btWhatsapp);
		answer(DialogInterface.BUTTON_POSITIVE);
		Intent zap = shadowOf(e).getNextStartedActivity();
		assertEquals("com.whatsapp", zap.getPackage());
		assertTrue(zap.getDataString().contains("phone=5565999112233"));
		// After the WhatsApp intent (phone prefixed with 55) is taken, the queue must be empty, so
		// the button did not also start a call.
		assertNull("only WhatsApp, no call", shadowOf(e).getNextStartedActivity());
	}

	@Test
	public void changingTheAddressStoresItAndCopiesItToTheAssociado() throws Exception {
		ready();
		// No address password is arranged here, so the address screen opens straight from the
		// button without a dialog.
		Assoc a = card(2);
		click(a, R.id.btnEndereco);
		Assoc_Endereco e = next(a, Assoc_Endereco.class);
		click(e, R.id.btEndAlterar);
		AlteraEndereco ae = next(e, AlteraEndereco.class);
		// An unchanged form is refused, then an empty address is refused, before a real change is
		// stored.
		click(ae, R.id.btAEGravar);
		assertEquals("Nenhuma modificação foi realizada!", dialog());
		type(ae, R.id.edtAEEndereco, "");
		click(ae, R.id.btAEGravar);
		assertEquals("Endereço deve ser informado!", dialog());
		type(ae, R.id.edtAEEndereco, "RUA DAS ROSAS");
		type(ae, R.id.edtAEReferencia, "PERTO DA PRACA");
		click(ae, R.id.btAEGravar);
		assertEquals("Alteração registrada!", dialog());
		assertEquals("PERTO DA PRACA", q("select referencia from alteraendereco where inscricao = 1002 and endereco = 'RUA DAS ROSAS'"));
		// The new reference lands both in alteraendereco and in the associado's obs column, keyed
		// by 1002, the inscription card 2 shows.
		assertEquals("PERTO DA PRACA", q("select obs from associados where inscricao = 1002 and endereco = 'RUA DAS ROSAS'"));
	}

	@Test
	public void anUnknownAssociadoClosesTheCard() throws Exception {
		ready();
		// There is no row with _id 99, so the card finishes at once with a toast. Starting Assoc
		// with no _id extra finishes it too.
		Assoc a = card(99);
		assertTrue(a.isFinishing());
		assertEquals("Dados do Associado não foram localizados!", ShadowToast.getTextOfLatestToast());
		assertTrue(start(Assoc.class).isFinishing());
	}

	@Test
	public void theAddressKeepsItsOneDigitAreaAndAnErasedPhoneIsSaved() throws Exception {
		ready();
		// Areas '1' and '10' both exist, so the saved row must still hold area '1' and bairro
		// PORTO. The erased residential phone is stored empty, which gives the leading "|" in
		// "|1|PORTO".
		exec("insert into minhasareas (codigo, descricao) values ('1', 'PORTO'), ('10', 'COXIPO')");
		exec("update associados set area = '1', bairro = 'PORTO' where _id = 2");
		Assoc a = card(2);
		click(a, R.id.btnEndereco);
		Assoc_Endereco e = next(a, Assoc_Endereco.class);
		click(e, R.id.btEndAlterar);
		AlteraEndereco ae = next(e, AlteraEndereco.class);
		type(ae, R.id.edtAETelResidencial, "");
		click(ae, R.id.btAEGravar);
		assertEquals("Alteração registrada!", dialog());
		assertEquals("|1|PORTO", q("select telefone1||'|'||area||'|'||bairro from associados where _id = 2"));
	}

	@Test
	public void aStatusBoxTicksAgainAndReagendadoIsSavedAndReported() throws Exception {
		ready();
		// Stored status '3' opens the Status screen with Ausente ticked. Two clicks on it toggle
		// it back to ticked. Ticking Reagendado and then unticking Ausente leaves Reagendado,
		// which is saved as status 6 with the obs upper-cased, and the screen returns code 2.
		exec("update associados set status = '3', obscob = 'CASA FECHADA' where _id = 1");
		Assoc a = card(1);
		click(a, R.id.btnStatus);
		Status s = open(a, Status.class);
		click(s, R.id.chkStatAusente);
		click(s, R.id.chkStatAusente);
		assertTrue(((CheckBox) s.findViewById(R.id.chkStatAusente)).isChecked());
		click(s, R.id.chkStatReagendado);
		click(s, R.id.chkStatAusente);
		type(s, R.id.edtStatusObs, "volta na sexta");
		click(s, R.id.btStatusGravar);
		assertEquals("6|VOLTA NA SEXTA", q("select status||'|'||obscob from associados where _id = 1"));
		assertEquals(2, shadowOf(s).getResultCode());
	}

	@Test
	public void visitStatusIsStoredAndTheCardReturnsIt() throws Exception {
		ready();
		Assoc a = card(1);
		click(a, R.id.btnStatus);
		Status s = open(a, Status.class);
		((CheckBox) s.findViewById(R.id.chkStatNaoProcurado)).setChecked(false);
		click(s, R.id.btStatusGravar);
		assertEquals("É necessário selecionar um status!", dialog());
		((CheckBox) s.findViewById(R.id.chkStatMudouSe)).setChecked(true);
		((CheckBox) s.findViewById(R.id.chkStatAusente)).setChecked(true);
		click(s, R.id.btStatusGravar);
		assertEquals("Selecione apenas um status!", dialog());
		((CheckBox) s.findViewById(R.id.chkStatMudouSe)).setChecked(false);
		type(s, R.id.edtStatusObs, "casa fechada");
		click(s, R.id.btStatusGravar);
		assertTrue(s.isFinishing());
		assertEquals("3|CASA FECHADA|" + today(), q("select status||'|'||obscob||'|'||datastatus from associados where _id = 1"));
		back(a, s);
		a.onBackPressed();
		// After the child's result is replayed, Back on the card returns code 1 and the text
		// "Ausente".
		assertEquals(1, shadowOf(a).getResultCode());
		assertEquals("Ausente", shadowOf(a).getResultIntent().getStringExtra("status"));
	}

	@Test
	public void reschedulingStoresTheDateAndUntickingCancelsIt() throws Exception {
		// With company CAPIM and a loaded remessa, the Agenda button asks for confirmation and
		// then opens Agendar. Under ready() the same button opens AgendaIncluir, as the next test
		// shows.
		activatedCompany(CAPIM);
		loadRemessa();
		Assoc a = card(1);
		click(a, R.id.btnAgenda);
		answer(DialogInterface.BUTTON_POSITIVE);
		Agendar g = open(a, Agendar.class);
		((DatePicker) g.findViewById(R.id.datePicker)).updateDate(2026, 11, 24);
		type(g, R.id.edtAgendaObs, "ABC");
		click(g, R.id.btAgendaGravar);
		// "ABC" is refused as too short, and "CLIENTE VIAJANDO" is accepted.
		assertEquals("Obs muito curta, por favor digite algo mais significativo.", dialog());
		type(g, R.id.edtAgendaObs, "CLIENTE VIAJANDO");
		click(g, R.id.btAgendaGravar);
		assertEquals("S|2026-12-24|6", q("select usaragenda||'|'||reagendado||'|'||status from associados where _id = 1"));
		back(a, g);
		a.onBackPressed();
		assertEquals("Reagendado - reagendado para: 24/12/2026", shadowOf(a).getResultIntent().getStringExtra("status"));

		// The card is reopened with next instead of open because no result is replayed this time.
		// Unticking chkAgendar clears reagendado and stores usaragenda N and status 0.
		a = card(1);
		click(a, R.id.btnAgenda);
		answer(DialogInterface.BUTTON_POSITIVE);
		g = next(a, Agendar.class);
		((CheckBox) g.findViewById(R.id.chkAgendar)).setChecked(false);
		click(g, R.id.btAgendaGravar);
		assertEquals("N||0", q("select usaragenda||'|'||reagendado||'|'||status from associados where _id = 1"));
	}

	@Test
	public void includingInTheAgendaStoresTheDay() throws Exception {
		ready();
		Assoc a = card(1);
		click(a, R.id.btnAgenda);
		AgendaIncluir g = open(a, AgendaIncluir.class);
		type(g, R.id.edtIncAgendaObs, "CLIENTE VIAJANDO");
		// Days 0 and 32 fall outside 1..31 and are refused. Day 15 is then stored in
		// inseriragendacob with status 6.
		for (String dia : new String[] { "0", "32" }) {
			type(g, R.id.edtDiaAgendamento, dia);
			click(g, R.id.btAgendaGravar);
			assertEquals("Dia deve ser definido entre 1 e 31", dialog());
		}
		type(g, R.id.edtDiaAgendamento, "15");
		click(g, R.id.btAgendaGravar);
		assertEquals("S|15|CLIENTE VIAJANDO|6", q("select usaragenda||'|'||inseriragendacob||'|'||obscob||'|'||status from associados where _id = 1"));
		back(a, g);
		a.onBackPressed();
		assertEquals("Reagendado - incluir/alterar agenda para dia: 15", shadowOf(a).getResultIntent().getStringExtra("status"));
	}

	@Test
	public void dependentsAreListedOrLookedUpOnline() throws Exception {
		ready();
		Assoc a = card(1);
		click(a, R.id.btnDependentes);
		DependenteLista l = next(a, DependenteLista.class);
		// Card 1 has two local dependents and lists them. Card 2 has none, so the card offers an
		// online search, which finds nothing.
		assertEquals(2, l.getListAdapter().getCount());
		assertEquals("JOAO SILVA", ((Dependente) l.getListAdapter().getItem(0)).nome);

		a = card(2);
		click(a, R.id.btnDependentes);
		assertTrue(dialog().endsWith("Deseja procurar online?"));
		answer(DialogInterface.BUTTON_POSITIVE);
		waitFor(() -> dialog().equals("Nenhum dependente encontrado."));
		assertEquals("Nenhum dependente encontrado.", dialog());

		Assoc b = card(3); // the server bills two dependents' fees on 1003
		click(b, R.id.btnDependentes);
		answer(DialogInterface.BUTTON_POSITIVE);
		// The online answer for 1003 raises the installment count shown on the card to 5 and the
		// stored total to 15900.
		waitFor(() -> "5".equals(text(b, R.id.edtParcelas)));
		assertEquals("5|15900", q("select numdeb||'|'||totdeb from associados where _id = 3"));
	}

	@Test
	public void servicesAreListedWithoutTheSearchScreen() throws Exception {
		ready();
		AssocProcura.reposit_serv = null; // the card reached without AssocProcura (Recorrentes, Cartas, PIX)
		Assoc a = card(2);
		// Card 2 lists two used services. Card 1 has none and shows a dialog instead of the list.
		click(a, R.id.btnServicosUtilizados);
		ListActivity l = next(a, AssocListaServicoUtilizado.class);
		assertEquals(2, l.getListAdapter().getCount());
		a = card(1);
		click(a, R.id.btnServicosUtilizados);
		assertEquals("Nenhum serviço registrado.", dialog());
	}

	@Test
	public void missingInstallmentsAreFetchedOnline() throws Exception {
		ready();
		Assoc a = card(4);
		// Card 4 lacks installments. Fetching them adds references 01/2027 and 02/2027 to debitos
		// and brings the count to 4 and the total to 15600.
		click(a, R.id.btnBuscarParcelas);
		waitFor(() -> "4".equals(text(a, R.id.edtParcelas)));
		assertEquals("4", text(a, R.id.edtParcelas));
		assertEquals("4|15600", q("select numdeb||'|'||totdeb from associados where _id = 4"));
		assertEquals("2", q("select count(*) from debitos where inscricao = 1004 and referencia in ('01/2027', '02/2027')"));
	}

	@Test
	public void aValidCpfIsStored() throws Exception {
		ready();
		Assoc a = card(4);
		// Card 4 has no CPF and says so in a toast on opening. "123" is refused, and a formatted
		// valid CPF is stored as digits only, with status 9 and obs INFORMOU CPF.
		assertEquals("O CPF do Titular não esta registrado!", ShadowToast.getTextOfLatestToast());
		click(a, R.id.btnAjustarCPF);
		ShadowAlertDialog.getLatestAlertDialog().<EditText>findViewById(R.id.txt_cpf).setText("123");
		answer(DialogInterface.BUTTON_POSITIVE);
		assertEquals("CPF inválido!", dialog());
		click(a, R.id.btnAjustarCPF);
		ShadowAlertDialog.getLatestAlertDialog().<EditText>findViewById(R.id.txt_cpf).setText("390.533.447-05");
		answer(DialogInterface.BUTTON_POSITIVE);
		assertEquals("CPF atualizado!", dialog());
		assertEquals("39053344705|9|INFORMOU CPF", q("select CPF||'|'||status||'|'||obscob from associados where _id = 4"));
	}

	@Test
	public void anAdvanceOptionBecomesALooseReceipt() throws Exception {
		ready();
		Assoc a = card(1);
		click(a, R.id.btnAnteciparParcelas);
		// The selection screen starts only after asynchronous work, so the test waits until an
		// intent is queued before open() takes it.
		waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
		selecionaGeracaoParcela sel = open(a, selecionaGeracaoParcela.class);
		assertEquals("2027-01-10", started.getStringExtra("REF-INI"));
		click(sel, R.id.btnGravar);
		assertEquals("Por favor selecione uma opção.", ShadowToast.getTextOfLatestToast());
		Spinner sp = sel.findViewById(R.id.selParcelasSpinner);
		// The spinner offers 13 entries. Entry 6 becomes the loose receipt referencia
		// 'AP:06-01/2027a06/2027' with value 25650, and after the result is replayed the card
		// starts AvulsoPagina on that receipt's inscricao and _id.
		assertEquals(13, sp.getCount());
		sp.setSelection(6);
		click(sel, R.id.btnGravar);
		back(a, sel);
		assertEquals("25650", q("select valor from avulso where inscricao = 1001 and referencia = 'AP:06-01/2027a06/2027'"));
		Intent it = shadowOf(a).getNextStartedActivity();
		assertEquals(AvulsoPagina.class.getName(), it.getComponent().getClassName());
		assertEquals(1001, it.getLongExtra("inscricao", 0));
		assertEquals(Long.parseLong(q("select _id from avulso where inscricao = 1001")), it.getLongExtra("_id", 0));
	}

	@Test
	public void theLetterIsPrintedShownAndItsDeliveryRecorded() throws Exception {
		ready();
		prefs().edit().putString(key(R.string.PREF_BLUETOOTH_PRINTER), "dpp250").commit();
		// Card 5 has a letter, announced by a dialog as it opens. Printing starts PrintIt with
		// ID_PRN 8 and the letter's dates.
		Assoc a = card(5);
		assertEquals("Associado possui carta, utilize a opção Antecipar Parcelas.", dialog());
		click(a, R.id.btnImprimirCarta);
		answer(DialogInterface.BUTTON_POSITIVE);
		Intent prn = shadowOf(a).getNextStartedActivity();
		assertEquals(PrintIt.class.getName(), prn.getComponent().getClassName());
		assertEquals(8, prn.getIntExtra("ID_PRN", 0));
		assertEquals("10/08/2026", prn.getStringExtra("VCTOINICIAL"));
		assertEquals("15/12/2026", prn.getStringExtra("PRAZO"));
		click(a, R.id.btnExibirCarta);
		Intent tela = shadowOf(a).getNextStartedActivity();
		assertEquals(ExibeCartaTela.class.getName(), tela.getComponent().getClassName());
		assertTrue(tela.getStringExtra("TEXTOEXIBIR").contains("BENEDITA ARRUDA"));
		click(a, R.id.btnRegistrarEntregaCarta);
		EntregaCarta e = next(a, EntregaCarta.class);
		click(e, R.id.btnEntregaGravar);
		assertEquals("Por favor selecione a forma de entrega.", ShadowToast.getTextOfLatestToast());
		((Spinner) e.findViewById(R.id.entregaSpinner)).setSelection(9);
		type(e, R.id.edtEntregaObs, "entregue ao filho");
		click(e, R.id.btnEntregaGravar);
		assertEquals("19|ENTREGUE AO FILHO", q("select status||'|'||observacao from registracarta where inscricao = 1005"));
	}

	@Test
	public void theCarneGoesToThePrinterForCapimOnly() throws Exception {
		// Under CAPIM the letter button is gone, and the carne button starts PrintIt with ID_PRN 7
		// for inscription 1001.
		activatedCompany(CAPIM);
		loadRemessa();
		prefs().edit().putString(key(R.string.PREF_BLUETOOTH_PRINTER), "dpp350").commit();
		Assoc a = card(1);
		assertEquals(android.view.View.GONE, a.findViewById(R.id.btnImprimirCarta).getVisibility());
		click(a, R.id.btnImprimirCarne);
		Intent prn = shadowOf(a).getNextStartedActivity();
		assertEquals(PrintIt.class.getName(), prn.getComponent().getClassName());
		assertEquals(7, prn.getIntExtra("ID_PRN", 0));
		assertEquals(1001, prn.getLongExtra("INSCRICAO", 0));
	}

	@Test
	public void adesaoIsNotOffered() throws Exception {
		ready();
		Assoc a = card(1);
		// The adesão button only shows a dialog saying the offer is not available.
		click(a, R.id.btnLancarAdesao);
		assertEquals("Oferta de adesão não está disponível.", dialog());
	}
}
