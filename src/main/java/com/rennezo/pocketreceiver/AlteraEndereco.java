/*
 * Screen for editing one associate's address and phones. onCreate loads the associate named by the
 * "_id" extra, then the saved Endereco for its inscricao, or a new one seeded from the associate,
 * and fills the fields. It locks the fields that the Main.reposit_cob settings give no size, or
 * that apenasFone keeps fixed. Gravar runs verificaAlteracao first, which blocks the save when
 * nothing differs from the associate. Then gravar checks each length, saves the Endereco, copies
 * it back into the Associado, saves that too, and closes after a dialog.
 */
package com.rennezo.pocketreceiver;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.List;

/**
 * Fields are read again from the views at save time, so what is on screen, not what onCreate
 * loaded, is what gets compared and stored.
 */
public class AlteraEndereco extends Activity implements View.OnClickListener {

	private Spinner spinnerArea;
	/**
	 * One reference reused for every field; each block reassigns it before use, so requestFocus
	 * always targets the field just checked.
	 */
	private EditText edtcampo;
	/**
	 * Baseline for verificaAlteracao and the record gravar writes back into; stays null if no
	 * extras arrived.
	 */
	private Associado associado;
	/**
	 * Stored record for the associate's inscricao, or a new one with id 0 built in onCreate.
	 */
	private Endereco endereco;
	/**
	 * True only when addItemsOnSpinner was called; verificaAlteracao and gravar read the spinner
	 * only then.
	 */
	private boolean editarArea = false;
	/**
	 * When true, the address, number, complement, reference, observation and area are locked, and
	 * only the phones stay open (subject to their sizes).
	 */
	private boolean apenasFone = false;
	
	/**
	 * Public static and recreated on every onCreate, so the most recent instance of this screen
	 * owns them.
	 */
	public static RepositorioAssociado reposit_assoc;
	public static RepositorioEndereco reposit_ende;
	
