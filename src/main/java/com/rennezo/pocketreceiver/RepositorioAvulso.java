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
 * Classe do tipo DAO (Data Access Objects): trabalha na camada
 * de acesso a dados e fornece uma interface para acessar
 * os dados de uma determinada tabela do banco de dados.
 *
 * O SQLiteDatabase é aberto no construtor.
 *
 * Os métodos comuns da classe são:
 *
 * - salvar: insere ou atualiza uma linha no banco de dados.
 * - inserir: insere uma nova linha no banco de dados.
 * - atualizar: atualiza uma linha existente.
 * - deletar: remove uma linha com um determinado ID.
 * - getCursor: devolve um Cursor que representa uma consulta.
 */

public class RepositorioAvulso {
     private static final String TAG = "pocketreceiver";

    /**
     * Shared by every method. It is null when the constructor could not open the database, and
     * fechar checks for that before closing.
     */
    protected SQLiteDatabase db;
    private static final String NOME_BANCO = "pocketreceiverdb.db";
    public static final String NOME_TABELA = "avulso";
    public static final String TABELA_ASSOCIADOS = "associados";
    public static final String TABELA_COBRADOR = "cobrador";

    // Construtor
    public RepositorioAvulso(Context ctx) {
        try {
            // RepositorioBairro opens the same file name, so both repositories work on one
            // database.
            db = ctx.openOrCreateDatabase(NOME_BANCO, SQLiteDatabase.OPEN_READWRITE, null);
        } catch (SQLException e) {
            Log.e(TAG, "Erro ao abrir o banco de dados.");
            db = null;
        }
    }

    /**
     * This constructor leaves db null, so a subclass using it has to assign db before any query
     * method runs.
     */
    protected RepositorioAvulso() {
    }

    // SALVAR (inserir ou atualizar)
    public long salvar(Avulso avulso) {
        // An id of 0 marks an object that was never stored; any other value is taken as an
        // existing row.
        long id = avulso.id;

        // Se não possui id é um novo registro: inserir
        if (id != 0)
            atualizar(avulso);
        else
            id = inserir(avulso);

        return id;
    }

    // Método inserir (a partir de um objeto)
    public long inserir(Avulso avulso) {
        // _id is left out so the database assigns it; the caller gets it back from the return
        // value.
        ContentValues values = new ContentValues();

        values.put("inscricao", avulso.inscricao);
        values.put("filial", avulso.filial);
        values.put("nome", avulso.nome);
        values.put("referencia", avulso.referencia);
        values.put("valor", avulso.valor);
        values.put("datapgto", avulso.datapgto);
        values.put("horapgto", avulso.horapgto);
        values.put("impresso", avulso.impresso);
        values.put("sync", avulso.sync);
        values.put("formapg", avulso.formapg);
        values.put("bandeira", avulso.bandeira);
        values.put("autenticacao", avulso.autenticacao);

        long id = inserir(values);
        return id;
    }

    // Método inserir (a partir de um ContentValues)
    public long inserir(ContentValues valores) {
        // Inserting Row
        long id = db.insert(NOME_TABELA, "", valores);

        return id;
    }

    // Atualizar
    public int atualizar(Avulso avulso) {
        ContentValues values = new ContentValues();

        values.put("inscricao", avulso.inscricao);
        values.put("filial", avulso.filial);
        values.put("nome", avulso.nome);
        values.put("referencia", avulso.referencia);
        values.put("valor", avulso.valor);
        values.put("datapgto", avulso.datapgto);
        values.put("horapgto", avulso.horapgto);
        values.put("impresso", avulso.impresso);
        values.put("sync", avulso.sync);
        values.put("formapg", avulso.formapg);
        values.put("bandeira", avulso.bandeira);
        values.put("autenticacao", avulso.autenticacao);

        String _id = String.valueOf(avulso.id);
        String where = "_id=?"; // Poderia ser qualquer coluna
        String[] whereArgs = new String[] { _id };

        // Updating Row
        int count = atualizar(values, where, whereArgs);

        return count;
    }

    // Atualizar
    public int atualizar(ContentValues valores, String where, String[] whereArgs) {
        // where and whereArgs go straight to SQLiteDatabase.update, and a null where updates every
        // row of the table.
        int count = db.update(NOME_TABELA, valores, where, whereArgs);

        Log.i(TAG, "Atualizou [" + count + "] registros");
        return count;
    }

    // Deletar
    public int deletar(long id) {
        String where = "_id=?";
        String _id = String.valueOf(id);
        String[] whereArgs = new String[] { _id };

        // Deletando registro
        int count = deletar(where, whereArgs);

        return count;
    }

