/*
 * Lists rescheduled associates in a ListActivity and opens Assoc for the tapped row. The list
 * comes from the static AssocProcura.reposit_assoc. Any exception while loading it, including a
 * null repository, is caught and shown as a toast and a log line.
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
public class AssocReagendado extends ListActivity
//==============================================
{
	/**
	 * Kept after loading so that onListItemClick can map a row position back to a record.
	 */
	private List<Associado> associados;
	private static final String TAG = "pocketreceiver - AssocReagendado";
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
			//consulta os associados reagendados
			Log.i(TAG, "Carregando lista de associados reagendados...");
			// If this throws, associados keeps its previous value (null on the first load) and no
			// adapter is set.
			associados = AssocProcura.reposit_assoc.listarAssociadosReagendados();
			//Preenche o adapter com a lista de associados reagendados
			setListAdapter(new ReagendadosListAdapter(this, associados));
		}
		catch (Exception e)
		{
			Toast.makeText(AssocReagendado.this,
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
	    // The position is used as an index into associados, so the adapter must show the rows in
	    // the list's order.
	    Associado assoc = associados.get(posicao);
	    
	    // Carrega a tela do Associado ...
		Intent it = new Intent(AssocReagendado.this, Assoc.class);
		it.putExtra("_id", assoc.id);
		Log.i(TAG,"Carrega a tela de endereço do associado ...");
		startActivity(it);

	} // fim exibirAssoc


	@Override
	//=================================================================
	protected void onListItemClick(ListView l, View v, int posicao, long id)
    //=================================================================
	{
		// After the default handling, the tapped position is passed to exibirAssoc.
		super.onListItemClick(l, v, posicao, id);
		exibirAssoc(posicao);
	} // fim onListItemClick

	//===========================================	
    @Override
    public void onBackPressed()
    //===========================================
	{
    	// finish() runs before the default back handling, so this screen always closes.
    	finish();
    	super.onBackPressed();
    } // fim onBackPressed
	
	
} // fim AssocReagendado
