/*
 * Robolectric tests for Configurações and the screens it opens: preferences, device activation,
 * app update, logo download, connection test and printer test. Each test enters through
 * `config()`, which starts Main of an activated company on Wi-Fi and opens Configurações. Saved
 * values are read back through `pref`, where a missing key reads as an empty string. The update
 * tests first raise the APK's version in the server's `arquivos` table over JDBC so that the
 * server offers a newer version.
 */
package com.rennezo.pocketreceiver;

import static com.rennezo.pocketreceiver.TestData.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.PreparedStatement;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.os.Environment;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import stubserver.StubServer;

/** Main ▸ Configurações: preferences, activation, update, logo, connection test and printer test. */
@RunWith(RobolectricTestRunner.class)
public class ConfiguracoesTest {

	/** Main of an activated company on Wi-Fi, with the stand-in's sample remessa, up to Configurações. */
	private static Configuracoes config() throws Exception {
		// `ready()` prepares an activated company with the sample remessa already loaded.
		ready();
		wifi();
		Main m = start(Main.class);
		m.findViewById(R.id.btnConfig).performClick();
		return next(m, Configuracoes.class);
	}

	private static void tick(Preferencias p, int... ids) {
		for (int id : ids)
			((CheckBox) p.findViewById(id)).setChecked(true);
	}

	/**
	 * Missing keys read as "", so "" in an assertion means the value was never saved.
	 */
	private static String pref(int key) {
		return prefs().getString(key(key), "");
	}

	@Test
	public void preferencesKeepThePrinterAndOptions() throws Exception {
		Configuracoes c = config();
		c.findViewById(R.id.btnConfPreferencias).performClick();
		Preferencias p = next(c, Preferencias.class);
		tick(p, R.id.chkPrefDPP350, R.id.chkPrefManualSend);
		p.findViewById(R.id.btnPrefGravar).performClick();
		assertEquals("dpp350", pref(R.string.PREF_BLUETOOTH_PRINTER));
		assertEquals("S", pref(R.string.PREF_MANUAL_SEND));
		assertEquals("N", pref(R.string.PREF_UNIFIED_RECEIPT));
		assertTrue(p.isFinishing());
	}

	@Test
	public void twoPrintersAreRefusedAndNothingIsSaved() throws Exception {
		Configuracoes c = config();
		c.findViewById(R.id.btnConfPreferencias).performClick();
		Preferencias p = next(c, Preferencias.class);
		tick(p, R.id.chkPrefDPP250, R.id.chkPrefBTPRN, R.id.chkPrefManualSend);
		p.findViewById(R.id.btnPrefGravar).performClick();
		assertEquals("Selecione apenas um tipo de impressora.", dialog());
		assertEquals("", pref(R.string.PREF_BLUETOOTH_PRINTER));
		assertEquals("", pref(R.string.PREF_MANUAL_SEND));
		assertFalse(p.isFinishing());
	}

	@Test
	public void activationStoresTheCompanyAndTheLicenceServerRefuses() throws Exception {
		Configuracoes c = config();
		c.findViewById(R.id.btnConfAtivacao).performClick();
		AtivarDevice a = next(c, AtivarDevice.class);
		((EditText) a.findViewById(R.id.edtEmpCNPJ)).setText(CAPIM);
		((EditText) a.findViewById(R.id.edtDefRecebCodigo)).setText("202");
		a.findViewById(R.id.btnAtivarOnlineSrv1).performClick();
		waitFor(() -> dialog().startsWith("Empresa não registrada"));
		assertEquals("Empresa não registrada nos servidores da Acme.\nPor favor verifique o CNPJ.", dialog());
		assertEquals(CAPIM, pref(R.string.PREF_EMPRESACNPJ));
		assertEquals("202", pref(R.string.PREF_COBCODIGO));
		assertEquals("", pref(R.string.PREF_EMPRESARAZAO));
		assertEquals("", pref(R.string.PREF_EMPRESAPASTA));
	}

	@Test
	public void activationWantsA14DigitCnpj() throws Exception {
		Configuracoes c = config();
		c.findViewById(R.id.btnConfAtivacao).performClick();
		AtivarDevice a = next(c, AtivarDevice.class);
		((EditText) a.findViewById(R.id.edtEmpCNPJ)).setText("0378987200017");
		a.findViewById(R.id.btnAtivarOnlineSrv1).performClick();
		assertEquals("CNPJ deve conter 14 dígitos.", dialog());
		assertEquals(PAX, pref(R.string.PREF_EMPRESACNPJ));
		assertEquals(StubServer.PASTA, pref(R.string.PREF_EMPRESAPASTA));
	}

