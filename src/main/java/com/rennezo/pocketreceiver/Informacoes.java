/*
 * Shows the collector's batch totals, read from Main.reposit_cob, and handles four buttons: the
 * receipts list, itinerary info, and printing either a summary or a statement. Printing needs
 * Bluetooth. When Bluetooth is off, only the first print tap of either button calls
 * verifyBluetooth to try switching it on; later taps just warn. If this screen switched Bluetooth
 * on, bluetoothTurnOff records it and onDestroy switches it off again. Both print paths choose a
 * printer activity from the saved printer preference and pass the print kind in the ID_PRN extra.
 */
package com.rennezo.pocketreceiver;

import android.app.Activity;
import android.content.Intent;
import android.database.SQLException;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import java.text.NumberFormat;
import java.util.Locale;

public class Informacoes extends Activity implements View.OnClickListener {

	private static final String TAG = "pocketreceiver";

	/**
	 * Static, so every instance shares them; each onCreate replaces them with helpers bound to the
	 * newest activity.
	 */
	private static MyTools mt;
    private static MyPrefs mp;

	/**
	 * Extra key, plus the two values that tell summary printing apart from statement printing.
	 */
	private static final String IMPRIME_ID = "ID_PRN";
	private static final int IMPRIME_RESUMO  = 1;
	private static final int IMPRIME_EXTRATO = 2;

