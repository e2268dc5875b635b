/*
 * Supplies ServicoUtilizado rows to a list widget, inflating the servicos_linha layout for each
 * position and filling its three text views. The data text, stored with year, month and day at
 * fixed positions, is rearranged to day/month/year for display. descricao selects one of four
 * wordings.
 */
package com.rennezo.pocketreceiver;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

public class ServicoUtilizadoListAdapter extends BaseAdapter {

	private List<ServicoUtilizado> lista;
	private Context context;

	public ServicoUtilizadoListAdapter(Context context, List<ServicoUtilizado> lista){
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
	 * Returns the position itself as the id, not the database _id.
	 */
	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * Inflates a new view on every call and does not reuse convertView. Characters 8–9 become the
	 * day, 5–6 the month and 0–3 the year. A data shorter than ten characters throws
	 * StringIndexOutOfBoundsException, and the raw text is shown instead.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		ServicoUtilizado srv = lista.get(position);

		String sData;
        try {
			sData = srv.data.substring(8, 10) + "/" + srv.data.substring(5, 7) + "/" + srv.data.substring(0, 4);
		} catch (StringIndexOutOfBoundsException e) {
			Log.e("pocketreceiver", "Erro ao ajustar data: " + e.toString());
			sData = srv.data;
		}

		View view = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.servicos_linha, null);
		// OBITO, F>35 and F>30 show the name first and the date as a death or birth date. Any
		// other descricao is shown after Utilizou, with the date as last use and the name on the
		// second line.
		if(srv.descricao.equals("OBITO")){
			((TextView)view.findViewById(R.id.lt_serv_destaque)).setText("ÓBITO");
			((TextView)view.findViewById(R.id.lt_serv_linha1)).setText("Nome: " + srv.nome);
			((TextView)view.findViewById(R.id.lt_serv_linha2)).setText("Falecimento: " + sData);
		} else if(srv.descricao.equals("F>35")){
			((TextView)view.findViewById(R.id.lt_serv_destaque)).setText("Filhos maiores de 35 anos");
			((TextView)view.findViewById(R.id.lt_serv_linha1)).setText("Nome: " + srv.nome);
			((TextView)view.findViewById(R.id.lt_serv_linha2)).setText("Nascimento: " + sData);
		} else if(srv.descricao.equals("F>30")){
			((TextView)view.findViewById(R.id.lt_serv_destaque)).setText("Filhos maiores de 30 anos");
			((TextView)view.findViewById(R.id.lt_serv_linha1)).setText("Nome: " + srv.nome);
			((TextView)view.findViewById(R.id.lt_serv_linha2)).setText("Nascimento: " + sData);
		} else {
			((TextView)view.findViewById(R.id.lt_serv_destaque)).setText("Utilizou: " + srv.descricao);
			((TextView)view.findViewById(R.id.lt_serv_linha1)).setText("Última utilização: " + sData);
			((TextView)view.findViewById(R.id.lt_serv_linha2)).setText("Nome: " + srv.nome);
		}
		
		return view;		
	}
}
