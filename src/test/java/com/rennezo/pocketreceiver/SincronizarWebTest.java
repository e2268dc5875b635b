/*
 * Tests of SincronizarWeb, reached from Main's Sync button, which uploads the collector's record
 * of visits and receipts. enviar clicks a server button and waits for a "Dados" or "Falha" dialog,
 * and stored reads back the file StubServer kept. The tests cover a successful upload, repeated on
 * a second server, which marks the collector synced once and leaves Main in consult-only mode.
 * They also cover a refused upload that marks nothing, and the warnings shown when nothing is
 * recorded or the device is offline.
 */
package com.rennezo.pocketreceiver;

import static com.rennezo.pocketreceiver.TestData.*;
import static org.junit.Assert.*;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import android.net.ConnectivityManager;
import android.widget.TextView;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class SincronizarWebTest {

	/**
	 * Where the first server button's upload lands. The second button's copy is read under pocket/
	 * instead.
	 */
	static final String WEB_FILE = "custdata/pocketreceiver/paxnacional/cob101/pocketreceiver_visits.txt";

	/** Clicks a server button and waits for the app's answer. */
	static String enviar(android.app.Activity a, int btn) throws Exception {
		a.findViewById(btn).performClick();
		// Either prefix ends the wait, so a failed upload returns as soon as its dialog shows, not
		// after the full wait.
		waitFor(() -> dialog().startsWith("Dados") || dialog().startsWith("Falha"));
		return dialog();
	}

	static String stored(String path) throws Exception {
		File f = StubServer.file(path);
		// A missing file yields "", so the startsWith checks fail with the record as their
		// message.
		return f.isFile() ? new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8) : "";
	}

	@Test
	public void syncSendsTheRecordAndMarksTheRemessaSentOnce() throws Exception {
		ready();
		Main m = start(Main.class);
		InformacoesTest.registrarRecebimentos();
		// 1003 rescheduled, as Agendar saves it.
		RepositorioAssociado ra = new RepositorioAssociado(ctx());
		Associado a = ra.buscarAssociadoInscricao(1003);
		a.usaragenda = "S";
		a.reagendado = "2026-12-20";
		a.obscob = "VOLTAR SEXTA";
		a.status = "6";
		a.datastatus = "2026-12-17";
		a.horastatus = "09:30";
		// atualizar must persist these before the upload, or the 1003 fields checked below would
		// be absent.
		ra.atualizar(a);
		m.findViewById(R.id.btnSync).performClick();
		SincronizarWeb s = next(m, SincronizarWeb.class);
		assertEquals(key(R.string.msg_upload_success), enviar(s, R.id.btnSyncSrv2Web));
		// The result is shown in both the dialog and the screen's label.
		assertEquals(key(R.string.msg_upload_success), ((TextView) s.findViewById(R.id.lbl_sincronizarweb_msg)).getText().toString());
		String record = stored(WEB_FILE);
		assertTrue(record, record.startsWith("101|1|JOAO COBRADOR|25|1|1|3|0|135.0|1|25.5|"));
		// Text fields of 1003 are single-quoted and joined by '|', and its status and reschedule
		// date appear in the record.
		assertTrue(record, record.contains("|1003|1|'6'|'VOLTAR SEXTA'|'2026-12-17'|'09:30'||1003|1|'2026-12-17'|'2026-12-20'|0|"));
		assertTrue(record, record.contains("|1001|1|'10/2026'|"));
		assertTrue(record, record.contains("|1002|1|'JOSE PEREIRA'|'TAXA'|25.50|"));
		// A successful upload marks collector 1 as synced.
		assertEquals(1, Main.reposit_cob.cobradorSincronizado(1));

		// Sent again (another server): stored again, still marked once.
		assertEquals(key(R.string.msg_upload_success), enviar(s, R.id.btnSyncSrvSrv3Web));
		assertTrue(stored("pocket/paxnacional/cob101/pocketreceiver_visits.txt").startsWith("101|1|JOAO COBRADOR|25|"));
		// A repeat upload stores the file again, but the mark stays 1.
		assertEquals(1, Main.reposit_cob.cobradorSincronizado(1));
		// A fresh Main sees the synced collector and only allows consulting.
		start(Main.class);
		assertEquals("Remessa já foi descarregada. Apenas a consulta esta disponível.", dialog());
	}

	@Test
	public void aRefusedUploadSaysSoAndMarksNothing() throws Exception {
		ready();
		// A company folder the server doesn't hold.
		prefs().edit().putString(key(R.string.PREF_EMPRESAPASTA), "outraempresa").commit();
		Main m = start(Main.class);
		InformacoesTest.registrarRecebimentos();
		m.findViewById(R.id.btnSync).performClick();
		SincronizarWeb s = next(m, SincronizarWeb.class);
		assertEquals(key(R.string.msg_upload_fail), enviar(s, R.id.btnSyncSrv2Web));
		// A refused upload leaves the collector unmarked.
		assertEquals(0, Main.reposit_cob.cobradorSincronizado(1));
	}

	@Test
	public void syncWithNothingRecordedOrOfflineWarns() throws Exception {
		ready();
		Main m = start(Main.class);
		m.findViewById(R.id.btnSync).performClick();
		// With nothing recorded, Sync warns before checking the network.
		assertEquals("Nenhuma informação foi registrada ainda!", dialog());

		InformacoesTest.registrarRecebimentos();
		ConnectivityManager cm = ctx().getSystemService(ConnectivityManager.class);
		// A null active network makes the device look offline.
		Shadows.shadowOf(cm).setActiveNetworkInfo(null);
		m.findViewById(R.id.btnSync).performClick();
		assertEquals("Conexão de internet não disponível. Verifique por favor.", dialog());
		// Nothing was taken from the started-activity queue earlier, so null here shows neither
		// click opened SincronizarWeb.
		assertNull(Shadows.shadowOf(m).getNextStartedActivity());
	}
}
