/*
 * Robolectric tests that drive the Carregar dados flow from Main through Configurações into the
 * web, local-network and manual loads, all against StubServer. `carregarDados` builds the starting
 * state and keeps `main` and `configIntent`, so a test can hand Main the screen's result and check
 * the labels that come from the loaded remessa. Downloads are awaited by polling the latest dialog
 * or label with `waitFor`. To control timing, `holdDownloads` must be called before the click that
 * starts a download; `runHeldDownload` or `backAndInterrupt` then runs each queued task in the
 * order it was queued.
 */
package com.rennezo.pocketreceiver;

import static com.rennezo.pocketreceiver.TestData.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.widget.EditText;
import android.widget.TextView;

import stubserver.StubServer;

/** Main ▸ Configurações ▸ Carregar dados: the remessa loaded from the stand-in (web, local network) or from the device. */
@RunWith(RobolectricTestRunner.class)
public class CarregarDadosTest {

	/**
	 * Set by `carregarDados`; tests read its labels and buttons after the child screens have
	 * closed.
	 */
	private Main main;
	/**
	 * Request intent of Configurações, passed to `receiveResult` so Main treats a result as coming
	 * back from that screen.
	 */
	private Intent configIntent;

	/** Main of an activated company with no remessa yet, on Wi-Fi, up to Carregar dados. */
	private CarregarDados carregarDados() throws Exception {
		activatedCompany(PAX);
		// Restores the server's files, which matters because `failThenRetry` deletes one of them.
		StubServer.reset();
		wifi();
		main = start(Main.class);
		main.findViewById(R.id.btnConfig).performClick();
		// Peeked rather than taken, so `next(main, ...)` on the following line still finds the
		// same intent.
		configIntent = shadowOf(main).peekNextStartedActivity();
		Configuracoes conf = next(main, Configuracoes.class);
		conf.findViewById(R.id.btnConfCarregar).performClick();
		return next(conf, CarregarDados.class);
	}

