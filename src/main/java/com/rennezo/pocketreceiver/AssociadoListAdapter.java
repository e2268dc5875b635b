/*
 * Builds one list row per Associado for a collection screen: branch, registration, name,
 * installment count, total in reais and a status line. The status line maps a one-character code
 * to a string resource. When the member uses scheduling, it then appends either a day to move
 * installments to or a rescheduled date rewritten as dd/MM/yyyy. Each getView call inflates a
 * fresh row from the list, which is kept by reference.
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

public class AssociadoListAdapter extends BaseAdapter {

	private static final String TAG = "pocketreceiver - AssociadoListAdapter";
	private Context context;
	private List<Associado> lista;
	
	public AssociadoListAdapter(Context context, List<Associado> lista) {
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
		// The position doubles as the id, so ids follow list order.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Associado assoc = lista.get(position);
		
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.associado_linha_tabela, null);

        // Filial
        TextView filial = (TextView) view.findViewById(R.id.lt_filial);
        filial.setText(String.valueOf(assoc.filial));
        
        // Inscrição
        TextView inscricao = (TextView) view.findViewById(R.id.lt_inscricao);
        inscricao.setText(String.valueOf(assoc.inscricao));

        // Nome
        TextView nome = (TextView) view.findViewById(R.id.lt_nome);
        nome.setText(assoc.nome);

        // Parcelas
        TextView parcelas = (TextView) view.findViewById(R.id.lt_parcelas);
        parcelas.setText(String.valueOf(assoc.numdeb));

        // Valor total
        TextView valortotal = (TextView) view.findViewById(R.id.lt_valortotal);
		Locale locPTBR = new Locale("pt","BR");
		NumberFormat nf = NumberFormat.getCurrencyInstance(locPTBR);
		nf.setMinimumFractionDigits(2);
		nf.setMaximumFractionDigits(2);
		// totdeb holds cents: 5000 becomes 50.00 and is shown as R$ 50,00 with exactly two
		// decimals.
		double total =  (double)assoc.totdeb;
		total = total / 100.0;
		String strVal = nf.format(total);
        valortotal.setText(strVal);
        
        TextView status = (TextView) view.findViewById(R.id.lt_status);
        StringBuffer stat = new StringBuffer();
		// Codes "0" to "9" each map to one string resource; any other code leaves the label empty.
		// status must be non-null, or equals throws.
		if(assoc.status.equals("0")){
			stat.append(context.getString(R.string.chk_nao_procurado));
		}else if(assoc.status.equals("1")){
			stat.append(context.getString(R.string.chk_recebido));
		}else if(assoc.status.equals("2")){
			stat.append(context.getString(R.string.chk_mudou_se));
		}else if(assoc.status.equals("3")){
			stat.append(context.getString(R.string.chk_ausente));
		}else if(assoc.status.equals("4")){
			stat.append(context.getString(R.string.chk_nao_existe));
		}else if(assoc.status.equals("5")){
			stat.append(context.getString(R.string.chk_quer_cancelar));
		}else if(assoc.status.equals("6")){
			stat.append(context.getString(R.string.chk_reagendado));
		}else if(assoc.status.equals("7")){
			stat.append(context.getString(R.string.chk_desconhecido));
		}else if(assoc.status.equals("8")){
			stat.append(context.getString(R.string.chk_end_insuficiente));
		}else if(assoc.status.equals("9")){
			stat.append(context.getString(R.string.chk_outros));
		}
		// Usar agenda?
		if(assoc.usaragenda.equals("S")){
			// Mudar parcelas para a data da agenda?
			if(assoc.inseriragendacob > 0){
				// A positive inseriragendacob wins over the reschedule date, e.g. 15 appends " -
				// incluir/alterar para dia: 15".
				stat.append(" - incluir/alterar para dia: " + String.valueOf(assoc.inseriragendacob));
			}else{			
				// Status "6" already shows the chk_reagendado label, so only the short connector
				// goes before the date; other statuses get the longer wording.
				if(assoc.status.equals("6")){
					stat.append(" - para: ");
				}else{
					stat.append(" - reagendado para: ");
				}
				try{
					// Parses reagendado as yyyy-MM-dd in the default locale and rewrites it as
					// dd/MM/yyyy; on a parse failure the raw value is appended instead.
					SimpleDateFormat fmtdata = new SimpleDateFormat("yyyy-MM-dd");
					Date data = fmtdata.parse(assoc.reagendado);
					SimpleDateFormat fmtdata1 = new SimpleDateFormat("dd/MM/yyyy");
					stat.append(fmtdata1.format(data));
				}catch(ParseException e){
					Log.e(TAG,"Erro no parse da data do reagendamento: " + e.getMessage());
					stat.append(assoc.reagendado);
				}catch(SQLException e){
					Log.e(TAG,"Erro ao converter a data do reagendamento: " + e.getMessage());
					stat.append(assoc.reagendado);
				}
			}
		}
        status.setText(stat.toString());
        
		return view;
	}
}
