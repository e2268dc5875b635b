/*
 * Robolectric tests that start from Main ▸ Associados through procura() and follow each listing
 * screen (itinerary filter, área, bairro, all, visited, rescheduled and day lists) until the card
 * intent is started. They share procura, db, linhas, linha and abriuCard with AssocProcuraTest
 * through its static import. Where another screen would have saved data, the tests write it
 * straight into the app database with db() and then click again, so the screen queries the new
 * state. Each next(a, X) call takes the activity of type X started from a, so the steps must run
 * in the order a user would take them.
 */
package com.rennezo.pocketreceiver;

import static com.rennezo.pocketreceiver.AssocProcuraTest.*;
import static com.rennezo.pocketreceiver.TestData.*;
import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.ListActivity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

/** Main ▸ Associados: the itinerary, browsing by área and bairro, and the lists. */
@RunWith(RobolectricTestRunner.class)
public class AssocListasTest {

	/**
	 * Both the position and the id passed to the click are pos, and the view is null, so this only
	 * suits list handlers that work from the position or the id.
	 */
	private static void tocar(ListActivity l, int pos) {
		l.getListView().performItemClick(null, pos, pos);
	}

	/**
	 * Returns the first spinner entry whose text starts with the prefix, or -1 if none does. For
	 * example, "02 - " selects the área labelled with code 02, and " < " selects the placeholder.
	 */
	private static int posicao(Spinner s, String prefixo) {
		for (int i = 0; i < s.getCount(); i++)
			if (s.getItemAtPosition(i).toString().startsWith(prefixo))
				return i;
		return -1;
	}

	/**
	 * Opens the itinerary filter and selects the área, but does not press Procurar, so callers can
	 * set the checkboxes and the address field first.
	 */
	private static ItinerarioFiltro filtro(AssocProcura p, String area) {
		p.findViewById(R.id.btnItinerario).performClick();
		ItinerarioFiltro f = next(p, ItinerarioFiltro.class);
		Spinner s = (Spinner) f.findViewById(R.id.itinerarioAreaSpinner);
		s.setSelection(posicao(s, area));
		return f;
	}

	@Test
	public void itineraryListsTheAreasAssociadosDownToTheCard() throws Exception {
		AssocProcura p = procura();
		ItinerarioFiltro f = filtro(p, "02 - ");
		f.findViewById(R.id.btnProcurar).performClick();
		AssocListaItinerario lista = next(f, AssocListaItinerario.class);
		// The sample remessa has three associados in área 02; the first row is inscrição 1006,
		// whose card opens with _id 6.
		assertEquals(3, linhas(lista));
		assertEquals(1006, linha(lista, 0).inscricao);
		tocar(lista, 0);
		abriuCard(lista, 6);
	}

	@Test
	public void itineraryFiltersByVisitAndAddress() throws Exception {
		AssocProcura p = procura();
		// Once 1004 is marked with status '1' and chkNaoVisitados is unchecked, 1004 is the only
		// row listed; with the box checked again and the address "ipes", two rows are listed.
		db().execSQL("update associados set status = '1' where inscricao = 1004");
		ItinerarioFiltro f = filtro(p, "02 - ");
		((CheckBox) f.findViewById(R.id.chkNaoVisitados)).setChecked(false);
		f.findViewById(R.id.btnProcurar).performClick();
		AssocListaItinerario lista = next(f, AssocListaItinerario.class);
		assertEquals(1, linhas(lista));
		assertEquals(1004, linha(lista, 0).inscricao);

		((CheckBox) f.findViewById(R.id.chkNaoVisitados)).setChecked(true);
		((TextView) f.findViewById(R.id.edtEndereco)).setText("ipes");
		f.findViewById(R.id.btnProcurar).performClick();
		assertEquals(2, linhas(next(f, AssocListaItinerario.class)));
	}

	@Test
	public void itineraryWarnings() throws Exception {
		AssocProcura p = procura();
		// Selecting the placeholder must produce the toast and start no activity.
		ItinerarioFiltro f = filtro(p, " < ");
		f.findViewById(R.id.btnProcurar).performClick();
		assertEquals("Por favor selecione a área desejada.", ShadowToast.getTextOfLatestToast());
		assertNull(Shadows.shadowOf(f).getNextStartedActivity());

		// With the itinerario table gone, the button shows a dialog instead of opening the filter.
		db().execSQL("drop table itinerario");
		p.findViewById(R.id.btnItinerario).performClick();
		assertEquals("O itinerário não esta disponível nesta remessa.", dialog());
	}

	@Test
	public void browseByAreaAndByBairroDownToTheCard() throws Exception {
		AssocProcura p = procura();
		p.findViewById(R.id.btnProcuraArea).performClick();
		AreaLista areas = next(p, AreaLista.class);
		tocar(areas, 0);
		AssocListaArea porArea = next(areas, AssocListaArea.class);
		assertEquals(3, linhas(porArea));
		tocar(porArea, 0);
		// The expected _id is read from the row itself, so the test does not depend on the row
		// order of the área list.
		abriuCard(porArea, linha(porArea, 0).id);

		p.findViewById(R.id.btnProcuraBairro).performClick();
		BairroLista bairros = next(p, BairroLista.class);
		// JARDIM ITALIA is looked up by name because its position in the bairro list is not fixed
		// by the test.
		int jardim = -1;
		for (int i = 0; i < linhas(bairros); i++)
			if (((Bairro) bairros.getListAdapter().getItem(i)).nome.equals("JARDIM ITALIA"))
				jardim = i;
		tocar(bairros, jardim);
		AssocListaBairro porBairro = next(bairros, AssocListaBairro.class);
		assertEquals(1, linhas(porBairro));
		tocar(porBairro, 0);
		abriuCard(porBairro, 6);
	}

