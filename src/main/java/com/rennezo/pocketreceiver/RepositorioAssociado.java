/*
 * Wraps one SQLite database stored in the app's private storage. It reads and writes the
 * associados table, and also counts and updates rows in the debitos, areas, itinerario and
 * registraerro tables. Every method goes through the shared db handle set by the constructor, so
 * that handle must be open before any call, and fechar ends its use. A read builds an Associado
 * from one cursor row by looking up each column index by name and copying each column into the
 * field of the same name. Each list method repeats that mapping for every row of the cursor
 * returned by its paired getCursor method. Many query failures are logged and turned into null,
 * zero, empty text or false instead of being thrown.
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

/**
 * Controla a Tabela [ASSOCIADOS]
 */
public class RepositorioAssociado {
	/**
	 * Name of the table that every Associado insert, update, delete and lookup here targets. The
	 * raw count queries spell the same name inline as associados, so renaming the table means
	 * changing both this constant and those strings.
	 */
	public static final String NOME_TABELA = "associados";
	/**
	 * Table read by the debito counts and by baixadoSemSync, and written by setSync. It is
	 * concatenated straight into SQL text, so it must stay a plain identifier.
	 */
	public static final String TABELA_DEBITOS = "debitos";
	/**
	 * Table that getAreaDescricao reads, matching its codigo column and returning descricao.
	 */
	public static final String TABELA_AREAS = "areas";

	/**
	 * File name handed to Context.openOrCreateDatabase. The file lives in the app's private
	 * database storage and is created empty if it does not exist yet. Nothing in this class
	 * creates the tables it queries, so they must already exist in this file.
	 */
	private static final String NOME_BANCO = "pocketreceiverdb.db";
	
	/**
	 * Log tag shared by every Log.e and Log.i call here, so filtering the log on it shows only
	 * this repository's messages.
	 */
	private static final String TAG = "pocketreceiver";

	/**
	 * Single handle used by every method. It is null when the public constructor failed to open
	 * the file or when the protected constructor was used, and it still holds the closed handle
	 * after fechar. Because it is protected, subclasses can read or replace it.
	 */
	protected SQLiteDatabase db;

	/**
	 * Opens the database through the given context in MODE_PRIVATE with the default cursor
	 * factory, which is what the null argument selects. The context is used only for this call and
	 * is not kept.
	 */
	public RepositorioAssociado(Context ctx) {
		try{
		    db = ctx.openOrCreateDatabase(NOME_BANCO, Context.MODE_PRIVATE, null);
		}catch(SQLException e){
			// The failure is logged without the exception text and db is left null. The
			// constructor does not throw, so a caller cannot tell from construction alone that
			// opening failed.
			Log.e(TAG, "Erro ao abrir o banco de dados.");
			db = null;
		}
	}
	
	/**
	 * No-argument constructor that leaves db null. A subclass using it must assign db before
	 * calling any query or write method, because only fechar checks db for null.
	 */
	protected RepositorioAssociado() {
	}
	
	/**
	 * Inserts when associado.id is 0 and otherwise updates the row with that _id. On the insert
	 * path it returns the new row id, or -1 if the insert failed. On the update path it returns
	 * the object's own id unchanged, even when no row matched and nothing was written. Example: id
	 * 0 runs inserir, which returns, say, 15. The new id is only returned and is not written back
	 * into associado.id, so saving the same object twice without assigning it inserts two rows.
	 */
	public long salvar(Associado associado) {
		long id = associado.id; 
		if (id != 0) { 
			atualizar(associado);
		} else { 
			id = inserir(associado);
		}
		return id;
	}
	
	public long inserir(Associado associado) {
		// Collects the 34 data columns. _id is left out so SQLite assigns it. The key names must
		// match both the table schema and the identical list in atualizar, or an insert and an
		// update would write different column sets.
		ContentValues values = new ContentValues();
		long id;
		values.put("inscricao", associado.inscricao);
		values.put("filial", associado.filial);
		values.put("nome", associado.nome);
		values.put("endereco", associado.endereco);
		values.put("numero", associado.numero);
		values.put("complemento", associado.complemento);
		values.put("bairro", associado.bairro);
		values.put("cidade", associado.cidade);
		values.put("telefone1", associado.telefone1);
		values.put("telefone2", associado.telefone2);
		values.put("celular", associado.celular);
		values.put("obs", associado.obs);
		values.put("obscob", associado.obscob); 
		values.put("numdeb", associado.numdeb);
		values.put("totdeb", associado.totdeb);
		values.put("cartacob", associado.cartacob);
		values.put("status", associado.status);
		values.put("origem", associado.origem);
		values.put("ultimoreceb", associado.ultimoreceb);
		values.put("datastatus", associado.datastatus);
		values.put("horastatus", associado.horastatus);
		values.put("reagendado", associado.reagendado);
		values.put("usaragenda", associado.usaragenda);
		values.put("qtdrecibos", associado.qtdrecibos);
		values.put("iddb", associado.iddb);
		values.put("inseriragendacob", associado.inseriragendacob);
		values.put("diapgto", associado.diapgto);
		values.put("area", associado.area);
		values.put("sync", associado.sync);
		values.put("dataagendada", associado.dataagendada);
		// The key is the upper-case column name CPF while the field is cpf. Every read method
		// looks the column up by the same CPF spelling.
		values.put("CPF", associado.cpf);
		values.put("diavcto", associado.diavcto);
		values.put("vctoproximo", associado.vctoproximo);
		values.put("ultimavisita", associado.ultimavisita);
		
		// Delegates to the ContentValues overload, so both entry points share the single insert
		// call and its -1 failure result.
		id = inserir(values);
		return id;
	}
	
	/**
	 * Inserts one row into associados from raw column values and returns the new row id. When
	 * SQLite rejects the row it returns -1, because SQLiteDatabase.insert reports errors through
	 * that value instead of throwing. The empty-string second argument is the null-column hack,
	 * which only matters when valores is empty.
	 */
	public long inserir(ContentValues valores) {
		long id = db.insert(RepositorioAssociado.NOME_TABELA, "", valores);
		return id;
	}
	
	/**
	 * Rewrites all 34 data columns of the row whose _id equals associado.id, so any column the
	 * caller did not fill is overwritten with whatever the object currently holds. Returns the
	 * number of rows changed: 1 on a match, and 0 when no row has that id, for example an id of 0.
	 */
	public int atualizar(Associado associado) {
		ContentValues values = new ContentValues();
		values.put("inscricao", associado.inscricao);
		values.put("filial", associado.filial);
		values.put("nome", associado.nome);
		values.put("endereco", associado.endereco);
		values.put("numero", associado.numero);
		values.put("complemento", associado.complemento);
		values.put("bairro", associado.bairro);
		values.put("cidade", associado.cidade);
		values.put("telefone1", associado.telefone1);
		values.put("telefone2", associado.telefone2);
		values.put("celular", associado.celular);
		values.put("obs", associado.obs);
		values.put("obscob", associado.obscob); 
		values.put("numdeb", associado.numdeb);
		values.put("totdeb", associado.totdeb);
		values.put("cartacob", associado.cartacob);
		values.put("status", associado.status);
		values.put("origem", associado.origem);
		values.put("ultimoreceb", associado.ultimoreceb);
		values.put("datastatus", associado.datastatus);
		values.put("horastatus", associado.horastatus);
		values.put("reagendado", associado.reagendado);
		values.put("usaragenda", associado.usaragenda);
		values.put("qtdrecibos", associado.qtdrecibos);
		values.put("iddb", associado.iddb);
		values.put("inseriragendacob", associado.inseriragendacob);
		values.put("diapgto", associado.diapgto);
		values.put("area", associado.area);
		values.put("sync", associado.sync);
		values.put("dataagendada", associado.dataagendada);
		values.put("CPF", associado.cpf);
		values.put("diavcto", associado.diavcto);
		values.put("vctoproximo", associado.vctoproximo);
		values.put("ultimavisita", associado.ultimavisita);
		// The id is turned into text and bound through the ? placeholder rather than concatenated
		// into the where clause.
		String _id = String.valueOf(associado.id);
		String where = "_id=?";
		String[] whereArgs = { _id };
		int count = atualizar(values, where, whereArgs);
		return count;
	}
	
	/**
	 * Generic update used by atualizar(Associado). A null where updates every row of associados.
	 * The number of changed rows is logged at info level and returned.
	 */
	public int atualizar(ContentValues valores, String where, String[] whereArgs) {
		int count = db.update(RepositorioAssociado.NOME_TABELA, 
			valores, where, whereArgs);
		Log.i(TAG, "Atualizou [" + count + "] registros");
		return count;
	}
	
	/**
	 * Deletes the row whose _id is id, bound through a placeholder. The result is 1 when that row
	 * existed and 0 otherwise.
	 */
	public int deletar(long id) {
		String where = "_id=?";
		String _id = String.valueOf(id);
		String[] whereArgs = {_id};
		int count = deletar(where, whereArgs);
		return count;
	}
	
	/**
	 * Deletes the rows of associados that match the where clause and logs the count.
	 * SQLiteDatabase.delete removes every row when where is null, but then reports 0. Passing the
	 * clause 1 also removes every row and returns how many were removed.
	 */
	public int deletar(String where, String[] whereArgs) {
		int count = db.delete(RepositorioAssociado.NOME_TABELA, where, whereArgs);
		Log.i(TAG, "Deletou [" + count + "] registros");
		return count;
	}

    /**
     * Loads one Associado by primary key. Returns null when no row has that _id or the query
     * throws. The id is concatenated into the selection, so it is compared as a number, and only
     * the first row of the cursor is read.
     */
    public Associado buscarAssociadoId(long id){
		Cursor c;
		Associado associado = null;
		try{
			// The leading true makes the query SELECT DISTINCT. The five trailing nulls mean no
			// selection arguments, grouping, having, ordering or limit.
			c = db.query(true, 
                NOME_TABELA, 
                Associado.colunas, 
                "_id=" + id, 
                null, null, null, null, null);
        }catch(SQLException e){
           // On a query error the method returns before any cursor exists, so there is nothing to
           // close.
           Log.e(TAG, "Erro ao buscar o associado.");
           return null;
        }
		// An empty cursor skips the mapping, and the method returns the null it started with. A
		// non-empty cursor is first moved to its first row before reading.
		if(c.getCount() > 0){
			c.moveToFirst();
            associado = new Associado();
            // Indexes are resolved by name, so the mapping does not depend on the order of
            // Associado.colunas. Each name read below must still be part of that projection,
            // because the cursor only carries the projected columns.
            int idxId = c.getColumnIndex("_id");
		    int idxInscricao = c.getColumnIndex("inscricao");
		    int idxFilial = c.getColumnIndex("filial");
		    int idxNome = c.getColumnIndex("nome");
		    int idxEndereco = c.getColumnIndex("endereco");
		    int idxNumero = c.getColumnIndex("numero");
		    int idxComplemento = c.getColumnIndex("complemento");
		    int idxBairro = c.getColumnIndex("bairro");
		    int idxCidade = c.getColumnIndex("cidade");
		    int idxTelefone1 = c.getColumnIndex("telefone1");
		    int idxTelefone2 = c.getColumnIndex("telefone2");
		    int idxCelular = c.getColumnIndex("celular");
		    int idxObs = c.getColumnIndex("obs");
		    int idxObsCob = c.getColumnIndex("obscob");
		    int idxNumDeb = c.getColumnIndex("numdeb");
		    int idxTotDeb = c.getColumnIndex("totdeb");
		    int idxCartaCob = c.getColumnIndex("cartacob");
		    int idxStatus = c.getColumnIndex("status");
		    int idxOrigem = c.getColumnIndex("origem");
		    int idxUltimoReceb = c.getColumnIndex("ultimoreceb");
		    int idxDataStatus = c.getColumnIndex("datastatus");
		    int idxHoraStatus = c.getColumnIndex("horastatus");
		    int idxReagendado = c.getColumnIndex("reagendado");
		    int idxUsarAgenda = c.getColumnIndex("usaragenda");
		    int idxQtdRecebidos = c.getColumnIndex("qtdrecibos");
		    int idxIdDB = c.getColumnIndex("iddb");
		    int idxInserirAgendaCob = c.getColumnIndex("inseriragendacob");
		    int idxDiaPgto = c.getColumnIndex("diapgto");
		    int idxArea = c.getColumnIndex("area");
		    int idxSync = c.getColumnIndex("sync");
		    int idxDataAgendada = c.getColumnIndex("dataagendada");
		    int idxCPF = c.getColumnIndex("CPF");
		    int idxDiaVcto = c.getColumnIndex("diavcto");
		    int idxVctoProximo = c.getColumnIndex("vctoproximo");
		    int idxUltimaVisita = c.getColumnIndex("ultimavisita");
	        // Numeric columns are read with getLong and text columns with getString, matching the
	        // types put into ContentValues by inserir and atualizar. So a saved object reads back
	        // with the same 34 fields plus _id.
	        associado.id = c.getLong(idxId);
	        associado.inscricao = c.getLong(idxInscricao);
	        associado.filial = c.getLong(idxFilial);
	        associado.nome = c.getString(idxNome);
	        associado.endereco = c.getString(idxEndereco);
	        associado.numero = c.getString(idxNumero);
	        associado.complemento = c.getString(idxComplemento);
	        associado.bairro = c.getString(idxBairro);
	        associado.cidade = c.getString(idxCidade);
	        associado.telefone1 = c.getString(idxTelefone1);
	        associado.telefone2 = c.getString(idxTelefone2);
	        associado.celular = c.getString(idxCelular);
	        associado.obs = c.getString(idxObs);
	        associado.obscob = c.getString(idxObsCob);
	        associado.numdeb = c.getLong(idxNumDeb);
	        associado.totdeb = c.getLong(idxTotDeb);
	        associado.cartacob = c.getString(idxCartaCob);
	        associado.status = c.getString(idxStatus);
	        associado.origem = c.getString(idxOrigem);
	        associado.ultimoreceb = c.getString(idxUltimoReceb);
	        associado.datastatus = c.getString(idxDataStatus);
	        associado.horastatus = c.getString(idxHoraStatus);
	        associado.reagendado = c.getString(idxReagendado);
	        associado.usaragenda = c.getString(idxUsarAgenda);
	        associado.qtdrecibos = c.getLong(idxQtdRecebidos);
	        associado.iddb = c.getLong(idxIdDB);
	        associado.inseriragendacob = c.getLong(idxInserirAgendaCob);
	        associado.diapgto = c.getLong(idxDiaPgto);
	        associado.area = c.getString(idxArea);
	        associado.sync = c.getLong(idxSync);
	        associado.dataagendada = c.getString(idxDataAgendada);
	        associado.cpf = c.getString(idxCPF);
	        associado.diavcto = c.getLong(idxDiaVcto);
	        associado.vctoproximo = c.getString(idxVctoProximo);
	        associado.ultimavisita = c.getString(idxUltimaVisita);
		}
		// Closed on both the found and not-found paths before returning.
		c.close();
		return associado;
    }
    
