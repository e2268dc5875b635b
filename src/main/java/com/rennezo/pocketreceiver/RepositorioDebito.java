/*
 * Stores and reads rows of the debitos table in a local SQLite database through one handle opened
 * by the constructor, shared by every method and closed by fechar. salvar picks between inserir
 * and atualizar by whether the Debito id is zero, and both build the same seventeen-column
 * ContentValues before handing them to the overloads that run the insert or update. The buscar
 * methods and listarDebitos turn cursor rows into Debito objects through loadDebito, while the
 * counting and summing methods return single numbers, with summed valor divided by 100. Two
 * methods build text, an HTML table grouped by datapgto and a delimited string of received rows
 * with sync 0, and setSync updates that same set of rows.
 */
package com.rennezo.pocketreceiver;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.util.Log;

import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class RepositorioDebito {
	/**
	 * Stays null when the public constructor fails to open the file, and also under the protected
	 * constructor, so a subclass using that one must assign it before calling any method.
	 */
	protected SQLiteDatabase db;
	//definicao do tabel(is) do/no banco de dados
	private static final String NOME_BANCO = "pocketreceiverdb.db";
	/**
	 * Read only by limiteRecibosImpressos, which looks up row _id 1 of this table.
	 */
	public static final String TABELA_COBRADOR = "cobrador";
	public static final String NOME_TABELA = "debitos";
	
	
	private static final String TAG = "pocketreceiver";

	/**
	 * Mode 0 with a null cursor factory opens or creates an app-private file; no tables are
	 * created here, so every query relies on debitos and cobrador already existing.
	 */
	public RepositorioDebito(Context ctx){
		try{
			db = ctx.openOrCreateDatabase(
					NOME_BANCO, 0, null);
		} catch(SQLException e){
			Log.e(TAG, "Erro ao abrir o banco de dados.");
			db = null;
		}
    }

	/**
	 * Leaves db null; every public method dereferences it.
	 */
	protected RepositorioDebito() {
		
	}

	/**
	 * An id of 0 marks a new row and returns the SQLite rowid from inserir (or -1 on failure); any
	 * other id is updated and returned unchanged, even when no row had that _id, e.g. id 7 returns
	 * 7 whether or not row 7 exists.
	 */
	public long salvar(Debito d) {
		long linhaId = d.id;
		if (linhaId != 0) {
			//atualiza
			atualizar(d);
		} else {
			// insere
			linhaId = inserir(d);
		}
		return linhaId;
	}
	
	/**
	 * The _id column is not put, so SQLite assigns it; the column set matches atualizar and
	 * loadDebito.
	 */
	public long inserir(Debito d) {
	    ContentValues values = new ContentValues();
	    values.put("inscricao", d.inscricao);
	    values.put("filial", d.filial);
	    values.put("sequencia", d.sequencia);
	    values.put("referencia", d.referencia);
	    values.put("vencimento", d.vencimento);
	    values.put("valor", d.valor);
	    values.put("recebido", d.recebido);
	    values.put("impresso", d.impresso);
	    values.put("datapgto", d.datapgto);
	    values.put("horapgto", d.horapgto);
	    values.put("marcado", d.marcado);
	    values.put("iddb", d.iddb);
	    values.put("sync", d.sync);
	    values.put("formapg", d.formapg);
	    values.put("bandeira", d.bandeira);
	    values.put("tipoparcela", d.tipoparcela);
	    values.put("autenticacao", d.autenticacao);
	  
	    return inserir(values);
	  }
	
	/**
	 * SQLiteDatabase.insert itself reports failure by returning -1, so the caller sees -1 whether
	 * the error is returned or thrown.
	 */
	public long inserir(ContentValues valores){
		long id=-1;
		try {
		    id = db.insert(NOME_TABELA, "", valores);
		} catch (SQLException ex) {
		    Log.e(TAG, "Erro ao inserir no banco de dados: " + ex.getMessage());
		}
		return id;
	}
	
	public int atualizar(Debito d) {
	    ContentValues valores = new ContentValues();
	    valores.put("inscricao", d.inscricao);
	    valores.put("filial", d.filial);
	    valores.put("sequencia", d.sequencia);
	    valores.put("referencia", d.referencia);
	    valores.put("vencimento", d.vencimento);
	    valores.put("valor", d.valor);
	    valores.put("recebido", d.recebido);
	    valores.put("impresso", d.impresso);
	    valores.put("datapgto", d.datapgto);
	    valores.put("horapgto", d.horapgto);
	    valores.put("marcado", d.marcado);
	    valores.put("iddb", d.iddb);
	    valores.put("sync", d.sync);
	    valores.put("formapg", d.formapg);
	    valores.put("bandeira", d.bandeira);
	    valores.put("tipoparcela", d.tipoparcela);
	    valores.put("autenticacao", d.autenticacao);
	    
	    // Binding the id as an argument makes the where clause match only that _id.
	    String _id = String.valueOf(d.id);
	    String where = "_id=?";
	    String[] whereArgs = new String[] {_id};
	    
	    return atualizar(valores, where, whereArgs);
	}
	
	/**
	 * Unlike inserir, SQLException is not caught here and reaches the caller; the return is the
	 * number of rows changed, 0 when nothing matched.
	 */
	public int atualizar(ContentValues valores, String where, String[] whereArgs){
		int count = db.update(NOME_TABELA, valores, where, whereArgs);
		Log.i(TAG, "Atualizou [" + count + "] registros");
		return count;
	}
	
	/**
	 * Returns 1 when the row existed and 0 when it did not.
	 */
	public int deletar(long _id) {
	    String where = "_id=?";
	    String _idStr = String.valueOf(_id);
	    String[] whereArgs = new String[] {_idStr};
	    return deletar(where, whereArgs);
	}

	/**
	 * With a null where clause SQLiteDatabase.delete removes every row of the table and still
	 * returns the count.
	 */
	public int deletar(String where, String[] whereArgs) {
	    int count = db.delete(NOME_TABELA, where, whereArgs);
	    Log.i(TAG, "Deletou [" + count + "] registros");
	    return count;
	}
	
		
	/**
	 * The cursor must already sit on a row and include all these columns; a missing column gives
	 * index -1, and reading at -1 fails. SQLite cursors read NULL as 0 for getLong and as null for
	 * getString.
	 */
	private void loadDebito(Debito d, Cursor c){
		//indice da coluna id
		int ID = c.getColumnIndex("_id");
		int INSCRICAO = c.getColumnIndex("inscricao");
		int FILIAL = c.getColumnIndex("filial");
		int SEQUENCIA = c.getColumnIndex("sequencia");
		int REFERENCIA = c.getColumnIndex("referencia");
		int VENCIMENTO = c.getColumnIndex("vencimento");
		int VALOR = c.getColumnIndex("valor");
		int RECEBIDO = c.getColumnIndex("recebido");
		int IMPRESSO = c.getColumnIndex("impresso");
		int DATAPGTO = c.getColumnIndex("datapgto");
		int HORAPGTO = c.getColumnIndex("horapgto");
		int MARCADO = c.getColumnIndex("marcado");
		int IDDB = c.getColumnIndex("iddb");
		int SYNC = c.getColumnIndex("sync");
		int FORMAPG = c.getColumnIndex("formapg");
		int BANDEIRA = c.getColumnIndex("bandeira");
		int TIPOPARCELA = c.getColumnIndex("tipoparcela");
		int AUTENTICACAO = c.getColumnIndex("autenticacao");

		
		d.id = c.getLong(ID);
		d.inscricao = c.getLong(INSCRICAO);
		d.filial = c.getLong(FILIAL);
		d.sequencia = c.getLong(SEQUENCIA);
		d.referencia = c.getString(REFERENCIA);
		d.vencimento = c.getString(VENCIMENTO);
		d.valor = c.getLong(VALOR);
		d.recebido = c.getLong(RECEBIDO);
		d.impresso = c.getLong(IMPRESSO);
		d.datapgto = c.getString(DATAPGTO);
		d.horapgto = c.getString(HORAPGTO);
		d.marcado = c.getLong(MARCADO);
		d.iddb = c.getLong(IDDB);
		d.sync = c.getLong(SYNC);
		d.formapg = c.getLong(FORMAPG);
		d.bandeira = c.getLong(BANDEIRA);
		d.tipoparcela = c.getString(TIPOPARCELA);
		d.autenticacao = c.getString(AUTENTICACAO);
		
	}
	
	/**
	 * Returns null both when no row has this _id and when the query throws; only the first row is
	 * read.
	 */
	public Debito buscarDebitoId(long id){
		Debito d = null;
		Cursor c;
		try{
			c = db.query(true, NOME_TABELA, Debito.colunas, "_id=" +id, null, null, null, null, null);
		} catch(SQLException e){
			Log.e(TAG, "Erro ao buscar o debito.");
			return d;
		}
		if (c.getCount()>0){
			c.moveToFirst();
			d = new Debito();
			loadDebito(d, c);
		}
		c.close();
		return d;
	}
	
	/**
	 * Returns the _id of the first row the cursor yields among unreceived debts of the same
	 * inscricao with a smaller _id; with no ORDER BY that is not guaranteed to be the lowest.
	 * Example: unpaid rows 3 and 5, id 8, gives 3 or 5; 0 means none found or an error.
	 */
	public long debitoAnterior(long inscricao, long id) {
		long num=0;
		Cursor c;
		try{
			c = db.rawQuery("select _id from "+NOME_TABELA+ " where inscricao = "+inscricao +
					" and _id < "+ id +  " and recebido = 0", null);
			if (c==null) return 0;
		}  catch(SQLException e){
			Log.e(TAG, "Erro ao buscar debitos anteriores em aberto");
			return num;
		}		
		if (c.moveToFirst()) {
			num = c.getLong(0);
		}
		c.close();
		return (num);

	}

	/**
	 * Returns 0 both when the cobrador row with _id 1 is absent and when the query fails.
	 */
	public long limiteRecibosImpressos() {
		long num=0;
		Cursor c;
		try{
			c = db.rawQuery("select limitecupom from "+TABELA_COBRADOR+ " where _id = 1", null);
			if (c==null) return 0;
		} catch(SQLException e){
			Log.e(TAG, "Erro ao buscar o número de cupons permitidos");
			return num;
		}	
		if (c.moveToFirst())
			num = c.getLong(0);
		c.close();
		return (num);

	}
	
	/**
	 * count(*) always yields exactly one row, so moveToFirst needs no check.
	 */
	public long NumDebitosInscricaoFilial(long inscricao, long filial) {
		long num=0;
		Cursor c;
		try{
			c = db.rawQuery("select count(*) from "+NOME_TABELA+ " where inscricao="+inscricao +" and filial=" + filial, null);
			if (c==null) return 0;
		} catch(SQLException e){
			Log.e(TAG, "Erro ao buscar o Debito. Inscrição: " + inscricao + " Filial: " + filial);
			return num;
		}
		c.moveToFirst();
		num = c.getLong(0);
		c.close();

		return (num);

	}
	/**
	 * sum(valor) over no rows is NULL, read as 0, giving 0.0; otherwise the sum is divided by 100,
	 * so a stored total of 12345 returns 123.45.
	 */
	public double TotalDebitosInscricao(long inscricao, long filial) {
		long num=0;
		Cursor c;
		double val=0;
		try{
			c = db.rawQuery("select sum(valor) from "+NOME_TABELA+ " where inscricao="+inscricao
					   +" and filial=" + filial, null);
		} catch(SQLException e){
			Log.e(TAG, "Erro ao buscar o Debito. Inscrição: " + inscricao + " Filial: " + filial);
			return val;
		}
		if (c!=null){
			c.moveToFirst();
			num = c.getLong(0);
			val = (double)num/100;
			c.close();
		}
		return (val);
	}
	
	/**
	 * Joins referencia of received rows with bare commas in cursor order, e.g. rows A and B give
	 * "A,B"; qtd only separates the first row from the rest, and the result is an empty string
	 * when nothing is received.
	 */
	public String ReferenciasRecebidas(long inscricao) {
		Cursor c;
		String sRef = "";
		int qtd=0;
		try{
			c = db.rawQuery("select referencia from "+NOME_TABELA+ 
					        " where inscricao="+inscricao + 
					        " and recebido = 1", null);
		} catch(SQLException e){
			Log.e(TAG, "Erro ao consultar as referencias recebidas. Inscrição: " + inscricao);
			return sRef;
		}
		if (c!=null){
			if (c.moveToFirst()) {
				do {
					if (qtd>0){
						sRef += "," + c.getString(0);
					} else {
						sRef = c.getString(0);
					}
					qtd++;
				} while (c.moveToNext());
			}
			c.close();
		}
		return (sRef);
	}

	/**
	 * Counts received rows of the inscricao across all filial values.
	 */
	public long NumParcRecebidas(long inscricao) {
		long num=0;
		Cursor c;
		try{
			c = db.rawQuery("select count(*) from "+NOME_TABELA+ " where inscricao="+inscricao+ 
					        " and recebido = 1", null);
			if (c==null) return 0;
		} catch(SQLException e){
			Log.e(TAG, "Erro ao contar parcelas recebidas. Inscrição: " + inscricao);
			return num;
		}
		c.moveToFirst();
		num = c.getLong(0);
		c.close();

		return (num);

	}

	/**
	 * Counts received rows whose sync is above 0, i.e. the ones setSync has already marked with a
	 * positive value.
	 */
	public long NumParcSync(long inscricao) {
		long num=0;
		Cursor c;
		try{
			c = db.rawQuery("select count(*) from "+NOME_TABELA+ " where inscricao="+inscricao+ 
					        " and recebido = 1 and sync > 0", null);
			if (c==null) return 0;
		} catch(SQLException e){
			Log.e(TAG, "Erro ao contar parcelas sincronizadas. Inscrição: " + inscricao);
			return num;
		}
		c.moveToFirst();
		num = c.getLong(0);
		c.close();

		return (num);

	}

	/**
	 * Same cents-to-units division as TotalDebitosInscricao, limited to received rows.
	 */
	public double ValParcRecebidas(long inscricao, long filial) {
		long num=0;
		Cursor c;
		double val=0;
		try{
			c = db.rawQuery("select sum(valor) from "+NOME_TABELA+ " where inscricao="+inscricao
					   +" and filial=" + filial + " and recebido = 1", null);
		} catch(SQLException e){
			Log.e(TAG, "Erro ao buscar o Debito. Inscrição: " + inscricao + " Filial: " + filial);
			return val;
		}
		if (c!=null){
			c.moveToFirst();
			num = c.getLong(0);
			val = (double)num/100;
			c.close();
		}
		return (val);
	}

	/**
	 * When several rows share this inscricao, filial and sequencia, only the first one the cursor
	 * yields is returned.
	 */
	public Debito buscarDebitoSequencia(long inscricao, long filial, long sequencia){
		Debito d = null;
		Cursor c;
		try{
			c = db.query(NOME_TABELA, Debito.colunas, "inscricao=" + inscricao + " and " 
						+ "filial=" + filial
						+ " and sequencia=" + sequencia, null, null, null, null, null);
		} catch(SQLException e){
			Log.e(TAG, "Erro ao buscar o Debito. Inscrição: " + inscricao + " Filial: " + filial +" Sequencia: " + sequencia);
			return null;
		}
		if (c.getCount()>0){
			c.moveToFirst();
			d = new Debito();
			loadDebito(d, c);
		}
		c.close();
		return d;
	}

	/**
	 * referencia is bound as an argument; String.valueOf turns a null referencia into the text
	 * "null", which is then matched literally.
	 */
	public Debito buscarDebitoReferencia(long inscricao, long filial, String referencia){
		Debito d = null;
		Cursor c;
		try{
			c = db.query(NOME_TABELA, Debito.colunas, "inscricao=" + inscricao + " and " 
						+ "filial=" + filial
						+ " and referencia=?", new String[] {String.valueOf(referencia)}, null, null, null, null);
		} catch(SQLException e){
			Log.e(TAG, "Erro ao buscar o Debito. Inscrição: " + inscricao + " Filial: " + filial +" Referencia: " + referencia);
			return null;
		}
		if (c.getCount()>0){
			c.moveToFirst();
			d = new Debito();
			loadDebito(d, c);
		}
		c.close();
		return d;
	}
	  
	/**
	 * Counts matches for any filial; the result is -1 when the query throws and 0 when the cursor
	 * is null.
	 */
	public long existeDebitoReferencia(long insc, String ref){
		Cursor c;
		long qtd = -1;
		try{
			c = db.rawQuery("select count(*) from debitos where inscricao="+insc+" and referencia=?", new String[] {String.valueOf(ref)});
			if (c != null)
			{
				c.moveToFirst();
			    qtd = c.getLong(0);
			    c.close();
			} else {
				qtd = 0;
			}
		} catch (SQLException e) {
			Log.e(TAG, "Erro ao verificar existeDebitoReferencia. Inscrição: "+ insc +" Referencia: " + ref);
		}
		return qtd;
	}

	/**
	 * Rows come sorted by vencimento as stored text; the caller owns the returned cursor and must
	 * close it, and null is returned when the query throws.
	 */
	public Cursor getCursor(long inscricao, long filial){
		Cursor cursor;
		try {
			cursor = db.query(NOME_TABELA, Debito.colunas, 
							  "inscricao="+inscricao+" and filial="+filial, 
							  null, null, null, "vencimento", null);
		} catch(SQLException e){
			Log.e(TAG, "Erro ao buscar os debitos: " + e.toString());
			cursor = null;
		}
		return(cursor);
	}
	
	/**
	 * Each Debito is added to the list before loadDebito fills it, which is harmless since the
	 * same object is filled; no rows give an empty list.
	 */
	public List<Debito> listarDebitos(long inscricao, long filial){
		
		Cursor c = getCursor(inscricao, filial);
		List<Debito> debitos = new ArrayList<Debito>();
		if (c.moveToFirst()){
			do {
				Debito d = new Debito();
				debitos.add(d);
				loadDebito(d, c);
			} while(c.moveToNext());
		}
		c.close();
		return debitos;
	}
	
	/**
	 * Builds an HTML table with one row per distinct datapgto of received debts: the date
	 * rewritten from yyyy-MM-dd to dd/MM/yyyy, the count and sum(valor)/100 in the default
	 * locale's currency with exactly two decimals. Returns an empty string when nothing is
	 * received or the query fails.
	 */
	public String RecebDataPgto() {
		String txt="";
		Cursor c;
		try {
			c = db.rawQuery("select datapgto, count(*) qtde, sum(valor) total from debitos where recebido = 1 group by datapgto order by datapgto", null);
		} catch (SQLException e) {
			Log.e(TAG, "Erro ao totalizar recebimentos por data: " + e.toString());
			c = null;
		}
		if (c!=null){
			if (c.moveToFirst()){
			    StringBuffer sb = new StringBuffer();
			    NumberFormat nf =  NumberFormat.getCurrencyInstance();
			    nf.setMinimumFractionDigits(2);
			    nf.setMaximumFractionDigits(2);
			    double val=0;
			    // This starting value is overwritten on every pass of the loop below.
			    String strVal = nf.format(val);
			    sb.append("<table>");
			    sb.append("<tr>");
			    sb.append("<th>Data Pgto"+"</th>");
			    sb.append("<th>Qtde"+"</th>");
			    sb.append("<th>Valor"+"</th>");
			    sb.append("</tr>");
				do{
					String strData;
					int qtd = c.getInt(1);
					val = (double)c.getLong(2)/100;
				    strVal = nf.format(val);
					try {
						// A value that does not parse as yyyy-MM-dd falls to the catch and is
						// shown as stored.
						SimpleDateFormat fmtdata = new SimpleDateFormat("yyyy-MM-dd", Locale.CANADA_FRENCH);
						Date data = fmtdata.parse(c.getString(0));
						Locale ptBr = new Locale("pt", "BR");
						SimpleDateFormat fmtdata1 = new SimpleDateFormat("dd/MM/yyyy", ptBr);
						strData = fmtdata1.format(data);
					} catch (ParseException e) {
						strData = c.getString(0);
					} catch (SQLException e){
						strData = c.getString(0);							
					}
					sb.append("<tr>");
				    sb.append("<td>" + strData + "</td>");
				    sb.append("<td>" + qtd + "</td>");
				    sb.append("<td>" + strVal + "</td>");
					sb.append("</tr>");
				} while (c.moveToNext());
				sb.append("</table>");
				txt = sb.toString();
			}
			c.close();
		}
		return txt;
	}

	/**
	 * Output is "count|total|" followed by "#referencia;valor;datapgto;horapgto" per row, with raw
	 * valor not divided by 100, e.g. rows R1 with 1500 and R2 with 2500 give
	 * "2|4000|#R1;1500;d1;h1#R2;2500;d2;h2". An empty string means no pending rows or a failed
	 * query.
	 */
	public String baixadoSemSync(long inscricao) {
		String sincTxt = "";
		Cursor c;
		StringBuffer sb;
		try {
			c = db.query(NOME_TABELA, Debito.colunas, 
						  "inscricao="+inscricao+" and recebido=1 and sync=0", 
						  null, null, null, null, null);
		} catch (SQLException e) {
			Log.e(TAG, "Erro ao buscar parecelas recebidas: " + e.toString());
			c = null;
		}
		
		if (c != null){
			if (c.moveToFirst()){
				int idxDataPgto  = c.getColumnIndex("datapgto");
				int idxHoraPgto  = c.getColumnIndex("horapgto");
				int idxReferencia = c.getColumnIndex("referencia");
				int idxValor     = c.getColumnIndex("valor");
				int qtd=0;
				int total=0;
				sb = new StringBuffer();
				do{
					qtd ++;
					total += c.getLong(idxValor);
					// referencia is trimmed so padding in the stored text does not reach the
					// output.
					sb.append("#"+c.getString(idxReferencia).trim());
					sb.append(";"+c.getLong(idxValor));
					sb.append(";"+c.getString(idxDataPgto));
					sb.append(";"+c.getString(idxHoraPgto));
				} while (c.moveToNext());
				if (sb.length() > 0){
					sincTxt = qtd+"|"+total+"|"+sb.toString();
				}
			}
			c.close();
		}
		return sincTxt;
	}
	
	/**
	 * Marks the same rows baixadoSemSync lists (received, sync 0) with the given value; passing 0
	 * leaves them pending. Returns false only on SQLException and does not report how many rows
	 * changed.
	 */
	public boolean setSync(long inscricao, long sync) {
		boolean ok = true;
		try {
			db.execSQL("update "+NOME_TABELA+ " set sync = "+ sync + " where "+
					   "inscricao = "+inscricao+" and recebido=1 and sync=0");
		} catch (SQLException e) {
			Log.e(TAG, "Erro ao definir sync para inscricao " + inscricao + ": " + e.getMessage());
			ok = false;
		}
			
		return ok;
		
	}
	
	/**
	 * Runs the builder's query on this class's database handle; selectionArgs bind to its
	 * placeholders, and the caller must close the cursor.
	 */
	public Cursor query(SQLiteQueryBuilder queryBuilder, String[] projection,
			    String selection, String[] selectionArgs, String groupBy,
			    String having, String sortOrder){

		Cursor c = queryBuilder.query(
				db, 
				projection, 
				selection, 
				selectionArgs,
				groupBy, 
				having, 
				sortOrder);
				
		return c;
	}
	  
	/**
	 * The null check covers a failed open; after closing, any further call on this instance fails
	 * against the closed handle.
	 */
	public void fechar(){
		if(db != null){
			db.close();
		}
	}
}
