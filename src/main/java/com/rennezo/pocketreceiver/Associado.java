/*
 * Data holder for one associate row, plus the names a content provider and its queries use for the
 * same table. Its public fields mirror the table columns one for one, in the order of colunas and
 * of the full constructor, so values taken in colunas order line up with that constructor's
 * parameters. Associados holds the content URI, MIME types, default sort and column-name
 * constants, and getUriId builds the URI for one row. The shorter constructors set only the key
 * fields and leave the rest at null or zero.
 */
package com.rennezo.pocketreceiver;

import android.content.ContentUris;
import android.net.Uri;
import android.provider.BaseColumns;

public class Associado {
	
 /**
  * Forms the host part of CONTENT_URI; a provider must be registered under this same authority for
  * the URI to resolve.
  */
 public final static String AUTHORITY = "com.pprogramer.pocketreceiver.provider.Associado";

 /**
  * Row id matching the _ID column; iddb is a separate stored value.
  */
 public long id;
 public long inscricao;
 public long filial;
 public String nome;
 public String endereco;
 public String numero;
 public String complemento;
 public String bairro;
 public String cidade;
 public String telefone1;
 public String telefone2;
 public String celular;
 public String obs;
 public String obscob;
 public long numdeb;
 /**
  * Debt total in cents, since the list adapter divides it by 100 for display: 12345 shows as
  * 123,45.
  */
 public long totdeb;
 public String cartacob;
 public String status;
 public String origem;
 public String ultimoreceb;
 public String datastatus;
 public String horastatus;
 public String reagendado;
 /**
  * Compared with "S" by the list adapter to decide whether schedule details follow the status
  * text.
  */
 public String usaragenda;
 public long qtdrecibos;
 public long iddb;
 public long inseriragendacob;
 public long diapgto;
 public String area;
 public long sync;
 public String dataagendada;
 public String cpf;
 public long diavcto;
 public String vctoproximo;
 public String ultimavisita;

 // campos da tabela associados
 public static String[] colunas = new String [] { Associados._ID,
   Associados.INSCRICAO, Associados.FILIAL, Associados.NOME,
   Associados.ENDERECO, Associados.NUMERO, Associados.COMPLEMENTO,
   Associados.BAIRRO, Associados.CIDADE, Associados.TELEFONE1,
   Associados.TELEFONE2, Associados.CELULAR, Associados.OBS,
   Associados.OBSCOB, Associados.NUMDEB, Associados.TOTDEB,
   Associados.CARTACOB, Associados.STATUS, Associados.ORIGEM,
   Associados.ULTIMORECEB, Associados.DATASTATUS, Associados.HORASTATUS,
   Associados.REAGENDADO, Associados.USARAGENDA, Associados.QTDRECIBOS,
   Associados.IDDB, Associados.INSERIRAGENDACOB, Associados.DIAPGTO,  	
   Associados.AREA, Associados.SYNC, Associados.DATAAGENDADA,
   Associados.CPF, Associados.DIAVCTO, Associados.VCTOPROXIMO, Associados.ULTIMAVISITA };

 public Associado() {

 }

 /**
  * Leaves id at 0 and every other field at null or 0.
  */
 public Associado(long inscricao, long filial, String nome) {
  this.inscricao = inscricao;
  this.filial = filial;
  this.nome = nome;
 }

 public Associado(long id, long inscricao, long filial, String nome) {
  this.id = id;
  this.inscricao = inscricao;
  this.filial = filial;
  this.nome = nome;
 }

