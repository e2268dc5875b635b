/*
 * Robolectric tests for DebitoPagina, the installment screen of associado 1001 with three
 * installments of 4500 cents each. `debitos()` opens Main, then Assoc for `_id` 1, then Débitos,
 * and keeps `assoc` and its request intent so tests can reopen the screen or hand Assoc its
 * result. The tests alter the app's SQLite database directly with `exec` and read it with `sql` to
 * set up cases and check what receiving wrote. Money shown on screen is compared through `reais`,
 * which formats cents in the default currency locale with two decimals.
 */
package com.rennezo.pocketreceiver;

import static com.rennezo.pocketreceiver.TestData.*;
import static org.junit.Assert.*;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.TextView;

@RunWith(RobolectricTestRunner.class)
public class DebitoPaginaTest {

	/**
	 * Kept so a test can reopen Débitos after changing preferences or data, because some of them
	 * are read only when the screen opens.
	 */
	private Assoc assoc;
	/**
	 * Peeked, so `next` still consumes it; used as the request intent when Assoc receives the
	 * result.
	 */
	private Intent aberto;

	/** Main (as the app starts), then Assoc of associado 1001 (_id 1) as a list opens it, then Débitos. */
	private DebitoPagina debitos() throws Exception {
		ready();
		start(Main.class);
		// Opens the associado as its list would, passing row `_id` 1 and list position 0.
		assoc = start(Assoc.class, new Intent(ctx(), Assoc.class).putExtra("_id", 1L).putExtra("posicaolista", 0));
		assoc.findViewById(R.id.btnDebitos).performClick();
		aberto = Shadows.shadowOf(assoc).peekNextStartedActivity();
		return next(assoc, DebitoPagina.class);
	}

	private static String text(DebitoPagina d, int id) {
		return ((TextView) d.findViewById(id)).getText().toString();
	}

	private static String sql(String query) {
		// Returns column 0 of the first row and assumes the query yields at least one row.
		SQLiteDatabase db = ctx().openOrCreateDatabase("pocketreceiverdb.db", 0, null);
		Cursor c = db.rawQuery(query, null);
		c.moveToFirst();
		String s = c.getString(0);
		c.close();
		return s;
	}

	private static void exec(String update) {
		ctx().openOrCreateDatabase("pocketreceiverdb.db", 0, null).execSQL(update);
	}