	private static MyTools mt;
	private Long id; 

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.alteraendereco);

		// The stored company CNPJ is compared with one fixed value to set apenasFone.
		MyPrefs mp = new MyPrefs(this);
		// para esta empresa, só permitir alterar o telefone:
		apenasFone = mp.getEmpresaCNPJ().equals("06181035000150");
		
		spinnerArea = (Spinner) findViewById(R.id.AEAreaSpinner);
		
		reposit_assoc = new RepositorioAssociado(this);
		reposit_ende = new RepositorioEndereco(this);
		mt = new MyTools(this);

		// Bundle.getLong returns 0 for an absent key, so id is null only when the intent had no
		// extras at all; then no field is filled.
		id = null;
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			id = extras.getLong("_id");
		}

		if (id != null) {
			// Obtemos o associado através do id
			associado = reposit_assoc.buscarAssociadoId(id);
			// finish() only schedules the close; onCreate carries on to the button wiring below.
			if (associado == null) {
				mt.msgerro("Informações não localizadas.");
				finish();
			} else {
				endereco = reposit_ende.buscaEnderecoInscricao(associado.inscricao);
				if (endereco == null) {				
					// New record: id 0L and the associate's values as a start. Its obs is not
					// copied, so the observation field starts empty, while the associate's obs
					// becomes referencia.
					endereco = new Endereco();
					endereco.id = 0L;
					endereco.inscricao = associado.inscricao;
					// apenas valores iniciais (puxados do associado)
					endereco.endereco = associado.endereco;
					endereco.numero = associado.numero;
					endereco.complemento = associado.complemento;
					endereco.bairro = associado.bairro;
					endereco.cidade = associado.cidade;
					endereco.referencia = associado.obs;
					endereco.telefone1 = associado.telefone1;
					endereco.telefone2 = associado.telefone2;
					endereco.celular = associado.celular;
					endereco.area = associado.area;
				}			
							
				edtcampo = (EditText) findViewById(R.id.edtAEEndereco);			
				edtcampo.setText(endereco.endereco);
				if (apenasFone) {
					edtcampo.setEnabled(false);
					edtcampo.setFocusable(false);
				}
				
				edtcampo = (EditText) findViewById(R.id.edtAENumero);
				// Null or empty values are shown as an empty field.
				if (endereco.numero != null && endereco.numero.length() > 0) {
					edtcampo.setText(endereco.numero);
				} else {
					edtcampo.setText("");
				}
				// Number is editable only when the settings store it separately and give it a
				// non-zero size.
				if (!Main.reposit_cob.infoNumeroEndSeparado() || Main.reposit_cob.infoTamNumero() == 0) {
					edtcampo.setEnabled(false);
					edtcampo.setFocusable(false);
				}
				if (apenasFone) {
					edtcampo.setEnabled(false);
					edtcampo.setFocusable(false);
				}
				
				edtcampo = (EditText) findViewById(R.id.edtAEComplemento);
				if (endereco.complemento != null && endereco.complemento.length() > 0) {
					edtcampo.setText(endereco.complemento);				
				} else {
					edtcampo.setText("");
				}
				if (apenasFone) {
					edtcampo.setEnabled(false);
					edtcampo.setFocusable(false);
				}
				
				edtcampo = (EditText) findViewById(R.id.edtAEBairro);
				if (endereco.bairro != null && endereco.bairro.length() > 0) {		
					edtcampo.setText(endereco.bairro);
				} else {
					edtcampo.setText("");
				}
				// Bairro is display-only; gravar changes it only through an area change.
				edtcampo.setEnabled(false);
				edtcampo.setFocusable(false);
							
				edtcampo = (EditText) findViewById(R.id.edtAECidade);
				edtcampo.setText(endereco.cidade);
				// City is display-only, but gravar still writes back its shown text.
				edtcampo.setEnabled(false);
				edtcampo.setFocusable(false);
				
				edtcampo = (EditText) findViewById(R.id.edtAEReferencia);
				if (endereco.referencia != null && endereco.referencia.length() > 0) {
				    edtcampo.setText(endereco.referencia);
				} else {
					edtcampo.setText("");
				}
				// A configured size of 0 means the field is not kept, so it is locked; gravar then
				// skips it.
				if (Main.reposit_cob.infoTamReferencia() == 0) {
					edtcampo.setEnabled(false);
					edtcampo.setFocusable(false);
				}
				if (apenasFone) {
					edtcampo.setEnabled(false);
					edtcampo.setFocusable(false);
				}
							
				edtcampo = (EditText) findViewById(R.id.edtAETelResidencial);
				if (endereco.telefone1 != null && endereco.telefone1.length() > 0) {
					edtcampo.setText(endereco.telefone1);
				} else {
					edtcampo.setText("");
				}
				if (Main.reposit_cob.infoTamTelefone() == 0) {
					edtcampo.setEnabled(false);
					edtcampo.setFocusable(false);
				}
				
				edtcampo = (EditText) findViewById(R.id.edtAETelComercial);			
				if (endereco.telefone2 != null && endereco.telefone2.length() > 0) {
					edtcampo.setText(endereco.telefone2);
				} else {
					edtcampo.setText("");
				}
				if (Main.reposit_cob.infoTamTelefone2() == 0) {
					edtcampo.setEnabled(false);
					edtcampo.setFocusable(false);
				}
				
				edtcampo = (EditText) findViewById(R.id.edtAETelCelular);
				if (endereco.celular != null && endereco.celular.length() > 0) {
					edtcampo.setText(endereco.celular);
				} else {
					edtcampo.setText("");
				}
				if (Main.reposit_cob.infoTamCelular() == 0) {
					edtcampo.setEnabled(false);
					edtcampo.setFocusable(false);
				}
				
				edtcampo = (EditText) findViewById(R.id.edtAEObs);
				if (endereco.obs != null && endereco.obs.length() > 0) {
					edtcampo.setText(endereco.obs);
				} else {
					edtcampo.setText("");
				}
				if (apenasFone) {
					edtcampo.setEnabled(false);
					edtcampo.setFocusable(false);
				}
				
				// An empty description for the current area is treated as having no areas to
				// choose from.
				if (Main.reposit_cob.descricaoMinhasAreas(endereco.area).equals("") || apenasFone) {
					// não há outras áreas ou só o telefone pode ser alterado, desabilita o campo
					spinnerArea.setEnabled(false);						
					spinnerArea.setEnabled(false);
				} else {
					editarArea = true;
				    addItemsOnSpinner(endereco.area);
				}
			}
		}
		
		// Buttons are wired even when the associate was not found.
		View btn = findViewById(R.id.btAEVoltar);
		btn.setOnClickListener(this);
		btn = findViewById(R.id.btAEGravar);
		btn.setOnClickListener(this);
	}
	
	/**
	 * Items come as "CODIGO - DESCRIÇÃO". The item whose code equals atual is selected, e.g. atual
	 * "12" picks "12 - Centro" and not "1 - Porto". With none the first item stays selected.
	 */
	public void addItemsOnSpinner(String atual) {
        
		List<String> listaareas = new ArrayList<String>();	
		// The list is filled in place with "CODIGO - DESCRIÇÃO" strings.
		Main.reposit_cob.preencheMinhasAreas(listaareas);
				
		if (listaareas.size() > 0) {
			
			ArrayAdapter<String> dataAdapter = new ArrayAdapter<String> (
					this, android.R.layout.simple_spinner_item, listaareas);
			
			dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	        spinnerArea.setAdapter(dataAdapter);			

	        // -1 means no match; the loop keeps the last matching index.
	        int position = -1;
	        for (int i = 0; i < listaareas.size(); ++i) {
	            if (listaareas.get(i).startsWith(atual + " - ")) {
	                //Achou o item 
	            	position = i;
	            }
	        }
	        
	        if (position > -1) {
	        	spinnerArea.setSelection(position);
	        }	
	        
		} else {
			spinnerArea.setEnabled(false);				
		}        
    }
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btAEVoltar:
				finish();
				break;
			// Save proceeds only when verificaAlteracao counted at least one change.
			case R.id.btAEGravar:
				// ver se deve continuar !
				if (verificaAlteracao()) {
				    gravar();
				}
				break;
		}
	}	
	
	@Override
	public void onBackPressed() {
	    finish();
	    super.onBackPressed();
	}
	
	//------------------------
	
	private boolean verificaAlteracao() {
		
		// Counts fields whose trimmed, accent-stripped text differs from the associate, ignoring
		// case; e.g. associate numero "12" and field "12 " give no count, while clearing the field
		// gives "" against "12" and counts one. Returns false with a warning on an empty address
		// or zero changes.
		int nchanges = 0;
		String txt; 
		
		edtcampo = (EditText) findViewById(R.id.edtAEEndereco);
		txt = edtcampo.getText().toString().trim();
		// An empty address stops the check before any counting.
		if (txt.length() == 0) {
			mt.aviso("Endereço deve ser informado!");
			edtcampo.requestFocus();
			return false;
		}
		// retirar acentos
		txt = mt.removeAcentos(txt);
		if (!associado.endereco.equalsIgnoreCase(txt)) {
			nchanges += 1;
		}
		
		edtcampo = (EditText) findViewById(R.id.edtAENumero);
		txt = edtcampo.getText().toString().trim();
		txt = mt.removeAcentos(txt);
		// An emptied field counts too when the associate had a value there.
		if (txt.length() > 0 || !mt.nullToEmptyString(associado.numero).isEmpty()) {
			if (associado.numero == null  || !associado.numero.equalsIgnoreCase(txt)) {
				nchanges += 1;
			}
		}
		edtcampo = (EditText) findViewById(R.id.edtAEComplemento);
		txt = edtcampo.getText().toString().trim();
		txt = mt.removeAcentos(txt);
		// Complement and observation are not compared with the associate. Any non-empty value
		// counts as a change, and so does emptying one that had a value.
		if (txt.length() > 0 || !mt.nullToEmptyString(endereco.complemento).isEmpty()) {
			nchanges += 1;
		}

		edtcampo = (EditText) findViewById(R.id.edtAEBairro);
		txt = edtcampo.getText().toString().trim();
		// retirar acentos
		txt = mt.removeAcentos(txt);
		// Only a non-empty bairro is compared, so clearing it never counts.
		if (txt.length() > 0) {
		  if (associado.bairro == null  || !associado.bairro.equalsIgnoreCase(txt)) {
			  nchanges += 1;				
		  }			
		}
	
		edtcampo = (EditText) findViewById(R.id.edtAEReferencia);
		txt = edtcampo.getText().toString().trim();
		txt = mt.removeAcentos(txt);
		// The reference field is compared with the associate's obs, the same field onCreate seeded
		// it from and gravar writes it to.
		if (txt.length() > 0 || !mt.nullToEmptyString(associado.obs).isEmpty()) {
			if (associado.obs == null || !associado.obs.equalsIgnoreCase(txt)) {
				nchanges += 1;
			}
		}

		edtcampo = (EditText) findViewById(R.id.edtAETelResidencial);
		txt = edtcampo.getText().toString().trim();
		txt = mt.removeAcentos(txt);
		if (txt.length() > 0 || !mt.nullToEmptyString(associado.telefone1).isEmpty()) {
			if (associado.telefone1 == null || !associado.telefone1.equalsIgnoreCase(txt)) {
				nchanges += 1;
			}
		}
			
		edtcampo = (EditText) findViewById(R.id.edtAETelComercial);
		txt = edtcampo.getText().toString().trim();
		txt = mt.removeAcentos(txt);
		if (txt.length() > 0 || !mt.nullToEmptyString(associado.telefone2).isEmpty()) {
			if (associado.telefone2 == null || !associado.telefone2.equalsIgnoreCase(txt)) {
				nchanges += 1;
			}
		}	

		edtcampo = (EditText) findViewById(R.id.edtAETelCelular);
		txt = edtcampo.getText().toString().trim();
		txt = mt.removeAcentos(txt);
		if (txt.length() > 0 || !mt.nullToEmptyString(associado.celular).isEmpty()) {
			if (associado.celular == null || !associado.celular.equalsIgnoreCase(txt)) {
				nchanges += 1;
			}
		}		
		edtcampo = (EditText) findViewById(R.id.edtAEObs);
		txt = edtcampo.getText().toString().trim();
		txt = mt.removeAcentos(txt);
		if (txt.length() > 0 || !mt.nullToEmptyString(endereco.obs).isEmpty()) {
			nchanges += 1;
		}
		
		// The code is the text before " - ": "12 - Centro" gives indexOf 2 and code "12", compared
		// with the associate's area.
		if (editarArea) {
			// verificar se a área mudou
			int idSelArea = spinnerArea.getSelectedItemPosition();
			// pega a string no formato CODIGO - DESCRIÇÃO
			String area = spinnerArea.getItemAtPosition(idSelArea).toString();
			// separar o código da área
			int posicao = area.indexOf(" - ");
			String codarea = area.substring(0, posicao);
			
			if (!associado.area.equals(codarea)) {
				// área (microrregional) foi modificada
				nchanges += 1;					
			}			
		} 
			
		if (nchanges == 0) {
			mt.aviso("Nenhuma modificação foi realizada!");
		}

		return nchanges > 0;
	}
	
	/**
	 * Reads the fields in order, copying each into endereco after its length check. A value longer
	 * than its configured size shows a warning, focuses the field and returns before anything is
	 * saved. Fields whose size is 0 are left as they were in endereco.
	 */
	private void gravar() {
		long Tam;
		String txt;
		
		edtcampo = (EditText) findViewById(R.id.edtAEEndereco);
		txt = edtcampo.getText().toString().trim();
		txt = mt.removeAcentos(txt);
		if (txt.length() == 0) {
			mt.aviso("Endereço deve ser informado!");
			edtcampo.requestFocus();
			return;
		} 
		// With size 40 and a 45-character address, the warning reads "máximo 40 … Tamanho atual:
		// 45" and nothing is saved.
		Tam = Main.reposit_cob.infoTamEndereco();
		if (Tam > 0) {
			if (txt.length() > Tam) {
			    mt.aviso("Endereço deve ter no máximo "+Tam+" caracteres.\nTamanho atual: "+txt.length());
			    edtcampo.requestFocus();
			    return;
			}
			// The address is copied only when a size is configured.
			endereco.endereco = txt;
		}
		
		Tam = Main.reposit_cob.infoTamNumero();
		if (Tam > 0) {
			edtcampo = (EditText) findViewById(R.id.edtAENumero);
			txt = edtcampo.getText().toString().trim();
			txt = mt.removeAcentos(txt);
			if (txt.length() > 0) {
				if (txt.length() > Tam) {
				    mt.aviso("Número deve ter no máximo "+Tam+" caracteres.\nTamanho atual: "+txt.length());
				    edtcampo.requestFocus();
				    return;
				}
				endereco.numero = txt;
			} else {
				// Emptied fields become null in endereco.
				endereco.numero = null;
			}
		}
			
		Tam = Main.reposit_cob.infoTamComplemento();
		if (Tam > 0) {
			edtcampo = (EditText) findViewById(R.id.edtAEComplemento);
			txt = edtcampo.getText().toString().trim();
			// Complement text keeps its accents; it is the only checked field not passed through
			// removeAcentos.
			if (txt.length() > 0) {
				if (txt.length() > Tam) {
				    mt.aviso("Complemento deve ter no máximo "+Tam+" caracteres.\nTamanho atual: "+txt.length());
				    edtcampo.requestFocus();
				    return;
				}
				endereco.complemento = txt;
			} else {
				endereco.complemento = null;
			}
		}

		Tam = Main.reposit_cob.infoTamBairro();
		if (Tam > 0) {
			edtcampo = (EditText) findViewById(R.id.edtAEBairro);
			txt = edtcampo.getText().toString().trim();
			txt = mt.removeAcentos(txt);
			if (txt.length() > 0) {
				if (txt.length() > Tam) {
				    mt.aviso("Bairro deve ter no máximo "+Tam+" caracteres.\nTamanho atual: "+txt.length());
				    edtcampo.requestFocus();
				    return;
				}
				endereco.bairro = txt;
			} else {
				endereco.bairro = null;
			}
		}

		// This runs after bairro was read, so an area change overwrites it.
		if (editarArea) {

			int idSelArea = spinnerArea.getSelectedItemPosition();
			// pega a string no formato CODIGO - DESCRIÇÃO
			String area = spinnerArea.getItemAtPosition(idSelArea).toString();
			// separar o código da área
			int posicao = area.indexOf(" - ");
			String codarea = area.substring(0, posicao);		
			// Skips the 3-character " - ": "12 - Centro" gives code "12" and name "Centro".
			String nomearea = area.substring(posicao + 3);

			// Compared with endereco.area; bairro is replaced only when the code differs.
			if (!endereco.area.equals(codarea)) {
				// área foi modificada
				endereco.area = codarea;
				// grava a descrição da área no campo bairro
				endereco.bairro = nomearea;
			}			
		} 
		
		// City has no size check and is taken as shown.
		edtcampo = (EditText) findViewById(R.id.edtAECidade);
		txt = edtcampo.getText().toString().trim();
		txt = mt.removeAcentos(txt);
		if (txt.length() > 0) {
			endereco.cidade = txt; 
		} else {
			endereco.cidade = null;
		}
		
		Tam = Main.reposit_cob.infoTamReferencia();
		if (Tam > 0) {
			edtcampo = (EditText) findViewById(R.id.edtAEReferencia);
			txt = edtcampo.getText().toString().trim();
			txt = mt.removeAcentos(txt);
			if (txt.length() > 0) {
				if (txt.length() > Tam) {
				    mt.aviso("Referência deve ter no máximo "+Tam+" caracteres.\nTamanho atual: "+txt.length());
				    edtcampo.requestFocus();
				    return;
				}
				endereco.referencia = txt;
			} else {
				endereco.referencia = null;
			}
		}

		Tam = Main.reposit_cob.infoTamTelefone();
		if (Tam > 0) {
			edtcampo = (EditText) findViewById(R.id.edtAETelResidencial);
			txt = edtcampo.getText().toString().trim();
			txt = mt.removeAcentos(txt);
			if (txt.length() > 0) {
				if (txt.length() > Tam) {
				    mt.aviso("Telefone Residêncial deve ter no máximo "+Tam+" caracteres.\nTamanho atual: "+txt.length());
				    edtcampo.requestFocus();
				    return;
				}
				endereco.telefone1 = txt;
			} else {
				endereco.telefone1 = null;
			}
		}
			
		Tam = Main.reposit_cob.infoTamTelefone2();
		if (Tam > 0) {
			edtcampo = (EditText) findViewById(R.id.edtAETelComercial);
			txt = edtcampo.getText().toString().trim();
			txt = mt.removeAcentos(txt);
			if (txt.length() > 0) {
				if (txt.length() > Tam) {
				    mt.aviso("Telefone Comercial deve ter no máximo "+Tam+" caracteres.\nTamanho atual: "+txt.length());
				    edtcampo.requestFocus();
				    return;
				}
			    endereco.telefone2 = txt;
			} else {
				endereco.telefone2 = null;
			}
		}

		Tam = Main.reposit_cob.infoTamCelular();
		if (Tam > 0) {
			edtcampo = (EditText) findViewById(R.id.edtAETelCelular);
			txt = edtcampo.getText().toString().trim();
			txt = mt.removeAcentos(txt);
			if (txt.length() > 0) {
				if (txt.length() > Tam) {
				    mt.aviso("Telefone Celular deve ter no máximo "+Tam+" caracteres.\nTamanho atual: "+txt.length());
				    edtcampo.requestFocus();
				    return;
				}
				endereco.celular = txt;
			} else {
				endereco.celular = null;
			}
		}
		
		// campo observação tem tamanho fixo
		Tam = 80;  
		edtcampo = (EditText) findViewById(R.id.edtAEObs);
		txt = edtcampo.getText().toString().trim();
		txt = mt.removeAcentos(txt);
		if (txt.length() > 0) {
			if (txt.length() > Tam) {
			    mt.aviso("Observação deve ter no máximo "+Tam+" caracteres.\nTamanho atual: "+txt.length());
			    edtcampo.requestFocus();
			    return;
			}
			endereco.obs = txt;
		} else {
			endereco.obs = null;
		}
		
		// Date and time are stamped on every save.
		endereco.data = mt.getCurrentSQLDate();
		endereco.hora = mt.getCurrentTime();
		// gravar endereço	
		reposit_ende.salvar(endereco);		
		
		// enviar as modificações para o associado
		if (associado != null) {			
				// Most associate fields get "" instead of null; numero and cidade keep null.
				associado.endereco = mt.nullToEmptyString(endereco.endereco);
				associado.numero = endereco.numero;
				associado.complemento = mt.nullToEmptyString(endereco.complemento);
				associado.bairro = mt.nullToEmptyString(endereco.bairro);
				associado.cidade = endereco.cidade;	
				associado.obs = mt.nullToEmptyString(endereco.referencia);
				associado.telefone1 = mt.nullToEmptyString(endereco.telefone1);
				associado.telefone2 = mt.nullToEmptyString(endereco.telefone2);
				associado.celular = mt.nullToEmptyString(endereco.celular);
				associado.area = endereco.area;
				reposit_assoc.salvar(associado);
		}
		
		// The screen closes only when the user presses OK on this dialog.
		showMsg("Alteração registrada!");
		
	}
	
	private void showMsg(String mensagem) {
    	AlertDialog alert = new AlertDialog.Builder(this).create();
    	alert.setTitle("Aviso");
    	alert.setIcon(R.drawable.ic_warning);
    	alert.setMessage(mensagem);
    	alert.setButton(AlertDialog.BUTTON_POSITIVE, "OK", 
    		    new DialogInterface.OnClickListener() {
    		        public void onClick(DialogInterface dialog, int which) {
    		        	finish();
    		        	return;
    		    } }); 
    	alert.show();
    }
}
