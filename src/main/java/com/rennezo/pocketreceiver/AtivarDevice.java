/*
 * Activation screen that registers the device for a company by CNPJ and collector code. On create,
 * the form is filled from the stored identification preferences. Each of the three buttons
 * validates the input, saves it, and then either queries the chosen activation server with the
 * CNPJ hex-encoded or, with no connection, offers to turn wifi on. A hex-encoded reply of six
 * pipe-separated fields is written through MyPrefs and the form is redrawn. Inputs and buttons
 * stay disabled from the request until either HTTP callback enables them again.
 */
package com.rennezo.pocketreceiver;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

public class AtivarDevice extends Activity implements View.OnClickListener {

	/**
	 * Both helpers are replaced on every onCreate and are used again by the HTTP callbacks after
	 * the request returns.
	 */
	private static MyPrefs myPrefs = null;
	private static MyTools myTools = null;
	private static final String TAG = "pocketreceiver";
	private ProgressDialog pDialog;
	/**
	 * Server picked by the last valid button press, 1 to 3; ativarOnline reads it to choose the
	 * URL.
	 */
	private int srv = 0;
	/**
	 * Captured by verificarDados and hex-encoded by ativarOnline, so validation must run first.
	 */
	private String sCNPJ;
	  
	@Override
	public void onCreate(Bundle icicle) {
	  super.onCreate(icicle);
	  setContentView(R.layout.ativardevice);

	  myTools = new MyTools(this);
	  myPrefs = new MyPrefs(this);
      
	  showInfo();
	  
	  Button btnSrv1 = (Button) findViewById(R.id.btnAtivarOnlineSrv1);
	  btnSrv1.setOnClickListener(this);
	  Button btnSrv2 = (Button) findViewById(R.id.btnAtivarOnlineSrv2);
	  btnSrv2.setOnClickListener(this);
	  Button btnSrv3 = (Button) findViewById(R.id.btnAtivarOnlineSrv3);
	  btnSrv3.setOnClickListener(this);
	}  

	/**
	 * Locks or unlocks both inputs so they cannot change while a request is pending.
	 */
	private void enableInfo(boolean stat){
		EditText edtCnpj = (EditText) findViewById(R.id.edtEmpCNPJ);
		edtCnpj.setEnabled(stat);
		EditText edtCodigo = (EditText) findViewById(R.id.edtDefRecebCodigo);
		edtCodigo.setEnabled(stat);
	}

	/**
	 * Reads CNPJ, code, company name and install and activation dates from the PREF_IDENTIFICACAO
	 * preferences; missing keys show as empty.
	 */
	private void showInfo(){
		SharedPreferences pref = getSharedPreferences(getString(R.string.PREF_IDENTIFICACAO), MODE_PRIVATE);
		EditText edtCnpj = (EditText) findViewById(R.id.edtEmpCNPJ);
		String sRegCNPJ = pref.getString(getString(R.string.PREF_EMPRESACNPJ), "");
		edtCnpj.setText(sRegCNPJ);
		EditText edtCodigo = (EditText) findViewById(R.id.edtDefRecebCodigo);
		String sCobCodigo = pref.getString(getString(R.string.PREF_COBCODIGO), "");
		edtCodigo.setText(sCobCodigo);
		TextView lbl = (TextView) findViewById(R.id.edtAtivRazao);
		lbl.setText(pref.getString(getString(R.string.PREF_EMPRESARAZAO), ""));
		
		TextView lblData = (TextView) findViewById(R.id.lblDataInstalacao);
		String sData = pref.getString(getString(R.string.PREF_INSTALLEDIN), "");
		// With no stored date, the label shows only its caption; otherwise it shows the caption
		// followed by the date.
		if(sData.length() > 0){
			lblData.setText(getString(R.string.lbl_data_instalacao)+" "+sData);
		}else{
			lblData.setText(getString(R.string.lbl_data_instalacao));
		}
		lblData = (TextView) findViewById(R.id.lblDataAtivacao);
		sData = pref.getString(getString(R.string.PREF_ACTIVATEDIN), "");
		if(sData.length() > 0){
			// The stored activation value goes through the formata mask before display.
			sData = myTools.formata(sData, "9999-99-99 99:99:99");
			lblData.setText(getString(R.string.lbl_data_ativacao)+" "+sData);
		}else{
			lblData.setText(getString(R.string.lbl_data_ativacao));
		}
	}

	@Override
    public void onBackPressed(){
		finish();
		super.onBackPressed();
	}
	
