package com.rennezo.pocketreceiver;

import static com.rennezo.pocketreceiver.TestData.*;
import static org.junit.Assert.*;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.EditText;

@RunWith(RobolectricTestRunner.class)
public class IncluirAgendaTest {

	private static IncluirAgenda abrir() {
		Main m = start(Main.class);
		m.findViewById(R.id.btnAssociados).performClick();
		AssocProcura p = next(m, AssocProcura.class);
		p.findViewById(R.id.btnInserirAgeCob).performClick();
		return next(p, IncluirAgenda.class);
	}

	private static void preencher(IncluirAgenda a, String insc, String nome, String dia, String obs) {
		a.findViewById(R.id.btnIAIncluir).performClick();
		((EditText) a.findViewById(R.id.edtIAInscricao)).setText(insc);
		((EditText) a.findViewById(R.id.edtIANome)).setText(nome);
		((EditText) a.findViewById(R.id.edtIADia)).setText(dia);
		((EditText) a.findViewById(R.id.edtIAObs)).setText(obs);
		a.findViewById(R.id.btnIAGravar).performClick();
	}

	private static String text(IncluirAgenda a, int id) {
		return ((EditText) a.findViewById(id)).getText().toString();
	}

	@Test
	public void aWalkInInclusionIsStoredWithDateAndTimeAndBrowsed() throws Exception {
		ready();
		IncluirAgenda a = abrir();
		preencher(a, "0", "Pedro Alves", "12", "Quer plano familiar");
		preencher(a, "1003", "", "5", "Visitar pela manha");
		assertEquals("1003", text(a, R.id.edtIAInscricao));
		a.findViewById(R.id.btnIAFist).performClick();
		assertEquals("PEDRO ALVES", text(a, R.id.edtIANome));
		assertEquals("12", text(a, R.id.edtIADia));
		assertEquals("Quer plano familiar", text(a, R.id.edtIAObs));

		SQLiteDatabase db = SQLiteDatabase.openDatabase(ctx().getDatabasePath("pocketreceiverdb.db").getPath(), null, 0);
		Cursor c = db.rawQuery("select inscricao, nome, dia, data, hora, obs from insereagenda order by _id", null);
		assertTrue(c.moveToFirst());
		assertEquals("0|PEDRO ALVES|12", c.getLong(0) + "|" + c.getString(1) + "|" + c.getLong(2));
		assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), c.getString(3));
		assertTrue(c.getString(4), c.getString(4).matches("\\d\\d:\\d\\d"));
		assertEquals(2, c.getCount());
		c.close();
		db.close();
		assertEquals(2, Main.reposit_cob.NumIncAgendaCob());
	}

	@Test
	public void turningTheDeviceKeepsTheButtonsWorking() throws Exception {
		ready();
		start(Main.class);
		ActivityController<IncluirAgenda> c = Robolectric.buildActivity(IncluirAgenda.class).setup();
		IncluirAgenda a = c.get();
		preencher(a, "1003", "", "5", "Visitar pela manha");
		Configuration cf = new Configuration(a.getResources().getConfiguration());
		cf.orientation = Configuration.ORIENTATION_LANDSCAPE;
		c.configurationChange(cf);
		assertEquals("1003", text(a, R.id.edtIAInscricao));
		preencher(a, "1001", "", "12", "Quer plano familiar");
		assertEquals(2, Main.reposit_cob.NumIncAgendaCob());
	}

	@Test
	public void aDescarregadaRemessaKeepsIncluirOff() throws Exception {
		ready();
		SQLiteDatabase db = SQLiteDatabase.openDatabase(ctx().getDatabasePath("pocketreceiverdb.db").getPath(), null, 0);
		db.execSQL("update cobrador set sincronizado = 1");
		db.close();
		IncluirAgenda a = abrir();
		assertFalse(a.findViewById(R.id.btnIAIncluir).isEnabled());
	}

	@Test
	public void anInscriptionWithSpacesIsStoredAndOneTooLongIsRefused() throws Exception {
		ready();
		IncluirAgenda a = abrir();
		preencher(a, "99999999999", "", "5", "Visitar pela manha");
		assertEquals("Informe a inscrição ou zero caso não saiba.", dialog());
		((EditText) a.findViewById(R.id.edtIAInscricao)).setText(" 1003 ");
		a.findViewById(R.id.btnIAGravar).performClick();
		assertEquals(1, Main.reposit_cob.NumIncAgendaCob());
		assertEquals("1003", text(a, R.id.edtIAInscricao));
	}

	@Test
	public void anInclusionWithBadFieldsWarnsAndIsNotStored() throws Exception {
		ready();
		IncluirAgenda a = abrir();
		preencher(a, "", "", "12", "Quer plano familiar");
		assertEquals("Inscrição ou Nome deve ser informado.", dialog());
		((EditText) a.findViewById(R.id.edtIANome)).setText("Pedro");
		((EditText) a.findViewById(R.id.edtIADia)).setText("32");
		a.findViewById(R.id.btnIAGravar).performClick();
		assertEquals("Dia deve ser definido entre 1 e 31", dialog());
		((EditText) a.findViewById(R.id.edtIADia)).setText("12");
		((EditText) a.findViewById(R.id.edtIAObs)).setText("ok");
		a.findViewById(R.id.btnIAGravar).performClick();
		assertEquals("Obs muito curta, por favor digite algo mais significativo.", dialog());
		assertEquals(0, Main.reposit_cob.NumIncAgendaCob());
	}
}
