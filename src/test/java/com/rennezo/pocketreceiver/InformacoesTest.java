package com.rennezo.pocketreceiver;

import static com.rennezo.pocketreceiver.TestData.*;
import static org.junit.Assert.*;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import android.database.sqlite.SQLiteDatabase;
import android.webkit.WebView;
import android.widget.TextView;

@RunWith(RobolectricTestRunner.class)
public class InformacoesTest {

	/**
	 * The day's work as the app records it: all installments of 1001 received (3 x 45,00, as
	 * baixarDebitos does) and a loose receipt of 25,50 for 1002 (as AvulsoPagina saves it).
	 */
	static void registrarRecebimentos() {
		Main.reposit_cob.baixarDebitos(1001);
		Avulso a = new Avulso();
		a.inscricao = 1002;
		a.filial = 1;
		a.nome = "JOSE PEREIRA";
		a.referencia = "TAXA";
		a.valor = 2550;
		a.datapgto = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		a.horapgto = "10:00";
		RepositorioAvulso ra = new RepositorioAvulso(ctx());
		ra.salvar(a);
		ra.fechar();
		Main.reposit_cob.cobradorBaixadoIncrementa(1);
	}

	private static String text(Informacoes i, int id) {
		return ((TextView) i.findViewById(id)).getText().toString();
	}

	private static Informacoes abrir(Main m) {
		m.findViewById(R.id.btnInfo).performClick();
		return next(m, Informacoes.class);
	}

	@Test
	public void informacoesShowTheTotalsTheDatabaseHolds() throws Exception {
		ready();
		Main m = start(Main.class);
		registrarRecebimentos();
		Informacoes i = abrir(m);
		assertEquals("Remessa: 25 de 01/12/2026", text(i, R.id.txtInfoRemessa));
		assertEquals("6", text(i, R.id.txt_info_numcob));
		assertEquals("11", text(i, R.id.txt_info_numparc));
		assertEquals("R$ 512,00", text(i, R.id.txt_info_valtot).replace('\u00a0', ' '));
		assertEquals("3", text(i, R.id.txt_info_parcreceb));
		assertEquals("R$ 135,00", text(i, R.id.txt_info_valreceb).replace('\u00a0', ' '));
		assertEquals("1", text(i, R.id.txt_info_numavulso));
		assertEquals("R$ 25,50", text(i, R.id.txt_info_valavulso).replace('\u00a0', ' '));
		assertEquals("R$ 160,50", text(i, R.id.txt_info_totreceb).replace('\u00a0', ' '));
	}

	@Test
	public void receiptsPerPaymentDateShowBothTables() throws Exception {
		ready();
		Main m = start(Main.class);
		registrarRecebimentos();
		Informacoes i = abrir(m);
		i.findViewById(R.id.btnInfoReceb).performClick();
		InfoReceb r = next(i, InfoReceb.class);
		String html = Shadows.shadowOf((WebView) r.findViewById(R.id.webView1)).getLastLoadData().data;
		String hoje = new SimpleDateFormat("dd/MM/yyyy").format(new Date());
		assertTrue(html, html.contains("<tr><th>Data Pgto</th><th>Qtde</th><th>Valor</th></tr>"));
		assertTrue(html, html.contains("<tr><td>" + hoje + "</td><td>3</td><td>"));
		assertTrue(html, html.contains("<tr><td>" + hoje + "</td><td>1</td><td>"));
	}

	@Test
	public void receiptsPerPaymentDateWithNothingReceivedWarns() throws Exception {
		ready();
		Informacoes i = abrir(start(Main.class));
		i.findViewById(R.id.btnInfoReceb).performClick();
		assertEquals("Nenhum recebimento registrado ainda!", dialog());
	}

	@Test
	public void itineraryCountsOrNothingRegistered() throws Exception {
		ready();
		Informacoes i = abrir(start(Main.class));
		i.findViewById(R.id.btnInfoItinerario).performClick();
		assertEquals("Total de cobranças: 6\nAgenda do Cobrador: 3\nCobrança: 3", dialog());

		// A remessa without the (optional) itinerario table.
		SQLiteDatabase db = SQLiteDatabase.openDatabase(ctx().getDatabasePath("pocketreceiverdb.db").getPath(), null, 0);
		db.execSQL("drop table itinerario");
		db.close();
		i = abrir(start(Main.class));
		i.findViewById(R.id.btnInfoItinerario).performClick();
		assertEquals("Nenhuma informação registrada.", dialog());
	}
}
