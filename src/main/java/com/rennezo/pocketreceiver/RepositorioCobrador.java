/*
 * Wraps one private SQLite database behind a single db handle opened by the constructor; most
 * methods run one query or statement and return a plain value, a filled list or formatted text.
 * Reads cover collector data, settings in infovalues and paraminfo, debts, avulso receipts, PIX
 * charges and letters. Writes mark debts received, count prints and keep the PIX and letter
 * tables. Most failures are logged under TAG and turned into defaults such as 0, -1, empty text or
 * null. Amounts are read as whole cents and divided by 100 for display. geraBaixas gathers the
 * session into one pipe-separated export, and fechar closes the handle.
 */
package com.rennezo.pocketreceiver;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.os.Build;
import android.util.Log;

import java.text.Normalizer;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The table-name constants are public so other classes can refer to them; inside this class most
 * SQL spells the table names out directly, and only a few calls go through NOME_TABELA,
 * TABELA_ASSOCIADOS, TABELA_DEBITOS and TABELA_AVULSOS.
 */
public class RepositorioCobrador {

	/**
	 * The concatenation gives the file name pocketreceiverdb.db, which openOrCreateDatabase places
	 * in the app's private database folder.
	 */
	private static final String NOME_BANCO = "pocketreceiver" + "db.db";

	/**
	 * Collector table, read by buscarCobrador, getCursor and buscarCobradorPorNome through the
	 * column list in Cobrador.colunas.
	 */
	public static final String NOME_TABELA = "cobrador";
	/**
	 * Used by NumAssociadosRecorrentes together with Associado.colunas.
	 */
	public static final String TABELA_ASSOCIADOS = "associados";
	public static final String TABELA_AVULSOS = "";
	/**
	 * geraBaixas passes this name to sqliteColumnExists to decide which debt layout to export.
	 */
	public static final String TABELA_DEBITOS = "debitos";
	public static final String TABELA_INFOVALUES = "infovalues";
	public static final String TABELA_DESCONTOS = "tabeladescontos";
	public static final String TABELA_FORMAPGTO = "formapgto";
	public static final String TABELA_VALORMENSALIDADE = "valormensalidade";
	public static final String TABELA_INCAGENDACOB = "insereagenda";
	public static final String TABELA_OBS = "observacoes";
	public static final String TABELA_FILIAIS = "filiais";
	public static final String TABELA_AREAS = "areas";

	/**
	 * One-row parameter table read by paramDBVersion and paramFormaPgtoPadrao.
	 */
	public static final String TABELA_PARAMINFO = "paraminfo";

	/**
	 * Tag for every Log call in this class, both error and debug messages.
	 */
	private static final String TAG = "pocketreceiver";

	/**
	 * Shared handle for all methods. It stays null when opening fails; buscarCobrador and fechar
	 * are the methods that test it for null before use, and the others expect it to be open.
	 */
	protected SQLiteDatabase db;
	private static final char eESC = (char)0x1b;
	private static final String eBoldOn = "";
	private static final String eBoldOff = "";
	private static final String eBigCharOn = "";
	private static final String eBigCharOff = "";
 	private static final String eCentre = "1241";

 	
 	
 	/**
 	 * Opens the database file, creating it when absent, in MODE_PRIVATE so only this app can read
 	 * it. An SQLException is logged and leaves db null instead of propagating to the caller.
 	 */
 	public RepositorioCobrador(Context ctx) {
		try {
			db = ctx.openOrCreateDatabase(NOME_BANCO, Context.MODE_PRIVATE,
					null);
		} catch (SQLException e) {
			Log.e(TAG, "Erro ao abrir o banco de dados.");
			db = null;
		}
 		
	}
 	
 	
 	/**
 	 * Builds an instance without opening anything, so db stays null; db is protected, so a
 	 * subclass can assign its own handle.
 	 */
 	protected RepositorioCobrador(){
	}
 	
/**
 * Used by baixarDebitos to format the time written to horapgto; a new formatter is built on every
 * call.
 */
private SimpleDateFormat getTimeFormat(){
 		
 		final Locale ptBr = new Locale("", "");
 		
 		final SimpleDateFormat fmt = new SimpleDateFormat("", ptBr);
 		
 		return fmt;
 	}
 	
 	/**
 	 * Produces dates as yyyy-MM-dd, the text form SQLite's date functions read and that sorts in
 	 * calendar order; baixarDebitos writes datapgto with it. SimpleDateFormat keeps internal state
 	 * while formatting, so building a fresh one per call keeps callers from sharing an instance.
 	 */
 	private SimpleDateFormat getSQLDateFormat(){
 		
 		final SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd", Locale.CANADA_FRENCH);
 		return fmt;
 	}
	
	/**
	 * Keeps only the characters 0 to 9 (codes 48 to 57) and the dot, dropping everything else;
	 * formatSQLNumber uses it to strip grouping commas, so 1,234.56 becomes 1234.56.
	 */
	private String onlyDigitsAndDot(String texto)
	{
	  StringBuilder sb = new StringBuilder();
	  for (int i = 0; i < texto.length(); i++){
	    char c = texto.charAt(i);
	    if ((c > 47 && c < 58) || c == '.')
	         sb.append(c);
	  }
	  return sb.toString();
	}
	

 	/**
 	 * Turns a cents amount into text with exactly two decimals and a dot separator for the
 	 * geraBaixas records. NumberFormat for Locale.US groups thousands with commas, so from 1000 up
 	 * the commas are removed: 123456 gives 1,234.56 and then 1234.56, while 5 gives 0.05 and needs
 	 * no stripping.
 	 */
 	private String formatSQLNumber(long num){
 		// Dividing as a double converts cents to units: 1999 becomes 19.99.
 		double val = (double)num/100.0;

 		String sVal = "0";
 		final NumberFormat nf = NumberFormat.getNumberInstance (Locale.US);
 		
		// Fixing both the minimum and the maximum at 2 keeps trailing zeros, so 500 prints as
		// 5.00, and any further digits are rounded away.
		nf.setMinimumFractionDigits(2);
		nf.setMaximumFractionDigits(2);
		sVal = nf.format(val);
		// remove o separador de milhar
		if (val >= 1000)
			sVal = onlyDigitsAndDot(sVal);
		
		return sVal;
 		
 	}
 	
 
	/**
	 * Looks up one collector row by _id and copies each column into a new Cobrador. It returns
	 * null when db is not open, when the query throws or when no row matches; only the first row
	 * is read, and the cursor is closed on both the found and the not-found paths.
	 */
	public Cobrador buscarCobrador(long id) {
		if (db != null) {
			Cursor c;
			try {
				// The id goes in as a bound argument for the ? placeholder; the first argument
				// true asks SQLite for distinct rows.
				c = db.query(true, NOME_TABELA, Cobrador.colunas, "_id=?",
						new String[] { String.valueOf(id) }, null, null, null, null);
			} catch (SQLException e) {
				Log.e(TAG, "Erro ao buscar o cobrador: " + id);
				return null;
			}

			// An empty result has a count of 0; the cursor is still closed below before returning
			// null.
			if (c.getCount() > 0) {

				c.moveToFirst();

				final Cobrador cobrador = new Cobrador();

				// getColumnIndex returns -1 for a name missing from Cobrador.colunas, and reading
				// column -1 throws, so every column name read below has to be in that list.
				final int idxId = c.getColumnIndex(Cobrador.Cobradores._ID);
				final int idxCodigo = c.getColumnIndex("codigo");
				final int idxNome = c.getColumnIndex("nome");
				final int idxRemessa = c.getColumnIndex("remessa");
				final int idxDataRemessa = c.getColumnIndex("dataremessa");
				final int idxCidade = c.getColumnIndex("cidade");
				final int idxSincronizado = c.getColumnIndex("sincronizado");
				final int idxBaixado = c.getColumnIndex("baixado");
				final int idxPermiteAvulso = c.getColumnIndex("permiteavulso");
				final int idxImpSaldo = c.getColumnIndex("impsaldo");
				final int idxImpExtrato = c.getColumnIndex("impextrato");
				final int idxPermiteDebAnt = c.getColumnIndex("permitedebant");
				final int idxLimiteCupom = c.getColumnIndex("limitecupom");
				final int idxSenhaEndereco = c.getColumnIndex("senhaendereco");
				final int idxFilial = c.getColumnIndex("filial");

				cobrador.id = c.getLong(idxId);
				cobrador.codigo = c.getString(idxCodigo);
				cobrador.remessa = c.getString(idxRemessa);

				cobrador.nome = c.getString(idxNome);
				cobrador.dataremessa = c.getString(idxDataRemessa);
				cobrador.cidade = c.getString(idxCidade);
				cobrador.sincronizado = c.getLong(idxSincronizado);
				cobrador.baixado = c.getLong(idxBaixado);
				cobrador.permiteavulso = c.getLong(idxPermiteAvulso);
				cobrador.impsaldo = c.getLong(idxImpSaldo);
				cobrador.impextrato = c.getLong(idxImpExtrato);
				cobrador.permitedebant = c.getLong(idxPermiteDebAnt);
				cobrador.limitecupom = c.getLong(idxLimiteCupom);
				cobrador.senhaendereco = c.getString(idxSenhaEndereco);
				cobrador.filial = c.getLong(idxFilial);

				c.close();
				return cobrador;
			}
			c.close();

		}
		return null;
	}

	/**
	 * Returns a cursor over every collector row with the Cobrador.colunas columns, or null when
	 * the query throws. The caller owns the cursor and must close it.
	 */
	public Cursor getCursor() {
		Cursor result;
		try {
			result = db.query(NOME_TABELA, Cobrador.colunas, null, null, null,
					null, null, null);
		} catch (SQLException e) {
			Log.e(TAG, "Erro ao buscar o cobrador: " + e.toString());
			result = null;
		}

		return result;

	}

	/**
	 * Maps every row from getCursor into a Cobrador, in cursor order; an empty table yields an
	 * empty list. Column indexes are looked up once before the loop because they are the same for
	 * every row.
	 */
	public List<Cobrador> listarCobrador() {

		final Cursor c = getCursor();

		final List<Cobrador> cobradores = new ArrayList<Cobrador>();

		// moveToFirst is false for an empty result, which skips both the index lookup and the
		// loop.
		if (c.moveToFirst()) {
			final int idxId = c.getColumnIndex(Cobrador.Cobradores._ID);
			final int idxCodigo = c.getColumnIndex("codigo");
			final int idxNome = c.getColumnIndex("nome");
			final int idxRemessa = c.getColumnIndex("remessa");
			final int idxDataRemessa = c.getColumnIndex("dataremessa");
			final int idxCidade = c.getColumnIndex("cidade");
			final int idxSincronizado = c.getColumnIndex("sincronizado");
			final int idxBaixado = c.getColumnIndex("baixado");
			final int idxPermiteAvulso = c.getColumnIndex("permiteavulso");
			final int idxImpSaldo = c.getColumnIndex("impsaldo");
			final int idxImpExtrato = c.getColumnIndex("impextrato");
			final int idxPermiteDebAnt = c.getColumnIndex("permitedebant");
			final int idxLimiteCupom = c.getColumnIndex("limitecupom");
			final int idxSenhaEndereco = c.getColumnIndex("senhaendereco");
			final int idxFilial = c.getColumnIndex("filial");

			do {
				final Cobrador cobrador = new Cobrador();

				// The object is added before its fields are filled; the list holds the same
				// reference, so it sees the filled values.
				cobradores.add(cobrador);

				cobrador.id = c.getLong(idxId);
				cobrador.codigo = c.getString(idxCodigo);
				cobrador.remessa = c.getString(idxRemessa);

				cobrador.nome = c.getString(idxNome);
				cobrador.dataremessa = c.getString(idxDataRemessa);
				cobrador.cidade = c.getString(idxCidade);
				cobrador.sincronizado = c.getLong(idxSincronizado);
				cobrador.baixado = c.getLong(idxBaixado);
				cobrador.permiteavulso = c.getLong(idxPermiteAvulso);
				cobrador.impsaldo = c.getLong(idxImpSaldo);
				cobrador.impextrato = c.getLong(idxImpExtrato);
				cobrador.permitedebant = c.getLong(idxPermiteDebAnt);
				cobrador.limitecupom = c.getLong(idxLimiteCupom);
				cobrador.senhaendereco = c.getString(idxSenhaEndereco);
				cobrador.filial = c.getLong(idxFilial);

			} while (c.moveToNext());
		}
		// Closed here because this method took the cursor from getCursor and owns it.
		c.close();

		return cobradores;
	}

	/**
	 * Returns the first collector whose nome equals the given text exactly, or null when none
	 * matches or the query throws. String.valueOf turns a null nome into the text null, so a null
	 * argument searches for that literal word.
	 */
	public Cobrador buscarCobradorPorNome(String nome) {
		Cursor c;
		Cobrador cobrador = null;
		try {
			c = db.query(NOME_TABELA, Cobrador.colunas, "nome=?",
					new String[] { String.valueOf(nome) }, null, null, null);

			// On a fresh cursor moveToNext lands on the first row, so this reads the first match
			// only.
			if (c.moveToNext()) {
				cobrador = new Cobrador();

				final int idxId = c.getColumnIndex(Cobrador.Cobradores._ID);
				final int idxCodigo = c.getColumnIndex("codigo");
				final int idxNome = c.getColumnIndex("nome");
				final int idxRemessa = c.getColumnIndex("remessa");
				final int idxDataRemessa = c.getColumnIndex("dataremessa");
				final int idxCidade = c.getColumnIndex("cidade");
				final int idxSincronizado = c.getColumnIndex("sincronizado");
				final int idxBaixado = c.getColumnIndex("baixado");
				final int idxPermiteAvulso = c.getColumnIndex("permiteavulso");
				final int idxImpSaldo = c.getColumnIndex("impsaldo");
				final int idxImpExtrato = c.getColumnIndex("impextrato");
				final int idxPermiteDebAnt = c.getColumnIndex("permitedebant");
				final int idxLimiteCupom = c.getColumnIndex("limitecupom");
				final int idxSenhaEndereco = c.getColumnIndex("senhaendereco");
				final int idxFilial = c.getColumnIndex("filial");

				cobrador.id = c.getLong(idxId);
				cobrador.codigo = c.getString(idxCodigo);
				cobrador.remessa = c.getString(idxRemessa);

				cobrador.nome = c.getString(idxNome);
				cobrador.dataremessa = c.getString(idxDataRemessa);
				cobrador.cidade = c.getString(idxCidade);
				cobrador.sincronizado = c.getLong(idxSincronizado);
				cobrador.baixado = c.getLong(idxBaixado);
				cobrador.permiteavulso = c.getLong(idxPermiteAvulso);
				cobrador.impsaldo = c.getLong(idxImpSaldo);
				cobrador.impextrato = c.getLong(idxImpExtrato);
				cobrador.permitedebant = c.getLong(idxPermiteDebAnt);
				cobrador.limitecupom = c.getLong(idxLimiteCupom);
				cobrador.senhaendereco = c.getString(idxSenhaEndereco);
				cobrador.filial = c.getLong(idxFilial);

			}
			c.close();
		} catch (SQLException e) {
			Log.e(TAG,
					"Erro ao buscar o cobrador pelo nome: " + e.toString());
			cobrador = null;
		}

		return cobrador;

	}

	/**
	 * Reads diasatraso with no where clause, treating infovalues as a single settings row; only
	 * the first row counts if more exist. 0 comes back when the query throws or the table is
	 * empty.
	 */
	public long infoDiasAtraso() {

		long param = 0;
		Cursor c;

		try {

			c = db.rawQuery("select diasatraso from infovalues", null);

		} catch (SQLException e) {
			Log.e(TAG, "Erro ao buscar parametro de configuração 'diasatraso' "
					+ e.getMessage());
			return param;
		}
		if (c != null) {
			if (c.moveToFirst())
				param = c.getLong(0);
			c.close();
		} else
			Log.e(TAG, "Cursor não foi instanciado: public long infoDiasAtraso()");
		return param;

		
	}

	
	/**
	 * Reads valoracrescimo from the first infovalues row, with 0 for a missing row or a failed
	 * query.
	 */
	public long infoValorAcrescimo() {

		long num = 0;
		Cursor c;
		
		try {
			
			c = db.rawQuery("select valoracrescimo from infovalues", null);
			
		} catch (SQLException e) {
			Log.e(TAG, "Erro ao buscar o valoracrescimo: " + e.getMessage());
			return num;
		}
		if (c != null){
			if (c.moveToFirst())
				num = c.getLong(0);
			c.close(); // Fechando a consulta
		} 
		else
			Log.e(TAG, "Cursor não foi instanciado: public long infoValorAcrescimo()");
		return num;
	}

	/**
	 * Same single-value read for percacrescimo, but here the cursor work sits inside the try, so
	 * an SQLException from either the query or the read falls back to 0.
	 */
	public long infoPercAcrescimo() {

		long num = 0;
		
		try {
			final Cursor c = db.rawQuery("select percacrescimo from infovalues", null);
			
			if (c.moveToFirst())
				num = c.getLong(0);
			
			c.close(); // Fechando a consulta
			
		} catch (SQLException e) {
			Log.e(TAG, "Erro ao buscar o percacrescimo: " + e.getMessage());
		}

		return num;
	}

	/**
	 * Reads tipoacrescimo. The default is -1 rather than 0, so a caller can tell a missing row or
	 * failed query from a stored 0.
	 */
	public long infoTipoAcrescimo() {

		long tipo = -1;
		Cursor c;
		
		try {
			
			c = db.rawQuery("select tipoacrescimo from infovalues", null);
			
		} catch (SQLException e) {
			Log.e(TAG, "Erro ao buscar o valoracrescimo: " + e.getMessage());
			return tipo;
		}
		if (c != null){
			if (c.moveToFirst())
				tipo = c.getLong(0);
			c.close(); // Fechando a consulta
		} 
		else
			Log.e(TAG, "Cursor não foi instanciado: public long infoTipoAcrescimo()");

		return tipo;
	}

	/**
	 * Returns dtatrasoperc as stored text, or the empty string when there is no row or the query
	 * fails; a stored NULL comes back as null.
	 */
	public String infoDataAtrasoPerc() {
		String dtAtrasoPerc = "";
		
		try {
			
			final Cursor c = db.rawQuery("select dtatrasoperc from infovalues", null);
			
			if (c.moveToFirst())
				dtAtrasoPerc = c.getString(0);
			
			c.close(); // Fechando a consulta
			
		} catch (SQLException e) {
			Log.e(TAG, "Erro ao buscar o dtatrasoperc: " + e.getMessage());
		}

		return dtAtrasoPerc;
	}


	/**
	 * Runs ALTER TABLE ADD COLUMN with columnInfo as the whole column definition, so tableName
	 * debitos and columnInfo autenticacao text produce alter table debitos add column autenticacao
	 * text. SQLite rejects a column that already exists, and that error, like any other, is only
	 * logged, so repeating the call does no harm.
	 */
	public void sqliteAddColumn(String tableName, String columnInfo) {

		try {
			db.execSQL("alter table " + tableName + " add column " + columnInfo);
		} 
		catch (SQLException e) {
			Log.e(TAG, "Erro ao adicionar a coluna '" + columnInfo + "' na tabela '" + tableName + "' : " + e.getMessage() );
			return;
		}

	}


	/**
	 * Creates minhasareas with codigo as a text primary key; if not exists makes repeated calls a
	 * no-op.
	 */
	public void sqliteCreateMinhasAreas() {

		String command = "create table if not exists minhasareas (codigo text not null primary key, descricao text not null)";

		try {
			db.execSQL(command);
		} 
		catch (SQLException e) {
			Log.e(TAG, "Erro ao criar a tabela 'minhasareas' : " + e.getMessage() );
			return;
		}

	}

	/**
	 * Creates cartas keyed by inscricao, so each subscriber holds at most one letter. The
	 * statement has no if not exists, so on a second call SQLite reports that the table already
	 * exists and that error is only logged.
	 */
	public void sqliteCreateCartas() {

		String command = "create table cartas(inscricao integer not null primary key, vctoinicial text, vctofinal text, parcelas text, valor text, prazo text, codigoce integer not null, dataimp text not null)";

		try {
			db.execSQL(command);
		} 
		catch (SQLException e) {
			Log.e(TAG, "Erro ao criar a tabela 'minhasareas' : " + e.getMessage() );
			return;
		}

	}


	/**
	 * Creates tabimprimepix. Its _id integer primary key is filled automatically when omitted, as
	 * setTabImprimePIX does; without if not exists a repeated call fails with a logged error.
	 */
	public void sqlCreateTabImprimePix() {

		String command = "create table tabimprimepix(_id integer not null primary key,inscricao integer not null, idavulso not null, tipo int not null)";

		try {
			db.execSQL(command);
		} 
		catch (SQLException e) {
			Log.e(TAG, "Erro ao criar a tabela 'tabimprimepix' : " + e.getMessage() );
			return;
		}

	}


	/**
	 * Creates registracarta with one row per inscricao holding the latest status, note and date;
	 * if not exists makes repeated calls a no-op.
	 */
	public void sqliteCreateRegistraCarta() {

		String command = "create table if not exists registracarta (inscricao int not null primary key, status int not null, observacao text not null, dtregistro text not null)";

		try {
			db.execSQL(command);
		} 
		catch (SQLException e) {
			Log.e(TAG, "Erro ao criar a tabela 'registracarta' : " + e.getMessage() );
			return;
		}

	}


