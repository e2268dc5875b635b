/*
 * Shows the associados whose day matches the "dia" extra, opens the detail screen for a tapped
 * row, and refreshes that row when the detail screen returns result code 1. The associados field,
 * filled by atualizarLista, is indexed by list position both when opening a row and when replacing
 * it. The position goes out as "posicaolista" and is read back from the result data.
 */
package com.rennezo.pocketreceiver;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ListView;

import java.util.List;

/**
 * Lists the associados whose payment day (or iddb) equals the "dia" extra, ordered by endereco,
 * using the shared AssocProcura.reposit_assoc.
 */
public class DiaLista extends ListActivity {
    private final static String TAG = "pocketreceiver";
    private List<Associado> associados;

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        Bundle extras = getIntent().getExtras();
        if ( extras != null ) {
            // A missing "dia" reads as 0, so the list is still loaded, for day 0.
            long dia = extras.getLong("dia");
            Log.i(TAG, "Carregando lista...");
            atualizarLista(dia);
        }
    }

    protected void atualizarLista(long dia) {
        associados = AssocProcura.reposit_assoc.listarAssociadosDia(dia);
        setListAdapter(new AssociadoEndListAdapter(this, associados));
    }

    protected  void exibirAssoc(final int posicao) {
        Associado assoc = associados.get(posicao);
        Intent it = new Intent(this, Assoc.class);
        it.putExtra("_id", assoc.id);
        it.putExtra("posicaolista", posicao);
        Log.i(TAG, "Carrega a tela de dados do associado ...");
        // The result code, not this request code 0, selects the refresh path.
        startActivityForResult(it, 0);
    }

    @Override
    protected void onListItemClick(ListView l, View v, int posicao, long id) {
        super.onListItemClick(l, v, posicao, id);
        exibirAssoc(posicao);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Atualiza status da tela e na lista
        if (resultCode == 1) {
            Bundle extras = data.getExtras();
            int posicao = extras.getInt("posicaolista");
            long id = extras.getLong("_id");
            // A returned position outside the list leaves the entries as they were, but the
            // adapter is still notified.
            if (posicao >=0 && posicao < associados.size()) {
                Associado a = AssocProcura.reposit_assoc.buscarAssociadoId(id);
                if (a != null)
                    associados.set(posicao, a);
            }
            ((BaseAdapter) getListAdapter()).notifyDataSetChanged();
        }
    }
}
