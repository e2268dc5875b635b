/*
 * Lists visited associates and opens Assoc with the tapped row's "_id". Loading reads the static
 * AssocProcura.reposit_assoc. Any exception raised there, a null repository included, ends in a
 * toast and a log line instead of a crash.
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

//==============================================
public class AssocVisitado extends ListActivity
//==============================================
{
	/**
	 * Holds the loaded records so that a tapped position can be turned into an associate id.
	 */
	private List<Associado> associados;
	private static final String TAG = "pocketreceiver";
	//===========================================
	@Override
	public void onCreate(final Bundle icicle)
	//===========================================
	{
        super.onCreate(icicle);

        Log.i(TAG, "Carregando lista...");
        
   		atualizarLista();
        
	} // fim onCreate

	
	//===========================================
	protected void atualizarLista()
	//===========================================
	{
		try
		{
			//consulta os associados visitados
			Log.i(TAG, "Carregando lista de associados visitados...");
			// If this call throws, no adapter is set and the list stays empty.
			associados = AssocProcura.reposit_assoc.listarAssociadosVisitados();
			//Preenche o adapter com a lista de associados visitados
			setListAdapter(new VisitadosListAdapter(this, associados));
		}
		catch (Exception e)
		{
			Toast.makeText(AssocVisitado.this,
					       "ocorreu um erro durante o carregamento da lista: " +
			    		    e.getMessage(),
			    		    Toast.LENGTH_LONG).show();
			Log.e(TAG,"ocorreu um erro durante o carregamento da lista: " + e.getMessage());
		}
	} // fim atualizarLista

    //============================================================
	protected void exibirAssoc(int posicao)
	//============================================================
	{ 
	    // Indexes associados directly, so the adapter rows must follow the list's order.
	    Associado assoc = associados.get(posicao);
	    
	    // Carrega a tela do Associado ...
		Intent it = new Intent(AssocVisitado.this, Assoc.class);
		it.putExtra("_id", assoc.id);
		Log.i(TAG,"Carrega a tela de endereço do associado ...");
		startActivity(it);

	} // fim exibirAssoc


	@Override
	//=================================================================
	protected void onListItemClick(ListView l, View v, int posicao, long id)
    //=================================================================
	{
		// The default handling runs first, then the tapped position is passed on.
		super.onListItemClick(l, v, posicao, id);
		exibirAssoc(posicao);
	} // fim onListItemClick

	//===========================================	
    @Override
    public void onBackPressed()
    //===========================================
	{
    	// Closes this activity explicitly before the default back behaviour runs.
    	finish();
    	super.onBackPressed();
    } // fim onBackPressed
	
	
} // fim AssocVisitado
