/*
 * Holds one received-payment record and the content-provider contract for it. The nested Recebidos
 * class fixes the column names, the MIME types and the content URI built from AUTHORITY, and
 * colunas lists those columns as a projection. Each constructor fills a different set of fields
 * and leaves the rest at zero or null. RecebidoPagina reads the public fields directly and shows
 * valor divided by 100 as currency.
 */
package com.rennezo.pocketreceiver;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.net.Uri;
import android.provider.BaseColumns;

public class Recebido {
	public static final String AUTHORITY = "com.pprogramer.pocketreceiver.provider.Debito";

	public long id;
	public long inscricao;
	public long filial; 
	public String nome;
	public String referencia;
	public long valor;
	public String tipo;
	
	/**
	 * Projection order is _id first, then the six data columns, so code that reads a cursor built
	 * from it by index has to follow this order.
	 */
	public static String[] colunas = {
		Recebidos._ID, 
		Recebidos.INSCRICAO,
		Recebidos.FILIAL,
		Recebidos.NOME,
		Recebidos.REFERENCIA,
		Recebidos.VALOR,
		Recebidos.TIPO
	};
	
	  public Recebido() {}
	  
	  public Recebido(long inscricao, long filial, String referencia) {
	    this.inscricao = inscricao;
	    this.filial = filial;
	    this.referencia = referencia;
	  }
	  
	  public Recebido(long id, long inscricao, long filial, String referencia) {
		    this.id = id;
		    this.inscricao = inscricao;
		    this.filial = filial;
		    this.referencia = referencia;
		  }
	  
	  public Recebido(long id, long inscricao, long filial, String nome, String referencia, long valor, String tipo) {
		    this.id = id;
		    this.inscricao = inscricao;
		    this.filial = filial;
		    this.nome = nome;
		    this.referencia = referencia;
		    this.valor = valor;
		    this.tipo = tipo;
		  }
	  
	  @Override
	  public String toString() {
	    // Only inscricao, filial and referencia appear; nome, valor and tipo are left out.
	    return "Inscrição: " + inscricao + ", Filial: " + filial + ", Referencia: " + referencia;
	  }
	  
	
	public static final class Recebidos implements BaseColumns {
	    private Recebidos() { }
	    
	    /**
	     * Appends idNota to CONTENT_URI, so an id of 5 gives the recebidos URI ending in
	     * "/recebidos/5".
	     */
	    public static Uri getUriId(long idNota) {
	  	  Uri uriRecebido = ContentUris.withAppendedId(CONTENT_URI, idNota);
	  	  return uriRecebido;
	    }

	    /**
	     * Built once at class initialization from AUTHORITY plus the "/recebidos" path; getUriId
	     * depends on it.
	     */
	    public static final Uri CONTENT_URI = 
	  			Uri.parse("content://"+ AUTHORITY + "/recebidos");
	    public static final String CONTENT_TYPE = 
	  			ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.google.recebidos";
	    public static final String CONTENT_ITEM_TYPE = 
	  			ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd.google.recebidos";

	    public static final String DEFAULT_SORT_ORDER = "_id ASC";
	    public static final String INSCRICAO = "inscricao";
	    public static final String FILIAL = "filial";
	    public static final String NOME = "nome";
	    public static final String REFERENCIA = "referencia";
	    public static final String VALOR = "valor";
	    public static final String TIPO = "tipo";
	    
	}	  
	
}