    // Deletar
    public int deletar(String where, String[] whereArgs) {
        // A null where deletes every row of the table.
        int count = db.delete(NOME_TABELA, where, whereArgs);
        Log.i(TAG, "Deletou [" + count + "] registros");
        return count;
    }

    /**
     * Returns null when the query fails or no row has this id. Only the first row is read.
     */
    public Avulso buscarAvulsoId(long id) {
        Cursor c = null;

        try {
            c = db.query(true,
                NOME_TABELA,
                Avulso.colunas,
                "_id=" + id,
                null, null, null, null, null);
        } catch (SQLException e) {
            Log.e(TAG, "Erro ao buscar o avulso.");
            return null;
        }

        Avulso e = null;

        // A failed query has already returned, so c is not null here.
        if (c.getCount() > 0) {
            c.moveToFirst();
            e = new Avulso();

            // Recuperando os índices das colunas
            int idxId = c.getColumnIndex("_id");
            int idxInscricao = c.getColumnIndex("inscricao");
            int idxFilial = c.getColumnIndex("filial");
            int idxNome = c.getColumnIndex("nome");
            int idxReferencia = c.getColumnIndex("referencia");
            int idxValor = c.getColumnIndex("valor");
            int idxDataPgto = c.getColumnIndex("datapgto");
            int idxHoraPgto = c.getColumnIndex("horapgto");
            int idxImpresso = c.getColumnIndex("impresso");
            int idxSync = c.getColumnIndex("sync");
            int idxFormaPg = c.getColumnIndex("formapg");
            int idxBandeira = c.getColumnIndex("bandeira");
            int idxAutenticacao = c.getColumnIndex("autenticacao");

            // Transferindo as informações para o objeto

            e.id = c.getLong(idxId);
            e.inscricao = c.getLong(idxInscricao);
            e.filial = c.getLong(idxFilial);
            e.nome = c.getString(idxNome);
            e.referencia = c.getString(idxReferencia);
            e.valor = c.getLong(idxValor);
            e.datapgto = c.getString(idxDataPgto);
            e.horapgto = c.getString(idxHoraPgto);
            e.impresso = c.getLong(idxImpresso);
            e.sync     = c.getLong(idxSync);
            e.formapg  = c.getLong(idxFormaPg);
            e.bandeira  = c.getLong(idxBandeira);
            e.autenticacao = c.getString(idxAutenticacao);
        }
        c.close();

        return e;
    }

    // Função que devolve o número de recibos Avulsos registrados.
    public long NumAvulsos() {
        long num = 0;
        Cursor c = null;

        try {
            // count(*) always yields exactly one row, even on an empty table, so moveToFirst
            // always lands on a value.
            c = db.rawQuery("select count(*) from " + NOME_TABELA, null);

            if (c == null)
                return 0;
        } catch (SQLException e) {
            Log.e(TAG, "Erro ao contar recibos Avulsos: " + e.getMessage());
            return 0;
        }

        c.moveToFirst();
        num = c.getLong(0);

        c.close(); // Fechando o cursor

        return num;
    }



    // Função que devolve o totalizador do valor dos recibos Avulsos registrados.
    public double TotalAvulsos() {
        long num = 0;
        Cursor c = null;

        try {
            c = db.rawQuery("select sum(valor) from " + NOME_TABELA, null);
        } catch (SQLException e) {
            Log.e(TAG, "Erro ao totalizar o valor dos recibos Avulsos: " + e.getMessage());
            return 0;
        }

        if (c != null) {
            c.moveToFirst();

            // valor holds centavos, so a stored sum of 12550 comes back as 125.5.
            num = c.getLong(0);

            c.close(); // Fechando o cursor
        }

        // Valores armazenados em centavos
        return num / 100.0;
    }


    // Função que devolve o Nome de um Associado (cliente) através da Inscrição
    public String NomeAssociado(long inscricao) {
        // Returns the empty string when the query fails or no associado has this inscricao. With
        // several matches only the first row's nome is used.
        String nome = "";

        Cursor c = null;

        try {
            c = db.rawQuery("select " + "nome"
                    + " from " + TABELA_ASSOCIADOS
                    + " where "  + "inscricao" + " = " + inscricao,
                    null);
        } catch (SQLException e) {
            Log.e(TAG, "Erro ao obter nome: " + e.getMessage());
            return nome;
        }

        if (c != null) {
            if (c.moveToFirst())
                nome = c.getString(0);

            c.close(); // Fechando o cursor
        } else {
            Log.e(TAG, "Cursor não foi instanciado: public String NomeAssociado()");
        }

        return nome;
    }