	/**
	 * Finds the associado identified by the filial and inscricao pair. For example, filial 2 and
	 * inscricao 1050 build the selection filial=2 and inscricao=1050. Returns null when nothing
	 * matches or the query fails. If several rows share the pair, only the first one SQLite
	 * returns is mapped, because no order is requested.
	 */
	public Associado buscarAssociadoFilialInscricao(long filial, long inscricao){
		Cursor c;
		Associado associado = null;
		try{
			c = db.query(true, 
					NOME_TABELA, 
					Associado.colunas, 
					"filial=" + filial + " and inscricao=" + inscricao, 
					null, null, null, null, null);
        }catch(SQLException e){
            // The log message carries both keys, so a failed lookup can be traced to the exact
            // pair.
            Log.e(TAG, "Erro ao buscar o Associado. Inscrição: " + 
			    inscricao + " Filial: " + filial );
			return null;
        }
		// Same row-to-object mapping as buscarAssociadoId: only the first row is read, and the
		// object stays null when the cursor is empty.
		if(c.getCount() > 0){
			c.moveToFirst();
            associado = new Associado();
            int idxId = c.getColumnIndex("_id");
		    int idxInscricao = c.getColumnIndex("inscricao");
		    int idxFilial = c.getColumnIndex("filial");
		    int idxNome = c.getColumnIndex("nome");
		    int idxEndereco = c.getColumnIndex("endereco");
		    int idxNumero = c.getColumnIndex("numero");
		    int idxComplemento = c.getColumnIndex("complemento");
		    int idxBairro = c.getColumnIndex("bairro");
		    int idxCidade = c.getColumnIndex("cidade");
		    int idxTelefone1 = c.getColumnIndex("telefone1");
		    int idxTelefone2 = c.getColumnIndex("telefone2");
		    int idxCelular = c.getColumnIndex("celular");
		    int idxObs = c.getColumnIndex("obs");
		    int idxObsCob = c.getColumnIndex("obscob");
		    int idxNumDeb = c.getColumnIndex("numdeb");
		    int idxTotDeb = c.getColumnIndex("totdeb");
		    int idxCartaCob = c.getColumnIndex("cartacob");
		    int idxStatus = c.getColumnIndex("status");
		    int idxOrigem = c.getColumnIndex("origem");
		    int idxUltimoReceb = c.getColumnIndex("ultimoreceb");
		    int idxDataStatus = c.getColumnIndex("datastatus");
		    int idxHoraStatus = c.getColumnIndex("horastatus");
		    int idxReagendado = c.getColumnIndex("reagendado");
		    int idxUsarAgenda = c.getColumnIndex("usaragenda");
		    int idxQtdRecebidos = c.getColumnIndex("qtdrecibos");
		    int idxIdDB = c.getColumnIndex("iddb");
		    int idxInserirAgendaCob = c.getColumnIndex("inseriragendacob");
		    int idxDiaPgto = c.getColumnIndex("diapgto");
		    int idxArea = c.getColumnIndex("area");
		    int idxSync = c.getColumnIndex("sync");
		    int idxDataAgendada = c.getColumnIndex("dataagendada");
		    int idxCPF = c.getColumnIndex("CPF");
		    int idxDiaVcto = c.getColumnIndex("diavcto");
		    int idxVctoProximo = c.getColumnIndex("vctoproximo");
		    int idxUltimaVisita = c.getColumnIndex("ultimavisita");
	        associado.id = c.getLong(idxId);
	        associado.inscricao = c.getLong(idxInscricao);
	        associado.filial = c.getLong(idxFilial);
	        associado.nome = c.getString(idxNome);
	        associado.endereco = c.getString(idxEndereco);
	        associado.numero = c.getString(idxNumero);
	        associado.complemento = c.getString(idxComplemento);
	        associado.bairro = c.getString(idxBairro);
	        associado.cidade = c.getString(idxCidade);
	        associado.telefone1 = c.getString(idxTelefone1);
	        associado.telefone2 = c.getString(idxTelefone2);
	        associado.celular = c.getString(idxCelular);
	        associado.obs = c.getString(idxObs);
	        associado.obscob = c.getString(idxObsCob);
	        associado.numdeb = c.getLong(idxNumDeb);
	        associado.totdeb = c.getLong(idxTotDeb);
	        associado.cartacob = c.getString(idxCartaCob);
	        associado.status = c.getString(idxStatus);
	        associado.origem = c.getString(idxOrigem);
	        associado.ultimoreceb = c.getString(idxUltimoReceb);
	        associado.datastatus = c.getString(idxDataStatus);
	        associado.horastatus = c.getString(idxHoraStatus);
	        associado.reagendado = c.getString(idxReagendado);
	        associado.usaragenda = c.getString(idxUsarAgenda);
	        associado.qtdrecibos = c.getLong(idxQtdRecebidos);
	        associado.iddb = c.getLong(idxIdDB);
	        associado.inseriragendacob = c.getLong(idxInserirAgendaCob);
	        associado.diapgto = c.getLong(idxDiaPgto);
	        associado.area = c.getString(idxArea);
	        associado.sync = c.getLong(idxSync);
	        associado.dataagendada = c.getString(idxDataAgendada);
	        associado.cpf = c.getString(idxCPF);
	        associado.diavcto = c.getLong(idxDiaVcto);
	        associado.vctoproximo = c.getString(idxVctoProximo);
	        associado.ultimavisita = c.getString(idxUltimaVisita);
		}
		// Closed after mapping, before returning the object or null.
		c.close();
		return associado;
    }
	
	/*
	 * Retorna o numero de associados com esta inscricao
	 * @inscricao
	 */
	public long NumAssociadosInscricao(long inscricao){
		// Counts the associados with this inscricao by fetching the matching rows and taking the
		// cursor's row count. Several rows can share one inscricao when their filial differs.
		// Returns 0 both when none match and when the query fails, so the caller cannot tell those
		// two cases apart.
		Cursor c;
		try{
			c = db.query(NOME_TABELA, 
					Associado.colunas, 
					"inscricao=" + inscricao, 
					null, null, null, null, null);
        }catch(SQLException e){
            Log.e(TAG, "Erro ao buscar o Associado. Inscrição: " + inscricao);
			return 0;
        }
    	// getCount is read before close, and the cursor is closed at once because no column value
    	// is needed.
    	final long num = c.getCount();
    	c.close();
    	return num;
    }
	
	/*
	 * Retorna o associado com esta inscricao
	 * @inscricao
	 */
	public Associado buscarAssociadoInscricao(long inscricao){
		// Returns the first associado with this inscricao in nome order. When several filiais
		// share the inscricao, the alphabetically first name wins: of two rows whose names start
		// with B and with A, the A row is returned. Null when none match or the query fails.
		Cursor c;
		Associado associado = null;
		try{
			// The arguments here are table, columns, selection, args, groupBy, having, orderBy and
			// limit, so nome sits in the orderBy slot.
			c = db.query(NOME_TABELA, 
					Associado.colunas, 
					"inscricao=" + inscricao, 
					null, null, null, "nome", null);
        }catch(SQLException e){
            Log.e(TAG, "Erro ao buscar o Associado. Inscrição: " + inscricao);
			return null;
        }
		// Same mapping as the lookups above. Only the first row, the lowest nome, is read.
		if(c.getCount() > 0){
			c.moveToFirst();
            associado = new Associado();
            int idxId = c.getColumnIndex("_id");
		    int idxInscricao = c.getColumnIndex("inscricao");
		    int idxFilial = c.getColumnIndex("filial");
		    int idxNome = c.getColumnIndex("nome");
		    int idxEndereco = c.getColumnIndex("endereco");
		    int idxNumero = c.getColumnIndex("numero");
		    int idxComplemento = c.getColumnIndex("complemento");
		    int idxBairro = c.getColumnIndex("bairro");
		    int idxCidade = c.getColumnIndex("cidade");
		    int idxTelefone1 = c.getColumnIndex("telefone1");
		    int idxTelefone2 = c.getColumnIndex("telefone2");
		    int idxCelular = c.getColumnIndex("celular");
		    int idxObs = c.getColumnIndex("obs");
		    int idxObsCob = c.getColumnIndex("obscob");
		    int idxNumDeb = c.getColumnIndex("numdeb");
		    int idxTotDeb = c.getColumnIndex("totdeb");
		    int idxCartaCob = c.getColumnIndex("cartacob");
		    int idxStatus = c.getColumnIndex("status");
		    int idxOrigem = c.getColumnIndex("origem");
		    int idxUltimoReceb = c.getColumnIndex("ultimoreceb");
		    int idxDataStatus = c.getColumnIndex("datastatus");
		    int idxHoraStatus = c.getColumnIndex("horastatus");
		    int idxReagendado = c.getColumnIndex("reagendado");
		    int idxUsarAgenda = c.getColumnIndex("usaragenda");
		    int idxQtdRecebidos = c.getColumnIndex("qtdrecibos");
		    int idxIdDB = c.getColumnIndex("iddb");
		    int idxInserirAgendaCob = c.getColumnIndex("inseriragendacob");
		    int idxDiaPgto = c.getColumnIndex("diapgto");
		    int idxArea = c.getColumnIndex("area");
		    int idxSync = c.getColumnIndex("sync");
		    int idxDataAgendada = c.getColumnIndex("dataagendada");
		    int idxCPF = c.getColumnIndex("CPF");
		    int idxDiaVcto = c.getColumnIndex("diavcto");
		    int idxVctoProximo = c.getColumnIndex("vctoproximo");
		    int idxUltimaVisita = c.getColumnIndex("ultimavisita");
	        associado.id = c.getLong(idxId);
	        associado.inscricao = c.getLong(idxInscricao);
	        associado.filial = c.getLong(idxFilial);
	        associado.nome = c.getString(idxNome);
	        associado.endereco = c.getString(idxEndereco);
	        associado.numero = c.getString(idxNumero);
	        associado.complemento = c.getString(idxComplemento);
	        associado.bairro = c.getString(idxBairro);
	        associado.cidade = c.getString(idxCidade);
	        associado.telefone1 = c.getString(idxTelefone1);
	        associado.telefone2 = c.getString(idxTelefone2);
	        associado.celular = c.getString(idxCelular);
	        associado.obs = c.getString(idxObs);
	        associado.obscob = c.getString(idxObsCob);
	        associado.numdeb = c.getLong(idxNumDeb);
	        associado.totdeb = c.getLong(idxTotDeb);
	        associado.cartacob = c.getString(idxCartaCob);
	        associado.status = c.getString(idxStatus);
	        associado.origem = c.getString(idxOrigem);
	        associado.ultimoreceb = c.getString(idxUltimoReceb);
	        associado.datastatus = c.getString(idxDataStatus);
	        associado.horastatus = c.getString(idxHoraStatus);
	        associado.reagendado = c.getString(idxReagendado);
	        associado.usaragenda = c.getString(idxUsarAgenda);
	        associado.qtdrecibos = c.getLong(idxQtdRecebidos);
	        associado.iddb = c.getLong(idxIdDB);
	        associado.inseriragendacob = c.getLong(idxInserirAgendaCob);
	        associado.diapgto = c.getLong(idxDiaPgto);
	        associado.area = c.getString(idxArea);
	        associado.sync = c.getLong(idxSync);
	        associado.dataagendada = c.getString(idxDataAgendada);
	        associado.cpf = c.getString(idxCPF);
	        associado.diavcto = c.getLong(idxDiaVcto);
	        associado.vctoproximo = c.getString(idxVctoProximo);
	        associado.ultimavisita = c.getString(idxUltimaVisita);
		}
		c.close();
		return associado;
    }

	/*
	 * Retorna o numero de associados com este CPF
	 */
	public long NumAssociadosCPF(String cpf){
		// Counts the rows whose CPF equals the given text exactly, bound through a placeholder.
		// String.valueOf turns a null cpf into the four-character text null, so a null argument
		// searches for that text instead of failing. Returns 0 on no match or on a query error.
		Cursor c;
		try{
			c = db.query(NOME_TABELA, 
					Associado.colunas, 
					"CPF=?", 
					new String[]{ String.valueOf(cpf) }, null, null, null, null);
        }catch(SQLException e){
            Log.e(TAG, "Erro ao buscar o Associado. CPF: " + cpf);
			return 0;
        }
		final long num = c.getCount();
		c.close();
		return num;
    }
	
	/*
	 * Retorna a inscrição do associado com este CPF
	 */
	public long InscricaoAssociadosCPF(String cpf){
		// Returns the inscricao of the first row with this CPF, or 0 when none match or the query
		// fails. No order is requested, so when several rows match, which inscricao comes back is
		// up to SQLite.
		Cursor c;
		long insc = 0;
		try{
			c = db.query(NOME_TABELA, 
					Associado.colunas, 
					"CPF=?", 
					new String[]{ String.valueOf(cpf) }, null, null, null, null);
        }catch(SQLException e){
            Log.e(TAG, "Erro ao buscar o Associado. CPF: " + cpf);
			return 0;
        }
		if(c.getCount() > 0){
			c.moveToFirst();
		    // Only the inscricao column is read from that first row.
		    int idxInscricao = c.getColumnIndex("inscricao");
		    insc = c.getLong(idxInscricao);
		}
		c.close();
		return insc;
    }

	/*
	 * Retorna o CPF do associado de acordo com a inscrição passada
	 */
	public String buscaCPFAssociado(long inscricao){
		// Returns the CPF of the first row with this inscricao. It starts from the empty string,
		// so no match and a query error both yield empty text.
		String cpf = "";
        Cursor c = null;
		try{
			c = db.query(NOME_TABELA, 
					Associado.colunas, 
					"inscricao=" + inscricao, 
					null, null, null, null, null);
			// The count check and the read sit inside the same try as the query, so an
			// SQLException from any of them is logged and the method still returns normally.
			if(c.getCount() > 0){
				c.moveToFirst();
				int idxCPF = c.getColumnIndex("CPF");
				cpf = c.getString(idxCPF);
			}
			c.close();
        }catch(SQLException e){
		    Log.e(TAG, "Erro ao buscar o CPF do Associado da inscricao: " + inscricao);
        }
		return cpf;
    }

	/*
	 * Retorna o número celular do associado de acordo com a inscrição passada
	 */
	public String buscaCelularAssociado(long inscricao){
		// Returns the celular of the first row with this inscricao, or empty text when none match
		// or an SQLException occurs. It is structured the same way as buscaCPFAssociado.
		String cel = "";
        Cursor c = null;
		try{
			c = db.query(NOME_TABELA, 
					Associado.colunas, 
					"inscricao=" + inscricao, 
					null, null, null, null, null);
			if(c.getCount() > 0){
				c.moveToFirst();
				int idxCelular = c.getColumnIndex("celular");
				cel = c.getString(idxCelular);
			}
			c.close();
        }catch(SQLException e){
		    Log.e(TAG, "Erro ao buscar o CPF do Associado da inscricao: " + inscricao);
        }
		return cel;
	}

	/*
	 * Retorna o numero associados pelo nome passado
	 * atraves da String @nome
	 */
	public long NumAssociadosPorNome(String nome){
		// Counts the associados whose nome starts with the given text. The argument gets a
		// trailing %, so Ab becomes Ab% and matches both Abc and ABd, since SQLite LIKE ignores
		// case for ASCII letters by default. Any % or _ the caller passes acts as a wildcard too.
		// An empty nome becomes % and counts every row with a non-null nome.
		Cursor c;
		try{
			c = db.query(NOME_TABELA, 
					Associado.colunas, 
					"nome like ?", 
					new String[]{ nome + "%" }, null, null, null);
        }catch(SQLException e){
            Log.e(TAG, "Erro ao buscar o Associados. Nome: " + nome);
			return 0;
        }
    	final long num = c.getCount();
    	c.close();
    	return num;
    }
	
	/*
	 * Retorna o numero de associados a partir do Endereco atraves da String @endereco
	 */
	public long NumAssociadosPorEndereco(String endereco){
		// Counts the associados whose endereco starts with the given text. It uses the same
		// trailing-% prefix match and case rules as NumAssociadosPorNome.
		Cursor c;
		try{
			c = db.query(NOME_TABELA, 
					Associado.colunas, 
					"endereco like ?", 
					new String[]{ endereco + "%" }, null, null, null);
        }catch(SQLException e){
            Log.e(TAG, "Erro ao buscar o Associados. Endereço: " + endereco);
			return 0;
        }
    	final long num = c.getCount();
    	c.close();
    	return num;
    }

	/*
	 * Retorna o numero de associados de uma área atraves da String @area
	 */
	public long NumAssociadosPorArea(String area){
		// Counts the rows whose area equals the text exactly. Unlike the nome and endereco counts
		// there is no wildcard, so a partial area code matches nothing.
		Cursor c;
		try{
			c = db.query(NOME_TABELA, 
					Associado.colunas, 
					"area = ?", 
					new String[]{ String.valueOf(area) }, null, null, null);
        }catch(SQLException e){
            Log.e(TAG, "Erro ao buscar o Associados. Area: " + area);
			return 0;
        }
    	final long num = c.getCount();
    	c.close();
    	return num;
    }
	
	/*
	 * Retorna o numero de associados de um bairro atraves da String @bairro
	 */
	public long NumAssociadosPorBairro(String bairro){
		// Exact-match count on bairro, bound as a placeholder argument. A null bairro is searched
		// as the text null because of String.valueOf.
		Cursor c;
		try{
			c = db.query(NOME_TABELA, 
					Associado.colunas, 
					"bairro = ?", 
					new String[]{ String.valueOf(bairro) }, null, null, null);
        }catch(SQLException e){
            Log.e(TAG, "Erro ao buscar o Associados. Bairro: " + bairro);
			return 0;
        }
    	final long num = c.getCount();
    	c.close();
    	return num;
    }

	/*
	 * Retorna o numero de associados recorrentes (origem 'R')
	 */
	public long NumAssociadosRecorrentes(){
		// Counts the rows whose origem is exactly R, the complement of the filter getCursor uses.
		// Rows with a null origem fall in neither group, because an SQL comparison with null is
		// never true.
		Cursor c;
		try{
			c = db.query(NOME_TABELA, 
					Associado.colunas, 
					"origem = 'R'", 
					null, null, null, null);
        }catch(SQLException e){
            Log.e(TAG, "Erro ao buscar os associados recorrentes.");
			return 0;
        }
    	final long num = c.getCount();
    	c.close();
    	return num;
    }
	