	@Test
	public void updateSaysWhenTheVersionIsTheLatest() throws Exception {
		Configuracoes c = config();
		c.findViewById(R.id.btnConfAtualizador).performClick();
		Atualizar a = next(c, Atualizar.class);
		a.findViewById(R.id.btnUpdateWebSrv1).performClick();
		waitFor(() -> dialog().startsWith("Você já está"));
		assertEquals("Você já está utilizando a última versão do PocketReceiver.", dialog());
	}

	@Test
	public void aNewerVersionIsDownloaded() throws Exception {
		Configuracoes c = config();
		try (Connection db = StubServer.db();
				PreparedStatement st = db.prepareStatement("update arquivos set versao = ? where nome = ?")) {
			st.setString(1, "1.1");
			st.setString(2, "POCKETRECEIVER.APK");
			st.executeUpdate();
		}
		File apk = new File(Environment.getExternalStorageDirectory(), "download/pocketreceiver.apk");
		// Creates the download folder so the APK can be saved there.
		apk.getParentFile().mkdirs();
		c.findViewById(R.id.btnConfAtualizador).performClick();
		Atualizar a = next(c, Atualizar.class);
		a.findViewById(R.id.btnUpdateWebSrv2).performClick();
		waitFor(() -> dialog().equals("Falha ao baixar o arquivo."));
		// The stand-in publishes the app's package unsigned: downloaded, then refused by the signature check.
		assertEquals("Falha ao baixar o arquivo.", dialog());
		assertArrayEquals(Files.readAllBytes(StubServer.file("downloads/sistemas/pocketreceiver/pocketreceiver.apk").toPath()),
				Files.readAllBytes(apk.toPath()));
		// The APK is saved but no installer screen is started.
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void theCompanyLogoIsDownloaded() throws Exception {
		Configuracoes c = config();
		c.findViewById(R.id.btnConfObterLogo).performClick();
		waitFor(() -> dialog().equals("Arquivo baixado!"));
		assertEquals("Arquivo baixado!", dialog());
		assertArrayEquals(Files.readAllBytes(StubServer.file("custdata/pocketreceiver/paxnacional/mylogo.png").toPath()),
				Files.readAllBytes(new File(ctx().getExternalFilesDir(null), "mylogo.png").toPath()));
	}

	@Test
	public void connectionTestShowsWiFiAndLoadsTheTestPage() throws Exception {
		Configuracoes c = config();
		c.findViewById(R.id.btnTesteConexao).performClick();
		TesteConexao t = next(c, TesteConexao.class);
		assertEquals("Tipo de conexão: Wi-Fi", ((TextView) t.findViewById(R.id.txtTipoConexao)).getText().toString());
		assertEquals("https://conexao.example/teste.html", shadowOf((WebView) t.findViewById(R.id.webView1)).getLastLoadedUrl());
	}

	@Test
	public void printerTestWantsAPrinterChosenFirst() throws Exception {
		Configuracoes c = config();
		c.findViewById(R.id.btnTestarImpressora).performClick();
		assertEquals("Primeiro selecione o modelo de impressora nas Preferências do Sistema.", dialog());
		assertNull(shadowOf(c).getNextStartedActivity());
	}

	@Test
	public void aRefusedActivationLeavesTheServerButtonsForAnotherTry() throws Exception {
		Configuracoes c = config();
		c.findViewById(R.id.btnConfAtivacao).performClick();
		AtivarDevice a = next(c, AtivarDevice.class);
		a.findViewById(R.id.btnAtivarOnlineSrv1).performClick();
		waitFor(() -> dialog().startsWith("Empresa não registrada"));
		assertEquals("Empresa não registrada nos servidores da Acme.\nPor favor verifique o CNPJ.", dialog());
		for (int btn : new int[] { R.id.btnAtivarOnlineSrv1, R.id.btnAtivarOnlineSrv2, R.id.btnAtivarOnlineSrv3 })
			assertTrue(a.findViewById(btn).isEnabled());
	}

	@Test
	public void anApkThatCannotBeSavedIsReportedAndTheButtonsComeBack() throws Exception {
		Configuracoes c = config();
		try (Connection db = StubServer.db();
				PreparedStatement st = db.prepareStatement("update arquivos set versao = ? where nome = ?")) {
			st.setString(1, "1.1");
			st.setString(2, "POCKETRECEIVER.APK");
			st.executeUpdate();
		}
		// No download folder on the device's storage.
		assertFalse(new File(Environment.getExternalStorageDirectory(), "download").exists());
		c.findViewById(R.id.btnConfAtualizador).performClick();
		Atualizar a = next(c, Atualizar.class);
		a.findViewById(R.id.btnUpdateWebSrv1).performClick();
		waitFor(() -> dialog().equals("Falha ao baixar o arquivo."));
		assertEquals("Falha ao baixar o arquivo.", dialog());
		assertTrue(a.findViewById(R.id.btnUpdateWebSrv1).isEnabled());
		assertTrue(a.findViewById(R.id.btnUpdateWebSrv2).isEnabled());
	}
}
