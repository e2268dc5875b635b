/*
 * Lists every associado from the shared AssocProcura.reposit_assoc, opens the Assoc screen for a
 * tapped row and refreshes that row on return. exibirAssoc sends the row's id and list position to
 * Assoc, and onActivityResult reads both back, re-reads the record by id and writes it at that
 * position. The repository is read here but not assigned in this class, so it must be set before
 * this screen starts; a null there turns into the error toast in atualizarLista.
 */
package com.rennezo.pocketreceiver;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.Toast;

import java.util.List;

public class AssocLista extends ListActivity {
    private final static String TAG = "pocketreceiver";
    private List<Associado> associados;

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        atualizarLista();
    }

    /**
     * Any exception from the query or the adapter creation becomes a long toast plus a log entry,
     * and no adapter is set.
     */
    protected void atualizarLista() {
        try {
            Toast.makeText(this, "Carregando lista de associados...", Toast.LENGTH_SHORT).show();
            associados = AssocProcura.reposit_assoc.listarAssociados();
            setListAdapter(new AssociadoListAdapter(this, associados));
        } catch (Exception e) {
            Toast.makeText(this, "ocorreu um erro durante o carregamento da lista: " + e.getMessage(), Toast.LENGTH_LONG).show();
            Log.e(TAG, "ocorreu um erro durante o carregamento da lista: " + e.getMessage());
        }
    }

    protected  void exibirAssoc(final int posicao) {
        Associado assoc = associados.get(posicao);
        Intent it = new Intent(this, Assoc.class);
        it.putExtra("_id", assoc.id);
        it.putExtra("posicaolista", posicao);
        Log.i(TAG, "Carrega a tela de endereço do associado ...");
        startActivityForResult(it, 0);
    }

    @Override
    protected void onListItemClick(ListView l, View v, int posicao, long id) {
        super.onListItemClick(l, v, posicao, id);
        exibirAssoc(posicao);
    }

    @Override
    public void onBackPressed() {
        finish();
        super.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Atualiza status da tela e na lista
        if (resultCode == 1) {
            // Only result code 1 refreshes. For example, a tap on row 3 holding id 42 sends
            // posicaolista 3 and _id 42, and a result that echoes them re-reads id 42 into index
            // 3.
            Bundle extras = data.getExtras();
            int posicao = extras.getInt("posicaolista");
            long id = extras.getLong("_id");
            if (posicao >= 0 && posicao <= associados.size()) {
                Associado a = AssocProcura.reposit_assoc.buscarAssociadoId(id);
                if (a != null) {
                    associados.set(posicao, a);
                }
            }
            ((BaseAdapter) getListAdapter()).notifyDataSetChanged();
        }
    }
}
