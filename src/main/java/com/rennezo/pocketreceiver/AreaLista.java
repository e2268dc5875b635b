/*
 * Screen listing all areas, loaded through the repository kept in AssocProcura's static field,
 * which must be set before this screen opens. Tapping an area opens AssocListaArea with that
 * area's code as the "area" extra, but only when the area has associates; otherwise a toast says
 * none were found.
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

public class AreaLista extends ListActivity  {
	
	private static final String TAG = "pocketreceiver";
    private List<Area> areas;
    
    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        Log.i(TAG, "Carregando lista...");        
        atualizarLista();
    }

   
    /**
     * A failed load is caught and reported by toast and log, leaving the list without an adapter.
     */
    protected void atualizarLista() {
        try {
            Log.i(TAG, "Carregando lista de areas...");            
            Toast.makeText(this, "Carregando lista de areas...", Toast.LENGTH_SHORT).show();
            // Kept in a field so that a tapped position maps to the same list the adapter shows.
            areas = AssocProcura.reposit_area.listarAreas();           
            setListAdapter(new AreaListAdapter(this, areas));
        } catch (Exception e) {
            Toast.makeText(this, "ocorreu um erro durante o carregamento da lista: " 
            		+ e.getMessage(), Toast.LENGTH_LONG).show();
            Log.e(TAG, "ocorreu um erro durante o carregamento da lista: " + e.getMessage());
        }
    }

    protected void exibirListaAssocArea(int posicao) {
        Area area = areas.get(posicao);
        // The count check avoids opening an empty associate list.
        if (AssocProcura.reposit_assoc.NumAssociadosPorArea(area.codigo) > 0 ) {
        	Intent it = new Intent(AreaLista.this, AssocListaArea.class);        	
        	it.putExtra("area", area.codigo);	// passa o codigo da area para ser exibida
            Log.i(TAG, "Carrega os associados da área...");            
            startActivity(it);
        } else {
        	Toast.makeText(this, "Nenhum associado localizado nesta área.", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onListItemClick(ListView l, View v, int posicao, long id) {
        super.onListItemClick(l, v, posicao, id);
        exibirListaAssocArea(posicao);
    }

    @Override
    public void onBackPressed() {
        finish();
        super.onBackPressed();
    }

}
