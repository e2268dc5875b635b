/*
 * Adapter that shows a list of Area objects, one row each, with the description and the code and
 * count after their string labels. The row for a position is the list element at that index.
 */
package com.rennezo.pocketreceiver;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

public class AreaListAdapter extends BaseAdapter {

    private Context context;
    private List<Area> lista;

    public AreaListAdapter(Context context, List<Area> lista) {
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
     * The item id is the list position, not Area.id.
     */
    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        Area area = lista.get(position);

        LayoutInflater layoutInflater = (LayoutInflater) 
        		context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new row is inflated for each call, with no parent.
        View view = layoutInflater.inflate(R.layout.areas_linha, null);

        TextView desc = (TextView) view.findViewById(R.id.lt_area_desc);
        desc.setText(area.descricao);

        TextView codigo = (TextView) view.findViewById(R.id.lt_area_cod);
        // E.g. a label "Código" and code "12" give "Código: 12".
        codigo.setText(context.getString(R.string.lbl_area_codigo) + ": " + area.codigo);

        TextView qtde = (TextView) view.findViewById(R.id.lt_area_qtd);
        qtde.setText(context.getString(R.string.lbl_area_qtde) + ": " + String.valueOf(area.qtde));
        
        return view;
    }

}
