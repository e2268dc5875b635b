/*
 * Lets the user turn a monthly collection-day schedule on or off for one associate loaded by the
 * "_id" extra, then writes the change back through RepositorioAssociado. onCreate fills the
 * checkbox, day and note fields from the stored record, and locks them when the repository reports
 * collector 1 as synchronized. onClick validates the inputs and saves, and onActivityResult pastes
 * in a note picked in ObsPadraoLista. Saving a schedule moves status "0" to "6" with a fresh
 * status timestamp, while removing it returns "6" to "0". The caller gets result code 2 only after
 * a save.
 */
package com.rennezo.pocketreceiver;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import java.text.NumberFormat;
import java.util.Calendar;
import java.util.Locale;

public class AgendaIncluir extends Activity implements View.OnClickListener
{
	/**
	 * Request code for the ObsPadraoLista pick; SELECIONOU is the result code that list must
	 * return for the chosen text to be used.
	 */
	private static final int SELECIONA_OBS = 0;
	private static final int SELECIONOU = 1;
	private Long id;
	/**
	 * Static, and reassigned on every onCreate, so onClick always saves through the repository
	 * built for the latest instance.
	 */
	public static RepositorioAssociado reposit_assoc;
	private Associado associado;
	private CheckBox chkag;
	private EditText edtdia, edtobs;
	private int salvo=0; // 2 = sucesso, 0 = erro ou voltar, para retornar ao chamador responder
	
	@Override
	protected void onCreate(final Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.agendaincluir);
		
		reposit_assoc = new RepositorioAssociado(this);
	    id = null;
	    Bundle extras = getIntent().getExtras();
	    if (extras != null)
	    {
	    	id = extras.getLong("_id");
	    	
        	if (id != null)
        	{
        		associado = reposit_assoc.buscarAssociadoId(id);
        		chkag = (CheckBox)findViewById(R.id.chkInserirAgendaCob);
        		// The checkbox starts checked even for an associate with no schedule, so pressing
        		// Gravar without unchecking creates one; a stored day of 0 leaves the day field
        		// empty.
        		chkag.setChecked(true);
        		edtdia = (EditText)findViewById(R.id.edtDiaAgendamento);
        		if (associado.inseriragendacob>0)
        		{
        			edtdia.setText(String.valueOf(associado.inseriragendacob));
        		}
        		edtobs = (EditText)findViewById(R.id.edtIncAgendaObs);
        		edtobs.setText(associado.obscob);
        	}
	    }
        View btn = findViewById(R.id.btAgendaVoltar);
        btn.setOnClickListener(this);
        
        btn = findViewById(R.id.btAgendaGravar);
        btn.setOnClickListener(this);
        
