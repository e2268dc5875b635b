/*
 * Holds one servicos row as public fields. The nested ServicosUtilizados class defines the column
 * names, content URI and MIME types used with those rows. colunas lists the five columns in the
 * order the repository queries request them.
 */
package com.rennezo.pocketreceiver;

import android.content.ContentUris;
import android.net.Uri;
import android.provider.BaseColumns;

public class ServicoUtilizado {

    public long id;
    public long inscricao;
    public String nome;
    public String descricao;
    public String data;

    public ServicoUtilizado(long id, long inscricao, String nome, String descricao, String data) {
        this.id = id;
        this.inscricao = inscricao;
        this.nome = nome;
        this.descricao = descricao;
        this.data = data;
    }

    public ServicoUtilizado() {

    }

    @Override
    public String toString() {
        return "Inscricao: " + inscricao + ", Nome: " + nome + ", Descrição: " + descricao;
    }

    /**
     * Cannot be instantiated. _ID comes from BaseColumns, and the other string constants name the
     * remaining columns.
     */
    public static final class ServicosUtilizados implements BaseColumns {

        private ServicosUtilizados() {
        }

        /**
         * Built from the outer AUTHORITY, so it ends with /servicosutilizados. getUriId appends
         * the id, so 7 gives .../servicosutilizados/7.
         */
        public static final Uri CONTENT_URI = Uri
                .parse("content://" + AUTHORITY + "/servicosutilizados");

        public static Uri getUriId(long id) {
            Uri uriServicosUtilizados = ContentUris.withAppendedId(
                    CONTENT_URI, id);
            return uriServicosUtilizados;
        }

        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.google.servicosutilizados";
        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.google.servicosutilizados";
        public static final String DEFAULT_SORT_ORDER = "_id ASC";

        public static final String INSCRICAO = "inscricao";
        public static final String NOME = "nome";
        public static final String DESCRICAO = "descricao";
        public static final String DATA = "data";
    }

    public static final String AUTHORITY =
            "com.pprogramer.pocketreceiver.provider.ServicosUtilizados";

    /**
     * Projection passed to the servicos queries. The getColumnIndex lookups on those cursors
     * depend on these names.
     */
    public static String[] colunas = new String[]{
            ServicosUtilizados._ID, ServicosUtilizados.INSCRICAO, ServicosUtilizados.NOME,
            ServicosUtilizados.DESCRICAO, ServicosUtilizados.DATA
    };
}
