/*
 * Activity that lets the user view and save app settings kept in the shared preferences file named
 * by PREF_IDENTIFICACAO. onCreate reads each flag, stored as "S" or "N", and the printer id, then
 * sets the matching checkboxes. Gravar writes every box back and closes, but refuses to save when
 * more than one of the four printer boxes is checked; Voltar and Back close without saving. The
 * four printer boxes map to a single preference string.
 */
package com.rennezo.pocketreceiver;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;

public class Preferencias extends Activity implements View.OnClickListener {
	
	/**
	 * Set in onCreate and used by gravar for iif and warnings.
	 */
	private static MyTools mt;
	
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.preferences);
		
		mt = new MyTools(this);
		
		// Mode 0 is MODE_PRIVATE.
		SharedPreferences pref = getSharedPreferences(getString(R.string.PREF_IDENTIFICACAO), 0);
		
		// Defaults apply when a key is absent: Bluetooth and Wi-Fi management on, the other flags
		// off, printer "none".
		final String mngBluetooth = pref.getString(getString(R.string.PREF_MNG_BLUETOOTH), "S");
		final String mngWifi = pref.getString(getString(R.string.PREF_MNG_WIFI), "S");
		final String wifiOnly = pref.getString(getString(R.string.PREF_WIFI_ONLY), "N");
		final String manualsend = pref.getString(getString(R.string.PREF_MANUAL_SEND), "N");
		final String homolog = pref.getString(getString(R.string.PREF_HOMOLOGATION_ENV), "N");
		final String prn = pref.getString(getString(R.string.PREF_BLUETOOTH_PRINTER), "none");
		final String recibounif = pref.getString(getString(R.string.PREF_UNIFIED_RECEIPT), "N");
		
		final CheckBox chkBluetooth = (CheckBox) findViewById(R.id.chkPrefBluetooth);
		// Any stored value other than "S" leaves the box unchecked.
		chkBluetooth.setChecked(mngBluetooth.equals("S"));
		
		final CheckBox chkWiFi = (CheckBox) findViewById(R.id.chkPrefWiFi);
		chkWiFi.setChecked(mngWifi.equals("S"));
		
		final CheckBox chkWiFiOnly = (CheckBox) findViewById(R.id.chkPrefWiFiOnly);
		chkWiFiOnly.setChecked(wifiOnly.equals("S"));
		
		final CheckBox chkManualSend = (CheckBox) findViewById(R.id.chkPrefManualSend);
		chkManualSend.setChecked(manualsend.equals("S"));
		
		final CheckBox chkHomologation = (CheckBox) findViewById(R.id.chkPrefHomologation);
		chkHomologation.setChecked(homolog.equals("S"));
		
		final CheckBox chkUnifiedReceipt = (CheckBox) findViewById(R.id.chkPrefUnifiedReceipt);
		chkUnifiedReceipt.setChecked(recibounif.equals("S"));
		
		// Since prn holds one id, at most one printer box starts checked; "none" or an unknown id
		// leaves all four unchecked.
		final CheckBox chkDPP250 = (CheckBox) findViewById(R.id.chkPrefDPP250);
		chkDPP250.setChecked(prn.equals("dpp250"));
		
		final CheckBox chkDPP350 = (CheckBox) findViewById(R.id.chkPrefDPP350);
		chkDPP350.setChecked(prn.equals("dpp350"));
		
		final CheckBox chkBTPRN = (CheckBox) findViewById(R.id.chkPrefBTPRN);
		chkBTPRN.setChecked(prn.equals("btprn"));
		
		final CheckBox chkBBP25M = (CheckBox) findViewById(R.id.chkPrefBBP25M);
		chkBBP25M.setChecked(prn.equals("bbp25m"));

		final Button btnGravar = (Button) findViewById(R.id.btnPrefGravar);
		btnGravar.setOnClickListener(this);
		
		final Button btnVoltar = (Button) findViewById(R.id.btnPrefVoltar);
		btnVoltar.setOnClickListener(this);
	}
	
	@Override
	public void onBackPressed() {
		// super.onBackPressed also finishes the activity; either way nothing is saved.
		finish();
		super.onBackPressed();
	}

	public void onClick(View v) {
		// Only the two buttons register this listener; other ids fall through the switch.
		switch(v.getId()){
			case R.id.btnPrefVoltar:
				// Closes without writing, so any checkbox changes are lost.
				finish();
				break;

			case R.id.btnPrefGravar:
				gravar();
				break;
		}
	}
	
	/**
	 * Counts the checked printer boxes in imp; prn keeps the last checked one. Example: only
	 * DPP350 checked gives imp 1 and "dpp350"; none checked gives "none"; DPP250 plus BTPRN gives
	 * imp 2.
	 */
	private void gravar() {
		String prn = "none";
		int imp = 0;
		
		final CheckBox chkDPP250 = (CheckBox) findViewById(R.id.chkPrefDPP250);
		if (chkDPP250.isChecked()) {
			imp++;
			prn = "dpp250";
		}
		
		final CheckBox chkDPP350 = (CheckBox) findViewById(R.id.chkPrefDPP350);
		if (chkDPP350.isChecked()) {
			imp++;
			prn = "dpp350";
		}
		
		final CheckBox chkBTPRN = (CheckBox) findViewById(R.id.chkPrefBTPRN);
		if (chkBTPRN.isChecked()) {
			imp++;
			prn = "btprn";
		}
		
		final CheckBox chkBBP25M = (CheckBox) findViewById(R.id.chkPrefBBP25M);
		if (chkBBP25M.isChecked()) {
			imp++;
			prn = "bbp25m";
		}
		
		// With two or more printers checked nothing is written and the activity stays open so the
		// user can correct it.
		if (imp > 1)
			mt.aviso("Selecione apenas um tipo de impressora.");
		else {
			final SharedPreferences pref = getSharedPreferences(getString(R.string.PREF_IDENTIFICACAO), 0);
			final SharedPreferences.Editor editor = pref.edit();
			
			final CheckBox chkBluetooth = (CheckBox) findViewById(R.id.chkPrefBluetooth);
			editor.putString(getString(R.string.PREF_MNG_BLUETOOTH), mt.iif(chkBluetooth.isChecked(), "S", "N"));
			
			final CheckBox chkWiFi = (CheckBox) findViewById(R.id.chkPrefWiFi);
			editor.putString(getString(R.string.PREF_MNG_WIFI), mt.iif(chkWiFi.isChecked(), "S", "N"));
			
			final CheckBox chkWiFiOnly = (CheckBox) findViewById(R.id.chkPrefWiFiOnly);
			editor.putString(getString(R.string.PREF_WIFI_ONLY), mt.iif(chkWiFiOnly.isChecked(), "S", "N"));
			
			final CheckBox chkManualSend = (CheckBox) findViewById(R.id.chkPrefManualSend);
			editor.putString(getString(R.string.PREF_MANUAL_SEND), mt.iif(chkManualSend.isChecked(), "S", "N"));
			
			final CheckBox chkHomologation = (CheckBox) findViewById(R.id.chkPrefHomologation);
			editor.putString(getString(R.string.PREF_HOMOLOGATION_ENV), mt.iif(chkHomologation.isChecked(), "S", "N"));
			
			final CheckBox chkUnifiedReceipt = (CheckBox) findViewById(R.id.chkPrefUnifiedReceipt);
			editor.putString(getString(R.string.PREF_UNIFIED_RECEIPT), mt.iif(chkUnifiedReceipt.isChecked(), "S", "N"));
		
			editor.putString(getString(R.string.PREF_BLUETOOTH_PRINTER), prn);
			
			// commit writes synchronously, so the values are on disk before finish closes the
			// screen.
			editor.commit();
			
			finish();
		}
	}

}
