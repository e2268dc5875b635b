package com.rennezo.pocketreceiver;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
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

public class CarregarWeb extends Activity implements OnClickListener {

	private static final String TAG = "pocketreceiver";
	
	// progress dialog instance
	private ProgressDialog pDialog;

	public String file_url;

	private static MyTools mt;
	public static ManageFile mf;
	public static MyPrefs mp;
	
	private static String base_url_srv1 = "https://appserver.example";
	private static String base_url_srv2 = "https://appserver.example";
	private static String base_url_srv3 = "https://mirror.example";
	
	// pasta onde são procurados os arquivos conforme servidor
	private static String base_path = "custdata/pocketreceiver/";
	private static String dbfilename = "pocketreceiverdb.zip";
	private static String dblocalfilename = "pocketreceiverdb.dat";
	// progress dialog type (0 - for Horizontal progress bar)
	public static final int progress_bar_type = 0;
	
	private TextView txtInfo;
	private boolean downloaded = false;
	// download in progress
	private boolean working = false;
	// last error message
	private String errmsg = "";
	// download task, cancelled if the user interrupts it
	private DownloadFileFromURL download;

	// <<<<<<<<<< incio - onCreate()
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.carregarweb);
		
		// MyTools
		mt = new MyTools(CarregarWeb.this);

		// get message status
		txtInfo = (TextView) findViewById(R.id.lbl_carrweb_msg);
		txtInfo.setText(""); 
		
		 // services selection
		View btn = (Button)findViewById(R.id.btnCarrWebSrv1WEB); // verificar e listar arquivos para download
		btn.setOnClickListener(this);
		btn = (Button)findViewById(R.id.btnCarrWebSrv2WEB); // verificar e listar arquivos para download
		btn.setOnClickListener(this);
		btn = (Button)findViewById(R.id.btnCarrWebSrv3WEB); // verificar e listar arquivos para download
		btn.setOnClickListener(this);
		
		btn = (Button) findViewById(R.id.btnCarrWebVoltar);
		btn.setOnClickListener(this);
		
		// ManageFile
		mf = new ManageFile(CarregarWeb.this);
		mf.getStateSDcard();
		
		// MyPrefs
		mp = new MyPrefs(CarregarWeb.this);
		
	}
	// --------- fim ------------------ 
	
	// <<<<<<<<<< incio - onBackPressed()
	public void onBackPressed() {
      if (working) 
         askExit();
      else {
         finish();
         super.onBackPressed();
      }
   }
	// --------- fim ------------------ 

	// <<<<<<<<<< incio - onDestroy()
	protected void onDestroy() {
		// carregar banco de dados SQLite 
		if (downloaded) {
			mf.loadDatabaseFromSDCard(this, "");
		}
		super.onDestroy();
	}
	// --------- fim ------------------ 
	
	// <<<<<<<<<< incio - onClick()
	public void onClick(View v) {
		MyTools mt = new MyTools(this);
		
		switch (v.getId()) {
		
		case R.id.btnCarrWebSrv1WEB:
			if (mf.isSdCardAvailable())  {
				if (mf.isSdCardWritableReadable()) {
					// verifica e procura por atualizacao no servidor a esperar download do 
					// novo arquivo da fonte de dados
					
					// verifica se a empresa esta definida
					// verifica se o cobrador/recebedor esta definido
					if (mp.empresaDefinida(true)) { 
						if (mp.recebedorDefinido(true)) {
							enableBtn(false);
							String foldername = mp.getRecebedorPastaFTP();
							file_url = base_url_srv1+"/"+base_path+foldername+"/"+dbfilename;
							verifyFile(base_url_srv1, base_path+foldername+"/"+dbfilename);
						}	
					}		
				} else {
					mt.aviso(getString(R.string.msg_sdcard_writeunavailable));
				}
			} else 
				mt.aviso(getString(R.string.msg_sdcard_unavailable));
			
   		break; 

		case R.id.btnCarrWebSrv2WEB:
			if (mf.isSdCardAvailable())  {
				if (mf.isSdCardWritableReadable()) {
					// verifica e procura por atualizacao no servidor a esperar download do 
					// novo arquivo da fonte de dados
					// verifica se a empresa esta definida
					// verifica se o cobrador/recebedor esta definido
					if (mp.empresaDefinida(true)) { 
						if (mp.recebedorDefinido(true)) {
							enableBtn(false);
							String foldername = mp.getRecebedorPastaFTP();
							file_url = base_url_srv2+"/"+base_path+foldername+"/"+dbfilename;
							verifyFile(base_url_srv2, base_path+foldername+"/"+dbfilename);
						}
					}		
				} else {
					mt.aviso(getString(R.string.msg_sdcard_writeunavailable));
				}
			} else 
				mt.aviso(getString(R.string.msg_sdcard_unavailable));
			
   		break; 
   		
		case R.id.btnCarrWebSrv3WEB:
			if (mf.isSdCardAvailable())  {
				if (mf.isSdCardWritableReadable()) {
					// verifica e procura por atualizacao no servidor a esperar download do 
					// novo arquivo da fonte de dados
					
					// verifica se a empresa esta definida
					// verifica se o cobrador/recebedor esta definido
					if (mp.empresaDefinida(true)) { 
						if (mp.recebedorDefinido(true)) {
							enableBtn(false);
							String foldername = mp.getRecebedorPastaFTP();
							file_url = base_url_srv3+"/"+"pocket/"+foldername+"/"+dbfilename;
							verifyFile(base_url_srv3, "pocket/"+foldername+"/"+dbfilename);
						}	
					}		
				} else {
					mt.aviso(getString(R.string.msg_sdcard_writeunavailable));
				}
			} else 
				mt.aviso(getString(R.string.msg_sdcard_unavailable));
			
   		break; 
   		
   		
		case R.id.btnCarrWebVoltar: 
			finish();
	   			
   		break; 
		}
	}
	// --------- fim ------------------ 
	
	// <<<<<<<<<< incio - verifyFile()  
	private void verifyFile(String url, String filename) {
		// show dialog informing about verification
		pDialog = new ProgressDialog(CarregarWeb.this);
		pDialog.setMessage("Conectando com o servidor.\nPor favor aguarde...");
		pDialog.setCancelable(false);
		pDialog.show();

		// convert filename to hexadecimal string
		String sHexFilename = mt.convertStringToHex(filename);
		
		// request http url
		String verifyURL = url+"/chkdat.php?info="+sHexFilename; 
		
		// instantiate async http client
		AsyncHttpClient client = new AsyncHttpClient();
		// get request from url and wait for response
		client.get(verifyURL, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String response) {
				// Hide loading dialog
				System.out.println(response);
				if (pDialog.isShowing())
					pDialog.dismiss();
				if (response.length() == 0) {
					mt.aviso("Não foi possível verificar a existencia do arquivo.\nVerifique sua conexão e tente novamente por favor.");
					enableBtn(true);
				} else {
					if (response.equals("111")) {
						// arquivo existente
						download = new DownloadFileFromURL();
						download.execute(file_url);
					} else { 
						// arquivo não existente, mostrar mensagem
						mt.aviso("Arquivo não disponível.\nVerifique se o mesmo foi enviado pro servidor.");
						enableBtn(true);
					}
				}	
			}
			
			// When the request fails
			@Override
			public void onFailure(Throwable error, String content) {
				// Hide Progress Dialog
				if (pDialog.isShowing())
					pDialog.dismiss();
				mt.msgerro("Não foi possível verificar o arquivo para carregamento.");
				enableBtn(true);
			}
		});
		
	}
	// --------- fim ------------------ 	
	
	// <<<<<<<<<< incio - enableBtn()
	private void enableBtn(boolean status) {
		 // services selection
		View btn = (Button)findViewById(R.id.btnCarrWebSrv1WEB); // verificar e listar arquivos para download
		btn.setEnabled(status);
		btn = (Button)findViewById(R.id.btnCarrWebSrv2WEB); // verificar e listar arquivos para download
		btn.setEnabled(status);
		btn = (Button)findViewById(R.id.btnCarrWebSrv3WEB); // verificar e listar arquivos para download
		btn.setEnabled(status);
		
	}
	// --------- fim ------------------ 

	// <<<<<<<<<< incio - killActivity()
	private void killActivity() {
		Intent in=new Intent();
		setResult(1,in);
		finish();
	}
	// --------- fim ------------------ 

	// <<<<<<<<<< incio - msgQuit()
	private void msgQuit(String mensagem) {
		AlertDialog alert = new AlertDialog.Builder(CarregarWeb.this).create();
		alert.setTitle("Aviso"); 
		alert.setIcon(R.drawable.ic_info); 
		alert.setMessage(mensagem); 
		alert.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() { 
			public void onClick(DialogInterface dialog, int which) { 
				// current activity 
				killActivity();
				return; 
			} }); 
		alert.show();
	}
	// --------- fim ------------------ 
	
	// <<<<<<<<<< incio - askExit()  
	private void askExit() {
		AlertDialog.Builder builder = new AlertDialog.Builder(CarregarWeb.this);
		builder.setMessage("O download está em andamento.\nDeseja interrompe-lo?")
			.setIcon(R.drawable.ic_question)
			.setCancelable(false)
             .setPositiveButton(" Sim ",
                     new DialogInterface.OnClickListener() {
                         public void onClick(DialogInterface dialog, int id) {
                 			working = false;
                			download.cancel(true);
                        	 finish();
                         }
                     });
         builder.setNegativeButton(" Não ",
                 new DialogInterface.OnClickListener() {
             public void onClick(DialogInterface dialog, int id) {
                 // apenas retorna ao lançamento
             }
         });
         AlertDialog alert = builder.create();
         alert.show();
         
	}
	// --------- fim ------------------ 

	// <<<<<<<<<< incio - onCreateDialog() 
	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case progress_bar_type: // we set this to 0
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
	
	// --------- fim ------------------

	
	
	
	// <<<<<<<<<< incio - Background Async Task to download file
	class DownloadFileFromURL extends AsyncTask<String, String, String> {
		
		// <<<<<<<<<< inicio - onPreExecute()
		/**
		 * Before starting background thread Show Progress Bar Dialog
		 * */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Message a txtInfo.text
			txtInfo.setText(getString(R.string.msg_connecting_server));
			errmsg = "";
			working = true;
			showDialog(progress_bar_type);
		}
		// --------- fim ------------------
		
		// <<<<<<<<<< inicio - doInBackground()
		/**
		 * Downloading file in background thread
		 * */
		@Override
		protected String doInBackground(String... f_url) {
			int count;
			String filePath = getFilesDir()+File.separator+dblocalfilename;
			try {
				URL url = new URL(f_url[0]);
				URLConnection conection = url.openConnection();
				conection.connect();
				// this will be useful so that you can show a tipical 0-100% progress bar
				int lenghtOfFile = conection.getContentLength();
				// download the file
				InputStream input = new BufferedInputStream(url.openStream(), 8192);
				// Output stream
				OutputStream output = new FileOutputStream(filePath);
				byte data[] = new byte[1024];
				long total = 0;
				while ((count = input.read(data)) != -1) {
					total += count;
					// publishing the progress....
					// After this onProgressUpdate will be called
					publishProgress(""+(int)((total*100)/lenghtOfFile));
					// writing data to file
					output.write(data, 0, count);
				}
				// flushing output
				output.flush();
				// closing streams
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
		// --------- fim ------------------
		
		// <<<<<<<<<< inicio - onProgressUpdate()
		/**
		 * Updating progress bar
		 * */
		protected void onProgressUpdate(String... progress) {
			// setting progress percentage
			pDialog.setProgress(Integer.parseInt(progress[0]));
		}
		// --------- fim ------------------
		
		// <<<<<<<<<< inicio - onPostExecute()
		/**
		 * After completing background task 
		 * Dismiss the progress dialog
		 * @param file_url
		 * **/ 
		@SuppressWarnings("deprecation")
		@Override
		protected void onPostExecute(String file_url) {
			// dismiss the dialog after the file was downloaded
			dismissDialog(progress_bar_type);
			String filePath = getFilesDir()+File.separator+dblocalfilename;
			if (errmsg.length() > 0) {
				txtInfo.setText("Erro: "+errmsg);
				enableBtn(true);
			} else {
				File arq = new File(filePath); 
				if (arq.exists() == false) {
					Log.i(TAG, "Arquivo não foi baixado no cartão SD!");
					txtInfo.setText(getString(R.string.msg_download_fail));
				} else {
					Log.i(TAG, "Arquivo baixado...");
					txtInfo.setText(getString(R.string.msg_download_success));
					downloaded = true;
					msgQuit("Arquivo baixado!");
				}	
			}
		}
		// --------- fim ------------------
		
	}
	// --------- fim ------------------
	
	
}
