/*
 * Screen with four buttons: load data from the web, load over the local Wi-Fi network, load from
 * the memory card, or go back. Before any load, verificaBaixas blocks the user while baixas,
 * visits or avulsos exist but are not synchronized, and otherwise writes them to a backup file.
 * The web and local loads start child activities for a result. A result code of 1 from a child
 * makes this screen finish with 1 as well, passing the close on to whichever screen opened it.
 */
package com.rennezo.pocketreceiver;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

/**
 * classe para carregar dados
 * 
 */

public class CarregarDados extends Activity implements View.OnClickListener {

	private static final String BAK_VISITS_FILENAME = "pocketreceiver_visits.bak";

	private static final String TAG = "pocketreceiver";
	private MyTools mt;
	/**
	 * Built when the activity object is constructed, before onCreate has run.
	 */
	private MyPrefs mp = new MyPrefs(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.carregardados);

		mt = new MyTools(this);

		View btn = findViewById(R.id.btnCarregarWeb);
		btn.setOnClickListener(this);
		btn = findViewById(R.id.btnCarregarManual);
		btn.setOnClickListener(this);
		btn = findViewById(R.id.btnCarregarLocal);
		btn.setOnClickListener(this);
		btn = findViewById(R.id.btnCarregarVoltar);
		btn.setOnClickListener(this);
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		case R.id.btnCarregarWeb: {
			// Each load button runs verificaBaixas first; when it fails, it has already shown its
			// own message, so the click stops here.
			if (!verificaBaixas()) {
				return;
			}
			if (mp.empresaDefinida(true)) {
				if (mp.empresaOnlineLiberado(true)) {
					// Online on Wi-Fi loads at once, online on mobile data first offers Wi-Fi, and
					// online on anything else loads at once. When offline, it offers to turn Wi-Fi
					// on instead of loading.
					if (mt.isOnline()) {
						if (mt.isWiFi())
							webLoad();
						else if (mt.isMobile())
							askUseWifi();
						else
							webLoad();
					} else {
						noConnectionAskUseWifi();
					}
				}
			}
		}
			break;

		case R.id.btnCarregarLocal: {
			if (!verificaBaixas()) {
				return;
			}
			// Local loading needs Wi-Fi itself, so any other state, even mobile data, leads to the
			// prompt.
			if (mt.isWiFi()) {
				redeLocalLoad();
			} else {
				noConnectionAskUseWifi();
			}
		}
			break;

		case R.id.btnCarregarManual: {
			Log.i(TAG, "Clicou no botão " + getString(R.string.manual_suporte));
			if (!verificaBaixas()) {
				return;
			}
			sdcardLoad();
		}
			break;

		case R.id.btnCarregarVoltar: {
			finish();
		}
			break;

		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		Log.i(TAG,
				"resultCode da onActivityResult de Debitos = " + resultCode);
		super.onActivityResult(requestCode, resultCode, data);

