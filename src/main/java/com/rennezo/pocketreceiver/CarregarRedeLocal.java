/*
 * Downloads a database file from a PC on the same Wi-Fi network and then imports it. The number
 * typed by the user, from 1 to 254, becomes the last part of the host address. onClick builds the
 * URLs, verifyFile asks the server whether the file exists, and only then DownloadFileFromURL
 * copies it into the app's files directory behind a progress dialog. The flags working, downloaded
 * and errmsg are shared by the activity and the task. working makes the back key ask before
 * leaving, and downloaded makes onDestroy import the file after msgQuit closes the screen with
 * result code 1.
 */
package com.rennezo.pocketreceiver;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * activity para carregar dados via rede local
 * 
 */

public class CarregarRedeLocal extends Activity implements View.OnClickListener {

	private TextView txtInfo;

	private static final String TAG = "pocketreceiver";

	/**
	 * Static, so these helpers are shared by every instance and reassigned each time onCreate
	 * runs.
	 */
	private static MyTools mt;
	public static ManageFile mf;
	public static MyPrefs mp;

	// nome do arquivo a ser baixado
	private static String dblocalfilename = "pocketreceiverdb.dat";

	/**
	 * Set in onClick before verifyFile is called; the success callback in verifyFile reads it to
	 * start the download, so that order must be kept.
	 */
	public String file_url;

	// Progress Dialog
	public static final int progress_bar_type = 0;// "código" do diálogo de
	// progressão
	private ProgressDialog pDialog;

	// variavel que indica se o arquivo já foi baixado
	private boolean downloaded = false;
	// variavel que indica se carregamento está em andamento
	private boolean working = false;
	// variavel para receber mensagem de erro
	private String errmsg = "";
	// download em andamento, cancelado se o usuário o interromper
	private DownloadFileFromURL download;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// layout da activity
		setContentView(R.layout.carregarredelocal);

		mt = new MyTools(this);

		txtInfo = (TextView) findViewById(R.id.lbl_nome_wifi);
		txtInfo.setText("Nome do Wi-Fi: " + mt.getWiFiSSID());

		txtInfo = (TextView) findViewById(R.id.lbl_endereco_rede);
		txtInfo.setText("Endereço de Rede: " + mt.getWiFiNetwork());

		txtInfo = (TextView) findViewById(R.id.lbl_carrwifi_msg);
		txtInfo.setText("Endereço IP: " + mt.getWiFiIPAddr());

		View btn = (Button) findViewById(R.id.btnCarrWiFiCarregar);
		btn.setOnClickListener(this);

		btn = (Button) findViewById(R.id.btnCarrWiFiVoltar);
		btn.setOnClickListener(this);

