/*
 * Stores and reads dependent records in the "dependentes" table of the app-private SQLite file
 * pocketreceiverdb.db. The public constructor opens the file and keeps the handle in db, which
 * every method then uses until fechar closes it. salvar chooses between inserir and atualizar by
 * the record's id, and each typed method builds ContentValues or a where clause and hands it to a
 * generic overload that calls SQLiteDatabase. Reads either map one row into a Dependente, count
 * rows, or return a Cursor ordered by _id that listarDependentes turns into a list.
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

public class RepositorioDependente {
	
	private static final String TAG = "pocketreceiver";

	private static final String NOME_BANCO = "pocketreceiverdb.db";

    /**
     * Shared by every method; stays null when the database could not be opened or the protected
     * constructor was used.
     */
    protected SQLiteDatabase db;
    
	public static final String NOME_TABELA = "dependentes";
	
    /**
     * Leaves db unset, so a subclass must assign it before any other method is called.
     */
    protected RepositorioDependente() {
    	
    }
    
    public RepositorioDependente(Context ctx) {
    	try {
    		// Creates the file on first use; every repository class opening the same name works on
    		// the same database.
    		db = ctx.openOrCreateDatabase(NOME_BANCO, Context.MODE_PRIVATE, null);
    	} catch (SQLException e) {
    		Log.e(TAG, "Erro ao abrir o banco de dados.");
    		db=null;
    	}
    }

	// SALVAR
	public long salvar(Dependente dependente) {
		// An id of 0 marks a record not yet stored; for example id 0 goes to inserir and gets the
		// new row id, while id 7 is updated and 7 is returned whatever the update count.
		long id = dependente.id;
		if (id != 0) {
			atualizar(dependente);
		} else {
			id =inserir(dependente);
		}
		
		return id;
	}	
	
	// INSERIR
	public long inserir(Dependente dependente) {
		ContentValues valores = new ContentValues();
		valores.put("inscricao", dependente.inscricao);
		valores.put("nome", dependente.nome);
		valores.put("parentesco", dependente.parentesco);

		// Returns the new row id, or -1 when SQLiteDatabase.insert fails.
		return inserir(valores);
	}
	
	public long inserir(ContentValues valores) {
		long id = db.insert(NOME_TABELA, "", valores);
		return id;
	}
	
	// ATUALIZAR
	public int atualizar(Dependente dependente) {
		// Only nome and parentesco are rewritten, so an update never moves a dependent to another
		// inscricao.
		ContentValues valores = new ContentValues();
		valores.put("nome", dependente.nome);
		valores.put("parentesco", dependente.parentesco);

		
		String _id = String.valueOf(dependente.id);
		String where = "_id=?";
		// The id is bound as an argument rather than joined into the SQL text.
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
        
    	// Returns how many rows were removed, 0 when no row has that id.
    	int count = deletar(where, whereArgs);
    	return count;
    }	
	
	public int deletar(String where, String[] whereArgs) {
		int count = db.delete(NOME_TABELA, where, whereArgs);
		Log.i(TAG, "Deletou [" + count + "] registros");
		return count;
	}

    // BUSCA INDIVIDUAL    
	public Dependente buscarDependenteId(long id) {
		Dependente dependente = null;
		
		String where = "_id=" + id;
		
		Cursor c;
		try {
			// The distinct flag changes nothing here, because _id selects at most one row.
			c = db.query(true, NOME_TABELA, Dependente.colunas, where, null, null, null, null, null);
		}catch(SQLException e) {
			Log.e(TAG, "Erro ao buscar o dependente.");
			return null;
		}
		
		// No matching row leaves dependente null, so callers get null both for a missing id and
		// for a failed query.
		if (c.getCount() > 0) {
			c.moveToFirst();

			dependente = new Dependente();
			
			int idxId = c.getColumnIndex("_id");
			int idxNome = c.getColumnIndex("nome");
			int idxParentesco = c.getColumnIndex("parentesco");

			// inscricao is not read back, so the returned object keeps its default value for that
			// field.
			dependente.id = c.getLong(idxId);
			dependente.nome = c.getString(idxNome);
			dependente.parentesco = c.getString(idxParentesco);
		}
		c.close();
		
		return dependente;
	}
	
	// TOTAL DE DEPENDENTES CADASTRADOS
	public long TotalDependentes() {
		long num;
		
		Cursor c; 
		try { 
			c = db.rawQuery("select count(*) from " + NOME_TABELA, null); 
			if(c == null) return 0;
	    } catch(SQLException e) {
	        Log.e(TAG, "Erro ao contar os dependentes: "+ e.getMessage());
	        num = 0; 
	        return num;
	    }
	    
		// count(*) always yields exactly one row, so moving to the first row is enough to read the
		// total.
		c.moveToFirst();
	    num = c.getLong(0);
	    
	    c.close();
	    
	    return num;
	}
	
	// NUMERO DE DEPENDENTES POR INSCRICAO
	public long NumDependentes(long inscricao) {
		long num;
		
		Cursor c; 
		try { 
			c = db.rawQuery("select count(*) from "+ NOME_TABELA +" where inscricao = "+ inscricao, null); 
			if(c == null) return 0;
	    } catch(SQLException e) {
	        Log.e(TAG, "Erro ao contar os dependentes da inscricao " + inscricao + ": "+ e.getMessage());
	        num = 0; 
	        return num;
	    }
	    
		c.moveToFirst();
	    // For example three dependents under inscricao 42 give a single row holding 3.
	    num = c.getLong(0);
	    
	    c.close();
	    
	    return num;
	}
	
	
	// NOME DO DEPENDENTE
	public String NomeDependente (long id) {
		
		  	// The empty string is what callers get when the id has no row or the query fails.
		  	String nome = "";
		    Cursor c;
		    
		    try {
		    	c = db.rawQuery("select nome from "+ NOME_TABELA +" where _id = "+ id, null);
		    } catch(SQLException e) {
		    	Log.e(TAG, "Erro ao obter nome: "+ e.getMessage());
		        return nome;
		    }
		    
		    if (c != null) {
		    	if(c.moveToFirst()){
		    		nome = c.getString(0);
		    	}
		    	
		    	c.close();
		    }else {
		    	Log.e(TAG, "Cursor não foi instanciado: public String NomeDependente()");
		    }
		    
			
			return nome;
		}	

	
	
	// CURSOR
	public Cursor getCursor(long inscricao) {
		Cursor cursor;
		
		try {
        	// Rows come back ordered by _id, so lists follow insertion order; the caller owns the
        	// cursor and must close it.
        	cursor = db.query(NOME_TABELA, Dependente.colunas, "inscricao="+ inscricao, null,
                  null, null, "_id", null);
        } catch (SQLException e) {
        	Log.e(TAG, "Erro ao buscar dependentes da inscricao "+ inscricao +": " + e.toString());
            cursor = null;
        }
		
		return cursor;
	}
	
	// Lista Dependentes da inscricao
	public List<Dependente> listarDependentes(long inscricao) {
		Cursor c = getCursor(inscricao);
		
		List<Dependente> dependentes = new ArrayList<Dependente>();
		
		// An inscricao with no dependents skips the loop and yields an empty list.
		if(c.moveToFirst()) {

			// Column positions are looked up once, before the loop, instead of once per row.
			int idxId = c.getColumnIndex("_id");
			int idxNome = c.getColumnIndex("nome");
			int idxParentesco = c.getColumnIndex("parentesco");

			do {
				Dependente dep = new Dependente();
				// The object is added before its fields are set; this works because the list holds
				// the same reference.
				dependentes.add(dep);
				
				dep.id = c.getLong(idxId);
				dep.nome = c.getString(idxNome);
				dep.parentesco = c.getString(idxParentesco);
			}while(c.moveToNext());
		}
		c.close();
		
		return dependentes;
	}
	
	public Cursor query(SQLiteQueryBuilder queryBuilder, String[] projection, String selection, String[] selectionArgs, String groupBy, String having, String orderBy) {
    	// The table and any joins come from the builder; this class only supplies its open
    	// database.
    	Cursor c = queryBuilder.query(db, projection, selection, selectionArgs, groupBy, having, orderBy);
    	return c;
    }
	
	
	
	// FECHAR
	public void fechar () {
		// After closing, this instance cannot be used again; a new one must be created.
		if(db != null) {
			db.close();
		}
	}
}