	/*
	 * Retorna o primeiro associado do nome passado atraves da String @nome
	 */
	public Associado buscarAssociadoPorNome(String nome){
		// Returns the first associado whose nome starts with the given text, in nome order, or
		// null when none match or anything fails. The mapping runs in its own try, so an
		// SQLException while reading the row also closes the cursor and yields null.
		Cursor c;
		Associado associado = null;
		try{
			c = db.query(NOME_TABELA, 
					Associado.colunas, 
					"nome like ?", 
					new String[]{ nome + "%" }, null, null, "nome", null);
        }catch(SQLException e){
            Log.e(TAG, "Erro ao buscar Associados. Nome: " + nome);
			return null;
        }
		// This second try guards the reads on an already open cursor. A query error is handled by
		// the first try, which returns before any cursor exists.
		try{
			if(c.getCount() > 0){
				c.moveToFirst();
	            associado = new Associado();
	            int idxId = c.getColumnIndex("_id");
			    int idxInscricao = c.getColumnIndex("inscricao");
			    int idxFilial = c.getColumnIndex("filial");
			    int idxNome = c.getColumnIndex("nome");
			    int idxEndereco = c.getColumnIndex("endereco");
			    int idxNumero = c.getColumnIndex("numero");
			    int idxComplemento = c.getColumnIndex("complemento");
			    int idxBairro = c.getColumnIndex("bairro");
			    int idxCidade = c.getColumnIndex("cidade");
			    int idxTelefone1 = c.getColumnIndex("telefone1");
			    int idxTelefone2 = c.getColumnIndex("telefone2");
			    int idxCelular = c.getColumnIndex("celular");
			    int idxObs = c.getColumnIndex("obs");
			    int idxObsCob = c.getColumnIndex("obscob");
			    int idxNumDeb = c.getColumnIndex("numdeb");
			    int idxTotDeb = c.getColumnIndex("totdeb");
			    int idxCartaCob = c.getColumnIndex("cartacob");
			    int idxStatus = c.getColumnIndex("status");
			    int idxOrigem = c.getColumnIndex("origem");
			    int idxUltimoReceb = c.getColumnIndex("ultimoreceb");
			    int idxDataStatus = c.getColumnIndex("datastatus");
			    int idxHoraStatus = c.getColumnIndex("horastatus");
			    int idxReagendado = c.getColumnIndex("reagendado");
			    int idxUsarAgenda = c.getColumnIndex("usaragenda");
			    int idxQtdRecebidos = c.getColumnIndex("qtdrecibos");
			    int idxIdDB = c.getColumnIndex("iddb");
			    int idxInserirAgendaCob = c.getColumnIndex("inseriragendacob");
			    int idxDiaPgto = c.getColumnIndex("diapgto");
			    int idxArea = c.getColumnIndex("area");
			    int idxSync = c.getColumnIndex("sync");
			    int idxDataAgendada = c.getColumnIndex("dataagendada");
			    int idxCPF = c.getColumnIndex("CPF");
			    int idxDiaVcto = c.getColumnIndex("diavcto");
			    int idxVctoProximo = c.getColumnIndex("vctoproximo");
			    int idxUltimaVisita = c.getColumnIndex("ultimavisita");
		        associado.id = c.getLong(idxId);
		        associado.inscricao = c.getLong(idxInscricao);
		        associado.filial = c.getLong(idxFilial);
		        associado.nome = c.getString(idxNome);
		        associado.endereco = c.getString(idxEndereco);
		        associado.numero = c.getString(idxNumero);
		        associado.complemento = c.getString(idxComplemento);
		        associado.bairro = c.getString(idxBairro);
		        associado.cidade = c.getString(idxCidade);
		        associado.telefone1 = c.getString(idxTelefone1);
		        associado.telefone2 = c.getString(idxTelefone2);
		        associado.celular = c.getString(idxCelular);
		        associado.obs = c.getString(idxObs);
		        associado.obscob = c.getString(idxObsCob);
		        associado.numdeb = c.getLong(idxNumDeb);
		        associado.totdeb = c.getLong(idxTotDeb);
		        associado.cartacob = c.getString(idxCartaCob);
		        associado.status = c.getString(idxStatus);
		        associado.origem = c.getString(idxOrigem);
		        associado.ultimoreceb = c.getString(idxUltimoReceb);
		        associado.datastatus = c.getString(idxDataStatus);
		        associado.horastatus = c.getString(idxHoraStatus);
		        associado.reagendado = c.getString(idxReagendado);
		        associado.usaragenda = c.getString(idxUsarAgenda);
		        associado.qtdrecibos = c.getLong(idxQtdRecebidos);
		        associado.iddb = c.getLong(idxIdDB);
		        associado.inseriragendacob = c.getLong(idxInserirAgendaCob);
		        associado.diapgto = c.getLong(idxDiaPgto);
		        associado.area = c.getString(idxArea);
		        associado.sync = c.getLong(idxSync);
		        associado.dataagendada = c.getString(idxDataAgendada);
		        associado.cpf = c.getString(idxCPF);
		        associado.diavcto = c.getLong(idxDiaVcto);
		        associado.vctoproximo = c.getString(idxVctoProximo);
		        associado.ultimavisita = c.getString(idxUltimaVisita);
			}
        }catch(SQLException e){
            // The exception text is logged and the cursor closed here because this path returns
            // early and would skip the close below.
            Log.e(TAG, "Erro ao buscar o associado pelo nome: " + e.toString());
            c.close();
            return null;
        }
		c.close();
		return associado;
    }

	/*
	 * Retorna o primeiro associado do endereco passado atraves da String @endereco
	 */
	public Associado buscarAssociadoPorEndereco(String endereco){
		// Same as buscarAssociadoPorNome, but on a prefix of endereco and ordered by endereco, so
		// the first row is the lowest matching address.
		Cursor c;
		Associado associado = null;
		try{
			c = db.query(NOME_TABELA, 
					Associado.colunas, 
					"endereco like ?", 
					new String[]{ endereco + "%" }, null, null, "endereco", null);
        }catch(SQLException e){
            Log.e(TAG, "Erro ao buscar Associados. Endereço: " + endereco);
			return null;
        }
		try{
			if(c.getCount() > 0){
				c.moveToFirst();
	            associado = new Associado();
	            int idxId = c.getColumnIndex("_id");
			    int idxInscricao = c.getColumnIndex("inscricao");
			    int idxFilial = c.getColumnIndex("filial");
			    int idxNome = c.getColumnIndex("nome");
			    int idxEndereco = c.getColumnIndex("endereco");
			    int idxNumero = c.getColumnIndex("numero");
			    int idxComplemento = c.getColumnIndex("complemento");
			    int idxBairro = c.getColumnIndex("bairro");
			    int idxCidade = c.getColumnIndex("cidade");
			    int idxTelefone1 = c.getColumnIndex("telefone1");
			    int idxTelefone2 = c.getColumnIndex("telefone2");
			    int idxCelular = c.getColumnIndex("celular");
			    int idxObs = c.getColumnIndex("obs");
			    int idxObsCob = c.getColumnIndex("obscob");
			    int idxNumDeb = c.getColumnIndex("numdeb");
			    int idxTotDeb = c.getColumnIndex("totdeb");
			    int idxCartaCob = c.getColumnIndex("cartacob");
			    int idxStatus = c.getColumnIndex("status");
			    int idxOrigem = c.getColumnIndex("origem");
			    int idxUltimoReceb = c.getColumnIndex("ultimoreceb");
			    int idxDataStatus = c.getColumnIndex("datastatus");
			    int idxHoraStatus = c.getColumnIndex("horastatus");
			    int idxReagendado = c.getColumnIndex("reagendado");
			    int idxUsarAgenda = c.getColumnIndex("usaragenda");
			    int idxQtdRecebidos = c.getColumnIndex("qtdrecibos");
			    int idxIdDB = c.getColumnIndex("iddb");
			    int idxInserirAgendaCob = c.getColumnIndex("inseriragendacob");
			    int idxDiaPgto = c.getColumnIndex("diapgto");
			    int idxArea = c.getColumnIndex("area");
			    int idxSync = c.getColumnIndex("sync");
			    int idxDataAgendada = c.getColumnIndex("dataagendada");
			    int idxCPF = c.getColumnIndex("CPF");
			    int idxDiaVcto = c.getColumnIndex("diavcto");
			    int idxVctoProximo = c.getColumnIndex("vctoproximo");
			    int idxUltimaVisita = c.getColumnIndex("ultimavisita");
		        associado.id = c.getLong(idxId);
		        associado.inscricao = c.getLong(idxInscricao);
		        associado.filial = c.getLong(idxFilial);
		        associado.nome = c.getString(idxNome);
		        associado.endereco = c.getString(idxEndereco);
		        associado.numero = c.getString(idxNumero);
		        associado.complemento = c.getString(idxComplemento);
		        associado.bairro = c.getString(idxBairro);
		        associado.cidade = c.getString(idxCidade);
		        associado.telefone1 = c.getString(idxTelefone1);
		        associado.telefone2 = c.getString(idxTelefone2);
		        associado.celular = c.getString(idxCelular);
		        associado.obs = c.getString(idxObs);
		        associado.obscob = c.getString(idxObsCob);
		        associado.numdeb = c.getLong(idxNumDeb);
		        associado.totdeb = c.getLong(idxTotDeb);
		        associado.cartacob = c.getString(idxCartaCob);
		        associado.status = c.getString(idxStatus);
		        associado.origem = c.getString(idxOrigem);
		        associado.ultimoreceb = c.getString(idxUltimoReceb);
		        associado.datastatus = c.getString(idxDataStatus);
		        associado.horastatus = c.getString(idxHoraStatus);
		        associado.reagendado = c.getString(idxReagendado);
		        associado.usaragenda = c.getString(idxUsarAgenda);
		        associado.qtdrecibos = c.getLong(idxQtdRecebidos);
		        associado.iddb = c.getLong(idxIdDB);
		        associado.inseriragendacob = c.getLong(idxInserirAgendaCob);
		        associado.diapgto = c.getLong(idxDiaPgto);
		        associado.area = c.getString(idxArea);
		        associado.sync = c.getLong(idxSync);
		        associado.dataagendada = c.getString(idxDataAgendada);
		        associado.cpf = c.getString(idxCPF);
		        associado.diavcto = c.getLong(idxDiaVcto);
		        associado.vctoproximo = c.getString(idxVctoProximo);
		        associado.ultimavisita = c.getString(idxUltimaVisita);
			}
        }catch(SQLException e){
            // Closing here is needed because the early return skips the close that follows the
            // try.
            Log.e(TAG, "Erro ao buscar o associado pelo endereco: " + e.toString());
            c.close();
            return null;
        }
		c.close();
		return associado;
    }

	/*
	 * Retorna um Cursor com os Associados (exceto recorrentes) ordenado pelo nome
	 */
	public Cursor getCursor() {
		// Cursor over every associado whose origem is not R, ordered by nome; getCursorRecorrente
		// returns the R rows. Because origem <> 'R' is not true for a null origem, rows without an
		// origem appear in neither cursor. Returns null if the query throws. Otherwise the caller
		// owns the cursor and must close it, as the list methods do.
		Cursor cursor = null;
		try {
			cursor = db.query(RepositorioAssociado.NOME_TABELA, 
				Associado.colunas, "origem <> 'R'", null, null, 
				null, "nome", null);
		} catch (SQLException e) {
            Log.e(TAG, "Erro ao buscar os associados: " + e.toString());
		}
		return cursor;
	}

	/*
	 * Retorna uma lista de Associados ordenado pelo nome 
	 */
	public List<Associado> listarAssociados() {
		// Builds the full list behind getCursor, in nome order, and closes the cursor. An empty
		// result yields an empty list.
		Cursor c = getCursor();
		List<Associado> associados = new ArrayList<Associado>();
		// moveToFirst returns false for an empty cursor, which skips both the index lookups and
		// the loop.
		if(c.moveToFirst()){
		    // Indexes are looked up once, before the loop, and reused for every row, since a
		    // cursor's column positions are the same on every row.
		    int idxId = c.getColumnIndex("_id");
		    int idxInscricao = c.getColumnIndex("inscricao");
		    int idxFilial = c.getColumnIndex("filial");
		    int idxNome = c.getColumnIndex("nome");
		    int idxEndereco = c.getColumnIndex("endereco");
		    int idxNumero = c.getColumnIndex("numero");
		    int idxComplemento = c.getColumnIndex("complemento");
		    int idxBairro = c.getColumnIndex("bairro");
		    int idxCidade = c.getColumnIndex("cidade");
		    int idxTelefone1 = c.getColumnIndex("telefone1");
		    int idxTelefone2 = c.getColumnIndex("telefone2");
		    int idxCelular = c.getColumnIndex("celular");
		    int idxObs = c.getColumnIndex("obs");
		    int idxObsCob = c.getColumnIndex("obscob");
		    int idxNumDeb = c.getColumnIndex("numdeb");
		    int idxTotDeb = c.getColumnIndex("totdeb");
		    int idxCartaCob = c.getColumnIndex("cartacob");
		    int idxStatus = c.getColumnIndex("status");
		    int idxOrigem = c.getColumnIndex("origem");
		    int idxUltimoReceb = c.getColumnIndex("ultimoreceb");
		    int idxDataStatus = c.getColumnIndex("datastatus");
		    int idxHoraStatus = c.getColumnIndex("horastatus");
		    int idxReagendado = c.getColumnIndex("reagendado");
		    int idxUsarAgenda = c.getColumnIndex("usaragenda");
		    int idxQtdRecebidos = c.getColumnIndex("qtdrecibos");
		    int idxIdDB = c.getColumnIndex("iddb");
		    int idxInserirAgendaCob = c.getColumnIndex("inseriragendacob");
		    int idxDiaPgto = c.getColumnIndex("diapgto");
		    int idxArea = c.getColumnIndex("area");
		    int idxSync = c.getColumnIndex("sync");
		    int idxDataAgendada = c.getColumnIndex("dataagendada");
		    int idxCPF = c.getColumnIndex("CPF");
		    int idxDiaVcto = c.getColumnIndex("diavcto");
		    int idxVctoProximo = c.getColumnIndex("vctoproximo");
		    int idxUltimaVisita = c.getColumnIndex("ultimavisita");
		    // A do-while is used because moveToFirst has already placed the cursor on the first
		    // row. moveToNext returns false after the last row, which ends the loop.
		    do {
                // The object is added to the list before its fields are set. This works because
                // the list holds the same reference that the following lines fill in.
                Associado associado = new Associado();
                associados.add(associado);
                associado.id = c.getLong(idxId);
                associado.inscricao = c.getLong(idxInscricao);
                associado.filial = c.getLong(idxFilial);
                associado.nome = c.getString(idxNome);
                associado.endereco = c.getString(idxEndereco);
                associado.numero = c.getString(idxNumero);
                associado.complemento = c.getString(idxComplemento);
                associado.bairro = c.getString(idxBairro);
                associado.cidade = c.getString(idxCidade);
                associado.telefone1 = c.getString(idxTelefone1);
                associado.telefone2 = c.getString(idxTelefone2);
                associado.celular = c.getString(idxCelular);
                associado.obs = c.getString(idxObs);
                associado.obscob = c.getString(idxObsCob);
                associado.numdeb = c.getLong(idxNumDeb);
                associado.totdeb = c.getLong(idxTotDeb);
                associado.cartacob = c.getString(idxCartaCob);
                associado.status = c.getString(idxStatus);
                associado.origem = c.getString(idxOrigem);
                associado.ultimoreceb = c.getString(idxUltimoReceb);
                associado.datastatus = c.getString(idxDataStatus);
                associado.horastatus = c.getString(idxHoraStatus);
                associado.reagendado = c.getString(idxReagendado);
                associado.usaragenda = c.getString(idxUsarAgenda);
                associado.qtdrecibos = c.getLong(idxQtdRecebidos);
                associado.iddb = c.getLong(idxIdDB);
                associado.inseriragendacob = c.getLong(idxInserirAgendaCob);
                associado.diapgto = c.getLong(idxDiaPgto);
                associado.area = c.getString(idxArea);
                associado.sync = c.getLong(idxSync);
                associado.dataagendada = c.getString(idxDataAgendada);
                associado.cpf = c.getString(idxCPF);
                associado.diavcto = c.getLong(idxDiaVcto);
                associado.vctoproximo = c.getString(idxVctoProximo);
                associado.ultimavisita = c.getString(idxUltimaVisita);
		    } while(c.moveToNext());
		}
		// Closed after the last row. The returned objects hold the values already read, so the
		// list stays usable once the cursor is gone.
		c.close();
		return associados;
		
	}

	
	/*
	 * Retorna um Cursor com os Associados recorrentes (origem 'R')
	 * ordenado por nome
	 */
	public Cursor getCursorRecorrente() {
		// Cursor over the associados whose origem is exactly R, ordered by nome. Returns null if
		// the query throws, and the caller must close any cursor it gets.
		Cursor cursor = null;
		try {
			cursor = db.query(RepositorioAssociado.NOME_TABELA, 
				Associado.colunas, "origem = 'R'", null, null, 
				null, "nome", null);
		} catch (SQLException e) {
            Log.e(TAG, "Erro ao buscar os associados getCursorRecorrente: " + e.toString());
		}
		return cursor;
	}

