package com.rennezo.pocketreceiver;

import static com.rennezo.pocketreceiver.TestData.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import stubserver.StubServer;

/** Main ▸ Configurações ▸ Carregar dados: the remessa loaded from the stand-in (web, local network) or from the device. */
@RunWith(RobolectricTestRunner.class)
public class CarregarDadosTest {

	private Main main;
	private Intent configIntent;

	/** Main of an activated company with no remessa yet, on Wi-Fi, up to Carregar dados. */
	private CarregarDados carregarDados() throws Exception {
		activatedCompany(PAX);
		StubServer.reset();
		wifi();
		main = start(Main.class);
		main.findViewById(R.id.btnConfig).performClick();
		configIntent = shadowOf(main).peekNextStartedActivity();
		Configuracoes conf = next(main, Configuracoes.class);
		conf.findViewById(R.id.btnConfCarregar).performClick();
		return next(conf, CarregarDados.class);
	}

	/** The activity that `from` started last, with its controller (to close it as the system does). */
	private static <T extends Activity> ActivityController<T> follow(Activity from, Class<T> cls) {
		Intent it = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), it.getComponent().getClassName());
		ActivityController<T> c = Robolectric.buildActivity(cls, it).setup();
		ShadowLooper.idleMainLooper();
		return c;
	}

	/** Presses OK on the dialog shown last. */
	private static void ok() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void webLoadBringsTheCollectorsRemessaToMain() throws Exception {
		CarregarDados cd = carregarDados();
		assertFalse(main.findViewById(R.id.btnAssociados).isEnabled());
		cd.findViewById(R.id.btnCarregarWeb).performClick();
		ActivityController<CarregarWeb> web = follow(cd, CarregarWeb.class);
		web.get().findViewById(R.id.btnCarrWebSrv1WEB).performClick();
		waitFor(() -> dialog().equals("Arquivo baixado!"));
		assertEquals("Arquivo baixado!", dialog());
		ok();
		assertTrue(web.get().isFinishing());
		web.pause().stop().destroy();
		shadowOf(main).receiveResult(configIntent, Activity.RESULT_OK, null);
		assertEquals("Recebedor: 101/1", text(main, R.id.txtRecebedor));
		assertEquals("Remessa: 25", text(main, R.id.txtRemessa));
		assertTrue(main.findViewById(R.id.btnAssociados).isEnabled());
	}
}
