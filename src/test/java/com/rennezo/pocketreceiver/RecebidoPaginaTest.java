/*
 * Robolectric tests of RecebidoPagina, opened from Main's Recebidos button, which shows received
 * items one at a time. The first test records receipts, then walks first, next, last and back to
 * first, checking the counter, the REMESSA or AVULSO label, the fields, the disabled arrows at
 * each end, and the AvulsoPagina launch from a loose receipt. The second test opens the screen
 * with nothing received.
 */
package com.rennezo.pocketreceiver;

import static com.rennezo.pocketreceiver.TestData.*;
import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import org.robolectric.Shadows;

import android.content.Intent;
import android.widget.TextView;

@RunWith(RobolectricTestRunner.class)
public class RecebidoPaginaTest {

	/**
	 * The id must name a TextView, or the cast throws.
	 */
	private static String text(RecebidoPagina r, int id) {
		return ((TextView) r.findViewById(id)).getText().toString();
	}

	@Test
	public void recebidosBrowsesInstallmentsAndLooseReceipts() throws Exception {
		ready();
		Main m = start(Main.class);
		// Recorded after Main is up. The assertions expect four items: the first an installment of
		// 1001, the last a loose TAXA receipt of 1002.
		InformacoesTest.registrarRecebimentos();
		m.findViewById(R.id.btnRecebidos).performClick();
		RecebidoPagina r = next(m, RecebidoPagina.class);
		assertEquals("Parcela: 1 / 4", text(r, R.id.lblRecNumParcelas));
		assertEquals("( REMESSA )", text(r, R.id.lblRecTipo));
		assertEquals("1001", text(r, R.id.edtRecInscricao));
		assertEquals("MARIA SILVA", text(r, R.id.edtRecNome));
		assertEquals("10/2026", text(r, R.id.edtRecReferencia));
		// On the first item Prev is off; on the last, Next is off.
		assertFalse(r.findViewById(R.id.btnRecPrev).isEnabled());
		r.findViewById(R.id.btnRecNext).performClick();
		assertEquals("11/2026", text(r, R.id.edtRecReferencia));
		r.findViewById(R.id.btnRecLast).performClick();
		assertEquals("Parcela: 4 / 4", text(r, R.id.lblRecNumParcelas));
		assertEquals("( AVULSO )", text(r, R.id.lblRecTipo));
		assertEquals("JOSE PEREIRA", text(r, R.id.edtRecNome));
		assertEquals("TAXA", text(r, R.id.edtRecReferencia));
		assertFalse(r.findViewById(R.id.btnRecNext).isEnabled());
		// A loose receipt is accessed on the avulso screen, of its associado.
		r.findViewById(R.id.btnAcessar).performClick();
		// This only reads the queued intent, so r stays the live screen for the later first-item
		// check.
		Intent it = Shadows.shadowOf(r).getNextStartedActivity();
		assertEquals(AvulsoPagina.class.getName(), it.getComponent().getClassName());
		// The default 0 makes a missing extra fail the comparison instead of throwing.
		assertEquals(1002, it.getLongExtra("inscricao", 0));
		r.findViewById(R.id.btnRecFist).performClick();
		assertEquals("Parcela: 1 / 4", text(r, R.id.lblRecNumParcelas));
	}

	@Test
	public void recebidosWithNothingReceivedIsEmpty() throws Exception {
		ready();
		Main m = start(Main.class);
		m.findViewById(R.id.btnRecebidos).performClick();
		RecebidoPagina r = next(m, RecebidoPagina.class);
		// With nothing to show, the counter and fields stay blank.
		assertEquals("", text(r, R.id.lblRecNumParcelas));
		assertEquals("", text(r, R.id.edtRecInscricao));
		assertFalse(r.findViewById(R.id.btnRecNext).isEnabled());
		assertFalse(r.findViewById(R.id.btnRecLast).isEnabled());
	}
}
