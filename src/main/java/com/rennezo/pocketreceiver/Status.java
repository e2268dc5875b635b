/*
 * Lets the user view and change the status code ("0" to "9") of one Associado record, loaded by
 * the "_id" extra, and save it with a short note. onCreate checks the box that matches the stored
 * code and copies that code into lastchk. onClick then keeps a single box checked by clearing the
 * box that lastchk names. Editing is possible only while the stored status is not "1" and
 * cobradorSincronizado(1) returns 0. Saving checks the chosen box and the note, stamps the current
 * date and time, writes the record through reposit_assoc and finishes with result code 2; leaving
 * any other way returns salvo.
 */
package com.rennezo.pocketreceiver;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import java.text.NumberFormat;
import java.util.Calendar;
import java.util.Locale;

public class Status extends Activity implements View.OnClickListener {
	  /**
	   * Holds the "_id" extra and stays null when the intent has no extras.
	   */
	  private Long id;
	  private CheckBox chk;
	  private EditText edtobs;
	  private int salvo = 0; // resultado devolvido: 0 - nao salvou, 2 - salvou
	  private Calendar cal; // data e hora atual
	  private Associado associado;
	  /**
	   * Code (0 to 9) of the box currently checked. It starts as the stored status, onClick
	   * updates it, and Desmarcar reads it to know which box to clear.
	   */
	  private int lastchk;
	  /**
	   * Request code for ObsPadraoLista. SELECIONOU is the result code that list must return for
	   * its text to be used.
	   */
	  private static final int SELECIONA_OBS = 0;
	  private static final int SELECIONOU = 1;

	  /**
	   * Static field that each onCreate replaces with a new repository bound to the newest Status
	   * instance.
	   */
	  public static RepositorioAssociado reposit_assoc;
	  
