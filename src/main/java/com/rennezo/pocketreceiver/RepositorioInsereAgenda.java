/*
 * Manages scheduling entries (inscricao, nome, dia, data, hora, obs) in the "insereagenda" table
 * of the shared pocketreceiverdb.db file. The constructor opens the database into db, and
 * CriarTabela can create the table itself with its full schema. Writes follow the same path as the
 * other repositories: salvar picks insert or update by id, and the typed methods build
 * ContentValues or an _id clause for the generic overloads. Reads map one row by _id, count the
 * table, or walk a cursor of all rows ordered by _id into a list.
 */
package com.rennezo.pocketreceiver;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class RepositorioInsereAgenda {

	
	private static final String TAG = "pocketreceiver";

	private static final String NOME_BANCO = "pocketreceiverdb.db";

    /**
     * Null when the open failed or the protected constructor was used; all methods rely on it.
     */
    protected SQLiteDatabase db;
    
	public static final String NOME_TABELA = "insereagenda";
	
    protected RepositorioInsereAgenda() {
    	
    }
    
    public RepositorioInsereAgenda(Context ctx) {
    	try {
    		db = ctx.openOrCreateDatabase(NOME_BANCO, Context.MODE_PRIVATE, null);
    	} catch (SQLException e) {
    		Log.e(TAG, "Erro ao abrir o banco de dados.");
    		db=null;
    	}
    }

	// SALVAR A INCLUSAO NA AGENDA
	public long salvar(InsereAgenda inseriragenda) {
		// An id of 0 marks an entry not yet stored; for example id 0 returns the new row id, id 4
		// is updated and 4 is returned.
		long id = inseriragenda.id;
		if (id != 0) {
			atualizar(inseriragenda);
		} else {
			id =inserir(inseriragenda);
		}
		
		return id;
	}	
	
	// INSERIR
	public long inserir(InsereAgenda inseriragenda) {
		ContentValues valores = new ContentValues();
		valores.put("inscricao", inseriragenda.inscricao);
		valores.put("nome", inseriragenda.nome);
		valores.put("dia", inseriragenda.dia);
		valores.put("data", inseriragenda.data);
		valores.put("hora", inseriragenda.hora);
		valores.put("obs", inseriragenda.obs);

		return inserir(valores);
	}
	
	public long inserir(ContentValues valores) {
		// Returns the new row id, or -1 when the insert fails.
		long id = db.insert(NOME_TABELA, "", valores);
		return id;
	}
	
	// ATUALIZAR
	public int atualizar(InsereAgenda inseriragenda) {
		// Every data column is rewritten, so the row ends up matching the object in full.
		ContentValues valores = new ContentValues();
		valores.put("inscricao", inseriragenda.inscricao);
		valores.put("nome", inseriragenda.nome);
		valores.put("dia", inseriragenda.dia);
		valores.put("data", inseriragenda.data);
		valores.put("hora", inseriragenda.hora);
		valores.put("obs", inseriragenda.obs);

		
		String _id = String.valueOf(inseriragenda.id);
		String where = "_id=?";
		// The id is bound to the placeholder instead of being placed in the SQL text.
		String[] whereArgs = new String[] {_id};
		
		int count = atualizar(valores, where, whereArgs);
		return count;
	}	
	
	public int atualizar(ContentValues valores, String where, String[] whereArgs) {
		int count = db.update(NOME_TABELA, valores, where, whereArgs);
		Log.i(TAG, "Atualizou [" + count + "] registros");
		return count;		
	}
	
	// DELETAR
    public int deletar(long id) {
        String where = "_id=?";
        String _id = String.valueOf(id);
        String[] whereArgs = new String[] {_id};
        
    	// Returns the number of removed rows, 0 for an id that is not stored.
    	int count = deletar(where, whereArgs);
    	return count;
    }	
	
	public int deletar(String where, String[] whereArgs) {
		int count = db.delete(NOME_TABELA, where, whereArgs);
		Log.i(TAG, "Deletou [" + count + "] registros");
		return count;
	}

    // BUSCA INDIVIDUAL    
	public InsereAgenda buscarId(long id) {
		InsereAgenda inseriragenda = null;
		
		String where = "_id=" + id;
		
		Cursor c;
		try {
			c = db.query(true, NOME_TABELA, InsereAgenda.colunas, where, null, null, null, null, null);
		}catch(SQLException e) {
			Log.e(TAG, "Erro ao buscar a inclusao na agenda.");
			return null;
		}
		
		// No matching row leaves the result null, as does a failed query.
		if (c.getCount() > 0) {
			c.moveToFirst();

			inseriragenda = new InsereAgenda();
			
			int idxId = c.getColumnIndex("_id");
			int idxInscricao = c.getColumnIndex("inscricao");
			int idxNome = c.getColumnIndex("nome");
			int idxDia = c.getColumnIndex("dia");
			int idxData = c.getColumnIndex("data");
			int idxHora = c.getColumnIndex("hora");
			int idxObs = c.getColumnIndex("obs");


			inseriragenda.id = c.getLong(idxId);
			inseriragenda.inscricao = c.getLong(idxInscricao);
			inseriragenda.nome = c.getString(idxNome);
			// dia is stored as an integer column, so it is read with getLong, not as text.
			inseriragenda.dia = c.getLong(idxDia);
			inseriragenda.data = c.getString(idxData);
			inseriragenda.hora = c.getString(idxHora);
			inseriragenda.obs = c.getString(idxObs);

		}
		c.close();
		
		return inseriragenda;
	}
	
	// TOTAL DE REGISTROS
	public long NumAgendamentos() {
		long num;
		Cursor c; 
		try { 
			c = db.rawQuery("select count(*) from " + NOME_TABELA, null); 
			if(c == null) return 0;
	    } catch(SQLException e) {
	        Log.e(TAG, "Erro ao contar inclusao na agenda: "+ e.getMessage());
	        // -1 marks a failed count, for example when the table does not exist yet, while an
	        // empty table gives 0.
	        num = -1; 
	        return num;
	    }
	    
		// count(*) always yields exactly one row, which holds the total.
		c.moveToFirst();
	    num = c.getLong(0);
	    
	    c.close();
	    
	    return num;
	}
	
	// Criar TABELA
	public long CriarTabela() {
		long resultado; 
		  try { 
			  // Without IF NOT EXISTS this throws when the table is already present, so a second
			  // call returns 0.
			  db.execSQL("CREATE TABLE insereagenda(_id integer primary key autoincrement, inscricao integer, nome text, dia integer, data text, hora text, obs text)");
		      // 1 means the table was created here; 0 covers any SQLException, including the case
		      // where it already existed.
		      resultado = 1; 
		  } catch(SQLException e) {
		      Log.e(TAG, "Erro ao criar a tabela: "+ e.getMessage());
		      resultado = 0;
		  }
		  
		  return resultado;
		   
	}
	
	// CURSOR
	public Cursor getCursor() {
		Cursor cursor;
		try {
			// No selection, so every entry is returned, ordered by _id; the caller owns the cursor
			// and must close it.
			cursor = db.query(NOME_TABELA, InsereAgenda.colunas, null, null,
					null, null, "_id", null);
        } catch (SQLException e) {
            Log.e(TAG, "Erro ao buscar agendamentos: " + e.toString());
            cursor = null;
        }
		
		return cursor;
	}
	
	// Lista as inclusoes na agenda
	public List<InsereAgenda> listarInserirAgenda() {
		Cursor c = getCursor();
		// A failed query (e.g. no insereagenda table) gives null, which the screen takes as no list.
		if(c == null) return null;
		
		// An empty table still gives an empty list here, unlike the null returned for a failed
		// query.
		List<InsereAgenda> listaagenda = new ArrayList<InsereAgenda>();
		
		if(c.moveToFirst()) {

			// Column positions are looked up once, before the loop, and reused for each row.
			int idxId = c.getColumnIndex("_id");
			int idxInscricao = c.getColumnIndex("inscricao");
			int idxNome = c.getColumnIndex("nome");
			int idxDia = c.getColumnIndex("dia");
			int idxData = c.getColumnIndex("data");
			int idxHora = c.getColumnIndex("hora");
			int idxObs = c.getColumnIndex("obs");

			do {
				InsereAgenda insereagenda = new InsereAgenda();
				// Added before its fields are filled; the list holds the same object, so the
				// values still appear.
				listaagenda.add(insereagenda);
				
				insereagenda.id = c.getLong(idxId);
				insereagenda.inscricao = c.getLong(idxInscricao);
				insereagenda.nome = c.getString(idxNome);
				insereagenda.dia = c.getLong(idxDia);
				insereagenda.data = c.getString(idxData);
				insereagenda.hora = c.getString(idxHora);
				insereagenda.obs = c.getString(idxObs);
				
			}while(c.moveToNext());
		}
		// The cursor is closed after the loop; the returned objects keep copied values.
		c.close();
		
		return listaagenda;
	}
	
	public Cursor query(SQLiteQueryBuilder queryBuilder, String[] projection, String selection, String[] selectionArgs, String groupBy, String having, String orderBy) {
    	// The builder decides the table and clauses; this class only supplies the open database.
    	Cursor c = queryBuilder.query(db, projection, selection, selectionArgs, groupBy, having, orderBy);
    	return c;
    }
	
	
	
	// FECHAR
	public void fechar () {
		// Skipped when the database never opened; the instance must not be used after this call.
		if(db != null) {
			db.close();
		}
	}
}