    // Função que devolve a quantidade de Recibos Avulsos permitidos
    public long NumRecibosPermitidos() {
        long num = 0;
        Cursor c = null;

        try {
            // Only the cobrador row with _id 1 is read. The result is 0 when that row is missing
            // or the query fails.
            c = db.rawQuery("select " + "limitecupom"
                            + " from " + TABELA_COBRADOR
                    + " where "  + "_id" + " = 1",
                    null);
        } catch (SQLException e) {
            Log.e(TAG, "Erro ao buscar o número de cupons permitidos");
            return 0;
        }

        if (c != null) {
            if (c.moveToFirst())
                num = c.getLong(0);

            c.close(); // Fechando o cursor
        } else {
            Log.e(TAG, "Cursor não foi instanciado: public long NumRecibosPermitidos()");
        }

        return num;
    }



    // Função que devolve o limite do número de recibos que podem ser impressos
    public long limiteRecibosImpressos() {
        long num = 0;
        Cursor c = null;

        try {
            // Reads the same limitecupom column of the same row as NumRecibosPermitidos, so both
            // methods return the same value.
            c = db.rawQuery("select " + "limitecupom"
                            + " from " + TABELA_COBRADOR
                            + " where "  + "_id" + " = 1", null);
        } catch (SQLException e) {
            Log.e(TAG, "Erro ao buscar o número de cupons permitidos");
            return 0;
        }

        if (c != null) {
            if (c.moveToFirst())
                num = c.getLong(0);

            c.close(); // Fechando o cursor
        } else {
            Log.e(TAG, "Cursor não foi instanciado: public long limiteRecibosImpressos()");
        }

        return num;
    }



    // Retorna um Cursor com todos os avulsos
    public Cursor getCursor() {
        Cursor cursor = null;

        try {
            // Rows come ordered by _id, and the caller owns the returned cursor and has to close
            // it. Returns null on SQLException.
            cursor = db.query(NOME_TABELA,
                    Avulso.colunas,
                    null, null, null, null,
                    "_id", null);
        } catch (SQLException e) {
            Log.e(TAG, "Erro ao buscar os avulsos: " + e.toString());
            return null;
        }
        return cursor;
    }



    // Retorna um Cursor com todos os avulsos com determinada inscrição
    public Cursor getCursorInsc(long inscricao) {
        Cursor cursor = null;

        try {
            // Same ordering and cursor ownership as getCursor, restricted to one inscricao.
            cursor = db.query(NOME_TABELA,
                    Avulso.colunas,
                    "inscricao" + " = " + inscricao, null, null, null,
                    "_id", null);
        } catch (SQLException e) {
            Log.e(TAG, "Erro ao buscar os avulsos (getCursorId): " + e.toString());
            return null;
        }
        return cursor;
    }

    // Retorna um Cursor com todos os avulsos com determinado ID
    public Cursor getCursorId(long id) {
        Cursor cursor = null;

        try {
            cursor = db.query(NOME_TABELA,
                    Avulso.colunas,
                    "_id" + " = " + id, null, null, null,
                    "_id", null);
        } catch (SQLException e) {
            Log.e(TAG, "Erro ao buscar os avulsos (getCursorId): " + e.toString());
            return null;
        }
        return cursor;
    }
    
    // Devolve uma lista com todos os avulsos ou com o número da inscrição fornecida
    public List<Avulso> listarAvulsos(long inscricao) {

        Cursor c;
		
		// An inscricao of 0 means no filter, so every avulso is listed.
		if (inscricao == 0)
			c = getCursor();
		else
			c = getCursorInsc(inscricao);

        // The list stays empty when no row matches, and rows keep the _id order of the cursor.
        List<Avulso> avulsos = new ArrayList<Avulso>();

        if (c.moveToFirst()) {
            // Recuperando os índices das colunas
            int idxId          = c.getColumnIndex("_id");
            int idxInscricao   = c.getColumnIndex("inscricao");
            int idxFilial      = c.getColumnIndex("filial");
            int idxNome        = c.getColumnIndex("nome");
            int idxReferencia  = c.getColumnIndex("referencia");
            int idxValor       = c.getColumnIndex("valor");
            int idxDataPgto  = c.getColumnIndex("datapgto");
            int idxHoraPgto  = c.getColumnIndex("horapgto");
            int idxImpresso  = c.getColumnIndex("impresso");
            int idxSync      = c.getColumnIndex("sync");
            int idxFormaPg   = c.getColumnIndex("formapg");
            int idxBandeira  = c.getColumnIndex("bandeira");
            int idxAutenticacao  = c.getColumnIndex("autenticacao");

            // Loop até o final
            do {
                Avulso avulso = new Avulso();
				
                // Adding before filling is harmless because the list holds the same object that
                // the following lines fill.
                avulsos.add(avulso);
				
                // Recuperando o valor
                avulso.id          = c.getLong(idxId);
                avulso.inscricao   = c.getLong(idxInscricao);
                avulso.filial      = c.getLong(idxFilial);
                avulso.nome        = c.getString(idxNome);
                avulso.referencia  = c.getString(idxReferencia);
                avulso.valor       = c.getLong(idxValor);
                avulso.datapgto  = c.getString(idxDataPgto);
                avulso.horapgto  = c.getString(idxHoraPgto);
                avulso.impresso  = c.getLong(idxImpresso);
                avulso.sync      = c.getLong(idxSync);
                avulso.formapg   = c.getLong(idxFormaPg);
                avulso.bandeira  = c.getLong(idxBandeira);
                avulso.autenticacao  = c.getString(idxAutenticacao);
            } while (c.moveToNext());
        }
        c.close();

        return avulsos;
    }