	/**
	 * Inserts or updates the registracarta row of an inscricao: a lookup decides which, then a
	 * single statement binds obs and dtregistro while the numbers are joined into the SQL text.
	 * Returns the empty string on success, or the SQLite message when the write fails.
	 */
	public String registrarCarta(long inscricao, long status, String obs, String dtregistro) {
		long id = 0;
		// select * puts inscricao first, so column 0 read below is the inscricao itself.
		String cmdSelect = "select * from registracarta where inscricao = " + inscricao; 
		String command = "insert into registracarta (inscricao, status, observacao, dtregistro) values(" +
				inscricao + "," + status + ",?,?)";
		String erro = "";

		try {
			// verifica existencia do registro
			final Cursor c = db.rawQuery(cmdSelect, null);
			if (c != null){
				if (c.moveToFirst())
					id = c.getLong(0);
				c.close();
			} 
			else
				Log.e(TAG, "Cursor não foi instanciado: public String registrarCarta()");
		}
		catch (SQLException e) {
			// A failed lookup is only logged; id stays 0 and the insert is attempted.
			Log.e(TAG, "Erro 1 no registrarCarta: " + e.getMessage() );
		}
		// A found row leaves its positive inscricao in id, so the insert is replaced by an update
		// of that row; the two ? placeholders keep the same order, observacao then dtregistro.
		if (id > 0){
			command = "update registracarta set status = " + status + ", observacao = ?, dtregistro = ? where inscricao = " + inscricao; 
		}
		try {
			// String.valueOf writes a null obs or dtregistro as the text null, which also passes
			// the not null constraints.
			db.execSQL(command, new Object[] { String.valueOf(obs), String.valueOf(dtregistro) });
		} 
		catch (SQLException e) {
			Log.e(TAG, "Erro 2 no registrarCarta: " + e.getMessage() );
			erro = e.getMessage();
		}

		return erro;

	}


	/**
	 * Returns the stored status of the inscricao, 0 when there is no row or the query fails, so a
	 * stored 0 and a missing row look the same to the caller.
	 */
	public long registraCartaStatus(long inscricao) {

		long status = 0;
		Cursor c;

		try {
			c = db.rawQuery("select status from registracarta where inscricao = " + inscricao, null);
		} catch (SQLException e) {
			Log.e(TAG, "Erro no registraCartaStatus: " + e.getMessage());
			return status;
		}
		if (c != null){
			if (c.moveToFirst())
				status = c.getLong(0);
			c.close();
		} 
		else
			Log.e(TAG, "Cursor não foi instanciado: public int registraCartaStatus()");
		return status;

	}

	/**
	 * Returns the stored observacao of the inscricao, or the empty string when there is no row or
	 * the query fails.
	 */
	public String registraCartaObs(long inscricao) {

		String obs = "";
		Cursor c;

		try {
			c = db.rawQuery("select observacao from registracarta where inscricao = " + inscricao, null);
		} catch (SQLException e) {
			Log.e(TAG, "Erro no registraCartaStatus: " + e.getMessage());
			return obs;
		}
		if (c != null){
			if (c.moveToFirst())
				obs = c.getString(0);
			c.close();
		} 
		else
			Log.e(TAG, "Cursor não foi instanciado: public int registraCartaObs()");
		return obs;

	}



	/**
	 * Creates the error log table; id integer primary key is filled automatically and dtsend
	 * starts null. Returns the SQLite message on failure, otherwise the empty string.
	 */
	public String sqliteCreateRegistraErro() {

		String command = "create table if not exists registraerro (id integer primary key, mensagem text not null, dtinsert text not null, dtsend text null)";
		String erro = "";

		try {
			db.execSQL(command);
		} 
		catch (SQLException e) {
			Log.e(TAG, "Erro ao criar a tabela 'registraerro' : " + e.getMessage() );
			erro = e.getMessage();
		}
		return erro;

	}


	/**
	 * Appends one message to registraerro stamped with DateTimeUtils.obterDataHoraAtual; the
	 * message is bound while the date is quoted into the SQL. geraBaixas exports these rows as
	 * ERRO records. Returns the error text, or the empty string on success.
	 */
	public String registrarErro(String mensagem) {

		// The surrounding quotes turn the date into an SQL string literal.
		final String sDtInsert = "'" + DateTimeUtils.obterDataHoraAtual() + "'"; 
		String command = "insert into registraerro (mensagem, dtinsert) values(?, " + sDtInsert + ")";
		String erro = "";

		try {
			db.execSQL(command, new Object[] { String.valueOf(mensagem) });
		} 
		catch (SQLException e) {
			Log.e(TAG, "Erro no insert da registrarErro: " + e.getMessage() );
			erro = e.getMessage();
		}

		return erro;
	}


	 /******************************************************************************
	    * Cria uma tabela para armazenar as informações dos registros de PIX
	    * gerados
	    ******************************************************************************/
	 	
	 	public String sqliteCreateRegistroPIX() {
	 		
	 		// Each PIX charge keeps its flags as text: liquidado starts as 'N' and becomes a
	 		// timestamp in liquidarPix, while consultado and regonline hold 'N' or 'S'. dtexpire
	 		// is derived from dtinsert by registrarPix and regExpiracaoPix; if not exists makes
	 		// the call repeatable.
	 		String command = "create table if not exists registropix (_id integer primary key, inscricao text not null, nome text not null" +
	 				", cpf text not null, referencia text not null, valor text not null" +
	 				", tipo text not null, txid text not null, pix text not null, json text not null" +
	 				", dtinsert text not null, liquidado text null, dtexpire text null" +
	 				", consultado text null, regonline text null, origemid integer null" +
	 				", dtconsulta text null)";
	 		String erro = "";
			
	 		try {
	 			db.execSQL(command);
	 		} 
	 		catch (SQLException e) {
	 			Log.e(TAG, "Erro ao criar a tabela 'registropix' : " + e.getMessage() );
	 			erro = e.getMessage();
	 		}
			// The empty string means the statement ran.
			return erro;
	 		
	 	}
	 	
		 /******************************************************************************
		    * Cria uma tabela para armazenar as informações dos registros de PIX
		    * expirados
		    ******************************************************************************/
		 	
		 	public String sqliteCreatePIXExpirado() {
		 		// Same layout as registropix without pix, the consultation columns, regonline and
		 		// origemid; registrarPix copies a row here before overwriting it.
		 		String command = "create table if not exists pixexpirado (_id integer primary key, inscricao text not null, nome text not null" +
		 				", cpf text not null, referencia text not null, valor text not null" +
		 				", tipo text not null, txid text not null, json text not null" +
		 				", dtinsert text not null, liquidado text null, dtexpire text null)";
		 		String erro = "";
				
		 		try {
		 			db.execSQL(command);
		 		} 
		 		catch (SQLException e) {
		 			Log.e(TAG, "Erro ao criar a tabela 'pixexpirado' : " + e.getMessage() );
		 			erro = e.getMessage();
		 		}
				return erro;
		 	}
	 	
	 	
		 /******************************************************************************
		    * Registra PIX para Conferência de Pagamento
		    * 
		    * Params: 
		    * 	String inscricao
		    *   String nome
		    *   String cpf
		    *   String referencia
		    *   String valor
		    *   String tipo
		    *   String txid: ID do PIX
		    *   String pix: código pix do QRCode
		    *   String json: retorno completo da consulta
		    *   String expira: exp(segundos) a partir da geração
		    *   String idorigem: Id do Registro no Servidor
		    ******************************************************************************/
		 	
		 	public String registrarPix(String inscricao, String nome, String cpf, String referencia, String valor, String tipo, 
		 			String txid, String pix, String json, String expira, String idorigem) {
		 		
		 		// Upserts one PIX charge keyed by inscricao, referencia and tipo. An existing row
		 		// is first copied into pixexpirado and then overwritten with the new txid, pix and
		 		// json, with its flags and dates reset; otherwise a new row is inserted. Each
		 		// error is appended to erro and also saved through registrarErro, and a failure in
		 		// the lookup or the copy returns before anything is changed.
		 		long id = 0;
		 		
 				// Every timestamp written by this call uses this one value, so dtinsert and the
 				// base of dtexpire always agree.
 				final String sDtInsert = "'" + DateTimeUtils.obterDataHoraAtual() + "'"; 
		 		
		 		String cmdSelect = "select _id from registropix where inscricao = ? and referencia = ? and tipo = ?"; 
		 		// SQLite datetime modifier text: expira 3600 gives +3600 seconds, so dtexpire is
		 		// dtinsert plus one hour. The modifier is bound as an argument rather than joined
		 		// into the SQL.
		 		final String sExpira = "+" + expira + " seconds";
		 		// New rows start as not liquidated, not consulted and not registered online, 'N'
		 		// each; the placeholders follow the column order, with the datetime modifier
		 		// before origemid.
		 		String command = "insert into registropix (inscricao, nome, cpf, referencia, valor, tipo, txid, pix, json, liquidado" +
		 				", dtinsert, dtexpire, consultado, regonline, origemid) " +
		 				"values(?, ?, ?, ?, ?, ?, ?, ?, ?, 'N', " + sDtInsert + ", datetime(" + sDtInsert + ", ?), 'N', 'N', ?)";
		 		// Order matters: the first nine values fill the first nine placeholders, then
		 		// sExpira feeds datetime and idorigem fills origemid.
		 		Object[] args = new Object[] { String.valueOf(inscricao), String.valueOf(nome), String.valueOf(cpf), String.valueOf(referencia),
		 				String.valueOf(valor), String.valueOf(tipo), String.valueOf(txid), String.valueOf(pix), String.valueOf(json),
		 				sExpira, String.valueOf(idorigem) };
		 		String erro = "";
		 		
		 		try {
					// verifica existencia do registro para atualizar e não inserir
					final Cursor c = db.rawQuery(cmdSelect, new String[] { String.valueOf(inscricao), String.valueOf(referencia), String.valueOf(tipo) });
					if (c != null){
						if (c.moveToFirst())
							id = c.getLong(0);
						c.close();
					} 
					else
						Log.e(TAG, "Cursor não foi instanciado: public String registrarPix()");
				}
		 		catch (SQLException e) {
					Log.e(TAG, "Erro 1 no registrarPix: " + e.getMessage() );
					erro += e.getMessage();
					// The lookup error is also stored in registraerro, where geraBaixas will
					// export it.
					registrarErro("registrarPIX(E1): " + e.getMessage());
					return erro;
				}
		 		
		 		if (id > 0){
		 			// The update leaves nome, cpf, valor and origemid as they were and clears
		 			// dtconsulta, so chkExpiracaoPix treats the fresh charge as not yet consulted.
		 			command = "update registropix set txid = ?, pix = ?, json = ?, liquidado = 'N', dtinsert = " + sDtInsert +
		 					", consultado = 'N', dtconsulta = null, regonline = 'N', dtexpire = datetime(" + sDtInsert + ", ?) where _id = " + id; 
		 			// The update has only four placeholders, so the argument array is replaced to
		 			// match: txid, pix, json, then sExpira.
		 			args = new Object[] { String.valueOf(txid), String.valueOf(pix), String.valueOf(json), sExpira };
		 			// guarda o registro anterior em pixexpirado antes de sobrescrever
		 			final String cmd = "insert into pixexpirado (inscricao, nome, cpf, referencia, valor, tipo, txid, json, liquidado" +
		 					", dtinsert, dtexpire) select inscricao, nome, cpf, referencia, valor, tipo, txid, json, liquidado" +
		 					", dtinsert, dtexpire from registropix where _id = " + id;
		 					
		 			try {
		 				// The copy runs before the update, while registropix still holds the old
		 				// txid, json and dates.
		 				db.execSQL(cmd);
		 			} 
		 			catch (SQLException e) {
		 				Log.e(TAG, "Erro no insert pixexpirado: " + e.getMessage() );
		 				erro += e.getMessage();
		 				registrarErro("registrarPIX(E3): " + e.getMessage());
		 				registrarErro("registrarPIX(E3): " + cmd);
		 				// Returning here leaves the old row unchanged when its copy could not be
		 				// saved.
		 				return erro;
		 		 	}
		 		}
		 		
		 		try {
		 			// A failure here is saved twice through registrarErro, once the message and
		 			// once the full statement, and the method still returns the collected text
		 			// normally.
		 			db.execSQL(command, args);
		 		} 
		 		catch (SQLException e) {
		 			Log.e(TAG, "Erro 2 no registrarPix: " + e.getMessage() );
		 			erro += e.getMessage();
		 			registrarErro("registrarPIX(E2): " + e.getMessage());
		 			registrarErro("registrarPIX(E2): " + command);
		 		}

		 		// Empty when every step succeeded; otherwise the SQLite messages joined in the
		 		// order they occurred.
		 		return erro;

		 	}
			
		 /******************************************************************************
		    * Atualiza Registros com a Confirmação de Pagamento Online (PIX)
		    ******************************************************************************/
		 	
		 	public String liquidarPix(String inscricao, String referencia, String tipo) {
		 		
		 		// Marks every row matching the key as paid by storing SQLite's CURRENT_TIMESTAMP
		 		// in liquidado, which is then neither 'N' nor null, and sets consultado to 'S'.
		 		// Returns the error text or the empty string; a key with no match changes nothing
		 		// and is not an error.
		 		String command = "update registropix set liquidado = CURRENT_TIMESTAMP, consultado = 'S' " +
		 				"where inscricao = ? and referencia = ? and tipo = ?";
		 		String erro = "";

		 		try {
		 			db.execSQL(command, new Object[] { String.valueOf(inscricao), String.valueOf(referencia), String.valueOf(tipo) });
		 		} 
		 		catch (SQLException e) {
		 			Log.e(TAG, "Erro no liquidarPix: " + e.getMessage() );
		 			erro = e.getMessage();
		 		}

		 		return erro;

		 	}


			
		 /******************************************************************************
		    * Atualiza Registros Indicando que Cobrança PIX foi Registrada ONLINE
		    ******************************************************************************/
		 	
		 	public String regPixOnline(String inscricao, String referencia, String tipo) {
		 		
		 		// Sets regonline to 'S' for the matching charge, the column chkPixRegistrado reads
		 		// back; no match is not an error.
		 		String command = "update registropix set regonline = 'S' " +
		 				"where inscricao = ? and referencia = ? and tipo = ?";
		 		String erro = "";

		 		try {
		 			db.execSQL(command, new Object[] { String.valueOf(inscricao), String.valueOf(referencia), String.valueOf(tipo) });
		 		} 
		 		catch (SQLException e) {
		 			Log.e(TAG, "Erro no regPixOnline: " + e.getMessage() );
		 			erro = e.getMessage();
		 		}

		 		return erro;
		 	}


		
		 /******************************************************************************
		    * Atualiza Informações de Expiração do PIX, tanto no registro quanto na parte da consulta
		    ******************************************************************************/
		 	
		 	public String regExpiracaoPix(String inscricao, String referencia, String tipo, long secs) {
		 		
				// The consultation time comes from DateTimeUtils.obterDataHoraAtual and is quoted
				// as an SQL literal.
				final String sDataConsulta = "'" + DateTimeUtils.obterDataHoraAtual() + "'";
		 		
		 		// dtexpire is recomputed from the stored dtinsert, not from now: secs 1800 gives
		 		// datetime(dtinsert, '+1800 seconds'). secs is a long, so only digits and a minus
		 		// sign reach the SQL text.
		 		String command = "update registropix set dtexpire = datetime(dtinsert, '+" + secs + " seconds')" +
		 				", consultado = 'S', dtconsulta = " + sDataConsulta +
		 				" where inscricao = ? and referencia = ? and tipo = ?";
		 		String erro = "";

		 		try {
		 			db.execSQL(command, new Object[] { String.valueOf(inscricao), String.valueOf(referencia), String.valueOf(tipo) });
		 		} 
		 		catch (SQLException e) {
		 			Log.e(TAG, "Erro no regExpiracaoPix: " + e.getMessage() );
		 			erro = e.getMessage();
		 		}

		 		return erro;
		 	}


			
		 /******************************************************************************
		    * Atualiza a Coluna JSON do registro PIX
		    ******************************************************************************/
		 	
		 	public String atualizarJsonPix(String inscricao, String referencia, String tipo, String json) {
		 		
		 		// Replaces only the json column of the matching charge; the json and all three key
		 		// parts are bound.
		 		String command = "update registropix set json = ? " +
		 				"where inscricao = ? and referencia = ? and tipo = ?";
		 		String erro = "";

		 		try {
		 			db.execSQL(command, new Object[] { String.valueOf(json), String.valueOf(inscricao), String.valueOf(referencia), String.valueOf(tipo) });
		 		} 
		 		catch (SQLException e) {
		 			Log.e(TAG, "Erro no atualizarJsonPix: " + e.getMessage() );
		 			erro = e.getMessage();
		 		}

		 		return erro;

		 	}



		 /******************************************************************************
		    * Retorna o Código PIX registrado para um Vencimento Específico
		    ******************************************************************************/
		 	
		 	public String pegaRegistroPix(String inscricao, String referencia, String tipo) {
		 		
		 		// Returns the pix code of the first matching charge, or the empty string when none
		 		// exists or the query fails.
		 		String pix = "";
		 		
		 		try {
					
					final Cursor c = db.rawQuery("select pix from registropix where inscricao = ? and referencia = ? and tipo = ?",
							new String[] { String.valueOf(inscricao), String.valueOf(referencia), String.valueOf(tipo) });
					if (c != null){
						if (c.moveToFirst())
							pix = c.getString(0);
						c.close();
					} 
					else
						Log.e(TAG, "Cursor não foi instanciado: public String pegaRegistroPix()");
				}
		 		catch (SQLException e) {
					Log.e(TAG, "Erro no pegaRegistroPix: " + e.getMessage() );
				}
		 		
		 		return pix;
		 	}


		 /******************************************************************************
		    * Retorna o txid registrado para um Vencimento Específico
		    ******************************************************************************/
		 	
		 	public String pegaPixTxId(String inscricao, String referencia, String tipo) {
		 		
		 		// Returns the stored txid of the first matching charge, empty when none matches or
		 		// on error.
		 		String txid = "";
		 		Cursor c;
		 		
		 		try {
					c = db.rawQuery("select txid from registropix where inscricao = ? and referencia = ? and tipo = ?",
							new String[] { String.valueOf(inscricao), String.valueOf(referencia), String.valueOf(tipo) });
				}
		 		catch (SQLException e) {
					Log.e(TAG, "" + e.getMessage() );
					return txid;
				}
		 		if (c != null){
		 			if (c.moveToFirst())
		 				txid = c.getString(0);
		 			c.close();
		 		} 
		 		else
		 			Log.e(TAG, "Cursor não foi instanciado: public String pegaPixTxId()");
		 		
		 		return txid;
		 	}
		 	
		 /******************************************************************************
		    * Verifica a Expiração de uma cobrança PIX, comparando as datas de consulta e de expiração
		    ******************************************************************************/
		 	
		 	public boolean chkExpiracaoPix(String inscricao, String referencia, String tipo) {
		 		
		 		// Reports expired only when every condition holds: liquidado is exactly 'N',
		 		// consultado is 'S', dtconsulta and dtexpire are both set, and
		 		// DateTimeUtils.isPrimeiraMaiorQueSegunda(dtconsulta, dtexpire) is true. A paid
		 		// charge holds a timestamp in liquidado, so it never counts as expired; no row or
		 		// an error gives false.
		 		boolean expirado = false;

		 		try {
					
					final Cursor c = db.rawQuery("select liquidado, consultado, dtconsulta, dtexpire from registropix where inscricao = ? and referencia = ? and tipo = ?",
							new String[] { String.valueOf(inscricao), String.valueOf(referencia), String.valueOf(tipo) });
					if (c != null){
						if (c.moveToFirst()) {
							final String liquidado = c.getString(0);
							final String consultado = c.getString(1);
							final String dtconsulta = c.getString(2);
							final String dtexpira = c.getString(3);
							
							if (liquidado.equals("N") && consultado.equals("S") && (dtconsulta != null) && (dtexpira != null) &&
									DateTimeUtils.isPrimeiraMaiorQueSegunda(dtconsulta, dtexpira)){
								
								expirado = true;
							}
						}
						c.close();
					} 
					else
						Log.e(TAG, "Cursor não foi instanciado: public boolean chkExpiracaoPix()");
				}
		 		catch (SQLException e) {
					Log.e(TAG, "Erro no chkExpiracaoPix: " + e.getMessage() );
				}
		 		
		 		return expirado;
		 	}

		 	
		 /******************************************************************************
		    * Retorna as datas de criação e expiração do código PIX
		    ******************************************************************************/
		 	
		 	public String getDatasPIX(String inscricao, String referencia, String tipo) {
		 		
		 		// Builds two lines, creation and expiry, for the matching charge, each formatted
		 		// by DateTimeUtils.formatarDataHora; where that returns null the stored text is
		 		// shown instead. No row or a failed query yields the empty string.
		 		String datas = "";
		 		
		 		try {
		 			
		 			final Cursor c = db.rawQuery("select dtinsert, dtexpire from registropix where inscricao = ? and referencia = ? and tipo = ?",
		 					new String[] { String.valueOf(inscricao), String.valueOf(referencia), String.valueOf(tipo) });
		 			if (c != null){
		 				if (c.moveToFirst()) {
		 					final String inserido = c.getString(0);
		 					final String expirado = c.getString(1);
		 					final String sDataCriacao = DateTimeUtils.formatarDataHora(inserido);
		 					final String sDataExpiracao = DateTimeUtils.formatarDataHora(expirado);
		 					
		 					datas = "Criado em: " + (sDataCriacao != null ? sDataCriacao : inserido) + "\n" +
		 							"Expira em: " + (sDataExpiracao != null ? sDataExpiracao : expirado);
		 				}
		 				c.close();
		 			} 
		 			else
		 				Log.e(TAG, "Cursor não foi instanciado: public String getDatasPIX()");
		 		}
		 		catch (SQLException e) {
		 			Log.e(TAG, "Erro no getDatasPIX: " + e.getMessage() );
		 		}
		 		
		 		return datas;
		 		
		 	}


