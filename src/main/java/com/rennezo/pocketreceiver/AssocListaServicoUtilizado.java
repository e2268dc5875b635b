/*
 * onCreate reads the inscricao and MODO extras and hands them to atualizarLista, which picks one
 * of two queries on Assoc.reposit_serv and wraps the result in a ServicoUtilizadoListAdapter.
 */
package com.rennezo.pocketreceiver;

import android.app.ListActivity;
import android.os.Bundle;
import android.util.Log;

import java.util.List;

/**
 * Lists ServicoUtilizado rows for one inscricao, using the shared Assoc.reposit_serv. The
 * list is display only, with no click handling.
 */
public class AssocListaServicoUtilizado extends ListActivity {
    private final static String TAG = "pocketreceiver";
    private List<ServicoUtilizado> servicos;
    /**
     * MODO 1 selects listarServicos. Any other value, including the 0 that getLong returns for an
     * absent MODO, selects listarFilhosMaiores.
     */
    private static final long EXIBIR_SERVICOS = 1;

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        Bundle extras = getIntent().getExtras();
        if ( extras != null ) {
            long insc = extras.getLong("inscricao");
            long modo = extras.getLong("MODO");
            // A zero or negative inscricao, including an absent key, loads nothing and leaves no
            // adapter.
            if (insc > 0) {
                Log.i(TAG, "Carregando lista...");
                atualizarLista(insc, modo);
            }
        }
    }

    protected void atualizarLista(long inscricao, long modo) {
        if (modo == EXIBIR_SERVICOS)
            servicos = Assoc.reposit_serv.listarServicos(inscricao);
        else
            servicos = Assoc.reposit_serv.listarFilhosMaiores(inscricao);
        setListAdapter(new ServicoUtilizadoListAdapter(this, servicos));
    }
}