	private static void sim() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
	}

	private static void baixar(DebitoPagina d) {
		d.findViewById(R.id.btnBaixar).performClick();
		assertEquals("Confirma o recebimento da parcela?", dialog());
		sim();
	}

	/**
	 * Converts cents to the currency text, so for example 13500 becomes 135.00 in the default
	 * locale's currency format.
	 */
	private static String reais(long centavos) {
		NumberFormat nf = NumberFormat.getCurrencyInstance();
		nf.setMinimumFractionDigits(2);
		nf.setMaximumFractionDigits(2);
		return nf.format(centavos / 100d);
	}

	@Test
	public void browsesTheInstallmentsOfTheAssociado() throws Exception {
		DebitoPagina d = debitos();
		assertEquals("MARIA SILVA", text(d, R.id.lbl_Nome_Asso));
		// Three installments of 4500 make the 13500 total.
		assertEquals("Parcela: 1 / 3 - Total: " + reais(13500), text(d, R.id.lbl_numparcelas));
		assertEquals("10/2026", text(d, R.id.edtReferDebito));
		assertEquals("10/10/2026", text(d, R.id.edtVencimento));
		assertEquals(reais(4500), text(d, R.id.edtValorParcela));
		assertEquals("Em aberto", text(d, R.id.lbl_recebido));
		d.findViewById(R.id.btnLast).performClick();
		assertEquals("12/2026", text(d, R.id.edtReferDebito));
		// On the last installment Next is disabled, and on the first Prev is disabled.
		assertFalse(d.findViewById(R.id.btnNext).isEnabled());
		d.findViewById(R.id.btnPrev).performClick();
		assertEquals("11/2026", text(d, R.id.edtReferDebito));
		d.findViewById(R.id.btnFist).performClick();
		assertEquals("10/2026", text(d, R.id.edtReferDebito));
		assertFalse(d.findViewById(R.id.btnPrev).isEnabled());
		d.findViewById(R.id.btnNext).performClick();
		assertEquals("Parcela: 2 / 3 - Total: " + reais(13500), text(d, R.id.lbl_numparcelas));
	}

	@Test
	public void receivingMarksTheInstallmentsAndAssocTakesStatus1() throws Exception {
		DebitoPagina d = debitos();
		baixar(d);
		d.findViewById(R.id.btnNext).performClick();
		baixar(d);
		String hoje = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
		// One query joins installment 1's flag, installment 2's flag and installment 1's payment
		// date.
		assertEquals("1|1|" + hoje, sql("select recebido || '|' || (select recebido from debitos where _id = 2) || '|' || datapgto from debitos where _id = 1"));
		assertTrue(sql("select horapgto from debitos where _id = 2").matches("\\d\\d:\\d\\d"));
		assertEquals("0", sql("select recebido from debitos where _id = 3"));
		// `baixado` counts the two installments received in this remessa.
		assertEquals("2", sql("select baixado from cobrador where _id = 1"));
		// PAX: the default payment method of paraminfo.
		assertEquals("1", sql("select formapg from debitos where _id = 1"));
		assertEquals(reais(9000), text(d, R.id.edtTotalRec));
		assertTrue(text(d, R.id.lbl_recebido).startsWith("Recebido em "));
		d.onBackPressed();
		// Back returns result code 1 after something was received.
		assertEquals(1, Shadows.shadowOf(d).getResultCode());
		Shadows.shadowOf(assoc).receiveResult(aberto, 1, null);
		// Only after Assoc receives that result does associado 1 get status 1 with today's date.
		assertEquals("1|" + hoje, sql("select status || '|' || datastatus from associados where _id = 1"));
	}

	@Test
	public void anOlderOpenInstallmentBlocksUnlessTheCollectorMayPayAhead() throws Exception {
		DebitoPagina d = debitos();
		// Installment 3 cannot be received while installments 1 and 2 are still open.
		d.findViewById(R.id.btnLast).performClick();
		d.findViewById(R.id.btnBaixar).performClick();
		assertTrue(dialog().startsWith("Existe parcela anterior em aberto."));
		assertEquals("0", sql("select recebido from debitos where _id = 3"));
		// With `permitedebant` set to 1 the same installment can be received out of order.
		exec("update cobrador set permitedebant = 1");
		baixar(d);
		assertEquals("1", sql("select recebido from debitos where _id = 3"));
	}

	@Test
	public void aReceivedInstallmentOrADeviceDateBeforeTheRemessaIsRefused() throws Exception {
		DebitoPagina d = debitos();
		baixar(d);
		d.findViewById(R.id.btnBaixar).performClick();
		assertEquals("Parcela já foi recebida.", dialog());
		d.findViewById(R.id.btnNext).performClick();
		// A remessa date in the future makes the device date earlier, so receiving is refused.
		exec("update cobrador set dataremessa = '01/12/2099'");
		d.findViewById(R.id.btnBaixar).performClick();
		assertTrue(dialog().startsWith("Data do aparelho é inferior a data da remessa."));
		assertEquals("0", sql("select recebido from debitos where _id = 2"));
		// Still 1, from the first installment only.
		assertEquals("1", sql("select baixado from cobrador where _id = 1"));
	}

	@Test
	public void anInstallmentOverduePastTheToleranceTakesTheLateFeeUnlessRefused() throws Exception {
		DebitoPagina d = debitos();
		SQLiteDatabase db = ctx().openOrCreateDatabase("pocketreceiverdb.db", 0, null);
		// Sets a tolerance of 5 days, a fixed fee of 250 cents, 10 percent, fee type 0 and
		// confirmation on.
		db.execSQL("update infovalues set diasatraso = ?, valoracrescimo = ?, percacrescimo = ?, tipoacrescimo = ?, confirmar = ?", new Object[] { 5, 250, 10, 0, 1 });
		// Every installment of 1001 is made 32 days overdue, and then installment 3 only 3 days.
		db.execSQL("update debitos set vencimento = date('now', 'localtime', ?) where inscricao = ?", new Object[] { "-32 days", 1001 });
		db.execSQL("update debitos set vencimento = date('now', 'localtime', ?) where _id = ?", new Object[] { "-3 days", 3 });
		baixar(d);
		assertEquals("Parcela vencida há mais de 5 dias.\nCobrar o acréscimo de " + reais(250) + "?", dialog());
		sim();
		// Accepting the fee stores 4500 plus 250, which gives 4750.
		assertEquals("4750", sql("select valor from debitos where _id = 1"));
		assertEquals(reais(4750), text(d, R.id.edtValorPago));
		// tipoacrescimo 1: percacrescimo is a whole percent of the value.
		db.execSQL("update infovalues set tipoacrescimo = ?", new Object[] { 1 });
		d.findViewById(R.id.btnNext).performClick();
		baixar(d);
		// Type 1 charges 10 percent of 4500, which is 450.
		assertEquals("Parcela vencida há mais de 5 dias.\nCobrar o acréscimo de " + reais(450) + "?", dialog());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		ShadowLooper.idleMainLooper();
		// Refusing the fee still receives the installment at its original value.
		assertEquals("1|4500", sql("select recebido || '|' || valor from debitos where _id = 2"));
		d.findViewById(R.id.btnNext).performClick();
		// Three days is within the 5-day tolerance, so `baixar` sees only the normal confirmation.
		baixar(d);
		assertEquals("1|4500", sql("select recebido || '|' || valor from debitos where _id = 3"));
		// The total received is 4750 + 4500 + 4500 = 13750.
		assertEquals(reais(13750), text(d, R.id.edtTotalRec));
	}

	@Test
	public void theReceiptGoesToThePrinterChosenInThePreferences() throws Exception {
		DebitoPagina d = debitos();
		prefs().edit().putString(key(R.string.PREF_BLUETOOTH_PRINTER), "sunmi").commit();
		// Bluetooth is enabled so the receipt check goes on to the printer choice.
		Shadows.shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		baixar(d);
		d.findViewById(R.id.btnRecibo).performClick();
		Intent it = Shadows.shadowOf(d).getNextStartedActivity();
		assertEquals(PrintSunmi.class.getName(), it.getComponent().getClassName());
		assertEquals(3, it.getIntExtra("ID_PRN", 0));
		assertEquals(1L, it.getLongExtra("ID", 0));
		assertEquals(1001L, it.getLongExtra("INSCRICAO", 0));
		assertEquals("10/2026", it.getStringExtra("REFERENCIA"));
		assertEquals("10/10/2026", it.getStringExtra("VENCIMENTO"));
		assertEquals(reais(4500), it.getStringExtra("VALOR"));
		assertEquals("N", it.getStringExtra("UNIFICADO"));
		// Only the date part is compared, because the extra also holds the time.
		assertEquals(new SimpleDateFormat("dd/MM/yyyy", Locale.US).format(new Date()), it.getStringExtra("DATA").substring(0, 10));
	}

	@Test
	public void aUnifiedReceiptCarriesEveryReceivedInstallment() throws Exception {
		debitos();
		prefs().edit().putString(key(R.string.PREF_BLUETOOTH_PRINTER), "dpp250")
				.putString(key(R.string.PREF_UNIFIED_RECEIPT), "S").commit();
		// The preference is read when the screen opens.
		assoc.findViewById(R.id.btnDebitos).performClick();
		DebitoPagina d = next(assoc, DebitoPagina.class);
		Shadows.shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		baixar(d);
		d.findViewById(R.id.btnNext).performClick();
		baixar(d);
		d.findViewById(R.id.btnRecibo).performClick();
		Intent it = Shadows.shadowOf(d).getNextStartedActivity();
		assertEquals(PrintIt.class.getName(), it.getComponent().getClassName());
		// Both received installments are joined with a comma, and the value is their sum of 9000
		// cents.
		assertEquals("10/2026,11/2026", it.getStringExtra("REFERENCIA"));
		assertEquals(reais(9000), it.getStringExtra("VALOR"));
		assertEquals("S", it.getStringExtra("UNIFICADO"));
	}

	@Test
	public void printingWarnsWithoutPrinterBeforeReceivingAndPastTheLimit() throws Exception {
		// The receipt checks come in this order: installment not received, then no printer chosen,
		// then the receipt limit reached.
		DebitoPagina d = debitos();
		Shadows.shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		d.findViewById(R.id.btnRecibo).performClick();
		assertEquals("Parcela ainda não foi recebida.", dialog());
		baixar(d);
		d.findViewById(R.id.btnRecibo).performClick();
		assertEquals("Primeiro selecione o modelo de impressora nas preferências.", dialog());
		prefs().edit().putString(key(R.string.PREF_BLUETOOTH_PRINTER), "dpp350").commit();
		// With `impresso` at 3 the limit is reached, and no print screen is started.
		exec("update debitos set impresso = 3 where _id = 1");
		d.findViewById(R.id.btnRecibo).performClick();
		assertEquals("Número de recibos permitidos já foi atingido!", dialog());
		assertNull(Shadows.shadowOf(d).getNextStartedActivity());
	}

	@Test
	public void printingStaysOffWhileBrowsingAnUnloadedRemessa() throws Exception {
		debitos();
		// the remessa was unloaded (Descarregar dados)
		exec("update cobrador set sincronizado = 1");
		assoc.findViewById(R.id.btnDebitos).performClick();
		DebitoPagina d = next(assoc, DebitoPagina.class);
		// Recibo stays disabled for an unloaded remessa, on this installment and on the next.
		assertFalse(d.findViewById(R.id.btnRecibo).isEnabled());
		d.findViewById(R.id.btnNext).performClick();
		assertEquals("11/2026", text(d, R.id.edtReferDebito));
		assertFalse(d.findViewById(R.id.btnRecibo).isEnabled());
	}

	@Test
	public void paxChoosesPixForTheInstallmentAndCreatesAChargeOfTipoR() throws Exception {
		DebitoPagina d = debitos();
		d.findViewById(R.id.btnCriarPIX).performClick();
		assertEquals("Parcela ainda não foi recebida.", dialog());
		baixar(d);
		d.findViewById(R.id.btnCriarPIX).performClick();
		// A received installment still needs PIX as its payment method before a charge can be
		// created.
		assertEquals("Forma de pagamento deve ser PIX.", dialog());
		d.findViewById(R.id.btnFormaPgto).performClick();
		Intent lista = Shadows.shadowOf(d).getNextStartedActivity();
		assertEquals(FormaPgtoLista.class.getName(), lista.getComponent().getClassName());
		// What FormaPgtoLista returns when PIX is chosen.
		Shadows.shadowOf(d).receiveResult(lista, 1, new Intent().putExtra("pgtoid", 4).putExtra("pgtodesc", "PIX")
				.putExtra("pgtobandeira", 0).putExtra("pgtoautenticacao", ""));
		// The row stores 15, not the `pgtoid` 4 that the list returned.
		assertEquals("15", sql("select formapg from debitos where _id = 1"));
		assertEquals("PIX", text(d, R.id.lblFormaPgto));
		d.findViewById(R.id.btnCriarPIX).performClick();
		Intent it = Shadows.shadowOf(d).getNextStartedActivity();
		assertEquals(PixCriar.class.getName(), it.getComponent().getClassName());
		assertEquals("R", it.getStringExtra("TIPO"));
		assertEquals(1L, it.getLongExtra("ID", 0));
		// The value is passed in cents: 4500.
		assertEquals(4500L, it.getLongExtra("valor", 0));
		assertEquals("10/2026", it.getStringExtra("referencia"));
	}
}