	/**
	 * Set only when verifyBluetooth manages to switch Bluetooth on, so onDestroy turns off only a
	 * radio this screen enabled.
	 */
	private boolean bluetoothTurnOff = false;
	/**
	 * Shared by both print buttons and incremented on every tap, even a successful one, so the
	 * automatic activation attempt happens at most once per activity instance.
	 */
	private int tries = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.informacoes);

		Log.i(TAG,"Preenche informações na tela");
		// Runs before mt and mp are created, which works because exibirDados uses neither of them.
		exibirDados();

		mt = new MyTools(this);
		mp = new MyPrefs(this);

		View btn;

		btn = findViewById(R.id.btnInfoReceb);
		btn.setOnClickListener(this);

        btn = findViewById(R.id.btnInfoItinerario);
        btn.setOnClickListener(this);

		btn = findViewById(R.id.btnInfoImpResumo);
		btn.setOnClickListener(this);
		// On devices without Bluetooth both print buttons stay disabled.
		btn.setEnabled(mt.hasBluetooth());

		btn = findViewById(R.id.btnInfoImpExtrato);
		btn.setOnClickListener(this);
		btn.setEnabled(mt.hasBluetooth());

	}

	@Override
	public void onBackPressed() {
        finish();
		super.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		if ( bluetoothTurnOff ) {
			Log.d( TAG, "Desligando o bluetooth..." );
			mt.bluetoothTurnOff();
		}
	}

	private void exibirDados() {

		try {

			// Always looks up the collector with id 1. If it is missing, the fields keep their
			// layout defaults and a toast is shown.
			Cobrador cob = Main.reposit_cob.buscarCobrador(1L);

			if ( cob != null) {

				TextView txtItem = findViewById(R.id.txtInfoRemessa);
				txtItem.setText("Remessa: " + cob.remessa + " de " + cob.dataremessa );

				long num = Main.reposit_cob.NumCobrancas();
				TextView txtItem1 = findViewById(R.id.txt_info_numcob);
				txtItem1.setText(String.valueOf(num));

				num = Main.reposit_cob.NumParcelas();
				TextView txtItem2 = findViewById(R.id.txt_info_numparc);
				txtItem2.setText(String.valueOf(num));

				double val = Main.reposit_cob.TotalCobranca();

				// Brazilian currency format with exactly two decimals, so 1234.5 shows the real
				// symbol, a dot as the thousands separator and ",50".
				Locale meuLocal = new Locale( "pt", "BR" );
				NumberFormat nf = NumberFormat.getCurrencyInstance(meuLocal);
				nf.setMinimumFractionDigits(2);
				nf.setMaximumFractionDigits(2);
				String strVal = nf.format(val);

				TextView txtItem3 = findViewById(R.id.txt_info_valtot);
				txtItem3.setText(strVal);

				num = Main.reposit_cob.NumVisitas();
				TextView txtItem4 = findViewById(R.id.txt_info_visitas);
				txtItem4.setText(String.valueOf(num));

				num = Main.reposit_cob.NumReagendamentos();
				TextView txtItem5 = findViewById(R.id.txt_info_reagenda);
				txtItem5.setText(String.valueOf(num));

				num = Main.reposit_cob.NumRecebimentos();
				TextView txtItem6 = findViewById(R.id.txt_info_numreceb);
				txtItem6.setText(String.valueOf(num));

				num = Main.reposit_cob.NumParcReceb();
				TextView txtItem7 = findViewById(R.id.txt_info_parcreceb);
				txtItem7.setText(String.valueOf(num));

				val = Main.reposit_cob.TotalRecebido();
				// The grand total is the batch receipts plus the standalone (avulso) total added
				// below; for example, 100.00 + 25.50 gives 125.50 in txt_info_totreceb.
				double total = val;
				strVal = nf.format(val);

				TextView txtItem8 = findViewById(R.id.txt_info_valreceb);
				txtItem8.setText(strVal);

				num = Main.reposit_cob.NumAvulsos();
				TextView txtItem9 = findViewById(R.id.txt_info_numavulso);
				txtItem9.setText(String.valueOf(num));

				val = Main.reposit_cob.TotalAvulso();
				total += val;
				strVal = nf.format(val);

				TextView txtItem10 = findViewById(R.id.txt_info_valavulso);
				txtItem10.setText(strVal);

				strVal = nf.format(total);
				TextView txtItem11 = findViewById(R.id.txt_info_totreceb);
				txtItem11.setText(strVal);

			} else {
				Log.i(TAG,"objeto cobrador não instanciado pelo método buscaCobrador()");
				Toast.makeText(this, "Dados não localizados!", Toast.LENGTH_LONG).show(); 
			}

		} catch (SQLException e) {
			// Only SQLException is caught here; any other exception from the repository propagates
			// out of onCreate.
			Log.e(TAG, "Erro ao tentar obter os dados do cobrador: " + e.toString());
			Toast.makeText(this, "Ocorreu um erro ao localizar os dados!", Toast.LENGTH_LONG).show(); 
		}
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		case R.id.btnInfoReceb:

			String txtRemessa = "";
			String txtAvulso = "";

			// Each date query runs only when its count is positive; otherwise the empty string
			// means "nothing received".
			if ( Main.reposit_cob.NumParcReceb() > 0 )
				txtRemessa = Main.reposit_cob.RecebDataPgto();

			if ( Main.reposit_cob.NumAvulsos() > 0 )
				txtAvulso = Main.reposit_cob.RecebAvulsoDataPgto();

			// InfoReceb opens only when at least one of the two strings is non-empty.
			if ( (txtRemessa.isEmpty()) && ( txtAvulso.isEmpty()) ) {
				mt.aviso( "Nenhum recebimento registrado ainda!" );
			} else {
				Intent i = new Intent(Informacoes.this, InfoReceb.class);
				i.putExtra( "remessa", txtRemessa );
				i.putExtra( "avulso" , txtAvulso );
				startActivity(i);
			}

			break;

        case R.id.btnInfoItinerario:
            String txtInfo = Main.reposit_cob.getInfoItinerario();
            mt.aviso( txtInfo );
            break;

		case R.id.btnInfoImpResumo:
			if ( mt.isBluetoothOn() ) {
				impResumo();
			} else {
				// Turning Bluetooth on here does not start printing, so the user must tap again,
				// and that second tap never retries activation.
				if ( tries == 0 ) {
					verifyBluetooth();
				} else {
					mt.aviso("O bluetooth não está ligado!\nAtive-o para acessar a impressão.");
				}
			}
			tries++;
			break;

		case R.id.btnInfoImpExtrato:
			if ( mt.isBluetoothOn() ) {
				impExtrato();
			} else {
				if ( tries == 0 ) {
					verifyBluetooth();
				} else {
					mt.aviso("O bluetooth não está ligado!\nAtive-o para acessar a impressão.");
				}
			}
			tries++;
			break;
		}
	}

	private void impExtrato() {

		// verificar a configuração da impressora
		// para definir qual activity de impressão será utilizada
		String prn = mp.getBtPrinter();

		// The value "none" means no printer was chosen. Any value that matches none of the known
		// models falls through to PrintIt.
		if ( prn.equals("none") ) {
			mt.aviso( "Primeiro selecione o modelo de impressora nas preferências." );
		} else {

            String sCNPJ = mp.getEmpresaCNPJ();
			Intent i;

			if ( prn.equals( "btprn" ) ) {
				i = new Intent(Informacoes.this, PrintGenericBT.class);
			} else if ( prn.equals( "bbp25m" ) ) {
				i = new Intent(Informacoes.this, PrintP25.class);
			} else if ( prn.equals( "sunmi" ) ) {
				i = new Intent(Informacoes.this, PrintSunmi.class);
			} else {
                i = new Intent(Informacoes.this, PrintIt.class);
			}

			i.putExtra(IMPRIME_ID, IMPRIME_EXTRATO);
            // USAFORMAPGTO is true only when the configured company CNPJ equals this fixed value.
            i.putExtra("USAFORMAPGTO", sCNPJ.equals("03789872000179"));
			startActivity(i);
		}
	}

	private void impResumo() {

		// verificar a configuração da impressora
		// para definir qual activity de impressão será utilizada
		String prn = mp.getBtPrinter();
		// Same selection as impExtrato; the only difference is that IMPRIME_RESUMO is sent
		// instead.
		if ( prn.equals("none") ) {
			mt.aviso( "Primeiro selecione o modelo de impressora nas preferências." );
		} else {

		    String sCNPJ = mp.getEmpresaCNPJ();
			Intent i;

			if ( prn.equals( "btprn" ) ) {
				i = new Intent(Informacoes.this, PrintGenericBT.class);
			} else if ( prn.equals( "bbp25m" ) ) {
				i = new Intent(Informacoes.this, PrintP25.class);
			} else if ( prn.equals( "sunmi" ) ) {
				i = new Intent(Informacoes.this, PrintSunmi.class);
			} else {
                i = new Intent(Informacoes.this, PrintIt.class);
			}

			i.putExtra(IMPRIME_ID, IMPRIME_RESUMO);
            i.putExtra("USAFORMAPGTO", sCNPJ.equals("03789872000179"));
			startActivity(i);
		}
	}

	private void verifyBluetooth() {
		if ( ! mt.hasBluetooth() ) {
			mt.aviso( "Este dispositivo não suporta Bluetooth!\nA impressão do resumo e do extrato não poderá ser realizada." );
			Log.d( TAG, "Dispositivo não suporta bluetooth" );
		} else {
			if ( !mt.isBluetoothOn() ) {
				Log.d( TAG, "Solicita ativação do bluetooth para permitir a impressão do recibo" );
				// When activation fails, bluetoothTurnOff stays false, so onDestroy will not touch
				// Bluetooth.
				if ( mt.bluetoothTurnOn() ) {
					Log.d( TAG, "Bluetooth foi ligado..." );
					bluetoothTurnOff = true;
				} else {
					Log.d( TAG, "Não conseguiu ativar o Bluetooth..." );
					mt.aviso("Não foi possível ativar o bluetooth!\nPara imprimir resumo ou extrato ative-o primeiro." );
				}
			}
		}
	}
	
}
