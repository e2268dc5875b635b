/*
 * Gives a list view one row per Associado in the supplied list, showing filial, inscricao, nome,
 * and the status date and time. The list is kept by reference, so getCount and getView follow any
 * later changes to it. Item ids are just the row positions. Each getView call inflates a new
 * associado_visitados row.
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

public class VisitadosListAdapter extends BaseAdapter {

	private static final String TAG = "pocketreceiver - ReagendadosListAdapter";

	private Context context;
	private List<Associado> lista;

	public VisitadosListAdapter(Context context, List<Associado> lista) {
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

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Associado c = lista.get(position);

		LayoutInflater infator = (LayoutInflater) this.context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = infator.inflate(R.layout.associado_visitados, null);

		TextView visita = (TextView) view.findViewById(R.id.txtVisitaFilial);
		visita.setText(String.valueOf(c.filial)); 

		visita = (TextView) view.findViewById(R.id.txtVisitaInscricao);
		visita.setText(String.valueOf(c.inscricao)); 

		visita = (TextView) view.findViewById(R.id.txtVisitaNome);
		visita.setText(c.nome); 
		
		visita = (TextView) view.findViewById(R.id.txtVisitaData);
		// datastatus is read as yyyy-MM-dd and shown as dd/MM/yyyy followed by horastatus; for
		// example, 2024-03-15 becomes 15/03/2024. If parsing fails, the error is logged and the
		// stored text is shown as is.
		try {
			SimpleDateFormat fmtdata = new SimpleDateFormat("yyyy-MM-dd"); // sqlite
    	    Date data = fmtdata.parse(c.datastatus);
    	    SimpleDateFormat fmtdata1 = new SimpleDateFormat("dd/MM/yyyy");
    	    visita.setText(fmtdata1.format(data)+" "+c.horastatus);
    	  } catch (ParseException e) {
    		  Log.e(TAG, "Erro no parse da data de visita: "+e.getMessage());
    		  visita.setText(c.datastatus+" "+c.horastatus);
    	  } catch (SQLException e) {
    		  Log.e(TAG, "Erro ao converter a data de vencimento: "+e.getMessage());
    		  visita.setText(c.datastatus+" "+c.horastatus);
    	  }
		
		return view;
	}

}
