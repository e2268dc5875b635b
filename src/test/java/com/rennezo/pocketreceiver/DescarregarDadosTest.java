package com.rennezo.pocketreceiver;

import static com.rennezo.pocketreceiver.TestData.*;
import static org.junit.Assert.*;

import java.io.File;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.widget.EditText;

@RunWith(RobolectricTestRunner.class)
public class DescarregarDadosTest {

	private static DescarregarDados abrir(Main m) {
		m.findViewById(R.id.btnConfig).performClick();
		Configuracoes c = next(m, Configuracoes.class);
		c.findViewById(R.id.btnConfDescarregar).performClick();
		return next(c, DescarregarDados.class);
	}

	private static CarregarDados carregar(Main m) {
		m.findViewById(R.id.btnConfig).performClick();
		Configuracoes c = next(m, Configuracoes.class);
		c.findViewById(R.id.btnConfCarregar).performClick();
		return next(c, CarregarDados.class);
	}

	@Test
	public void manualUnloadWritesTheRecordAndAllowsANewRemessa() throws Exception {
		ready();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Main m = start(Main.class);
		InformacoesTest.registrarRecebimentos();
		// Not unloaded yet: no new remessa.
		carregar(m).findViewById(R.id.btnCarregarManual).performClick();
		dialog();
		assertEquals("Baixas ainda não foram descarregadas!", ShadowToast.getTextOfLatestToast());

		abrir(m).findViewById(R.id.btnDescarregarManual).performClick();
		assertTrue(dialog().startsWith("Baixas gravadas no cartão de memória:"));
		File f = new File(ctx().getExternalFilesDir(null), "pocketreceiver_visits.txt");
		String record = new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
		assertTrue(record, record.startsWith("101|1|JOAO COBRADOR|25|0|0|3|0|135.0|1|25.5|"));
		assertEquals(1, Main.reposit_cob.cobradorSincronizado(1));

		// Unloaded: loading goes on, after writing the backup of the work.
		ShadowToast.reset();
		carregar(m).findViewById(R.id.btnCarregarManual).performClick();
		dialog();
		assertNull(ShadowToast.getTextOfLatestToast());
		assertTrue(new File(ctx().getExternalFilesDir(null), "pocketreceiver_visits.bak").isFile());
	}

	@Test
	public void webUnloadSendsTheRecordToTheServer() throws Exception {
		ready();
		Main m = start(Main.class);
		InformacoesTest.registrarRecebimentos();
		DescarregarDados d = abrir(m);
		d.findViewById(R.id.btnDescarregarWeb).performClick();
		SincronizarWeb s = next(d, SincronizarWeb.class);
		assertEquals(key(R.string.msg_upload_success), SincronizarWebTest.enviar(s, R.id.btnSyncSrv2Web));
		assertTrue(SincronizarWebTest.stored(SincronizarWebTest.WEB_FILE).startsWith("101|1|JOAO COBRADOR|25|"));
		assertEquals(1, Main.reposit_cob.cobradorSincronizado(1));
	}

	@Test
	public void localNetworkUnloadSendsTheRecordToThePc() throws Exception {
		ready();
		// The device on the PC's Wi-Fi network (this machine: 127.0.0.x).
		ConnectivityManager cm = ctx().getSystemService(ConnectivityManager.class);
		Shadows.shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		WifiInfo wi = ShadowWifiInfo.newInstance();
		Shadows.shadowOf(wi).setInetAddress(InetAddress.getByName("127.0.0.7"));
		Shadows.shadowOf(ctx().getSystemService(WifiManager.class)).setConnectionInfo(wi);
		Main m = start(Main.class);
		InformacoesTest.registrarRecebimentos();
		DescarregarDados d = abrir(m);
		d.findViewById(R.id.btnDescarregarWIFI).performClick();
		DescarregarRedeLocal l = next(d, DescarregarRedeLocal.class);

		((EditText) l.findViewById(R.id.edtNumPC)).setText("255");
		l.findViewById(R.id.btnDescarrWiFiDescarregar).performClick();
		assertEquals("Número inválido!\nVerifique no PocketReceiver do PC qual o Número PC correto.", dialog());

		((EditText) l.findViewById(R.id.edtNumPC)).setText("1");
		assertEquals(key(R.string.msg_upload_success), SincronizarWebTest.enviar(l, R.id.btnDescarrWiFiDescarregar));
		assertTrue(SincronizarWebTest.stored("remessas/cob101/pocketreceiver_visits.txt").startsWith("101|1|JOAO COBRADOR|25|"));
		assertEquals(1, Main.reposit_cob.cobradorSincronizado(1));
	}
}
