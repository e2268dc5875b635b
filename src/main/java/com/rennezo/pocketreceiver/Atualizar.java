/*
 * Lets the user update the app from one of two servers, chosen by the button that sets the shared
 * srv field. A click checks the connection state through mt and either starts chkUpdate at once or
 * first asks about turning on wifi or using the mobile connection. chkUpdate fetches the published
 * version string and compares it with the installed one. Depending on the result, it reports that
 * the app is current, asks before a forced update, or starts DownloadAPK. The download saves the
 * APK under the external storage download folder and passes it to the system installer only if its
 * package name and signatures match the running app.
 */
package com.rennezo.pocketreceiver;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Arrays;

public class Atualizar extends Activity implements View.OnClickListener {
	/**
	 * Log tag shared by every log call in this activity.
	 */
	private static final String TAG = "pocketreceiver";
	/**
	 * The version URL is a server base plus appVersionScript; the download URL is the same base
	 * plus appDownloadScript plus the APK file name.
	 */
	private static final String urlSrv1 = "https://srv1.example/";
	private static final String urlSrv2 = "https://srv2.example/";
	private static final String appDownloadScript = "downloads/sistemas/pocketreceiver/";
	private static final String appVersionScript = "filever.php?info=POCKETRECEIVER.APK";
	private static final String apkName = "pocketreceiver.apk";
	
