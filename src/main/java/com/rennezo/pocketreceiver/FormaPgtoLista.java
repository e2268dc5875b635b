package com.rennezo.pocketreceiver;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Lets the user pick a payment form and, for card payments, a brand and an authentication code,
 * then returns the choice to the caller as the activity result.
 */
public class FormaPgtoLista extends Activity implements View.OnClickListener {
	
	private Spinner spinner1, spinner2;
	private EditText edtautenticacao;
	private MyTools mt;
	private int idSelPgto=0;
	private int idSelBand=0;
	private String item = "";
	private String autenticacao="";
	/**
	 * 1 returns the selection and 0 returns a cancel. The value goes straight to setResult.
	 */
	private int statusSel;
	
	@Override  
    public void onCreate(Bundle savedInstanceState) {  
      super.onCreate(savedInstanceState);  
      this.setContentView(R.layout.formapgtolista);
      
      // obtemos uma referência para o spinner 
      spinner1 = (Spinner) findViewById(R.id.fpgtoFormaSpinner);
      spinner2 = (Spinner) findViewById(R.id.fpgtoBandeiraSpinner);
      edtautenticacao = (EditText) findViewById(R.id.edtAutenticacao);

      statusSel = 0;
  	
      mt = new MyTools(this);
      
      // Preenchendo o spinner com os valores
      addItemsOnSpinner1();
      addItemsOnSpinner2();
  	
      View btn = findViewById(R.id.btnGravar);
      btn.setOnClickListener(this);
      btn = findViewById(R.id.btnCancelar);
      btn.setOnClickListener(this);
    }
	
	// ==========================Lista Forma de Pagamento
	public void addItemsOnSpinner1() {

		// Lista de opções 
		List<String> listaformapgto = new ArrayList<String>();  
		// Placeholder at position 0, so real options start at position 1 and position 0 means
		// nothing was picked.
		listaformapgto.add(" < Selecione > ");    		
		Main.reposit_cob.preencheFormaPgto(listaformapgto);
		// Criando um ArrayAdapter usando um padrão de layout da classe R do android com as opções
		ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,
		android.R.layout.simple_spinner_item, listaformapgto);
	
		// Especificando o padrão de layout do spinner1 
		dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		
		// Colocando o adapter no spinner1
		spinner1.setAdapter(dataAdapter);
	}
	
	// ==========================Lista de bandeiras
	public void addItemsOnSpinner2() {

		// Lista de opções 
		List<String> listabandeira = new ArrayList<String>();  
		// Positions follow this order: 1 Visa, 2 Mastercard, 3 Elo. The position is returned as
		// pgtobandeira.
		listabandeira.add(" < Selecione > ");    		
		listabandeira.add(" Visa ");    		
		listabandeira.add(" Mastercard ");    		
		listabandeira.add(" Elo ");    		
		// Criando um ArrayAdapter usando um padrão de layout da classe R do android com as opções
		ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,
		android.R.layout.simple_spinner_item, listabandeira);
	
		// Especificando o padrão de layout do spinner2 
		dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		
		// Colocando o adapter no spinner2
		spinner2.setAdapter(dataAdapter);
	}
	// ==========================Trecho tratado na lista
	public void onClick(View v) {
		switch(v.getId()){
		  case R.id.btnGravar:
			// Also rejects -1, the position a spinner reports when nothing is selected.
			if(spinner1.getSelectedItemPosition()<=0){
				Toast.makeText(this, "Por favor selecione a forma de pagamento.", Toast.LENGTH_SHORT).show();
				return;
			}
			else{
				// The spinner position itself is returned as pgtoid, so the first option after the
				// placeholder gives 1.
				idSelPgto = spinner1.getSelectedItemPosition();
				item = spinner1.getItemAtPosition(idSelPgto).toString();
				// verificando a forma de pagamento selecionada
				idSelBand = spinner2.getSelectedItemPosition(); // 1~3 Visa, Mastercard, Elo
				// Cash and PIX skip brand and authentication; brand is forced to 0 and the code to
				// empty.
				if(item.equals("Dinheiro")||item.equals("PIX")){
					statusSel=1;
					idSelBand=0;
					autenticacao="";
					retornar();
				}
				else if(idSelBand<=0){
					Toast.makeText(this, "Por favor selecione a bandeira.", Toast.LENGTH_SHORT).show();
					return;
				}
				else{
					// pegar autenticação e gravar no recibo
					String txt = edtautenticacao.getText().toString().trim();				
					String data="2025-02-01", hoje="";
					Boolean erro=false;
					Date date=null,datehoje=null;
					hoje = mt.getCurrentSQLDate();
					// a partir de 2025-02-01 a autenticação é obrigatória
					SimpleDateFormat formato = new SimpleDateFormat("yyyy-MM-dd",java.util.Locale.CANADA_FRENCH);
					try {
						date = formato.parse(data);
					} 
					catch (ParseException e) {erro = true;}
					
					try {
						datehoje = formato.parse(hoje);
					} 
					catch (ParseException e) {erro = true;}
					
					// !erro is tested before compareTo, so a failed parse leaves a null date that
					// is never dereferenced.
					if(txt.length()==0 && !erro && datehoje.compareTo(date)>=0){
						mt.aviso("Autenticação deve ser informada.");
						return;
					}
					else if(txt.length()<6){
						mt.aviso("Autenticação deve ser informada.");
						return;
					}
					else autenticacao=txt.toUpperCase(); 
					statusSel=1;
					retornar();
				}
			}
		    break;
		  case R.id.btnCancelar:				  
				statusSel=0;
				idSelPgto = 0;
				idSelBand=0;
				item = "";
				retornar();
			    break; 
		  }
	}
	
	private void retornar(){
		Intent in = new Intent();
		if(statusSel==1){
			in.putExtra("pgtoid", idSelPgto);
			in.putExtra("pgtodesc", item);
			in.putExtra("pgtobandeira", idSelBand);
			in.putExtra("pgtoautenticacao", autenticacao);
		}	
		// 1 equals Activity.RESULT_FIRST_USER and 0 equals RESULT_CANCELED. Extras are attached
		// only on 1.
		setResult(statusSel,in);
		this.finish();
	}
	
}
