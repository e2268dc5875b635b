/*
 * Keeps address-change records for an inscricao in the "alteraendereco" table of the shared
 * pocketreceiverdb.db file. The constructor opens the database into db, and all writes go through
 * generic inserir, atualizar and deletar overloads that the typed methods feed with ContentValues
 * or an _id clause. salvar decides between insert and update from the record's id. Reads rebuild
 * an Endereco from every column of one row, found either by _id or by inscricao, and NumRegistros
 * counts the table; fechar should be the last call on an instance.
 */
package com.rennezo.pocketreceiver;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.util.Log;

public class RepositorioEndereco {
	
	private static final String TAG = "pocketreceiver";

	private static final String NOME_BANCO = "pocketreceiverdb.db";

    /**
     * Null when opening failed or the protected constructor was used; every query and write goes
     * through it.
     */
    protected SQLiteDatabase db;
    
	public static final String NOME_TABELA = "alteraendereco";
	
    protected RepositorioEndereco() {
    	
    }
    
    public RepositorioEndereco(Context ctx) {
    	try {
    		// Uses the same file name as the other repositories, so all of them share one
    		// database.
    		db = ctx.openOrCreateDatabase(NOME_BANCO, Context.MODE_PRIVATE, null);
    	} catch (SQLException e) {
    		Log.e(TAG, "Erro ao abrir o banco de dados.");
    		db=null;
    	}
    }

	// SALVAR
	public long salvar(Endereco endereco) {
		// An id of 0 means not stored yet; for example id 0 inserts and returns the new row id,
		// while id 12 is updated and 12 is returned.
		long id = endereco.id;
		if (id != 0) {
			atualizar(endereco);
		} else {
			id =inserir(endereco);
		}
		
		return id;
	}	
	
	// INSERIR
	public long inserir(Endereco endereco) {
		// All fourteen data columns are written; _id is left for SQLite to assign.
		ContentValues valores = new ContentValues();
		valores.put("inscricao", endereco.inscricao);
		valores.put("endereco", endereco.endereco);
		valores.put("numero", endereco.numero);
		valores.put("complemento", endereco.complemento);
		valores.put("bairro", endereco.bairro);
		valores.put("cidade", endereco.cidade);
		valores.put("referencia", endereco.referencia);
		valores.put("telefone1", endereco.telefone1);
		valores.put("telefone2", endereco.telefone2);
		valores.put("celular", endereco.celular);
		valores.put("obs", endereco.obs);
		valores.put("data", endereco.data);
		valores.put("hora", endereco.hora);
		valores.put("area", endereco.area);

		// The result is the new row id, or -1 when the insert fails.
		return inserir(valores);
	}
	
	public long inserir(ContentValues valores) {
		long id = db.insert(NOME_TABELA, "", valores);
		return id;
	}
	
	// ATUALIZAR
	public int atualizar(Endereco endereco) {
		// Unlike a partial update, every column is rewritten, including inscricao, so the stored
		// row mirrors the object exactly.
		ContentValues valores = new ContentValues();
		valores.put("inscricao", endereco.inscricao);
		valores.put("endereco", endereco.endereco);
		valores.put("numero", endereco.numero);
		valores.put("complemento", endereco.complemento);
		valores.put("bairro", endereco.bairro);
		valores.put("cidade", endereco.cidade);
		valores.put("referencia", endereco.referencia);
		valores.put("telefone1", endereco.telefone1);
		valores.put("telefone2", endereco.telefone2);
		valores.put("celular", endereco.celular);
		valores.put("obs", endereco.obs);
		valores.put("data", endereco.data);
		valores.put("hora", endereco.hora);
		valores.put("area", endereco.area);
		
		String _id = String.valueOf(endereco.id);
		String where = "_id=?";
		// The id is passed as a bound argument to the _id=? placeholder.
		String[] whereArgs = new String[] {_id};
		
		int count = atualizar(valores, where, whereArgs);
		return count;
	}
	
	public int atualizar(ContentValues valores, String where, String[] whereArgs) {
		int count = db.update(NOME_TABELA, valores, where, whereArgs);
		// The log records the row count, which is 1 for an existing id and 0 for an unknown one.
		Log.i(TAG, "Atualizou [" + count + "] registros");
		return count;		
	}
	
	// DELETAR
    public int deletar(long id) {
        String where = "_id=?";
        String _id = String.valueOf(id);
        String[] whereArgs = new String[] {_id};
        
    	// Returns the number of rows removed, 0 when the id does not exist.
    	int count = deletar(where, whereArgs);
    	return count;
    }	
	
	public int deletar(String where, String[] whereArgs) {
		int count = db.delete(NOME_TABELA, where, whereArgs);
		Log.i(TAG, "Deletou [" + count + "] registros");
		return count;
	}
	
