package com.rennezo.pocketreceiver;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Collects the itinerary filters and passes them as extras to AssocListaItinerario.
 */
public class ItinerarioFiltro extends Activity implements View.OnClickListener {
	
	private Spinner spinner1;
	private CheckBox chkVisitados;
	private CheckBox chkNaoVisitados;
	private TextView txtEndereco;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
         
        super.onCreate(savedInstanceState);
        setContentView(R.layout.filtroitinerario);
        
        spinner1 = (Spinner) findViewById(R.id.itinerarioAreaSpinner);
        
        txtEndereco = (TextView) findViewById(R.id.edtEndereco);
        
        chkVisitados = (CheckBox) findViewById(R.id.chkVisitados);
        // Both boxes start checked so that, by default, visited and not visited entries are both
        // requested.
        chkVisitados.setChecked(true);
        
        chkNaoVisitados = (CheckBox) findViewById(R.id.chkNaoVisitados);
        chkNaoVisitados.setChecked(true);
        
        addItemsOnSpinner1();
        
        View btn = findViewById(R.id.btnProcurar);
        btn.setOnClickListener(this);
        
        btn = findViewById( R.id.btnCancelar );
        btn.setOnClickListener(this);
	}

	public void addItemsOnSpinner1() {
		
		// a posição 0 fica reservada para o texto de seleção
		
		List<String> listaareas = new ArrayList<String>(); 
		// Position 0 is this placeholder, so real areas start at position 1.
		listaareas.add(" < Selecione > ");

		Main.reposit_cob.preencheAreasItinerario(listaareas);
				
		ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,
			android.R.layout.simple_spinner_item, listaareas);
		
		dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner1.setAdapter(dataAdapter);

	}
	

	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		
		case R.id.btnCancelar:
			
			this.finish();
			break;
			
		// A position of 0 or less covers both the placeholder and no selection at all (-1).
		case R.id.btnProcurar:

			// Verificar se o usuario selecionou uma area para pesquisar
			
			if ( spinner1.getSelectedItemPosition() <= 0 ) {

				Toast.makeText(ItinerarioFiltro.this, "Por favor selecione a área desejada."
						, Toast.LENGTH_SHORT).show();
			
			} else {

				// identificar o codigo da área
				
				int idSelArea = spinner1.getSelectedItemPosition();
				
				String area = spinner1.getItemAtPosition(idSelArea).toString();
				
				// Each area item must contain " - "; the code is the text before the first one,
				// e.g. "12 - Centro" gives "12".
				int posicao = area.indexOf(" - ");

				String codarea = area.substring(0,posicao);
				
				// guardar o endereço digitado pelo usuário
				Locale ptBr = new Locale( "pt", "BR" );
				// Trimmed and uppercased with pt-BR rules, e.g. " rua são joão " becomes "RUA SÃO
				// JOÃO".
				String endereco = txtEndereco.getText().toString().trim().toUpperCase( ptBr );
										
				// carregar a activity onde os dados serão apresentados para o usuário
				Intent it = new Intent(ItinerarioFiltro.this, AssocListaItinerario.class);
				
				// repassar o código da área de trabalho via extra
				it.putExtra( "area", codarea );

				// repassar o endereço via extra
				it.putExtra( "endereco", endereco );
				
				// repassar o estado do check box nos intents
				it.putExtra( "Visitados", chkVisitados.isChecked() );
				// The flags are passed as they are; unchecking both is not blocked here.
				it.putExtra( "NaoVisitados", chkNaoVisitados.isChecked() );

				// iniciar a activity
				startActivity(it);
				
			}
			
			break;
		}
		
	}

}
