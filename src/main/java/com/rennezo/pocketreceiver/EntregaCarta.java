/*
 * Activity that records how a collection letter was delivered to the member whose "inscricao"
 * arrives as an intent extra. On creation it fills the spinner with delivery outcomes, then loads
 * any saved observation and status from Main.reposit_cob and preselects the matching item. On save
 * it turns the spinner position into a numeric status code. It stores that code with the
 * upper-cased, accent-free observation and today's date, then closes. The spinner labels and the
 * two code lists in getStatus and getPosStatus are parallel by index, so all three must change
 * together.
 */
package com.rennezo.pocketreceiver;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class EntregaCarta extends Activity implements android.view.View.OnClickListener {

	/**
	 * Static, so all instances share one helper; each onCreate replaces it with one bound to the
	 * current activity.
	 */
	private static MyTools mt;
	private Spinner spinner1;
	private Long inscricao;

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.entregacarta);

		mt = new MyTools(this);

		inscricao = null;

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			// Bundle.getLong returns 0 when the key is absent but other extras exist, so the
			// lookups below then run with inscricao 0.
			inscricao = extras.getLong("inscricao");
		} else {
			mt.toast("Parametros não fornecidos para localizar o associado.");
			this.finish();
		}

		spinner1 = (Spinner) findViewById(R.id.entregaSpinner);
		addItemsOnSpinner();

		View btn = findViewById(R.id.btnEntregaGravar);
		btn.setOnClickListener(this);

		btn = findViewById(R.id.btnEntregaCancelar);
		btn.setOnClickListener(this);

		// Carregar a OBS da carta de entrega se tiver.
		String obs = Main.reposit_cob.registraCartaObs(inscricao);
		EditText edtobs = (EditText) findViewById(R.id.edtEntregaObs);
		edtobs.setText(obs);

		// getPosStatus gives -1 for a code not in its list and 0 for code 0, so only a known
		// non-zero status moves the spinner off the placeholder. For example, status 18 is index
		// 8, " ENDEREÇO NAO LOCALIZADO ".
		long status = Main.reposit_cob.registraCartaStatus(inscricao);
		int posicao = getPosStatus(status);
		if (posicao > 0) {
			spinner1.setSelection(posicao);
		}
	}

	/**
	 * Index 0 is the placeholder that onClick refuses to save. Every other index must sit at the
	 * same position as its code in getStatus and getPosStatus.
	 */
	public void addItemsOnSpinner() {
		List<String> listaEntrega = new ArrayList<String>();
		listaEntrega.add(" < Selecione > ");
		listaEntrega.add(" MUDOU-SE ");
		listaEntrega.add(" NAO VAI PAGAR MAIS ");
		listaEntrega.add(" RESPONSABILIDADE DO RECEBEDOR ");
		listaEntrega.add(" ASSOCIADO FEZ OUTRO PLANO ");
		listaEntrega.add(" SITIO E FAZENDA DISTANTE ");
		listaEntrega.add(" ASSOCIADO VAI NO ESCRITORIO ");
		listaEntrega.add(" TITULAR FALECIDO ");
		listaEntrega.add(" ENDEREÇO NAO LOCALIZADO ");
		listaEntrega.add(" ENTREGUE ");
		listaEntrega.add(" CONDOMINIO/PREDIO FECHADO ");
		listaEntrega.add(" COMUNICADO VIA WHATSAPP ");
		listaEntrega.add(" RECUSOU RECEBER A CARTA ");
		listaEntrega.add(" ENDERECO INCOMPLETO SEM TELEFONE ");
		ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, listaEntrega);
		dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner1.setAdapter(dataAdapter);

	}

	/**
	 * Position to code, read straight from the parallel list; position 2 gives "5", parsed to 5L.
	 * Only spinner positions 0 to 13 are valid.
	 */
	private long getStatus(int position) {
		List<String> listaEntrega = new ArrayList<String>();
		listaEntrega.add("0");// 0=Indefinido
		listaEntrega.add("2");// 2=Mudou-Se
		listaEntrega.add("5");// 5=Nao-Vai-Pagar-Mais
		listaEntrega.add("6");// 6=Responsabilidade-do-Recebedor
		listaEntrega.add("8");// 8=Associado-Fez-Outro-Plano
		listaEntrega.add("12");// 12=Sitio-e-Fazenda-Distante
		listaEntrega.add("13");// 13=Associado-Vem-No-Escritorio
		listaEntrega.add("17");// 17=Titular-Falecido
		listaEntrega.add("18");// 18=Endereco-Nao-Localizado
		listaEntrega.add("19");// 19=Carta Entregue ok Local
		listaEntrega.add("20");// 20=Condominio/Predio Fechado
		listaEntrega.add("22");// 22=Comunicado Via Whatsapp
		listaEntrega.add("23");// 23=Recusou-Receber-A-Carta
		listaEntrega.add("24");// 24=Endereço incompleto sem telefone
		return Long.parseLong(listaEntrega.get(position));
	}

	/**
	 * Reverse lookup: the status is compared as text through indexOf, so the result is the spinner
	 * position, or -1 when the code is unknown.
	 */
	private int getPosStatus(long status) {
		int posicao;

		List<String> listaEntrega = new ArrayList<String>();
		listaEntrega.add("0");// 0=Indefinido
		listaEntrega.add("2");// 2=Mudou-Se
		listaEntrega.add("5");// 5=Não-Vai-Pagar-Mais
		listaEntrega.add("6");// 6=Responsabilidade-do-Recebedor
		listaEntrega.add("8");// 8=Associado-Fez-Outro-Plano
		listaEntrega.add("12");// 12=Sitio-e-Fazenda-Distante
		listaEntrega.add("13");// 13=Associado-Vem-No-Escritorio
		listaEntrega.add("17");// 17=Titular-Falecido
		listaEntrega.add("18");// 18=Endereco-Nao-Localizado
		listaEntrega.add("19");// 19=Carta Entregue ok Local
		listaEntrega.add("20");// 20=Condominio/Predio Fechado
		listaEntrega.add("22");// 22=Comunicado Via Whatsapp
		listaEntrega.add("23");// 23=Recusou-Receber-A-Carta
		listaEntrega.add("24");// 24=Endereço incompleto sem telefone

		posicao = listaEntrega.indexOf(String.valueOf(status));

		return posicao;

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.btnEntregaGravar:

			// Position 0 is the placeholder. Choosing it only shows a toast and leaves the
			// activity open.
			if (spinner1.getSelectedItemPosition() > 0) {
				int idSel = spinner1.getSelectedItemPosition();
				String item = spinner1.getItemAtPosition(idSel).toString();

				EditText edtobs = (EditText) findViewById(R.id.edtEntregaObs);
				Locale ptBr = new Locale("pt", "BR");
				// Trimmed and upper-cased with Brazilian rules, then passed through
				// mt.removeAcentos, so the stored text matches what onCreate loads back.
				String obs = edtobs.getText().toString().trim().toUpperCase(ptBr);
				obs = mt.removeAcentos(obs);

				long status = getStatus(idSel);

				Calendar cal = Calendar.getInstance();
				int dia = cal.get(Calendar.DAY_OF_MONTH);
				// Calendar.MONTH counts from 0, so January becomes 1.
				int mes = (cal.get(Calendar.MONTH) + 1);
				int ano = cal.get(Calendar.YEAR);

				// The month and day are always written with two digits, e.g. 3 becomes "03".
				NumberFormat nf = NumberFormat.getIntegerInstance();
				nf.setMinimumIntegerDigits(2);
				nf.setMaximumIntegerDigits(2);

				// The year is appended as is, while month and day are padded by nf; month 3 and
				// day 7 end in "-03-07".
				String dtreg = ano + "-" + nf.format(mes) + "-" + nf.format(dia);
				Main.reposit_cob.registrarCarta(inscricao, status, obs, dtreg);

				// The summary shows the chosen label and its spinner position, not the stored
				// status code.
				mt.aviso("Inscrição: " + inscricao + "\n" + "Selecionado: " + item + "(" + idSel + ")\n" + "Obs: " + obs);

				finish();
			} else {

				Toast.makeText(this, "Por favor selecione a forma de entrega.", Toast.LENGTH_SHORT).show();
			}

			break;

		case R.id.btnEntregaCancelar:
			finish();
			break;

		}

	}
}
