/*
 * Searches associates by name. The name is uppercased for the pt-BR locale and optionally prefixed
 * with "%" when the "contendo" box is checked. A count from RepositorioAssociado then routes the
 * search: one match opens Assoc by "_id", several open AssocListaNome with the same name string,
 * and none shows a toast.
 */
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

public class AssocProcuraNome extends Activity
	implements View.OnClickListener 
{
	// Repositório dos objetos Associado
	public static RepositorioAssociado reposit_assoc;
	
	private static final String TAG = "pocketreceiver";
	
	/** Called when the activity is first created. */
	//======================================
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	//======================================
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.assoc_procurar_nome);
		
		Log.i(TAG,"cria repositório do associado");
		
		// Each onCreate replaces the static repository that onClick uses.
		reposit_assoc = new RepositorioAssociado(this);
		
		View btn = findViewById(R.id.btnProcurar);
		btn.setOnClickListener(this);
		btn = findViewById(R.id.btnVoltar);
		btn.setOnClickListener(this);

	} // fim onCreate
	
	//====================================================
	@Override
	public void onClick(View v) 
	//====================================================
	{
		
		switch (v.getId())
		{
		case R.id.btnVoltar:
			finish();
			break;
		case R.id.btnProcurar:
			{
				TextView tv = (TextView)findViewById(R.id.edtNome);
				CheckBox chk = (CheckBox)findViewById(R.id.chkContendo);
				Locale ptBr = new Locale("pt", "BR");
				// nome em maiúsculo
				String nome = tv.getText().toString().toUpperCase(ptBr);
				if (nome.trim().length() > 0)
				{
					// The box prepends "%" ("SILVA" becomes "%SILVA"); the prefixed string is what
					// both repository calls and AssocListaNome receive.
					if (chk.isChecked())
						nome = "%"+nome;
					// The count picks the route; for a count of 1 the record is fetched a second
					// time by the same string.
					long qtd = reposit_assoc.NumAssociadosPorNome(nome);
					if (qtd == 1)
					{   // Procura associado ...
						Associado assoc = reposit_assoc.buscarAssociadoPorNome(nome);
						if( assoc != null)
						{   // Carrega a tela do Associado ...
							Intent it = new Intent(AssocProcuraNome.this, Assoc.class);
							it.putExtra("_id", assoc.id);
							Log.i(TAG,"Carrega a tela do associado ...");
							startActivity(it);
						}
						else
						{
							// The toast shows the searched string, including any "%" prefix.
							Toast.makeText(AssocProcuraNome.this,
										   "Associado '"+nome+"' não encontrado!", Toast.LENGTH_SHORT).show();
						}
					}
					else if(qtd > 1)
					{   // Existe mais que um registro com este nome
						Intent it = new Intent(AssocProcuraNome.this, AssocListaNome.class);
						it.putExtra("nome", nome);
						startActivity(it);
					}
					else
					{
						Toast.makeText(AssocProcuraNome.this,
								       "Associado '"+nome+"' não encontrado!", Toast.LENGTH_SHORT).show();
					}
				}
				else
				{
					// Whitespace-only input is rejected before any repository call.
					Toast.makeText(AssocProcuraNome.this,
							       "Nome deve ser informadoo!", Toast.LENGTH_SHORT).show();					
				}
			}
			break;
		}
	}

} // fim AssocProcuraNome