		// Result code 1 is what killActivity sets, as CarregarRedeLocal does after a download, so
		// this screen closes too and passes the same code up.
		if (resultCode == 1) {
			killActivity();
		}
	}

	private void killActivity() {
		Intent in = new Intent();
		this.setResult(1, in);
		finish();
	}

	/**
	 * verifica se a baixas foram enviadas
	 * 
	 * @return indicador de baixas já enviadas
	 */
	private boolean verificaBaixas() {
		ManageFile mf = new ManageFile(this);
		long baixado = Main.reposit_cob.cobradorBaixado(1L);
		long visitas = Main.reposit_cob.NumVisitas();
		long avulsos = Main.reposit_cob.NumAvulsos();
		long sincronizado = Main.reposit_cob.cobradorSincronizado(1L);

		// Example: visitas = 3 with sincronizado = 0 blocks the load; visitas = 3 with
		// sincronizado = 1 writes the backup first. When all three counts are 0, it returns true
		// with no backup.
		if (baixado > 0 || avulsos > 0 || visitas > 0) {
			if (sincronizado <= 0) {
				mt.toast("Baixas ainda não foram descarregadas!");
				return false;
			} else {
				mf.getStateSDcard();
				if (!mf.isSdCardAvailable() || !mf.isSdCardWritableReadable()) {
					mt.longtoast("O cartão de memória não está acessivel.");
					return false;
				}

				String sIMEI = mt.getDeviceIMEI();
				String sMAC = mt.getMACAddress();
				String sFabricante = mt.getDeviceName();
				String sAndroidVer = mt.getAndroidVersion();
				String sResolucao = mt.getDeviceResolution();

				String sInfo = (sFabricante + '|' + sAndroidVer + '|'
						+ sResolucao);
				// The identifier given to geraBaixas is IMEI and MAC joined with '|' and
				// hex-encoded; the hardware info is joined the same way but stays plain text.
				sIMEI = mt.convertStringToHex(sIMEI + '|' + sMAC);

				// The load proceeds only when the backup file is written; a failed write returns
				// false and no load starts.
				if (mf.WriteFile(
						BAK_VISITS_FILENAME,
						Main.reposit_cob.geraBaixas(sIMEI, mt.getAppVersionName(), 
								mt.getAppVersionCode(),	sInfo))) {
					return true;
				} else {
					mt.toast("Não foi possívier gerar o backup das visitas/baixas.");
					return false;
				}
			}
		}
		return true;
	}

	@SuppressWarnings("deprecation")
	private void webLoad() {
		// Request code 0 is never checked, because onActivityResult reacts only to the result
		// code.
		int requestLoadData = 0;
		Intent i = new Intent(this, CarregarWeb.class);
		startActivityForResult(i, requestLoadData);
	}

	@SuppressWarnings("deprecation")
	private void redeLocalLoad() {
		int requestLoadData = 0;
		Intent i = new Intent(this, CarregarRedeLocal.class);
		startActivityForResult(i, requestLoadData);
	}

	/**
	 * The OK button calls killActivity, so closing this alert ends the screen with result code 1.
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

	private void sdcardLoad() {
		ManageFile mf = new ManageFile(this);
		if (!mt.sdcardAvailable()) {
			mt.aviso("O cartão não está disponível!\nFavor verificá-lo.");
		} else {
			// Only a successful import shows the closing alert; on failure nothing more is shown
			// here.
			if (mf.loadDatabaseFromSDCard(this, "")) {
				msgQuit("Banco de dados importado do cartão de memória!");
			}
		}
	}

	private void askloadUseMobile() {
		Log.i(TAG, "pergunta se carrega usando a conexão móvel");
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(
				"Deseja carregar dados usando a conexão móvel?")
				.setIcon(R.drawable.ic_question).setCancelable(false)
				.setPositiveButton(" Sim ", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						webLoad();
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

	private void noConnectionAskUseWifi() {
		Log.i(TAG, "sem conexao ativa, pergunta se deseja ativar o wifi");
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(
				mt.iif(mt.isAirplaneModeOn(this), "Modo avião está ativo",
						"Nenhuma conexão está ativa")
						+ ".\nDeseja ligar o wifi?")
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
	 * Yes only turns Wi-Fi on and starts no load. No leads to askloadUseMobile, whose Yes starts
	 * webLoad over mobile data.
	 */
	private void askUseWifi() {
		Log.i(TAG, "usando conexão movel, pergunta se deseja ativar o wifi");
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("A conexão wifi não está ativa.\nDeseja ativa-la para reduzir o uso da conexão móvel?")
				.setIcon(R.drawable.ic_question).setCancelable(false)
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

	@Override
	public void onBackPressed() {
		finish();
		super.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Wi-Fi is switched off again only when MyTools reports that it needs to be.
		if (mt.wifiTurnOffNeeded()) {
			Log.d(TAG, "Desligando o wifi...");
			mt.wifiTurnOff(false);
		}
	}

}
