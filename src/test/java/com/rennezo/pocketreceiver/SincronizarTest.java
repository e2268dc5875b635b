/*
 * Tests of AssocProcura's Sincronizar button, which sends received installments to StubServer and
 * writes the batch id the server answers into debitos.sync. receber marks rows received straight
 * in the app database, sync reads their sync column back, and sincronizar clicks the button and
 * waits for the resulting dialog. The tests cover one batch, a split into batches of four, and a
 * company whose button is disabled.
 */
package com.rennezo.pocketreceiver;

import static com.rennezo.pocketreceiver.AssocProcuraTest.*;
import static com.rennezo.pocketreceiver.TestData.*;
import static org.junit.Assert.*;

import java.sql.Connection;
import java.sql.ResultSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.database.Cursor;

import stubserver.StubServer;

/** Main ▸ Associados ▸ Sincronizar: received installments registered online in batches. */
@RunWith(RobolectricTestRunner.class)
public class SincronizarTest {

	/** The installments as DebitoPagina leaves them when received. */
	private static void receber(String ids) {
		// ids is spliced into the SQL, so callers pass comma-separated row ids such as "1,4". The
		// fixed date and time let the server rows be compared exactly.
		db().execSQL("update debitos set recebido = 1, datapgto = '2026-12-02', horapgto = '10:15' where _id in (" + ids + ")");
	}

	private static String sync(String ids) {
		StringBuilder sb = new StringBuilder();
		// Ordered by _id, so for "1,4" sent in one batch numbered 7 this yields "7 7". Ids with no
		// row are simply absent.
		try (Cursor c = db().rawQuery("select sync from debitos where _id in (" + ids + ") order by _id", null)) {
			while (c.moveToNext())
				sb.append(c.getLong(0)).append(' ');
		}
		return sb.toString().trim();
	}

	private static String sincronizar(AssocProcura p, String aviso) throws Exception {
		p.findViewById(R.id.btnSincronizar).performClick();
		// waitFor polls at most 200 times, 50 ms apart, about 10 s in all. On timeout it just
		// returns, and the caller's assertEquals reports whatever dialog is showing.
		waitFor(() -> dialog().startsWith(aviso));
		return dialog();
	}

	@Test
	public void pendingInstallmentsAreRegisteredAndGetTheServersId() throws Exception {
		AssocProcura p = procura();
		assertTrue(p.findViewById(R.id.btnSincronizar).isEnabled());
		receber("1,4");
		assertEquals("Baixa(s) registrada(s)!", sincronizar(p, "Baixa"));
		// Both rows share one id, the one the server answered for the batch.
		String id = sync("1");
		assertEquals(id + " " + id, sync("1,4"));
		// The fields are joined in the order of a type R record,
		// "inscricao;referencia;valor;datapgto;horapgto", with '#' between records.
		try (Connection c = StubServer.db(); ResultSet rs = c.createStatement().executeQuery("select group_concat(inscricao"
				+ " || ';' || referencia || ';' || valor || ';' || datapgto || ';' || horapgto, '#') from baixasparcelas where baixa = " + id)) {
			assertEquals("1001;10/2026;4500;2026-12-02;10:15#1002;11/2026;5200;2026-12-02;10:15", rs.getString(1));
		}
		// A second click finds no unsent rows, since both now carry a nonzero sync.
		assertEquals("As baixas já estão registradas.", sincronizar(p, "As baixas"));
	}

	@Test
	public void moreThanFourGoInBatchesOfFour() throws Exception {
		AssocProcura p = procura();
		receber("1,2,3,4,5");
		// Five pending rows need two clicks: the first sends four and reports that some remain.
		assertEquals("Algumas baixas foram registradas mas ainda existem parcelas sem registro.\nPor favor repita a operação",
				sincronizar(p, "Algumas"));
		// A sync of 0 marks row 5 as not yet sent.
		assertEquals("0", sync("5"));
		assertEquals("Baixa(s) registrada(s)!", sincronizar(p, "Baixa"));
		// The second batch gets its own server id.
		assertNotEquals(sync("1"), sync("5"));
	}

	@Test
	public void companiesWithoutOnlineBaixaCannotSync() throws Exception {
		ready();
		// CAPIM overrides the CNPJ that ready set, before Main is created.
		prefs().edit().putString(key(R.string.PREF_EMPRESACNPJ), CAPIM).commit();
		Main m = start(Main.class);
		m.findViewById(R.id.btnAssociados).performClick();
		assertFalse(next(m, AssocProcura.class).findViewById(R.id.btnSincronizar).isEnabled());
	}
}