 /**
  * Sets every field; arguments must follow colunas order, since many neighbours share a type and a
  * swap would still compile.
  */
 public Associado(long id, long inscricao, long filial, String nome, String endereco, String numero,
   String complemento, String bairro, String cidade, String telefone1,
   String telefone2, String celular, String obs, String obscob,
   long numdeb, long totdeb, String cartacob, String status, String origem,
   String ultimoreceb, String datastatus, String horastatus, String reagendado,
   String usaragenda, long qtdrecibos, long iddb, long inseriragendacob,
   long diapgto, String area, long sync, String dataagendada, String cpf,
   long diavcto, String vctoproximo, String ultimavisita) {
  this.id = id;
  this.inscricao = inscricao;
  this.filial = filial;
  this.nome = nome;
  this.endereco = endereco;
  this.numero = numero;
  this.complemento = complemento;  
  this.bairro = bairro;
  this.cidade = cidade;
  this.telefone1 = telefone1; 
  this.telefone2 = telefone2;
  this.celular = celular;
  this.obs = obs;
  this.obscob = obscob;
  this.numdeb = numdeb;
  this.totdeb = totdeb;
  this.cartacob = cartacob;
  this.status = status;
  this.origem = origem;
  this.ultimoreceb = ultimoreceb;
  this.datastatus = datastatus;
  this.horastatus = horastatus;
  this.reagendado = reagendado;
  this.usaragenda = usaragenda;
  this.qtdrecibos = qtdrecibos;
  this.iddb = iddb;
  this.inseriragendacob = inseriragendacob;
  this.diapgto = diapgto;	 
  this.area = area;
  this.sync = sync; 
  this.dataagendada = dataagendada;
  this.cpf = cpf;
  this.diavcto = diavcto;
  this.vctoproximo = vctoproximo;
  this.ultimavisita = ultimavisita;
 }
// static member class declaration	
 public static final class Associados implements BaseColumns {

  private Associados() {
  }
  
  
  public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/associados");

  /**
   * Directory and single-item MIME types, as a provider's getType would return them.
   */
  public static final String CONTENT_TYPE ="vnd.android.cursor.dir/vnd.google.associados";
  public static final String CONTENT_ITEM_TYPE ="vnd.android.cursor.item/vnd.google.associados";
  public static final String DEFAULT_SORT_ORDER = "_id ASC";

  public static final String INSCRICAO = "inscricao";
  public static final String FILIAL = "filial";
  public static final String NOME = "nome";
  public static final String ENDERECO = "endereco";
  public static final String NUMERO = "numero";
  public static final String COMPLEMENTO = "complemento";
  public static final String BAIRRO = "bairro";
  public static final String CIDADE = "cidade";
  public static final String TELEFONE1 = "telefone1";
  public static final String TELEFONE2 = "telefone2";
  public static final String CELULAR = "celular";
  public static final String OBS = "obs";
  public static final String OBSCOB = "obscob";
  public static final String NUMDEB = "numdeb";
  public static final String TOTDEB = "totdeb";
  public static final String CARTACOB = "cartacob";
  public static final String STATUS = "status";
  public static final String ORIGEM = "origem";
  public static final String ULTIMORECEB = "ultimoreceb";
  public static final String DATASTATUS = "datastatus";
  public static final String HORASTATUS = "horastatus";
  public static final String REAGENDADO = "reagendado";
  public static final String USARAGENDA = "usaragenda";
  public static final String QTDRECIBOS = "qtdrecibos";
  public static final String IDDB = "iddb";
  public static final String INSERIRAGENDACOB = "inseriragendacob";
  public static final String DIAPGTO = "diapgto";  
  public static final String AREA = "area";
  public static final String SYNC = "sync";
  public static final String DATAAGENDADA = "dataagendada";
  /**
   * Upper case unlike every other column name here, so code naming this column should go through
   * the constant.
   */
  public static final String CPF = "CPF";
  public static final String DIAVCTO = "diavcto";
  public static final String VCTOPROXIMO = "vctoproximo";
  public static final String ULTIMAVISITA = "ultimavisita";

  /**
   * For id 42 returns CONTENT_URI with "/42" appended.
   */
  public static Uri getUriId(long id) {


  Uri uriAssociado = ContentUris.withAppendedId(CONTENT_URI, id);
  return uriAssociado;
  
 }
 }
 
 /**
  * Short label with only inscricao, filial and nome, for example "Inscrição: 10, Filial: 2, Nome:
  * " followed by the name.
  */
 public String toString() {
  return "Inscrição: " + this.inscricao + ", Filial: " + this.filial + ", Nome: " + this.nome;
 }
	
}
