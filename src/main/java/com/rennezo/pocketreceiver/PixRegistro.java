package com.rennezo.pocketreceiver;

import android.content.ContentUris;
import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Holds one row of the PIX records table. Fields are public and filled directly by callers.
 */
public class PixRegistro {
	
    /**
     * URIs built from this authority must match the one the content provider registers.
     */
    public static final String AUTHORITY = "com.pprogramer.pocketreceiver.provider.RegistroPix";
    
    // Permite definir de modo conciso as constantes para as colunas
    public static final class RegistrosPix implements BaseColumns{
    	
        private RegistrosPix(){}
        
        // define a URI para a classe provedora
        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/registrospix");
        
        // define o tipo MIME para o conjunto de dados
        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.google.registrospix";
        
        // define o tipo MIME para URI de um único registro
        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.google.registrospix";
        
        // define a constante para ordenação padrão da consulta
        public static final String DEFAULT_SORT_ORDER = "_id ASC";
        
        // define constantes para cada coluna
        public static final String INSCRICAO = "inscricao";        
        
        public static final String NOME = "nome";
        
        public static final String CPF = "cpf";
        
        public static final String REFERENCIA = "referencia";
        
        public static final String VALOR = "valor";
        
        public static final String TIPO = "tipo";
        
        public static final String TXID = "txid";
        
        public static final String DTINSERT = "dtinsert";
        
        public static final String LIQUIDADO = "liquidado";
        
        public static final String CONSULTADO = "consultado";
        
    	public static final String ORIGEMID = "origemid";   	    	
    	
    	public static Uri getUriId(long idRegistro) {
    	    Uri uriRegistroPix = ContentUris.withAppendedId(CONTENT_URI, idRegistro);
    	    return uriRegistroPix;
    	}
    }	
	
    public long id;
	public String inscricao;    
    public String nome;    
    public String cpf;    
    public String referencia;    
    /**
     * Holds the amount in cents as text; PixRegPagina divides it by 100 for display.
     */
    public String valor;    
    /**
     * "R" is shown as Remessa. "A" opens the avulso page.
     */
    public String tipo;
    public String txid;
    public String dtinsert;
    /**
     * Empty or "N" means not paid. Any other value is treated as paid.
     */
    public String liquidado;
    public String consultado;
    public long origemid;
       
    /**
     * Leaves every string null. PixRegPagina calls methods on tipo, liquidado, nome and cpf, so
     * these must be set before display.
     */
    public PixRegistro() { }
    
    //Construtor simplificado
    public PixRegistro (String _inscricao, String _nome, String _cpf, String _referencia) {
    	// valor, tipo, txid and liquidado stay null with this constructor.
    	this.inscricao = _inscricao;
    	this.nome = _nome; 	    	
    	this.cpf = _cpf;
    	this.referencia = _referencia;
    }
    
    //Construtor completo
    public PixRegistro (long _id, String _inscricao, String _nome, String _cpf, String _referencia, String _valor, String _tipo, String _txid, String _dtinsert, String _liquidado, String _consultado, long _origem) {
    	this.id = _id;
    	this.inscricao = _inscricao;
    	this.nome = _nome; 	    	
    	this.cpf = _cpf;
    	this.referencia = _referencia;
    	this.valor = _valor;
    	this.tipo = _tipo;
    	this.txid = _txid;
    	this.dtinsert = _dtinsert;
    	this.liquidado = _liquidado;
    	this.consultado = _consultado;
    	this.origemid = _origem;
    }

	//define a ordem das colunas na lista de resultados de uma consulta, mapeando tais definições para o array contendo as posições das colunas no cursor
    public static String[] colunas = new String[] {BaseColumns._ID, RegistrosPix.INSCRICAO, RegistrosPix.NOME, RegistrosPix.CPF,
    											 	RegistrosPix.REFERENCIA, RegistrosPix.VALOR, RegistrosPix.TIPO, RegistrosPix.TXID,
    											 	RegistrosPix.DTINSERT, RegistrosPix.LIQUIDADO, RegistrosPix.CONSULTADO,
    											 	RegistrosPix.ORIGEMID
    											};
    //Gera uma string para ser exibida na tela com os dados do registro
    @Override
    public String toString() {
    	return "Inscrição: " + inscricao + ", Nome: " + nome + ", Ref: " + referencia + ", Tipo: " + tipo;
    }		
}