		 /******************************************************************************
		    * Retorna se o PIX foi registrado ONLINE
		    ******************************************************************************/
		 	
		 	public boolean chkPixRegistrado(String inscricao, String referencia, String tipo) {
		 		
		 		// Reads regonline of the first matching charge and compares it with a fixed text;
		 		// no row or a failed query gives false.
		 		boolean registrado = false;

		 		try {
					
					final Cursor c = db.rawQuery("select regonline from registropix where inscricao = ? and referencia = ? and tipo = ?",
							new String[] { String.valueOf(inscricao), String.valueOf(referencia), String.valueOf(tipo) });
					if (c != null){
						if (c.moveToFirst()) {
							final String regononline = c.getString(0);
							
							if (regononline.equals(""))
								registrado = true;
						}
						c.close();
					} 
					else
						Log.e(TAG, "Cursor não foi instanciado: public boolean chkPixRegistrado()");
				}
		 		catch (SQLException e) {
					Log.e(TAG, "Erro no chkPixRegistrado: " + e.getMessage() );
				}
		 		
		 		return registrado;
		 	}

		 /******************************************************************************
		    * Retorna a informação de liquidação do PIX registrado
		    ******************************************************************************/
		 	
		 	public String pegaLiquidacaoPix(String inscricao, String referencia, String tipo) {
		 		
		 		// Returns the stored liquidado text, 'N' while unpaid or a timestamp after
		 		// liquidarPix, or the empty string when no row matches or the query fails.
		 		String liquidado = "";
		 		Cursor c;
		 		
		 		try {
		 			c = db.rawQuery("select liquidado from registropix where inscricao = ? and referencia = ? and tipo = ?",
		 					new String[] { String.valueOf(inscricao), String.valueOf(referencia), String.valueOf(tipo) });
		 		}
		 		catch (SQLException e) {
		 			Log.e(TAG, "Erro no pegaLiquidacaoPix: " + e.getMessage() );
		 			return liquidado;
		 		}
		 		if (c != null){
		 			if (c.moveToFirst())
		 				liquidado = c.getString(0);
		 			c.close();
		 		} 
		 		else
		 			Log.e(TAG, "Cursor não foi instanciado: public String pegaRegistroPix()");
		 		
		 		return liquidado;
		 	}


		 /******************************************************************************
		    * Retorna um array com as informações da carta de cobrança
		    ******************************************************************************/
		 	
		 	public String[] infoCarta (long inscricao){
		 		
		 		// Returns six strings in query order: vctoinicial, vctofinal, parcelas, valor,
		 		// prazo and dataimp. With no letter for the inscricao, or on error, the array
		 		// keeps its six null entries.
		 		String array[] = new String[6];
		 		Cursor c;
		 		
		 		try {
		 			
		 			c = db.rawQuery("select vctoinicial, vctofinal, parcelas, valor, prazo, dataimp from cartas where inscricao = " + inscricao, null);
		 		} 
		 		catch (SQLException e) {
		 			Log.e(TAG, "Erro ao buscar carta da inscricao " + inscricao + ". Erro: " + e.getMessage());
		 			return array;
		 		}
		 		if (c != null){
		 			if (c.moveToFirst()){
		 				array[0] = c.getString(0);
		 				array[1] = c.getString(1);
		 				array[2] = c.getString(2);
		 				array[3] = c.getString(3);
		 				array[4] = c.getString(4);
		 				array[5] = c.getString(5);
		 			}
		 			c.close();
		 		} 
		 		else
		 			Log.e(TAG, "Cursor não foi instanciado: public String[] infoCarta()");
		 		
		 		return array;
		 	}
		 	
		 /******************************************************************************
		    * Retorna a descrição da área
		    ******************************************************************************/
		 	
		 	public String descricaoMinhasAreas(String codigo){
		 		// Returns the description of the minhasareas entry with this codigo, empty when
		 		// absent or on error.
		 		String descricao = "";
		 		Cursor c;
		 		
		 		try {
		 			c = db.rawQuery("select descricao from minhasareas WHERE codigo = ?", new String[] { String.valueOf(codigo) });
		 		} catch (SQLException e) {
		 			Log.e(TAG, "Erro ao buscar descricao em minhasareas: "
		 					+ e.getMessage());
		 			return descricao;
		 		}
		 		if (c != null){
		 			if (c.moveToFirst())
		 				descricao = c.getString(0);
		 			c.close();
		 		} 
		 		else
		 			Log.e(TAG, "Cursor não foi instanciado: public String descricaoMinhasAreas()");
		 		
		 		return descricao;
		 		
		 	}
		 	
		 /******************************************************************************
		    * Verifica a existência de uma coluna em uma determinada tabela
		    ******************************************************************************/
		 	
		 	public boolean sqliteColumnExists(String tableName, String columnName){
		 		boolean ret = false;
		 		Cursor c;
		 		
		 		try {
		 			c = db.rawQuery("select count(*) qtd from pragma_table_info(?) WHERE name = ? COLLATE NOCASE ",
		 					new String[] { String.valueOf(tableName), String.valueOf(columnName) });
		 		} 
		 		catch (SQLException e) {
		 			Log.e(TAG, "Erro ao buscar o sqliteColumnExists: " + e.getMessage());
		 			return ret;
		 		}
		 		if (c != null){
		 			if (c.moveToFirst())
		 				if (c.getLong(0) == 1)
		 					ret = true;
		 				else
		 					ret = false;
		 			c.close();
		 		} 
		 		else
		 			Log.e(TAG, "Cursor não foi instanciado: public boolean sqliteColumnExists()");
		 		
		 		return ret;
		 	}
		 	
		 /******************************************************************************
		    * Verifica a existência de uma tabela
		    ******************************************************************************/
		 	
		 	public boolean sqliteTableExists(String tableName) {
		 		// Counts sqlite_master entries of type table with this name, ignoring case; true
		 		// only for a count of exactly 1, so views and indexes of the same name are not
		 		// reported.
		 		boolean ret = false;
		 		Cursor c;
		 		
		 		try {
		 			c = db.rawQuery("select count(*) qtd from sqlite_master WHERE type='table' AND name=? COLLATE NOCASE ",
		 					new String[] { String.valueOf(tableName) });
		 		} 
		 		catch (SQLException e) {
		 			Log.e(TAG, "Erro ao buscar o sqliteTableExists: " + e.getMessage());
		 			return ret;
		 		}
		 		if (c != null){
		 			if (c.moveToFirst())
		 				if (c.getLong(0) == 1)
		 					ret = true;
		 				else
		 					ret = false;
		 			c.close();
		 		} 
		 		else
		 			Log.e(TAG, "Cursor não foi instanciado: public boolean sqliteTableExists()");
		 		
		 		return ret;
		 	}
		 	
		 /******************************************************************************
		    * Indica se deve solicitar confirmação ao aplicar o acréscimo
		    ******************************************************************************/
		 	
		 	public boolean infoConfirmarAcrescimo(){
		 		// True only when confirmar in the first infovalues row is 1; any other value, no
		 		// row or an error gives false.
		 		boolean ret = false;
		 		Cursor c;
		 		
		 		try {
		 			
		 			c = db.rawQuery("select confirmar from infovalues", null);
		 			
		 		} catch (SQLException e) {
		 			Log.e(TAG, "Erro ao buscar o valoracrescimo: " + e.getMessage());
		 			return ret;
		 		}
		 		if (c != null){
		 			if (c.moveToFirst())
		 				if (c.getLong(0) == 1)
		 					ret = true;
		 				else
		 					ret = false;
		 			c.close(); // Fechando a consulta
		 		} 
		 		else
		 			Log.e(TAG, "Cursor não foi instanciado: public boolean infoConfirmarAcrescimo()");
		 		
		 		return ret;
		 	}
		 	
		 	/**
		 	 * Defaults to true: a failed query returns true directly and a missing row leaves
		 	 * param at 1, while a stored value other than 1, such as 0 or 2, turns it off.
		 	 */
		 	public boolean infoPermiteAlterarEnd() {
		 		
		 		long param = 1;
		 		Cursor c;
		 		
		 		try {
		 			
		 			c = db.rawQuery("select permitealteraend from infovalues", null);
		 			
		 		} catch (SQLException e) {
		 			Log.e(TAG, "Erro ao buscar parametro de configuração 'permitealteraend' "
		 					+ e.getMessage());
		 			return true;
		 		}
		 		if (c != null){
		 			if (c.moveToFirst())
		 				param = c.getLong(0);
		 			c.close();
		 		} else
		 			Log.e(TAG, "Cursor não foi instanciado: public boolean infoPermiteAlterarEnd()");
		 		
		 		return (param == 1);
		 	}

		 	
		 	
		 	/**
		 	 * Same pattern as infoPermiteAlterarEnd for numeroendsep: true on error or with no
		 	 * row, otherwise only for a stored 1.
		 	 */
		 	public boolean infoNumeroEndSeparado() {
		 		
		 		long param = 1;
		 		Cursor c;
		 		
		 		try {
		 			
		 			c = db.rawQuery("select numeroendsep from infovalues", null);
		 			
		 		} catch (SQLException e) {
		 			Log.e(TAG, "Erro ao buscar parametro de configuração 'numeroendsep' "
		 					+ e.getMessage());
		 			return true;
		 		}
		 		if (c != null){
		 			if (c.moveToFirst())
		 				param = c.getLong(0);
		 			c.close();
		 		} else
		 			Log.e(TAG, "Cursor não foi instanciado: public boolean infoNumeroEndSeparado()");
		 		
		 		return (param == 1);
		 	}

		 	
		 	
		 	/**
		 	 * Reads tiponumero from the first infovalues row, 0 when missing or on error.
		 	 */
		 	public long infoTipoNumero() {

		 		long num = 0;
		 		Cursor c;
		 		
		 		try {
		 			
		 			c = db.rawQuery("select tiponumero from infovalues", null);
		 			
		 		} catch (SQLException e) {
		 			Log.e(TAG, "Erro ao buscar o tiponumero: " + e.getMessage());
		 			return num;
		 		}
		 		if (c != null){
		 			if (c.moveToFirst())
		 				num = c.getLong(0);
		 			c.close(); // Fechando a consulta
		 		} 
		 		else
		 			Log.e(TAG, "Cursor não foi instanciado: public long infoTipoNumero()");
		 		return num;
		 	}
		 	
		 	/**
		 	 * The infoTam methods each read one field size from the first infovalues row, here
		 	 * tendereco; 0 means no row, a failed query or a stored 0.
		 	 */
		 	public long infoTamEndereco() {
		 		
		 		long num = 0;
		 		Cursor c;
		 		
		 		try {
		 			
		 			c = db.rawQuery("select tendereco from infovalues", null);
		 			
		 		} catch (SQLException e) {
		 			Log.e(TAG, "Erro ao buscar o tendereco: " + e.getMessage());
		 			return num;
		 		}
		 		if (c != null){
		 			if (c.moveToFirst())
		 				num = c.getLong(0);
		 			c.close(); // Fechando a consulta
		 		} 
		 		else
		 			Log.e(TAG, "Cursor não foi instanciado: public long infoTamEndereco()");
		 		return num;
		 	}
		 	
		 	/**
		 	 * Field size tnumero, with the same defaults.
		 	 */
		 	public long infoTamNumero() {
		 		
		 		long num = 0;
		 		Cursor c;
		 		
		 		try {
		 			
		 			c = db.rawQuery("select tnumero from infovalues", null);
		 			
		 		} catch (SQLException e) {
		 			Log.e(TAG, "Erro ao buscar o tnumero: " + e.getMessage());
		 			return num;
		 		}
		 		if (c != null){
		 			if (c.moveToFirst())
		 				num = c.getLong(0);
		 			c.close(); // Fechando a consulta
		 		} 
		 		else
		 			Log.e(TAG, "Cursor não foi instanciado: public long infoTamNumero()");
		 		return num;
		 	}
		 	
		 	/**
		 	 * Field size tcomplemento, with the same defaults.
		 	 */
		 	public long infoTamComplemento() {
		 		
		 		long num = 0;
		 		Cursor c;
		 		
		 		try {
		 			
		 			c = db.rawQuery("select tcomplemento from infovalues", null);
		 			
		 		} catch (SQLException e) {
		 			Log.e(TAG, "Erro ao buscar o tnumero: " + e.getMessage());
		 			return num;
		 		}
		 		if (c != null){
		 			if (c.moveToFirst())
		 				num = c.getLong(0);
		 			c.close(); // Fechando a consulta
		 		} 
		 		else
		 			Log.e(TAG, "Cursor não foi instanciado: public long infoTamComplemento()");
		 		return num;
		 	}
		 	
		 	/**
		 	 * Field size tbairro, with the same defaults.
		 	 */
		 	public long infoTamBairro() {
		 		
		 		long num = 0;
		 		Cursor c;
		 		
		 		try {
		 			
		 			c = db.rawQuery("select tbairro from infovalues", null);
		 			
		 		} catch (SQLException e) {
		 			Log.e(TAG, "Erro ao buscar o tnumero: " + e.getMessage());
		 			return num;
		 		}
		 		if (c != null){
		 			if (c.moveToFirst())
		 				num = c.getLong(0);
		 			c.close(); // Fechando a consulta
		 		} 
		 		else
		 			Log.e(TAG, "Cursor não foi instanciado: public long infoTamBairro()");
		 		return num;
		 	}
		 	
		 	
		 	/**
		 	 * Field size treferencia, with the same defaults.
		 	 */
		 	public long infoTamReferencia() {
		 		
		 		long num = 0;
		 		Cursor c;
		 		
		 		try {
		 			
		 			c = db.rawQuery("select treferencia from infovalues", null);
		 			
		 		} catch (SQLException e) {
		 			Log.e(TAG, "Erro ao buscar o tnumero: " + e.getMessage());
		 			return num;
		 		}
		 		if (c != null){
		 			if (c.moveToFirst())
		 				num = c.getLong(0);
		 			c.close(); // Fechando a consulta
		 		} 
		 		else
		 			Log.e(TAG, "Cursor não foi instanciado: public long infoTamReferencia()");
		 		return num;
		 	}
		 	
		 	/**
		 	 * Field size ttel1, with the same defaults.
		 	 */
		 	public long infoTamTelefone() {
		 		
		 		long num = 0;
		 		Cursor c;
		 		
		 		try {
		 			
		 			c = db.rawQuery("select ttel1 from infovalues", null);
		 			
		 		} catch (SQLException e) {
		 			Log.e(TAG, "Erro ao buscar o tnumero: " + e.getMessage());
		 			return num;
		 		}
		 		if (c != null){
		 			if (c.moveToFirst())
		 				num = c.getLong(0);
		 			c.close(); // Fechando a consulta
		 		} 
		 		else
		 			Log.e(TAG, "Cursor não foi instanciado: public long infoTamTelefone()");
		 		return num;
		 	}
		 	
		 	
		 	/**
		 	 * Field size ttel2, with the same defaults.
		 	 */
		 	public long infoTamTelefone2() {
		 		
		 		long num = 0;
		 		Cursor c;
		 		
		 		try {
		 			
		 			c = db.rawQuery("select ttel2 from infovalues", null);
		 			
		 		} catch (SQLException e) {
		 			Log.e(TAG, "Erro ao buscar o tnumero: " + e.getMessage());
		 			return num;
		 		}
		 		if (c != null){
		 			if (c.moveToFirst())
		 				num = c.getLong(0);
		 			c.close(); // Fechando a consulta
		 		} 
		 		else
		 			Log.e(TAG, "Cursor não foi instanciado: public long infoTamTelefone2()");
		 		return num;
		 		
		 	}
		 	
		 	
		 	public long infoTamCelular() {
		 		
		 		long num = 0;
		 		Cursor c;
		 		
		 		try {
		 			
		 			c = db.rawQuery("select ttel1 from infovalues", null);
		 			
		 		} catch (SQLException e) {
		 			Log.e(TAG, "Erro ao buscar o tcel: " + e.getMessage());
		 			return num;
		 		}
		 		if (c != null){
		 			if (c.moveToFirst())
		 				num = c.getLong(0);
		 			c.close(); // Fechando a consulta
		 		} 
		 		else
		 			Log.e(TAG, "Cursor não foi instanciado: public long infoTamCelular()");
		 		return num;
		 	}
		 	
		 	
		 	/**
		 	 * Reads avulsomin, 0 when missing or on error, so a 0 does not tell a stored 0 from a
		 	 * failure.
		 	 */
		 	public long infoAvulsoMin() {
		 		
		 		long num = 0;
		 		Cursor c;
		 		
		 		try {
		 			
		 			c = db.rawQuery("select avulsomin from infovalues", null);
		 			
		 		} catch (SQLException e) {
		 			Log.e(TAG, "Erro ao buscar o avulsomin: " + e.getMessage());
		 			return num;
		 		}
		 		if (c != null){
		 			if (c.moveToFirst())
		 				num = c.getLong(0);
		 			c.close(); // Fechando a consulta
		 		} 
		 		else
		 			Log.e(TAG, "Cursor não foi instanciado: public long infoAvulsoMin()");
		 		return num;
		 	}
		 	
		 	
		 	/**
		 	 * Reads avulsomax with the same defaults as infoAvulsoMin.
		 	 */
		 	public long infoAvulsoMax() {
		 		
		 		long num = 0;
		 		Cursor c;
		 		
		 		try {
		 			
		 			c = db.rawQuery("select avulsomax from infovalues", null);
		 			
		 		} catch (SQLException e) {
		 			Log.e(TAG, "Erro ao buscar o avulsomax: " + e.getMessage());
		 			return num;
		 		}
		 		if (c != null){
		 			if (c.moveToFirst())
		 				num = c.getLong(0);
		 			c.close(); // Fechando a consulta
		 		} 
		 		else
		 			Log.e(TAG, "Cursor não foi instanciado: public long infoAvulsoMax()");
		 		return num;
		 		
		 	}
		 	
		 	/**
		 	 * Asks SQLite for julianday(dHoje) minus julianday(dVencto), the day count between the
		 	 * dates read as a whole number, and returns true when it exceeds dias. With dHoje 12
		 	 * days after dVencto, dias 10 gives true and dias 12 gives false. A date SQLite cannot
		 	 * parse makes the difference NULL, read as 0, so any dias of 0 or more gives false.
		 	 */
		 	public boolean infoParcelaVencida(String dVencto, String dHoje, long dias) {
		 		boolean ret = false;
		 		Cursor c;
		 		
		 		try {
		 			
		 			// The bound order is dHoje then dVencto, matching the two placeholders, so a
		 			// dVencto after dHoje gives a negative difference.
		 			c = db.rawQuery("select julianday(?) - julianday(?)", new String[] { String.valueOf(dHoje), String.valueOf(dVencto) });
		 			
		 		} catch (SQLException e) {
		 			Log.e(TAG, "Erro ao calcular diferença de datas: " + e.getMessage());
		 			return ret;
		 		}
		 		if (c != null){
		 			if (c.moveToFirst())
		 				if (c.getLong(0) > dias)
		 					ret = true;
		 			c.close(); // Fechando a consulta
		 		} 
		 		else
		 			Log.e(TAG, "Cursor não foi instanciado: public boolean infoValorAcrescimo()");
		 		return ret;
		 	}

		 /******************************************************************************
		    * Retorna o versão da Estrutura do Banco de Dados para testar se é compatível
		    * com a versão que o App espera ler.
		    ******************************************************************************/

		 	public long paramDBVersion() {

		 		// Reads dbversion from the first paraminfo row. -1 means the query failed, which
		 		// includes a missing paraminfo table, and 0 means the table has no row.
		 		long param = 0;
		 		Cursor c;

		 		try {

		 			c = db.rawQuery("select dbversion from paraminfo", null);

		 		} catch (SQLException e) {
		 			Log.e(TAG, "Erro ao buscar informação do parametro  'dbversion' "  + e.getMessage());
		 			return -1;
		 		}
		 		if (c != null){
		 			if (c.moveToFirst())
		 				param = c.getLong(0);
		 			c.close();
		 		} else
		 			Log.e(TAG, "Cursor não foi instanciado: public long paramDiasAtraso()");

		 		return param;
		 	}

		 	public long getTabImprimePIX(long inscricao, long idavulso) {

		 		// Returns the tipo stored for this inscricao and idavulso pair, 0 when none is
		 		// stored and -1 when the query fails.
		 		long tipo = 0;
		 		Cursor c;

		 		try {

		 			c = db.rawQuery("select tipo from tabimprimepix where inscricao = " + inscricao + " and idavulso = " + idavulso, null);

		 		} catch (SQLException e) {
		 			Log.e(TAG, "Erro ao buscar tipo na tabimprimepix: "  + e.getMessage());
		 			return -1;
		 		}
		 		if (c != null){
		 			if (c.moveToFirst())
		 				tipo = c.getLong(0);
		 			c.close();
		 		} else
		 			Log.e(TAG, "Cursor não foi instanciado: public long getTabImprimePIX()");

		 		return tipo;
		 	}
		 	
		 	/**
		 	 * Adds a row and leaves _id to SQLite; nothing here stops a second row for the same
		 	 * pair, and getTabImprimePIX reads whichever row SQLite returns first.
		 	 */
		 	public void setTabImprimePIX(long inscricao,long idavulso, long tipo) {
		 		
		 		try {
		 			
		 			db.execSQL("insert into tabimprimepix (inscricao, idavulso, tipo) values(" + inscricao + "," + idavulso + "," + tipo + ")");
		 			
		 		} catch (SQLException e) {
		 			Log.e(TAG, "Erro ao incluir tabimprimepix: " +  e.getMessage());
		 		}
		 		
		 	}



		 /******************************************************************************
		    * Retorna a forma de cobrança padrão.
		    ******************************************************************************/