    // BUSCA INDIVIDUAL    
	public Endereco buscarEnderecoId(long id) {
		Endereco endereco = null;
		
		// The id is a long, so the built clause is always a plain number comparison such as _id=5.
		String where = "_id=" + id;
		
		Cursor c;
		try {
			c = db.query(true, NOME_TABELA, Endereco.colunas, where, null, null, null, null, null);
		}catch(SQLException e) {
			Log.e(TAG, "Erro ao buscar o endereco.");
			return null;
		}
		
		// No row leaves endereco null; a failed query also returns null, so callers cannot tell
		// the two apart.
		if (c.getCount() > 0) {
			c.moveToFirst();

			endereco = new Endereco();
			
			// Indexes are resolved by name, so the mapping does not depend on the order of
			// Endereco.colunas.
			int idxId = c.getColumnIndex("_id");
			int idxInscricao = c.getColumnIndex("inscricao");
			int idxEndereco = c.getColumnIndex("endereco");
			int idxNumero = c.getColumnIndex("numero");
			int idxComplemento = c.getColumnIndex("complemento");
			int idxBairro = c.getColumnIndex("bairro");
			int idxCidade = c.getColumnIndex("cidade");
			int idxReferencia = c.getColumnIndex("referencia");
			int idxTelefone1 = c.getColumnIndex("telefone1");
			int idxTelefone2 = c.getColumnIndex("telefone2");
			int idxCelular = c.getColumnIndex("celular");
			int idxObs = c.getColumnIndex("obs");
			int idxData = c.getColumnIndex("data");
			int idxHora = c.getColumnIndex("hora");
			int idxArea = c.getColumnIndex("area");
			
			endereco.id = c.getLong(idxId);
			endereco.inscricao = c.getLong(idxInscricao);
			endereco.endereco = c.getString(idxEndereco);
			endereco.numero = c.getString(idxNumero);
			endereco.complemento = c.getString(idxComplemento);
			endereco.bairro = c.getString(idxBairro);
			endereco.cidade = c.getString(idxCidade);
			endereco.referencia = c.getString(idxReferencia);
			endereco.telefone1 = c.getString(idxTelefone1);
			endereco.telefone2 = c.getString(idxTelefone2);
			endereco.celular = c.getString(idxCelular);
			endereco.obs = c.getString(idxObs);
			endereco.data = c.getString(idxData);
			endereco.hora = c.getString(idxHora);
			endereco.area = c.getString(idxArea);
		}
		// The cursor is closed before returning; the Endereco holds copied values only.
		c.close();
		
		return endereco;
	}
	
	
	// Busca Endereco pela inscrição
	public Endereco buscaEnderecoInscricao(long inscricao) {
		Endereco endereco = null;
	
	    Cursor c; 
	    
	    try {
	    	 // Ordering by inscricao adds no order within a single inscricao, so when several rows
	    	 // share it the one read first is not fixed by this query.
	    	 c = db.query(NOME_TABELA, Endereco.colunas,
	                 "inscricao=" + inscricao , null,
	                 null, null, "inscricao", null);
	        
	    } catch (SQLException e) {
	        Log.e(TAG, "Erro ao buscar o Endereco. Inscrição: "+ inscricao);
	        return null;
	    }
	
	    // Only the first row is mapped; any further rows for the same inscricao are ignored.
	    if (c.getCount() > 0) {
	            c.moveToFirst();
	
	            endereco = new Endereco();
	            
	            int idxId = c.getColumnIndex("_id");
				int idxInscricao = c.getColumnIndex("inscricao");
				int idxEndereco = c.getColumnIndex("endereco");
				int idxNumero = c.getColumnIndex("numero");
				int idxComplemento = c.getColumnIndex("complemento");
				int idxBairro = c.getColumnIndex("bairro");
				int idxCidade = c.getColumnIndex("cidade");
				int idxReferencia = c.getColumnIndex("referencia");
				int idxTelefone1 = c.getColumnIndex("telefone1");
				int idxTelefone2 = c.getColumnIndex("telefone2");
				int idxCelular = c.getColumnIndex("celular");
				int idxObs = c.getColumnIndex("obs");
				int idxData = c.getColumnIndex("data");
				int idxHora = c.getColumnIndex("hora");
				int idxArea = c.getColumnIndex("area");
				
				endereco.id = c.getLong(idxId);
				endereco.inscricao = c.getLong(idxInscricao);
				endereco.endereco = c.getString(idxEndereco);
				endereco.numero = c.getString(idxNumero);
				endereco.complemento = c.getString(idxComplemento);
				endereco.bairro = c.getString(idxBairro);
				endereco.cidade = c.getString(idxCidade);
				endereco.referencia = c.getString(idxReferencia);
				endereco.telefone1 = c.getString(idxTelefone1);
				endereco.telefone2 = c.getString(idxTelefone2);
				endereco.celular = c.getString(idxCelular);
				endereco.obs = c.getString(idxObs);
				endereco.data = c.getString(idxData);
				endereco.hora = c.getString(idxHora);
				endereco.area = c.getString(idxArea);
	    }
	    // Closed whether or not a row was found.
	    c.close();
	
	    return endereco;
	}
	
	// TOTAL DE Endereco CADASTRADOS
	public long NumRegistros() {
		long num;
	    try {
	        // count(*) always yields one row, so the first row holds the total.
	        Cursor c = db.rawQuery("select count(*) from "+ NOME_TABELA, null);
	        c.moveToFirst();
	        num = c.getLong(0);
	        c.close();
	    } catch(SQLException e) {
	        Log.e(TAG, "Erro ao buscar o número de visitas realizadas.");
	        // -1 tells a failed count apart from an empty table, which gives 0.
	        num = -1;
	    }
	     
	    return num;
	}
	
	public Cursor query(SQLiteQueryBuilder queryBuilder, String[] projection, String selection, String[] selectionArgs, String groupBy, String having, String orderBy) {
    	// The builder supplies the table and filters; this method only contributes the open
    	// database handle.
    	Cursor c = queryBuilder.query(db, projection, selection, selectionArgs, groupBy, having, orderBy);
    	return c;
    }
	
	
	
	// FECHAR
	public void fechar () {
		// Skipped when the database never opened; afterwards this instance must not be used again.
		if(db != null) {
			db.close();
		}
	}
}
