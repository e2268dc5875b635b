/*
 * Lets the user set or clear a one-off rescheduling date for one associate loaded by the "_id"
 * extra, storing it as year-month-day text in reagendado through RepositorioAssociado. onCreate
 * seeds a DatePicker from the stored date, or from the repository's getSQLiteDate(1) string when
 * no schedule is active, and falls back to today on any parse problem. It also locks the inputs
 * when collector 1 is synchronized. onClick validates the note and the device date before saving,
 * moving status "0" to "6" with a new status timestamp, or returning "6" to "0" when the checkbox
 * is cleared.
 */
package com.rennezo.pocketreceiver;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Toast;

import java.text.NumberFormat;
import java.util.Calendar;
import java.util.Locale;

public class Agendar extends Activity implements View.OnClickListener
{
	private final static String TAG = "pocketreceiver";	
	private static final int SELECIONA_OBS = 0;
	private static final int SELECIONOU = 1;
	private Long id;
	public static RepositorioAssociado reposit_assoc;
	private Associado associado;
	private CheckBox chk;
	/**
	 * Set in onCreate and fetched again in onClick before its date is read.
	 */
	private DatePicker Dp;
	private EditText edtobs;
	
	@Override
	protected void onCreate(final Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.agendar);
		
		reposit_assoc = new RepositorioAssociado(this);
	    id = null;
	    Bundle extras = getIntent().getExtras();
	    if (extras != null)
	    {
	    	id = extras.getLong("_id");
	    	
        	if (id != null)
        	{
        		associado = reposit_assoc.buscarAssociadoId(id);
        		chk = (CheckBox)findViewById(R.id.chkAgendar);
        		Dp = (DatePicker)findViewById(R.id.datePicker);
        		chk.setChecked(true);
        		int ano, mes, dia;
        		// With an active schedule, reagendado is split on "-" into year, month and day;
        		// any missing part or non-numeric text lands in the catch and shows today instead.
        		if (associado.usaragenda.equals("S"))
        		{
        			try
        			{
        				String[] amd = associado.reagendado.split("-");
        				ano = Integer.parseInt(amd[0]);
        				// DatePicker months start at 0, so a stored "07" is shown as month index
        				// 6.
        				mes = Integer.parseInt(amd[1])-1;
        				dia = Integer.parseInt(amd[2]);
        			}
        			catch(Exception e)
        			{
        				Log.e(TAG,"ocorreu um erro durante o split do texto da data: "+e.getMessage());
        				// se deu algum erro definir data para hoje
        				Calendar cal = Calendar.getInstance();
        				dia = cal.get(Calendar.DAY_OF_MONTH);
        				mes = cal.get(Calendar.MONTH);
        				ano = cal.get(Calendar.YEAR);
        			}
        		}
        		else
        		{
        			// define como o dia seguinte
        			try
        			{
        				// Without a schedule, the string is read by fixed offsets as yyyy-MM-dd;
        				// an empty string and a parse error both fall back to today.
        				String amanha = Main.reposit_cob.getSQLiteDate(1);
        				if (amanha.length()==0)
    					{
        					Calendar cal = Calendar.getInstance();
            				dia = cal.get(Calendar.DAY_OF_MONTH);
            				mes = cal.get(Calendar.MONTH);
            				ano = cal.get(Calendar.YEAR);
    					}
    					else
    					{
    						ano = Integer.parseInt(amanha.substring(0, 4));
    						mes = Integer.parseInt(amanha.substring(5, 7));
    						mes--;
    						dia = Integer.parseInt(amanha.substring(8, 10));
    					}
        			}
        			catch(Exception e)
        			{
        				Log.e(TAG, "ocorreu um erro obtenção da data: "+e.getMessage());
        				// se deu algum erro definir data para hoje
        				Calendar cal = Calendar.getInstance();
        				dia = cal.get(Calendar.DAY_OF_MONTH);
        				mes = cal.get(Calendar.MONTH);
        				ano = cal.get(Calendar.YEAR);
        			}
        		}
        		Dp.updateDate(ano, mes, dia);
        		edtobs = (EditText)findViewById(R.id.edtAgendaObs);
        		edtobs.setText(associado.obscob);
        	}
	    }
        View btn = findViewById(R.id.btAgendaVoltar);
        btn.setOnClickListener(this);
        