		 	public long paramFormaPgtoPadrao() {

		 		// Reads formapgtopadrao from the first paraminfo row; -1 on a failed query, 0 with
		 		// no row.
		 		long param = 0;
		 		Cursor c;

		 		try {

		 			c = db.rawQuery("select formapgtopadrao from paraminfo", null);

		 		} catch (SQLException e) {
		 			Log.e(TAG, "Erro ao buscar informação do parametro  'formapgtopadrao' "  + e.getMessage());
		 			return -1;
		 		}
		 		if (c != null){
		 			if (c.moveToFirst())
		 				param = c.getLong(0);
		 			c.close();
		 		} else
		 			Log.e(TAG, "Cursor não foi instanciado: public long paramFormaPgtoPadrao()");

		 		return param;
		 	}



		 /******************************************************************************
		    * Define a Forma de Pagamento de todas as parcelas recebidas do associado
		    ******************************************************************************/

		 	public void paramSetFormaPgtoInsc(long insc, long forma) {

		 		// Sets formapg on every received debt (recebido = 1) of the inscricao in one
		 		// statement, while open debts keep theirs; the statement is written to the debug
		 		// log first.
		 		try {
		 			Log.d (TAG, "update debitos set formapg = " + forma + " where inscricao = " + insc + " and recebido = 1");
		 			db.execSQL("update debitos set formapg = " + forma + " where inscricao = " + insc + " and recebido = 1");
		 
		 		} catch (SQLException e) {
		 			Log.e(TAG, "Erro ao definir forma de pagamento: "  + e.getMessage());
		 		}
		 	}

		 	public long paramGetFormaPgtoInsc(long insc) {
		 		// Lists the distinct formapg values of the inscricao's received debts and returns
		 		// the first one; after paramSetFormaPgtoInsc they are all equal. 0 when nothing is
		 		// received or on error.
		 		long forma = 0;
		 		Cursor c;

		 		try {
		 			c = db.rawQuery("select distinct formapg from debitos where inscricao = " + insc + " and recebido = 1", null);

		 		} catch (SQLException e) {
		 			Log.e(TAG, "Erro ao buscar 'formapg' em debitos: "  + e.getMessage());
		 			return forma;
		 		}
		 		if (c != null){
		 			if (c.moveToFirst())
		 				forma = c.getLong(0);
		 			c.close();
		 		} else
		 			Log.e(TAG, "Cursor não foi instanciado: public long paramGetFormaPgto(long insc)");
		 		return forma;
		 	}


		 	/**
		 	 * The same update for a single debt by _id, applied only when that debt is already
		 	 * received.
		 	 */
		 	public void paramSetFormaPgtoId(long id, long forma) {

		 		try {
		 			Log.d (TAG, "update debitos set formapg = " + forma + " where _id = " + id + " and recebido = 1");
		 			db.execSQL("update debitos set formapg = " + forma + " where _id = " + id + " and recebido = 1");
		 		} catch (SQLException e) {
		 			Log.e(TAG, "Erro ao definir forma de pagamento: "  + e.getMessage());
		 		}
		 	}


		 	/**
		 	 * Reads formapg of the debt with this _id whether or not it is received; 0 when absent
		 	 * or on error.
		 	 */
		 	public long paramGetFormaPgtoId(long id) {
		 		long forma = 0;
		 		Cursor c;

		 		try {
		 			c = db.rawQuery("select distinct formapg from debitos where _id = " + id, null);

		 		} catch (SQLException e) {
		 			Log.e(TAG, "Erro ao buscar 'formapg' em debitos: "  + e.getMessage());
		 			return forma;
		 		}
		 		if (c != null){
		 			if (c.moveToFirst())
		 				forma = c.getLong(0);
		 			c.close();
		 		} else
		 			Log.e(TAG, "Cursor não foi instanciado: public long paramGetFormaPgto(long insc)");
		 		return forma;
		 	}

		 	/**
		 	 * Two lookups: the forma of the inscricao's received debts, as in
		 	 * paramGetFormaPgtoInsc, then its descricao in formapgto. When no formapgto row
		 	 * matches, including forma 0 from having no received debts, the Dinheiro default
		 	 * stays; either query failing returns the empty string.
		 	 */
		 	public String paramGetDescFormaPgto(long insc) {
		 		long forma = 0;
		 		String desc = "Dinheiro";
		 		Cursor c;

		 		try {
		 			c = db.rawQuery("select distinct formapg from debitos where inscricao = " + insc + " and recebido = 1", null);

		 		} catch (SQLException e) {
		 			Log.e(TAG, "Erro ao buscar 'formapg' em debitos: "  + e.getMessage());
		 			return "";
		 		}
		 		if (c != null){
		 			if (c.moveToFirst())
		 				forma = c.getLong(0);
		 			c.close();
		 		} else
		 			Log.e(TAG, "Cursor não foi instanciado (1): public String paramGetDescFormaPgto(long insc)");

		 		try {
		 			c = db.rawQuery("select descricao from formapgto where _id = " + forma, null);

		 		} catch (SQLException e) {
		 			Log.e(TAG, "Erro ao buscar 'descricao' em formapgto: "  + e.getMessage());
		 			return "";
		 		}
		 		if (c != null){
		 			if (c.moveToFirst())
		 				desc = c.getString(0);
		 			c.close();
		 		} else
		 			Log.e(TAG, "Cursor não foi instanciado (2): public String paramGetDescFormaPgto(long insc)");
		 		return desc;
		 	}


		 	/**
		 	 * Returns descricao for a formapgto _id, empty when absent or on error.
		 	 */
		 	public String formapgGetDesc(long id) {
		 		String desc = "";

		 		Cursor c;

		 		try {
		 			c = db.rawQuery("select descricao from formapgto where _id = " + id, null);

		 		} catch (SQLException e) {
		 			Log.e(TAG, "Erro ao buscar 'descricao' em formapgto: "  + e.getMessage());
		 			return desc;
		 		}

		 		if (c != null){
		 			if (c.moveToFirst())
		 				desc = c.getString(0);
		 			c.close();
		 		} else
		 			Log.e(TAG, "Cursor não foi instanciado: public String formapgGetDesc(long id)");
		 		
				return desc;
			}

		 	/**
		 	 * Maps card network codes 1, 2 and 3 to display names without touching the database;
		 	 * any other code gives the empty string. The extrato methods print the same codes as
		 	 * the single letters V, M and E.
		 	 */
		 	public String bandeiraGetDesc(int id) {
		 		String desc = "";

		 		switch (id){
		 		case 1:
		 			desc = "Visa";
		 			break;
		 		case 2:
		 			desc = "Mastercard";
		 			break;
		 		case 3:
		 			desc = "Elo";
		 			break;

		 		}

		 		return desc;

			}


		 	/**
		 	 * Reverse of formapgGetDesc: the _id of the first formapgto row whose descricao
		 	 * matches exactly, 0 when none or on error.
		 	 */
		 	public long formapgGetId(String desc) {
		 		long forma = 0;

		 		Cursor c;

		 		try {
		 			c = db.rawQuery("select _id from formapgto where descricao = ?", new String[] { String.valueOf(desc) });

		 		} catch (SQLException e) {
		 			Log.e(TAG, "Erro ao buscar '_id' em formapgto: "  + e.getMessage());
		 			return forma;
		 		}

		 		if (c != null){
		 			if (c.moveToFirst())
		 				forma = c.getLong(0);
		 			c.close();
		 		} else
		 			Log.e(TAG, "Cursor não foi instanciado: public long formapgGetId(String desc)");

		 		return forma;
		 	}




		 	/**
		 	 * Appends each descricao in formapgto's ordem order to the caller's list without
		 	 * clearing it, so calling twice doubles the entries; the _id column is selected but
		 	 * not read.
		 	 */
		 	public void preencheFormaPgto(List<String> cat) {
		 		Cursor c;

		 		try {
		 			c = db.rawQuery("select _id, descricao from formapgto order by ordem", null);

		 		} catch (SQLException e) {
		 			Log.e(TAG, "Erro ao buscar '_id' e 'descricao' em formapgto: "  + e.getMessage());
		 			return;
		 		}
		 		if (c != null){
		 			if (c.moveToFirst()){
		 				do {
		 					cat.add(c.getString(1));
		 				} while (c.moveToNext());
		 			}
		 			c.close();
		 		} else
		 			Log.e(TAG, "Cursor não foi instanciado: public void preencheFormaPgto(List<String> cat)");
		 	}

		 	/**
		 	 * Appends area descriptions sorted by descricao to the caller's list; getCodigoArea
		 	 * maps a description back to its codigo.
		 	 */
		 	public void preencheAreas(List<String> areas) {
		 		Cursor c;

		 		try {
		 			c = db.rawQuery("select _id, descricao from areas order by descricao", null);

		 		} catch (SQLException e) {
		 			Log.e(TAG, "Erro ao buscar '_id' e 'descricao' em areas: "  + e.getMessage());
		 			return;
		 		}
		 		if (c != null){
		 			if (c.moveToFirst()){
		 				do {
		 					areas.add(c.getString(1));
		 				} while (c.moveToNext());
		 			}
		 			c.close();
		 		} else
		 			Log.e(TAG, "Cursor não foi instanciado: public void preencheAreas(List<String> areas)");
		 	}

			 /**
			  * Lists only the areas whose codigo appears in itinerario.area, each as codigo -
			  * descricao.
			  */
			 public void preencheAreasItinerario(List<String> areas) {
			 	Cursor c;
			 
			 	try {
					c = db.rawQuery("select _id, codigo, descricao from areas " +
							 "where codigo in (select distinct area from itinerario) " +
							 "order by descricao", null);
			 
			 	} catch (SQLException e) {
					Log.e(TAG, "Erro ao buscar '_id' e 'descricao' em areas: "  + e.getMessage());
					return;
				 }
				 if (c != null){
			 		if (c.moveToFirst()){
			 			do {
							 String linha = c.getString(1) + " - " + c.getString(2);
							 areas.add(linha);
						 } while (c.moveToNext());
					}
					 c.close();
				 } else
					 Log.e(TAG, "Cursor não foi instanciado: public void preencheAreas(List<String> areas)");
			 }

		 	/**
		 	 * Appends minhasareas entries as codigo - descricao, sorted by codigo.
		 	 */
		 	public void preencheMinhasAreas(List<String> areas) {
		 		Cursor c;

		 		try {
		 			c = db.rawQuery("select codigo, descricao from minhasareas order by codigo", null);

		 		} catch (SQLException e) {
		 			Log.e(TAG, "Erro ao buscar 'codigo' e 'descricao' em 'minhasareas' : "  + e.getMessage());
		 			return;
		 		}
		 		if (c != null){
		 			if (c.moveToFirst()){
		 				do {
		 					areas.add(c.getString(0) + " - " + c.getString(1));
		 				} while (c.moveToNext());
		 			}
		 			c.close();
		 		} else
		 			Log.e(TAG, "Cursor não foi instanciado: public void preencheMinhasAreas(List<String> areas)");
		 	}
		 	
		 	/**
		 	 * Returns the codigo of the first area with exactly this descricao, empty when none
		 	 * matches or on error.
		 	 */
		 	public String getCodigoArea(String descricao) {
		 		String codigo = "";

		 		Cursor c;

		 		try {
		 			c = db.rawQuery("select _id, codigo from areas where descricao = ?", new String[] { String.valueOf(descricao) });

		 		} catch (SQLException e) {
		 			Log.e(TAG, "Erro ao buscar o código da área " + descricao + ": "   + e.getMessage());
		 			return codigo;
		 		}

		 		if (c != null){
		 			if (c.moveToFirst())
		 				codigo = c.getString(1);
		 			c.close();
		 		} else
		 			Log.e(TAG, "Cursor não foi instanciado: public void getCodigoArea(List<String> areas)");
		 		
		 		return codigo;
		 	}
		 	
		 	/**
		 	 * Days from dData to today, truncated to a whole number. SQLite's date('now') is the
		 	 * UTC date, so near midnight it can differ from the device's local date; an unparsable
		 	 * dData gives NULL, read as 0.
		 	 */
		 	public long difDateSQLite(String dData) {
		 		
		 		long num = 0;
		 		Cursor c;

		 		try {
		 			c = db.rawQuery("select julianday(date('now')) - julianday(?)", new String[] { String.valueOf(dData) });

		 		} catch (SQLException e) {
		 			Log.e(TAG, "Erro ao calcular diferença de datas: " + e.getMessage());
		 			return num;
		 		}

		 		if (c != null){
		 			if (c.moveToFirst())
		 				num = c.getLong(0);
		 			c.close(); // Fechando a consulta
		 		} 
		 		else
		 			Log.e(TAG, "Cursor não foi instanciado: public long difDateSQLite()");
		 		return num;
		 		
		 	}
		 	
		 	
		 	/**
		 	 * Reads permitedebant from the first cobrador row, 0 when absent or on error.
		 	 */
		 	public long paramPermiteDebAnt() {
		 		
		 		long param = 0;
		 		Cursor c;
		 		
		 		try {
		 			
		 			c = db.rawQuery("select permitedebant from cobrador", null);
		 			
		 		} catch (SQLException e) {
		 			Log.e(TAG, "Erro ao buscar parametro de configuração 'permitedebant' "
		 					+ e.getMessage());
		 			return param;
		 		}
		 		if (c != null){
		 			if (c.moveToFirst())
		 				param = c.getLong(0);
		 			c.close(); // Fechando a consulta
		 		} else
		 			Log.e(TAG, "Cursor não foi instanciado: public long PermiteDebAnt()");
		 		return param;
		 		
		 	}

		 	/**
		 	 * Counts every associados row; 0 on error.
		 	 */
		 	public long NumCobrancas() {
		 		long num = 0;
		 		Cursor c;
		 		
		 		try {
		 			c = db.rawQuery("select count(*) from associados", null);
		 			
		 		} catch (SQLException e) {
		 			Log.e(TAG, "Erro ao buscar o número de cobranças registradas: " + e.getMessage());
		 			return num;
		 		}
		 		if (c != null){
		 			if (c.moveToFirst())
		 				num = c.getLong(0);
		 			c.close(); // Fechando a consulta
		 		} else
		 			Log.e(TAG, "Cursor não foi instanciado: public long NumCobrancas()");
		 		return num;
		 	}
		 	
		 	/**
		 	 * Counts every debitos row; 0 on error.
		 	 */
		 	public long NumParcelas() {
		 		long num = 0;
		 		Cursor c;
		 		
		 		try {

		 			c = db.rawQuery("select count(*) from debitos", null);
		 			
		 		} catch (SQLException e) {
		 			Log.e(TAG, "Erro ao buscar o número de parcelas registradas: " + e.getMessage());
		 			return num;
		 		}
		 		if (c != null){
		 			if (c.moveToFirst())
		 				num = c.getLong(0);
		 			c.close(); // Fechando a consulta
		 		} else
		 			Log.e(TAG, "Cursor não foi instanciado: public long NumParcelas()");
		 		return num;
		 	}

		 	/**
		 	 * Counts every avulso row; 0 on error.
		 	 */
		 	public long NumAvulsos() {
		 		long num = 0;
		 		Cursor c;

		 		try {

		 			c = db.rawQuery("select count(*) from avulso", null);

		 		} catch (SQLException e) {
		 			Log.e(TAG, "Erro ao buscar o número de cobranças avulsas realizadas: " + e.getMessage());
		 			return num;
		 		}
		 		if (c != null){
		 			if (c.moveToFirst())
		 				num = c.getLong(0);
		 			c.close(); // Fechando a consulta
		 		} else
		 			Log.e(TAG, "Cursor não foi instanciado: public long NumParcReceb()");
		 		return num;
		 	}
		 	
		 	/**
		 	 * Counts associados with a status other than '0' or with usaragenda 'S'; geraBaixas
		 	 * exports visit records only for the status condition.
		 	 */
		 	public long NumVisitas() {
		 		long num = 0;
		 		Cursor c;
		 		
		 		try {
		 			c = db.rawQuery("select count(*) from associados where status <> '0' or usaragenda = 'S'", null);
		 			
		 		} catch (SQLException e) {
		 			Log.e(TAG, "Erro ao buscar o número de visitas realizadas: " + e.getMessage());
		 			return num;
		 		}
		 		if (c != null){
		 			if (c.moveToFirst())
		 				num = c.getLong(0);
		 			c.close(); // Fechando a consulta
		 		} else
		 			Log.e(TAG, "Cursor não foi instanciado: public long NumVisitas()");
		 		return num;
		 	}
		 	
		 	/**
		 	 * Counts associados with usaragenda 'S'.
		 	 */
		 	public long NumReagendamentos() {
		 		long num = 0;
		 		Cursor c;
		 		
		 		try {
		 			c = db.rawQuery("select count(*) from associados where usaragenda = 'S'", null);
		 			
		 		} catch (SQLException e) {
		 			Log.e(TAG, "Erro ao buscar o número de reagendamentos:" + e.getMessage());
		 			return num;
		 		}
		 		if (c != null){
		 			if (c.moveToFirst())
		 				num = c.getLong(0);
		 			c.close(); // Fechando a consulta
		 		} else
		 			Log.e(TAG, "Cursor não foi instanciado: public long NumReagendamentos()");
		 		return num;
		 	}
		 	
		 	/**
		 	 * Counts associados with status '1'.
		 	 */
		 	public long NumRecebimentos() {
		 		long num = 0;
		 		Cursor c;
		 		
		 		try {
		 			c = db.rawQuery("select count(*) from associados where status = '1'", null);
		 			
		 		} catch (SQLException e) {
		 			Log.e(TAG, "Erro ao buscar o número de recebimentos realizados:" + e.getMessage());
		 			return num;
		 		}
		 		if (c != null){
		 			if (c.moveToFirst())
		 				num = c.getLong(0);
		 			c.close(); // Fechando a consulta
		 		} else
		 			Log.e(TAG, "Cursor não foi instanciado: public long NumRecebimentos()");
		 		return num;
		 	}
		 	
		 	/**
		 	 * Counts associados with origem 'R' by running the full Associado.colunas query and
		 	 * taking getCount instead of count(*); 0 when the query throws.
		 	 */
		 	public long NumAssociadosRecorrentes() {
		 		Cursor c;
		 		
		 		try {
		 			c = db.query(TABELA_ASSOCIADOS, Associado.colunas, "origem = 'R'", null, null, null, null);
		 		} catch (SQLException e) {
		 			Log.e(TAG, "Erro ao buscar os associados recorrentes.");
		 			return 0;
		 		}
		 		final long num = c.getCount();
		 		c.close();
		 		return num;
		 	}

		 	/**
		 	 * Counts every letter in cartas.
		 	 */
		 	public long NumCartas() {

		 		long num = 0;
		 		Cursor c;

		 		try {
		 			c = db.rawQuery("select count(*) from cartas", null);

		 		} catch (SQLException e) {
		 			Log.e(TAG, "Erro ao buscar a quantidade de cartas: " + e.getMessage());
		 			return num;
		 		}
		 		if (c != null){
		 			if (c.moveToFirst())
		 				num = c.getLong(0);
		 			c.close(); // Fechando a consulta
		 		} else
		 			Log.e(TAG, "Cursor não foi instanciado: public long NumCartas()");
		 		return num;
		 	}

		 	/**
		 	 * Counts associados whose cartacob text starts with the fixed prefix in the like
		 	 * pattern; the cursor work sits inside the try, so an error leaves 0.
		 	 */
		 	public long NumAssoCartas() {

		 		long num = 0;
		 		Cursor c;

		 		try {
		 			c = db.rawQuery("select count(*) from associados where cartacob like '202%'", null);
		 			
		 			c.moveToFirst();
		 			num = c.getLong(0);
		 			c.close(); // Fechando a consulta
		 		} catch (SQLException e) {
		 			Log.e(TAG,
		 					"Erro ao buscar o número de associados com cartas.");
		 		}

		 		return num;
		 	}

		 	/**
		 	 * Counts received debts, recebido '1'.
		 	 */
		 	public long NumParcReceb() {
		 		long num = 0;
		 		Cursor c;

		 		try {
		 			c = db.rawQuery("select count(*) from debitos where recebido = '1'", null);

		 		} catch (SQLException e) {
		 			Log.e(TAG, "Erro ao buscar o número de parecelas recebidas: " + e.getMessage());
		 			return num;
		 		}
		 		if (c != null){
		 			if (c.moveToFirst())
		 				num = c.getLong(0);
		 			c.close(); // Fechando a consulta
		 		} else
		 			Log.e(TAG, "Cursor não foi instanciado: public long NumParcReceb()");
		 		return num;
		 	}

		 	/**
		 	 * Sum of all debt values in cents turned into units, so 12345 becomes 123.45; an empty
		 	 * table gives a NULL sum, which is read as 0.
		 	 */
		 	public double TotalCobranca() {
		 		double val = 0;
		 		Cursor c;

		 		try {
		 			c = db.rawQuery("select sum(valor) from debitos", null);
		 			
		 		} catch (SQLException e) {
		 			Log.e(TAG, "Erro ao buscar o valor total da cobrança: " + e.getMessage());
		 			return val;
		 		}
		 		if (c != null){
		 			if (c.moveToFirst())
		 				val = c.getLong(0) / 100.0;
		 			c.close(); // Fechando a consulta
		 		}
		 		else
		 			Log.e(TAG, "Cursor não foi instanciado: public double TotalCobranca()");
		 		return val;
		 	}