	@Test
	public void listsAllVisitedAndRescheduled() throws Exception {
		AssocProcura p = procura();
		p.findViewById(R.id.btnLista).performClick();
		AssocLista todos = next(p, AssocLista.class);
		assertEquals(5, linhas(todos));
		tocar(todos, 1);
		abriuCard(todos, linha(todos, 1).id);

		p.findViewById(R.id.btnListaVisitados).performClick();
		assertEquals("Não existem visitas registradas.", dialog());
		p.findViewById(R.id.btnListaReagendados).performClick();
		assertEquals("Não existem reagendamentos registrados.", dialog());

		db().execSQL("update associados set status = '3', datastatus = '2026-12-02', horastatus = '10:00' where inscricao = 1002");
		db().execSQL("update associados set status = '6', usaragenda = 'S', reagendado = '2026-12-20' where inscricao = 1003");
		// After the two updates, the visited list has two rows and the rescheduled list has one,
		// inscrição 1003, whose card is _id 3.
		p.findViewById(R.id.btnListaVisitados).performClick();
		assertEquals(2, linhas(next(p, AssocVisitado.class)));
		p.findViewById(R.id.btnListaReagendados).performClick();
		AssocReagendado reag = next(p, AssocReagendado.class);
		assertEquals(1, linhas(reag));
		tocar(reag, 0);
		abriuCard(reag, 3);
	}

	/** The status text of a row as it stands on screen. */
	private static String naTela(ListActivity l, int pos) {
		// getChildAt counts only the row views on screen, starting from the first visible
		// position; the h1200dp qualifier keeps both rows on screen.
		ListView lv = l.getListView();
		return ((TextView) lv.getChildAt(pos - lv.getFirstVisiblePosition()).findViewById(R.id.lt_status)).getText().toString();
	}

	/** The card returns the associado's "_id" as a long; the visited row on screen shows the status it saved. */
	@Test
	@Config(qualifiers = "h1200dp")
	public void theListShowsTheStatusTheCardReturned() throws Exception {
		AssocProcura p = procura();
		p.findViewById(R.id.btnLista).performClick();
		AssocLista todos = next(p, AssocLista.class);
		String primeira = naTela(todos, 0);
		tocar(todos, 1);
		// This takes the card's start intent off the queue; it is later passed to receiveResult as
		// the request being answered.
		Intent card = Shadows.shadowOf(todos).getNextStartedActivity();
		long id = card.getLongExtra("_id", -1);
		// What Assoc saves and answers when a payment was received.
		db().execSQL("update associados set status = '1' where _id = " + id);
		Intent res = new Intent().putExtra("status", "Recebido").putExtra("_id", id).putExtra("posicaolista", 1);
		// Result code 1 carries status "Recebido", the _id and posicaolista 1; after the main
		// looper idles, row 1 must show the chk_recebido label while row 0 keeps its text.
		Shadows.shadowOf(todos).receiveResult(card, 1, res);
		ShadowLooper.idleMainLooper();
		assertEquals(key(R.string.chk_recebido), naTela(todos, 1));
		assertEquals(primeira, naTela(todos, 0));
	}

	/** The hidden day lists: the day picked in SelecionaDiaLista goes back to AssocProcura, which opens DiaLista. */
	@Test
	public void pickedDayListsItsAssociados() throws Exception {
		AssocProcura p = procura();
		// btnPorDia stays hidden (and has no listener): its case of AssocProcura.onClick is called.
		p.onClick(p.findViewById(R.id.btnPorDia));
		// Peeking leaves the intent in the queue for next(), and the peeked intent is the request
		// that receiveResult answers below.
		Intent pedido = Shadows.shadowOf(p).peekNextStartedActivity();
		SelecionaDiaLista sel = next(p, SelecionaDiaLista.class);
		((Spinner) sel.findViewById(R.id.seldayspinner)).setSelection(10);
		dialog();
		// Spinner position 10 is day 10 (position 0 is the placeholder), so onItemSelected has
		// already finished the picker with result 1 (RESULT_FIRST_USER) and selday "10".
		assertTrue(sel.isFinishing());
		// The picker's result is handed back to AssocProcura by hand, which then opens DiaLista
		// for that day.
		Shadows.shadowOf(p).receiveResult(pedido, Shadows.shadowOf(sel).getResultCode(), Shadows.shadowOf(sel).getResultIntent());
		DiaLista dia = next(p, DiaLista.class);
		// In the sample remessa, only inscrição 1001 falls on day 10; its card is _id 1.
		assertEquals(1, linhas(dia));
		assertEquals(1001, linha(dia, 0).inscricao);
		tocar(dia, 0);
		abriuCard(dia, 1);
	}
}