    // Devolve uma lista com os avulsos do ID fornecido
    public List<Avulso> listarAvulsosId(long id) {

        // The filter is on _id, but the result is still a list, empty when no row has this id.
        Cursor c = getCursorId(id);

        List<Avulso> avulsos = new ArrayList<Avulso>();

        if (c.moveToFirst()) {
            // Recuperando os índices das colunas
            int idxId          = c.getColumnIndex("_id");
            int idxInscricao   = c.getColumnIndex("inscricao");
            int idxFilial      = c.getColumnIndex("filial");
            int idxNome        = c.getColumnIndex("nome");
            int idxReferencia  = c.getColumnIndex("referencia");
            int idxValor       = c.getColumnIndex("valor");
            int idxDataPgto  = c.getColumnIndex("datapgto");
            int idxHoraPgto  = c.getColumnIndex("horapgto");
            int idxImpresso  = c.getColumnIndex("impresso");
            int idxSync      = c.getColumnIndex("sync");
            int idxFormaPg   = c.getColumnIndex("formapg");
            int idxBandeira  = c.getColumnIndex("bandeira");
            int idxAutenticacao  = c.getColumnIndex("autenticacao");

            // Loop até o final
            do {
                Avulso avulso = new Avulso();

                avulsos.add(avulso);

                // Recuperando o valor
                avulso.id          = c.getLong(idxId);
                avulso.inscricao   = c.getLong(idxInscricao);
                avulso.filial      = c.getLong(idxFilial);
                avulso.nome        = c.getString(idxNome);
                avulso.referencia  = c.getString(idxReferencia);
                avulso.valor       = c.getLong(idxValor);
                avulso.datapgto  = c.getString(idxDataPgto);
                avulso.horapgto  = c.getString(idxHoraPgto);
                avulso.impresso  = c.getLong(idxImpresso);
                avulso.sync      = c.getLong(idxSync);
                avulso.formapg   = c.getLong(idxFormaPg);
                avulso.bandeira  = c.getLong(idxBandeira);
                avulso.autenticacao  = c.getString(idxAutenticacao);
            } while (c.moveToNext());
        }
        c.close();

        return avulsos;
    }

	// Função que devolve o texto utilizado para a sincronização manual com o computador
    public String baixadoSemSync() {
		// Inicializa o texto a ser devolvido
		String sincTxt = "";

        Cursor c = null;

        try {
            // Only rows with sync 0, those not yet marked by setSync, go into the text.
            c = db.query(NOME_TABELA,
                         Avulso.colunas,
                         "sync" + "=0", null, null, null, null, null);
        } catch (SQLException e) {
            Log.e(TAG, "Erro ao buscar recibos avulsos: " + e.toString());
            c = null;
        }

		if (c != null) {
			if (c.moveToFirst()) {
			   // Recuperando os índices das colunas
			   int idxInsc   = c.getColumnIndex("inscricao");
			   int idxNome    = c.getColumnIndex("nome");
			   int idxDataPgto = c.getColumnIndex("datapgto");
			   int idxHoraPgto = c.getColumnIndex("horapgto");
			   int idxReferencia = c.getColumnIndex("referencia");
			   int idxValor  = c.getColumnIndex("valor");
			
			   int qtd = 0;
			   int total = 0;

			   // Layout is qtd|total| followed by one
			   // "#inscricao;nome;referencia;valor;datapgto;horapgto" block per row. Two rows
			   // worth 1000 and 2500 give "2|3500|#...;1000;...#...;2500;...".
			   StringBuffer sb = new StringBuffer();

			   do {
				  // Cálculo da quantidade e da soma dos cupons
				  qtd++;
                  total += c.getLong(idxValor);
				
				  sb.append("#" + c.getLong(idxInsc));
				  // nome and referencia are trimmed, and valor is written in centavos as stored.
				  sb.append(";" + c.getString(idxNome).trim());
				  sb.append(";" + c.getString(idxReferencia).trim());
                  sb.append(";" + c.getLong(idxValor));
				  sb.append(";" + c.getString(idxDataPgto));
				  sb.append(";" + c.getString(idxHoraPgto));
				} while (c.moveToNext());

			   // When moveToFirst succeeds at least one row is appended, so sincTxt stays empty
			   // only when no row has sync 0 or the query failed.
			   if (sb.length() > 0)
				   sincTxt = qtd + "|" + total + "|" + sb.toString();
			} 

			c.close();
		}

		return sincTxt;
	}
	
