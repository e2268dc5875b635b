package com.rennezo.pocketreceiver;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

/**
 * Envia o trabalho do dia (RepositorioCobrador.geraBaixas) para um dos servidores, os mesmos de
 * CarregarWeb. O script setbaixas.php grava o registro no arquivo informado (info, em
 * hexadecimal, na pasta do recebedor) e responde "111"; só então a remessa é marcada como
 * descarregada.
 */
public class SincronizarWeb extends Activity implements OnClickListener {

	private static final String TAG = "pocketreceiver";

	private static final String VISITS_FILENAME = "pocketreceiver_visits.txt";

	private static String base_url_srv1 = "https://appserver.example";
	private static String base_url_srv2 = "http://appserver.example";
	private static String base_url_srv3 = "http://mirror.example:8098";

	// pasta onde são gravados os arquivos conforme servidor
	private static String base_path = "custdata/pocketreceiver/";

	private MyTools mt;
	private MyPrefs mp;
	private TextView txtInfo;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sincronizarweb);

		mt = new MyTools(this);
		mp = new MyPrefs(this);

		txtInfo = (TextView) findViewById(R.id.lbl_sincronizarweb_msg);
		txtInfo.setText("");

		View btn = (Button) findViewById(R.id.btnSyncSrv1Web);
		btn.setOnClickListener(this);
		btn = (Button) findViewById(R.id.btnSyncSrv2Web);
		btn.setOnClickListener(this);
		btn = (Button) findViewById(R.id.btnSyncSrvSrv3Web);
		btn.setOnClickListener(this);
		btn = (Button) findViewById(R.id.btnSyncWebVoltar);
		btn.setOnClickListener(this);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnSyncSrv1Web:
			if (mp.empresaDefinida(true) && mp.recebedorDefinido(true))
				enviarBaixas(base_url_srv1 + Main.apiVersionPocket, base_path + mp.getRecebedorPastaFTP() + "/" + VISITS_FILENAME);
			break;
		case R.id.btnSyncSrv2Web:
			if (mp.empresaDefinida(true) && mp.recebedorDefinido(true))
				enviarBaixas(base_url_srv2 + Main.apiVersionPocket, base_path + mp.getRecebedorPastaFTP() + "/" + VISITS_FILENAME);
			break;
		case R.id.btnSyncSrvSrv3Web:
			if (mp.empresaDefinida(true) && mp.recebedorDefinido(true))
				enviarBaixas(base_url_srv3 + Main.apiVersionPocket, "pocket/" + mp.getRecebedorPastaFTP() + "/" + VISITS_FILENAME);
			break;
		case R.id.btnSyncWebVoltar:
			finish();
			break;
		}
	}

	/**
	 * O registro das visitas/baixas, montado como CarregarDados monta o backup.
	 */
	static String registroBaixas(MyTools mt) {
		String sInfo = (mt.getDeviceName() + '|' + mt.getAndroidVersion() + '|' + mt.getDeviceResolution());
		String sIMEI = mt.convertStringToHex(mt.getDeviceIMEI() + '|' + mt.getMACAddress());
		return Main.reposit_cob.geraBaixas(sIMEI, mt.getAppVersionName(), mt.getAppVersionCode(), sInfo);
	}

	/**
	 * Marca a remessa como descarregada uma única vez, qualquer que seja o caminho do envio:
	 * telas que leem sincronizado == 1 deixariam de bloquear com um segundo incremento.
	 */
	static void marcaDescarregada() {
		if (Main.reposit_cob.cobradorSincronizado(1) == 0)
			Main.reposit_cob.cobradorSincronizadoIncrementa(1);
	}

	private void enviarBaixas(String url, String filename) {
		enviarBaixas(this, mt, url, filename, txtInfo, findViewById(R.id.btnSyncSrv1Web),
				findViewById(R.id.btnSyncSrv2Web), findViewById(R.id.btnSyncSrvSrv3Web));
	}

	/**
	 * Envia o registro ao setbaixas.php de url, gravado no arquivo filename do servidor; na
	 * confirmação ("111") marca a remessa como descarregada. Os botões ficam desabilitados
	 * durante o envio e txtInfo mostra o resultado. DescarregarRedeLocal envia do mesmo modo.
	 */
	static void enviarBaixas(Activity act, final MyTools mt, String url, String filename, final TextView txtInfo,
			final View... botoes) {
		habilitar(botoes, false);
		txtInfo.setText(act.getString(R.string.msg_connecting_server));
		final String msgOk = act.getString(R.string.msg_upload_success);
		final String msgFalha = act.getString(R.string.msg_upload_fail);
		final ProgressDialog pDialog = new ProgressDialog(act);
		pDialog.setMessage("Enviando as baixas.\nPor favor aguarde...");
		pDialog.setCancelable(false);
		pDialog.show();

		RequestParams params = new RequestParams();
		params.put("info", mt.convertStringToHex(filename));
		params.put("dados", mt.convertStringToHex(registroBaixas(mt)));

		AsyncHttpClient client = new AsyncHttpClient();
		client.post(url + "/setbaixas.php", params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String response) {
				if (pDialog.isShowing())
					pDialog.dismiss();
				habilitar(botoes, true);
				if (response.trim().equals("111")) {
					marcaDescarregada();
					txtInfo.setText(msgOk);
					mt.aviso(msgOk);
				} else {
					Log.e(TAG, "Resposta do envio das baixas: " + response);
					txtInfo.setText(msgFalha);
					mt.aviso(msgFalha);
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				if (pDialog.isShowing())
					pDialog.dismiss();
				habilitar(botoes, true);
				Log.e(TAG, "Erro no envio das baixas: " + error);
				txtInfo.setText(msgFalha);
				mt.msgerro(msgFalha);
			}
		});
	}

	private static void habilitar(View[] botoes, boolean status) {
		for (View btn : botoes)
			btn.setEnabled(status);
	}
}