        btn = findViewById(R.id.btAgendaGravar);
        btn.setOnClickListener(this);
        
        btn = findViewById(R.id.btnAgendaSelObs);
        if (btn!=null)
        {
            btn.setOnClickListener(this);
        }
        
        // When synchronized, the note, checkbox and date are locked; btn is the note-picker button
        // found last, so Voltar and Gravar stay usable.
        if (Main.reposit_cob.cobradorSincronizado(1)==1)
        {
        	edtobs.setEnabled(false);
        	edtobs.setFocusable(false);
        	chk.setEnabled(false);
        	Dp.setEnabled(false);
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
		    	// Clearing the checkbox wipes the scheduling fields and returns status "6" to "0",
		    	// without checking the note or dates.
		    	if (!chk.isChecked())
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
		    		Locale ptBr = new Locale("pt", "BR");
					// Normalized (trimmed, uppercased for pt-BR, accents removed) before the 5 to
					// 50 character checks, so the limits apply to the stored form.
					String obs = edtobs.getText().toString().trim().toUpperCase(ptBr);
					obs = mt.removeAcentos(obs);
					if (obs.length()==0)
		    		{
		    			edtobs.requestFocus();
		    			mt.aviso("Favor registrar observação.");
		    			return;
		    		}
		    		if (obs.length()>50)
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
		    		Dp = (DatePicker)findViewById(R.id.datePicker);
		    		// guarda a data formatada
			        // ano-mes-dia
			        NumberFormat nf = NumberFormat.getIntegerInstance();
			        nf.setMinimumIntegerDigits(2);
			        nf.setMaximumIntegerDigits(2);
			        // getMonth is zero-based, so index 6 is stored as "07" and day 5 as "05"; the
			        // year is appended as is, giving the yyyy-MM-dd text that onCreate splits back
			        // on "-".
			        associado.reagendado = String.valueOf(Dp.getYear()+"-"+nf.format(Dp.getMonth()+1)+"-"+nf.format(Dp.getDayOfMonth()));
		    		associado.obscob = obs;
		    		// Clears the monthly day that AgendaIncluir fills, so the record keeps only
		    		// the picked date.
		    		associado.inseriragendacob = 0;
		    		// Only status "0" becomes "6" and gets the current date and time; other
		    		// statuses keep their old values.
		    		if (associado.status.equals("0"))
		    		{
		    			associado.status = "6";
		    			// muda data e hora da alteração de status
				    	int hh=0,mm=0, dia=0, mes=0, ano=0;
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
		    	// No setResult is called, so a caller waiting for a result gets RESULT_CANCELED
		    	// whether or not a save happened.
		    	reposit_assoc.atualizar(associado);
	    		finish();
		        break;
		    case R.id.btnAgendaSelObs:
		    	exibeListaObs();
		    	break;
		}
	}
	
	@Override
	public void onBackPressed()
	{
		finish();
		super.onBackPressed();
	}
	
	@Override
	  protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	  {
		  // Only a pick that returns SELECIONOU replaces the note; cancelling the list leaves the
		  // field as it was.
		  if (requestCode == SELECIONA_OBS && resultCode == SELECIONOU) 
		  {
		      String item = data.getStringExtra("selref");
		      EditText edt = (EditText)findViewById(R.id.edtAgendaObs);
		      edt.setText(item);
		      if (edt.isFocusable())
		      {
		    	  edt.requestFocus();
		      }
		  }
	  }
	
	private void exibeListaObs()
	{
		// With no standard notes stored, a toast is shown and ObsPadraoLista is never started.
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
