/*
 * Renders a list of Associado records as table rows, one row per list entry, for an Android list
 * view. Each row is inflated from associado_linha_tabela and shows the branch, the registration,
 * the name, the count of installments, a money total and a final due date. Two pieces of data are
 * converted on the way: the total from an integer to Brazilian currency text, and the due date
 * from yyyy-MM-dd to dd/MM/yyyy by the static converterData helper.
 */
package com.rennezo.pocketreceiver;

import android.content.Context;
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

public class CartaListAdapter extends BaseAdapter {

	private Context context;
	private List<Associado> lista;

	public CartaListAdapter(Context context, List<Associado> lista) {
		this.context = context;
		this.lista = lista;
	}

	@Override public int getCount() {
 
        return lista.size();
 
    }
 
    @Override
    public Object getItem(int position) {
 
        return lista.get(position);
 
    }
 
    @Override
    public long getItemId(int position) {
 
        // The row id is simply the list position, so ids change if the list is reordered.
        return position;
 
    }
    
    /**
     * Rewrites a date from yyyy-MM-dd to dd/MM/yyyy, so a year-month-day string comes back as
     * day/month/year. If parsing fails, the ParseException is only printed and null is returned.
     */
    public static String converterData(String dataOriginal) { 
        // Criando instâncias de SimpleDateFormat para os formatos de entrada e saída 
        SimpleDateFormat formatoEntrada = new SimpleDateFormat("yyyy-MM-dd"); 
        SimpleDateFormat formatoSaida = new SimpleDateFormat("dd/MM/yyyy"); 
    
        // Variável para armazenar a data convertida 
        String dataConvertida = null; 
    
        // Tentativa de converter a data de entrada para o formato de saída 
        try { 
            // Analisar a data de entrada com o formato de entrada 
            Date data = formatoEntrada.parse(dataOriginal); 
            // Formatar a data no formato de saída 
            dataConvertida = formatoSaida.format(data); 
        } catch (ParseException e) { 
            // Tratamento de erro caso a análise da data falhe 
            e.printStackTrace(); 
        } 
    
        // Retornar a data convertida 
        return dataConvertida; 
    } 
  
    @Override      
    public View getView(int position, View convertView, ViewGroup parent) {                               
       Associado c = lista.get(position); 
       LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
       // A fresh row view is inflated on every call and convertView is never used, so each call
       // costs one inflation.
       View view = inflater.inflate(R.layout.associado_linha_tabela, null);  
       
       TextView filial = (TextView) view.findViewById(R.id.lt_filial); 
       filial.setText(String.valueOf(c.filial));
       
       TextView inscricao = (TextView) view.findViewById(R.id.lt_inscricao); 
       inscricao.setText(String.valueOf(c.inscricao));
       
       TextView nome = (TextView) view.findViewById(R.id.lt_nome); 
       nome.setText(c.nome); 
        
       TextView parcelas = (TextView) view.findViewById(R.id.lt_parcelas); 
       parcelas.setText(String.valueOf(c.numdeb));
         
       TextView valortotal = (TextView) view.findViewById(R.id.lt_valortotal); 
       Locale locPTBR = new Locale("pt", "BR");
       NumberFormat nf = NumberFormat.getCurrencyInstance(locPTBR);
       nf.setMinimumFractionDigits(2);
  	   nf.setMaximumFractionDigits(2);
  	   // totdeb holds a whole number that is divided by 100 before formatting. For example, 12345
  	   // becomes 123.45 and is then shown in pt-BR currency style with exactly two decimals.
  	   double total = (double)c.totdeb/(double)100;
	   String strVal = nf.format(total);
       valortotal.setText(strVal);        
         
       TextView status = (TextView) view.findViewById(R.id.lt_status);
       // When converterData returns null, the string concatenation shows the row as "Prazo Final:
       // null".
       String prazo = converterData(c.cartacob);
       status.setText("Prazo Final: " + prazo);        
      
       return view; 
    }
 
}