	/** The activity that `from` started last, with its controller (to close it as the system does). */
	private static <T extends Activity> ActivityController<T> follow(Activity from, Class<T> cls) {
		// Takes the intent off the queue, so a later call sees the activity started after it.
		Intent it = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), it.getComponent().getClassName());
		// `setup()` creates, starts and resumes the activity; the controller is returned so the
		// test can later pause, stop and destroy it.
		ActivityController<T> c = Robolectric.buildActivity(cls, it).setup();
		// Runs work the new screen posted to the main looper while it was starting.
		ShadowLooper.idleMainLooper();
		return c;
	}

	/** Presses OK on the dialog shown last. */
	private static void ok() {
		// The positive button is the one labelled OK or Sim.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Lets the click handler's posted work, such as finishing the activity, run before the
		// next assertion.
		ShadowLooper.idleMainLooper();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The screens' downloads (their AsyncTasks), held until the test lets each one run on a thread of its own. */
	private final List<Runnable> held = new ArrayList<Runnable>();

	private void holdDownloads() {
		// From here on, each AsyncTask the screens execute is appended to `held` instead of being
		// run, and the override stays in force for the rest of the test.
		ShadowPausedAsyncTask.overrideExecutor(held::add);
	}

	private void runHeldDownload() throws Exception {
		// The click queues the task asynchronously, so this waits until it has arrived.
		waitFor(() -> !held.isEmpty());
		// Runs on a thread of its own so the test thread stays free to poll the UI until the
		// result appears.
		new Thread(held.remove(0)).start();
	}

	/** Back during the (held) download asks first; "Sim" interrupts it and closes the screen, which then shows nothing more. */
	private void backAndInterrupt(ActivityController<? extends Activity> c) throws Exception {
		waitFor(() -> !held.isEmpty());
		// Pressed while the task is still held, so the download counts as in progress.
		c.get().onBackPressed();
		assertEquals("O download está em andamento.\nDeseja interrompe-lo?", dialog());
		// The confirmation alone must not close the screen.
		assertFalse(c.get().isFinishing());
		ok();
		assertTrue(c.get().isFinishing());
		// The activity is destroyed before its download ever runs.
		c.pause().stop().destroy();
		// The task then runs to its end on the test thread.
		held.remove(0).run();
		// The latest dialog is still the confirmation, which shows the finished task put up
		// nothing on the closed screen.
		assertEquals("O download está em andamento.\nDeseja interrompe-lo?", dialog());
	}

	/** Web and local network: the file vanishes from the server between its check and its download, then the user tries again. */
	private void failThenRetry(Activity a, int btn, int msg, String onServer) throws Exception {
		a.findViewById(btn).performClick();
		// The check task has been queued, so deleting the file now makes only the download fail.
		waitFor(() -> !held.isEmpty());
		assertTrue(StubServer.file(onServer).delete());
		runHeldDownload();
		// Waits for the failure to reach the label, because the download runs on another thread.
		waitFor(() -> text(a, msg).startsWith("Erro: "));
		assertTrue(text(a, msg).startsWith("Erro: "));
		// After a failure the button is enabled again, which is what makes the second attempt
		// possible.
		assertTrue(a.findViewById(btn).isEnabled());
		StubServer.reset();
		a.findViewById(btn).performClick();
		// The executor is still overridden, so this second click queues a fresh task, which is
		// then run.
		runHeldDownload();
		waitFor(() -> dialog().equals("Arquivo baixado!"));
		assertEquals("Arquivo baixado!", dialog());
		assertEquals(ctx().getString(R.string.msg_download_success), text(a, msg));
	}

	@Test
	public void webLoadBringsTheCollectorsRemessaToMain() throws Exception {
		CarregarDados cd = carregarDados();
		// No remessa has been loaded yet, so Associados starts disabled.
		assertFalse(main.findViewById(R.id.btnAssociados).isEnabled());
		cd.findViewById(R.id.btnCarregarWeb).performClick();
		ActivityController<CarregarWeb> web = follow(cd, CarregarWeb.class);
		web.get().findViewById(R.id.btnCarrWebSrv1WEB).performClick();
		waitFor(() -> dialog().equals("Arquivo baixado!"));
		assertEquals("Arquivo baixado!", dialog());
		ok();
		// Pressing OK on "Arquivo baixado!" closes the web screen.
		assertTrue(web.get().isFinishing());
		web.pause().stop().destroy();
		// Main refreshes from the newly loaded remessa only once it gets RESULT_OK for the
		// Configurações request.
		shadowOf(main).receiveResult(configIntent, Activity.RESULT_OK, null);
		assertEquals("Recebedor: 101/1", text(main, R.id.txtRecebedor));
		assertEquals("Remessa: 25", text(main, R.id.txtRemessa));
		assertTrue(main.findViewById(R.id.btnAssociados).isEnabled());
	}

	@Test
	public void servers2And3FindAndDownloadTheRemessaToo() throws Exception {
		CarregarDados cd = carregarDados();
		File dat = new File(ctx().getFilesDir(), "pocketreceiverdb.dat");
		// The same flow is run once for each of the other two server buttons.
		for (int srv : new int[] { R.id.btnCarrWebSrv2WEB, R.id.btnCarrWebSrv3WEB }) {
			cd.findViewById(R.id.btnCarregarWeb).performClick();
			ActivityController<CarregarWeb> web = follow(cd, CarregarWeb.class);
			web.get().findViewById(srv).performClick();
			waitFor(() -> dialog().equals("Arquivo baixado!"));
			assertEquals("Arquivo baixado!", dialog());
			// The downloaded file must be byte-for-byte equal to the remessa the server publishes.
			assertArrayEquals(Files.readAllBytes(new File(StubServer.DATA, "remessa.db").toPath()), Files.readAllBytes(dat.toPath()));
			// Deleting it makes the second iteration prove that its own download wrote the file
			// again.
			assertTrue(dat.delete());
		}
	}

	@Test
	public void aCollectorWithNoFileOnTheServerIsTold() throws Exception {
		CarregarDados cd = carregarDados();
		// Collector code 102 is set after the screen opened, and the server holds no remessa for
		// it.
		prefs().edit().putString(key(R.string.PREF_COBCODIGO), "102").commit();
		cd.findViewById(R.id.btnCarregarWeb).performClick();
		CarregarWeb web = next(cd, CarregarWeb.class);
		web.findViewById(R.id.btnCarrWebSrv1WEB).performClick();
		waitFor(() -> dialog().startsWith("Arquivo não disponível."));
		assertEquals("Arquivo não disponível.\nVerifique se o mesmo foi enviado pro servidor.", dialog());
	}

	@Test
	public void loadingWaitsUntilTheRecordedWorkIsUnloaded() throws Exception {
		activatedCompany(PAX);
		loadRemessa();
		SQLiteDatabase db = SQLiteDatabase.openDatabase(ctx().getDatabasePath("pocketreceiverdb.db").getPath(), null, 0);
		// Marking associado 1001 with status '1' simulates recorded collection work that has not
		// been unloaded.
		db.execSQL("update associados set status = '1' where inscricao = ?", new Object[] { "1001" });
		db.close();
		wifi();
		main = start(Main.class);
		main.findViewById(R.id.btnConfig).performClick();
		Configuracoes conf = next(main, Configuracoes.class);
		conf.findViewById(R.id.btnConfCarregar).performClick();
		CarregarDados cd = next(conf, CarregarDados.class);
		// All three load buttons must refuse with the toast and start no screen.
		for (int btn : new int[] { R.id.btnCarregarWeb, R.id.btnCarregarLocal, R.id.btnCarregarManual }) {
			cd.findViewById(btn).performClick();
			// Lets the click post its toast before it is read.
			ShadowLooper.idleMainLooper();
			assertEquals("Baixas ainda não foram descarregadas!", ShadowToast.getTextOfLatestToast());
			assertNull(shadowOf(cd).getNextStartedActivity());
		}
	}

	@Test
	public void localNetworkLoadsFromThePcOfTheGivenNumber() throws Exception {
		CarregarDados cd = carregarDados();
		cd.findViewById(R.id.btnCarregarLocal).performClick();
		ActivityController<CarregarRedeLocal> lan = follow(cd, CarregarRedeLocal.class);
		// The address label appears without any input; the PC number typed next completes it.
		assertEquals("Endereço de Rede: 127.0.0", text(lan.get(), R.id.lbl_endereco_rede));
		((EditText) lan.get().findViewById(R.id.edtNumeroPC)).setText("1");
		lan.get().findViewById(R.id.btnCarrWiFiCarregar).performClick();
		waitFor(() -> dialog().equals("Arquivo baixado!"));
		ok();
		lan.pause().stop().destroy();
		shadowOf(main).receiveResult(configIntent, Activity.RESULT_OK, null);
		assertEquals("Recebedor: 101/1", text(main, R.id.txtRecebedor));
		assertTrue(main.findViewById(R.id.btnAssociados).isEnabled());
	}

	@Test
	public void thePcNumberMustBeFrom1To254() throws Exception {
		CarregarDados cd = carregarDados();
		cd.findViewById(R.id.btnCarregarLocal).performClick();
		CarregarRedeLocal lan = next(cd, CarregarRedeLocal.class);
		lan.findViewById(R.id.btnCarrWiFiCarregar).performClick();
		assertEquals("Informe o número da inscrição.", dialog());
		// After the empty field, these cover the values just outside 1 to 254 and a value that is
		// not a number, and each gets the same message.
		for (String n : new String[] { "0", "255", "x" }) {
			((EditText) lan.findViewById(R.id.edtNumeroPC)).setText(n);
			lan.findViewById(R.id.btnCarrWiFiCarregar).performClick();
			assertEquals("Número inválido!\nVerifique no PocketReceiver do PC qual o Número PC correto.", dialog());
		}
	}

	@Test
	public void manualLoadImportsTheFileAlreadyOnTheDevice() throws Exception {
		CarregarDados cd = carregarDados();
		cd.findViewById(R.id.btnCarregarManual).performClick();
		// The first attempt finds no file on the device.
		assertEquals("Não existe Banco de dados no cartão de memória!", dialog());
		// The sample remessa is copied into the app's files directory under the name the import
		// looks for.
		Files.copy(new File(StubServer.DATA, "remessa.db").toPath(), new File(ctx().getFilesDir(), "pocketreceiverdb.dat").toPath());
		cd.findViewById(R.id.btnCarregarManual).performClick();
		assertEquals("Banco de dados importado do cartão de memória!", dialog());
		ok();
		// Confirming the import closes CarregarDados itself.
		assertTrue(cd.isFinishing());
		shadowOf(main).receiveResult(configIntent, Activity.RESULT_OK, null);
		assertEquals("Recebedor: 101/1", text(main, R.id.txtRecebedor));
	}

	@Test
	public void aDownloadThatFailsCanBeTriedAgain() throws Exception {
		CarregarDados cd = carregarDados();
		holdDownloads();
		cd.findViewById(R.id.btnCarregarWeb).performClick();
		failThenRetry(next(cd, CarregarWeb.class), R.id.btnCarrWebSrv1WEB, R.id.lbl_carrweb_msg,
				"custdata/pocketreceiver/" + StubServer.PASTA + "/cob101/pocketreceiverdb.zip");
		cd.findViewById(R.id.btnCarregarLocal).performClick();
		CarregarRedeLocal lan = next(cd, CarregarRedeLocal.class);
		((EditText) lan.findViewById(R.id.edtNumeroPC)).setText("1");
		failThenRetry(lan, R.id.btnCarrWiFiCarregar, R.id.lbl_carrwifi_msg, "remessas/cob101/exportar/pocketreceiverdb.dat");
	}

	@Test
	public void backDuringTheDownloadAsksAndSimInterruptsIt() throws Exception {
		CarregarDados cd = carregarDados();
		holdDownloads();
		cd.findViewById(R.id.btnCarregarWeb).performClick();
		ActivityController<CarregarWeb> web = follow(cd, CarregarWeb.class);
		web.get().findViewById(R.id.btnCarrWebSrv1WEB).performClick();
		backAndInterrupt(web);
		cd.findViewById(R.id.btnCarregarLocal).performClick();
		ActivityController<CarregarRedeLocal> lan = follow(cd, CarregarRedeLocal.class);
		((EditText) lan.get().findViewById(R.id.edtNumeroPC)).setText("1");
		lan.get().findViewById(R.id.btnCarrWiFiCarregar).performClick();
		backAndInterrupt(lan);
	}

	@Test
	public void aMissingFileLeavesTheButtonsForAnotherTry() throws Exception {
		CarregarDados cd = carregarDados();
		prefs().edit().putString(key(R.string.PREF_COBCODIGO), "102").commit();
		cd.findViewById(R.id.btnCarregarWeb).performClick();
		CarregarWeb web = next(cd, CarregarWeb.class);
		web.findViewById(R.id.btnCarrWebSrv1WEB).performClick();
		waitFor(() -> dialog().startsWith("Arquivo não disponível."));
		// After "Arquivo não disponível." every server button and Voltar must be enabled again.
		for (int btn : new int[] { R.id.btnCarrWebSrv1WEB, R.id.btnCarrWebSrv2WEB, R.id.btnCarrWebSrv3WEB, R.id.btnCarrWebVoltar })
			assertTrue(web.findViewById(btn).isEnabled());
		cd.findViewById(R.id.btnCarregarLocal).performClick();
		CarregarRedeLocal lan = next(cd, CarregarRedeLocal.class);
		((EditText) lan.findViewById(R.id.edtNumeroPC)).setText("1");
		lan.findViewById(R.id.btnCarrWiFiCarregar).performClick();
		waitFor(() -> dialog().startsWith("Arquivo não disponível."));
		assertEquals("Arquivo não disponível.\nVerifique se o mesmo foi enviado pro servidor.", dialog());
		assertTrue(lan.findViewById(R.id.btnCarrWiFiCarregar).isEnabled());
		assertTrue(lan.findViewById(R.id.btnCarrWiFiVoltar).isEnabled());
	}
}