	@Override
	public void onClick(View v) {
        // All three buttons run the same flow and differ only in the srv value they set.
        switch (v.getId()) {
        case R.id.btnAtivarOnlineSrv1:
        	if(verificarDados()){
        		// srv is set only after validation passes, so a rejected form keeps the previous
        		// choice.
        		srv = 1;
	        	if(myTools.isOnline()){
	        		ativarOnline();
	        	}else{
	        		noConnectionAskUseWifi();
	        	}
        	}
        	break;
        case R.id.btnAtivarOnlineSrv2:
        	if(verificarDados()){
        		srv = 2;
	        	if(myTools.isOnline()){
	        		ativarOnline();
	        	}else{
	        		noConnectionAskUseWifi();
	        	}
        	}
        	break;
        case R.id.btnAtivarOnlineSrv3:
        	if(verificarDados()){
        		srv = 3;
	        	if(myTools.isOnline()){
	        		ativarOnline();
	        	}else{
	        		noConnectionAskUseWifi();
	        	}
        	}
        	break;
        }
      }  
	
	/**
	 * Returns true only when the trimmed CNPJ has exactly 14 characters and the code is non-empty.
	 * On success it saves both values, clears company name, folder and acronym, sets the branch to
	 * "0" and flags the receiver as changed. Those cleared values stay cleared even if the
	 * activation that follows fails.
	 */
	private boolean verificarDados(){
		boolean ok = false;
			EditText edtCnpj = (EditText) findViewById(R.id.edtEmpCNPJ);
			sCNPJ = edtCnpj.getText().toString().trim();
			if(sCNPJ.length() != 14){
				myTools.aviso("CNPJ deve conter 14 dígitos.");
			}else{
				EditText edtCodigo = (EditText) findViewById(R.id.edtDefRecebCodigo);
				String sCodigo = edtCodigo.getText().toString().trim();
				if(sCodigo.length() == 0){
					myTools.aviso("Código do recebedor deve ser informado.");
				}else{
					SharedPreferences pref = getSharedPreferences(getString(R.string.PREF_IDENTIFICACAO), MODE_PRIVATE);
					SharedPreferences.Editor editor = pref.edit();
					editor.putString(getString(R.string.PREF_RECEIVERCHANGED),"YES");
					// Limpar outros dados da empresa
					editor.putString(getString(R.string.PREF_EMPRESARAZAO),"");
					editor.putString(getString(R.string.PREF_EMPRESAPASTA),"");
					editor.putString(getString(R.string.PREF_EMPRESASIGLA),"");
					// Salvar os dados informadas para se fazer a ativação e registro
					editor.putString(getString(R.string.PREF_EMPRESACNPJ),sCNPJ);
					editor.putString(getString(R.string.PREF_COBCODIGO),sCodigo);
					editor.putString(getString(R.string.PREF_COBFILIAL),"0");
					// commit writes synchronously, so showInfo and later reads see the new values
					// at once.
					editor.commit();
					ok = true;
				}
			}
		return ok;
	}