	/*
	 * Retorna um Cursor com os Associados que tem Carta Registrada 
	 */
	public Cursor getCursorCartas() {
		// Cursor over the rows whose cartacob text begins with 202, matched with LIKE and ordered
		// by cartacob itself, so rows sort by that text from lowest to highest. NumAssoCartas
		// counts with the same predicate, so for the same data its result equals this cursor's row
		// count.
		Cursor cursor = null;
		try {
			cursor = db.query(RepositorioAssociado.NOME_TABELA, 
				Associado.colunas, "cartacob like '202%'", null, null, 
				null, "cartacob", null);
		} catch (SQLException e) {
            Log.e(TAG, "Erro ao buscar os associados getCursorCartas: " + e.toString());
		}
		return cursor;
	}

	/*
	 * Retorna uma lista de associados recorrentes de acordo com a query em cima [getCursorRecorrente]
	 */
	public List<Associado> listarAssociadosRecorrente() {
		// List form of getCursorRecorrente, keeping its nome order. Mapping and closing follow
		// listarAssociados.
		Cursor c = getCursorRecorrente();
		List<Associado> associados = new ArrayList<Associado>();
		if(c.moveToFirst()){
		    int idxId = c.getColumnIndex("_id");
		    int idxInscricao = c.getColumnIndex("inscricao");
		    int idxFilial = c.getColumnIndex("filial");
		    int idxNome = c.getColumnIndex("nome");
		    int idxEndereco = c.getColumnIndex("endereco");
		    int idxNumero = c.getColumnIndex("numero");
		    int idxComplemento = c.getColumnIndex("complemento");
		    int idxBairro = c.getColumnIndex("bairro");
		    int idxCidade = c.getColumnIndex("cidade");
		    int idxTelefone1 = c.getColumnIndex("telefone1");
		    int idxTelefone2 = c.getColumnIndex("telefone2");
		    int idxCelular = c.getColumnIndex("celular");
		    int idxObs = c.getColumnIndex("obs");
		    int idxObsCob = c.getColumnIndex("obscob");
		    int idxNumDeb = c.getColumnIndex("numdeb");
		    int idxTotDeb = c.getColumnIndex("totdeb");
		    int idxCartaCob = c.getColumnIndex("cartacob");
		    int idxStatus = c.getColumnIndex("status");
		    int idxOrigem = c.getColumnIndex("origem");
		    int idxUltimoReceb = c.getColumnIndex("ultimoreceb");
		    int idxDataStatus = c.getColumnIndex("datastatus");
		    int idxHoraStatus = c.getColumnIndex("horastatus");
		    int idxReagendado = c.getColumnIndex("reagendado");
		    int idxUsarAgenda = c.getColumnIndex("usaragenda");
		    int idxQtdRecebidos = c.getColumnIndex("qtdrecibos");
		    int idxIdDB = c.getColumnIndex("iddb");
		    int idxInserirAgendaCob = c.getColumnIndex("inseriragendacob");
		    int idxDiaPgto = c.getColumnIndex("diapgto");
		    int idxArea = c.getColumnIndex("area");
		    int idxSync = c.getColumnIndex("sync");
		    int idxDataAgendada = c.getColumnIndex("dataagendada");
		    int idxCPF = c.getColumnIndex("CPF");
		    int idxDiaVcto = c.getColumnIndex("diavcto");
		    int idxVctoProximo = c.getColumnIndex("vctoproximo");
		    int idxUltimaVisita = c.getColumnIndex("ultimavisita");
		    do {
                Associado associado = new Associado();
                associados.add(associado);
                associado.id = c.getLong(idxId);
                associado.inscricao = c.getLong(idxInscricao);
                associado.filial = c.getLong(idxFilial);
                associado.nome = c.getString(idxNome);
                associado.endereco = c.getString(idxEndereco);
                associado.numero = c.getString(idxNumero);
                associado.complemento = c.getString(idxComplemento);
                associado.bairro = c.getString(idxBairro);
                associado.cidade = c.getString(idxCidade);
                associado.telefone1 = c.getString(idxTelefone1);
                associado.telefone2 = c.getString(idxTelefone2);
                associado.celular = c.getString(idxCelular);
                associado.obs = c.getString(idxObs);
                associado.obscob = c.getString(idxObsCob);
                associado.numdeb = c.getLong(idxNumDeb);
                associado.totdeb = c.getLong(idxTotDeb);
                associado.cartacob = c.getString(idxCartaCob);
                associado.status = c.getString(idxStatus);
                associado.origem = c.getString(idxOrigem);
                associado.ultimoreceb = c.getString(idxUltimoReceb);
                associado.datastatus = c.getString(idxDataStatus);
                associado.horastatus = c.getString(idxHoraStatus);
                associado.reagendado = c.getString(idxReagendado);
                associado.usaragenda = c.getString(idxUsarAgenda);
                associado.qtdrecibos = c.getLong(idxQtdRecebidos);
                associado.iddb = c.getLong(idxIdDB);
                associado.inseriragendacob = c.getLong(idxInserirAgendaCob);
                associado.diapgto = c.getLong(idxDiaPgto);
                associado.area = c.getString(idxArea);
                associado.sync = c.getLong(idxSync);
                associado.dataagendada = c.getString(idxDataAgendada);
                associado.cpf = c.getString(idxCPF);
                associado.diavcto = c.getLong(idxDiaVcto);
                associado.vctoproximo = c.getString(idxVctoProximo);
                associado.ultimavisita = c.getString(idxUltimaVisita);
		    } while(c.moveToNext());
		}
		c.close();
		return associados;
	}

	/*
	 * Retorna uma lista de associados que tem carta, 
	 * de acordo com a query em cima [getCursorCartas]
	 */
	public List<Associado> listarAssociadosCarta() {
		// List form of getCursorCartas.
		Cursor c = getCursorCartas();
		List<Associado> associados = new ArrayList<Associado>();
		// Rows arrive in ascending cartacob order, so the list keeps that sorting and not the nome
		// order of the other lists.
		if(c.moveToFirst()){
		    int idxId = c.getColumnIndex("_id");
		    int idxInscricao = c.getColumnIndex("inscricao");
		    int idxFilial = c.getColumnIndex("filial");
		    int idxNome = c.getColumnIndex("nome");
		    int idxEndereco = c.getColumnIndex("endereco");
		    int idxNumero = c.getColumnIndex("numero");
		    int idxComplemento = c.getColumnIndex("complemento");
		    int idxBairro = c.getColumnIndex("bairro");
		    int idxCidade = c.getColumnIndex("cidade");
		    int idxTelefone1 = c.getColumnIndex("telefone1");
		    int idxTelefone2 = c.getColumnIndex("telefone2");
		    int idxCelular = c.getColumnIndex("celular");
		    int idxObs = c.getColumnIndex("obs");
		    int idxObsCob = c.getColumnIndex("obscob");
		    int idxNumDeb = c.getColumnIndex("numdeb");
		    int idxTotDeb = c.getColumnIndex("totdeb");
		    int idxCartaCob = c.getColumnIndex("cartacob");
		    int idxStatus = c.getColumnIndex("status");
		    int idxOrigem = c.getColumnIndex("origem");
		    int idxUltimoReceb = c.getColumnIndex("ultimoreceb");
		    int idxDataStatus = c.getColumnIndex("datastatus");
		    int idxHoraStatus = c.getColumnIndex("horastatus");
		    int idxReagendado = c.getColumnIndex("reagendado");
		    int idxUsarAgenda = c.getColumnIndex("usaragenda");
		    int idxQtdRecebidos = c.getColumnIndex("qtdrecibos");
		    int idxIdDB = c.getColumnIndex("iddb");
		    int idxInserirAgendaCob = c.getColumnIndex("inseriragendacob");
		    int idxDiaPgto = c.getColumnIndex("diapgto");
		    int idxArea = c.getColumnIndex("area");
		    int idxSync = c.getColumnIndex("sync");
		    int idxDataAgendada = c.getColumnIndex("dataagendada");
		    int idxCPF = c.getColumnIndex("CPF");
		    int idxDiaVcto = c.getColumnIndex("diavcto");
		    int idxVctoProximo = c.getColumnIndex("vctoproximo");
		    int idxUltimaVisita = c.getColumnIndex("ultimavisita");
		    do {
                Associado associado = new Associado();
                associados.add(associado);
                associado.id = c.getLong(idxId);
                associado.inscricao = c.getLong(idxInscricao);
                associado.filial = c.getLong(idxFilial);
                associado.nome = c.getString(idxNome);
                associado.endereco = c.getString(idxEndereco);
                associado.numero = c.getString(idxNumero);
                associado.complemento = c.getString(idxComplemento);
                associado.bairro = c.getString(idxBairro);
                associado.cidade = c.getString(idxCidade);
                associado.telefone1 = c.getString(idxTelefone1);
                associado.telefone2 = c.getString(idxTelefone2);
                associado.celular = c.getString(idxCelular);
                associado.obs = c.getString(idxObs);
                associado.obscob = c.getString(idxObsCob);
                associado.numdeb = c.getLong(idxNumDeb);
                associado.totdeb = c.getLong(idxTotDeb);
                associado.cartacob = c.getString(idxCartaCob);
                associado.status = c.getString(idxStatus);
                associado.origem = c.getString(idxOrigem);
                associado.ultimoreceb = c.getString(idxUltimoReceb);
                associado.datastatus = c.getString(idxDataStatus);
                associado.horastatus = c.getString(idxHoraStatus);
                associado.reagendado = c.getString(idxReagendado);
                associado.usaragenda = c.getString(idxUsarAgenda);
                associado.qtdrecibos = c.getLong(idxQtdRecebidos);
                associado.iddb = c.getLong(idxIdDB);
                associado.inseriragendacob = c.getLong(idxInserirAgendaCob);
                associado.diapgto = c.getLong(idxDiaPgto);
                associado.area = c.getString(idxArea);
                associado.sync = c.getLong(idxSync);
                associado.dataagendada = c.getString(idxDataAgendada);
                associado.cpf = c.getString(idxCPF);
                associado.diavcto = c.getLong(idxDiaVcto);
                associado.vctoproximo = c.getString(idxVctoProximo);
                associado.ultimavisita = c.getString(idxUltimaVisita);
		    } while(c.moveToNext());
		}
		c.close();
		return associados;
	}

	/*
	 * Retorna um Cursor com Associados que tenham a mesma inscricao,
	 * ordenado por nome.
	 * Podem existir mais de um associado com o mesmo número de inscricao
	 * mas com filial diferentes
	 */
	public Cursor getCursorInscricao(long inscricao) {
		// Cursor over every row with this inscricao, ordered by nome, with the number concatenated
		// into the selection text. Returns null on a query error, and the caller closes any cursor
		// returned.
		Cursor cursor = null;
		try {
			cursor = db.query(RepositorioAssociado.NOME_TABELA, 
				Associado.colunas, "inscricao=" + inscricao, null, null, 
				null, "nome", null);
		} catch (SQLException e) {
            Log.e(TAG, "Erro ao buscar os associados: " + e.toString());
		}
		return cursor;
	}

	/*
	 * Retorna uma lista de Associados que tem a mesma inscricao
	 * de acordo com o Cursor criado acima [getCursorInscricao]
	 */
	public List<Associado> listarAssociadosInscricao(long inscricao) {
		// Returns all rows for the inscricao, one per filial, in nome order.
		// buscarAssociadoInscricao keeps only the first of these same rows.
		Cursor c = getCursorInscricao(inscricao);
		List<Associado> associados = new ArrayList<Associado>();
		// An inscricao with no rows leaves the list empty. With several filiais, each becomes its
		// own element.
		if(c.moveToFirst()){
		    int idxId = c.getColumnIndex("_id");
		    int idxInscricao = c.getColumnIndex("inscricao");
		    int idxFilial = c.getColumnIndex("filial");
		    int idxNome = c.getColumnIndex("nome");
		    int idxEndereco = c.getColumnIndex("endereco");
		    int idxNumero = c.getColumnIndex("numero");
		    int idxComplemento = c.getColumnIndex("complemento");
		    int idxBairro = c.getColumnIndex("bairro");
		    int idxCidade = c.getColumnIndex("cidade");
		    int idxTelefone1 = c.getColumnIndex("telefone1");
		    int idxTelefone2 = c.getColumnIndex("telefone2");
		    int idxCelular = c.getColumnIndex("celular");
		    int idxObs = c.getColumnIndex("obs");
		    int idxObsCob = c.getColumnIndex("obscob");
		    int idxNumDeb = c.getColumnIndex("numdeb");
		    int idxTotDeb = c.getColumnIndex("totdeb");
		    int idxCartaCob = c.getColumnIndex("cartacob");
		    int idxStatus = c.getColumnIndex("status");
		    int idxOrigem = c.getColumnIndex("origem");
		    int idxUltimoReceb = c.getColumnIndex("ultimoreceb");
		    int idxDataStatus = c.getColumnIndex("datastatus");
		    int idxHoraStatus = c.getColumnIndex("horastatus");
		    int idxReagendado = c.getColumnIndex("reagendado");
		    int idxUsarAgenda = c.getColumnIndex("usaragenda");
		    int idxQtdRecebidos = c.getColumnIndex("qtdrecibos");
		    int idxIdDB = c.getColumnIndex("iddb");
		    int idxInserirAgendaCob = c.getColumnIndex("inseriragendacob");
		    int idxDiaPgto = c.getColumnIndex("diapgto");
		    int idxArea = c.getColumnIndex("area");
		    int idxSync = c.getColumnIndex("sync");
		    int idxDataAgendada = c.getColumnIndex("dataagendada");
		    int idxCPF = c.getColumnIndex("CPF");
		    int idxDiaVcto = c.getColumnIndex("diavcto");
		    int idxVctoProximo = c.getColumnIndex("vctoproximo");
		    int idxUltimaVisita = c.getColumnIndex("ultimavisita");
		    do {
                Associado associado = new Associado();
                associados.add(associado);
                associado.id = c.getLong(idxId);
                associado.inscricao = c.getLong(idxInscricao);
                associado.filial = c.getLong(idxFilial);
                associado.nome = c.getString(idxNome);
                associado.endereco = c.getString(idxEndereco);
                associado.numero = c.getString(idxNumero);
                associado.complemento = c.getString(idxComplemento);
                associado.bairro = c.getString(idxBairro);
                associado.cidade = c.getString(idxCidade);
                associado.telefone1 = c.getString(idxTelefone1);
                associado.telefone2 = c.getString(idxTelefone2);
                associado.celular = c.getString(idxCelular);
                associado.obs = c.getString(idxObs);
                associado.obscob = c.getString(idxObsCob);
                associado.numdeb = c.getLong(idxNumDeb);
                associado.totdeb = c.getLong(idxTotDeb);
                associado.cartacob = c.getString(idxCartaCob);
                associado.status = c.getString(idxStatus);
                associado.origem = c.getString(idxOrigem);
                associado.ultimoreceb = c.getString(idxUltimoReceb);
                associado.datastatus = c.getString(idxDataStatus);
                associado.horastatus = c.getString(idxHoraStatus);
                associado.reagendado = c.getString(idxReagendado);
                associado.usaragenda = c.getString(idxUsarAgenda);
                associado.qtdrecibos = c.getLong(idxQtdRecebidos);
                associado.iddb = c.getLong(idxIdDB);
                associado.inseriragendacob = c.getLong(idxInserirAgendaCob);
                associado.diapgto = c.getLong(idxDiaPgto);
                associado.area = c.getString(idxArea);
                associado.sync = c.getLong(idxSync);
                associado.dataagendada = c.getString(idxDataAgendada);
                associado.cpf = c.getString(idxCPF);
                associado.diavcto = c.getLong(idxDiaVcto);
                associado.vctoproximo = c.getString(idxVctoProximo);
                associado.ultimavisita = c.getString(idxUltimaVisita);
		    } while(c.moveToNext());
		}
		c.close();
		return associados;
	}

	/*
	 * Retorna um Cursor das pessoas que tem o CPF informado
	 * ordenado por nome
	 */
	public Cursor getCursorCPF(String cpf) {
		// Cursor over the rows with exactly this CPF, bound as an argument and ordered by nome.
		// Returns null on a query error.
		Cursor cursor = null;
		try {
			cursor = db.query(RepositorioAssociado.NOME_TABELA, 
				Associado.colunas, "CPF=?", new String[]{ String.valueOf(cpf) }, null, 
				null, "nome", null);
		} catch (SQLException e) {
            Log.e(TAG, "Erro ao buscar os associados: " + e.toString());
		}
		return cursor;
	}

