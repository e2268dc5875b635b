/*
 * Builds one list row per Associado for an itinerary screen: address with number, registration,
 * name, installment count, total in reais, a preferred phone, a highlight label and a multi-line
 * notes text. The constructor reads the clock once and keeps two strings: the year after the
 * current one, and next month in yyyy-MM form. getView compares each member's next due date
 * against these strings to flag early payments. The list passed in is kept by reference, so count
 * and items follow whatever it holds when the view asks.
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
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class AssociadoItinerarioListAdapter extends BaseAdapter {

	private Context context;
	private List<Associado> lista;
	/**
	 * Current year plus one as text; getView matches it, followed by a dash, as a prefix of
	 * vctoproximo.
	 */
	private String sProximoAno;
	/**
	 * Next month as zero-padded yyyy-MM, matched as a prefix of vctoproximo.
	 */
	private String sProximoMes;
	
	public AssociadoItinerarioListAdapter(Context context, List<Associado> lista) {
		this.context = context;
		this.lista = lista;
		
		// Determina a data correspondente ao próximo mês
		Calendar cal = Calendar.getInstance();
		long ano = cal.get(Calendar.YEAR);
		// Calendar months start at zero, so one is added to get 1 to 12.
		long mes = cal.get(Calendar.MONTH) + 1;
		// Computed before the month roll-over below, so it is always the current year plus one.
		sProximoAno = Long.toString(ano + 1);
		// December wraps to January of the following year: month 12 of year Y gives Y+1 and 1,
		// while month 3 gives Y and 4.
		if(mes + 1 <= 12){
			mes = mes + 1; 
		}else{
			ano = ano + 1;
			mes = 1;
		}
		sProximoMes = Long.toString(ano) + "-";
		// Pads single-digit months so the string is always yyyy-MM, e.g. Y and 4 become Y-04.
		if(mes < 10){
			sProximoMes = sProximoMes + "0";
		}
		sProximoMes = sProximoMes + Long.toString(mes);						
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
		// The position doubles as the id, so an id follows the list order rather than the member.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Associado assoc = lista.get(position);
		
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflates a new row on each call, without attaching it to parent.
        View view = inflater.inflate(R.layout.assoc_itinerario_linha_tabela, null);

        String sEnd = "";
        // Endereço
        TextView endereco = (TextView) view.findViewById(R.id.lt_endereco);
        // The number is appended only when present, giving "street, 123"; otherwise the street is
        // shown alone.
        if(assoc.numero != null && assoc.numero.length() > 0){
        	sEnd = assoc.endereco + ", " + assoc.numero;
        }else{
        	sEnd = assoc.endereco;
        }
        endereco.setText(sEnd);
        // Destaque
        TextView destaque = (TextView) view.findViewById(R.id.lt_destaque);
        // Built up below from origin, scheduling and due date, then set once on the highlight
        // view.
        String sDestaque = "";
        
        // Inscrição
        TextView inscricao = (TextView) view.findViewById(R.id.lt_inscricao);
        String sInsc = String.valueOf(assoc.inscricao);
        inscricao.setText(sInsc);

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
		// totdeb holds cents: 12345 becomes 123.45 and is shown with exactly two decimals in pt-BR
		// currency style, like R$ 123,45.
		double total =  (double)assoc.totdeb;
		total = total / 100.0;
		String strVal = nf.format(total);
        valortotal.setText(strVal);
        
        // Telefone para contato
        TextView tel = (TextView) view.findViewById(R.id.lt_telefone);
        // Sequencia de preferência das opções de telefones: Celular, Telefone 1 e Telefone 2.
        if(assoc.celular != null && !assoc.celular.isEmpty() && assoc.celular.length() > 0){
        	tel.setText("Tel: " + assoc.celular);
        }else if(assoc.telefone1 != null && !assoc.telefone1.isEmpty() && assoc.telefone1.length() > 0){
        	tel.setText("Tel: " + assoc.telefone1);
        }else if(assoc.telefone2 != null && !assoc.telefone2.isEmpty() && assoc.telefone2.length() > 0){
        	tel.setText("Tel: " + assoc.telefone2);
        }else{
        	// Cleared when none of the three phones is filled in.
        	tel.setText("");
        }

        TextView obs = (TextView) view.findViewById(R.id.lt_obs);
        StringBuffer texto = new StringBuffer();
        // Origin "R" sets the highlight first; any later label is joined to it with " - ".
        if(assoc.origem != null && assoc.origem.equals("R")){
        	sDestaque = "Recorrente";
        }
        // A scheduled payment day takes precedence over the due day, so at most one of them is
        // written to the notes.
        if(assoc.diapgto > 0){
        	texto.append("Dia Agendamento: " + assoc.diapgto);
        	if(sDestaque.length() == 0){
        		sDestaque = "Agenda";
        	}
        }else if(assoc.diavcto > 0){
        	texto.append("Dia Vencimento: " + assoc.diavcto);
        }
        
        if(assoc.vctoproximo != null){
    		// The year check comes first, so a due date in the following year shows that year even
    		// when it also falls in next month.
    		if(assoc.vctoproximo.startsWith(sProximoAno + "-")){
    			if(sDestaque.length() == 0){
    				sDestaque = "Antecipação " + sProximoAno; 
    			}else{
    				sDestaque = sDestaque + " - Antecipação " + sProximoAno; 
    			}
    		}else if(assoc.vctoproximo.startsWith(sProximoMes)){
    			// sProximoMes tem o formato yyyy-MM
    			String sRef = sProximoMes.substring(5,7) + "/" + sProximoMes.substring(0,4);
    			// sRef turns yyyy-MM into MM/yyyy, e.g. Y-04 gives 04/Y.
    			if(sDestaque.length() == 0){
    				sDestaque = "Antecipação " + sRef; 
    			}else{
    				sDestaque = sDestaque + " - Antecipação " + sRef; 
    			}
    		}
        }
        
        destaque.setText(sDestaque);
        
        // Skipped when empty, null or equal to 1899-12-30.
        if(assoc.ultimavisita != null && !assoc.ultimavisita.isEmpty() && !assoc.ultimavisita.equals("1899-12-30") ){
        	// Each notes entry after the first starts on a new line.
        	if(texto.length() > 0) texto.append("\n");
	    	texto.append("Última visita: ");
	    	try{
	    		Locale ptBr = new Locale("pt", "BR");
				SimpleDateFormat fmtdata = new SimpleDateFormat("yyyy-MM-dd", Locale.CANADA_FRENCH);
				// Rewrites yyyy-MM-dd as dd/MM/yyyy; if parsing fails, the raw string is appended
				// so the row still shows the value.
				Date data = fmtdata.parse(assoc.ultimavisita);
	    		SimpleDateFormat fmtdata1 = new SimpleDateFormat("dd/MM/yyyy", ptBr);
	    		texto.append(fmtdata1.format(data));
	    	}catch(ParseException e){
    			Log.e("itinerario","Erro no parse da data do reagendamento: " + e.getMessage());
    			texto.append(assoc.ultimavisita);
	    	}catch(SQLException e){
    			Log.e("itinerario","Erro ao converter a data do reagendamento: " + e.getMessage());
    			texto.append(assoc.ultimavisita);
    		}
        }
        
        // The last receipt is appended exactly as stored, with no date reformatting.
        if(assoc.ultimoreceb != null && !assoc.ultimoreceb.isEmpty()){
        	if(texto.length() > 0) texto.append("\n");
	    	texto.append("Último Receb.: " + assoc.ultimoreceb);
        }
        
        obs.setText(texto.toString());        
        
		return view;
	}
}