	private  MyTools mt;
	/**
	 * onPostExecute checks and installs from apkPath + apkName, so this folder must match the path
	 * that doInBackground writes to.
	 */
	private String apkPath = Environment.getExternalStorageDirectory() + "/download/";
	private ProgressDialog myDialog;
	/**
	 * Dialog id passed to showDialog and dismissDialog and matched in onCreateDialog.
	 */
	public static final int progress_bar_type = 0; 
	private ProgressDialog pDialog;
	/**
	 * Stays 0 until a server button is pressed; every later branch treats any value other than 1
	 * as server 2.
	 */
	private int srv = 0;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.atualizar);
        mt = new MyTools(this);	
        Button btn = (Button)findViewById(R.id.btnUpdateWebSrv1);
        btn.setOnClickListener(this);
        btn = (Button)findViewById(R.id.btnUpdateWebSrv2);
        btn.setOnClickListener(this);
        btn = (Button)findViewById(R.id.btnUpdateVoltar);
        btn.setOnClickListener(this);
    }
	
	@Override
	public void onClick(View v){
		// The two server cases differ only in the srv value they set before the same connection
		// checks.
		switch(v.getId()){
        case R.id.btnUpdateWebSrv1:
        	srv = 1;
        	if (mt.isOnline()){
				// On wifi the check runs now, on mobile the user is asked first, and when online
				// but neither reports true the check also runs now; offline goes to
				// noConnectionAskUseWifi.
				if(mt.isWiFi()){// conectado via wifi -> atualiza!
					chkUpdate();
				} else if (mt.isMobile()){ // pergunta se deseja usar o wifi
					askUseWifi();
				} else
					chkUpdate();
			} else // NÃO está conectado!
				noConnectionAskUseWifi();
        	break;
        case R.id.btnUpdateWebSrv2:
        	srv = 2;
        	if (mt.isOnline()){
				if(mt.isWiFi()){// conectado via wifi -> atualiza!
					chkUpdate();
				} else if (mt.isMobile()){ // pergunta se deseja usar o wifi
					askUseWifi();
				} else
					chkUpdate();
			} else // NÃO está conectado!
				noConnectionAskUseWifi();
        	break;
        case R.id.btnUpdateVoltar:
        	finish();
            break;
        }
	}
	
	private void chkUpdate(){
		// Both server buttons stay disabled while a check or download runs, which prevents a
		// second request from starting; each end of the flow turns them back on.
		Button btn1 = (Button) findViewById(R.id.btnUpdateWebSrv1);
		btn1.setEnabled(false);
		btn1 = (Button) findViewById(R.id.btnUpdateWebSrv2);
		btn1.setEnabled(false);
		myDialog = new ProgressDialog(Atualizar.this);
		myDialog.setMessage("Conectando com o servidor.\nPor favor aguarde...");
		myDialog.setCancelable(false);
		myDialog.show();
		AsyncHttpClient client = new AsyncHttpClient();
		String url;
		if(srv==1) url = urlSrv1 + appVersionScript;
		else url = urlSrv2 + appVersionScript;
		// The handler runs once the request finishes; myDialog is dismissed in both outcomes
		// before anything else is shown.
		client.get(url, new AsyncHttpResponseHandler() {
		@Override
		public void onSuccess(String response) {
			System.out.println(response);
			// The versions are compared as strings, first for exact equality and only then through
			// mt.compareVersion.
			String verApp = mt.getAppVersionName();
			if(myDialog.isShowing()) myDialog.dismiss(); // fecha o dialogo indeterminado
			// An empty reply or the literal UNKNOW skips the comparison and downloads the package
			// anyway.
			if(response.length()==0 || response.equals("UNKNOW")){ // nao estabeleceu ou nao encontrou...
				if(srv == 1)
					downloadInstallPackage(urlSrv1 + appDownloadScript + "pocketreceiver.apk");
				else // srv = 2
					downloadInstallPackage(urlSrv2 + appDownloadScript + "pocketreceiver.apk");
			} else if(response.equals(verApp)){
				mt.aviso("Você já está utilizando a última versão do PocketReceiver.");
				Button btn1 = (Button) findViewById(R.id.btnUpdateWebSrv1);
				btn1.setEnabled(true);
				btn1 = (Button) findViewById(R.id.btnUpdateWebSrv2);	
				btn1.setEnabled(true);
			} else
			if(mt.compareVersion(response, verApp)<0){ // versao online mais velha que a instalada
					askUpdateForced("Sua versão ("+verApp+") é mais recente que a disponível no site ("+response+").\n"+
						"Isto pode indicar que esta é uma versão de testes.\nConfirme antes de usa-la para cobrança/recebimento oficial.\n"+
						"Deseja forçar a atualização?");
			} else {
				if(srv == 1)
					downloadInstallPackage(urlSrv1 + appDownloadScript + "pocketreceiver.apk");
				else
					downloadInstallPackage(urlSrv2 + appDownloadScript + "pocketreceiver.apk");
			}
		}
		@Override
		public void onFailure(Throwable e, String response) {
			// On a network failure the user gets an error message and both buttons are enabled
			// again, so they can retry or pick the other server.
			if(myDialog.isShowing()) myDialog.dismiss(); // fecha o dialogo indeterminado
			mt.msgerro("Não foi possível contatar o servidor.");
			Button btn1 = (Button) findViewById(R.id.btnUpdateWebSrv1);
			btn1.setEnabled(true);
			btn1 = (Button) findViewById(R.id.btnUpdateWebSrv2);	
			btn1.setEnabled(true);
		}
		});	
	}	
	
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		// Max 100 with a horizontal style lets the percentage strings from onProgressUpdate be
		// passed straight to setProgress.
		case progress_bar_type:
			pDialog = new ProgressDialog(this);
			pDialog.setMessage(getString(R.string.msg_download_file_wait));
			pDialog.setIndeterminate(false);
			pDialog.setMax(100);
			pDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			pDialog.setCancelable(true);
			pDialog.show();
			dialog = pDialog;
		default:
			break;
		}
		return dialog;
	}

	//Async Task to download (file from URL)
	class DownloadAPK extends AsyncTask<String, String, String> {
	@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The first call builds the dialog through onCreateDialog with progress_bar_type;
			// onPostExecute later closes it with dismissDialog.
			showDialog(progress_bar_type);
		}

		@Override
		protected String doInBackground(String... f_url) {
		int count;    
		// Target file; it is the same location that onPostExecute checks through apkPath and
		// apkName.
		String filePath = Environment.getExternalStorageDirectory().toString() + "/download/" + apkName;
			try {
				URL url = new URL(f_url[0]);
				URLConnection conection = url.openConnection();
				conection.connect();
				// The total size is used only as the divisor for the progress percentage.
				int lenghtOfFile = conection.getContentLength();
				
				InputStream input = new BufferedInputStream(url.openStream(), 8192);
				OutputStream output = new FileOutputStream(filePath);
		           
				byte data[] = new byte[1024];
				long total = 0;
		          
				while ((count = input.read(data)) != -1) {
					total += count;
					// total is a long, so total*100 does not overflow on large files; for example,
					// 512000 of 2048000 bytes gives 25.
					publishProgress(""+(int)((total*100)/lenghtOfFile));
					output.write(data, 0, count);
				}
		          
		        output.flush();
		        output.close();
		        input.close();
			} catch (Exception e) {
				// Any exception is only logged, and the method still returns null; onPostExecute
				// then decides by inspecting the file on disk.
				Log.e("Error: ", "" + e.getMessage());
			}
			return null;
		}
		
		@Override
		protected void onProgressUpdate(String... progress) {
			// Turns the percentage string published by doInBackground back into an int.
			pDialog.setProgress(Integer.parseInt(progress[0]));
		}

		@Override
		protected void onPostExecute(String file_url) {
			dismissDialog(progress_bar_type);
			Button btn1 = (Button) findViewById(R.id.btnUpdateWebSrv1);
			btn1.setEnabled(true);
			btn1 = (Button) findViewById(R.id.btnUpdateWebSrv2);	
			btn1.setEnabled(true);
			// The download is handed to the installer only when the file exists and passes the
			// signature check; otherwise the user is warned.
			if(fileExists(apkPath, apkName) && isSignedAsInstalledApp(apkPath + apkName)){
				Log.i(TAG, getString(R.string.msg_download_success));
				installPackage();
			} else {
				Log.i(TAG, getString(R.string.msg_download_fail));
				mt.aviso(getString(R.string.msg_download_fail));
			}
		}

	}
	private void downloadInstallPackage(String apkurl) {
		new DownloadAPK().execute(apkurl);
	}
	
	private boolean fileExists(String Path, String filename){
		File myfile = new File(Path, filename);
		return myfile.exists();
	}
	
	/**
	 * The archive must parse, carry at least one signature, have this app's package name, and hold
	 * a signature array equal element by element to the installed one. Any exception gives false.
	 */
	private boolean isSignedAsInstalledApp(String archivePath){
		try {
			PackageManager pm = getPackageManager();
			PackageInfo archive = pm.getPackageArchiveInfo(archivePath, PackageManager.GET_SIGNATURES);
			PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
			return archive != null && archive.signatures != null && archive.signatures.length > 0
					&& getPackageName().equals(archive.packageName)
					&& Arrays.equals(archive.signatures, installed.signatures);
		} catch (Exception e) {
			Log.e(TAG, "" + e.getMessage());
			return false;
		}
	}
	
	/**
	 * An ACTION_VIEW intent with a file URI and the APK MIME type hands the file to the system
	 * installer; if startActivity throws, the user sees a notice.
	 */
	private void installPackage(){
		MyTools mt = new MyTools(this);
		try {
			Intent i;
			i = new Intent(Intent.ACTION_VIEW);
			i.setDataAndType(
			Uri.fromFile(new File(apkPath+apkName)), 
			"application/vnd.android.package-archive"); 
			startActivity(i);
		} catch (Exception e) {
			mt.aviso("Ocorreu um erro durante a tentativa de instalação/atualização do aplicativo.");
		}
	}
	
	/**
	 * Yes downloads from the server selected in srv; No closes the dialog and re-enables the
	 * buttons that chkUpdate disabled.
	 */
	private void askUpdateForced(String msg){
		Log.i(TAG, "pergunta se atualiza mesmo assim...");
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(msg)
		.setIcon(R.drawable.ic_question)
		.setCancelable(false)
		.setPositiveButton(" Sim ", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				if(srv == 1)
					downloadInstallPackage(urlSrv1 + appDownloadScript + apkName);
				else
					downloadInstallPackage(urlSrv2 + appDownloadScript + apkName);
			}
		})
		.setNegativeButton(" Não ", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
				Button btn = (Button) findViewById(R.id.btnUpdateWebSrv1);
				btn.setEnabled(true);
				btn = (Button) findViewById(R.id.btnUpdateWebSrv2);	
				btn.setEnabled(true);
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}
	
    /**
     * Yes starts chkUpdate over the mobile connection; No just closes, since no button was
     * disabled yet.
     */
    private void askloadUseMobile(){
    	Log.i(TAG, "pergunta se carrega usando a conexão móvel");
    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
    	builder.setMessage("Deseja atualizar o aplicativo usando a conexão do celular?")
    	.setIcon(R.drawable.ic_question)
    	.setCancelable(false)
    	.setPositiveButton(" Sim ", new DialogInterface.OnClickListener() {
    		public void onClick(DialogInterface dialog, int id) {
    			chkUpdate();
    		}
    	})
    	.setNegativeButton(" Não ", new DialogInterface.OnClickListener() {
    		public void onClick(DialogInterface dialog, int id) {
    			dialog.cancel();
    		}
    	});
    	AlertDialog alert = builder.create();
    	alert.show();
    }
    
    /**
     * The message depends on mt.isAirplaneModeOn through mt.iif; Yes only calls mt.wifiTurnOn and
     * does not start the check, so the user must press a server button again.
     */
    private void noConnectionAskUseWifi(){
		Log.i(TAG, "sem conexao ativa, pergunta se deseja ativar o wifi");
    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
    	builder.setMessage(mt.iif(mt.isAirplaneModeOn(this), "Modo avião está ativo", "Nenhuma conexão está ativa") +".\nDeseja ligar o wifi?")
    	.setIcon(R.drawable.ic_question)
    	.setCancelable(false)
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
	 * Reached on a mobile connection: Yes asks mt to turn on wifi without checking, while No falls
	 * back to askloadUseMobile.
	 */
	private void askUseWifi(){
    	Log.i(TAG, "usando conexão movel, pergunta se deseja ativar o wifi");
    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
    	builder.setMessage("A conexão wifi não está ativa.\nDeseja ativa-la para reduzir o uso da conexão de celular?")
    	.setIcon(R.drawable.ic_question)
    	.setCancelable(false)
    	.setPositiveButton(" Sim ", new DialogInterface.OnClickListener() {
    		public void onClick(DialogInterface dialog, int id) {
    			mt.wifiTurnOn(true);
    		}
    	});
    	builder.setNegativeButton(" Não ", new DialogInterface.OnClickListener() {
    		public void onClick(DialogInterface dialog, int id) {
    			askloadUseMobile();
    		}
    	});
    	AlertDialog alert = builder.create();
    	alert.show();
    }
}