	/*
	 * Retorna uma lista criada apartir do Cursor de Associados
	 * que tem o CPF informado [getCursorCPF]
	 */
	public List<Associado> listarAssociadosCPF(String cpf) {
		// List form of getCursorCPF. NumAssociadosCPF counts the same rows.
		Cursor c = getCursorCPF(cpf);
		List<Associado> associados = new ArrayList<Associado>();
		if(c.moveToFirst()){
		    int idxId = c.getColumnIndex("_id");
		    int idxInscricao = c.getColumnIndex("inscricao");
		    int idxFilial = c.getColumnIndex("filial");
		    int idxNome = c.getColumnIndex("nome");
		    int idxEndereco = c.getColumnIndex("endereco");
		    int idxNumero = c.getColumnIndex("numero");
		    int idxComplemento = c.getColumnIndex("complemento");
		    int idxBairro = c.getColumnIndex("bairro");
		    int idxCidade = c.getColumnIndex("cidade");
		    int idxTelefone1 = c.getColumnIndex("telefone1");
		    int idxTelefone2 = c.getColumnIndex("telefone2");
		    int idxCelular = c.getColumnIndex("celular");
		    int idxObs = c.getColumnIndex("obs");
		    int idxObsCob = c.getColumnIndex("obscob");
		    int idxNumDeb = c.getColumnIndex("numdeb");
		    int idxTotDeb = c.getColumnIndex("totdeb");
		    int idxCartaCob = c.getColumnIndex("cartacob");
		    int idxStatus = c.getColumnIndex("status");
		    int idxOrigem = c.getColumnIndex("origem");
		    int idxUltimoReceb = c.getColumnIndex("ultimoreceb");
		    int idxDataStatus = c.getColumnIndex("datastatus");
		    int idxHoraStatus = c.getColumnIndex("horastatus");
		    int idxReagendado = c.getColumnIndex("reagendado");
		    int idxUsarAgenda = c.getColumnIndex("usaragenda");
		    int idxQtdRecebidos = c.getColumnIndex("qtdrecibos");
		    int idxIdDB = c.getColumnIndex("iddb");
		    int idxInserirAgendaCob = c.getColumnIndex("inseriragendacob");
		    int idxDiaPgto = c.getColumnIndex("diapgto");
		    int idxArea = c.getColumnIndex("area");
		    int idxSync = c.getColumnIndex("sync");
		    int idxDataAgendada = c.getColumnIndex("dataagendada");
		    int idxCPF = c.getColumnIndex("CPF");
		    int idxDiaVcto = c.getColumnIndex("diavcto");
		    int idxVctoProximo = c.getColumnIndex("vctoproximo");
		    int idxUltimaVisita = c.getColumnIndex("ultimavisita");
		    do {
                Associado associado = new Associado();
                associados.add(associado);
                associado.id = c.getLong(idxId);
                associado.inscricao = c.getLong(idxInscricao);
                associado.filial = c.getLong(idxFilial);
                associado.nome = c.getString(idxNome);
                associado.endereco = c.getString(idxEndereco);
                associado.numero = c.getString(idxNumero);
                associado.complemento = c.getString(idxComplemento);
                associado.bairro = c.getString(idxBairro);
                associado.cidade = c.getString(idxCidade);
                associado.telefone1 = c.getString(idxTelefone1);
                associado.telefone2 = c.getString(idxTelefone2);
                associado.celular = c.getString(idxCelular);
                associado.obs = c.getString(idxObs);
                associado.obscob = c.getString(idxObsCob);
                associado.numdeb = c.getLong(idxNumDeb);
                associado.totdeb = c.getLong(idxTotDeb);
                associado.cartacob = c.getString(idxCartaCob);
                associado.status = c.getString(idxStatus);
                associado.origem = c.getString(idxOrigem);
                associado.ultimoreceb = c.getString(idxUltimoReceb);
                associado.datastatus = c.getString(idxDataStatus);
                associado.horastatus = c.getString(idxHoraStatus);
                associado.reagendado = c.getString(idxReagendado);
                associado.usaragenda = c.getString(idxUsarAgenda);
                associado.qtdrecibos = c.getLong(idxQtdRecebidos);
                associado.iddb = c.getLong(idxIdDB);
                associado.inseriragendacob = c.getLong(idxInserirAgendaCob);
                associado.diapgto = c.getLong(idxDiaPgto);
                associado.area = c.getString(idxArea);
                associado.sync = c.getLong(idxSync);
                associado.dataagendada = c.getString(idxDataAgendada);
                associado.cpf = c.getString(idxCPF);
                associado.diavcto = c.getLong(idxDiaVcto);
                associado.vctoproximo = c.getString(idxVctoProximo);
                associado.ultimavisita = c.getString(idxUltimaVisita);
		    } while(c.moveToNext());
		}
		c.close();
		return associados;
	}

	/*
	 * Retorna um Cursor de associados que inicie este nome informado
	 * ordenado por nome
	 */
	public Cursor getCursorNome(String nome) {
		// Cursor over the rows whose nome starts with the given text, with a trailing % added,
		// ordered by nome. Matching is the same as in NumAssociadosPorNome. Returns null on a
		// query error.
		Cursor cursor = null;
		try {
			cursor = db.query(RepositorioAssociado.NOME_TABELA, 
				Associado.colunas, "nome like ?", new String[]{ nome + "%" }, null, 
				null, "nome", null);
		} catch (SQLException e) {
            Log.e(TAG, "Erro ao buscar os associados: " + e.toString());
		}
		return cursor;
	}

	/*
	 * Retorna um Cursor de associados cujo endereco inicie com o informado,
	 * ordenado por endereco
	 */
	public Cursor getCursorEndereco(String endereco) {
		// Cursor over the rows whose endereco starts with the given text, ordered by endereco.
		// This prefix match differs from getCursorAreaDia, which matches the text anywhere in
		// endereco.
		Cursor cursor = null;
		try {
			cursor = db.query(RepositorioAssociado.NOME_TABELA, 
				Associado.colunas, "endereco like ?", new String[]{ endereco + "%" }, null, 
				null, "endereco", null);
		} catch (SQLException e) {
            Log.e(TAG, "Erro ao buscar os associados: " + e.toString());
		}
		return cursor;
	}

	/*
	 * Retorna uma lista de Associados de acordo com o Cursor criado [getCursorNome] 
	 */
	public List<Associado> listarAssociadosNome(String nome) {
		// List of all name-prefix matches in the order of getCursorNome. buscarAssociadoPorNome
		// runs the same filter and ordering and returns only the first row.
		Cursor c = getCursorNome(nome);
		List<Associado> associados = new ArrayList<Associado>();
		if(c.moveToFirst()){
		    int idxId = c.getColumnIndex("_id");
		    int idxInscricao = c.getColumnIndex("inscricao");
		    int idxFilial = c.getColumnIndex("filial");
		    int idxNome = c.getColumnIndex("nome");
		    int idxEndereco = c.getColumnIndex("endereco");
		    int idxNumero = c.getColumnIndex("numero");
		    int idxComplemento = c.getColumnIndex("complemento");
		    int idxBairro = c.getColumnIndex("bairro");
		    int idxCidade = c.getColumnIndex("cidade");
		    int idxTelefone1 = c.getColumnIndex("telefone1");
		    int idxTelefone2 = c.getColumnIndex("telefone2");
		    int idxCelular = c.getColumnIndex("celular");
		    int idxObs = c.getColumnIndex("obs");
		    int idxObsCob = c.getColumnIndex("obscob");
		    int idxNumDeb = c.getColumnIndex("numdeb");
		    int idxTotDeb = c.getColumnIndex("totdeb");
		    int idxCartaCob = c.getColumnIndex("cartacob");
		    int idxStatus = c.getColumnIndex("status");
		    int idxOrigem = c.getColumnIndex("origem");
		    int idxUltimoReceb = c.getColumnIndex("ultimoreceb");
		    int idxDataStatus = c.getColumnIndex("datastatus");
		    int idxHoraStatus = c.getColumnIndex("horastatus");
		    int idxReagendado = c.getColumnIndex("reagendado");
		    int idxUsarAgenda = c.getColumnIndex("usaragenda");
		    int idxQtdRecebidos = c.getColumnIndex("qtdrecibos");
		    int idxIdDB = c.getColumnIndex("iddb");
		    int idxInserirAgendaCob = c.getColumnIndex("inseriragendacob");
		    int idxDiaPgto = c.getColumnIndex("diapgto");
		    int idxArea = c.getColumnIndex("area");
		    int idxSync = c.getColumnIndex("sync");
		    int idxDataAgendada = c.getColumnIndex("dataagendada");
		    int idxCPF = c.getColumnIndex("CPF");
		    int idxDiaVcto = c.getColumnIndex("diavcto");
		    int idxVctoProximo = c.getColumnIndex("vctoproximo");
		    int idxUltimaVisita = c.getColumnIndex("ultimavisita");
		    do {
                Associado associado = new Associado();
                associados.add(associado);
                associado.id = c.getLong(idxId);
                associado.inscricao = c.getLong(idxInscricao);
                associado.filial = c.getLong(idxFilial);
                associado.nome = c.getString(idxNome);
                associado.endereco = c.getString(idxEndereco);
                associado.numero = c.getString(idxNumero);
                associado.complemento = c.getString(idxComplemento);
                associado.bairro = c.getString(idxBairro);
                associado.cidade = c.getString(idxCidade);
                associado.telefone1 = c.getString(idxTelefone1);
                associado.telefone2 = c.getString(idxTelefone2);
                associado.celular = c.getString(idxCelular);
                associado.obs = c.getString(idxObs);
                associado.obscob = c.getString(idxObsCob);
                associado.numdeb = c.getLong(idxNumDeb);
                associado.totdeb = c.getLong(idxTotDeb);
                associado.cartacob = c.getString(idxCartaCob);
                associado.status = c.getString(idxStatus);
                associado.origem = c.getString(idxOrigem);
                associado.ultimoreceb = c.getString(idxUltimoReceb);
                associado.datastatus = c.getString(idxDataStatus);
                associado.horastatus = c.getString(idxHoraStatus);
                associado.reagendado = c.getString(idxReagendado);
                associado.usaragenda = c.getString(idxUsarAgenda);
                associado.qtdrecibos = c.getLong(idxQtdRecebidos);
                associado.iddb = c.getLong(idxIdDB);
                associado.inseriragendacob = c.getLong(idxInserirAgendaCob);
                associado.diapgto = c.getLong(idxDiaPgto);
                associado.area = c.getString(idxArea);
                associado.sync = c.getLong(idxSync);
                associado.dataagendada = c.getString(idxDataAgendada);
                associado.cpf = c.getString(idxCPF);
                associado.diavcto = c.getLong(idxDiaVcto);
                associado.vctoproximo = c.getString(idxVctoProximo);
                associado.ultimavisita = c.getString(idxUltimaVisita);
		    } while(c.moveToNext());
		}
		c.close();
		return associados;
	}

	/*
	 * Retorna uma lista de Associados que inicie com 
	 * o Endereco passado atraves do Cursor [getCursorEndereco] 
	 */
	public List<Associado> listarAssociadosEndereco(String endereco) {
		// All endereco-prefix matches in address order. buscarAssociadoPorEndereco returns only
		// the first of them.
		Cursor c = getCursorEndereco(endereco);
		List<Associado> associados = new ArrayList<Associado>();
		if(c.moveToFirst()){
		    int idxId = c.getColumnIndex("_id");
		    int idxInscricao = c.getColumnIndex("inscricao");
		    int idxFilial = c.getColumnIndex("filial");
		    int idxNome = c.getColumnIndex("nome");
		    int idxEndereco = c.getColumnIndex("endereco");
		    int idxNumero = c.getColumnIndex("numero");
		    int idxComplemento = c.getColumnIndex("complemento");
		    int idxBairro = c.getColumnIndex("bairro");
		    int idxCidade = c.getColumnIndex("cidade");
		    int idxTelefone1 = c.getColumnIndex("telefone1");
		    int idxTelefone2 = c.getColumnIndex("telefone2");
		    int idxCelular = c.getColumnIndex("celular");
		    int idxObs = c.getColumnIndex("obs");
		    int idxObsCob = c.getColumnIndex("obscob");
		    int idxNumDeb = c.getColumnIndex("numdeb");
		    int idxTotDeb = c.getColumnIndex("totdeb");
		    int idxCartaCob = c.getColumnIndex("cartacob");
		    int idxStatus = c.getColumnIndex("status");
		    int idxOrigem = c.getColumnIndex("origem");
		    int idxUltimoReceb = c.getColumnIndex("ultimoreceb");
		    int idxDataStatus = c.getColumnIndex("datastatus");
		    int idxHoraStatus = c.getColumnIndex("horastatus");
		    int idxReagendado = c.getColumnIndex("reagendado");
		    int idxUsarAgenda = c.getColumnIndex("usaragenda");
		    int idxQtdRecebidos = c.getColumnIndex("qtdrecibos");
		    int idxIdDB = c.getColumnIndex("iddb");
		    int idxInserirAgendaCob = c.getColumnIndex("inseriragendacob");
		    int idxDiaPgto = c.getColumnIndex("diapgto");
		    int idxArea = c.getColumnIndex("area");
		    int idxSync = c.getColumnIndex("sync");
		    int idxDataAgendada = c.getColumnIndex("dataagendada");
		    int idxCPF = c.getColumnIndex("CPF");
		    int idxDiaVcto = c.getColumnIndex("diavcto");
		    int idxVctoProximo = c.getColumnIndex("vctoproximo");
		    int idxUltimaVisita = c.getColumnIndex("ultimavisita");
		    do {
                Associado associado = new Associado();
                associados.add(associado);
                associado.id = c.getLong(idxId);
                associado.inscricao = c.getLong(idxInscricao);
                associado.filial = c.getLong(idxFilial);
                associado.nome = c.getString(idxNome);
                associado.endereco = c.getString(idxEndereco);
                associado.numero = c.getString(idxNumero);
                associado.complemento = c.getString(idxComplemento);
                associado.bairro = c.getString(idxBairro);
                associado.cidade = c.getString(idxCidade);
                associado.telefone1 = c.getString(idxTelefone1);
                associado.telefone2 = c.getString(idxTelefone2);
                associado.celular = c.getString(idxCelular);
                associado.obs = c.getString(idxObs);
                associado.obscob = c.getString(idxObsCob);
                associado.numdeb = c.getLong(idxNumDeb);
                associado.totdeb = c.getLong(idxTotDeb);
                associado.cartacob = c.getString(idxCartaCob);
                associado.status = c.getString(idxStatus);
                associado.origem = c.getString(idxOrigem);
                associado.ultimoreceb = c.getString(idxUltimoReceb);
                associado.datastatus = c.getString(idxDataStatus);
                associado.horastatus = c.getString(idxHoraStatus);
                associado.reagendado = c.getString(idxReagendado);
                associado.usaragenda = c.getString(idxUsarAgenda);
                associado.qtdrecibos = c.getLong(idxQtdRecebidos);
                associado.iddb = c.getLong(idxIdDB);
                associado.inseriragendacob = c.getLong(idxInserirAgendaCob);
                associado.diapgto = c.getLong(idxDiaPgto);
                associado.area = c.getString(idxArea);
                associado.sync = c.getLong(idxSync);
                associado.dataagendada = c.getString(idxDataAgendada);
                associado.cpf = c.getString(idxCPF);
                associado.diavcto = c.getLong(idxDiaVcto);
                associado.vctoproximo = c.getString(idxVctoProximo);
                associado.ultimavisita = c.getString(idxUltimaVisita);
		    } while(c.moveToNext());
		}
		c.close();
		return associados;
	}

	/*
	 * Retorna um Cursor com ordem crescente do Bairro pedido por @bairro
	 */
	public Cursor getCursorBairro(String bairro) {
		// Cursor over one bairro, bound as an argument. Every row shares that bairro, so ordering
		// by it leaves the rows in no defined order among themselves.
		Cursor cursor = null;
		try {
			cursor = db.query(RepositorioAssociado.NOME_TABELA, 
				Associado.colunas, "bairro = ?", new String[]{ String.valueOf(bairro) }, null, 
				null, "bairro", null);
		} catch (SQLException e) {
            Log.e(TAG, "Erro ao buscar os associados: " + e.toString());
		}
		return cursor;
	}

