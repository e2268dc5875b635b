package com.rennezo.pocketreceiver;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Locale;

/**
 * Searches associates by address text, opening the associate directly on a single match or a list
 * when there are several.
 */
public class AssocProcuraEndereco extends Activity implements View.OnClickListener {
	private static final String TAG = "pocketreceiver";

	public static RepositorioAssociado reposit_assoc;

	/** Chamado quando a activity é criada pela primeira vez. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.assoc_procurar_end);
		
		// cria o repositório do associado
		Log.i(TAG, "cria repositório do associado");
		reposit_assoc = new RepositorioAssociado(this);
		
		View btnProcurarEnd = findViewById(R.id.btnProcurarEnd);
		btnProcurarEnd.setOnClickListener(this);
		
		View btnVoltarEnd = findViewById(R.id.btnVoltarEnd);
		btnVoltarEnd.setOnClickListener(this);
		
		// por default, procurar endereços contendo o texto informado
		CheckBox chkEndContendo = (CheckBox) findViewById(R.id.chkEndContendo);
		chkEndContendo.setChecked(true);
	}

	// captura o evento click dos botões
	public void onClick(View v) {
		// verifica qual botão foi pressionado
		switch (v.getId()) {
		case R.id.btnVoltarEnd:
			// fecha a tela
			finish();
			break;
		case R.id.btnProcurarEnd:
			// campo do endereço
			TextView tv = (TextView) findViewById(R.id.edtEnderecoProc);
			// tratando o checkbox contendo ...
			CheckBox chk = (CheckBox) findViewById(R.id.chkEndContendo);
			Locale ptBr = new Locale("pt", "BR");
			// Upper-cased with the pt-BR locale; the same text is used for the count, the lookup
			// and the list screen.
			String endereco = tv.getText().toString().toUpperCase(ptBr);
			// Whitespace-only input is rejected, but any other text is used untrimmed.
			if (endereco.trim().length() > 0) {
				// endereço contendo ...
				if (chk.isChecked()) {
					// With "containing" checked a leading '%' is added, and that prefixed text is
					// also what the messages and the list screen receive.
					endereco = "%" + endereco;
				}
				// conta...
				long qtd = reposit_assoc.NumAssociadosPorEndereco(endereco);
				if (qtd == 1) {
					Associado assoc = reposit_assoc
							.buscarAssociadoPorEndereco(endereco);
					// The single counted match can still come back null, which is reported as not
					// found.
					if (assoc != null) {
						Intent it = new Intent(this, Assoc.class);
						// passar dados do associado como parâmetro ...
						it.putExtra("_id", assoc.id);
						Log.i(TAG, "Carrega a tela do associado ...");
						startActivity(it);
					} else {
						Toast.makeText(this,
								"Endereço '" + endereco + "' não encontrado!",
								Toast.LENGTH_SHORT).show();
					}
				} else if (qtd > 1) {
					Intent it = new Intent(this, AssocListaEndereco.class);
					// passar dados do associado como parâmetro ...
					it.putExtra("endereco", endereco);
					startActivity(it);
				} else {
					Toast.makeText(this,
							"Endereço '" + endereco + "' não encontrado!",
							Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(this, "Nome deve ser informadoo!",
						Toast.LENGTH_SHORT).show();
			}
			break;
		}
	}
}
