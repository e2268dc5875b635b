/*
 * Shows the Wi-Fi name, network and IP address, takes the PC number the user types, and sends the
 * visit records to that PC through SincronizarWeb.enviarBaixas. The address is the first three
 * octets of the phone's Wi-Fi address plus the PC number, on port 8901.
 */
package com.rennezo.pocketreceiver;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

/**
 * Descarrega as visitas/baixas para o PocketReceiver do PC na rede Wi-Fi local, o mesmo PC de
 * CarregarRedeLocal (http://<rede>.<número do PC>:8901/www).
 */
public class DescarregarRedeLocal extends Activity implements View.OnClickListener {

	private static final String TAG = "pocketreceiver";

	private static final String VISITS_FILENAME = "pocketreceiver_visits.txt";

	private MyTools mt;
	private MyPrefs mp;
	private TextView txtInfo;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.descarregarredelocal);

		mt = new MyTools(this);
		mp = new MyPrefs(this);

		txtInfo = (TextView) findViewById(R.id.lbl_nome_wifi);
		txtInfo.setText("Nome do Wi-Fi: " + mt.getWiFiSSID());

		txtInfo = (TextView) findViewById(R.id.lbl_endereco_rede);
		txtInfo.setText("Endereço de Rede: " + mt.getWiFiNetwork());

		// txtInfo ends up pointing at this label, which is the view passed to enviarBaixas.
		txtInfo = (TextView) findViewById(R.id.lbl_descarrwifi_msg);
		txtInfo.setText("Endereço IP: " + mt.getWiFiIPAddr());

		View btn = (Button) findViewById(R.id.btnDescarrWiFiDescarregar);
		btn.setOnClickListener(this);
		btn = (Button) findViewById(R.id.btnDescarrWiFiVoltar);
		btn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnDescarrWiFiDescarregar:
			if (mp.recebedorDefinido(true)) {
				if (!mt.isWiFi()) {
					mt.aviso("O Wi-Fi não está conectado.\nConecte-o à rede do PC para descarregar.");
					return;
				}
				EditText edt = (EditText) findViewById(R.id.edtNumPC);
				String txt = edt.getText().toString().trim();
				// A blank or non-numeric entry leaves numPC at 0, which the range check below
				// rejects.
				int numPC = 0;
				try {
					numPC = Integer.parseInt(txt);
				} catch (Exception e) {
					Log.e(TAG, "Número do PC inválido: " + e.getMessage());
				}
				// Only 1 to 254 can be a host in the last octet.
				if (numPC < 1 || numPC > 254) {
					edt.requestFocus();
					mt.aviso("Número inválido!\nVerifique no PocketReceiver do PC qual o Número PC correto.");
					return;
				}
				String sIP = "http://" + mt.getWiFiNetwork() + "." + numPC + ":8901";
				enviarBaixas(sIP + "/www", "/remessas/cob" + mp.codigoRecebedor() + "/" + VISITS_FILENAME);
			}
			break;
		case R.id.btnDescarrWiFiVoltar:
			finish();
			break;
		}
	}

	private void enviarBaixas(String url, String filename) {
		SincronizarWeb.enviarBaixas(this, mt, url, filename, txtInfo, findViewById(R.id.btnDescarrWiFiDescarregar),
				findViewById(R.id.btnDescarrWiFiVoltar));
	}
}