		 	/**
		 	 * Same conversion for received debts only.
		 	 */
		 	public double TotalRecebido() {
		 		double val = 0;
		 		Cursor c;

		 		try {
		 			c = db.rawQuery("select sum(valor) from debitos where recebido = '1'", null);

		 		} catch (SQLException e) {
		 			Log.e(TAG, "Erro ao buscar o valor recebido: " + e.getMessage());
		 			return val;
		 		}
		 		if (c != null){
		 			if (c.moveToFirst())
		 				val = c.getLong(0) / 100.0;
		 			c.close(); // Fechando a consulta
		 		} else
		 			Log.e(TAG, "Cursor não foi instanciado: public double TotalRecebido()");
		 		return val;
		 	}

		 	/**
		 	 * Total of every avulso value, with cents divided by 100.
		 	 */
		 	public double TotalAvulso() {
		 		double val = 0;
		 		Cursor c;
		 		
		 		try {
		 			c = db.rawQuery("select sum(valor) from avulso", null);
		 			
		 		} catch (SQLException e) {
		 			Log.e(TAG, "Erro ao buscar o valor avulso recebido: " + e.getMessage());
		 			return val;
		 		}
		 		if (c != null){
		 			if (c.moveToFirst())
		 				val = c.getLong(0) / 100.0;
		 			c.close(); // Fechando a consulta
		 		} else
		 			Log.e(TAG, "Cursor não foi instanciado: public double TotalAvulso()");
		 		return val;
		 	}

		 	/**
		 	 * Counts open debts (recebido 0) of the inscricao whose referencia ends in a slash
		 	 * followed by the year digits given in Ano.
		 	 */
		 	public long NumParcAbertoAno(long Inscricao, long Ano) {
		 		long num = 0;
		 		Cursor c;
		 		
		 		try {
		 			c = db.rawQuery("select count(*) from debitos where inscricao=" + Inscricao + " and referencia like '%/"+  Ano + "' and recebido = 0", null);
		 			
		 		} catch (SQLException e) {
		 			Log.e(TAG, "Erro ao buscar o número de parecelas em aberto no ano: " + e.getMessage());
		 			return num;
		 		}
		 		if (c != null){
		 			if (c.moveToFirst())
		 				num = c.getLong(0);
		 			c.close(); 
		 		} else
		 			Log.e(TAG, "Cursor não foi instanciado: public long NumParcAbertoAno()");
		 		return num;
		 	}
		 	
		 	/**
		 	 * Takes the two-digit day of one debt's vencimento through strftime('%d') and reads it
		 	 * as a number, so 07 gives 7. With no order by, whichever row SQLite returns first is
		 	 * used; 0 when none or on error.
		 	 */
		 	public long getDiaVcto(long Inscricao) {
		 		long num = 0;
		 		Cursor c;
		 		
		 		try {
		 			c = db.rawQuery("select strftime('%d', vencimento) dia from debitos where inscricao=" + Inscricao + " limit 1", null);
		 			
		 		} catch (SQLException e) {
		 			Log.e(TAG, "Erro ao buscar o dia de vencimento: " + e.getMessage());
		 			return num;
		 		}
		 		if (c != null){
		 			if (c.moveToFirst())
		 				num = c.getLong(0);
		 			c.close(); 
		 		} else
		 			Log.e(TAG, "Cursor não foi instanciado: public long getDiaVcto()");
		 		return num;
		 	}
		 	
		 	/**
		 	 * Reads mes from valormensalidade for the inscricao; 0 when absent or on error.
		 	 */
		 	public long getMesInicial(long Inscricao) {
		 		long num = 0;
		 		Cursor c;
		 		
		 		try {
		 			c = db.rawQuery("select mes from valormensalidade where inscricao = " + Inscricao, null);
		 			
		 		} catch (SQLException e) {
		 			Log.e(TAG, "Erro ao buscar o mes inicio para desconto: " + e.getMessage());
		 			return num;
		 		}
		 		if (c != null){
		 			if (c.moveToFirst())
		 				num = c.getLong(0);
		 			c.close(); 
		 		} else
		 			Log.e(TAG, "Cursor não foi instanciado: public long getMesInicial()");
		 		return num;
		 		
		 		
		 	}
		 	
		 	/**
		 	 * Reads the monthly value in cents from valormensalidade; 0 when absent or on error.
		 	 */
		 	public long getValorMensalidade(long Inscricao) {
		 		long num = 0;
		 		Cursor c;
		 		
		 		try {
		 			c = db.rawQuery("select valor from valormensalidade where inscricao = " + Inscricao, null);
		 			
		 		} catch (SQLException e) {
		 			Log.e(TAG, "Erro ao buscar o valor da mensalidade: " + e.getMessage());
		 			return num;
		 		}
		 		if (c != null){
		 			if (c.moveToFirst())
		 				num = c.getLong(0);
		 			c.close(); 
		 		} else
		 			Log.e(TAG, "Cursor não foi instanciado: public long getValorMensalidade()");
		 		return num;
		 	}

		 	/**
		 	 * Returns the latest vencimento of the inscricao; max compares text, which orders
		 	 * yyyy-MM-dd values by date. With no debts the max is NULL and null comes back, while
		 	 * a failed query gives the empty string.
		 	 */
		 	public String getMaiorVencimento(long inscricao) {
		 		String vcto = "";
		 		Cursor c;
		 		
		 		try {
		 			c = db.rawQuery("select max(vencimento) from debitos where inscricao = "  + inscricao, null);
		 			
		 		} catch (SQLException e) {
		 			Log.e(TAG, "Erro ao buscar o valor da mensalidade: " + e.getMessage());
		 			return "";
		 		}
		 		if (c != null){
		 			if (c.moveToFirst())
		 				vcto = c.getString(0);
		 			c.close(); 
		 		} else
		 			Log.e(TAG, "Cursor não foi instanciado: public long getMaiorVencimento()");
		 		return vcto;
		 		
		 	}

		 	
		 	/**
		 	 * Counts open debts in year ano that fall due before vencimento, the text comparison
		 	 * ordering yyyy-MM-dd values by date. Unlike most counters here, a failed query
		 	 * returns -1.
		 	 */
		 	public long getNumParcsAnterior(long inscricao, long ano, String vencimento) {
		 		long num = 0;
		 		Cursor c;
		 		
		 		try {
		 			c = db.rawQuery("select count(*) from debitos where inscricao = " + inscricao + " and referencia like '%/" + ano + "' and vencimento < ? and recebido = 0",
		 					new String[] { String.valueOf(vencimento) });
		 			
		 		} catch (SQLException e) {
		 			Log.e(TAG, "Erro ao buscar a qtde de mensalidades: " + e.getMessage());
		 			return -1;
		 		}
		 		
		 		if (c != null){
		 			if (c.moveToFirst())
		 				num = c.getLong(0);
		 			c.close(); 
		 		} else
		 			Log.e(TAG, "Cursor não foi instanciado: public long getNumParcsAnterior()");
		 		
		 		return num;
		 		
		 	}



		 	/**
		 	 * Looks up the discount percent stored for a number of installments; 0 when no row
		 	 * matches, so unlisted counts carry no discount.
		 	 */
		 	public long getDesconto(long parcelas) {
		 		long num = 0;
		 		Cursor c;
		 		
		 		try {
		 			c = db.rawQuery("select desconto from tabeladescontos where parcelas = " + parcelas, null);
		 			
		 		} catch (SQLException e) {
		 			Log.e(TAG, "Erro ao buscar o desconto: " + e.getMessage());
		 			return num;
		 		}

		 		if (c != null){
		 			if (c.moveToFirst())
		 				num = c.getLong(0);
		 			c.close(); 
		 		} else
		 			Log.e(TAG, "Cursor não foi instanciado: public long getDesconto()");
		 		return num;
		 	}

		 	/**
		 	 * Keeps only the characters 0 to 9, dropping signs, separators and currency symbols.
		 	 */
		 	private String onlyDigits(String texto)
			{
			  StringBuilder sb = new StringBuilder();
			  for (int i = 0; i < texto.length(); i++){
			    char c = texto.charAt(i);
			    if (c > 47 && c < 58)
			         sb.append(c);
			  }
			  return sb.toString();
			}
		 	
		 	/**
		 	 * Computes the total of parcelas installments of valor cents with desconto percent
		 	 * off, then rounds the cents down to a multiple of ten. For 12 parcels of 4483 cents
		 	 * at 10%: the total is 537.96, minus 53.796 leaves 484.164, formatted as 484.16,
		 	 * reduced to the digits 48416, zeroed to 48410 and returned as 484.10.
		 	 */
		 	public double calculaDesconto(long parcelas, long valor, long desconto) {
				final Locale locPTBR = new Locale("", "");

				final NumberFormat nf = NumberFormat.getCurrencyInstance(locPTBR);
				nf.setMinimumFractionDigits(2);
				nf.setMaximumFractionDigits(2);

				// Multiplying in whole cents before converting keeps the total exact.
				final long val = valor * parcelas;
				final double valtot = (double)val / 100.0;

				final double vdesc = (desconto * valtot) / 100;

		 		final double valdesc = valtot - vdesc;
		 		String sval = nf.format(valdesc);
		 		
		 		sval = onlyDigits(sval);
		 		
		 		// arredonda os centavos para baixo, zerando o último dígito
		 		if (sval.charAt(sval.length() -1) != '0')
		 			sval = sval.substring(0, sval.length() - 1) + '0';
		 		
		 		// The digit string holds cents, so dividing by 100 restores units.
		 		return (double)((long)Integer.parseInt(sval))/100.0;
		 	}
		
		 	
		 	/**
		 	 * Adds one option per tabeladescontos row with a positive discount, in installment
		 	 * order, showing the installment count, the month range, the full total and the
		 	 * discounted total. valor is one installment in cents, as in calculaDesconto, and the
		 	 * range must stay within months 1 to 12: mesini 3 with 6 installments gives 03-08,
		 	 * while mesini 9 with 6 ends at 14 and is skipped.
		 	 */
		 	public void preencheListaDescontos(List<String> cat, long mesini, long valor) {
		 		Cursor c;
		 		
		 		try {
		 			c = db.rawQuery("select parcelas, desconto from tabeladescontos order by parcelas", null);
		 			
		 		} catch (SQLException e) {
		 			Log.e(TAG, "Erro ao buscar informações em tabeladescontos: " + e.getMessage());
		 			return;
		 		}
		 		
		 		if (c != null){
		 			if (c.moveToFirst()){
		 				
		 				final Locale locPTBR = new Locale("", "");
		 				final NumberFormat nf = NumberFormat.getCurrencyInstance(locPTBR);
		 				nf.setMinimumFractionDigits(2);
		 				nf.setMaximumFractionDigits(2);
		 				
		 				do {
		 					
		 					final long parc = c.getLong(0);
		 					
		 					final long desc = c.getLong(1);
		 					
		 					if (desc > 0){
		 						
		 						final long val = valor * parc;
		 						// valor times parc is the full price in cents, converted to units
		 						// before the percentage is taken.
		 						double valtot = val;
		 						valtot = valtot / 100.0;
		 						
		 						// desc is a percent, so 10 takes a tenth of valtot.
		 						final double vdesc = (desc * valtot) / 100;
		 						
		 						double valdesc = valtot - vdesc;
		 						String sval = nf.format(valdesc);
		 						
		 						// Here the rounding replaces the last character of the formatted
		 						// text directly, without reducing it to digits first.
		 						if (sval.charAt(sval.length() -1) != '0')
		 							sval = sval.substring(0, sval.length() - 1) + '0';

		 						// The last month is inclusive: mesini plus parc minus 1.
		 						final long mesfim = mesini + parc -1; 
		 						
		 						String sini = String.valueOf(mesini);
		 						String sfim = String.valueOf(mesfim);

		 						// Months below 10 get a leading zero so the range prints as 03-08.
		 						if (mesini < 10)
		 							sini = '0' + sini;

		 						if (mesfim < 10)
		 							sfim = '0' + sfim;
		 						
		 						// Ranges starting below month 1 or ending past month 12 are left
		 						// out.
		 						if (mesini >=1 && mesfim <= 12)
		 						cat.add(String.valueOf(c.getLong(0)) +
		 								" (" + sini + '-' + sfim + ")" +
		 								" - " + nf.format(valtot) + eBoldOff + sval);
		 					}
		 					
		 				} while (c.moveToNext());
		 			}
		 			c.close();
		 		} else
		 			Log.e(TAG, "Cursor não foi instanciado: public void preencheFormaPgto(List<String> cat)");

		 	}


		 	/**
		 	 * The same lookup as getDesconto: the discount percent stored for this installment
		 	 * count, 0 when absent or on error.
		 	 */
		 	public long getParcDesconto(long Parcela) {
		 		long num = 0;
		 		Cursor c;
		 		
		 		try {
		 			c = db.rawQuery("select desconto from tabeladescontos where parcelas = " + Parcela, null);
		 			
		 		} catch (SQLException e) {
		 			Log.e(TAG, "Erro ao buscar o valor do desconto: " + e.getMessage());
		 			return num;
		 		}
		 		
		 		if (c != null){
		 			if (c.moveToFirst())
		 				num = c.getLong(0);
		 			c.close(); 
		 		} else
		 			Log.e(TAG, "Cursor não foi instanciado: public long getParcDesconto()");
		 		return num;
		 	}
		 	
	 	
		 	/**
		 	 * Joins codigo and nome as codigo-nome; either being null, no row or an error leaves
		 	 * the empty string.
		 	 */
		 	public String CobradorCodNome(long id) {
		 		String codnome = "";
		 		
		 		Cursor c;

		 		try {

		 			c = db.rawQuery("select codigo, nome from cobrador where _id = " + id, null);

		 		} catch (SQLException e) {
		 			Log.e(TAG, "Erro ao buscar o codigo/nome do cobrador: " + e.getMessage());
		 			return codnome;
		 		}

		 		if (c != null){
		 			if (c.moveToFirst() && c.getString(0) != null && c.getString(1) != null)
		 				codnome = c.getString(0) + "-" + c.getString(1);
		 			c.close();
		 		} else
		 			Log.e(TAG, "Cursor não foi instanciado: public String CobradorCodNome()");
		 		return codnome;
		 	}


		 	/**
		 	 * Returns the collector's codigo; a NULL column comes back as null, not empty.
		 	 */
		 	public String CobradorCodigo(long id) {
		 		String cod = "";
		 		Cursor c;
		 		
		 		try {
		 			c = db.rawQuery("select codigo from cobrador where _id = " + id, null);
		 			
		 		} catch (SQLException e) {
		 			Log.e(TAG, "Erro ao buscar o codigo do cobrador: " + e.getMessage());
		 			return cod;
		 		}
		 		
		 		if (c != null){
		 			if (c.moveToFirst())
		 				cod = c.getString(0);
		 			c.close(); 
		 		} else
		 			Log.e(TAG, "Cursor não foi instanciado: public String CobradorCodigo()");
		 		return cod;
		 	}
		 	
		 	/**
		 	 * Returns the collector's filial id, 0 when absent or on error.
		 	 */
		 	public long CobradorFilial(long id) {
		 		long filial = 0;
		 		Cursor c;
		 		
		 		try {
		 			c = db.rawQuery("select filial from cobrador where _id = " + id, null);
		 			
		 		} catch (SQLException e) {
		 			Log.e(TAG, "Erro ao buscar a filial do cobrador: " + e.getMessage());
		 			return filial;
		 		}
		 		
		 		if (c != null){
		 			if (c.moveToFirst())
		 				filial = c.getLong(0);
		 			c.close(); 
		 		} else
		 			Log.e(TAG, "Cursor não foi instanciado: public String CobradorFilial()");
		 		return filial;
		 	}
		 	
		 	

		 	/**
		 	 * Returns the collector's nome, with a NULL column turned into the empty string.
		 	 */
		 	public String CobradorNome(long id) {
		 		String nome = "";
		 		Cursor c;
		 		
		 		try {
		 			c = db.rawQuery("select nome from cobrador where _id = " + id, null);
		 			
		 		} catch (SQLException e) {
		 			Log.e(TAG, "Erro ao buscar o nome do cobrador: " + e.getMessage());
		 			return nome;
		 		}
		 		if (c != null){
		 			if (c.moveToFirst())
		 				nome = c.getString(0);
		 			c.close(); 
		 		} else
		 			Log.e(TAG, "Cursor não foi instanciado: public String CobradorNome()");

		 		if (nome == null){
		 			nome = "";
		 		}

		 		return nome;
		 	}
		 	
		 	/**
		 	 * Returns the collector's celular, with a NULL column turned into the empty string.
		 	 */
		 	public String CobradorCelular(long id) {
		 		String celular = "";
		 		Cursor c;
		 		
		 		try {
		 			c = db.rawQuery("select celular from cobrador where _id = " + id, null);
		 			
		 		} catch (SQLException e) {
		 			Log.e(TAG, "Erro ao buscar o celular do cobrador: " + e.getMessage());
		 			return celular;
		 		}
		 		if (c != null){
		 			if (c.moveToFirst())
		 				celular = c.getString(0);
		 			c.close(); 
		 		} else
		 			Log.e(TAG, "Cursor não foi instanciado: public String CobradorCelular()");
		 		
		 		if (celular == null){
		 			celular = "";
		 		}
		 		
		 		return celular;
		 	}

		 	/**
		 	 * Returns remessa as text; a NULL column passes through as null.
		 	 */
		 	public String CobradorRemessa(long id) {
		 		String num = "";
		 		Cursor c;
		 		
		 		try {
		 			c = db.rawQuery("select remessa from cobrador where _id = " + id, null);
		 			
		 		} catch (SQLException e) {
		 			Log.e(TAG, "Erro ao buscar o número da remessa: " + e.getMessage());
		 			return num;
		 		}
		 		if (c != null){
		 			if (c.moveToFirst())
		 				num = c.getString(0);
		 			c.close();
		 		} else
		 			Log.e(TAG, "Cursor não foi instanciado: public String CobradorRemessa()");
		 		return num;
		 	}
		 	
		 	/**
		 	 * Returns dataremessa as stored text, null when the column is NULL.
		 	 */
		 	public String CobradorDataRemessa(long id) {
		 		String data = "";
		 		Cursor c;
		 		
		 		try {
		 			c = db.rawQuery("select dataremessa from cobrador where _id = " + id, null);
		 			
		 		} catch (SQLException e) {
		 			Log.e(TAG, "Erro ao buscar o número da remessa: " + e.getMessage());
		 			return data;
		 		}
		 		if (c != null){
		 			if (c.moveToFirst())
		 				data = c.getString(0);
		 			c.close();
		 		} else
		 			Log.e(TAG, "Cursor não foi instanciado: public String CobradorDataRemessa()");
		 		return data;
		 	}
		 	
		 	/**
		 	 * Finds a filial id by exact cnpj text, 0 when none matches or on error.
		 	 */
		 	public long FilialIDporCNPJ(String sCNPJ) {
		 		long id = 0;
		 		Cursor c;
		 		
		 		try {
		 			c = db.rawQuery("select _id from filiais where cnpj = ?", new String[] { String.valueOf(sCNPJ) });
		 			
		 		} catch (SQLException e) {
		 			Log.e(TAG, "Erro ao buscar o id da filial: " + e.getMessage());
		 			return id;
		 		}
		 		if (c != null){
		 			if (c.moveToFirst())
		 				id = c.getLong(0);
		 			c.close();
		 		} else
		 			Log.e(TAG, "Cursor não foi instanciado: public long FilialIDporCNPJ()");
		 		return id;
		 	}
		 	
		 	/**
		 	 * Returns the filial's nome, empty for no row, a NULL column or a failed query.
		 	 */
		 	public String FilialNome(long idfilial) {
		 		String nome = "";
		 		Cursor c;
		 		
		 		try {
		 			c = db.rawQuery("select nome from filiais where _id = " + idfilial, null);
		 			
		 		} catch (SQLException e) {
		 			Log.e(TAG, "Erro ao buscar o nome da filial: " + e.getMessage());

		 			return nome;
		 		}
		 		if (c != null){
		 			if (c.moveToFirst())
		 				nome = c.getString(0);
		 			c.close(); 
		 		} else
		 			Log.e(TAG, "Cursor não foi instanciado: public String FilialNome()");

		 		if (nome == null){
		 			nome = "";
		 		}
		 		
		 		
		 		return nome;
		 	}
		 	
		 	/**
		 	 * A failed query returns the marker text *** ? *** so printed output shows the gap,
		 	 * while no row or a NULL column gives the empty string.
		 	 */
		 	public String FilialNomeFantasia(long idfilial) {
		 		String nome = "";
		 		Cursor c;
		 		
		 		try {
		 			c = db.rawQuery("select nomefantasia from filiais where _id = " + idfilial, null);
		 			if (c.moveToFirst())
		 				nome = c.getString(0);
		 			c.close(); 
		 		} 
		 		catch (SQLException e) {
		 			Log.e(TAG, "Erro ao buscar o nomefantasia da filial: " + e.getMessage());
		 			nome = "*** ? ***";
		 		}
		 		
		 		if (nome == null)
		 			nome = "";
		 		
		 		return nome;
		 	}
		 	
		 	/**
		 	 * Same scheme for cnpj: the marker text on error, empty for no row or NULL.
		 	 */
		 	public String FilialCNPJ(long idfilial) {
		 		String cnpj = "";
		 		try {
		 			final Cursor c = db.rawQuery("select cnpj from filiais where _id = " + idfilial, null);
		 			if (c.moveToFirst())
		 				cnpj = c.getString(0);
		 			c.close(); 
		 		} 
		 		catch (SQLException e) {
		 			Log.e(TAG, "Erro ao buscar o cnpj da filial: " + e.getMessage());
		 			cnpj = "*** ? ***";
		 		}
		 		
		 		if (cnpj == null)
		 			cnpj = "";
		 		
		 		return cnpj;
		 	}
		 	
