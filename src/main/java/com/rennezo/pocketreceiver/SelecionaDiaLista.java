package com.rennezo.pocketreceiver;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.List;

/**
 * Picker for a payment day (1 to 31). It closes as soon as a day is chosen and returns it, as a
 * decimal string, in the extra "selday" with result 1 (RESULT_FIRST_USER), as AssocProcura expects.
 */
public class SelecionaDiaLista extends Activity implements AdapterView.OnItemSelectedListener {
	private int statusSel;
	private String item = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.selectday);

		Spinner spinner = (Spinner) findViewById(R.id.seldayspinner);
		spinner.setOnItemSelectedListener(this);

		List<String> dias = new ArrayList<String>();
		// Placeholder at position 0, ignored by onItemSelected.
		dias.add(" < Selecione > ");
		for (int i = 1; i <= 31; i++) {
			dias.add(String.valueOf(i));
		}

		ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, dias);
		dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(dataAdapter);
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		if (position > 0) {
			item = parent.getItemAtPosition(position).toString();
			statusSel = RESULT_FIRST_USER;
			retornar();
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> arg0) {

	}

	// Devolve o dia selecionado e encerra a activity
	private void retornar() {
		Intent in = new Intent();
		if (statusSel == RESULT_FIRST_USER) in.putExtra("selday", this.item);
		setResult(statusSel, in);
		finish();
	}
}
