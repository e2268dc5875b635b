/*
 * Holds one collector record and the content-provider contract for its cobradores table. The inner
 * Cobradores class supplies the column names, the content URIs and the MIME types. The static
 * colunas array lists the fields in the same order as the full constructor's parameters, so a
 * query projection built from it lines up with that constructor's arguments.
 */
package com.rennezo.pocketreceiver;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.net.Uri;
import android.provider.BaseColumns;

public class Cobrador {
	/**
	 * The authority forms the host part of CONTENT_URI, so it must match the authority the
	 * provider is registered under.
	 */
	public static final String AUTHORITY = "com.pprogramer.pocketreceiver.provider.cobrador";

	public long id;
	public String nome;
	public String codigo;
	public String remessa;
	public String dataremessa;
	public String cidade;
	public long sincronizado;
	public long baixado;
	public long permiteavulso;
	public long impsaldo;
	public long impextrato;
	public long permitedebant;
	public long limitecupom;
	public String senhaendereco;
	public long filial;
	
	public Cobrador() {
		
	}
	
	/**
	 * Note the argument order here, codigo then nome, which differs from the id-based constructors
	 * below that take codigo before nome after id.
	 */
	public Cobrador(String codigo, String nome, String remessa) {
		this.codigo = codigo;
		this.nome = nome;
		this.remessa = remessa;
	}
	
	public Cobrador(long id, String codigo, String nome) {
		this.id = id;
		this.nome = nome;
		this.codigo = codigo;
	}
	
	/**
	 * The parameter order matches colunas exactly, from _ID through FILIAL, so the values of a row
	 * read with that projection can be passed across by index.
	 */
	public Cobrador(long id, String codigo, String nome, String remessa, String dataremessa, String cidade, long sincronizado, long baixado,
			long permiteavulso, long impsaldo, long impextrato, 
			long permitedebant, long limitecupom, String senhaendereco, long filial) {
		this.id = id;
		this.nome = nome;
		this.codigo = codigo;
		this.remessa = remessa;
		this.dataremessa = dataremessa;
		this.cidade = cidade;
		this.sincronizado = sincronizado;
		this.baixado = baixado;
		this.permiteavulso = permiteavulso;
		this.impsaldo = impsaldo;
		this.impextrato = impextrato;
		this.permitedebant = permitedebant;
		this.limitecupom = limitecupom;
		this.senhaendereco = senhaendereco;
		this.filial = filial;
	}
	
	@Override
	public String toString() {
		// dataremessa is read as an eight-character day-month-year string, so DDMMYYYY is shown as
		// DD/MM/YYYY. A null value prints as empty, but a non-null value shorter than 8 characters
		// throws StringIndexOutOfBoundsException.
		String dt01 = dataremessa == null ? "" : dataremessa.substring(0, 2)+"/"+dataremessa.substring(2, 4)+"/"+dataremessa.substring(4, 8);
		String retorno = "Codigo/Filial: "+codigo+"/"+filial+", Nome: "+nome+", Remessa: "+remessa+", Data: "+dt01; 
		return retorno;
	}
	
	// columns names to database
	public static String[] colunas = new String[] {Cobradores._ID, Cobradores.CODIGO, Cobradores.NOME, Cobradores.REMESSA, 
								Cobradores.DATAREMESSA, Cobradores.CIDADE, Cobradores.SINCRONIZADO, Cobradores.BAIXADO, 
								Cobradores.PERMITEAVULSO, Cobradores.IMPSALDO, Cobradores.IMPEXTRATO,
								Cobradores.PERMITEDEBANT, Cobradores.LIMITECUPOM, Cobradores.SENHAENDERECO, Cobradores.FILIAL};

	/**
	 * Colunas da tabela
	 * 
	 * */
	public static final class Cobradores implements BaseColumns {

		/**
		 * The private constructor keeps this holder of constants and static helpers from being
		 * instantiated.
		 */
		private Cobradores() {
		}
		
		/**
		 * Appends the numeric id as a last path segment, so id 42 gives CONTENT_URI followed by
		 * /42.
		 */
		public static Uri getUriId(long idCobrador) {
			Uri uriCobrador = ContentUris.withAppendedId(CONTENT_URI, idCobrador);
			return uriCobrador;
		}

		// URI
		private final static String SCHEME = "content://";
		private final static String CONTENT_TABLE = "cobradores";

		private final static Uri URI_CONTENT = Uri.parse(SCHEME+ AUTHORITY + "/" + CONTENT_TABLE);

		public final static Uri CONTENT_URI = URI_CONTENT;
		/**
		 * Builds the list type from vnd.android.cursor.dir and the single-row type from
		 * vnd.android.cursor.item, each with the /vnd.google.cobradores suffix.
		 */
		public final static String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.google." + CONTENT_TABLE;
		public final static String CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd.google." + CONTENT_TABLE;
		/**
		 * The literal _id is the same column name as the _ID inherited from BaseColumns.
		 */
		public final static String DEFAULT_SORT_ORDER = "_id ASC"; // crescente
		
		public static final String CODIGO = "codigo";
		public static final String NOME = "nome";
		public static final String REMESSA = "remessa";
		public static final String DATAREMESSA = "dataremessa";
		public static final String CIDADE = "cidade";
		public static final String SINCRONIZADO = "sincronizado";
		public static final String BAIXADO = "baixado";
		public static final String PERMITEAVULSO = "permiteavulso";
		public static final String IMPSALDO = "impsaldo"; // Imprime Saldo Devedor
		public static final String IMPEXTRATO = "impextrato"; // Imprime Extrato de Debitos
		public static final String PERMITEDEBANT = "permitedebant"; // Permite lançamento de debito anterior
		public static final String LIMITECUPOM = "limitecupom"; // Limite recebimento no cupom 
		public static final String SENHAENDERECO = "senhaendereco"; // senha para permitir alterar endereço
		public static final String FILIAL = "filial"; 
	
	}	
	
}
