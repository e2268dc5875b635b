/*
 * Adapts a list of Associado records to address-list rows, building each row from the
 * associado_end_linha_tabela layout. getView joins street and number, shows filial, inscricao,
 * nome and the debt count, formats totdeb as pt-BR currency, and builds a status line from the
 * status code. When the record uses the schedule, that line also gets the billing day or the
 * rescheduled date.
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

import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class AssociadoEndListAdapter extends BaseAdapter{

	private static final String TAG = "pocketreceiver - AssociadoEndListAdapter";
	private Context context;
	/**
	 * Held as passed in; getCount, getItem and getView all read it directly.
	 */
	private List<Associado> lista;
	
	 public AssociadoEndListAdapter( Context context, List<Associado> lista ) 
	 {
	  this.context = context;
	  this.lista = lista;
	 }		

	@Override
	public int getCount() {
		return this.lista.size();
	}

	@Override
	public Object getItem(int position) {
		return lista.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the row position, not the associate's database id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		Associado c = lista.get(position);
		String strVal,sEnd;
		

		// infla o layout para podermos pegar as views
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A fresh row is inflated on each call, without attaching it to a parent.
		View view = inflater.inflate(R.layout.associado_end_linha_tabela, null);

		// define a view 'endereco' com a string montada conforme existencia do numero
		TextView endereco = (TextView) view.findViewById(R.id.lt_endereco);
        // Same join as the address screen: the number follows a comma only when non-empty.
        if( (c.numero!=null) && (c.numero.length()>0) )
        	sEnd = c.endereco+", "+ c.numero;
        else
        	sEnd = c.endereco;
		endereco.setText(sEnd);

		TextView filial = (TextView) view.findViewById(R.id.lt_filial);
		filial.setText(String.valueOf(c.filial));
		
		TextView inscricao = (TextView) view.findViewById(R.id.lt_inscricao);
		inscricao.setText(String.valueOf(c.inscricao));

		TextView nome = (TextView) view.findViewById(R.id.lt_nome);
		nome.setText(c.nome);

		TextView parcelas = (TextView) view.findViewById(R.id.lt_parcelas);
		parcelas.setText(String.valueOf(c.numdeb));

		TextView valortotal = (TextView) view.findViewById(R.id.lt_valortotal);
		Locale locPTBR = new Locale("pt","BR");
		NumberFormat nf = NumberFormat.getCurrencyInstance(locPTBR);
		nf.setMinimumFractionDigits(2);
		nf.setMaximumFractionDigits(2);
		// totdeb holds cents: 12345 becomes 123.45 and is shown with exactly two decimal places in
		// pt-BR currency format.
		double total = c.totdeb;
		total = total / 100;
		strVal = nf.format(total);
		valortotal.setText(strVal);

		TextView status = (TextView) view.findViewById(R.id.lt_status);
		StringBuffer stat = new StringBuffer();
		// Codes "0" to "9" each map to one label; any other value leaves the label empty, so only
		// the schedule suffix, if any, appears.
		if ( c.status.equals("0") ) 
			stat.append(context.getString(R.string.chk_nao_procurado));
		else if ( c.status.equals("1") ) 
			stat.append(context.getString(R.string.chk_recebido));
		else if ( c.status.equals("2") ) 
			stat.append(context.getString(R.string.chk_mudou_se));
		else if ( c.status.equals("3") ) 
			stat.append(context.getString(R.string.chk_ausente));
		else if ( c.status.equals("4") ) 
			stat.append(context.getString(R.string.chk_nao_existe));
		else if ( c.status.equals("5") ) 
			stat.append(context.getString(R.string.chk_quer_cancelar));
		else if ( c.status.equals("6") ) 
			stat.append(context.getString(R.string.chk_reagendado));
		else if ( c.status.equals("7") ) 
			stat.append(context.getString(R.string.chk_desconhecido));
		else if ( c.status.equals("8") ) 
			stat.append(context.getString(R.string.chk_end_insuficiente));
		else if ( c.status.equals("9") ) 
			stat.append(context.getString(R.string.chk_outros));
		
		// usa agenda ?
		if (c.usaragenda.equals("S")) {
			// se estiver agendado para inclusao na cobranca
			if (c.inseriragendacob > 0) {
				// A positive inseriragendacob is shown as a day number, e.g. 15 gives " -
				// incluir/alterar para dia: 15".
				stat.append(" - incluir/alterar para dia: "+String.valueOf(c.inseriragendacob));
			} else {  // caso não seja agenda para cobranca
				// Code "6" already labels the row as rescheduled, so a shorter connector is used.
				if (c.status.equals("6"))
					stat.append(" - para: ");
				else
					stat.append(" - reagendado para: ");
				// formatando a data do reagendamento
				try {
					// reagendado is read as yyyy-MM-dd and shown as dd/MM/yyyy; if it fails to
					// parse, the error is logged and the raw text is appended instead.
					SimpleDateFormat fmtdata = new SimpleDateFormat("yyyy-MM-dd");
					Date data = fmtdata.parse(c.reagendado);
					SimpleDateFormat fmtdata1 = new SimpleDateFormat("dd/MM/yyyy");
					stat.append(fmtdata1.format(data));
				} catch (ParseException e) {
					Log.e(TAG, "Erro no parse da data do reagendamento: " + e.getMessage());
					stat.append(c.reagendado);

				} catch (SQLException e) {
					Log.e(TAG, "Erro ao converter a data do reagendamento: " + e.getMessage());
					stat.append(c.reagendado);
				}
				
			}
		}

		status.setText(stat.toString());
		return view;
	}
	

}
