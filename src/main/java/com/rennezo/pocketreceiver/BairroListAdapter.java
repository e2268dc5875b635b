/*
 * Adapts a List of Bairro to a list view, using list positions as item ids. Each row is inflated
 * from bairros_linha and shows the name and a labelled count taken from qtde.
 */
package com.rennezo.pocketreceiver;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

public class BairroListAdapter extends BaseAdapter {
	private Context context;
	private List<Bairro> lista;
	
	public BairroListAdapter(Context context, List<Bairro> lista) {
		this.context = context;
		this.lista = lista;
	}
	
	public int getCount() {
		return lista.size();
	}
	
	public Object getItem(int id) {
		return lista.get(id);
	}
	
	/**
	 * Returns the position itself, so ids are valid only while the list order is unchanged.
	 */
	public long getItemId(int id) {
		return id;
	}
	
	public View getView(int id, View view, ViewGroup parent) {
		Bairro b = lista.get(id);
		
		LayoutInflater layoutInflater = 
				(LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
        // A new row is inflated on every call; the view argument passed in is replaced, not
        // filled.
        view = layoutInflater.inflate(R.layout.bairros_linha, null);
		
		TextView titulo = (TextView) view.findViewById(R.id.lt_bairro_nome);
		titulo.setText(b.nome);
		
		TextView detalhes = (TextView) view.findViewById(R.id.lt_bairro_qtd);
		// The count text is the lbl_bairro_qtde string, then ": ", then qtde; for example, a qtde
		// of 12 ends in ": 12".
		detalhes.setText(context.getString(R.string.lbl_bairro_qtde)+ ": " +String.valueOf(b.qtde));
		
		return view;
	}
}