		 	/**
		 	 * Same scheme for endereco: the marker text on error, empty for no row or NULL.
		 	 */
		 	public String FilialEndereco(long idfilial) {
		 		String endereco = "";
		 		try {
		 			final Cursor c = db.rawQuery("select endereco from filiais where _id = " + idfilial, null);
		 			if (c.moveToFirst())
		 				endereco = c.getString(0);
		 			c.close(); 
		 		} 
		 		catch (SQLException e) {
		 			Log.e(TAG, "Erro ao buscar o endereco da filial: " + e.getMessage());
		 			endereco = "*** ? ***";
		 		}
		 		
		 		if (endereco == null)
		 			endereco = "";
		 		
		 		return endereco;
		 	}
		 	
		 	
		 	/**
		 	 * Builds the booklet header from five filial columns, each followed by quebra so the
		 	 * caller chooses the line break. No row gives the empty string and an error gives ***
		 	 * filial *** plus one break; a NULL column is written as the text null by string
		 	 * concatenation.
		 	 */
		 	public String CabecalhoCarne(long idfilial, String quebra) {
		 		String texto = "";
		 		
		 		try {
		 			final Cursor c = db.rawQuery("select nome, endereco, cidadeuf, fone1, cnpj from filiais where _id = " + idfilial, null);
		 			if (c.moveToFirst()){
		 				texto = c.getString(0) + quebra + 
		 						c.getString(1) + quebra + 
		 						c.getString(2) + quebra + 
		 						c.getString(3) + quebra + 
		 						"" + c.getString(4) + quebra;
		 			}
		 			c.close(); 
		 		} 
		 		catch (SQLException e) {
		 			Log.e(TAG, "Erro ao buscar cabecalho do carne: " + e.getMessage());
		 			texto = "*** filial ***" + quebra;
		 		}
		 		
		 		return texto;
		 	}

		 	/**
		 	 * Builds labelled lines for the first associados row with this inscricao. The phone
		 	 * line is left out when telefone1 is NULL, while other NULL columns print as null; an
		 	 * error gives a marker line instead.
		 	 */
		 	public String InfoAssociadoCarne(long inscricao, String quebra) {
		 		String texto = "";
		 		
		 		try {
		 			final Cursor c = db.rawQuery("select nome, telefone1, endereco, bairro, cidade from associados where inscricao = " + inscricao, null);
		 			if (c.moveToFirst()){
		 				
		 				final StringBuffer sb = new StringBuffer();
		 				
		 				sb.append("Inscricao: " + inscricao + quebra);
		 				sb.append("Associado: " + c.getString(0) + quebra);
		 				
		 				if (c.getString(1) != null)
		 					sb.append("Telefone: " + c.getString(1) + quebra);
		 				sb.append("Endereco: " + c.getString(2) + quebra);
		 				sb.append("Bairro: " + c.getString(3) + quebra);
		 				sb.append("Cidade: " + c.getString(4) + quebra);
		 				
		 				texto = sb.toString();
		 			}
		 			c.close(); 
		 		} 
		 		catch (SQLException e) {
		 			Log.e(TAG, "Erro ao buscar info associado do carne: " + e.getMessage());
		 			texto = "*** associado ***" + quebra;
		 		}
		 		
		 		return texto;
		 	}

		 	/**
		 	 * Lists the inscricao's debts due in year ano whose referencia is two characters, a
		 	 * slash and that year, in due-date order. Each line holds the referencia, the value
		 	 * padded to 7 characters and the due date as dd/MM/yyyy, and a total line follows; no
		 	 * rows give the empty string.
		 	 */
		 	public String InfoDebitosCarne(long inscricao, long ano, String quebra) {
		 		String texto = "";
		 		
		 		try {
		 			final Cursor c = db.rawQuery("select referencia, valor, strftime('%d/%m/%Y', vencimento) vcto from debitos where inscricao = " + inscricao +
		 					" and  strftime('%Y', vencimento) = '" + ano + "' and referencia like '__/" + ano + "' order by vencimento", null);

		 			if (c.moveToFirst()){
		 				
		 				final StringBuffer sb = new StringBuffer();
		 				
		 				// getCurrencyInstance without a locale follows the device's default
		 				// locale, so the symbol and separators vary by device.
		 				final NumberFormat nf = NumberFormat.getCurrencyInstance();
		 				nf.setMinimumFractionDigits(2);
		 				nf.setMaximumFractionDigits(2);

		 				
		 				double total = 0;
		 				
		 				do {
		 					double val = 0;
		 					
		 					sb.append(c.getString(0) + "   ");
		 					
		 					// Values are stored in cents; the running total is kept in units as a
		 					// double.
		 					val = c.getLong(1)/100.0;
		 					total += val;
		 					String strVal = nf.format(val).replace("", "");
		 					
		 					// alinha o valor à direita em 7 posições
		 					if (strVal.length() < 7)
		 						do
		 							strVal = " " + strVal; 
		 						while (strVal.length() < 7);

		 					
		 					sb.append(strVal + "   " + c.getString(2) + quebra);
		 				} while (c.moveToNext());
		 				
		 				sb.append(quebra + "TOTAL DEBITO: " + nf.format(total) + quebra);
		 				
		 				texto = sb.toString();
		 			}
		 			c.close(); 
		 		} 
		 		catch (SQLException e) {
		 			Log.e(TAG, "Erro ao buscar info debitos do carne: " + e.getMessage());
		 			texto = "*** debitos ***" + quebra;
		 		}
		 		
		 		return texto;
		 	}

		 	/**
		 	 * True when cartas has at least one row for the inscricao; an error gives false.
		 	 */
		 	public boolean associadoTemCarta(long inscricao) {
		 		
		 		long qtd = 0;
		 		
		 		try {
		 			final Cursor c = db.rawQuery("select count(*) from cartas where inscricao = " + inscricao, null);
		 			if (c.moveToFirst()){
		 				qtd = c.getLong(0);
		 			}
		 			c.close(); 
		 		} 
		 		catch (SQLException e) {
		 			Log.e(TAG, "Erro ao verificar associadoTemCarta: " + e.getMessage());
		 		}
		 		
		 		return (qtd > 0);
		 	}

		 	/**
		 	 * Formats the letter fields as labelled lines separated by newlines; no letter or an
		 	 * error gives the empty string.
		 	 */
		 	public String associadoInfoCarta(long inscricao) {
		 		
		 		String info = "";
		 		
		 		try {
		 			final Cursor c = db.rawQuery("select vctoinicial, vctofinal, parcelas, valor, prazo from cartas where inscricao = " + inscricao, null);
		 			if (c.moveToFirst()){
		 				
		 				info = "Vencimento Inicial: " + c.getString(0) + "\n" + 
		 						"Vencimento Final: " + c.getString(1) + "\n" +
		 						"Parcelas: " + c.getString(2) + "\n" + 
		 						"Valor: " + c.getString(3) + "\n" + 
		 						"Prazo Final: " + c.getString(4);
		 			}
		 			
		 			c.close(); 
		 		} 
		 		catch (SQLException e) {
		 			Log.e(TAG, "Erro ao verificar associadoInfoCarta: " + e.getMessage());
		 		}
		 		
		 		return info;
		 	}
		 	
		 	/**
		 	 * Same scheme as FilialNomeFantasia for cidadeuf.
		 	 */
		 	public String FilialCidade(long idfilial) {
		 		String cidade = "";
		 		try {
		 			final Cursor c = db.rawQuery("select cidadeuf from filiais where _id = " + idfilial, null);
		 			if (c.moveToFirst())
		 				cidade = c.getString(0);
		 			c.close(); 
		 		} 
		 		catch (SQLException e) {
		 			Log.e(TAG, "Erro ao buscar o cidade da filial: " + e.getMessage());
		 			cidade = "*** ? ***";
		 		}
		 		
		 		if (cidade == null)
		 			cidade = "";
		 		
		 		
		 		return cidade;
		 	}
		 	
		 	
		 	/**
		 	 * Always reads collector _id 1, the same row geraBaixas and baixarDebitos work with; 0
		 	 * when absent or on error.
		 	 */
		 	public long limiteRecibosImpressos() {
		 		long num = 0;
		 		
		 		try {
		 			final Cursor c = db.rawQuery("select limitecupom from cobrador where _id = 1", null);
		 			
		 			if (c.moveToFirst())
		 				num = c.getLong(0);
		 			
		 			c.close(); // Fechando a consulta
		 			
		 		} catch (SQLException e) {
		 			Log.e(TAG, "Erro ao buscar o número de parecelas recebidas: " + e.getMessage());
		 			return num;
		 		}
		 		return num;
		 	}

		 	/**
		 	 * Adds 1 to the print counter of one avulso row inside SQL, so no read is needed
		 	 * first; a missing _id updates nothing.
		 	 */
		 	public void reciboAvulsoIncrementa(long id) {

		 		try {
		 			Log.d (TAG, "update avulso set impresso = impresso + 1 where _id = " + id);
		 			db.execSQL("update avulso set impresso = impresso + 1 where _id = " + id);

		 		} catch (SQLException e) {
		 			Log.e(TAG, "Erro ao incrementar impressão de recibo avulso: "  + e.getMessage());

		 		}

		 	}


		 	/**
		 	 * Reads that print counter back, 0 when absent or on error.
		 	 */
		 	public long reciboAvulsoImpressos(long id) {
		 		long num = 0;
		 		
		 		try {
		 			final Cursor c = db.rawQuery("select impresso from avulso where _id = " + id, null);
		 			
		 			if (c.moveToFirst())
		 				num = c.getLong(0);
		 			
		 			c.close(); // Fechando a consulta
		 			
		 		} catch (SQLException e) {
		 			Log.e(TAG,
		 					"Erro ao retornar numero de recibos avulsos impressos: "
		 							+ e.getMessage());
		 			return num;
		 		}
		 		return num;
		 	}

		 	/**
		 	 * Adds 1 to baixado of the given collector; baixarDebitos calls it with id 1 after
		 	 * each write-off.
		 	 */
		 	public void cobradorBaixadoIncrementa(long id) {

		 		try {
		 			db.execSQL("update cobrador set baixado = baixado + 1 where _id = " + id);

		 		} catch (SQLException e) {
		 			Log.e(TAG,
		 					"Erro ao incrementar baixado: " +
		 							e.getMessage());
		 		}
		 	}

		 	/**
		 	 * Reads baixado back, 0 when absent or on error.
		 	 */
		 	public long cobradorBaixado(long id) {

		 		long num = 0;
		 		Cursor c;

		 		try {

		 			c = db.rawQuery("select baixado from cobrador where _id = " + id, null);

		 		} catch (SQLException e) {
		 			Log.e(TAG, "Erro ao buscar baixado na tabela cobrador: " + e.getMessage());
		 			return num;
		 		}
		 		if (c != null){
		 			if (c.moveToFirst())
		 				num = c.getLong(0);
		 			c.close(); // Fechando a consulta
		 		} else
		 			Log.e(TAG, "Cursor não foi instanciado: public long CobradorBaixado()");
		 		return num;

		 	}

		 	/**
		 	 * Adds 1 to sincronizado of the given collector inside SQL.
		 	 */
		 	public void cobradorSincronizadoIncrementa(long id) {

		 		try {
		 			db.execSQL("update cobrador set sincronizado = sincronizado + 1 where _id = " + id);

		 		} catch (SQLException e) {
		 			Log.e(TAG,
		 					"Erro ao incrementar sincronizado: " +
		 							e.getMessage());
		 		}
		 	}


		 	/**
		 	 * Reads sincronizado back, 0 when absent or on error.
		 	 */
		 	public long cobradorSincronizado(long id) {

		 		long num = 0;
		 		Cursor c;

		 		try {

		 			c = db.rawQuery("select sincronizado from cobrador where _id = " + id, null);

		 		} catch (SQLException e) {
		 			Log.e(TAG, "Erro ao buscar sincronizado na tabela cobrador: " + e.getMessage());
		 			return num;
		 		}
		 		if (c != null){
		 			if (c.moveToFirst())
		 				num = c.getLong(0);
		 			c.close(); // Fechando a consulta
		 		} else
		 			Log.e(TAG, "Cursor não foi instanciado: public long CobradorSincronizado()");
		 		return num;

		 	}

		 	/**
		 	 * Adds 1 to impresso of one debt row.
		 	 */
		 	public void reciboIncrementa(long id) {

		 		try {
		 			db.execSQL("update debitos set impresso = impresso + 1 where _id = " + id);
		 		} catch (SQLException e) {
		 			Log.e(TAG, "Erro ao incrementar impressão de recibo: "  + e.getMessage());

		 		}
		 	}

		 	/**
		 	 * Adds 1 to impresso of every received debt of the inscricao in one statement.
		 	 */
		 	public void reciboIncrementaInscricao(long inscricao) {

		 		try {
		 			db.execSQL("update debitos set impresso = impresso + 1 where inscricao = " + inscricao + " and recebido = 1");
		 		} catch (SQLException e) {
		 			Log.e(TAG, "Erro ao incrementar impressão de recibo inscricao " + inscricao + ": "  + e.getMessage());

		 		}
		 	}

		 	/**
		 	 * Reads impresso of one debt, 0 when absent or on error.
		 	 */
		 	public long reciboImpressos(long id) {
		 		long num = 0;
		 		
		 		try {
		 			final Cursor c = db.rawQuery("select impresso from debitos where _id = " + id, null);
		 			
		 			if (c.moveToFirst())
		 				num = c.getLong(0);
		 			
		 			c.close(); // Fechando a consulta
		 			
		 		} catch (SQLException e) {
		 			Log.e(TAG,
		 					"Erro ao retornar numero de recibos impressos: "
		 							+ e.getMessage());
		 			return num;
		 		}
		 		return num;
		 	}

		 	/**
		 	 * Marks every open debt of the inscricao as received with today's date as yyyy-MM-dd
		 	 * and the current time, then increments baixado of collector 1. The counter goes up
		 	 * even when no debt was open, while a failed update skips the increment.
		 	 */
		 	public void baixarDebitos(long inscricao) {
		 		
		 		try {

		 			SimpleDateFormat fmt = getSQLDateFormat();
		 			final String data = fmt.format( new Date(System.currentTimeMillis()) );

		 			fmt = getTimeFormat();


		 			final String hora = fmt.format( new Date(System.currentTimeMillis()) );


		 			db.execSQL("update debitos set recebido = 1, datapgto = '" + data + "', horapgto = '" + hora + "' where inscricao = " + inscricao + " and recebido = 0");
		 			// The counter is always the one of collector 1, whatever the inscricao.
		 			cobradorBaixadoIncrementa(1);

		 		} catch (SQLException e) {
		 			Log.e(TAG, "Erro ao baixar todos os debitos: "  + e.getMessage());
		 		}

		 	}
		 	
		 	
		 	/**
		 	 * Wraps text in single quotes for the geraBaixas records; null is returned as is, and
		 	 * string concatenation then prints it as null without quotes.
		 	 */
		 	private String quotedStr(String txt)
		 	{
		 		
		 		if (txt != null)
		 			return "'" + txt + "'";
		 		else
		 			return txt;
		 	}

			
		 	/**
		 	 * Asks SQLite for the current UTC date shifted by incDays, as yyyy-MM-dd: 3 builds
		 	 * date('now','+3 days') and -2 builds date('now','-2 days'). Returns the empty string
		 	 * on failure.
		 	 */
		 	public String getSQLiteDate(long incDays) {
		 		
		 		String comando;
		 		String ret = "";
		 		Cursor c;
		 		
		 		try {
		 			
		 			// A negative count is negated so the modifier carries one explicit minus sign.
		 			if (incDays > 0)
		 				comando = "select date('now','+" + incDays + " days');";
		 			else if (incDays < 0)
		 				comando = "select date('now','-" + (-incDays) + " days');";
		 			else
		 				comando = "select date('now');";
		 			
		 			c = db.rawQuery(comando, null);
		 			
		 		} catch (SQLException e) {
		 			Log.e(TAG, "Erro ao obter select date no sqlite: " + e.getMessage());
		 			return ret;
		 		}

		 		if (c != null){
		 			if (c.moveToFirst())
		 				ret = c.getString(0);
		 			c.close(); // Fechando a consulta
		 		} else
		 			Log.e(TAG, "Cursor não foi instanciado: public String getSQLiteDate()");

		 		return ret;
		 	}


		 	/**
		 	 * Returns a month reference as MM/yyyy, incMonths away from the current month. Today's
		 	 * yyyy-MM-dd becomes yyyy-MM-01, is shifted by SQLite's months modifier and then
		 	 * rearranged; starting from day 01 means the shift never rolls into a further month,
		 	 * as it can from day 31.
		 	 */
		 	public String getRefMensalidade(long incMonths) {
		 		
		 		String comando;
		 		String ref = "";
		 		
		 		String sData = getSQLiteDate(0);
		 		// The first eight characters are yyyy-MM- so only the day is replaced.
		 		sData = sData.substring(0, 8) + "01";
		 		
		 		Cursor c;
		 		try {
		 			
		 			// A negative count already carries its minus sign, so only the positive branch
		 			// adds a plus: -2 gives -2 months.
		 			if (incMonths > 0)
		 				comando = "select date('" + sData + "','+" + incMonths + " months');";
		 			else if (incMonths < 0)
		 				comando = "select date('" + sData + "','" + incMonths + " months');";
		 			else
		 				comando = "select date('now');";
		 			
		 			c = db.rawQuery(comando, null);
		 			
		 		} catch (SQLException e) {
		 			Log.e(TAG, "Erro ao obter Referencia da Mensalidade: " + e.getMessage());
		 			return ref;
		 		}
		 		
		 		if (c != null){
		 			if (c.moveToFirst()){
		 				
		 				// converte yyyy-MM-dd para MM/yyyy
		 				ref = c.getString(0);
		 				ref = ref.substring(5, 7) + "/" + ref.substring(0, 4);
		 			}
		 			c.close(); // Fechando a consulta
		 		} else
		 			Log.e(TAG, "Cursor não foi instanciado: public String getRefMensalidade()");

		 		return ref;
		 		
		 	}

		 	/**
		 	 * Counts rows in insereagenda, which geraBaixas exports as agenda inclusions; -1 on a
		 	 * failed query.
		 	 */
		 	public long NumIncAgendaCob() {
		 		Cursor c;

		 		try {

		 			c = db.rawQuery("select count(*) from insereagenda", null);

		 		} catch (SQLException e) {
		 			Log.e(TAG, "Erro ao contar inclusao na agenda: " + e.getMessage());
		 			return -1;
		 		}
		 		if (c == null)
		 			return 0;
		 		// count(*) always yields one row, so the first row is read without checking
		 		// moveToFirst.
		 		c.moveToFirst();
		 		long num = c.getLong(0);
		 		c.close(); 
		 		return num;
		 	}



		 	/**
		 	 * Returns the device's current local time as dd/MM/yyyy HH:mm:ss; geraBaixas stamps
		 	 * the export with it.
		 	 */
		 	public String getCurrentTM() {
		 		
		 		final Locale ptBr = new Locale("", "");
		 		
		 		final SimpleDateFormat fmt = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", ptBr);

		 		return fmt.format( new Date(System.currentTimeMillis()) );
		 	}


