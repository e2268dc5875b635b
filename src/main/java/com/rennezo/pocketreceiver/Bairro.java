/*
 * Describes a neighborhood row from the Bairros content provider: its id, its name and the count
 * in qtde. The nested Bairros class holds the column names, URIs and MIME types, and colunas gives
 * the projection in constructor order.
 */
package com.rennezo.pocketreceiver;

import android.content.ContentUris;
import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Representa um bairro por associados cadastrados (carregados)
 * 
 */
public class Bairro {
	public long id;
	public String nome;
	public long qtde;
	
	/**
	 * Projection in the same order as the three-argument constructor's parameters.
	 */
	public static String[] colunas = { Bairros._ID, Bairros.NOME, Bairros.QTDE };
	
	public static final String AUTHORITY = "com.pprogramer.pocketreceiver.provider.Bairros";

	public static final class Bairros implements BaseColumns {
		private Bairros() {
		}

		public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY
				+ "/bairros");

		public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.google.bairros";
		public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.google.bairros";
		
		public static final String NOME = "nome";
		public static final String QTDE = "qtde";
		
		public static final String DEFAULT_SORT_ORDER = "_id ASC";
		
		/**
		 * Appends the id to CONTENT_URI, so id 3 addresses the row at /bairros/3.
		 */
		public static Uri getUriId(long id) {
			Uri uriBairros = ContentUris.withAppendedId(CONTENT_URI, id);
			return uriBairros;
		}
	}
	
	public Bairro() {}
	
	public Bairro(String nome) {
		this.nome = nome;
	}
	
	public Bairro(long id, String nome, long qtde) {
		this.id = id;
		this.nome = nome;
		this.qtde = qtde;
	}
	
	public String toString() {
		return "nome: " + nome;
	}
}
