/*
 * Brings an existing SQLite schema up to date through the shared Main.reposit_cob repository by
 * adding tables and columns that older databases lack. Each step checks first and acts only when
 * the table or column is missing, so repeated runs do nothing more.
 */
package com.rennezo.pocketreceiver;

import android.content.Context;

public class CheckSQLiteStru {

	public static boolean CheckStru(Context context) {
		boolean falhou = false;
		
		if (!Main.reposit_cob.sqliteTableExists("minhasareas")) {
			Main.reposit_cob.sqliteCreateMinhasAreas();
		}
		if (!Main.reposit_cob.sqliteTableExists("registraerro")) {
			String erro = Main.reposit_cob.sqliteCreateRegistraErro();
			if (!erro.isEmpty())
				MessageBox.aviso(context, "Falha ao criar tabela para registro de erros: " + erro);
		}	
		if (!Main.reposit_cob.sqliteColumnExists("alteraendereco", "area")) {
			Main.reposit_cob.sqliteAddColumn("alteraendereco", "area text");
		}	
		if (!Main.reposit_cob.sqliteColumnExists("infovalues", "tipoacrescimo")) {
			Main.reposit_cob.sqliteAddColumn("infovalues", "tipoacrescimo int");
		}
		// Only the two autenticacao columns are checked again after being added. A failure there
		// shows a warning and makes the method return true.
		if (!Main.reposit_cob.sqliteColumnExists("debitos", "autenticacao")) {
			Main.reposit_cob.sqliteAddColumn("debitos", "autenticacao text null");
			if (!Main.reposit_cob.sqliteColumnExists("debitos", "autenticacao")) {
				MessageBox.aviso(context, "Não foi possível adicionar autenticacao aos debitos!");
				falhou = true;
			}
		}
		if (!Main.reposit_cob.sqliteColumnExists("avulso", "autenticacao")) {
			Main.reposit_cob.sqliteAddColumn("avulso", "autenticacao text null");
			if (!Main.reposit_cob.sqliteColumnExists("avulso", "autenticacao")) {
				MessageBox.aviso(context, "Não foi possível adicionar autenticacao ao avulso!");
				falhou = true;
			}
		}	
		if (!Main.reposit_cob.sqliteTableExists("tabimprimepix")) {
			Main.reposit_cob.sqlCreateTabImprimePix();
		}
		
		return falhou;
	}
	
}
