package com.rennezo.pocketreceiver;

import android.app.ListActivity;
import android.os.Bundle;
import android.util.Log;

import java.util.List;

/**
 * Lists the dependentes of one inscricao (extra "inscricao", a long), using the shared
 * Assoc.reposit_dependente. The list is display only, with no click handling.
 */
public class DependenteLista extends ListActivity {
    private final static String TAG = "pocketreceiver";
    private List<Dependente> dependentes;

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        Bundle extras = getIntent().getExtras();
        if ( extras != null ) {
            long insc = extras.getLong("inscricao");
            if (insc > 0) {
                Log.i(TAG, "Carregando lista de dependentes...");
                atualizarLista(insc);
            }
        }
    }

    protected void atualizarLista(long inscricao) {
        dependentes = Assoc.reposit_dependente.listarDependentes(inscricao);
        setListAdapter(new DependenteListAdapter(this, dependentes));
    }
}