	// Função que atribui valor de sincronização a todos os recibos avulsos que ainda não os possuíam
	// Retorna um indicador se a ação foi realizada com sucesso ou não.
	public boolean setSync(long id) {
		boolean status = false;
		
		try {
            // Marks every row still at sync 0 with the given value, including rows inserted after
            // baixadoSemSync built its text. id must be above 0 for those rows to be counted by
            // NumAvulsosSync. An id of 0 leaves them unchanged, and a negative id puts them in
            // neither sync count.
            db.execSQL("update " + NOME_TABELA + " set " + "sync =" + " " + id + " where " + "sync=" + "0");
			// execSQL returns nothing, so true only means no SQLException was thrown, not that any
			// row changed.
			status = true;
        } catch (SQLException e) {
            Log.e(TAG, "Erro ao definir sync para recibos avulsos: " + e.getMessage());
			status = false;
        }
		
		return status;
	}


	// Função que devolve o número de recibos Avulsos que já foram sincronizados com o programa principal.
    public long NumAvulsosSync() {
        long num = 0;
        Cursor c = null;

        try {
            // Synchronized means sync above 0. NumAvulsosSemSync counts sync equal to 0, so rows
            // with a negative sync fall in neither count.
            c = db.rawQuery("select count(*) from " + NOME_TABELA + " where " + "sync" + " > 0", null);

            if (c == null)
                return 0;
        } catch (SQLException e) {
            Log.e(TAG, "Erro ao contar avulsos sincronizados.");
            return 0;
        }

        c.moveToFirst();
        num = c.getLong(0);
        c.close(); // Fechando o cursor

        return num;
    }


    // Função que devolve o número de recibos Avulsos que ainda não foram sincronizados com o programa principal.
    public long NumAvulsosSemSync() {
        long num = 0;
        Cursor c = null;

        try {
            c = db.rawQuery("select count(*) from " + NOME_TABELA + " where " + "sync" + " = 0", null);

            if (c == null)
                return 0;
        } catch (SQLException e) {
            Log.e(TAG, "Erro ao contar avulsos nao sincronizados.");
            return 0;
        }

        c.moveToFirst();
        num = c.getLong(0);

        c.close(); // Fechando o cursor

        return num;
    }



    // Função que procura por um recibo Avulso específico, indicando se encontra
    public boolean existeAvulso(long inscricao, String referencia) {
		boolean existe = false;
        long num = 0;
        Cursor c = null;

        try {
            // referencia is bound as an argument, and a null referencia becomes the text "null"
            // through String.valueOf.
            c = db.rawQuery("select count(*) from " + NOME_TABELA + " where inscricao=" + inscricao + " and " + "referencia" + " = ?",
                    new String[] { String.valueOf(referencia) });
        } catch (SQLException e) {
            Log.e(TAG, "Erro ao procurar avulso.");
			return existe;
        }

        if (c != null) {
            c.moveToFirst();

            num = c.getLong(0);

            c.close(); // Fechando o cursor
        }
		
		// Any count above 0 counts as found, so duplicates also return true.
		if (num > 0)
		   existe = true;

        return existe;
    }



    // Executa uma consulta montada por um SQLiteQueryBuilder
    public Cursor query(SQLiteQueryBuilder queryBuilder,
            String[] projecao, String where, String[] whereArgs,
            String groupBy, String having, String sortOrder) {
        // Runs the builder against this repository's db, and the caller closes the returned
        // cursor.
        Cursor c = queryBuilder.query(db,
                projecao, where, whereArgs, groupBy, having, sortOrder);

        return c;
    }

    /**
     * db is null when opening failed in the constructor, hence the check.
     */
    public void fechar() {
        // Fechando o banco de dados
        if (db != null)
            db.close();
    }
    
}
