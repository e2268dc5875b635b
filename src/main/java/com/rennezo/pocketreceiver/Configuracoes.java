/*
 * Runs the settings screen: it hides two of its buttons, wires the rest to onClick, and each click
 * either opens another screen or starts a logo download. Most screens open only when the MyPrefs
 * checks in onClick pass. The printer test picks its screen from the stored printer code. The
 * download runs in DownloadFileFromURL, which shows a managed progress dialog (onCreateDialog,
 * pDialog), saves the file locally and reports the result through the shared errmsg field.
 */
package com.rennezo.pocketreceiver;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

public class Configuracoes extends Activity implements View.OnClickListener {

	private final static String TAG = "pocketreceiver";
	/**
	 * Static fields, so every instance shares them; each onCreate replaces them with objects bound
	 * to the newest activity.
	 */
	private static MyTools			myTools;
    private static MyPrefs	myPrefs;
    /**
     * Sent as the int extra under IMPRIME_ID to whichever print screen the printer test opens.
     */
    private static final int IMPRIME_TESTE = 6;
    private static final String IMPRIME_ID = "ID_PRN";

    /**
     * Empty means the last download succeeded: onPreExecute clears it, doInBackground fills it on
     * any exception, and onPostExecute reads it.
     */
    private String errmsg = "";