		mf = new ManageFile(this);
		mf.getStateSDcard();
		mp = new MyPrefs(this);
	}

	@Override
	public void onBackPressed() {
		// While a download runs, the back key only opens the confirmation dialog.
		if (working) {
			askExit();
		} else {
			finish();
			super.onBackPressed();
		}
	}

	@Override
	protected void onDestroy() {
		// The import happens here, when the screen is destroyed after the closing alert, not
		// inside the download task.
		if (downloaded) {
			mf.loadDatabaseFromSDCard(this, "");
		}
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		final String base_local, arq_local;

		switch (v.getId()) {

		case R.id.btnCarrWiFiCarregar: {
			if (!mf.isSdCardAvailable()) {
				mt.aviso(getString(R.string.msg_sdcard_unavailable));
				return;
			}
			if (!mf.isSdCardWritableReadable()) {
				mt.aviso(getString(R.string.msg_sdcard_writeunavailable));
				return;
			}
			if (mp.recebedorDefinido(true)) {
				if (!mt.isWiFi()) {
					askTurnWifiOn();
					return;
				}
				EditText edt = (EditText) findViewById(R.id.edtNumeroPC);
				String txt = edt.getText().toString().trim();
				if (txt.length() == 0) {
					mt.aviso("Informe o número da inscrição.");
					edt.requestFocus();
					return;
				} else {
					int numPC = 0;
					try {
						numPC = Integer.parseInt(edt.getText().toString());
					} catch (Exception e) {
						Log.e(TAG,
								"Ocorreu um erro ao converter a inscrição para inteiro: "
										+ e.getMessage());
					}
					// A parse failure leaves numPC at 0, so non-numeric input is also rejected by
					// this range check.
					if (numPC < 1 || numPC > 254) {
						edt.requestFocus();
						mt.aviso("Número inválido!\nVerifique no PocketReceiver do PC qual o Número PC correto.");
						return;
					}
					// Both buttons stay disabled through the check and the download. The failure
					// paths in verifyFile and an error reported by the task turn them back on.
					enableBtn(false);
					String foldername = "cob" + mp.codigoRecebedor();

					String sIP = "http://" + mt.getWiFiNetwork() + "." + txt
							+ ":8901";
					file_url = sIP + "/remessas/" + foldername + "/exportar/"
							+ dblocalfilename;
					base_local = sIP + "/www";
					arq_local = "/remessas/" + foldername + "/exportar/"
							+ dblocalfilename;
					verifyFile(base_local, arq_local);
				}
			}
		}
			break;

		case R.id.btnCarrWiFiVoltar: {
			finish();
		}
			break;

		}
	}

	/**
	 * usuário deve escolher se deseja ligar o wifi ou não.
	 */
	private void askTurnWifiOn() {
		Log.i(TAG, "usando conexão movel, pergunta se deseja ativar o wifi");
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("A conexão wifi não está ativa.\nDeseja ativa-la?")
				.setIcon(R.drawable.ic_question).setCancelable(false)
				.setPositiveButton(" Sim ", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						mt.wifiTurnOn(true);
					}
				});
		builder.setNegativeButton(" Não ", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * verifica se existe o arquivo do banco de dados para carregar
	 * 
	 */
	private void verifyFile(String url, String filename) {
		pDialog = new ProgressDialog(this);
		pDialog.setMessage("Conectando com o servidor.\nPor favor aguarde...");
		pDialog.setCancelable(false);
		pDialog.show();

		// The file path is sent hex-encoded as the info query parameter.
		String sHexFilename = mt.convertStringToHex(filename);

		String verifyURL = url + "/chkdat.php?info=" + sHexFilename;

		AsyncHttpClient client = new AsyncHttpClient();
		client.get(verifyURL, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(String response) {
				System.out.println(response);
				if (pDialog.isShowing())
					pDialog.dismiss();
				// An empty reply means the check could not be made. Only the exact reply 111
				// starts the download, and any other reply reports the file as unavailable.
				if (response.length() == 0) {
					mt.aviso("Não foi possível verificar a existencia do arquivo.\nVerifique sua conexão e tente novamente por favor.");
					enableBtn(true);
				} else if (response.equals("111")) {
					download = new DownloadFileFromURL();
					download.execute(file_url);
				} else {
					mt.aviso("Arquivo não disponível.\nVerifique se o mesmo foi enviado pro servidor.");
					enableBtn(true);
				}
			}

			@Override
			public void onFailure(Throwable e, String response) {
				if (pDialog.isShowing())
					pDialog.dismiss();
				mt.msgerro("Não foi possível verificar o arquivo para carregamento.");
				enableBtn(true);
			}

		});
	}

	private void enableBtn(boolean status) {
		View btn = (Button) findViewById(R.id.btnCarrWiFiCarregar);
		btn.setEnabled(status);

		btn = (Button) findViewById(R.id.btnCarrWiFiVoltar);
		btn.setEnabled(status);
	}

	private void killActivity() {
		Intent in = new Intent();
		this.setResult(1, in);
		finish();
	}

	/**
	 * mensagem de encerramento
	 * 
	 * @param mensagem
	 */
	private void msgQuit(String mensagem) {
		AlertDialog alert = new AlertDialog.Builder(this).create();
		alert.setTitle("Aviso");
		alert.setIcon(R.drawable.ic_info);
		alert.setMessage(mensagem);
		alert.setButton(DialogInterface.BUTTON_POSITIVE, "OK",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						killActivity();
					}
				});
		alert.show();
	}

	private void askExit() {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("O download está em andamento.\nDeseja interrompe-lo?")
				.setIcon(R.drawable.ic_question).setCancelable(false)
				.setPositiveButton(" Sim ", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						working = false;
						// Cancels the task and finishes without result code 1, so the calling
						// screen stays open. downloaded stays false, because only onPostExecute
						// sets it, so onDestroy imports nothing.
						download.cancel(true);
						finish();
					}
				});
		builder.setNegativeButton(" Não ", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}

	
	@SuppressWarnings("deprecation")
	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case progress_bar_type: // Código "progress_bar_type" para
								// mostrar um diálogo de progressão:
			pDialog = new ProgressDialog(this);
			pDialog.setMessage(getString(R.string.msg_download_file_wait));
			pDialog.setIndeterminate(false);
			pDialog.setMax(100);
			pDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			pDialog.setCancelable(true);
			pDialog.show();
			return pDialog;
		default:
			return null;
		}
	}

	/**
	 * AsyncTask para fazer download de arquivo novo do servidor
	 **/
	class DownloadFileFromURL extends AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			txtInfo.setText(getString(R.string.msg_connecting_server));
			errmsg = "";
			working = true;
			showDialog(progress_bar_type);
		}

		@Override
		protected String doInBackground(String... f_url) {
			int count;
			String filePath;
			// The target is the app's internal files directory; onPostExecute checks the same
			// path.
			filePath = getFilesDir() + File.separator + dblocalfilename;
			try {
				URL url = new URL(f_url[0]);
				// This connection supplies only the content length; the bytes come from a second
				// stream opened by url.openStream().
				URLConnection conection = url.openConnection();
				conection.connect();
				// determinar tamanho do arquivo
				int lenghtOfFile = conection.getContentLength();

				// ler o arquivo baixado a partir da URL
				InputStream input = new BufferedInputStream(url.openStream(),
						8192);

				// enviando o arquivo baixado pro cartao SD
				OutputStream output = new FileOutputStream(filePath);

				// lê do arquivo de 1k em 1k
				byte data[] = new byte[1024];

				long total = 0;
				while ((count = input.read(data)) != -1) {
					total += count;
					// publicando o progresso atual
					publishProgress("" + (int) ((total * 100) / lenghtOfFile));
					// gravando o dado no arquivo local
					output.write(data, 0, count);
				}

				// descarrega o buffer do arquivo de saída
				output.flush();

				output.close();
				input.close();

				working = false;
			} catch (Exception e) {
				Log.e("Error: ", "" + e.getMessage());
				errmsg = "" + e.getMessage();
				working = false;
			}
			return null;
		}

		@Override
		protected void onProgressUpdate(String... progress) {
			pDialog.setProgress(Integer.parseInt(progress[0]));
		}

		@Override
		protected void onPostExecute(String file_url) {
			dismissDialog(progress_bar_type);// fecha o download dialog
			String filePath = getFilesDir() + File.separator + dblocalfilename;
			
			// With no error, success is judged only by the file existing at the target path.
			// msgQuit then closes the screen with result 1, and onDestroy imports the file.
			if (errmsg.length() > 0) {
				txtInfo.setText("Erro: " + errmsg);
				enableBtn(true);
			} else {
				File arq = new File(filePath);
				if (!arq.exists()) {
					Log.i(TAG, "Arquivo não foi baixado no cartão SD!"); // arquivo não existe
					txtInfo.setText(getString(R.string.msg_download_fail));
				} else {
					Log.i(TAG, "Arquivo baixado..."); // arquivo existe
					txtInfo.setText(getString(R.string.msg_download_success));
					downloaded = true;
					msgQuit("Arquivo baixado!");
				}
			}

		}

	}

} // Fim da activity
