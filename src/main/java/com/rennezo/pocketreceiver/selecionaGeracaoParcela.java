/*
 * Lets the user pick a number of parcelas, from 1 to 36, among the options the caller sends as
 * extras, and returns the choice. onCreate copies 36 slots of VALORnn, DESCnn and REFERnn extras
 * into three arrays. preencheLista turns every slot whose VALOR is not "none" into a spinner label
 * that starts with its two-digit count, and retornar reads that count back to find the slot.
 * Gravar finishes with result code 1 and the PARCELAS, VALOR and REF-FAIXA extras; Cancelar
 * finishes with code 0 and no extras.
 */
package com.rennezo.pocketreceiver;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

public class selecionaGeracaoParcela extends Activity implements View.OnClickListener {
	private Spinner spinner1;
	private int idSelParc = 0;
	private int statusSel = 0;
	/**
	 * Index i of each array holds the slot for i+1 parcelas.
	 */
	private String[] strVal = new String[36];
	private String[] strValDesc = new String[36];
	private String[] strRef = new String[36];

        
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.selgerarparcelas);
		
		// Get extras from the calling activity.
		Bundle extras = getIntent().getExtras();

		spinner1 = (Spinner) findViewById(R.id.selParcelasSpinner);
		if(extras != null) {
			for (int i=0; i<strVal.length; i++) {
				String sIndice = String.valueOf(i+1);
				// Pads the key suffix to two digits: i=0 gives "01", i=8 gives "09" and i=9 gives
				// "10".
				if (i<9) sIndice = "0"+sIndice;
				strVal[i] = extras.getString("VALOR"+sIndice);
				strValDesc[i] = extras.getString("DESC"+sIndice);
				strRef[i] = extras.getString("REFER"+sIndice);
			}
			// The spinner gets an adapter only when extras are present.
			addItemsOnSpinner1();
		}

        View btn = findViewById(R.id.btnGravar);
        btn.setOnClickListener(this);
        
        btn = findViewById(R.id.btnCancelar);
        btn.setOnClickListener(this);
		
	}

	private void preencheLista(List<String> lista) {
	
		for (int i=0; i<strVal.length; i++) {
			if (!strVal[i].equals("none")) {
				String opcao = String.valueOf(i+1)+" parcelas: "+strValDesc[i];
				String sParc;
				// Slot 0 label: "01 parc.: ", then the description from its third character on,
				// then " Ref. " and the REFER text.
				if (i==0) lista.add("01 parc.: "+strValDesc[i].substring(2)+" Ref. "+this.strRef[i]);
				else {
					sParc = "";
					// Padding keeps every label starting with two digits ("02" to "09", then "10"
					// to "36"), which retornar depends on.
					if (i<9) sParc+="0";
					// When REFER contains "a", the text after its first "a" is appended after "
					// até "; for example, a reference "XaY" adds " até Y".
					if (this.strRef[i].indexOf("a")>-1) { // ref. faixa
						String sRef = this.strRef[i].substring(this.strRef[i].indexOf("a")+1);
						sParc+=String.valueOf(i+1)+" parc.: "+strValDesc[i].substring(2)+" até "+sRef;
					}
					else
						sParc+=String.valueOf(i+1)+" parc.: "+strValDesc[i].substring(2);
					lista.add(sParc);
				}
			}
		}
		
	}
	
	// add items into spinner dynamically
	public void addItemsOnSpinner1() {
		List<String> listaparcelas = new ArrayList<String>();
		listaparcelas.add(" < Selecione > ");
		
		preencheLista(listaparcelas);

		ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, listaparcelas);
		dataAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner1.setAdapter(dataAdapter);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case (R.id.btnCancelar) : {
				statusSel = 0;
				idSelParc = 0;
				retornar();
				break;
			}
			case (R.id.btnGravar) : {
				// Position 0 is the " < Selecione > " placeholder.
				if (this.spinner1.getSelectedItemPosition() > 0) {
					statusSel = 1;
					idSelParc = this.spinner1.getSelectedItemPosition();
					retornar();
				} else {
					Toast.makeText(this, "Por favor selecione uma opção.", Toast.LENGTH_SHORT).show();
				}
				break;
			}
		}
	}

	private void retornar() {
		Intent in = new Intent();
		if (statusSel == 1) {
			// The first two characters of each label are its padded count; for example, "05 parc.:
			// ..." gives "05".
			String sparcs = spinner1.getItemAtPosition(idSelParc)
					.toString().substring(0, 2);
			in.putExtra("PARCELAS", sparcs);
			// The count gives the slot, e.g. "05" is slot 4, as slots marked "none" are not listed.
			in.putExtra("VALOR", strValDesc[Integer.parseInt(sparcs) - 1]);
			// REF-FAIXA carries the slot's REFER text, just as VALOR carries its DESC text.
			in.putExtra("REF-FAIXA", strRef[Integer.parseInt(sparcs) - 1]);
		}
		setResult(statusSel, in);

		finish();
	}

}
