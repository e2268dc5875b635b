package com.rennezo.pocketreceiver;

import android.content.ContentUris;
import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Row of the insereagenda table, plus the constants the content provider uses for its URIs and
 * columns.
 */
public class InsereAgenda {

	// Definições para o provider
	public static final String AUTHORITY = "com.pprogramer.pocketreceiver.provider.InsereAgenda";

	/**
	 * This order fixes the cursor index written beside each name. Reordering it shifts every
	 * position-based read.
	 */
	public static String[] colunas =  {
		InserirAgenda._ID,           // 0
		InserirAgenda.INSCRICAO,     // 1
		InserirAgenda.NOME,          // 2
		InserirAgenda.DIA,           // 3
		InserirAgenda.DATA,          // 4
		InserirAgenda.HORA,          // 5
		InserirAgenda.OBS            // 6
	};

	// Campos da tabela insereagenda
	public long id;
	/**
	 * The short constructors leave the fields they don't take at 0 or null.
	 */
	public long inscricao;
	public String nome;
	public long dia;
	public String data;
	public String hora;
	public String obs;

	// default constructor
	public InsereAgenda() {
	}

	// constructor
	public InsereAgenda( long inscricao, String nome ) {
		super();
		this.inscricao = inscricao;
		this.nome = nome;
	}

	// constructor
	public InsereAgenda(long id, long inscricao, String nome) {
		super();
		this.id = id;
		this.inscricao = inscricao;
		this.nome = nome;
	}

	// constructor
	public InsereAgenda( long id, long inscricao, String nome, long dia, String data, String hora, String obs ) {
		super();
		this.id = id;
		this.inscricao = inscricao;
		this.nome = nome;
		this.dia = dia;
		this.data = data;
		this.hora = hora;
		this.obs = obs;
	}

	@Override
	public String toString() {
		return "Inscrição: " + inscricao + ", Nome: " + nome;
	}

	// Definições para o Content Provider
	// Esta classe não pode ser instanciada
	// Classe que define constantes a serem usadas na URI de acesso ao conteudo e campos
	public static final class InserirAgenda implements BaseColumns {

		// Previne a instanciação
		private InserirAgenda() {
		}

		// Constante com a URI utilizada para acessar a tabela
		public static final Uri CONTENT_URI = Uri.parse( "content://" + AUTHORITY + "/insereagenda" );

		// Criação da URI para acessar os dados utilizando o ID da linha
		public static Uri getUriId(long id) {
			Uri uriInsereAgenda = ContentUris.withAppendedId( CONTENT_URI, id );
			return uriInsereAgenda;
		}

		// tipos suportados pelo Content Provider
		public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.google.insereagenda";
		/**
		 * The dir type is for a list of rows; the item type is for a single row reached by id.
		 */
		public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.google.insereagenda";

		// Definição da ordem de exibição no caso de haver mais de um item para ser mostrado (query)
		public static final String DEFAULT_SORT_ORDER = _ID + " ASC";

		// Definição de constantes identificando os campos da tabela
		public static final String INSCRICAO   = "inscricao";
		public static final String NOME        = "nome";
		public static final String DIA         = "dia";
		public static final String DATA        = "data";
		public static final String HORA        = "hora";
		public static final String OBS         = "obs";
	}
}
