/*
 * Stores area rows (codigo, descricao, qtde) in the "areas" table of the app's private SQLite
 * database and reads them back as Area objects, as a cursor or as single values. The constructor
 * opens the database, and every other method works on that one handle until fechar closes it.
 * salvar chooses between insert and update by the id. Several lookups return null, 0 or an empty
 * string when their query fails instead of throwing.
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

public class RepositorioArea {

	// Constante com o nome do banco
	private static final String NOME_BANCO = "pocketreceiverdb.db";
	
	// Constante com o nome da tabela do banco a ser usada
	public static final String NOME_TABELA = "areas";
	
	private static final String TAG = "pocketreceiver";
	
	/**
	 * Shared by every method; left null if opening fails.
	 */
	protected SQLiteDatabase db;
	  
	public RepositorioArea(Context ctx){
		try
		{
			// Opens the file or creates it if absent, in private mode so it belongs to this app.
			db = ctx.openOrCreateDatabase(NOME_BANCO, Context.MODE_PRIVATE, null);
		}
		catch (SQLException e)
		{
			Log.e(TAG, "Erro ao abrir o banco de dados.");
			db = null;
		}
	}
	  
	/**
	 * Lets subclasses be built without opening a database; db then stays null.
	 */
	protected RepositorioArea(){
		// construtor protegido
	}

	/**
	 * An id of 0 marks a new row, which is inserted, and the new row id (or -1 on failure) is
	 * returned. Any other id updates that row and is returned as given.
	 */
	public long salvar(Area area){
		long id = area.id;
		if (id !=0)
			atualizar(area);
		else
			id = inserir(area);
		return id;
	}

	public long inserir(Area area){
		ContentValues valores = new ContentValues();
		valores.put("codigo", area.codigo);
		valores.put("descricao", area.descricao);
		valores.put("qtde", area.qtde);
		return inserir(valores);
	}

	public long inserir(ContentValues valores){
		return db.insert(NOME_TABELA, "", valores);
	}	
	
	/**
	 * Only codigo and descricao are written; qtde in the row is left as it was.
	 */
	public int atualizar(Area area){
		ContentValues valores = new ContentValues();
		valores.put("codigo", area.codigo);
		valores.put("descricao", area.descricao);

		String _id = String.valueOf(area.id);
		// The id is bound as an argument instead of being spliced into the SQL text.
		String where = "_id=?";
		String[] whereArgs = {_id};

		int count = atualizar(valores, where, whereArgs);

		return count;
	}

	public int atualizar(ContentValues valores, String where, String[] whereArgs){
		int count = db.update(NOME_TABELA, valores, where, whereArgs);

		Log.i(TAG, "Atualizou [" + count + "] registros");
		return count;
	}

	public int deletar(long id){
		String where = "_id=?";
		String _id = String.valueOf(id);
		String[] whereArgs = {_id};
		int count = deletar(where, whereArgs);
		return count;
	}

	public int deletar(String where, String[] whereArgs){
		int count = db.delete(NOME_TABELA, where, whereArgs);

		Log.i(TAG, "Deletou [" + count + "] registros");
		return count;
	}

	// Buscar os detalhes de uma área a partir de seu id
	public Area buscarAreaId(long id){
		Cursor c;      	
		try{
			// Runs a distinct query on the id. A SQL error returns null, as does a missing row,
			// and only the first row is read.
			c = db.query(true, NOME_TABELA, Area.colunas, "_id=" + id, null, null, null, null, null);
		}catch (SQLException e){
			Log.e(TAG, "Erro ao buscar o avulso.");
			return null;
		}
		        	
		Area area = null;
        	
		if (c.getCount()>0)
		{ 
			c.moveToFirst();
			area = new Area();
        	
			//Obtém o índice das colunas
			int idxId = c.getColumnIndex("_id");
			int idxCodigo = c.getColumnIndex("codigo");
			int idxDescricao = c.getColumnIndex("descricao");
			int idxQtde = c.getColumnIndex("qtde");
        	
			//Recuperando os atributos da primeira linha do resultado.
			area.id = c.getLong(idxId);
			area.codigo = c.getString(idxCodigo);
			area.descricao = c.getString(idxDescricao);
			area.qtde = c.getLong(idxQtde);
		}		 
		c.close();

		return area;
	}
	
	public long NumAreas()
	{
		Cursor c;
		try{
	   		// count(*) always yields one row, so column 0 after moveToFirst gives the total; a SQL
	   		// error gives 0.
	   		c = db.rawQuery("select count(*) from " + NOME_TABELA, null);
    	} catch (SQLException e) {
			Log.e(TAG, "Erro ao contar Areas: " + e.getMessage());
			return 0;
		}
    	
		if (c==null) return 0;
		c.moveToFirst();
        
		long num = c.getLong(0);
		c.close();
		return num;
	}
	
	public String DescricaoAreaId(long id) {
		// Returns an empty string when the id has no row or the query fails.
		String descricao = "";
   	
		Cursor c;
		try {
    		c = db.rawQuery("select descricao from " + NOME_TABELA + " where _id = " + id, null);
		} catch (SQLException e) {
			Log.e(TAG, "Erro ao obter descrição: " + e.getMessage());
			return descricao;
		}
			
		if (c != null) {
			if (c.moveToFirst()) {
    	 			descricao = c.getString(0);
    	 		}
    	 		c.close();
		} else {
			Log.e(TAG, "Cursor não foi instanciado: public String DescricaoAreaId()");
		}
    	    
    	return descricao;
	}

	public String DescricaoAreaCodigo(String codigo) {
		String descricao = "";
		// A null codigo returns the empty string without touching the database.
		if (codigo == null) {
			return descricao;
		}
   	
		Cursor c;
		try {
    		// The code is bound as ?, so it may hold any text; the descricao of the first matching
    		// row is used.
    		c = db.rawQuery("select descricao from " + NOME_TABELA + " where codigo = ?", new String[] {codigo});
		} catch (SQLException e) {
			Log.e(TAG, "Erro ao obter descrição: " + e.getMessage());
			return descricao;
		}
			
		if (c != null) {
			if (c.moveToFirst()) {
    	 			descricao = c.getString(0);
    	 		}
    	 		c.close();
		} else {
			Log.e(TAG, "Cursor não foi instanciado: public String DescricaoAreaId()");
		}
    	    
    	return descricao;
	}
	
	// Obter um cursor com todas as áreas
	public Cursor getCursor(){  	
		Cursor cursor;
		try {
			// Rows are ordered by _id. The caller owns the returned cursor and closes it, and gets
			// null on a SQL error.
			cursor = db.query(NOME_TABELA, Area.colunas, null, null, null, null, "_id", null);
		} catch (SQLException e) {
			Log.e(TAG, "Erro ao buscar areas: " + e.toString());
			return null;
		}
		return cursor;
	}	
		
	public List<Area> listarAreas() {
		// Builds one Area per row in _id order and closes the cursor; an empty table gives an
		// empty list.
		Cursor c = getCursor();
            
		List<Area> areas = new ArrayList<Area>();
            
		if (c.moveToFirst()){
			//Recuperando os índices das colunas.
			int idxId = c.getColumnIndex("_id");
			int idxCodigo = c.getColumnIndex("codigo");
			int idxDescricao = c.getColumnIndex("descricao");
			int idxQtde = c.getColumnIndex("qtde");
                
			do{
				Area a = new Area();
				areas.add(a);
                		
				//Recuperando os atributos da área.
				a.id = c.getLong(idxId);
				a.codigo = c.getString(idxCodigo);
				a.descricao = c.getString(idxDescricao);
				a.qtde = c.getLong(idxQtde);
			}while(c.moveToNext());		
		}             
		c.close();
	        
		return areas;
	}		
	
	public Cursor query(SQLiteQueryBuilder queryBuilder, String[] projection, 
		 		String selection, String[] selectionArgs, String groupBy, String having, String sortOrder)
	{
	   	Cursor c;
	   	// Runs the builder against this repository's database; the caller closes the cursor.
	   	c = queryBuilder.query(db,projection,selection,selectionArgs,groupBy,having,sortOrder);
		return c;
	}
	
   	// Fechar banco
	public void fechar()
	{
		// Skips closing when the constructor failed, because db is then null.
		if(db!=null)
		{
			db.close();
		}
	}
}