    @Override
    protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.configuracoes);

		myPrefs = new MyPrefs(this);
		myTools = new MyTools(this);
		
		// These two buttons are set to GONE and get no listener, so their onClick cases are not
		// reached through these views.
		View btn = findViewById(R.id.btnConfIdentEmpresa);
		if (btn!=null)
			btn.setVisibility(View.GONE);

		btn = findViewById(R.id.btnConfDefRecebedor);
		if (btn!=null)
			btn.setVisibility(View.GONE);

		btn = findViewById(R.id.btnConfPreferencias);
		if (btn!=null)
		{
			btn.setOnClickListener(this);
		}

		btn = findViewById(R.id.btnConfCarregar);
		if (btn!=null)
			btn.setOnClickListener(this);

		btn = findViewById(R.id.btnConfDescarregar);
		if (btn!=null)
			btn.setOnClickListener(this);

		btn = findViewById(R.id.btnConfAtualizador);
		if (btn!=null)
			btn.setOnClickListener(this);

		btn = findViewById(R.id.btnConfObterLogo);
		if (btn!=null)
			btn.setOnClickListener(this);

		btn = findViewById(R.id.btnConfAtivacao);
		if (btn!=null)
			btn.setOnClickListener(this);

		btn = findViewById(R.id.btnTestarImpressora);
		if (btn!=null)
			btn.setOnClickListener(this);

		// Unlike the lookups above, this one is not null-checked, so the layout must contain this
		// view or onCreate throws.
		findViewById(R.id.btnTesteConexao).setOnClickListener(this);

		// Set before any click, so the calling activity gets RESULT_OK however this screen is
		// closed.
		setResult(RESULT_OK);
	}

	@Override
	public void onBackPressed()
	{
		finish();
	    super.onBackPressed();
	}

	public void onClick(View v)
	{
		Intent i1;
		Log.i(TAG, "Verificando botão selecionado na tela de configurações");

		switch(v.getId()) {
		case R.id.btnConfIdentEmpresa:
			i1 = new Intent(this, DefineEmpresa.class);
			startActivity(i1);
			break;
		case R.id.btnConfDefRecebedor:
			if (myPrefs.empresaDefinida(true))
			{
				i1 = new Intent(this, DefineRecebedor.class);
				startActivity(i1);
			}
			break;
		// Preferences, load and unload all need both the company and the receiver defined; company
		// setup and the updater need only the company.
		case R.id.btnConfPreferencias:
			if ((myPrefs.empresaDefinida(true)) && (myPrefs.recebedorDefinido(true)))
			{
				i1 = new Intent(this, Preferencias.class);
				startActivity(i1);
			}
			break;
		case R.id.btnConfCarregar:
			if ((myPrefs.empresaDefinida(true)) && (myPrefs.recebedorDefinido(true)))
			{
				i1 = new Intent(this, CarregarDados.class);
				startActivity(i1);
			}
			break;
		case R.id.btnConfDescarregar:
			if ((myPrefs.empresaDefinida(true)) && (myPrefs.recebedorDefinido(true)))
			{
				i1 = new Intent(this, DescarregarDados.class);
				startActivity(i1);
			}
			break;
		case R.id.btnConfAtualizador:
			if (myPrefs.empresaDefinida(true))
			{
				i1 = new Intent(this, Atualizar.class);
				startActivity(i1);
			}
			break;
		case R.id.btnConfObterLogo:
			// The stored folder value is joined straight to the file name with no separator added
			// between them.
			String url = "https://files.example/custdata/pocketreceiver/"+myPrefs.getEmpresaPastaFTP()+"mylogo.png";

	    	new DownloadFileFromURL().execute(url);
		
			break;
		case R.id.btnConfAtivacao:
			i1 = new Intent(this, AtivarDevice.class);
			startActivity(i1);
			break;
		case R.id.btnTestarImpressora:
			// "none" stops with a warning, and three known codes each map to their own print
			// screen. Any other value falls back to PrintIt.
			String prn = myPrefs.getBtPrinter();
			if (prn.equals("none"))
			{
				myTools.aviso("Primeiro selecione o modelo de impressora nas <b>Preferências do Sistema</b>.");
			}
			else {
				if (prn.equals("btprn"))
				{
					i1 = new Intent(this, PrintGenericBT.class);
				}
				else if (prn.equals("sunmi"))
				{
					i1 = new Intent(this, PrintSunmi.class);
				}
				else if (prn.equals("bbp25m"))
				{
					i1 = new Intent(this, PrintP25.class);
				}
				else
				{
					i1 = new Intent(this, PrintIt.class);
				}
				i1.putExtra(IMPRIME_ID, IMPRIME_TESTE);
				startActivity(i1);
			}
			break;
		case R.id.btnTesteConexao:
			// Opens the connection test only while myTools reports the device online; otherwise it
			// shows a warning.
			if (myTools.isOnline())
			{
				i1 = new Intent(this, TesteConexao.class);
				startActivity(i1);
			}
			else
			{
				myTools.aviso("Conexão de internet não esta ativada/disponível!\nPor favor verifique e tente novamente.");
			}
			break;
		}
	}	

    
	@SuppressWarnings("deprecation")
	@Override
	protected Dialog onCreateDialog(int id) {
	    switch (id) {
	        // Built on the first showDialog(0). The bar runs from 0 to 100 to match the
	        // whole-percent strings that doInBackground publishes.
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

    /**
     * Background Async Task to download file
     * */
    class DownloadFileFromURL extends AsyncTask<String, String, String> {

        /**
         * Before starting background thread
         * Show Progress Bar Dialog
         * */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Cleared on each run so an error from an earlier download does not make this run look
            // failed.
            errmsg = "";
            showDialog(progress_bar_type);
        }

        /**
         * Downloading file in background thread
         * */
        @Override
        protected String doInBackground(String... f_url) {
            int count;
            
        	File ExternalFilesDirFile = getExternalFilesDir(null);
        	
        	// Writes to a fixed name in the app's external files directory, so each download
        	// replaces the previous logo.
        	String filePathName = ExternalFilesDirFile.toString()+"/mylogo.png"; 
            
            try {
                URL url = new URL(f_url[0]);
                URLConnection conection = url.openConnection();
                // This connection only supplies the content length; the bytes are read through a
                // second stream opened by url.openStream().
                conection.connect();
                // getting file length
                int lenghtOfFile = conection.getContentLength();

                // input stream to read file - with 8k buffer
                InputStream input = new BufferedInputStream(url.openStream(), 8192);

                // Output stream to write file
                OutputStream output = new FileOutputStream(filePathName);

                byte data[] = new byte[1024];

                long total = 0;

                while ((count = input.read(data)) != -1) {
                    // total is a long, so total*100 stays exact on large files. Example: 51200 of
                    // 102400 bytes gives (51200*100)/102400 = 50, published as "50".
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

            } catch (Exception e) {
                // Every failure ends here, and only its message is kept for onPostExecute to show.
                Log.e("Error: ", "" + e.getMessage());
                errmsg = "" + e.getMessage();
            }

            // Always null; the caller judges success from errmsg, not from this value.
            return null;
        }

        /**
         * Updating progress bar
         * */
        protected void onProgressUpdate(String... progress) {
            // setting progress percentage
            pDialog.setProgress(Integer.parseInt(progress[0]));
       }

        /**
         * After completing background task
         * Dismiss the progress dialog
         * **/
        @Override
        protected void onPostExecute(String file_url) {
	        // Closes the dialog first, then shows either the error text or a success notice.
	        dismissDialog(progress_bar_type);
	        if (errmsg.length()>0)
	        {
	        	myTools.aviso("Erro: "+errmsg);
	        }
	        else
	        {
	        	myTools.aviso("Arquivo baixado!");
	        }
        }

    }
    
	/**
	 * Created in onCreateDialog and updated from onProgressUpdate on the UI thread.
	 */
	private ProgressDialog pDialog;

	/**
	 * Dialog id passed to showDialog and dismissDialog; onCreateDialog builds a dialog only for
	 * this id.
	 */
	public static final int progress_bar_type = 0; 

}
