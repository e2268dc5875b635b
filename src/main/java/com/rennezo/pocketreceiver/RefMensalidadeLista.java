/*
 * Lets the user pick a monthly reference from a spinner and returns it to the calling activity.
 * The list starts with a "< Selecione >" placeholder followed by the strings
 * Main.reposit_cob.getRefMensalidade gives for offsets -2 through 3. Choosing any entry after the
 * placeholder stores its text, sets result code 1 with that text under "selref", and finishes the
 * activity.
 */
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

public class RefMensalidadeLista extends Activity implements AdapterView.OnItemSelectedListener {
	private int statusSel;
	private String item = "";
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.refmensalidadelista);

        // Get spinner control
        Spinner spinner = (Spinner) findViewById(R.id.refspinner);

        // Set itemselected listener 
        spinner.setOnItemSelectedListener(this);

        // Spinner elements
        List<String> categories = new ArrayList<String>();
        categories.add(" < Selecione > ");
        // Six entries, one per offset from -2 to 3 in that order, placed after the placeholder.
        for (int i = -2; i <= 3; i++) {
        	categories.add(Main.reposit_cob.getRefMensalidade(i));
        }

        // Creating adapter for spinner
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, categories);

        // Drop down layout style - list view with radio button
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        // attaching data adapter to spinner
        spinner.setAdapter(dataAdapter);
	}
	 
	/**
	 * On selecting a spinner item
	 */
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		// Position 0 is the placeholder, so the selection the spinner reports when it is first
		// shown does nothing; only a real choice returns.
		if (position > 0) {
			item = parent.getItemAtPosition(position).toString();
			statusSel = 1;
			retornar();
		}
	}
	
	 @Override
	 public void onNothingSelected(AdapterView<?> arg0) {
	   
	 }	
	  
  	private void retornar() {
	  	Intent in = new Intent();
	  	if (statusSel==1) in.putExtra("selref", this.item);  	
	  	// Result code 1 equals Activity.RESULT_FIRST_USER. If the screen is left without a choice
	  	// this never runs, and the caller gets the default cancelled result.
	  	setResult(statusSel, in);
	  	finish();
    }	
}