        btn = findViewById(R.id.btnIncAgendaSelObs);
        if (btn!=null)
        {
            btn.setOnClickListener(this);
        }
        // When synchronized, the day, note and checkbox are locked; btn here is the note-picker
        // button found last, so Voltar and Gravar stay active.
        if (Main.reposit_cob.cobradorSincronizado(1L)==1)
        {
        	edtdia.setEnabled(false);
        	edtdia.setFocusable(false);
        	edtobs.setEnabled(false);
        	edtobs.setFocusable(false);
        	chkag.setEnabled(false);
        	btn.setEnabled(false);
        }		
	}
	
	@SuppressWarnings("deprecation")
	public void onClick(View v) 
	{
		MyTools mt = new MyTools(this);
		switch (v.getId()) 
		{
			case R.id.btAgendaVoltar:
				finish();
		        break;
		    case R.id.btAgendaGravar:
		    	// Unchecking clears every scheduling field and returns status "6" to "0", skipping
		    	// all the validation in the other branch.
		    	if (!chkag.isChecked())
		    	{
		    		associado.usaragenda = "N";
		    		associado.reagendado = "";
		    		associado.obscob = "";
		    		associado.inseriragendacob = 0;
		    		if (associado.status.equals("6"))
		    		{
		    			associado.status = "0";
		    		}
		    	}
		    	else
		    	{		    		
		    		
		    		int dia, mes, ano;
		    		
		    		if (edtdia.getText().length()>0)
		    		{
		    			long diaag = Integer.parseInt(edtdia.getText().toString());
		    			// Only 1 to 31 is accepted; for example, 32 shows a warning and keeps the
		    			// screen open without saving.
		    			if (diaag>=1 && diaag<=31)
		    			{
		    				associado.inseriragendacob = diaag;
		    			}
		    			else
		    			{
		    				mt.aviso("Dia deve ser definido entre 1 e 31");
		    				edtdia.requestFocus();
		    				return;
		    			}
		    		}
		    		else
		    		{
		    			mt.aviso("Dia deve ser definido.");
		    			edtdia.requestFocus();
		    			return;
		    		}
		    		
		    		Locale ptBr = new Locale("pt", "BR");
					// Trimmed, uppercased for pt-BR and stripped of accents before the length
					// checks, so the 5 to 50 character limits apply to the stored form.
					String obs = edtobs.getText().toString().trim().toUpperCase(ptBr);
					obs = mt.removeAcentos(obs);
					if (obs.length()==0)
		    		{
		    			edtobs.requestFocus();
		    			mt.aviso("Favor registrar observação.");
		    			return;
		    		}
		    		if (obs.length()>50 )
		    			{
		    				mt.aviso("Observação muito longa! Máximo 50 caracteres.\nVocê digitou: "+obs.length());
		    				edtobs.requestFocus();
		    				return;
		    			}
		    		if (obs.length()>0 && obs.length()<5 )
	    			{
	    				edtobs.requestFocus();
	    				mt.aviso("Obs muito curta, por favor digite algo mais significativo.");
	    				return;
	    			}
		    		
		    		Cobrador cob = Main.reposit_cob.buscarCobrador(1);
		    		// cria string de data para comparar com data sqlite 
		    		// no formato  ano - mes - dia
		    		// 			   0123 5  78
		    		String sData = cob.dataremessa.substring(6, 10) + "-"+ cob.dataremessa.substring(3, 5)+"-"+cob.dataremessa.substring(0, 2); 
		    		if (Main.reposit_cob.difDateSQLite(sData)<0)
		    		{
		    			mt.aviso("Data do aparelho é inferior a data da remessa.\nPor favor verifique e ajuste.");
		    			return;
		    		}
		    		associado.usaragenda = "S";
			        //formatação  yyyy-MM-dd 
			        NumberFormat nf = NumberFormat.getIntegerInstance();
			        // Pads to exactly two digits: zero-based month 2 becomes mes+1 = 3, formatted
			        // as "03", and hour 9 becomes "09"; the year is appended unformatted.
			        nf.setMinimumIntegerDigits(2);
			        nf.setMaximumIntegerDigits(2);
		    		associado.obscob = obs;
		    		associado.reagendado = "";
		    		// Only status "0" moves to "6"; any other status keeps its value and its old
		    		// status date and time.
		    		if (associado.status.equals("0"))
		    		{
		    			associado.status = "6";
		    			// muda data e hora da alteração de status
				    	ano = 0; mes = 0; dia = 0;
				    	int hh=0, mm=0;
				    	final Calendar c = Calendar.getInstance();
				        dia = c.get(Calendar.DAY_OF_MONTH);
				        mes = c.get(Calendar.MONTH);
				        ano = c.get(Calendar.YEAR);
				        hh = c.get(Calendar.HOUR_OF_DAY);
				        mm = c.get(Calendar.MINUTE);
				        // deixar no formato sqlite 
				        // yyyy-mm-dd
				        associado.datastatus = String.valueOf(ano)+"-"+nf.format(mes+1)+"-"+nf.format(dia);
						associado.horastatus = nf.format(hh)+":"+nf.format(mm);
		    		}
		    	}
	    		reposit_assoc.atualizar(associado);
		    	// Result 2 tells the caller a save happened; Voltar finishes without setting a
		    	// result, and back reports salvo, which is still 0.
		    	salvo=2;
		    	setResult(salvo, new Intent());
	    		finish();
		        break;
		    case R.id.btnIncAgendaSelObs:
		    	exibeListaObs();
		    	break;
		}
	}
	
	@Override
	public void onBackPressed()
	{
		Intent in = new Intent();
		// salvo is 0 here, because a successful save finishes the activity straight away.
		setResult(salvo,in);
		finish();
		super.onBackPressed();
	}
	
	@Override
	  protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	  {
		  if (requestCode == SELECIONA_OBS && resultCode == SELECIONOU) 
		  {
		      String item = data.getStringExtra("selref");
		      EditText edt = (EditText)findViewById(R.id.edtIncAgendaObs);
		      edt.setText(item);
		      // The field is not focusable when the collector is synchronized, so focus is only
		      // requested on an editable field.
		      if (edt.isFocusable())
		      {
		    	  edt.requestFocus();
		      }
		  }
	  }
	
	private void exibeListaObs()
	{
		// With no stored standard notes, the list is not opened and a short toast is shown
		// instead.
		if (Main.reposit_cob.qtdObsPadrao()==0)
        {
        	Toast.makeText(this, "Nenhuma observação registrada.", Toast.LENGTH_SHORT).show();
        }
		else
		{
			Intent it = new Intent(this, ObsPadraoLista.class);
        	startActivityForResult(it, SELECIONA_OBS);
		}
	}
}
