/*
 * Area record (id, code, description, count) plus the content provider contract for areas. The
 * contract covers the column list in colunas, the authority, and the Areas URIs, MIME types and
 * column names.
 */
package com.rennezo.pocketreceiver;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.net.Uri;
import android.provider.BaseColumns;

public class Area {
		
	public long id;
	public String codigo;
	public String descricao;
	/**
	 * Count shown next to each area by AreaListAdapter.
	 */
	public long qtde;
	
	public Area() {
		
	}
	
	public Area(String codigo, String descricao) {
		this.codigo = codigo;
		this.descricao = descricao;
	}
	
	public Area(long id, String codigo, String descricao,
			long qtde) {
		this.id = id;
		this.codigo = codigo;
		this.descricao = descricao;
		this.qtde = qtde;		
	}
	
	public String toString() {
		   return "Código: " + codigo + ", Descrição: "+ descricao;
	}
	
	/**
	 * Projection in order _ID, codigo, descricao, qtde.
	 */
	public static String[] colunas = {
        Areas._ID,
        Areas.CODIGO,
        Areas.DESCRICAO,
        Areas.QTDE
    };
	
    public static final String AUTHORITY =
            	"com.pprogramer.pocketreceiver.provider.Areas";
	
	public static final class Areas implements BaseColumns {

        private Areas() {}

        public static final Uri CONTENT_URI = Uri.parse("content://"
                + Area.AUTHORITY + "/areas");

        /**
         * Appends the id as a path segment: id 7 gives ".../areas/7".
         */
        public static Uri getUriId(long id) {
            Uri uriAreas =
                    ContentUris.withAppendedId(CONTENT_URI, id);
            return uriAreas;
        }

        public static final String CONTENT_TYPE =
                ContentResolver.CURSOR_DIR_BASE_TYPE
                        + "/vnd.google.areas";

        public static final String CONTENT_ITEM_TYPE =
                ContentResolver.CURSOR_ITEM_BASE_TYPE
                        + "/vnd.google.areas";

        /**
         * Rows are ordered by _ID, ascending.
         */
        public static final String DEFAULT_SORT_ORDER = _ID + " ASC";
        public static final String CODIGO = "codigo";
        public static final String DESCRICAO = "descricao";
        public static final String QTDE = "qtde";
	}
	
}
