/*
 * Offers three ways to unload the visit and payment records, plus a back button, all routed
 * through onClick. The web and local-network routes open their own activities only when a suitable
 * connection is up. The manual route writes the record file here through ManageFile.
 */
package com.rennezo.pocketreceiver;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

/**
 * Descarrega a remessa: envia o registro das visitas/baixas pela web (SincronizarWeb), para o PC
 * na rede local (DescarregarRedeLocal) ou grava-o em arquivo para a transferência manual. Em
 * cada caminho, a remessa é marcada como descarregada depois do envio.
 */
public class DescarregarDados extends Activity implements View.OnClickListener {

	/**
	 * Same file name that DescarregarRedeLocal uses in its upload path.
	 */
	private static final String VISITS_FILENAME = "pocketreceiver_visits.txt";

	private MyTools mt;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.descarregardados);

		mt = new MyTools(this);

		View btn = findViewById(R.id.btnDescarregarWeb);
		btn.setOnClickListener(this);
		btn = findViewById(R.id.btnDescarregarWIFI);
		btn.setOnClickListener(this);
		btn = findViewById(R.id.btnDescarregarManual);
		btn.setOnClickListener(this);
		btn = findViewById(R.id.btnDescarregarVoltar);
		btn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnDescarregarWeb:
			if (mt.isOnline() || mt.isWiFi())
				startActivity(new Intent(this, SincronizarWeb.class));
			else
				mt.aviso("Conexão de internet não disponível. Verifique por favor.");
			break;
		case R.id.btnDescarregarWIFI:
			// The local-network route needs Wi-Fi specifically, since the PC is reached on the
			// Wi-Fi subnet.
			if (mt.isWiFi())
				startActivity(new Intent(this, DescarregarRedeLocal.class));
			else
				mt.aviso("O Wi-Fi não está conectado.\nConecte-o à rede do PC para descarregar.");
			break;
		case R.id.btnDescarregarManual:
			sdcardUnload();
			break;
		case R.id.btnDescarregarVoltar:
			finish();
			break;
		}
	}

	/**
	 * The remessa is marked as unloaded only after the file is written, so a failed write leaves
	 * it unmarked and the unload can be repeated.
	 */
	private void sdcardUnload() {
		ManageFile mf = new ManageFile(this);
		if (!mt.sdcardAvailable()) {
			mt.aviso("O cartão não está disponível!\nFavor verificá-lo.");
		} else if (mf.WriteFile(VISITS_FILENAME, SincronizarWeb.registroBaixas(mt))) {
			SincronizarWeb.marcaDescarregada();
			// The message names the app's external files directory followed by the file name.
			mt.aviso("Baixas gravadas no cartão de memória:\n" + getExternalFilesDir(null) + "/" + VISITS_FILENAME);
		} else {
			mt.aviso("Não foi possível gravar o arquivo das baixas.");
		}
	}

	@Override
	public void onBackPressed() {
		finish();
		super.onBackPressed();
	}
}
