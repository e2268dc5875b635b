/*
 * Holds one debt row as public fields and defines, in Debitos, the content URI, MIME types and
 * column names used to reach that table through a content provider. colunas lists all 18 columns
 * in the same order as the parameters of the full constructor. A cursor read with it can therefore
 * fill that constructor index by index, with column 0 as id and 17 as autenticacao. The shorter
 * constructors set only the identifying fields and leave the rest at 0 or null.
 */
package com.rennezo.pocketreceiver;

import android.content.ContentUris;
import android.net.Uri;
import android.provider.BaseColumns;

public class Debito {
	
	/**
	 * Forms the start of CONTENT_URI; it must equal the authority the matching provider is
	 * registered under, or these URIs resolve to nothing.
	 */
	public static final String AUTHORITY = "com.pprogramer.pocketreceiver.provider.Debito";

	/**
	 * Holds the row's _ID value; it stays 0 unless set through a constructor that takes id.
	 */
	public long id;
	/**
	 * A query projection whose order is relied on by index-based reads; adding or moving a column
	 * means changing the full constructor to match.
	 */
	public static String[] colunas = {
		Debitos._ID,
		Debitos.INSCRICAO,
		Debitos.FILIAL,
		Debitos.SEQUENCIA,
		Debitos.REFERENCIA,
		Debitos.VENCIMENTO,
		Debitos.VALOR,
		Debitos.RECEBIDO,
		Debitos.IMPRESSO,
		Debitos.DATAPGTO,
		Debitos.HORAPGTO,
		Debitos.MARCADO,
		Debitos.IDDB,
		Debitos.SYNC,
		Debitos.FORMAPG,
		Debitos.BANDEIRA,
		Debitos.TIPOPARCELA,
		Debitos.AUTENTICACAO
	};
	public long inscricao;
	public long filial;
	public long sequencia;
	public String referencia;
	public String vencimento;
	public long valor;
	public long recebido;
	public long impresso;
	public String datapgto;
	public String horapgto;
	public long marcado;
	public long iddb;
	public long sync;
	public long formapg;
	public long bandeira;
	public String tipoparcela;
	public String autenticacao;
		
    /**
     * Leaves all numeric fields at 0 and all string fields null, for callers that fill the fields
     * one by one.
     */
    public Debito() {
	}

	/**
	 * Sets only the key fields, so id stays 0 until assigned.
	 */
	public Debito(long inscricao, long filial, String referencia) {
		this.inscricao = inscricao;
		this.filial = filial;
		this.referencia = referencia;
	}

	public Debito(long id, long inscricao, long filial, String referencia) {
		this.id = id;
		this.inscricao = inscricao;
		this.filial = filial;
		this.referencia = referencia;
	}

	public Debito(long id, long inscricao, long filial, long sequencia, String referencia, String vencimento, long valor,
			long recebido, long impresso, String datapgto, String horapgto, long marcado, long iddb, long sync, long formapg, long bandeira, String tipoparcela, String autenticacao) {
		this.id = id;
		this.inscricao = inscricao;
		this.filial = filial;
		this.sequencia = sequencia;
		this.referencia = referencia;
		this.vencimento = vencimento;
		this.valor = valor;
		this.recebido = recebido;
		this.impresso = impresso;
		this.datapgto = datapgto;
		this.horapgto = horapgto;
		this.marcado = marcado;
		this.iddb = iddb;
		this.sync = sync;
		this.formapg = formapg;
		this.bandeira = bandeira;
		this.tipoparcela = tipoparcela;
		this.autenticacao = autenticacao;
	}

	/**
	 * Only inscricao, filial and referencia are shown; amounts and payment fields are left out.
	 */
	@Override
	public String toString() {
		return "Inscrição: "+inscricao+", Filial: "+filial+", Referencia: "+referencia;
	}

	/**
	 * Implementing BaseColumns supplies the _ID name used as the first column and in
	 * DEFAULT_SORT_ORDER.
	 */
	public static final class Debitos implements BaseColumns {

			
		// Nao permite instanciar a classe 
		private Debitos(){}
		
		// @formatter:off		
		public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/debitos");
		// @formatter:on	    
		/**
		 * The MIME type of {@link #CONTENT_URI} providing a directory of items.
		 */
		public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.google.debitos";
	
	    /**
	     * The MIME type of a {@link #CONTENT_URI} sub-directory of a single
	     * group.
	     */
		public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.google.debitos";
	
	    /**
	     * The default sort order for this table
	     */
		public static final String DEFAULT_SORT_ORDER = _ID+" ASC";
		
		/**
		 * Coluna Inscricao
		 */
		public static final String INSCRICAO = "inscricao";

		/**
		 * Coluna Filial
		 */
		public static final String FILIAL = "filial";
		
	    /*
	     * Sequencia do debito
	     */
	    public static final String SEQUENCIA = "sequencia";

	    /*
	     * Referencia do debito
	     */
	    public static final String REFERENCIA = "referencia";

	    /*
	     * Data de vencimento do debito
	     */
	    public static final String VENCIMENTO = "vencimento";

	    
	    /*
	     * Valor da conta
	     */
	    public static final String VALOR = "valor";

	    /**
	     * Valor recebido
	     */
	    public static final String RECEBIDO = "recebido";
		
	    /**
	     * Data do pagamento
	     */
	    public static final String DATAPGTO = "datapgto";

	    /**
	     * Hora do pagamento
	     */
	    public static final String HORAPGTO = "horapgto";

		/**
		 * Marcado
		 */
		public static final String MARCADO = "marcado";

		/**
		 * Indica se ja foi impresso
		 */
		public static final String IMPRESSO = "impresso";

		/**
		 * Forma de Pagamento
		 */
		public static final String FORMAPG = "formapg";
		
		/**
		 * Bandeira de Cartao
		 */
		public static final String BANDEIRA = "bandeira";
		
		/**
		 * Coluna de IDdb
		 */
		public static final String IDDB = "iddb";

		/**
		 * Coluna de sync
		 */
		public static final String SYNC = "sync";

		/**
		 * Tipo de parcela
		 */
		public static final String TIPOPARCELA = "tipoparcela";

		/**
		 * Números de Autenticação
		 */
		public static final String AUTENTICACAO = "autenticacao";
		
	    public static Uri getUriId(long id)
	    {
	        // Appends the row id as the last path segment, e.g. id 42 gives CONTENT_URI followed
	        // by "/42", which is the single-item form of the URI.
	        Uri uriDebito = ContentUris.withAppendedId(CONTENT_URI, id);
	        return uriDebito;
	    }	    
	}

}