	/*
	 * Retorna uma lista de Associados de um determinado BAIRRO ordenado por bairro
	 * de acordo com o cursor criado em cima [getCursorBairro] 
	 */
	public List<Associado> listarAssociadosBairro(String bairro) {
		// List form of getCursorBairro. Because of the ordering noted there, the element order is
		// whatever SQLite returns.
		Cursor c = getCursorBairro(bairro);
		List<Associado> associados = new ArrayList<Associado>();
		if(c.moveToFirst()){
		    int idxId = c.getColumnIndex("_id");
		    int idxInscricao = c.getColumnIndex("inscricao");
		    int idxFilial = c.getColumnIndex("filial");
		    int idxNome = c.getColumnIndex("nome");
		    int idxEndereco = c.getColumnIndex("endereco");
		    int idxNumero = c.getColumnIndex("numero");
		    int idxComplemento = c.getColumnIndex("complemento");
		    int idxBairro = c.getColumnIndex("bairro");
		    int idxCidade = c.getColumnIndex("cidade");
		    int idxTelefone1 = c.getColumnIndex("telefone1");
		    int idxTelefone2 = c.getColumnIndex("telefone2");
		    int idxCelular = c.getColumnIndex("celular");
		    int idxObs = c.getColumnIndex("obs");
		    int idxObsCob = c.getColumnIndex("obscob");
		    int idxNumDeb = c.getColumnIndex("numdeb");
		    int idxTotDeb = c.getColumnIndex("totdeb");
		    int idxCartaCob = c.getColumnIndex("cartacob");
		    int idxStatus = c.getColumnIndex("status");
		    int idxOrigem = c.getColumnIndex("origem");
		    int idxUltimoReceb = c.getColumnIndex("ultimoreceb");
		    int idxDataStatus = c.getColumnIndex("datastatus");
		    int idxHoraStatus = c.getColumnIndex("horastatus");
		    int idxReagendado = c.getColumnIndex("reagendado");
		    int idxUsarAgenda = c.getColumnIndex("usaragenda");
		    int idxQtdRecebidos = c.getColumnIndex("qtdrecibos");
		    int idxIdDB = c.getColumnIndex("iddb");
		    int idxInserirAgendaCob = c.getColumnIndex("inseriragendacob");
		    int idxDiaPgto = c.getColumnIndex("diapgto");
		    int idxArea = c.getColumnIndex("area");
		    int idxSync = c.getColumnIndex("sync");
		    int idxDataAgendada = c.getColumnIndex("dataagendada");
		    int idxCPF = c.getColumnIndex("CPF");
		    int idxDiaVcto = c.getColumnIndex("diavcto");
		    int idxVctoProximo = c.getColumnIndex("vctoproximo");
		    int idxUltimaVisita = c.getColumnIndex("ultimavisita");
		    do {
                Associado associado = new Associado();
                associados.add(associado);
                associado.id = c.getLong(idxId);
                associado.inscricao = c.getLong(idxInscricao);
                associado.filial = c.getLong(idxFilial);
                associado.nome = c.getString(idxNome);
                associado.endereco = c.getString(idxEndereco);
                associado.numero = c.getString(idxNumero);
                associado.complemento = c.getString(idxComplemento);
                associado.bairro = c.getString(idxBairro);
                associado.cidade = c.getString(idxCidade);
                associado.telefone1 = c.getString(idxTelefone1);
                associado.telefone2 = c.getString(idxTelefone2);
                associado.celular = c.getString(idxCelular);
                associado.obs = c.getString(idxObs);
                associado.obscob = c.getString(idxObsCob);
                associado.numdeb = c.getLong(idxNumDeb);
                associado.totdeb = c.getLong(idxTotDeb);
                associado.cartacob = c.getString(idxCartaCob);
                associado.status = c.getString(idxStatus);
                associado.origem = c.getString(idxOrigem);
                associado.ultimoreceb = c.getString(idxUltimoReceb);
                associado.datastatus = c.getString(idxDataStatus);
                associado.horastatus = c.getString(idxHoraStatus);
                associado.reagendado = c.getString(idxReagendado);
                associado.usaragenda = c.getString(idxUsarAgenda);
                associado.qtdrecibos = c.getLong(idxQtdRecebidos);
                associado.iddb = c.getLong(idxIdDB);
                associado.inseriragendacob = c.getLong(idxInserirAgendaCob);
                associado.diapgto = c.getLong(idxDiaPgto);
                associado.area = c.getString(idxArea);
                associado.sync = c.getLong(idxSync);
                associado.dataagendada = c.getString(idxDataAgendada);
                associado.cpf = c.getString(idxCPF);
                associado.diavcto = c.getLong(idxDiaVcto);
                associado.vctoproximo = c.getString(idxVctoProximo);
                associado.ultimavisita = c.getString(idxUltimaVisita);
		    } while(c.moveToNext());
		}
		c.close();
		return associados;
	}

	/*
	 * Retorna um Cursor APENAS corresponde a Área selecionada em @area
	 * e ordenado por área 
	 */
	public Cursor getCursorArea(String area) {
		// Cursor over the rows whose area equals the given code. Ordering by area, which is the
		// same on every row, gives the result no particular order. getCursorAreaDia instead orders
		// by endereco and also filters by the itinerario table.
		Cursor cursor = null;
		try {
			cursor = db.query(RepositorioAssociado.NOME_TABELA, 
				Associado.colunas, "area = ?", new String[]{ String.valueOf(area) }, null, 
				null, "area", null);
		} catch (SQLException e) {
            Log.e(TAG, "Erro ao buscar os associados: " + e.toString());
		}
		return cursor;
	}

	/*
	 * Retorna uma lista de Associados de uma determinada área
	 * de acordo com o Cursor [getCursorArea]
	 */
	public List<Associado> listarAssociadosArea(String area) {
		// List form of getCursorArea. It holds every associado of the area, without the
		// itinerario, status or address filters of listarAssociadosAreaDia.
		Cursor c = getCursorArea(area);
		List<Associado> associados = new ArrayList<Associado>();
		if(c.moveToFirst()){
		    int idxId = c.getColumnIndex("_id");
		    int idxInscricao = c.getColumnIndex("inscricao");
		    int idxFilial = c.getColumnIndex("filial");
		    int idxNome = c.getColumnIndex("nome");
		    int idxEndereco = c.getColumnIndex("endereco");
		    int idxNumero = c.getColumnIndex("numero");
		    int idxComplemento = c.getColumnIndex("complemento");
		    int idxBairro = c.getColumnIndex("bairro");
		    int idxCidade = c.getColumnIndex("cidade");
		    int idxTelefone1 = c.getColumnIndex("telefone1");
		    int idxTelefone2 = c.getColumnIndex("telefone2");
		    int idxCelular = c.getColumnIndex("celular");
		    int idxObs = c.getColumnIndex("obs");
		    int idxObsCob = c.getColumnIndex("obscob");
		    int idxNumDeb = c.getColumnIndex("numdeb");
		    int idxTotDeb = c.getColumnIndex("totdeb");
		    int idxCartaCob = c.getColumnIndex("cartacob");
		    int idxStatus = c.getColumnIndex("status");
		    int idxOrigem = c.getColumnIndex("origem");
		    int idxUltimoReceb = c.getColumnIndex("ultimoreceb");
		    int idxDataStatus = c.getColumnIndex("datastatus");
		    int idxHoraStatus = c.getColumnIndex("horastatus");
		    int idxReagendado = c.getColumnIndex("reagendado");
		    int idxUsarAgenda = c.getColumnIndex("usaragenda");
		    int idxQtdRecebidos = c.getColumnIndex("qtdrecibos");
		    int idxIdDB = c.getColumnIndex("iddb");
		    int idxInserirAgendaCob = c.getColumnIndex("inseriragendacob");
		    int idxDiaPgto = c.getColumnIndex("diapgto");
		    int idxArea = c.getColumnIndex("area");
		    int idxSync = c.getColumnIndex("sync");
		    int idxDataAgendada = c.getColumnIndex("dataagendada");
		    int idxCPF = c.getColumnIndex("CPF");
		    int idxDiaVcto = c.getColumnIndex("diavcto");
		    int idxVctoProximo = c.getColumnIndex("vctoproximo");
		    int idxUltimaVisita = c.getColumnIndex("ultimavisita");
		    do {
                Associado associado = new Associado();
                associados.add(associado);
                associado.id = c.getLong(idxId);
                associado.inscricao = c.getLong(idxInscricao);
                associado.filial = c.getLong(idxFilial);
                associado.nome = c.getString(idxNome);
                associado.endereco = c.getString(idxEndereco);
                associado.numero = c.getString(idxNumero);
                associado.complemento = c.getString(idxComplemento);
                associado.bairro = c.getString(idxBairro);
                associado.cidade = c.getString(idxCidade);
                associado.telefone1 = c.getString(idxTelefone1);
                associado.telefone2 = c.getString(idxTelefone2);
                associado.celular = c.getString(idxCelular);
                associado.obs = c.getString(idxObs);
                associado.obscob = c.getString(idxObsCob);
                associado.numdeb = c.getLong(idxNumDeb);
                associado.totdeb = c.getLong(idxTotDeb);
                associado.cartacob = c.getString(idxCartaCob);
                associado.status = c.getString(idxStatus);
                associado.origem = c.getString(idxOrigem);
                associado.ultimoreceb = c.getString(idxUltimoReceb);
                associado.datastatus = c.getString(idxDataStatus);
                associado.horastatus = c.getString(idxHoraStatus);
                associado.reagendado = c.getString(idxReagendado);
                associado.usaragenda = c.getString(idxUsarAgenda);
                associado.qtdrecibos = c.getLong(idxQtdRecebidos);
                associado.iddb = c.getLong(idxIdDB);
                associado.inseriragendacob = c.getLong(idxInserirAgendaCob);
                associado.diapgto = c.getLong(idxDiaPgto);
                associado.area = c.getString(idxArea);
                associado.sync = c.getLong(idxSync);
                associado.dataagendada = c.getString(idxDataAgendada);
                associado.cpf = c.getString(idxCPF);
                associado.diavcto = c.getLong(idxDiaVcto);
                associado.vctoproximo = c.getString(idxVctoProximo);
                associado.ultimavisita = c.getString(idxUltimaVisita);
		    } while(c.moveToNext());
		}
		c.close();
		return associados;
	}

	/*
	 * Retorna um Cursor de uma determinada Area, restrito às inscricoes
	 * do itinerario da area, de acordo com os parametros passados:
     * 1- Apenas Visitados (status > 0)
     * 2- Apenas Nao Visitados (status = 0)
     * 3- Ambos, quando os dois ou nenhum forem marcados
     * Filtra opcionalmente por parte do endereco.
     * Ordenado por endereco
	 */
	public Cursor getCursorAreaDia(
            String area, String porEndereco, 
            boolean visitados, boolean naovisitados) {
        // Builds the selection and its arguments side by side. Each ? appended to sb gets its
        // value added to args in the same order, because placeholders bind by position. The result
        // is only associados of the area whose inscricao also appears in that area's itinerario,
        // ordered by endereco. On an SQLException the message is stored through registrarErro and
        // null is returned.
        final String method = "Erro getCursorAreaDia: ";
        Cursor c = null;
        try{
            StringBuffer sb = new StringBuffer();
            List<String> args = new ArrayList<String>();
            // Base filter: the area column must equal the code. The next append restricts
            // inscricao to those the itinerario table lists for the same area.
            sb.append("area = ? and inscricao");
            args.add(String.valueOf(area));
            // Verifica as inscrições que batem com o itinerário da área
            sb.append(" in (select inscricao from itinerario where area = ?)");
            // Second binding of the same area, for the placeholder inside the subquery. Without it
            // the number of ? marks and the number of arguments would differ.
            args.add(String.valueOf(area));
            // Status filter from the two flags. Only visitados adds status > 0, only naovisitados
            // adds status = 0, and both true or both false add nothing, so visited and unvisited
            // rows are returned alike. For example, visitados true with naovisitados false appends
            // and status > 0.
            if(visitados == true && naovisitados == false){
                sb.append(" and status > 0");
            }else if(visitados ==false && naovisitados == true){
                sb.append(" and status = 0");
            }
            // A non-empty porEndereco adds a contains match: Rua becomes %Rua% and matches it
            // anywhere in endereco. Full example: area A1, porEndereco Rua, and only visitados
            // give the filter area = ? and inscricao in (select inscricao from itinerario where
            // area = ?) and status > 0 and endereco like ?, with arguments A1, A1, %Rua%.
            if(!porEndereco.isEmpty() && porEndereco.length() > 0){
                // Pediu endereco específico
                sb.append(" and endereco like ?");
                args.add("%" + porEndereco + "%");
            }
            String filtro = sb.toString();
            // toArray(new String[0]) produces a String[] sized to however many arguments were
            // collected, two or three here.
            c = db.query(RepositorioAssociado.NOME_TABELA, 
                Associado.colunas, filtro, args.toArray(new String[0]), null, null, 
                "endereco", null);
        }catch(SQLException e){
            // The error goes to the registraerro table through registrarErro instead of the log,
            // and c stays null.
            registrarErro((method + e.toString()));
        }
        return c;
    }
	
	/*
	 * Retorna uma lista de associados de uma Area especifica
	 * apartir da query [getCursorAreaDia]
     */
	public List<Associado> listarAssociadosAreaDia(
        String area, 
        String porEndereco, 
        boolean visitados, 
        boolean naovisitados) {
        // Maps every row of getCursorAreaDia into a list. The result is an empty list when the
        // cursor is null or has no rows, and null when reading any row throws, so callers must
        // handle both empty and null.
        final String method = "Erro listarAssociadosAreaDia: ";
        Cursor c = getCursorAreaDia(area, porEndereco, visitados, naovisitados);
        List<Associado> associados = new ArrayList<Associado>();
        // ok is cleared on failure and checked in the loop condition alongside moveToNext.
        boolean ok = true;
        // The null check covers getCursorAreaDia returning null after a query error. That case
        // yields an empty list, not null.
        if(c != null && c.moveToFirst()){
            int idxId = c.getColumnIndex("_id");
		    int idxInscricao = c.getColumnIndex("inscricao");
		    int idxFilial = c.getColumnIndex("filial");
		    int idxNome = c.getColumnIndex("nome");
		    int idxEndereco = c.getColumnIndex("endereco");
		    int idxNumero = c.getColumnIndex("numero");
		    int idxComplemento = c.getColumnIndex("complemento");
		    int idxBairro = c.getColumnIndex("bairro");
		    int idxCidade = c.getColumnIndex("cidade");
		    int idxTelefone1 = c.getColumnIndex("telefone1");
		    int idxTelefone2 = c.getColumnIndex("telefone2");
		    int idxCelular = c.getColumnIndex("celular");
		    int idxObs = c.getColumnIndex("obs");
		    int idxObsCob = c.getColumnIndex("obscob");
		    int idxNumDeb = c.getColumnIndex("numdeb");
		    int idxTotDeb = c.getColumnIndex("totdeb");
		    int idxCartaCob = c.getColumnIndex("cartacob");
		    int idxStatus = c.getColumnIndex("status");
		    int idxOrigem = c.getColumnIndex("origem");
		    int idxUltimoReceb = c.getColumnIndex("ultimoreceb");
		    int idxDataStatus = c.getColumnIndex("datastatus");
		    int idxHoraStatus = c.getColumnIndex("horastatus");
		    int idxReagendado = c.getColumnIndex("reagendado");
		    int idxUsarAgenda = c.getColumnIndex("usaragenda");
		    int idxQtdRecebidos = c.getColumnIndex("qtdrecibos");
		    int idxIdDB = c.getColumnIndex("iddb");
		    int idxInserirAgendaCob = c.getColumnIndex("inseriragendacob");
		    int idxDiaPgto = c.getColumnIndex("diapgto");
		    int idxArea = c.getColumnIndex("area");
		    int idxSync = c.getColumnIndex("sync");
		    int idxDataAgendada = c.getColumnIndex("dataagendada");
		    int idxCPF = c.getColumnIndex("CPF");
		    int idxDiaVcto = c.getColumnIndex("diavcto");
		    int idxVctoProximo = c.getColumnIndex("vctoproximo");
		    int idxUltimaVisita = c.getColumnIndex("ultimavisita");
            do {
                // Each row is read inside its own try, which catches any Exception and not only
                // SQLException, so a failure on one row discards the whole list.
                try{
                    Associado associado = new Associado();
                    associado.id = c.getLong(idxId);
                    associado.inscricao = c.getLong(idxInscricao);
                    associado.filial = c.getLong(idxFilial);
                    associado.nome = c.getString(idxNome);
                    associado.endereco = c.getString(idxEndereco);
                    associado.numero = c.getString(idxNumero);
                    associado.complemento = c.getString(idxComplemento);
                    associado.bairro = c.getString(idxBairro);
                    associado.cidade = c.getString(idxCidade);
                    associado.telefone1 = c.getString(idxTelefone1);
                    associado.telefone2 = c.getString(idxTelefone2);
                    associado.celular = c.getString(idxCelular);
                    associado.obs = c.getString(idxObs);
                    associado.obscob = c.getString(idxObsCob);
                    associado.numdeb = c.getLong(idxNumDeb);
                    associado.totdeb = c.getLong(idxTotDeb);
                    associado.cartacob = c.getString(idxCartaCob);
                    associado.status = c.getString(idxStatus);
                    associado.origem = c.getString(idxOrigem);
                    associado.ultimoreceb = c.getString(idxUltimoReceb);
                    associado.datastatus = c.getString(idxDataStatus);
                    associado.horastatus = c.getString(idxHoraStatus);
                    associado.reagendado = c.getString(idxReagendado);
                    associado.usaragenda = c.getString(idxUsarAgenda);
                    associado.qtdrecibos = c.getLong(idxQtdRecebidos);
                    associado.iddb = c.getLong(idxIdDB);
                    associado.inseriragendacob = c.getLong(idxInserirAgendaCob);
                    associado.diapgto = c.getLong(idxDiaPgto);
                    associado.area = c.getString(idxArea);
                    associado.sync = c.getLong(idxSync);
                    associado.dataagendada = c.getString(idxDataAgendada);
                    associado.cpf = c.getString(idxCPF);
                    associado.diavcto = c.getLong(idxDiaVcto);
                    associado.vctoproximo = c.getString(idxVctoProximo);
                    associado.ultimavisita = c.getString(idxUltimaVisita);
                    // Unlike the other list methods, the object is added only after all its fields
                    // are read, so a failing row never enters the list.
                    associados.add(associado);
                }catch(Exception e){
                    String errorMessage = e.toString();
                    registrarErro((method + errorMessage));
                    // Setting the list to null signals the failure to the caller, and the rows
                    // read before it are dropped.
                    associados = null;
                    ok = false;
                    break;
                }
		    }while((ok == true) && (c.moveToNext()));
        }
        // Closed whether the loop finished or stopped early; skipped only when no cursor was
        // created.
        if (c != null) c.close();
		return associados;
	}

