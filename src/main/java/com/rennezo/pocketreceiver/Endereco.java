/*
 * Plain holder of one address change row, with fields read and written directly.
 */
package com.rennezo.pocketreceiver;

/**
 * Row model of an address change (table alteraendereco).
 */
public class Endereco {

	public long id;
	public long inscricao;
	public String endereco;
	public String numero;
	public String complemento;
	public String bairro;
	public String cidade;
	public String referencia;
	public String telefone1;
	public String telefone2;
	public String celular;
	public String obs;
	public String data;
	public String hora;
	public String area;

	public Endereco() {

	}

	/**
	 * Column names in the same order as the fields, with _id mapping to id.
	 */
	public static String[] colunas = { "_id", "inscricao", "endereco", "numero", "complemento",
			"bairro", "cidade", "referencia", "telefone1", "telefone2", "celular", "obs", "data",
			"hora", "area" };
}
