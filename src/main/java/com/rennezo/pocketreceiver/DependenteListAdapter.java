/*
 * Adapts a list of Dependente rows to a ListView, showing nome and parentesco in each row. The
 * adapter keeps the caller's list reference and reads its size and items live.
 */
package com.rennezo.pocketreceiver;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * Shows one dependentes_linha row (nome and parentesco) per Dependente.
 */
public class DependenteListAdapter extends BaseAdapter {

	private List<Dependente> lista;
	private Context context;

	public DependenteListAdapter(Context context, List<Dependente> lista){
		this.context = context;
		this.lista = lista;
	}

	public int getCount() {
		return lista.size();
	}

	public Object getItem(int position) {
		return lista.get(position);
	}

	/**
	 * The id is the row position, not Dependente.id.
	 */
	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		Dependente dep = lista.get(position);

		// Each call inflates a new row view with no parent; convertView is not reused.
		View view = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.dependentes_linha, null);
		((TextView)view.findViewById(R.id.lt_dependente_nome)).setText(dep.nome);
		((TextView)view.findViewById(R.id.lt_dependente_parentesco)).setText(dep.parentesco);

		return view;
	}
}