	@Override
  protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);      

		setContentView(R.layout.status);
		reposit_assoc = new RepositorioAssociado(this);
      id = null;
      // Every editable box, the note field and the save button require this value to be 0.
      long sinc = Main.reposit_cob.cobradorSincronizado(1);
        
        Bundle extras = getIntent().getExtras();
        if(extras!=null) {
        	id = extras.getLong("_id");
        	if (id!=null) {
        		associado = reposit_assoc.buscarAssociadoId(id);
        		
        		// Only boxes 2, 3, 4 and 9 get a click listener and an enabled state tied to
        		// editing. Boxes 5, 7 and 8 are always disabled, while 0, 1 and 6 keep their
        		// layout state and have no listener.
        		this.chk = (CheckBox)this.findViewById(R.id.chkStatNaoProcurado);
        		chk.setChecked(associado.status.equals("0"));

        		chk = (CheckBox)this.findViewById(R.id.chkStatRecebido);
        		chk.setChecked(associado.status.equals("1"));
    
        		chk = (CheckBox)this.findViewById(R.id.chkStatMudouSe);
        		chk.setChecked(associado.status.equals("2"));
        		chk.setEnabled(!associado.status.equals("1") && sinc==0);
        		chk.setOnClickListener(this);
        		
        		chk = (CheckBox)this.findViewById(R.id.chkStatAusente);
        		chk.setChecked(associado.status.equals("3"));
        		chk.setEnabled(!associado.status.equals("1") && sinc==0);
        		chk.setOnClickListener(this);
        		
        		chk = (CheckBox)this.findViewById(R.id.chkStatNaoExiste);
        		chk.setChecked(associado.status.equals("4"));
        		chk.setEnabled(!associado.status.equals("1") && sinc==0);
        		chk.setOnClickListener(this);
    
        		chk = (CheckBox)this.findViewById(R.id.chkStatQuerCancelar);
        		chk.setChecked(associado.status.equals("5"));
        		chk.setEnabled(false);

        		chk = (CheckBox)this.findViewById(R.id.chkStatReagendado);
        		chk.setChecked(associado.status.equals("6"));

        		chk = (CheckBox)findViewById(R.id.chkStatDesconhecido);
        		chk.setChecked(associado.status.equals("7"));
        		chk.setEnabled(false);

        		chk = (CheckBox)findViewById(R.id.chkStatEndInsuficiente);
        		chk.setChecked(associado.status.equals("8"));
        		chk.setEnabled(false);

        		chk = (CheckBox)findViewById(R.id.chkStatOutros);
        		chk.setChecked(associado.status.equals("9"));
        		chk.setEnabled(!associado.status.equals("1") && sinc==0);
        		chk.setOnClickListener(this);
        		
        		edtobs = (EditText)findViewById(R.id.edtStatusObs);
        		edtobs.setText(associado.obscob);
        		edtobs.setEnabled(sinc==0);
        		edtobs.setFocusable(sinc==0);
        		
        		// A stored status that is not numeric throws NumberFormatException here.
        		lastchk = Integer.parseInt(associado.status);
        	}
        } // id
      	View btn = findViewById(R.id.btStatusVoltar);
      	btn.setOnClickListener(this);
      	
      	btn = findViewById(R.id.btStatusGravar);
      	// Uses the same rule as the editable boxes, so a record already at "1" can't be saved
      	// again from this screen.
      	btn.setEnabled(!associado.status.equals("1") && sinc==0);
      	btn.setOnClickListener(this);

      	btn = findViewById(R.id.btnStatusSelObs);
        // The null check lets the layout leave out the note-picker button.
        if (btn!=null) btn.setOnClickListener(this);
      }
  
  /**
   * Unchecks only the box whose code equals lastchk. A value outside 0 to 9 matches no case and
   * leaves every box as it is. Reuses the chk field as scratch.
   */
  void Desmarcar() {
	  switch (lastchk) {
	  case 0 :
	    this.chk = (CheckBox)this.findViewById(R.id.chkStatNaoProcurado);
		chk.setChecked(false);
		break;
	  case 1 :
		chk = (CheckBox)this.findViewById(R.id.chkStatRecebido);
		chk.setChecked(false);
		break;
	  case 2 :
		chk = (CheckBox)this.findViewById(R.id.chkStatMudouSe);
		chk.setChecked(false);
		break;
	  case 3 :
		chk = (CheckBox)this.findViewById(R.id.chkStatAusente);
		chk.setChecked(false);
		break;
	  case 4 :
		chk = (CheckBox)this.findViewById(R.id.chkStatNaoExiste);
		chk.setChecked(false);
		break;
	  case 5 :
		  chk = (CheckBox)this.findViewById(R.id.chkStatQuerCancelar);
		  chk.setChecked(false);
		break;
	  case 6 : 
		chk = (CheckBox)this.findViewById(R.id.chkStatReagendado);
		chk.setChecked(false);
		break;
	  case 7 : 
		chk = (CheckBox)this.findViewById(R.id.chkStatDesconhecido);
		chk.setChecked(false);
		break;
	  case 8 : 
		chk = (CheckBox)this.findViewById(R.id.chkStatEndInsuficiente);
		chk.setChecked(false);
		break;
	  case 9 : 
		chk = (CheckBox)this.findViewById(R.id.chkStatOutros);
		chk.setChecked(false);
		break;
	  }
  }

  @Override
  public void onClick(View v) {
	  // Starts from the stored code, so if the only box checked is Recebido, the stored code is
	  // what gets saved.
	  String novostatus = this.associado.status;
	  MyTools mt = new MyTools(this);
	  
	  // The checkbox has already toggled itself before onClick runs. Desmarcar clears the previous
	  // choice, unless it is the box just clicked, then lastchk records the new one.
	  switch (v.getId()) {

		// desmarca o outros check ...
		case R.id.chkStatMudouSe  : if (lastchk != 2) Desmarcar(); lastchk = 2; break;
		case R.id.chkStatAusente  : if (lastchk != 3) Desmarcar(); lastchk = 3; break;
		case R.id.chkStatNaoExiste: if (lastchk != 4) Desmarcar(); lastchk = 4; break;
		case R.id.chkStatQuerCancelar: if (lastchk != 5) Desmarcar(); lastchk = 5; break;
		case R.id.chkStatEndInsuficiente: if (lastchk != 8) Desmarcar(); lastchk = 8; break;
		case R.id.chkStatDesconhecido  : if (lastchk != 7) Desmarcar(); lastchk = 7; break;
		case R.id.chkStatOutros   : if (lastchk != 9) Desmarcar(); lastchk = 9; break;
		  	  
		// The chosen text arrives later in onActivityResult.
		case R.id.btnStatusSelObs : exibeListaObs();  break;
		case R.id.btStatusVoltar  : finish(); break;
		case R.id.btStatusGravar  : {
			Locale ptBr = new Locale("pt", "BR");
			Cobrador cob = Main.reposit_cob.buscarCobrador(1);
			// verifica data
			String sData = cob.dataremessa.substring(6, 10)+"-"+cob.dataremessa.substring(3,5)+"-"+cob.dataremessa.substring(0,2);
			// sData rebuilds dataremessa, read as dd/MM/yyyy, into yyyy-MM-dd: characters 6 to 9
			// give the year, 3 to 4 the month and 0 to 1 the day. A negative difference means the
			// device date is earlier than that date, and break then leaves the switch without
			// saving.
			long difData = Main.reposit_cob.difDateSQLite(sData);
			if (difData<0) {
				mt.aviso("Data do aparelho é inferior a data da remessa.\nPor favor verifique e ajuste.");
				break;
			}
			
			// ----------------------------------------------------------------------
			// VALIDACOES: 1 - seleciona um status
			// ----------------------------------------------------------------------
	  		 
			int checkeds = 0;
			// All ten boxes are counted. Box 1 does not change novostatus, so it keeps the stored
			// code.
			chk = (CheckBox)this.findViewById(R.id.chkStatNaoProcurado);
			if (chk.isChecked()) { checkeds++; novostatus="0"; }

			chk = (CheckBox)this.findViewById(R.id.chkStatRecebido);
			if (chk.isChecked()) checkeds++;
			
			chk = (CheckBox)this.findViewById(R.id.chkStatReagendado);
			if (chk.isChecked()) { checkeds++; novostatus="6"; }
					  
			chk = (CheckBox)this.findViewById(R.id.chkStatMudouSe);
			if (chk.isChecked()) { checkeds++; novostatus="2"; }

			chk = (CheckBox)this.findViewById(R.id.chkStatAusente);
			if (chk.isChecked()) { checkeds++; novostatus="3"; }

			chk = (CheckBox)this.findViewById(R.id.chkStatNaoExiste);
			if (chk.isChecked()) { checkeds++; novostatus="4"; }
			
			chk = (CheckBox)this.findViewById(R.id.chkStatQuerCancelar);
			if (chk.isChecked()) { checkeds++; novostatus="5"; }
						
			chk = (CheckBox)findViewById(R.id.chkStatDesconhecido);
			if (chk.isChecked()) { checkeds++; novostatus="7"; }
					  
			chk = (CheckBox)findViewById(R.id.chkStatEndInsuficiente);
			if (chk.isChecked()) { checkeds++; novostatus="8"; }
					  
			chk = (CheckBox)findViewById(R.id.chkStatOutros);
			if (chk.isChecked()) { checkeds++; novostatus="9"; }
			
			// Boxes that have no click listener, such as 6, can stay checked next to another box,
			// and this count catches that. Because more than one box is rejected, the order of the
			// checks above never decides the saved code.
			if (checkeds==0) { Avisos("É necessário selecionar um status!"); return; }
			if (checkeds >1) { Avisos("Selecione apenas um status!"); return; }
			// Rejects the case where the only choice left is "0".
			if (novostatus.equals("0")) { Avisos("Selecione um status!"); return; }

			// ----------------------------------------------------------------------
			// VALIDACOES: 2 - digitou alguma observacao, se status for alterado, 
			//                       senao obrigatorio
			// ----------------------------------------------------------------------
			String obs = edtobs.getText().toString().trim().toUpperCase(ptBr);
			// The note has been trimmed and upper-cased with the pt-BR locale before accents are
			// stripped, and the length limits apply to the result.
			obs = mt.removeAcentos(obs);
			// Length rules: more than 50 characters is rejected, 1 to 4 characters is rejected
			// (for example "OK"), and 0 characters is allowed only for codes "1" and "6".
			if (obs.length() > 50) {
				Avisos("Observação muito longa! Máximo 50 caracteres.");
				edtobs.requestFocus();
				return;
			}
			if (obs.length() > 0 && obs.length()<5) {
				Avisos("Observação muito curta, por favor digite algo mais significativo.");
				edtobs.requestFocus();
				return;
			}
			if (!novostatus.equals("1") && !novostatus.equals("6") && obs.length()==0) {
				Avisos("Por favor digite uma observação para complementar o status selecionado.");
				edtobs.requestFocus();
				return;
			}
			// The note is stored even when the status itself is left unchanged below.
			this.associado.obscob = obs;
			
			// A stored "1" is never overwritten. Any other stored code is replaced, and the visit
			// date and time are stamped.
			if (!this.associado.status.equals("1")) {
				this.associado.status = novostatus;
				this.cal = Calendar.getInstance();
				int dia = cal.get(Calendar.DAY_OF_MONTH);
		    	int mes = cal.get(Calendar.MONTH)+1;
		    	int ano = cal.get(Calendar.YEAR);
		    	int hora = cal.get(Calendar.HOUR_OF_DAY);
		    	int minuto = cal.get(Calendar.MINUTE);
				NumberFormat nf = NumberFormat.getIntegerInstance();
				// Minimum and maximum of two digits pad each part to two places, e.g. month 3
				// becomes "03" and minute 5 becomes "05". The year goes through String.valueOf
				// without padding.
				nf.setMinimumIntegerDigits(2);
				nf.setMaximumIntegerDigits(2);
				// Stored as yyyy-MM-dd, the format VisitadosListAdapter parses for display.
				this.associado.datastatus = String.valueOf(ano)+"-"+nf.format(mes)+"-"+nf.format(dia);
				this.associado.horastatus = nf.format(hora)+":"+nf.format(minuto);
			}
			reposit_assoc.atualizar(associado);
			// onBackPressed also reads salvo, so the value 2 is only ever set after a successful
			// write.
			this.salvo=2;
			setResult(salvo, new Intent());
			finish();	
			break;
		}
		default: ;
	  }
  }
  
  /**
   * Shows a message whose OK button only closes the dialog. Callers return right after calling it,
   * so validation stops while the screen stays open.
   */
  void Avisos(String mensagem) {
		AlertDialog ad = new AlertDialog.Builder(this).create();
		ad.setTitle("Atenção");
		ad.setMessage(mensagem);
		ad.setButton(DialogInterface.BUTTON_POSITIVE,"OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			    return;
		      }
		});
		ad.show();
	}
  
  @Override
  public void onBackPressed() {
	  Intent in = new Intent(); 
  	  // Returns salvo, which is 0 (the same value as RESULT_CANCELED) unless a save already
  	  // happened.
  	  setResult(salvo,in);    
  	  finish();
      super.onBackPressed();	 	    
  }
  
  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Ignores every other request or result code. The "selref" text replaces the note, and
		// focus moves to the note only when it is focusable (sinc was 0).
		if (requestCode == SELECIONA_OBS) {
			if (resultCode == SELECIONOU) {
				String item = data.getStringExtra("selref"); // obs
				edtobs.setText(item);
				if (edtobs.isFocusable()) edtobs.requestFocus();
				
			}
		}
	}

  private void exibeListaObs() {
		  // When there are no standard notes, a toast is shown and the picker is not opened.
		  if (Main.reposit_cob.qtdObsPadrao()==0) {
			  Toast.makeText(this, "Nenhuma observação registrada.", Toast.LENGTH_SHORT).show();
			  return;
		  }
		  Intent it = new Intent(this, ObsPadraoLista.class);
		  startActivityForResult(it,SELECIONA_OBS);
  }
}