		 	/**
		 	 * Builds the session export as |-separated fields. A header with collector 1's codigo,
		 	 * filial, nome and remessa, the counters and totals, the device and app identity,
		 	 * sInfo and a fixed text is followed by the current time, then records for visits,
		 	 * agenda entries, CPFs, received debts, avulsos, agenda inclusions, address changes,
		 	 * PIX charges, expired PIX, logged errors and letters, and finally EOF|. A failed
		 	 * query skips its section, and its message is appended after a newline at the end,
		 	 * prefixed ERRO|.
		 	 */
		 	public String geraBaixas(String sIMEIMAC,String appVersionName, int appVersionCode, String sInfo) {

		 		
		 		final StringBuffer sb = new StringBuffer();
		 		final StringBuffer erros = new StringBuffer();

		 		final String stat_naovisitado = "0";
		 		final String barSep = "|";
		 		
		 		// Each header value comes from its own query; TotalRecebido and TotalAvulso appear
		 		// as doubles in units, not in cents.
		 		sb.append( ""+CobradorCodigo(1) + barSep +
		 				CobradorFilial(1) + barSep +
		 				CobradorNome(1) + barSep +
		 				CobradorRemessa(1) + barSep +
		 				NumVisitas() + barSep +
		 				NumReagendamentos() + barSep +
		 				NumParcReceb() + barSep +
		 				NumRecebimentos() + barSep +
		 				TotalRecebido() + barSep +
		 				NumAvulsos() + barSep +
		 				TotalAvulso() + barSep +
		 				sIMEIMAC + barSep + 
		 				appVersionName + barSep +
		 				appVersionCode + barSep + 
		 				Build.DEVICE + barSep +
		 				Build.MANUFACTURER + barSep + 
		 				Build.MODEL + 
		 				barSep + sInfo + barSep + "Eclipse+ADT" + barSep + ""
		 				);
		 		
		 		sb.append( ""+getCurrentTM() + barSep + ""
		 				);
		 		
		 		Cursor c;

		 		/********** VISITAS ***********/
		 		try {
		 			// Only associados with a status other than 0 produce visit records.
		 			c = db.rawQuery("select inscricao, filial, status, obscob, datastatus, horastatus, usaragenda, reagendado, inseriragendacob, origem, cpf from associados where status <> " + stat_naovisitado, null);
		 		} catch (SQLException e) {
		 			erros.append("ERRO|Erro ao obter visitas: " + e.getMessage());
		 			c = null;
		 		}

		 		if (c != null){
		 			if (c.moveToFirst()){
		 				do {
		 					
		 					// Records start with a separator while the text before them already
		 					// ends in one, so an empty field sits between consecutive records.
		 					sb.append( "" + barSep +
		 							c.getLong(0) + barSep +
		 							c.getLong(1) + barSep +
		 							quotedStr(c.getString(2)) + barSep +
		 							quotedStr(c.getString(3)) + barSep +
		 							quotedStr(c.getString(4)) + barSep +
		 							quotedStr(c.getString(5)) + 
		 							barSep + ""
		 							);
		 					
		 					
		 					
		 					// dados de agenda do associado
		 					if (c.getString(6).equals("S")){

		 						// usaragenda 'S' adds an agenda record whose layout depends on
		 						// inseriragendacob: with 0 it carries reagendado and the 0,
		 						// otherwise the inseriragendacob value followed by the obscob
		 						// note.
		 						if (c.getLong(8) == 0){
		 							sb.append( ""+barSep +
		 									c.getLong(0) + barSep +
		 									c.getLong(1) + barSep +
		 									quotedStr(c.getString(4)) + barSep +
		 									quotedStr(c.getString(7)) + barSep +
		 									c.getLong(8) + barSep +
		 									""
		 									);
		 						}
		 						else {
		 							sb.append( ""+barSep +
		 									c.getLong(0) + barSep +
		 									c.getLong(1) + barSep +
		 									quotedStr(c.getString(4)) + barSep +
		 									c.getLong(8) + barSep +
		 									quotedStr(c.getString(3)) + barSep +
		 									""
		 									);
		 						}
		 					}
		 					
		 					// envia o CPF do associado
		 					if (c.getString(9).equals("")){
		 						
		 						// A CPF record is added only when the origem check passes and cpf
		 						// is neither null nor empty.
		 						final String sCPF = c.getString(10);
		 						if (sCPF != null && ! sCPF.isEmpty())
		 							sb.append( ""+barSep +
		 									c.getLong(0) + barSep +
		 									c.getLong(1) + barSep +
		 									sCPF + barSep +
		 									""
		 									);
		 					}
		 					
		 				} while (c.moveToNext());
		 			}
		 			c.close();
		 		}


		 		// Whether debitos has the autenticacao column picks both the query and the record
		 		// layout, so a database without that column still exports; the check goes through
		 		// Main.reposit_cob rather than this instance.
		 		boolean temautent = Main.reposit_cob.sqliteColumnExists(TABELA_DEBITOS, "autenticacao");
		 		
		 		String cmd;

		 		try {
		 			if (temautent)
		 				cmd = "select inscricao, filial, referencia, valor, datapgto, horapgto, impresso, formapg, bandeira, autenticacao from debitos where recebido = 1";
		 			else
		 				cmd = "select inscricao, filial, referencia, valor, datapgto, horapgto, impresso, formapg, bandeira from debitos where recebido = 1";
		 			c = db.rawQuery(cmd, null);

		 		} catch (SQLException e) {
		 			erros.append("ERRO|Erro ao obter recebidos: " + e.getMessage());
		 			c = null;
		 		}
		 		
		 		if (c != null){
		 			if (c.moveToFirst()){
		 				do {
		 					// sAutenticacao is trimmed, or left empty when NULL, and written
		 					// without quotes.
		 					if (temautent){
		 						String sAutenticacao = c.getString(9);

		 						if (sAutenticacao != null)
		 							sAutenticacao = sAutenticacao.trim();
		 						else
		 							sAutenticacao = "";
		 						
		 						// Received debt record: inscricao, filial, quoted trimmed
		 						// referencia, value through formatSQLNumber, quoted date and time,
		 						// impresso, formapg, bandeira and the authentication.
		 						sb.append( "" + barSep +
		 								c.getLong(0) + barSep +
		 								c.getLong(1) + barSep +
		 								quotedStr(c.getString(2).trim()) + barSep +
		 								formatSQLNumber(c.getLong(3)) + barSep +
		 								quotedStr(c.getString(4)) + barSep +
		 								quotedStr(c.getString(5)) + barSep +
		 								c.getLong(6) + barSep +
		 								c.getLong(7) + barSep +
		 								c.getLong(8) + barSep +
		 								sAutenticacao + barSep +
		 								""
		 								);
		 					}
		 					else {
		 						sb.append( ""+barSep +
		 								c.getLong(0) + barSep +
		 								c.getLong(1) + barSep +
		 								quotedStr(c.getString(2).trim()) + barSep +
		 								formatSQLNumber(c.getLong(3)) + barSep +
		 								quotedStr(c.getString(4)) + barSep +
		 								quotedStr(c.getString(5)) + barSep +
		 								c.getLong(6) + barSep +
		 								c.getLong(7) + barSep +
		 								c.getLong(8) + barSep +
		 								""
		 								);
		 					}
		 				} while (c.moveToNext());
		 			}
		 			c.close();
		 		}

		 		temautent = Main.reposit_cob.sqliteColumnExists(TABELA_AVULSOS, "autenticacao");

		 		try {
		 			if (temautent)
		 				cmd = "select inscricao, filial, nome, referencia, valor, datapgto, horapgto, _id, impresso, formapg, bandeira, autenticacao from avulso";
		 			else
		 				cmd = "select inscricao, filial, nome, referencia, valor, datapgto, horapgto, _id, impresso, formapg, bandeira from avulso";
		 			c = db.rawQuery(cmd, null);

		 		} catch (SQLException e) {
		 			erros.append("ERRO|Erro ao obter avulsos: " + e.getMessage());
		 			c = null;
		 		}
		 		
		 		if (c != null){
		 			if (c.moveToFirst()){
		 				do {
		 					if (temautent){
		 						String sAutenticacao = c.getString(11);

		 						if (sAutenticacao != null)
		 							sAutenticacao = sAutenticacao.trim();
		 						else
		 							sAutenticacao = "";
		 						
		 						
		 						// Avulso records put the row _id first, ahead of inscricao and
		 						// filial, then the trimmed and quoted nome and referencia, and the
		 						// value through formatSQLNumber.
		 						sb.append( ""+barSep +
		 								c.getLong(7) + barSep +
		 								c.getLong(0) + barSep +
		 								c.getLong(1) + barSep +
		 								quotedStr(c.getString(2).trim()) + barSep +
		 								quotedStr(c.getString(3).trim()) + barSep +
		 								formatSQLNumber(c.getLong(4)) + barSep +
		 								quotedStr(c.getString(5)) + barSep +
		 								quotedStr(c.getString(6)) + barSep +
		 								c.getLong(8) + barSep +
		 								c.getLong(9) + barSep +
		 								c.getLong(10) + barSep +
		 								sAutenticacao + barSep +
		 								""
		 								);
		 					}
		 					else {
		 						sb.append( ""+barSep +
		 								c.getLong(7) + barSep +
		 								c.getLong(0) + barSep +
		 								c.getLong(1) + barSep +
		 								quotedStr(c.getString(2).trim()) + barSep +
		 								quotedStr(c.getString(3).trim()) + barSep +
		 								formatSQLNumber(c.getLong(4)) + barSep +
		 								quotedStr(c.getString(5)) + barSep +
		 								quotedStr(c.getString(6)) + barSep +
		 								c.getLong(8) + barSep +
		 								c.getLong(9) + barSep +
		 								c.getLong(10) + barSep +
		 								""
		 								);
		 					}
		 				} while (c.moveToNext());
		 			}
		 			c.close();
		 		}

		 		try {
		 			// Agenda inclusions go out in _id order; nome and obs are written unquoted,
		 			// unlike the date and time.
		 			c = db.rawQuery("select inscricao, nome, dia, obs, data, hora from insereagenda order by _id", null);

		 		} catch (SQLException e) {
		 			erros.append("ERRO|Erro ao obter inclusoes na agenda: " + e.getMessage());
		 			c = null;
		 		}

		 		if (c != null){
		 			if (c.moveToFirst()){
		 				do {
		 					sb.append( ""+barSep +
		 							c.getLong(0) + barSep +
		 							c.getString(1) + barSep +
		 							c.getLong(2) + barSep +
		 							c.getString(3) + barSep +
		 							quotedStr(c.getString(4)) + barSep +
		 							quotedStr(c.getString(5)) + barSep +
		 							""
		 							);
		 				} while (c.moveToNext());
		 			}
		 			c.close();
		 		}
		 		
		 		try {
		 			// Address changes carry every text field through quotedStr, so a NULL field
		 			// prints as null without quotes.
		 			c = db.rawQuery("select inscricao, endereco, numero, complemento, bairro, cidade, referencia, telefone1, telefone2, celular, obs, data, hora, area from alteraendereco order by inscricao", null);

		 		} catch (SQLException e) {
		 			erros.append("ERRO|Erro ao obter alterações de endereço: " + e.getMessage());
		 			c = null;
		 		}

		 		if (c != null){
		 			if (c.moveToFirst()){
		 				do {
		 					sb.append( ""+barSep +
		 							c.getLong(0) + barSep +
		 							quotedStr(c.getString(1)) + barSep +
		 							quotedStr(c.getString(2)) + barSep +
		 							quotedStr(c.getString(3)) + barSep +
		 							quotedStr(c.getString(4)) + barSep +
		 							quotedStr(c.getString(5)) + barSep +
		 							quotedStr(c.getString(6)) + barSep +
		 							quotedStr(c.getString(7)) + barSep +
		 							quotedStr(c.getString(8)) + barSep +
		 							quotedStr(c.getString(9)) + barSep +
		 							quotedStr(c.getString(10)) + barSep +
		 							quotedStr(c.getString(11)) + barSep +
		 							quotedStr(c.getString(12)) + barSep +
		 							quotedStr(c.getString(13)) + barSep +
		 							""
		 							);
		 				} while (c.moveToNext());
		 			}
		 			c.close();
		 		}
		 		
		 		// verifica se a tabela existe antes de consultar
		 		if (Main.reposit_cob.sqliteTableExists("registropix")){
		 			try {
		 				c = db.rawQuery("select inscricao, nome, cpf, referencia, valor, tipo, dtinsert, liquidado, json, dtexpire, dtconsulta from registropix order by dtinsert", null);
		 				
		 			} catch (SQLException e) {
		 				erros.append("ERRO|Erro ao obter registropix: " + e.getMessage());
		 				c = null;
		 			}
		 			
		 			if (c != null){
		 				if (c.moveToFirst()){
		 					do {
		 						sb.append( ""+barSep +
		 								c.getString(0) + barSep +
		 								c.getString(1) + barSep +
		 								c.getString(2) + barSep +
		 								c.getString(3) + barSep +
		 								c.getString(4) + barSep +
		 								c.getString(5) + barSep +
		 								c.getString(6) + barSep +
		 								c.getString(7) + barSep +
		 								c.getString(8) + barSep +
		 								c.getString(9) + barSep +
		 								c.getString(10) + barSep +
		 								""
		 								);
		 					} while (c.moveToNext());
		 				}
		 				c.close();
		 			}
		 		}

		 		// Expired copies saved by registrarPix, exported in _id order.
		 		if (Main.reposit_cob.sqliteTableExists("pixexpirado")){
		 			
		 			try {
		 				c = db.rawQuery("select inscricao, nome, cpf, referencia, valor, tipo, dtinsert, liquidado, json from pixexpirado order by _id", null);
		 				
		 			} catch (SQLException e) {
		 				erros.append("ERRO|Erro ao obter pixexpirado: " + e.getMessage());
		 				c = null;
		 			}
		 			
		 			if (c != null){
		 				if (c.moveToFirst()){
		 					do {

		 						sb.append( ""+barSep +
		 								c.getString(0) + barSep +
		 								c.getString(1) + barSep +
		 								c.getString(2) + barSep +
		 								c.getString(3) + barSep +
		 								c.getString(4) + barSep +
		 								c.getString(5) + barSep +
		 								c.getString(6) + barSep +
		 								c.getString(7) + barSep +
		 								c.getString(8) + barSep +
		 								""
		 								);

		 					} while (c.moveToNext());
		 				}
		 				c.close();
		 			}
		 			
		 		}


		 		if (Main.reposit_cob.sqliteTableExists("registraerro")){
		 			try {
		 				// Each logged error goes out as its own ERRO record; dtsend is not touched
		 				// here.
		 				c = db.rawQuery("select id, mensagem, dtinsert from registraerro order by id", null);

		 			} catch (SQLException e) {
		 				erros.append("ERRO|Erro ao obter registropix: " + e.getMessage());
		 				c = null;
		 			}

		 			if (c != null){
		 				if (c.moveToFirst()){
		 					do {
		 						sb.append( "ERRO" + barSep +
		 								c.getString(0) + barSep +
		 								c.getString(1) + barSep +
		 								c.getString(2) + barSep +
		 								""
		 								);
		 					} while (c.moveToNext());
		 				}
		 				c.close();
		 			}
		 		}


		 		if (Main.reposit_cob.sqliteTableExists("registracarta")){
		 			try {
		 				// The left join adds the letter's codigoce, or null when cartas has no row
		 				// for that inscricao.
		 				final String sql = "select r.inscricao, r.status, r.observacao, r.dtregistro, c.codigoce from registracarta r left join cartas c on c.inscricao = r.inscricao order by r.inscricao";
		 				c = db.rawQuery(sql, null);

		 			} catch (SQLException e) {
		 				erros.append("ERRO|Erro ao obter registracarta: " + e.getMessage());
		 				c = null;
		 			}

		 			if (c != null){
		 				if (c.moveToFirst()){
		 					do {
		 						sb.append( "CARTA" + barSep +
		 								c.getLong(0) + barSep +
		 								c.getLong(1) + barSep +
		 								c.getString(2) + barSep +
		 								c.getString(3) + barSep +				
		 								c.getString(4) + barSep +
		 								""
		 								);
		 					} while (c.moveToNext());
		 				}
		 				c.close();
		 			}
		 		}


		 		
		 		// EOF| closes the data; the error lines follow only when some query failed.
		 		sb.append( "EOF" + barSep);
		 		
		 		if (erros.length() > 0)
		 			sb.append("\n" + erros.toString());
		 		return sb.toString();

		 	}


		 	/**
		 	 * Appends the received debts to sb for the printer key prn: two keys use brace tags
		 	 * such as {br} and {b}, btprn and the fallback use plain newlines, and one key uses
		 	 * ESCUtil byte sequences. Each line holds inscricao/filial, referencia and value, plus
		 	 * the formapg code and a card letter when usaformapgto is set. Nothing is appended
		 	 * when no debt is received or the query fails.
		 	 */
		 	public void parcelasRecebidasExtrato(StringBuffer sb, boolean usaformapgto, String prn){
		 		
		 		
		 		double total = 0;
		 		Cursor c;
		 		
		 		try {
		 			// The left join on inscricao and filial brings in the subscriber nome, and a
		 			// debt without a matching subscriber still appears.
		 			c = db.rawQuery("select a.inscricao, a.filial, b.nome, a.referencia, a.valor, a.formapg, a.bandeira from debitos a left join associados b on b.inscricao = a.inscricao and b.filial = a.filial where a.recebido = 1", null);

		 		} 
		 		catch (SQLException e) {
		 			Log.e(TAG, "Erro ao buscar parecelas recebidas: " + e.toString());
		 			c = null;
		 		}

		 		
		 		if (c != null){
		 			if (c.moveToFirst()){
		 				
		 				final int idxInscricao = c.getColumnIndex("inscricao");
		 				final int idxFilial = c.getColumnIndex("filial");
		 				final int idxReferencia = c.getColumnIndex("referencia");
		 				final int idxValor = c.getColumnIndex("valor");
		 				final int idxForma = c.getColumnIndex("formapg");
		 				final int idxBand = c.getColumnIndex("bandeira");

		 				// Currency format of the device's default locale.
		 				final NumberFormat nf = NumberFormat.getCurrencyInstance();
		 				nf.setMinimumFractionDigits(2);
		 				nf.setMaximumFractionDigits(2);
		 				

		 				// Title block: the tag-based keys center it in bold wide print, the
		 				// ESCUtil key centers it in a large font, and the others just start a
		 				// line.
		 				if (prn.equals("dpp250") || prn.equals("dpp350")){
		 					sb.append("{br}{br}{reset}{center}{b}{w}" + 
		 							"RECEBIDOS\n");
		 				}
		 				else if (prn.equals("btprn")){
		 					sb.append("\n" +
		 							"RECEBIDOS\n" +
		 							"");
		 				}
		 				else if (prn.equals("sunmi")){
		 					sb.append("" + new String(ESCUtil.nextLine(1)) +
		 							new String(ESCUtil.alignCenter()) +
		 							new String(ESCUtil.fontSizeSetBig(2)) +
		 							"RECEBIDOS\n" +
		 							"");
		 					
		 				}
		 				else {
		 					sb.append("" +
		 							"RECEBIDOS\n" +
		 							"");
		 				}

		 				
		 				// After the title the output returns to left alignment and normal size.
		 				if (prn.equals("dpp250") || prn.equals("dpp350")){
		 					sb.append("{br}{reset}{left}");
		 				}
		 				else if (prn.equals("btprn")){
		 					sb.append("\n");
		 				}
		 				else if (prn.equals("sunmi")){
		 					sb.append("" +
		 							new String(ESCUtil.fontSizeSetSmall(2)) +
		 							new String(ESCUtil.nextLine(2)) +
		 							new String(ESCUtil.alignLeft()) +
		 							"");
		 				}
		 				else {
		 					sb.append("" +
		 							"\n" + 
		 							"");
		 				}

		 				
		 				
		 				do {
		 					sb.append(""+c.getLong(idxInscricao)+"/"+c.getLong(idxFilial));
		 					sb.append(" " + c.getString(idxReferencia).trim());
		 					final double val = c.getLong(idxValor)/100.0;
		 					total += val;
		 					final String strVal = nf.format(val); 
		 					sb.append(" " + strVal);
		 					if (usaformapgto){
		 						
		 						sb.append(" | " + c.getLong(idxForma));
		 						
		 						// bandeira 1, 2 and 3 print as V, M and E; any other value adds
		 						// nothing.
		 						if (c.getLong(idxBand) == 1)
		 							sb.append("V"); //Visa
		 						else if (c.getLong(idxBand) == 2)
		 							sb.append("M"); //Master
		 						else if (c.getLong(idxBand) == 3)
		 							sb.append("E"); //elo
		 					}
		 					
		 					
		 					// Line end per printer: {br}, an ESCUtil line feed or a newline.
		 					if (prn.equals("dpp250") || prn.equals("dpp350"))
		 						sb.append("{br}");
		 					else if (prn.equals("sunmi"))
		 						sb.append(new String(ESCUtil.nextLine(1)));
		 					else
		 						sb.append("\n");
		 					
		 				} while (c.moveToNext());
		 				// The total line is set in bold by tags or ESCUtil calls, and the bold is
		 				// closed after it.
		 				if (prn.equals("dpp250") || prn.equals("dpp350")){
		 					sb.append("{br}{b}");
		 				}
		 				else if (prn.equals("btprn")){
		 					sb.append("\n");
		 				}
		 				else if (prn.equals("sunmi")){
		 					sb.append(new String(ESCUtil.boldOn()));
		 				}
		 				else {
		 					sb.append("\n");
		 				}

		 				// total is the sum of the printed values in units.
		 				sb.append("Total remessa: " + nf.format(total));
		 				if (prn.equals("dpp250") || prn.equals("dpp350")){
		 					sb.append("{/b}{br}");
		 				}
		 				else if (prn.equals("btprn")){
		 					sb.append("\n");
		 				}
		 				else if (prn.equals("sunmi")){
		 					sb.append(new String(ESCUtil.boldOff()));
		 				}
		 				else {
		 					sb.append("\n");
		 				}

		 			}
		 			c.close();
		 		}
		 	}

