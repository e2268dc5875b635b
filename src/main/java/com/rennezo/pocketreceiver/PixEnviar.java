/*
 * Shows a member's registration, name and mobile number from the intent extras, and sends either
 * the Pix copy-and-paste code or a link built from the txid to that number on WhatsApp. Each send
 * button checks the typed number and the needed code before calling confirmarWhatsapp.
 * confirmarWhatsapp stores the number and message in fields that the dialog's send button reads
 * when tapped.
 */
package com.rennezo.pocketreceiver;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

public class PixEnviar extends Activity implements View.OnClickListener {

	private MyTools mt;
    private String nome, celular, pixcopiacola, txid;
    /**
     * Hold the pending number and text between opening the confirmation dialog and tapping its
     * send button.
     */
    private String Phone2Call, WhatsappMessage;
    private Long inscricao;
    
    @Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.enviarpix);

		definirEventos();

		mt = new MyTools(this);
		
		inscricao = null;
		nome = null;
		celular = null;
		pixcopiacola = null;
		txid = null;
		
		Bundle extras = getIntent().getExtras();
		
		if (extras != null) {
			// getLong yields 0 when the key is absent, so inscricao is not null here.
			inscricao = extras.getLong("inscricao");
			nome = extras.getString("nome");
			celular = extras.getString("celular");
			pixcopiacola = extras.getString("PIX");
			txid = extras.getString("TXID");
		
			if (inscricao != null) {
				TextView txt = (TextView) findViewById(R.id.edtInscricao);
				if (txt != null) {
			        txt.setText(inscricao.toString());
					txt.setEnabled(false);
				}
			}
			if (nome != null) {
				TextView txt = (TextView) findViewById(R.id.edtNome);
				if (txt != null) {
			        txt.setText(nome);
					txt.setEnabled(false);
				}
			}
			// The mobile field stays editable so the user can correct the number before sending.
			if (celular != null) {
				TextView txt = (TextView) findViewById(R.id.edtCelular);
				if (txt != null) {
			        txt.setText(celular);
				}
			}
		} else {
			mt.toast("Parametros não fornecidos para enviar o pix.");
		}
	}

	private void definirEventos() {
		View btn = findViewById(R.id.btnEnviarPIX);
		btn.setOnClickListener(this);
		btn = findViewById(R.id.btnEnviarLinkPIX);
		btn.setOnClickListener(this);
		btn = findViewById(R.id.btnVoltar);
		btn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnVoltar:
			this.finish();
			break;
		case R.id.btnEnviarPIX:
			TextView txt = (TextView) findViewById(R.id.edtCelular);
			String cel = txt.getText().toString().trim();
			// Counts characters, not digits: "11987654321" passes, but "(11)98765-4321" has 14 and
			// is refused.
			if (cel.length() != 11) {
				mt.aviso("Informe o DDD (com dois digitos) e o número do celular (com nove digitos).");
			} else {
				if (pixcopiacola == null || pixcopiacola.isEmpty()) {
					mt.aviso("Código PIX copia e cola não encontrado!");	
				} else {
					confirmarWhatsapp(cel, pixcopiacola, "PIX copia e cola");
				}
			}
			break;
		case R.id.btnEnviarLinkPIX:
			txt = (TextView) findViewById(R.id.edtCelular);
			cel = txt.getText().toString().trim();
			if (cel.length() != 11) {
				mt.aviso("Informe o DDD (com dois digitos) e o número do celular (com nove digitos).");
			} else {
				if (txid == null || txid.isEmpty()) {
					mt.aviso("Código PIX não encontrado!");	
				} else {
					String msg = "Toque no link a seguir para visualizar os dados do PIX e copiar o código para pagamento ";
					// The txid is appended to the link as given, unlike the hex-encoded info in
					// the create request.
					msg += "https://app-server.example/pixpaxnacional.php?info=" + txid;				
					confirmarWhatsapp(cel, msg, "Link do PIX");
				}
			}
			break;
		default:
			break;
		}
	}
	
	private void confirmarWhatsapp(String phone, String mensagem, String description) {

		// Adds Brazil's +55 country code; "11987654321" becomes "+5511987654321".
		Phone2Call = "+55" + phone;
		WhatsappMessage = mensagem;
		AlertDialog.Builder builder = new AlertDialog.Builder( this );
		builder.setMessage("Deseja enviar " + description + " no Whatsapp " + phone + "?")
		.setIcon(R.drawable.ic_question)
		.setCancelable(false)
		.setPositiveButton(" Enviar ", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				mt.sendMessageToWhatsAppContact(Phone2Call, WhatsappMessage);
			}
		})
		.setNegativeButton(" Cancelar ", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				// Cancelling closes the dialog without sending anything.
				dialog.cancel();
			}
		});
		
		AlertDialog alert = builder.create();
		alert.show();
	}
	
}
