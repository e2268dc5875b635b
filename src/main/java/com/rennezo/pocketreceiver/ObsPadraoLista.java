package com.rennezo.pocketreceiver;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import java.util.List;

public class ObsPadraoLista extends Activity implements AdapterView.OnItemSelectedListener
{
	private String item = "";
	private int obsSel = 0;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.obspadraolista);

		Spinner spinner = (Spinner) findViewById(R.id.refspinner);
		spinner.setOnItemSelectedListener(this);

		// Spinner Drop down elements
		List<String> myobs = Main.reposit_cob.getObsPadrao();

		// Creating adapter for spinner
		ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, myobs);

		// Drop down layout style - list view with radio button
		dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		// attaching data adapter to spinner
		spinner.setAdapter(dataAdapter);
	}

	public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
	{
		if (position > 0)
		{
			item = parent.getItemAtPosition(position).toString();
			obsSel = 1;
			retornar();
		}
	}

	public void onNothingSelected(AdapterView<?> parent) {}

	// Devolve a observação selecionada e encerra a activity
	private void retornar()
	{
		Intent in = new Intent();
		// Passa dados entre activitys
		if (obsSel == 1)
			in.putExtra("selref", item);
		setResult(obsSel, in);
		finish();
	}
}
