/*
 * Holds one payment row for the Avulso content provider. It pairs the record's public fields with
 * the nested Avulsos constants that name the provider columns, its URIs and its MIME types. The
 * colunas array lists those columns in the same order as the full constructor's parameters, so a
 * query projection and the object's fields line up.
 */
package com.rennezo.pocketreceiver;

import android.content.ContentUris;
import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Representa um pagamento efetuado fora do sistema (avulso).
 * 
 */
public class Avulso {
	public long id;
	public long inscricao;
	public long filial;
	public String nome;
	public String referencia;
	public long valor;
	public String datapgto;
	public String horapgto;
	public long impresso;
	public long sync;
	public long formapg;
	public long bandeira;
	public String autenticacao;

	/**
	 * Projection array with 13 entries in the same order as the 13-argument constructor; reading a
	 * cursor by index relies on keeping the two in step.
	 */
	public static String[] colunas = { Avulsos._ID, Avulsos.INSCRICAO,
			Avulsos.FILIAL, Avulsos.NOME, Avulsos.REFERENCIA, Avulsos.VALOR,
			Avulsos.DATAPGTO, Avulsos.HORAPGTO, Avulsos.IMPRESSO, Avulsos.SYNC,
			Avulsos.FORMAPG, Avulsos.BANDEIRA, Avulsos.AUTENTICACAO };

	/**
	 * Base of CONTENT_URI below, so changing it changes every URI the class builds.
	 */
	public static final String AUTHORITY = "com.pprogramer.pocketreceiver.provider.Avulso";

	public static final class Avulsos implements BaseColumns {
		private Avulsos() {
		}

		/**
		 * Collection URI for all payment rows; single rows are addressed through getUriId.
		 */
		public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY
				+ "/avulsos");

		public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.google.avulsos";
		public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.google.avulsos";

		public static final String NOME = "nome";
		public static final String INSCRICAO = "inscricao";
		public static final String FILIAL = "filial";
		public static final String REFERENCIA = "referencia";
		public static final String VALOR = "valor";
		public static final String DATAPGTO = "datapgto";
		public static final String HORAPGTO = "horapgto";
		public static final String IMPRESSO = "impresso";
		public static final String SYNC = "sync";
		public static final String FORMAPG = "formapg";
		public static final String BANDEIRA = "bandeira";
		public static final String AUTENTICACAO = "autenticacao";

		/**
		 * Default sort order: rows come back in ascending _id order.
		 */
		public static final String DEFAULT_SORT_ORDER = "_id ASC";

		/**
		 * Appends the id as the last path segment, so id 5 gives the collection URI followed by
		 * /5.
		 */
		public static Uri getUriId(long id) {
			Uri uriAvulso = ContentUris.withAppendedId(CONTENT_URI, id);
			return uriAvulso;
		}
	}

	public Avulso() {
	}

	/**
	 * Fills only the identifying fields; every other field keeps its Java default (0 or null)
	 * until set.
	 */
	public Avulso(long inscricao, long filial, String referencia) {
		this.inscricao = inscricao;
		this.filial = filial;
		this.referencia = referencia;
	}
	
	public Avulso(long id, long inscricao, long filial, String referencia) {
		this.id = id;
		this.inscricao = inscricao;
		this.filial = filial;
		this.referencia = referencia;
	}

	public Avulso(long id, long inscricao, long filial, String nome,
			String referencia, long valor, String datapgto, String horapgto,
			long impresso, long sync, long formapg, long bandeira,
			String autenticacao) {
		this.id = id;
		this.inscricao = inscricao;
		this.filial = filial;
		this.nome = nome;
		this.referencia = referencia;
		this.valor = valor;
		this.datapgto = datapgto;
		this.horapgto = horapgto;
		this.impresso = impresso;
		this.sync = sync;
		this.formapg = formapg;
		this.bandeira = bandeira;
		this.autenticacao = autenticacao;
	}

	/**
	 * Shows only inscricao, filial and referencia, not the amount or payment details.
	 */
	public String toString() {
		return "Inscrição: " + inscricao + ", " + "Filial: " + filial + ", " + "Referencia: " + referencia; 
	}
}
