/*
 * Shows each Associado as a row of the associado_reagendados layout, with branch, registration
 * number, name and rescheduled date. The list is held by reference and read on every call, and
 * getItemId returns the position. The stored date text is converted for display from
 * year-month-day order to day/month/year.
 */
package com.rennezo.pocketreceiver;

import android.content.Context;
import android.database.SQLException;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class ReagendadosListAdapter extends BaseAdapter {
	
	private static final String TAG = "pocketreceiver - ReagendadosListAdapter";
	private List<Associado> lista;
	private Context context;
	
	public ReagendadosListAdapter(Context context, List<Associado> lista) {
		this.context = context;
		this.lista = lista;
	}
	
	@Override
	public int getCount() {
		return lista.size();
	}

	@Override
	public Object getItem(int position) {
		return lista.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * A new row is inflated on every call; convertView is not reused.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		Associado c = lista.get(position);
		
		LayoutInflater inflate = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflate.inflate(R.layout.associado_reagendados, null);
		
		TextView filial = (TextView) view.findViewById(R.id.txtReagendaFilial);
		filial.setText(String.valueOf(c.filial));

		TextView inscricao = (TextView) view.findViewById(R.id.txtReagendaInscricao);
		inscricao.setText(String.valueOf(c.inscricao));
		
		TextView nome = (TextView) view.findViewById(R.id.txtReagendaNome);
		nome.setText(c.nome);
		
		TextView visita = (TextView) view.findViewById(R.id.txtReagendaData);
		// For example, text stored as yyyy-MM-dd is shown as dd/MM/yyyy. If parsing throws
		// ParseException or SQLException, the raw string is shown instead.
		try {
			SimpleDateFormat fmtdata = new SimpleDateFormat("yyyy-MM-dd");
			Date data = fmtdata.parse(c.reagendado);
			
			SimpleDateFormat fmtdata1 = new SimpleDateFormat("dd/MM/yyyy");
				visita.setText(fmtdata1.format(data));
		} catch (ParseException e) {
			Log.e(TAG, "Erro no parse da data de visita: " + e.getMessage());
			visita.setText(c.reagendado);
		} catch (SQLException e) {
			Log.e(TAG, "Erro ao converter a data de vencimento: " + e.getMessage());
			visita.setText(c.reagendado);
		}
	
		return view;
	}

}
