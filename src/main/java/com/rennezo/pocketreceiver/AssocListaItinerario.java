/*
 * Shows a clickable list of associados for an área, opens the detail screen for a tapped row, and
 * replaces that row's record when the screen returns. onCreate reads the extras and calls
 * atualizarLista only when "area" is present. atualizarLista fills the associados field, which
 * exibirAssoc and onActivityResult index by list position. The position goes out as "posicaolista"
 * and is read back from the result data, so the matching entry is the one replaced.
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
 * Lists the associados of an área's itinerary, filtered as ItinerarioFiltro asks (extras "area",
 * "endereco", "Visitados", "NaoVisitados"), using the shared AssocProcura.reposit_assoc.
 */
public class AssocListaItinerario extends ListActivity {
    private final static String TAG = "pocketreceiver";
    private List<Associado> associados;

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        Bundle extras = getIntent().getExtras();
        if ( extras != null ) {
            String area = extras.getString("area");
            // Without an área no adapter is set, so the screen stays empty and associados stays
            // null.
            if (area != null) {
                Log.i(TAG, "Carregando lista...");
                // A missing "endereco" becomes the empty string, and missing flags read as false.
                atualizarLista(area, extras.getString("endereco", ""),
                        extras.getBoolean("Visitados"), extras.getBoolean("NaoVisitados"));
            }
        }
    }

    protected void atualizarLista(String area, String endereco, boolean visitados, boolean naovisitados) {
        associados = AssocProcura.reposit_assoc.listarAssociadosAreaDia(area, endereco, visitados, naovisitados);
        // null when a row could not be read (the error is in registraerro).
        if (associados != null) {
            setListAdapter(new AssociadoItinerarioListAdapter(this, associados));
        } else {
            Toast.makeText(this, "ocorreu um erro durante o carregamento da lista.", Toast.LENGTH_LONG).show();
        }
    }

    protected  void exibirAssoc(final int posicao) {
        // The row index equals the list index because the adapter wraps this same list.
        Associado assoc = associados.get(posicao);
        Intent it = new Intent(this, Assoc.class);
        it.putExtra("_id", assoc.id);
        it.putExtra("posicaolista", posicao);
        Log.i(TAG, "Carrega a tela de dados do associado ...");
        // Request code 0 is not checked on return; only the result code decides.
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
        // Atualiza o associado na lista (a linha do itinerário não mostra o status)
        if (resultCode == 1) {
            Bundle extras = data.getExtras();
            int posicao = extras.getInt("posicaolista");
            long id = extras.getLong("_id");
            // A position outside the list is ignored; for example, with three entries a returned
            // posicao of 3 changes nothing.
            if (posicao >= 0 && posicao < associados.size()) {
                Associado a = AssocProcura.reposit_assoc.buscarAssociadoId(id);
                // If the record can no longer be found, the old entry stays.
                if (a != null)
                    associados.set(posicao, a);
            }
        }
    }
}
