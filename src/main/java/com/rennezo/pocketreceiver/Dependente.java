package com.rennezo.pocketreceiver;

/**
 * Row model of an associado's dependent (table dependentes).
 */
public class Dependente {

	public long id;
	public long inscricao;
	public String nome;
	public String parentesco;

	public Dependente() {

	}

	public static String[] colunas = { "_id", "inscricao", "nome", "parentesco" };
}
