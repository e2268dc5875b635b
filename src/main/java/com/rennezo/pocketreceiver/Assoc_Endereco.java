/*
 * Shows one associate's address and phone fields read-only, loaded by the "_id" extra of the
 * starting intent, and lets the user call or message those numbers or open AlteraEndereco.
 * onCreate loads the record through RepositorioAssociado, fills the screen via exibirDados and
 * sets this activity as the click listener of every button. Each phone button is enabled from the
 * length of its stored number. Pressing one opens a confirmation dialog whose positive button
 * reads the number kept in the Phone2Call field, plus WhatsappMessage when sending a message.
 */
package com.rennezo.pocketreceiver;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;

public class Assoc_Endereco extends Activity implements OnClickListener {

	/**
	 * Reused for each field in turn while exibirDados fills the screen, so it only holds the last
	 * field looked up.
	 */
	private EditText edtcampo;
	/**
	 * Record loaded in onCreate; it stays null when the intent has no extras, which the alter
	 * button checks before use.
	 */
	private Associado associado;
	private Long id;
	/**
	 * Public and static, and replaced with a new repository every time this activity is created.
	 */
	public static RepositorioAssociado reposit_assoc;
	private String sEnd;
	private MyTools mt;
	/**
	 * Set by confirmarLigacao and confirmarWhatsapp just before their dialog appears and read only
	 * when the positive button is pressed, so the dialog acts on the number from the latest
	 * request.
	 */
	private String Phone2Call;
	private String WhatsappMessage;
	

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        setContentView(R.layout.assoc_endereco);

					
			reposit_assoc = new RepositorioAssociado(this);
			mt = new MyTools(this);
								
			// pega o id ou _id do associado passado na intent
			id = null;
			// The lookup and screen fill run only when extras exist; otherwise the fields keep
			// their layout contents and the phone buttons keep their layout state.
			Bundle extras = getIntent().getExtras();
			if (extras != null) {
		      id = extras.getLong("_id");
			  if (id != null) {
				associado = reposit_assoc.buscarAssociadoId(id);
				this.exibirDados();
			  }
			}
			// seta os onclick dos botoes
			View btn = findViewById(R.id.btEndVoltar);
			btn.setOnClickListener(this);
			// recupera o codigo da empresa
			MyPrefs mp = new MyPrefs(Assoc_Endereco.this);
			String sCNPJ = mp.getEmpresaCNPJ();
			boolean PAXNACIONAL = sCNPJ.equals("03789872000179");
			boolean CAPIMGROSSO = sCNPJ.equals("06181035000150");
			// Enabled only when the stored company code equals one of the two fixed values
			// compared above; the listener is set either way, but a disabled button delivers no
			// clicks.
			btn = findViewById(R.id.btEndAlterar);
			btn.setOnClickListener(this);
			btn.setEnabled( (PAXNACIONAL || CAPIMGROSSO) );
			