	/*
	 * Retorna um Cursor de visitas realizadas, 
     * (status de visita <> 0)
	 * ordenado por nome
	 */
	public Cursor getCursorVisitados() {
		// Cursor over the rows whose status is not 0, ordered by nome. The 0 is concatenated
		// unquoted, giving status<>0. Rows with a null status are excluded, since the comparison
		// is not true for null. NumVisitas counts a wider set, because it also includes rows with
		// usaragenda = S.
		String stat_naovisitado = "0";
		Cursor cursor = null;
		try {
			cursor = db.query(RepositorioAssociado.NOME_TABELA, 
				Associado.colunas, "status<>" + stat_naovisitado, null, null, 
				null, "nome", null);
		} catch (SQLException e) {
	        Log.e(TAG, "Erro ao buscar os associados: " + e.toString());
		}
		return cursor;
	}
	
    /*
	 * Retorna uma lista de Associados visitados
	 * ordenados por nome de acordo com o Cursor visto em cima [getCursorVisitados] 
	 */
	public List<Associado> listarAssociadosVisitados() {
		// List of visited associados in nome order, built from getCursorVisitados with the same
		// mapping as listarAssociados.
		Cursor c = getCursorVisitados();
		List<Associado> associados = new ArrayList<Associado>();
		// No visited rows leave the list empty, and the loop is skipped.
		if(c.moveToFirst()){
		    int idxId = c.getColumnIndex("_id");
		    int idxInscricao = c.getColumnIndex("inscricao");
		    int idxFilial = c.getColumnIndex("filial");
		    int idxNome = c.getColumnIndex("nome");
		    int idxEndereco = c.getColumnIndex("endereco");
		    int idxNumero = c.getColumnIndex("numero");
		    int idxComplemento = c.getColumnIndex("complemento");
		    int idxBairro = c.getColumnIndex("bairro");
		    int idxCidade = c.getColumnIndex("cidade");
		    int idxTelefone1 = c.getColumnIndex("telefone1");
		    int idxTelefone2 = c.getColumnIndex("telefone2");
		    int idxCelular = c.getColumnIndex("celular");
		    int idxObs = c.getColumnIndex("obs");
		    int idxObsCob = c.getColumnIndex("obscob");
		    int idxNumDeb = c.getColumnIndex("numdeb");
		    int idxTotDeb = c.getColumnIndex("totdeb");
		    int idxCartaCob = c.getColumnIndex("cartacob");
		    int idxStatus = c.getColumnIndex("status");
		    int idxOrigem = c.getColumnIndex("origem");
		    int idxUltimoReceb = c.getColumnIndex("ultimoreceb");
		    int idxDataStatus = c.getColumnIndex("datastatus");
		    int idxHoraStatus = c.getColumnIndex("horastatus");
		    int idxReagendado = c.getColumnIndex("reagendado");
		    int idxUsarAgenda = c.getColumnIndex("usaragenda");
		    int idxQtdRecebidos = c.getColumnIndex("qtdrecibos");
		    int idxIdDB = c.getColumnIndex("iddb");
		    int idxInserirAgendaCob = c.getColumnIndex("inseriragendacob");
		    int idxDiaPgto = c.getColumnIndex("diapgto");
		    int idxArea = c.getColumnIndex("area");
		    int idxSync = c.getColumnIndex("sync");
		    int idxDataAgendada = c.getColumnIndex("dataagendada");
		    int idxCPF = c.getColumnIndex("CPF");
		    int idxDiaVcto = c.getColumnIndex("diavcto");
		    int idxVctoProximo = c.getColumnIndex("vctoproximo");
		    int idxUltimaVisita = c.getColumnIndex("ultimavisita");
		    do {
                Associado associado = new Associado();
                associados.add(associado);
                associado.id = c.getLong(idxId);
                associado.inscricao = c.getLong(idxInscricao);
                associado.filial = c.getLong(idxFilial);
                associado.nome = c.getString(idxNome);
                associado.endereco = c.getString(idxEndereco);
                associado.numero = c.getString(idxNumero);
                associado.complemento = c.getString(idxComplemento);
                associado.bairro = c.getString(idxBairro);
                associado.cidade = c.getString(idxCidade);
                associado.telefone1 = c.getString(idxTelefone1);
                associado.telefone2 = c.getString(idxTelefone2);
                associado.celular = c.getString(idxCelular);
                associado.obs = c.getString(idxObs);
                associado.obscob = c.getString(idxObsCob);
                associado.numdeb = c.getLong(idxNumDeb);
                associado.totdeb = c.getLong(idxTotDeb);
                associado.cartacob = c.getString(idxCartaCob);
                associado.status = c.getString(idxStatus);
                associado.origem = c.getString(idxOrigem);
                associado.ultimoreceb = c.getString(idxUltimoReceb);
                associado.datastatus = c.getString(idxDataStatus);
                associado.horastatus = c.getString(idxHoraStatus);
                associado.reagendado = c.getString(idxReagendado);
                associado.usaragenda = c.getString(idxUsarAgenda);
                associado.qtdrecibos = c.getLong(idxQtdRecebidos);
                associado.iddb = c.getLong(idxIdDB);
                associado.inseriragendacob = c.getLong(idxInserirAgendaCob);
                associado.diapgto = c.getLong(idxDiaPgto);
                associado.area = c.getString(idxArea);
                associado.sync = c.getLong(idxSync);
                associado.dataagendada = c.getString(idxDataAgendada);
                associado.cpf = c.getString(idxCPF);
                associado.diavcto = c.getLong(idxDiaVcto);
                associado.vctoproximo = c.getString(idxVctoProximo);
                associado.ultimavisita = c.getString(idxUltimaVisita);
		    } while(c.moveToNext());
		}
		c.close();
		return associados;
	}

	/*
	 * Retorna um Cursor com ordem por nome de todos os associados reagendados
	 */
	public Cursor getCursorReagendados() {
		// Cursor over the rows whose usaragenda is exactly S, ordered by nome. NumReagendamentos
		// counts with the same predicate.
		Cursor cursor = null;
		try {
			cursor = db.query(RepositorioAssociado.NOME_TABELA, 
				Associado.colunas, "usaragenda = 'S'", null, null, 
				null, "nome", null);
		} catch (SQLException e) {
            Log.e(TAG, "Erro ao buscar os associados: " + e.toString());
		}
		return cursor;
	}

	/*
	 * Retorna uma lista de todos Associados reagendados baseada no cursor provindo de [getCursorReagendados]
	 */
	public List<Associado> listarAssociadosReagendados() {
		// List form of getCursorReagendados, in nome order.
		Cursor c = getCursorReagendados();
		List<Associado> associados = new ArrayList<Associado>();
		if(c.moveToFirst()){
		    int idxId = c.getColumnIndex("_id");
		    int idxInscricao = c.getColumnIndex("inscricao");
		    int idxFilial = c.getColumnIndex("filial");
		    int idxNome = c.getColumnIndex("nome");
		    int idxEndereco = c.getColumnIndex("endereco");
		    int idxNumero = c.getColumnIndex("numero");
		    int idxComplemento = c.getColumnIndex("complemento");
		    int idxBairro = c.getColumnIndex("bairro");
		    int idxCidade = c.getColumnIndex("cidade");
		    int idxTelefone1 = c.getColumnIndex("telefone1");
		    int idxTelefone2 = c.getColumnIndex("telefone2");
		    int idxCelular = c.getColumnIndex("celular");
		    int idxObs = c.getColumnIndex("obs");
		    int idxObsCob = c.getColumnIndex("obscob");
		    int idxNumDeb = c.getColumnIndex("numdeb");
		    int idxTotDeb = c.getColumnIndex("totdeb");
		    int idxCartaCob = c.getColumnIndex("cartacob");
		    int idxStatus = c.getColumnIndex("status");
		    int idxOrigem = c.getColumnIndex("origem");
		    int idxUltimoReceb = c.getColumnIndex("ultimoreceb");
		    int idxDataStatus = c.getColumnIndex("datastatus");
		    int idxHoraStatus = c.getColumnIndex("horastatus");
		    int idxReagendado = c.getColumnIndex("reagendado");
		    int idxUsarAgenda = c.getColumnIndex("usaragenda");
		    int idxQtdRecebidos = c.getColumnIndex("qtdrecibos");
		    int idxIdDB = c.getColumnIndex("iddb");
		    int idxInserirAgendaCob = c.getColumnIndex("inseriragendacob");
		    int idxDiaPgto = c.getColumnIndex("diapgto");
		    int idxArea = c.getColumnIndex("area");
		    int idxSync = c.getColumnIndex("sync");
		    int idxDataAgendada = c.getColumnIndex("dataagendada");
		    int idxCPF = c.getColumnIndex("CPF");
		    int idxDiaVcto = c.getColumnIndex("diavcto");
		    int idxVctoProximo = c.getColumnIndex("vctoproximo");
		    int idxUltimaVisita = c.getColumnIndex("ultimavisita");
		    do {
                Associado associado = new Associado();
                associados.add(associado);
                associado.id = c.getLong(idxId);
                associado.inscricao = c.getLong(idxInscricao);
                associado.filial = c.getLong(idxFilial);
                associado.nome = c.getString(idxNome);
                associado.endereco = c.getString(idxEndereco);
                associado.numero = c.getString(idxNumero);
                associado.complemento = c.getString(idxComplemento);
                associado.bairro = c.getString(idxBairro);
                associado.cidade = c.getString(idxCidade);
                associado.telefone1 = c.getString(idxTelefone1);
                associado.telefone2 = c.getString(idxTelefone2);
                associado.celular = c.getString(idxCelular);
                associado.obs = c.getString(idxObs);
                associado.obscob = c.getString(idxObsCob);
                associado.numdeb = c.getLong(idxNumDeb);
                associado.totdeb = c.getLong(idxTotDeb);
                associado.cartacob = c.getString(idxCartaCob);
                associado.status = c.getString(idxStatus);
                associado.origem = c.getString(idxOrigem);
                associado.ultimoreceb = c.getString(idxUltimoReceb);
                associado.datastatus = c.getString(idxDataStatus);
                associado.horastatus = c.getString(idxHoraStatus);
                associado.reagendado = c.getString(idxReagendado);
                associado.usaragenda = c.getString(idxUsarAgenda);
                associado.qtdrecibos = c.getLong(idxQtdRecebidos);
                associado.iddb = c.getLong(idxIdDB);
                associado.inseriragendacob = c.getLong(idxInserirAgendaCob);
                associado.diapgto = c.getLong(idxDiaPgto);
                associado.area = c.getString(idxArea);
                associado.sync = c.getLong(idxSync);
                associado.dataagendada = c.getString(idxDataAgendada);
                associado.cpf = c.getString(idxCPF);
                associado.diavcto = c.getLong(idxDiaVcto);
                associado.vctoproximo = c.getString(idxVctoProximo);
                associado.ultimavisita = c.getString(idxUltimaVisita);
		    } while(c.moveToNext());
		}
		c.close();
		return associados;
	}

	/*
	 * Retorna um Cursor de Associados com diapgto ou iddb igual a @dia,
	 * ordenado por endereco
	 */
	public Cursor getCursorDia(long dia) {
		// Cursor over the rows whose diapgto or iddb equals dia, ordered by endereco. With dia 10
		// the selection reads diapgto = 10 or iddb = 10, and a row matching both columns appears
		// once. NumPorDia counts with the same condition.
		Cursor cursor = null;
		try {
			cursor = db.query(RepositorioAssociado.NOME_TABELA, 
				Associado.colunas, "diapgto = " + dia + " or iddb = " + dia, 
                null, null, null, "endereco", null);
		} catch (SQLException e) {
	        Log.e(TAG, "Erro ao buscar os associados: " + e.toString());
		}
		return cursor;
	}

    /*
	 * Retorna uma lista de todos Associados do dia passado 
	 * atraves do Cursor [getCursorDia]
	 */
	public List<Associado> listarAssociadosDia(long dia) {
		// All associados for the given dia in address order, mapped like listarAssociados. For the
		// same data its size equals NumPorDia for that dia.
		Cursor c = getCursorDia(dia);
		List<Associado> associados = new ArrayList<Associado>();
		if(c.moveToFirst()){
		    int idxId = c.getColumnIndex("_id");
		    int idxInscricao = c.getColumnIndex("inscricao");
		    int idxFilial = c.getColumnIndex("filial");
		    int idxNome = c.getColumnIndex("nome");
		    int idxEndereco = c.getColumnIndex("endereco");
		    int idxNumero = c.getColumnIndex("numero");
		    int idxComplemento = c.getColumnIndex("complemento");
		    int idxBairro = c.getColumnIndex("bairro");
		    int idxCidade = c.getColumnIndex("cidade");
		    int idxTelefone1 = c.getColumnIndex("telefone1");
		    int idxTelefone2 = c.getColumnIndex("telefone2");
		    int idxCelular = c.getColumnIndex("celular");
		    int idxObs = c.getColumnIndex("obs");
		    int idxObsCob = c.getColumnIndex("obscob");
		    int idxNumDeb = c.getColumnIndex("numdeb");
		    int idxTotDeb = c.getColumnIndex("totdeb");
		    int idxCartaCob = c.getColumnIndex("cartacob");
		    int idxStatus = c.getColumnIndex("status");
		    int idxOrigem = c.getColumnIndex("origem");
		    int idxUltimoReceb = c.getColumnIndex("ultimoreceb");
		    int idxDataStatus = c.getColumnIndex("datastatus");
		    int idxHoraStatus = c.getColumnIndex("horastatus");
		    int idxReagendado = c.getColumnIndex("reagendado");
		    int idxUsarAgenda = c.getColumnIndex("usaragenda");
		    int idxQtdRecebidos = c.getColumnIndex("qtdrecibos");
		    int idxIdDB = c.getColumnIndex("iddb");
		    int idxInserirAgendaCob = c.getColumnIndex("inseriragendacob");
		    int idxDiaPgto = c.getColumnIndex("diapgto");
		    int idxArea = c.getColumnIndex("area");
		    int idxSync = c.getColumnIndex("sync");
		    int idxDataAgendada = c.getColumnIndex("dataagendada");
		    int idxCPF = c.getColumnIndex("CPF");
		    int idxDiaVcto = c.getColumnIndex("diavcto");
		    int idxVctoProximo = c.getColumnIndex("vctoproximo");
		    int idxUltimaVisita = c.getColumnIndex("ultimavisita");
		    do {
                Associado associado = new Associado();
                associados.add(associado);
                associado.id = c.getLong(idxId);
                associado.inscricao = c.getLong(idxInscricao);
                associado.filial = c.getLong(idxFilial);
                associado.nome = c.getString(idxNome);
                associado.endereco = c.getString(idxEndereco);
                associado.numero = c.getString(idxNumero);
                associado.complemento = c.getString(idxComplemento);
                associado.bairro = c.getString(idxBairro);
                associado.cidade = c.getString(idxCidade);
                associado.telefone1 = c.getString(idxTelefone1);
                associado.telefone2 = c.getString(idxTelefone2);
                associado.celular = c.getString(idxCelular);
                associado.obs = c.getString(idxObs);
                associado.obscob = c.getString(idxObsCob);
                associado.numdeb = c.getLong(idxNumDeb);
                associado.totdeb = c.getLong(idxTotDeb);
                associado.cartacob = c.getString(idxCartaCob);
                associado.status = c.getString(idxStatus);
                associado.origem = c.getString(idxOrigem);
                associado.ultimoreceb = c.getString(idxUltimoReceb);
                associado.datastatus = c.getString(idxDataStatus);
                associado.horastatus = c.getString(idxHoraStatus);
                associado.reagendado = c.getString(idxReagendado);
                associado.usaragenda = c.getString(idxUsarAgenda);
                associado.qtdrecibos = c.getLong(idxQtdRecebidos);
                associado.iddb = c.getLong(idxIdDB);
                associado.inseriragendacob = c.getLong(idxInserirAgendaCob);
                associado.diapgto = c.getLong(idxDiaPgto);
                associado.area = c.getString(idxArea);
                associado.sync = c.getLong(idxSync);
                associado.dataagendada = c.getString(idxDataAgendada);
                associado.cpf = c.getString(idxCPF);
                associado.diavcto = c.getLong(idxDiaVcto);
                associado.vctoproximo = c.getString(idxVctoProximo);
                associado.ultimavisita = c.getString(idxUltimaVisita);
		    } while(c.moveToNext());
		}
		c.close();
		return associados;
	}

