package com.rennezo.pocketreceiver;

import static com.rennezo.pocketreceiver.TestData.*;
import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.TextView;

@RunWith(RobolectricTestRunner.class)
public class MainTest {

	private static String text(Main m, int id) {
		return ((TextView) m.findViewById(id)).getText().toString();
	}

	@Test
	public void homeScreenShowsTheRemessaAndEnablesTheWork() throws Exception {
		ready();
		Main m = start(Main.class);
		assertEquals("Recebedor: 101/1", text(m, R.id.txtRecebedor));
		assertEquals("JOAO COBRADOR", text(m, R.id.txtNomeRecebedor));
		assertEquals("Remessa: 25", text(m, R.id.txtRemessa));
		assertEquals("de 01/12/2026", text(m, R.id.txtDataRemessa));
		assertTrue(m.findViewById(R.id.btnAssociados).isEnabled());
		assertTrue(m.findViewById(R.id.btnInfo).isEnabled());
	}

	@Test
	public void aRemessaWithSeveralCollectorsShowsCollectorOne() throws Exception {
		ready();
		SQLiteDatabase db = SQLiteDatabase.openDatabase(ctx().getDatabasePath("pocketreceiverdb.db").getPath(), null, 0);
		db.execSQL("insert into cobrador (_id, codigo, nome, remessa, dataremessa, filial) values (0, '100', 'MARIA COBRADORA', '24', '01/11/2026', 1)");
		db.close();
		Main m = start(Main.class);
		assertEquals("JOAO COBRADOR", text(m, R.id.txtNomeRecebedor));
		assertEquals("Remessa: 25", text(m, R.id.txtRemessa));
		assertTrue(m.findViewById(R.id.btnAssociados).isEnabled());
	}

	@Test
	public void anotherCollectorsDatabaseKeepsTheWorkDisabled() throws Exception {
		ready();
		prefs().edit().putString(key(R.string.PREF_COBCODIGO), "999").commit();
		Main m = start(Main.class);
		assertTrue(dialog().startsWith("Banco de dados não pertence ao cobrador registrado."));
		assertFalse(m.findViewById(R.id.btnAssociados).isEnabled());
		assertFalse(m.findViewById(R.id.btnSync).isEnabled());
	}

	@Test
	public void aCnpjMissingFromFiliaisKeepsTheWorkDisabled() throws Exception {
		ready();
		prefs().edit().putString(key(R.string.PREF_EMPRESACNPJ), "11111111000111").commit();
		Main m = start(Main.class);
		assertEquals("Registro da Empresa incorreto.", dialog());
		assertFalse(m.findViewById(R.id.btnAssociados).isEnabled());
	}

	@Test
	public void turningTheDeviceKeepsTheButtonsWorkingAndHidden() throws Exception {
		activatedCompany(CAPIM);
		loadRemessa();
		org.robolectric.android.controller.ActivityController<Main> c = Robolectric.buildActivity(Main.class).setup();
		Main m = c.get();
		Configuration cf = new Configuration(m.getResources().getConfiguration());
		cf.orientation = Configuration.ORIENTATION_LANDSCAPE;
		c.configurationChange(cf);
		assertSame(m, c.get());
		assertEquals(View.GONE, m.findViewById(R.id.btnAssoRecorrente).getVisibility());
		assertEquals(View.GONE, m.findViewById(R.id.btnPixOnline).getVisibility());
		m.findViewById(R.id.btnAssociados).performClick();
		next(m, AssocProcura.class);
	}

	@Test
	public void tappingTheTitleShowsTheDevice() throws Exception {
		ready();
		Main m = start(Main.class);
		m.findViewById(R.id.txtTitulo).performClick();
		assertTrue(dialog().startsWith("Informações do dispositivo:"));
	}

	@Test
	public void tappingTheCopyrightOpensAbout() throws Exception {
		ready();
		Main m = start(Main.class);
		m.findViewById(R.id.txtCopyRight).performClick();
		About about = next(m, About.class);
		assertTrue(((TextView) about.findViewById(R.id.about_version)).getText().toString().endsWith("1.0"));
	}

	@Test
	public void leavingAsksFirst() throws Exception {
		ready();
		Main m = start(Main.class);
		m.findViewById(R.id.btnSair).performClick();
		assertEquals("Você deseja sair?", dialog());
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		d.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertFalse(m.isFinishing());
		m.onBackPressed();
		assertEquals("Você deseja sair?", dialog());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		dialog();
		assertTrue(m.isFinishing());
	}
}