			// All six call and message buttons get this listener here; their enabled state was
			// already set by exibirDados when a record was found.
			findViewById(R.id.btTelResid).setOnClickListener(this);
			findViewById(R.id.btWhatsappResid).setOnClickListener(this);
			findViewById(R.id.btTelCom).setOnClickListener(this);
			findViewById(R.id.btWhatsappCom).setOnClickListener(this);
			findViewById(R.id.btTelCel).setOnClickListener(this);
			findViewById(R.id.btWhatsapp).setOnClickListener(this);

	}

	/**
	 * Copies the loaded associate into the screen, making each field non-focusable so it can't be
	 * edited, then enables the phone buttons per number. Requires associado to be non-null.
	 */
	private void exibirDados(){
			
			edtcampo = (EditText) findViewById(R.id.edtEndereco);
			edtcampo.setFocusable(false);
	        // The house number is appended only when present: numero "12" gives endereco followed
	        // by ", 12"; a null or empty numero leaves the street alone.
	        if( (associado.numero!=null) && (associado.numero.length()>0) )
	        	sEnd = associado.endereco+", "+ associado.numero;
	        else
	        	sEnd = associado.endereco;
	        edtcampo.setText(sEnd);

			edtcampo = (EditText) findViewById(R.id.edtComplemento);
			edtcampo.setFocusable(false);
			edtcampo.setText(associado.complemento);

			edtcampo = (EditText) findViewById(R.id.edtBairro);
			edtcampo.setFocusable(false);
			edtcampo.setText(associado.bairro);

			edtcampo = (EditText) findViewById(R.id.edtCidade);
			edtcampo.setFocusable(false);
			edtcampo.setText(associado.cidade);
			
			edtcampo = (EditText) findViewById(R.id.edtReferencia);
			edtcampo.setFocusable(false);
			edtcampo.setText(associado.obs);

			edtcampo = (EditText) findViewById(R.id.edtArea);
			edtcampo.setFocusable(false);
			edtcampo.setText(associado.area);
						
			edtcampo = (EditText) findViewById(R.id.edtNomeArea);
			edtcampo.setFocusable(false);			
			// The area code is shown as stored, and its description is fetched from the repository
			// into a separate field.
			String descricao = reposit_assoc.getAreaDescricao(associado.area);
			edtcampo.setText(descricao); 
			
			edtcampo = (EditText) findViewById(R.id.edtTelResidencial);
			edtcampo.setFocusable(false);
			edtcampo.setText(associado.telefone1);

			edtcampo = (EditText) findViewById(R.id.edtTelComercial);
			edtcampo.setFocusable(false);			
			edtcampo.setText(associado.telefone2);
			
			edtcampo = (EditText) findViewById(R.id.edtTelCelular);
			edtcampo.setFocusable(false);			
			edtcampo.setText(associado.celular);

			// seta o estado(enable) dos botoes de telefone e whatsapp
			String aux = mt.nullToEmptyString(associado.telefone1);
			aux = mt.onlyDigits(aux.trim());
			View btn = findViewById(R.id.btTelResid);
			btn.setEnabled( (aux.length() >= 8) );
			btn = findViewById(R.id.btWhatsappResid);
			btn.setEnabled( (aux.length() == 11) );

			aux = mt.nullToEmptyString(associado.telefone2);
			aux = mt.onlyDigits( aux.trim() );
			btn = findViewById(R.id.btTelCom);
			btn.setEnabled( (aux.length() >= 8) );
			btn = findViewById(R.id.btWhatsappCom);
			btn.setEnabled( (aux.length() == 11) );

			btn = findViewById(R.id.btTelCel);
			aux = mt.nullToEmptyString(associado.celular);
			aux = mt.onlyDigits( aux.trim() );
			btn.setEnabled( (aux.length() >= 8) );
			btn = findViewById(R.id.btWhatsapp);
			btn.setEnabled( (aux.length() == 11) );

			
	}
	
	/**
	 * Asks before dialing; tipo only labels the number in the prompt. The dialog is not cancelable
	 * by back or outside touch, so one of its two buttons must be chosen.
	 */
	private void confirmarLigacao(String tipo, String phone){
			Phone2Call = phone;
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage("Deseja ligar para o telefone "+tipo
		    		+" "+ phone   +"?")
		        .setIcon(R.drawable.ic_question)
		        .setCancelable(false)
		       .setPositiveButton(" Ligar ", new DialogInterface.OnClickListener() {
		               public void onClick(DialogInterface dialog, int id) {
		           		mt.makePhoneCall(Phone2Call);
		               }
		           })
		       .setNegativeButton(" Cancelar ", new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int id) {
		                dialog.cancel();
		           }
		       });
		       AlertDialog alert = builder.create();
		       alert.show();

	}
	
	private void confirmarWhatsapp(String phone, String mensagem){
			// The "+55" prefix goes only into the number handed to the send call; the prompt shows
			// the number without it.
			Phone2Call = "+55" + phone;
			WhatsappMessage = mensagem;
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage("Deseja enviar mensagem no Whatsapp "
		    		+ phone   +"?")
		        .setIcon(R.drawable.ic_question)
		        .setCancelable(false)
		       .setPositiveButton    (" Enviar ", new DialogInterface.OnClickListener() {
		               public void onClick(DialogInterface dialog, int id) {
		           		mt.sendMessageToWhatsAppContact(Phone2Call, WhatsappMessage);
		               }
		           })
		       .setNegativeButton(" Cancelar ", new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int id) {
		                dialog.cancel();
		           }
		       });
		       AlertDialog alert = builder.create();
		       alert.show();

	}
	@Override
	public void onClick(View v) {

		// Each phone button reads the number from its on-screen field rather than from associado,
		// so the dialog gets exactly the shown text; only the commercial call trims it first.
		switch( v.getId() ) {
		
		case R.id.btTelResid:{
			EditText edt = (EditText) findViewById(R.id.edtTelResidencial);
    		String phone_number = edt.getText().toString();
    		confirmarLigacao("residencial", phone_number);
			break;
		}
		case R.id.btWhatsappResid:{
			EditText edt = (EditText) findViewById(R.id.edtTelResidencial);
    		String phone_number = edt.getText().toString();
    		// The greeting is built from associado.nome.
    		confirmarWhatsapp(phone_number, "Olá associado "+associado.nome);
			break;
		}
		case R.id.btTelCom:{
			EditText edt = (EditText) findViewById(R.id.edtTelComercial);
    		String phone_number = edt.getText().toString().trim();
    		confirmarLigacao("comercial", phone_number);
			break;
		}
		case R.id.btWhatsappCom:{
			EditText edt = (EditText) findViewById(R.id.edtTelComercial);
    		String phone_number = edt.getText().toString();
    		confirmarWhatsapp(phone_number, "Olá associado "+associado.nome);
			break;
		}
		case R.id.btTelCel:{
			EditText edt = (EditText) findViewById(R.id.edtTelCelular);
    		String phone_number = edt.getText().toString();
    		confirmarLigacao("celular", phone_number);
			break;
		}

		case R.id.btWhatsapp:{
			EditText edt = (EditText) findViewById(R.id.edtTelCelular);
    		String phone_number = edt.getText().toString();
    		confirmarWhatsapp(phone_number, "Olá associado "+associado.nome);
			break;
		}
		case R.id.btEndVoltar:
			finish();
			break;


		// Opens AlteraEndereco with this record's id under the same "_id" key this activity reads;
		// with no record loaded it shows a warning instead.
		case R.id.btEndAlterar:

				if (associado == null) {
					mt.aviso("Não foi possível localizar os dados para alteração.");
					break;
				}
				else {
					Intent i = new Intent(this, AlteraEndereco.class);
					i.putExtra("_id", associado.id);
					startActivity(i);
				}
				break;

		}

	}
	
	@Override
	public void onBackPressed() {
		// Finishes the activity before the default back handling runs.
		finish();
		super.onBackPressed();
	}

}