	/**
	 * The message names airplane mode when it is on, otherwise the lack of a connection. "Sim"
	 * only asks myTools to turn wifi on, so the user has to press a server button again.
	 */
	private void noConnectionAskUseWifi() {
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(myTools.iif(myTools.isAirplaneModeOn(this), "Modo avião está ativo", "Nenhuma conexão está ativa") + ".\nDeseja ligar o wifi?")
			   .setIcon(R.drawable.ic_question)
		       .setCancelable(false)
		       .setPositiveButton(" Sim ", new DialogInterface.OnClickListener() {
                   public void onClick(DialogInterface dialog, int id) {
                	   myTools.wifiTurnOn(true);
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
	 * Warning dialog whose OK button closes this activity.
	 */
	public void msgQuit(String mensagem){
		AlertDialog alert = new AlertDialog.Builder(this).create();
	    alert.setTitle("Aviso");
	    alert.setIcon(R.drawable.ic_warning);
	    alert.setMessage(mensagem);
	    alert.setButton(DialogInterface.BUTTON1,"OK",
	    	new DialogInterface.OnClickListener() {
	    		public void onClick(DialogInterface dialog, int which) {
					finish();
	    		}
	    	}
	    );
	    alert.show();
	}

	private void ativarOnline(){
		String deviceActivationURL;
		// Inputs and buttons are disabled first so a second request cannot start while one is
		// pending.
		enableInfo(false);
		Button btnSrv1 = (Button) findViewById(R.id.btnAtivarOnlineSrv1);
		btnSrv1.setEnabled(false);
		Button btnSrv2 = (Button) findViewById(R.id.btnAtivarOnlineSrv2);
		btnSrv2.setEnabled(false);
		Button btnSrv3 = (Button) findViewById(R.id.btnAtivarOnlineSrv3);
		btnSrv3.setEnabled(false);
		
        // Not cancelable; it stays on screen until one of the callbacks dismisses it.
        pDialog = new ProgressDialog(this);
        pDialog.setMessage("Conectando com o servidor.\nPor favor aguarde...");
        pDialog.setCancelable(false);
        pDialog.show();

		// The CNPJ is sent hex-encoded in the info query parameter.
		String sHexCNPJ = myTools.convertStringToHex(sCNPJ);
		// srv 1 uses HTTPS, 2 the same host over HTTP, and any other value a third host on port
		// 8098.
		if(srv == 1){
			deviceActivationURL = "https://activation.example/chkenterprise.php?info=" + sHexCNPJ;
		}else if(srv == 2){
			deviceActivationURL = "http://activation.example/chkenterprise.php?info=" + sHexCNPJ;
		}else{
			deviceActivationURL = "http://customer-server.example:8098/chkenterprise.php?info=" + sHexCNPJ;
		}
		
		AsyncHttpClient client = new AsyncHttpClient();
		client.get(deviceActivationURL, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String response) {
				System.out.println(response);
				if(pDialog.isShowing()){
					pDialog.dismiss();
				}
				// An empty reply is reported as a connection problem, and "UNKNOW" as a CNPJ not
				// registered on the servers.
				if(response.length()==0){
					myTools.aviso("Não foi possível realizar a ativação.\nVerifique sua conexão e tente novamente por favor.");
				}else{
					if(response.equals("UNKNOW")){
						 myTools.aviso("Empresa não registrada nos servidores da Acme.\nPor favor verifique o CNPJ.");
					}else{
				        String reg = myTools.convertHexToString(response);
					 	Log.i("pocketreceiver reg", reg);
					    // Splits on runs of '|', so an empty field between two pipes is dropped
					    // and later fields shift down one index.
					    String delims = "[|]+";
					    String[] tokens = reg.split(delims);
					    
						Log.i(TAG, "Tokens n: " + tokens.length);
					    // Exactly six fields are required; tokens 0, 1, 3, 4 and 5 go to company
					    // name, FTP folder, activation date, expiry date and acronym.
					    if(tokens.length == 6){
							for(int i=0;i<tokens.length;i++){
								Log.i(TAG, i + " = " + tokens[i]);
							}
							myPrefs.setEmpresaRazao(tokens[0]);
							myPrefs.setRecebedorPastaFTP(tokens[1]);
							myPrefs.setDataAtivacao(tokens[3]);
							myPrefs.setDataValidade(tokens[4]);
							myPrefs.setEmpresaSigla(tokens[5]);

							// Redraws the form so the new company name and activation date appear.
							showInfo();
	                      	myTools.aviso("Ativação realizada.");
					    }else{
							myTools.msgerro("Informações de ativação inconsistentes.\nVerifique se não existe uma atualização para o app.\nCaso contrário, contate o suporte.");
					    }
					}
				}
				// Re-enabled on every success path, including empty, unknown and inconsistent
				// replies.
				Button btnSrv1 = (Button) findViewById(R.id.btnAtivarOnlineSrv1);
				btnSrv1.setEnabled(true);
				Button btnSrv2 = (Button) findViewById(R.id.btnAtivarOnlineSrv2);
				btnSrv2.setEnabled(true);
				Button btnSrv3 = (Button) findViewById(R.id.btnAtivarOnlineSrv3);
				btnSrv3.setEnabled(true);
				enableInfo(true);
			}
			
			@Override
			public void onFailure(Throwable e, String response) {
				if(pDialog.isShowing()){
					pDialog.dismiss();
				}
				myTools.msgerro("Não foi possível efetuar a ativação.");
				Button btnSrv1 = (Button) findViewById(R.id.btnAtivarOnlineSrv1);
				btnSrv1.setEnabled(true);
				Button btnSrv2 = (Button) findViewById(R.id.btnAtivarOnlineSrv2);
				btnSrv2.setEnabled(true);
				Button btnSrv3 = (Button) findViewById(R.id.btnAtivarOnlineSrv3);
				btnSrv3.setEnabled(true);
				enableInfo(true);
			}
			
		});
	}
}