			/**
			 * Same layout rules as parcelasRecebidasExtrato for every avulso row, but each entry
			 * starts with the trimmed nome on its own line and the closing total carries no label.
			 */
			public void avulsosRecebidosExtrato(StringBuffer sb, boolean usaformapgto, String prn){
				double total = 0;
				Cursor c;
				
				try {
					c = db.rawQuery("select inscricao, filial, nome, referencia, valor, formapg, bandeira from avulso", null);

				} 
				catch (SQLException e) {
					Log.e(TAG, "Erro ao buscar avulsos recebidos: " + e.toString());
					c = null;
				}
				if (c != null){
					if (c.moveToFirst()){

						final int idxInscricao = c.getColumnIndex("inscricao");
						final int idxFilial = c.getColumnIndex("filial");
						final int idxNome = c.getColumnIndex("nome");
						final int idxReferencia = c.getColumnIndex("referencia");
						final int idxValor = c.getColumnIndex("valor");
						final int idxForma = c.getColumnIndex("formapg");
						final int idxBand = c.getColumnIndex("bandeira");
						
						final NumberFormat nf = NumberFormat.getCurrencyInstance();
						nf.setMinimumFractionDigits(2);
						nf.setMaximumFractionDigits(2);

						if (prn.equals("dpp250") || prn.equals("dpp350")){
							sb.append("{br}{br}{reset}{center}{b}{w}" + 
									"RECIBOS AVULSOS");
						}
						else if (prn.equals("btprn")){
							sb.append("\n" +
									"RECIBOS AVULSOS" + 
									"");
						}
						else if (prn.equals("sunmi")){
							sb.append("" + new String(ESCUtil.nextLine(2)) +
									new String(ESCUtil.alignCenter()) +
									new String(ESCUtil.fontSizeSetBig(2)) +
									"RECIBOS AVULSOS" + 
									"");
						}
						else {
							sb.append("" +
									"RECIBOS AVULSOS" + 
									"");
						}
						
						
						if (prn.equals("dpp250") || prn.equals("dpp350")){
							sb.append("{br}{reset}{left}");
						}
						else if (prn.equals("btprn")){
							sb.append("\n");
						}
						else if (prn.equals("sunmi")){
							sb.append("" +
									new String(ESCUtil.fontSizeSetSmall(2)) +
									new String(ESCUtil.nextLine(2)) +
									new String(ESCUtil.alignLeft()) +
									"");
						}
						else {
							sb.append("" +
									"\n" +
									"");
						}

						
						
						do {
							sb.append(c.getString(idxNome).trim());

							if (prn.equals("dpp250") || prn.equals("dpp350"))
								sb.append("{br}");
							else if (prn.equals("sunmi"))
								sb.append(new String(ESCUtil.nextLine(1)));
							else
								sb.append("\n");

							sb.append(""+c.getLong(idxInscricao)+"/"+c.getLong(idxFilial));
							sb.append(" " + c.getString(idxReferencia).trim());
							double val = c.getLong(idxValor)/100.0;
							total += val;
							final String strVal = nf.format(val);
							sb.append(" " + strVal);
							if (usaformapgto){

								sb.append(" | " + c.getLong(idxForma));

								if (c.getLong(idxBand) == 1)
									sb.append("V"); //Visa
								else if (c.getLong(idxBand) == 2)
									sb.append("M"); //Master
								else if (c.getLong(idxBand) == 3)
									sb.append("E"); //elo
							}
							
							if (prn.equals("dpp250") || prn.equals("dpp350"))
								sb.append("{br}");
							else if (prn.equals("sunmi"))
								sb.append(new String(ESCUtil.nextLine(1)));
							else
								sb.append("\n");
								
						} while (c.moveToNext());

						if (prn.equals("dpp250") || prn.equals("dpp350")){
							sb.append("{br}{b}");
						}
						else if (prn.equals("btprn")){
							sb.append("\n");
						}
						else if (prn.equals("sunmi")){
							sb.append(new String(ESCUtil.boldOn()));
						}
						else {
							sb.append("\n");
						}

						sb.append("" + nf.format(total));
						if (prn.equals("dpp250") || prn.equals("dpp350")){
							sb.append("{/b}{br}");
						}
						else if (prn.equals("btprn")){
							sb.append("\n");
						}
						else if (prn.equals("sunmi")){
							sb.append(new String(ESCUtil.boldOff()));
						}
						else {
							sb.append("\n");
						}
						

					}
					c.close();
				}
			}
		 	
		 	
		 	/**
		 	 * Totals received debts and avulsos by payment code and appends them with brace tags:
		 	 * code 1 goes into the dinheiro total, codes 2 to 14 into the cartoes total, 15 into
		 	 * the PIX total, and other codes are left out. Only when the PIX total is positive are
		 	 * registropix sums added, paid charges with liquidado set and not 'N', then unpaid
		 	 * ones, followed by the PIX total minus both. SuppressLint only silences the NewApi
		 	 * lint check.
		 	 */
		 	@SuppressLint("NewApi")
		 	public void extratoFormaPgto(StringBuffer sb){
		 		
		 		double val = 0;
		 		String strVal;
		 		double totGeralDin = 0;
		 		double totGeralCartao = 0;
		 		double totGeralPix = 0;

		 		double totPIX = 0;
		 		
		 		Cursor c;
		 		
		 		try {
		 			// SQL groups by formapg, so the loop sees one row per code with its summed
		 			// cents.
		 			c = db.rawQuery("select formapg, sum(valor) as total from debitos where recebido = 1 group by formapg order by formapg", null);

		 		} 
		 		catch (SQLException e) {
		 			Log.e(TAG, "Erro ao agrupar forma pgto nos debitos: " + e.toString());
		 			c = null;
		 		}

		 		if (c != null){
					if (c.moveToFirst()){
					
						do {

							// Codes compare as numbers; a group with a NULL formapg reads as 0 and
							// is left out.
							val = c.getLong(1)/100.0;
							if (c.getLong(0) == 1)
								totGeralDin += val;
							else if (c.getLong(0) >= 2 && c.getLong(0) <= 14)
								totGeralCartao += val;
							else if (c.getLong(0) == 15)
								totGeralPix += val;

						} while (c.moveToNext());

					}
					c.close();
				}

		 		try {
		 			c = db.rawQuery("select formapg, sum(valor) as total from avulso group by formapg order by formapg", null);

		 		} 
		 		catch (SQLException e) {
		 			Log.e(TAG, "Erro ao agrupar forma pgto nos avulsos: " + e.toString());
		 			c = null;
		 		}

		 		if (c != null){
		 			if (c.moveToFirst()){

		 				do {

		 					val = c.getLong(1)/100.0;
		 					if (c.getLong(0) == 1)
		 						totGeralDin += val;
		 					else if (c.getLong(0) >= 2 && c.getLong(0) <= 14)
		 						totGeralCartao += val;
		 					else if (c.getLong(0) == 15)
		 						totGeralPix += val;

		 				} while (c.moveToNext());

		 			}
		 			c.close();
		 		}
		 		
		 		

		 		NumberFormat nf = NumberFormat.getCurrencyInstance();
		 		nf.setMinimumFractionDigits(2);
		 		nf.setMaximumFractionDigits(2);
		 		
		 		
		 		// The heading is always appended, even when every total is 0.
		 		sb.append("{br}{reset}{center}{b}TOTAIS POR FORMA PGTO{/b}{br}");

		 		// Each total is printed only when positive.
		 		if (totGeralDin > 0){
		 			strVal = nf.format(totGeralDin);

		 			sb.append("{br}Tot.Geral dinheiro: " + strVal + "");
		 		}

		 		if (totGeralCartao > 0){
		 			strVal = nf.format(totGeralCartao);

		 			sb.append("{br}Tot.Geral cartoes: " + strVal + "");
		 		}
		 		
		 		if (totGeralPix > 0){
		 			strVal = nf.format(totGeralPix);

		 			sb.append("" + strVal + "");


		 			// registros PIX confirmados (liquidados)
		 			try {
		 				// registropix stores valor as text, so it is cast to int before the cents
		 				// are summed.
		 				c = db.rawQuery("select sum(cast(valor as int)) from registropix where liquidado is not null and liquidado <> 'N'", null);
		 			} 
		 			catch (SQLException e) {
		 				Log.e(TAG, "Erro ao obter registros de pix: " + e.toString());
		 				c = null;
		 			}

		 			if (c != null){
		 				if (c.moveToFirst()){

		 					// When nothing matches the sum is NULL and reads as 0, so the line is
		 					// skipped.
		 					val = (double)c.getLong(0);
		 					
		 					if (val > 0){
		 						val /= 100.0;
		 						totPIX += val;
		 						strVal = nf.format(val);
		 						sb.append("{br}PIX Online Conf: " + strVal + "");
		 					}
		 				}
		 			}

		 			// registros PIX não confirmados
		 			try {
		 				c = db.rawQuery("select sum(cast(valor as int)) from registropix where liquidado is null or liquidado = 'N'", null);
		 			} 
		 			catch (SQLException e) {
		 				Log.e(TAG, "Erro ao obter registros de pix: " + e.toString());
		 				c = null;
		 			}

		 			if (c != null){
		 				if (c.moveToFirst()){
		 					
		 					val = (double)c.getLong(0);

		 					if (val > 0){
		 						val /= 100.0;
		 						totPIX += val;
		 						strVal = nf.format(val);
		 						sb.append("{br}PIX Online N.Conf: " + strVal + "");
		 					}
		 				}
		 			}
		 			
		 			// The difference is negative when the online charges exceed the code 15
		 			// receipts.
		 			if (totPIX > 0){
		 				val = totGeralPix - totPIX;
		 				strVal = nf.format(val);
		 				sb.append("" + strVal + "");
		 				
		 			}
		 			
		 		}
		 	}

		 	/**
		 	 * Appends a legend of the payment codes actually used by received debts or avulsos,
		 	 * the union removing duplicates, each as code - description, then a line for the card
		 	 * letters.
		 	 */
		 	@SuppressLint("NewApi")
		 	public void listaFormaPgto(StringBuffer sb){

		 		Cursor c;
		 		
		 		try {
		 			c = db.rawQuery("select _id, descricao from formapgto where _id in (select distinct formapg from debitos where recebido = 1" +
		 								" union select distinct formapg from avulso" +
		 								")", null);
		 		} 
		 		catch (SQLException e) {
		 			Log.e(TAG, "Erro ao buscar lista de forma pgto: " + e.toString());
		 			c = null;
		 		}

		 		if (c != null){
		 			if (c.moveToFirst()){

		 				final int idxId = c.getColumnIndex("_id");
		 				final int idxDesc = c.getColumnIndex("descricao");

						String texto;

						sb.append("{br}{reset}{b}LEGENDA FORMAS DE PAGAMENTO:{/b}{br}");

		 				do {
		 					// After the trim, NFD splits accented letters into a base letter plus
		 					// combining mark and the regex drops everything outside ASCII, so
		 					// Cartão becomes Cartao; any other non-ASCII character vanishes too.
		 					texto = c.getString(idxDesc).trim();
		 					// remove acentos
							texto = Normalizer.normalize(texto, Normalizer.Form.NFD).replaceAll("[^\\p{ASCII}]", "");

		 					sb.append("  " + c.getLong(idxId) + " - " + texto + "{br}");
		 				} while (c.moveToNext());

		 				sb.append("{b}Bandeiras:{/b}{br} M = Mastercard   V = Visa   E = Elo{br}");
		 			}
		 			c.close();
		 		}
		 	}

		 	/**
		 	 * Lists received debts as REMESSA and every avulso as AVULSO from one union all query,
		 	 * writing a header whenever tipo changes and a Total line for the group just ended;
		 	 * the last group's total is written after the loop. tipo starts with the value the
		 	 * header check tests, so the first row opens a group without printing a total.
		 	 */
		 	public void recebidosTextoExtrato(StringBuffer sb){

		 		final Locale ptBr = new Locale("", "");
		 		
		 		double total = 0;
		 		String tipo = "";
		 		Cursor c;
		 		
		 		try {
		 			c = db.rawQuery("select a.inscricao, a.filial, b.nome, a.referencia, a.valor, 'REMESSA' as tipo from debitos a left join associados b on b.inscricao = a.inscricao and b.filial = a.filial where a.recebido = 1 union all select inscricao, filial, nome, referencia, valor, 'AVULSO' as tipo from avulso", null);

		 		} 
		 		catch (SQLException e) {
		 			Log.e(TAG, "Erro ao buscar parecelas e avulsos recebidos: " + e.toString());
		 			c = null;
		 		}

		 		
		 		if (c != null){
		 			if (c.moveToFirst()){
		 				
		 				final int idxInscricao = c.getColumnIndex("inscricao");
		 				final int idxFilial = c.getColumnIndex("filial");
		 				final int idxNome = c.getColumnIndex("nome");
		 				final int idxReferencia = c.getColumnIndex("referencia");
		 				final int idxValor = c.getColumnIndex("valor");
		 				final int idxTipo = c.getColumnIndex("tipo");

		 				final NumberFormat nf = NumberFormat.getCurrencyInstance();
		 				nf.setMinimumFractionDigits(2);
		 				nf.setMaximumFractionDigits(2);
		 				
		 				do {
							// ao mudar de tipo, fecha o total do tipo anterior e abre o novo cabeçalho
							if (!c.getString(idxTipo).equals(tipo)){
		 						if (! tipo.equals("")) {
		 							// The group name is lower-cased, so REMESSA is printed as
		 							// Total remessa.
		 							sb.append("{b}Total " + tipo.toLowerCase(ptBr) + ": " + nf.format(total) + "");
		 							total = 0;
		 						}
		 						tipo = c.getString(idxTipo);

		 						if (tipo.equals(""))
		 							sb.append("{br}{br}{reset}{center}{b}{w}RECIBOS AVULSOS{/b}{/w}{br}{br}");
		 						else if (tipo.equals("REMESSA"))
		 							sb.append("{br}{br}{reset}{center}{b}{w}RECEBIDOS{/b}{/w}{br}{br}");
		 					}

		 					tipo = c.getString(idxTipo);
	
		 					if (tipo.equals("")){
		 						final String texto = c.getString(idxNome);
			 					sb.append(texto + "");
		 					}
		 					
		 					// Each entry line holds inscricao/filial, the trimmed referencia and
		 					// the value in units.
		 					String texto = ""+c.getLong(idxInscricao)+"/"+c.getLong(idxFilial);
		 					texto = texto + " " + c.getString(idxReferencia).trim();
		 					double val = c.getLong(idxValor);
		 					val = val / 100.0;
		 					total += val;
		 					final String strVal = nf.format(val); 
		 					texto = texto + " " + strVal;
		 					sb.append(texto + "");

		 				} while (c.moveToNext());

		 				sb.append("{b}Total " + tipo.toLowerCase(ptBr) + ": " + nf.format(total) + "");
		 			}
		 			c.close();
		 		}
		 	}

		 	/**
		 	 * Counts the standard notes in observacoes; an error returns 0.
		 	 */
		 	public long qtdObsPadrao(){
		 		long num = 0;
		 		
		 		try {
		 			final Cursor c = db.rawQuery("select count(*) as qtd from observacoes", null);
		 			
		 			if (c.moveToFirst())
		 				num = c.getLong(0);
		 			c.close(); //	Fechando a consulta
		 		} 
		 		catch (SQLException e) {
		 			Log.e(TAG, "Erro ao retornar qtde de obs padrão registradas: " + e.getMessage());
		 			return num;
		 		}
		 		
		 		return num;
		 	}
		 	
		 	/**
		 	 * Returns the notes in _id order behind a first < Selecione > entry; with no rows or
		 	 * on error the list is empty and that entry is missing too.
		 	 */
		 	public List<String> getObsPadrao(){
		 		
		 		final List<String> obslist = new ArrayList<String>();
		 		Cursor c;
		 		
		 		try {
		 			c = db.rawQuery("select obs from observacoes order by _id", null);
		 		} 
		 		catch (SQLException e) {
		 			Log.e(TAG, "Erro ao buscar observações padrão: " + e.toString());
		 			c = null;
		 		}

		 		if (c != null){
		 			if (c.moveToFirst()){
		 				obslist.add(" < Selecione > ");
		 				do {
		 					obslist.add(c.getString(0));
		 				} while (c.moveToNext());
		 			}
		 			c.close();
		 		}
		 		
		 		return obslist;
		 	}


		 	/**
		 	 * Builds an HTML table with one row per payment date of received debts: date, count
		 	 * and summed value. Dates stored as yyyy-MM-dd are shown as dd/MM/yyyy, and text that
		 	 * does not parse is shown as stored; no received debts give the empty string.
		 	 */
		 	public String RecebDataPgto(){
		 		String txt = "";
		 		Cursor c;

		 		try {
		 			// Grouping and ordering by the text date lists days in calendar order for
		 			// yyyy-MM-dd values.
		 			c = db.rawQuery("select datapgto, count(*) qtde, sum(valor) total from debitos where recebido = 1 group by datapgto order by datapgto", null);

		 		} 
		 		catch (SQLException e) {
		 			Log.e(TAG, "Erro ao totalizar recebimentos por data: " + e.toString());
		 			c = null;
		 		}

		 		if (c != null){
		 			if (c.moveToFirst()){

		 				final StringBuffer sb = new StringBuffer();

		 				final NumberFormat nf = NumberFormat.getCurrencyInstance();
		 				nf.setMinimumFractionDigits(2);
		 				nf.setMaximumFractionDigits(2);
		 				double val = 0;
		 				int qtd;
		 				String strVal = nf.format(val);

		 				// Plain HTML with the header cells Data Pgto, Qtde and Valor.
		 				sb.append("<table>");
		 				
		 				sb.append("<tr>");
		 				sb.append("<th>Data Pgto</th>");
		 				sb.append("<th>Qtde</th>");
		 				sb.append("<th>Valor</th>");

		 				sb.append("</tr>");

		 				String strData;
		 				
		 				do {
		 					// qtde and total are the grouped count and cents sum for that date.
		 					qtd = c.getInt(1);
		 					val = c.getLong(2)/100.0;
		 					strVal = nf.format(val);

		 					// Consertando data 

		 					try {
		 						// Parsing as yyyy-MM-dd and formatting as dd/MM/yyyy only reorders
		 						// the three fields.
		 						final SimpleDateFormat fmtdata = new SimpleDateFormat("yyyy-MM-dd", Locale.CANADA_FRENCH);

		 						final Date data = fmtdata.parse(c.getString(0));

		 						final Locale ptBr = new Locale("pt", "BR");
		 		
		 						final SimpleDateFormat fmtdata1 = new SimpleDateFormat("dd/MM/yyyy", ptBr);

		 						strData = fmtdata1.format(data);
		 					} catch (ParseException | SQLException e) {
		 						// A value that does not parse is shown exactly as stored.
		 						strData = c.getString(0);
		 					}

		 					sb.append("<tr>");
		 					sb.append("<td>"+strData+"</td>");
		 					sb.append("<td>"+qtd+"</td>");
		 					sb.append("<td>"+strVal+"</td>");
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
		 	 * The same table built from the avulso rows.
		 	 */
		 	public String RecebAvulsoDataPgto(){
		 		String txt = "";
		 		Cursor c;

		 		try {
		 			c = db.rawQuery("select datapgto, count(*) qtde, sum(valor) total from avulso group by datapgto order by datapgto", null);

		 		} 
		 		catch (SQLException e) {
		 			Log.e(TAG, "Erro ao totalizar recebimentos avulsos por data: " + e.toString());
		 			c = null;
		 		}

		 		if (c != null){
		 			if (c.moveToFirst()){

		 				final StringBuffer sb = new StringBuffer();

		 				final NumberFormat nf = NumberFormat.getCurrencyInstance();
		 				nf.setMinimumFractionDigits(2);
		 				nf.setMaximumFractionDigits(2);
		 				double val = 0;
		 				int qtd;
		 				String strVal = nf.format(val);

		 				sb.append("<table>");
		 				
		 				sb.append("<tr>");
		 				sb.append("<th>Data Pgto</th>");
		 				sb.append("<th>Qtde</th>");
		 				sb.append("<th>Valor</th>");

		 				sb.append("</tr>");

		 				String strData;

		 				do {
		 					qtd = c.getInt(1);
		 					val = c.getLong(2)/100.0;
		 					strVal = nf.format(val);

		 					// Consertando data 

		 					try {
		 						final SimpleDateFormat fmtdata = new SimpleDateFormat("yyyy-MM-dd", Locale.CANADA_FRENCH);

		 						final Date data = fmtdata.parse(c.getString(0));

		 						
		 						final Locale ptBr = new Locale("pt", "BR");

		 				
		 						final SimpleDateFormat fmtdata1 = new SimpleDateFormat("dd/MM/yyyy", ptBr);

		 						strData = fmtdata1.format(data);
		 					} catch (ParseException | SQLException e) {
		 						strData = c.getString(0);
		 					}

		 					sb.append("<tr>");
		 					sb.append("<td>"+strData+"</td>");
		 					sb.append("<td>"+qtd+"</td>");
		 					sb.append("<td>"+strVal+"</td>");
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
			 * One query returns three counts from itinerario: every row, rows with diaag above 0
			 * and rows with diaag 0; a NULL or negative diaag counts only in the total. The
			 * default text stays when the query fails.
			 */
			public String getInfoItinerario(){

	    	    String txt = "Nenhuma informação registrada.";
	    		Cursor c;
	    		
	    		try {
	    			c = db.rawQuery("select (select count(*) from itinerario) total, (select count(*) from itinerario where diaag > 0) agenda, (select count(*) from itinerario where diaag = 0) rota", null);
	
	    		} 
	    		catch (SQLException e) {
	    			Log.e(TAG, "Erro ao obter informações do itinerário: " + e.toString());
	    			c = null;
	    		}
	    		if (c != null){
	    			if (c.moveToFirst()){
		    			
		    			StringBuffer sb = new StringBuffer();
	
		    	    	sb.append("Total de cobranças: " + c.getLong(0) + "\n");
		    	    	sb.append("Agenda do Cobrador: " + c.getLong(1) + "\n");
		    	    	sb.append("Cobrança: " + c.getLong(2));
	
	    		    	txt = sb.toString();
	    			}
	    			c.close();
	    		}
	    		
	    		return txt;
	    	}

			/**
			 * Days from dInicial to dFinal by SQLite's julianday, truncated to a whole number;
			 * negative when dFinal is earlier, and 0 when either date cannot be parsed or on
			 * error.
			 */
			public long difDatas(String dInicial, String dFinal) {
		 		
		 		long num = 0;
		 		
		 		try {
		 			final Cursor c = db.rawQuery("select julianday(?) - julianday(?);", new String[] { String.valueOf(dFinal), String.valueOf(dInicial) });
		 			
		 			if (c.moveToFirst())
		 				num = c.getLong(0);
		 			
		 			c.close(); // Fechando a consulta
		 			
		 		} catch (SQLException e) {
		 			Log.e(TAG,
		 					"Erro ao retornar numero de recibos avulsos impressos: "
		 							+ e.getMessage());
		 			return num;
		 		}
		 		return num;
		 		
		 	}
	

		 	/**
		 	 * Runs a caller-built SQLiteQueryBuilder against this class's database and hands back
		 	 * the open cursor; the caller must close it, and an SQLException is not caught here.
		 	 */
		 	public Cursor query(SQLiteQueryBuilder queryBuilder,
		 						String[] projection,
		 						String selection,
		 						String[] selectionArgs,
		 						String groupBy,
		 						String having,
		 						String orderBy)
		 	{
		 		final Cursor c = queryBuilder.query(db, projection, selection, selectionArgs, groupBy, having, orderBy);
		 		
		 		return c;
		 	}

	 	
		 	/**
		 	 * Closes the handle when it was opened; db keeps pointing at the closed database, so
		 	 * any later query on this instance fails.
		 	 */
		 	public void fechar() {
		 		if (db != null)
		 			db.close();
		 	}



}
