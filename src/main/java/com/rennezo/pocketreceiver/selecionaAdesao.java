/*
 * Lets the user pick one of three fixed adesão options from a spinner and hands the choice back to
 * the caller. Position 0 is a placeholder, so Gravar needs a later position before it opens a
 * confirmation dialog. Only "Sim" finishes, with result code 1 and the chosen label in the
 * "ADESAO" extra. Cancelar finishes with code 0 and no extra, while "Não" in the dialog only
 * resets the selection and keeps the screen open.
 */
package com.rennezo.pocketreceiver;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

public class selecionaAdesao extends Activity implements View.OnClickListener {
	private Spinner spinner1;
	/**
	 * Spinner position that was confirmed; 0 means none.
	 */
	private int idSelAdesao = 0;
	/**
	 * Used as the result code: 1 when an option was chosen, 0 otherwise (0 is also
	 * RESULT_CANCELED).
	 */
	private int statusSel = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.seladesao);

		spinner1 = (Spinner) findViewById(R.id.selAdesaoSpinner);
		addItemsOnSpinner1();

        View btn = findViewById(R.id.btnGravarAdesao);
        btn.setOnClickListener(this);
        
        btn = findViewById(R.id.btnCancelarAdesao);
        btn.setOnClickListener(this);
        
	}

	// add items into spinner dynamically
	public void addItemsOnSpinner1() {
		List<String> listaadesao = new ArrayList<String>();
		// Placeholder at position 0, which onClick refuses to accept.
		listaadesao.add(" Selecione");
		
		listaadesao.add("1) R$59,00 Ala Prever");
		listaadesao.add("2) R$59,00 Cremação");
		listaadesao.add("3) R$59,00 Ala Prever VG");
		
		ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, listaadesao);
		dataAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner1.setAdapter(dataAdapter);
	}

	private void confirmarAdesao() {
		String sItem = spinner1.getItemAtPosition(idSelAdesao).toString();
		AlertDialog.Builder alert = new AlertDialog.Builder(this);

		alert.setTitle("Selecione");
		alert.setIcon(R.drawable.ic_question);
		// The message cuts the label at fixed positions, so every label must keep the same layout.
		// For "1) R$59,00 Ala Prever", substring(10) gives " Ala Prever" and substring(3, 11)
		// gives "R$59,00 ".
		alert.setMessage("Deseja incluir recibo de Adesão a " + sItem.substring(10) + " por "
				+ sItem.substring(3, 11) + "?");

		alert.setPositiveButton("Sim, Incluir!",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						retornar();
					}
				});

		alert.setNegativeButton("Não", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				statusSel = 0;
				idSelAdesao = 0;
			}
		});

		alert.show();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case (R.id.btnGravarAdesao) : {
				if (this.spinner1.getSelectedItemPosition() > 0) {
					statusSel = 1;
					idSelAdesao = this.spinner1.getSelectedItemPosition();
					confirmarAdesao();
				} else {
					Toast.makeText(this, "Por favor selecione uma opção.", Toast.LENGTH_SHORT).show();
				}
				break;
			}
			case (R.id.btnCancelarAdesao) : {
				statusSel = 0;
				idSelAdesao = 0;
				retornar();
				break;
			}
		}
	}

	private void retornar() {
		Intent in = new Intent();
		// The label is read again by idSelAdesao, because only the position is kept.
		if (statusSel == 1) {
			String sAdesao = spinner1.getItemAtPosition(idSelAdesao)
					.toString();
			in.putExtra("ADESAO", sAdesao);
		}
		setResult(statusSel, in);

		finish();
	}

}