	/*
	 * Retorna o numero de associados no dia passado por @dia
	 */
	public long NumPorDia(final long dia) {
		// count(*) always returns exactly one row, so moveToFirst and getLong(0) need no emptiness
		// check. Returns 0 when the query throws.
		long num = 0;
		try {
			// The table name is written inline as associados instead of through NOME_TABELA, and
			// dia is concatenated into the SQL text for both columns.
			Cursor c = db.rawQuery("select count(*) from associados" +
				" where diapgto = " + dia + " or iddb = " + dia, null);
	        c.moveToFirst();
	        num = c.getLong(0);
	        c.close();
		} catch (SQLException e) {
            Log.e(TAG, "Erro ao buscar o número de associados por dia.");
		}
		return num;
	}

	/*
	 * Retorna o numero de associados visitados (status <> '0')
	 * ou reagendados (usaragenda = 'S')
	 */
	public long NumVisitas() {
		// Counts the rows whose status is not '0' or whose usaragenda = S. A row meeting both
		// conditions is counted once. A row with a null status and a usaragenda other than S is
		// not counted.
		long num = 0;
		try {
			Cursor c = db.rawQuery("select count(*) from associados" +
				" where status <> '0' or usaragenda = 'S'", null);
	        c.moveToFirst();
	        num = c.getLong(0);
	        c.close();
		} catch (SQLException e) {
            Log.e(TAG, "Erro ao buscar o número de visitas realizadas.");
		}
		return num;
	}

	/*
	 * Retorna o numero de associados que recebem carta registrada
	 */
	public long NumAssoCartas() {
		// Counts the rows whose cartacob starts with 202, the predicate getCursorCartas uses.
		// Returns 0 on error.
		long num = 0;
		try {
			Cursor c = db.rawQuery("select count(*) from associados" +
					" where cartacob like '202%'", null);
	        c.moveToFirst();
	        num = c.getLong(0);
	        c.close();
		} catch (SQLException e) {
            Log.e(TAG, "Erro ao buscar o número de associados com cartas.");
		}
		return num;
	}

	/*
	 * Retorna o numero de associados reagendados
	 */
	public long NumReagendamentos() {
		// Counts the rows with usaragenda = S, the same rows getCursorReagendados returns. Returns
		// 0 on error.
		long num = 0;
		try {
			Cursor c = db.rawQuery("select count(*) from associados" +
					" where usaragenda = 'S'", null);
	        c.moveToFirst();
	        num = c.getLong(0);
	        c.close();
		} catch (SQLException e) {
            Log.e(TAG, "Erro ao buscar o número de reagendamentos.");
		}
		return num;
	}
	
    /*
	 * Retorna o numero de debitos da inscrição e filial informadas
	 */
    public long NumDebitosInscricaoFilial(long inscricao, long filial) {
        // Counts the debitos rows for one inscricao and filial pair, with both numbers
        // concatenated into the SQL. A query error returns 0. The count row is read after the try,
        // once the cursor is known to exist.
        Cursor c;
        long num = 0;
        try {
            c = db.rawQuery("select count(*) from " +
        		RepositorioAssociado.TABELA_DEBITOS +
        		" where inscricao=" + inscricao + " and filial=" + filial, null);
            // A null cursor returns 0 before any read.
            if (c == null) return num;
        } catch (SQLException e) {
	        Log.e(TAG, "Erro ao buscar o Debito. Inscrição: " + 
		        inscricao + " Filial: " + filial);
	        return num;
        }
        c.moveToFirst();
        num = c.getLong(0);
        c.close();
        return num;
	}
	
	/*
	 * Retorna o numero de Debitos recebidos
	 */
	public long NumParcRecebidas() {
		// Counts the debitos rows with recebido = 1, whatever their sync value. NumParcSync and
		// NumParcSemSync each count a part of this total.
		Cursor c;
		long num = 0;
		try {
			c = db.rawQuery("select count(*) from " +
        		RepositorioAssociado.TABELA_DEBITOS +
        		" where recebido = 1", null);
			if (c == null) return num;
		} catch (SQLException e) {
            Log.e(TAG, "Erro ao contar parcelas recebidas.");
            return num;
		}
		c.moveToFirst();
        num = c.getLong(0);
        c.close();
        return num;
	}

	/*
	 * Retorna o numero de Debitos recebidos e Sincronizados
	 */
	public long NumParcSync() {
		// Counts the received debitos whose sync is greater than 0, which includes the rows
		// setSync has marked with a positive id.
		Cursor c;
		long num = 0;
		try {
			c = db.rawQuery("select count(*) from " +
        		RepositorioAssociado.TABELA_DEBITOS +
        		" where recebido = 1 and sync > 0", null);
			if (c == null) return num;
		} catch (SQLException e) {
            Log.e(TAG, "Erro ao contar parcelas sincronizadas");
            return num;
		}
		c.moveToFirst(); 
        num = c.getLong(0);
        c.close();
        return num;
	}

	/*
	 * Retorna o numero de Debitos recebidos e ainda sem Sync
	 */
	public long NumParcSemSync() {
		// Counts the received debitos whose sync is exactly 0, the same condition baixadoSemSync
		// exports. Rows with a negative or null sync fall in neither this count nor NumParcSync,
		// so the two can add up to less than NumParcRecebidas.
		Cursor c;
		long num = 0;
		try {
			c = db.rawQuery("select count(*) from " +
        		RepositorioAssociado.TABELA_DEBITOS +
        		" where recebido = 1 and sync = 0", null);
			if (c == null) return num;
		} catch (SQLException e) {
            Log.e(TAG, "Erro ao contar parcelas sincronizadas");
			return num;
		}
		c.moveToFirst();
        num = c.getLong(0);
        c.close();
        return num;
	}

	/*
	 * Verifica se existe a tabela de acordo com o nome passado atraves da String @Tabela
	 */
	public boolean SQLiteTableExists(String Tabela){
        // Looks the name up in sqlite_master among entries of type table, so views, indexes and
        // triggers with that name do not count. The name is compared with =, which is
        // case-sensitive by default, so the text must match the stored spelling. Returns false on
        // a query error or a null cursor.
        boolean res = false;
        Cursor c = null;
        long num = 0;
        try{
            // The table name is bound as an argument rather than concatenated, so any text can be
            // checked without changing the statement.
            c = db.rawQuery("select count(*) from sqlite_master where " +
            		"type = 'table' and name = ?", new String[]{ String.valueOf(Tabela) });
        }catch(SQLException e){
            Log.e(TAG, "Erro ao verificar se a tabela existe");
            return res;
        }
        if(c != null){
	        c.moveToFirst();
	        num = c.getLong(0);
	        c.close();
        }
        // Any count above zero means the table exists.
        if(num > 0) res = true;
        return res;
	}
	
	/*
	 * Retorna uma String a partir dos debitos recebidos que NAO foram sincronizados.
	 * Os _id dos debitos sao acrescentados em @sbInsc, separados por virgula.
	 */
	public String baixadoSemSync(StringBuilder sbInsc, long qtdLimite){
        // Exports the received debitos with sync = 0 as one text and records their ids. Each row
        // adds its _id to sbInsc, comma-separated, and adds the record
        // #inscricao;referencia;valor;datapgto;horapgto to the text. The result is
        // qtd|total|records, or empty text when there are no rows or the query fails. The id list
        // left in sbInsc has the form setSync expects for listaId.
        final String colId = "_id";
        final String colInsc = "inscricao";
        final String colDataPgto = "datapgto";
        final String colHoraPgto = "horapgto";
        final String colRef = "referencia";
        final String colValPgto = "valor";
        Cursor c = null;
        // limite stays null unless qtdLimite is positive, and a null limit passed to query means
        // no LIMIT clause.
        String limite = null;
        String sincTxt = "";
        long id = 0;
        long inscricao = 0;
        String datapgto = "", horapgto = "", referencia = "", valor = "";
        // For example, qtdLimite 50 becomes the limit text 50, so at most 50 rows are exported in
        // _id order. qtdLimite 0 or below exports every matching row.
        if(qtdLimite > 0) limite = String.valueOf(qtdLimite);
        try{
            c = db.query(RepositorioAssociado.TABELA_DEBITOS, 
                Debito.colunas, "recebido=1 and sync=0",
                null, null, null, "_id", limite);
        }catch(SQLException e){
            Log.e(TAG, "Erro ao buscar parecelas recebidas: " + e.toString());
            sincTxt = ""; // Significa um cursor NULL
        }
        // When the query failed, c is null and the empty sincTxt is returned untouched.
        if(c != null){
            int qtd = 0, total = 0;
            StringBuilder sb = new StringBuilder();
            if(c.moveToFirst()){
                // The six column names must be in Debito.colunas, since the cursor only carries
                // that projection.
                int idxId = c.getColumnIndex(colId);
                int idxInsc = c.getColumnIndex(colInsc);
                int idxDataPgto = c.getColumnIndex(colDataPgto);
                int idxHoraPgto = c.getColumnIndex(colHoraPgto);
                int idxReferencia = c.getColumnIndex(colRef);
                int idxValor = c.getColumnIndex(colValPgto);
                do{
                    qtd++;
                    // total is an int, so the compound += narrows each running sum to int. Sums
                    // beyond about 2.1 billion wrap around.
                    total += c.getLong(idxValor);
                    id = c.getLong(idxId);
                    // A comma is written only when sbInsc already holds text. If the caller passes
                    // a non-empty builder, the new ids are appended after its existing content
                    // with a separating comma.
                    if(sbInsc.length()>0)sbInsc.append(",");
                    sbInsc.append(id);
                    inscricao = c.getLong(idxInsc);
                    datapgto = c.getString(idxDataPgto);
                    horapgto = c.getString(idxHoraPgto);
                    // referencia is trimmed before export, while the date and time texts are
                    // written as stored.
                    referencia = c.getString(idxReferencia).trim();
                    valor = String.valueOf(c.getLong(idxValor));
                    // Worked example: two rows, _id 7 (inscricao 1050, referencia 01, valor 3000)
                    // and _id 9 (inscricao 1060, referencia 02, valor 4500). They leave sbInsc as
                    // 7,9. The returned text starts 2|7500|#1050;01;3000; followed by the first
                    // row's datapgto and horapgto, then #1060;02;4500; with the second row's date
                    // and time.
                    sb.append("#" + inscricao); // Separador de registro
                    sb.append(";" + referencia);
                    sb.append(";" + valor);
                    sb.append(";" + datapgto);
                    sb.append(";" + horapgto);
                }while(c.moveToNext());
                if(sb.length() > 0){
                    // Formato: qtd + | + total + | + sb.toString()
                    sincTxt = String.valueOf(qtd) +"|"+total+"|" + sb.toString();
                }
            }
            // Closed and cleared once all rows are read. An empty cursor also reaches this close.
            c.close();
            c = null;
        }
        return sincTxt;
	}
	
	/* 
	 * Define o valor do campo sync para os Debitos baixados (recebido=1)
	 * ainda sem sync cujos _id estejam em @listaId
	 */
	public boolean setSync(String listaId, long id) {
	    // Marks debitos as synced with the given id by concatenating the SQL. For example, listaId
	    // 7,9 and id 3 give update debitos set sync = 3 where _id in (7,9) and recebido=1 and
	    // sync=0. The recebido and sync conditions make a repeated call with the same list change
	    // nothing. listaId goes in as raw SQL, so it must be a comma-separated list of numbers
	    // like the one baixadoSemSync builds. execSQL reports no row count, so true only means the
	    // statement ran.
	    String sql;
        boolean ok = false;
	    try{
    	    sql = "update " + RepositorioAssociado.TABELA_DEBITOS
    	        + " set sync = " + id + " where _id in (" + listaId
    	        + ") and recebido=1 and sync=0";
    	    db.execSQL(sql);
    	    ok = true;
	    }catch(SQLException e){
            Log.e(TAG, "Erro ao definir sync para IDs " + listaId 
            + ": " + e.getMessage());
    	    ok = false;
	    }
		return ok;
	}
	
	/*
	 * De acordo com o codigo, busca a Descricao de Area
	 */
	public String getAreaDescricao(String codigo){
	    // Returns the descricao of the first areas row whose codigo equals the given text. Returns
	    // empty text when none matches, when the query throws, or when no cursor comes back. A
	    // null codigo is searched as the text null.
	    Cursor c = null;
	    String descricao = "";
	    String sql;
	    try{
	        sql = "select descricao from " + 
	        RepositorioAssociado.TABELA_AREAS +
	        " where codigo = ?";
	        c = db.rawQuery(sql, new String[]{ String.valueOf(codigo) });
	    }catch(SQLException e){
            Log.e(TAG, "Erro ao buscar a descri\u00e7\u00e3o da \u00e1rea " + 
	            codigo + ": " + e.getMessage());
	        return descricao; // Significa Erro 
	    }
	    // Only the first matching row is read if several rows share a codigo, and the cursor is
	    // closed and cleared afterwards.
	    if(c != null){
	        if(c.moveToFirst()){
	            descricao = c.getString(0);
	        }
	        c.close();
	        c = null;
	    }else{
            Log.e(TAG, "Cursor n\u00e3o foi instanciado: public String getAreaDescricao(String codigo)");
	    }
	    return descricao;
	}

	/*
	 * Executa uma query a partir do SQLiteQueryBuilder informado
	 */
	public Cursor query(SQLiteQueryBuilder queryBuilder, 
			String[] projection, String selection, 
			String[] selectionArgs, String groupBy, 
			String having, String orderBy) {
		// Runs a caller-prepared SQLiteQueryBuilder against this repository's db, so the builder
		// must already have its tables set. Nothing is caught here, so an SQLException reaches the
		// caller, and the caller must close the returned cursor.
		Cursor c = queryBuilder.query(db, projection, selection, 
			selectionArgs, groupBy, having, orderBy);
		return c;
	}

	/*
	 * Fechar o banco de dados
	 */
	public void fechar() {
		// Closes the handle if one was opened. db keeps the closed handle afterwards, so this
		// instance cannot be used for further queries.
		if (db != null) {
		    db.close();
		}
	}

	/*
	 * Gravar erros na tabela registraerro
	 */
	public String registrarErro(String mensagem){
	    // Inserts one row into registraerro, with the message bound as a parameter and dtinsert
	    // filled by SQLite's CURRENT_TIMESTAMP, which is UTC text in the form YYYY-MM-DD HH:MM:SS.
	    // Returns empty text on success and the exception message when the insert fails. That
	    // failure is only logged and is not recorded again, so a missing registraerro table does
	    // not cause recursion.
	    final String tabela = "registraerro";
        String comando = "insert into " + tabela
            + " (mensagem, dtinsert)"
	        + " values("
	        + "?, "
	        + "CURRENT_TIMESTAMP)";
        String erro = "";
        try{
            // The Object[] argument makes execSQL bind the message as a value, so quotes inside it
            // cannot break the statement text.
            db.execSQL(comando, new Object[]{ mensagem });
        }catch(SQLException e){
            Log.e(TAG, "Erro no insert da registrarErro: " + e.getMessage());
            erro = e.getMessage();
        }
        return erro;
	}
}
