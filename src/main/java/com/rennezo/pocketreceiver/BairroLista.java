/*
 * Shows the neighborhood list loaded from the static AssocProcura.reposit_bairro repository. A tap
 * looks up how many members that neighborhood has in AssocProcura.reposit_assoc. When the count is
 * positive it opens AssocListaBairro with the name passed in the "bairro" extra; otherwise it
 * shows a toast.
 */
package com.rennezo.pocketreceiver;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import java.util.List;

/**
 * Exibe a lista com os bairros para auxilio na pesquisa dos associados...
 * 
 */
public class BairroLista extends ListActivity {
	private static final String TAG = "pocketreceiver";

	/**
	 * Kept so the tapped position can be mapped back to the same Bairro that the adapter shows.
	 */
	private List<Bairro> bairros;

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		Log.i(TAG, "Carregando lista...");
		atualizarLista();
	}

	protected void atualizarLista() {
		try {
			Log.i(TAG, "Carregando lista de Bairros...");
			Toast.makeText(this, "Carregando lista de Bairros...",
					Toast.LENGTH_SHORT).show();
			// Any exception while loading is caught below and shown as a toast plus a log entry,
			// leaving the list unset.
			bairros = AssocProcura.reposit_bairro.listarBairros();
			setListAdapter(new BairroListAdapter(this, bairros));
		} catch (Exception e) {
			Toast.makeText(this, "ocorreu um erro durante o carregamento da lista: " + e.getMessage(), 
					Toast.LENGTH_LONG).show();
			Log.e(TAG, "ocorreu um erro durante o carregamento da lista: "+ e.getMessage());
		}
	}

	/**
	 * The position indexes bairros directly, which matches the adapter because both use the same
	 * list.
	 */
	protected void exibirAssocBairro(int posicao) {
		Bairro b = bairros.get(posicao);

		// Matched by name, not id; only a count above zero opens the member list.
		if (AssocProcura.reposit_assoc.NumAssociadosPorBairro(b.nome) > 0) {
			Intent it = new Intent(this, AssocListaBairro.class);
			it.putExtra("bairro", b.nome);
			
			Log.i(TAG, "Carrega os associados do bairro...");
			startActivity(it);// carrega a lista de associados do bairro
		} else
			Toast.makeText(BairroLista.this,
					"Nenhum associado localizado neste bairro.",
					Toast.LENGTH_LONG).show();
	}

	@Override
	protected void onListItemClick(ListView l, View v, int posicao, long id) {
		super.onListItemClick(l, v, posicao, id);
		exibirAssocBairro(posicao);
	}

	@Override
	public void onBackPressed() {
		finish();
		super.onBackPressed();
	} 
}
