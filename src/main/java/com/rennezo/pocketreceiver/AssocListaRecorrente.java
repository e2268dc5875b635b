/*
 * Lists the associados from listarAssociadosRecorrente through AssociadoListAdapter and opens
 * Assoc for a tapped row. It creates its own RepositorioAssociado in onCreate and keeps it in a
 * public static field of this class. That instance both loads the list and re-reads a record in
 * onActivityResult. When Assoc returns result code 1, the returned id is fetched again and written
 * at the returned list position.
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

public class AssocListaRecorrente extends ListActivity {
    private final static String TAG = "pocketreceiver";
    private List<Associado> associados;
    /**
     * onCreate reassigns this to a fresh instance every time it runs; as a public static field it
     * stays reachable from other classes after this activity goes away.
     */
    public static RepositorioAssociado reposit_assoc;

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        reposit_assoc = new RepositorioAssociado(this);
        atualizarLista();
    }

    /**
     * Any exception leaves the adapter unset and is shown in a long toast and logged.
     */
    protected void atualizarLista() {
        try {
            Toast.makeText(this, "Carregando lista de associados...", Toast.LENGTH_SHORT).show();
            associados = reposit_assoc.listarAssociadosRecorrente();
            setListAdapter(new AssociadoListAdapter(this, associados));
        } catch (Exception e) {
            Toast.makeText(this, "ocorreu um erro durante o carregamento da lista: " + e.getMessage(), Toast.LENGTH_LONG).show();
            Log.e(TAG, "ocorreu um erro durante o carregamento da lista: " + e.getMessage());
        }
    }

    /**
     * The position sent here is the index that onActivityResult later writes to, so the list must
     * not be reordered in between.
     */
    protected  void exibirAssoc(final int posicao) {
        Associado assoc = associados.get(posicao);
        Intent it = new Intent(this, Assoc.class);
        it.putExtra("_id", assoc.id);
        it.putExtra("posicaolista", posicao);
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

    @SuppressWarnings("deprecation")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Atualiza status da tela e na lista
        if (resultCode == 1) {
            Bundle extras = data.getExtras();
            int posicao = extras.getInt("posicaolista");
            long id = extras.getLong("_id");
            if (posicao >=0 && posicao <= associados.size()) {
                Associado a = reposit_assoc.buscarAssociadoId(id);
                if (a != null)
                    associados.set(posicao, a);
            }
            ((BaseAdapter) getListAdapter()).notifyDataSetChanged();
        }
    }
}
