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

public class RepositorioBairro {
     private static final String TAG = "pocketreceiver";

    /**
     * Null when the constructor could not open the database, and fechar checks for that.
     */
    protected SQLiteDatabase db;
    private static final String NOME_BANCO = "pocketreceiverdb.db";
    public static final String NOME_TABELA = "bairros";

    // Construtor
    public RepositorioBairro(Context ctx) {
        try {
            // RepositorioAvulso opens the same file name, so both repositories work on one
            // database.
            db = ctx.openOrCreateDatabase(NOME_BANCO, SQLiteDatabase.OPEN_READWRITE, null);
        } catch (SQLException e) {
            Log.e(TAG, "Erro ao abrir o banco de dados.");
            db = null;
        }
    }

    /**
     * This constructor leaves db null, so a subclass has to assign db before any query.
     */
    protected RepositorioBairro() {
    }

    // SALVAR (inserir ou atualizar)
    public long salvar(Bairro bairro) {
        // An id of 0 means never stored, so the bairro is inserted; any other id is updated. The
        // update count is discarded, so the incoming id is returned even if no row matched.
        long id = bairro.id;

        // Se não possui id é um novo registro: inserir
        if (id != 0)
            atualizar(bairro);
        else
            id = inserir(bairro);

        return id;
    }

    // Método inserir (a partir de um objeto)
    public long inserir(Bairro bairro) {
        // _id is left to the database. The return is the new row id, or -1 when insert fails.
        ContentValues values = new ContentValues();

        values.put("nome", bairro.nome);
        values.put("qtde", bairro.qtde);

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
    public int atualizar(Bairro bairro) {
        ContentValues values = new ContentValues();

        // Only nome is written; qtde keeps its stored value and changes only through
        // atualizar(ContentValues, ...).
        values.put("nome", bairro.nome);

        String _id = String.valueOf(bairro.id);
        String where = "_id=?"; // Poderia ser qualquer coluna
        String[] whereArgs = new String[] { _id };

        // Updating Row
        int count = atualizar(values, where, whereArgs);

        return count;
    }

    // Atualizar
    public int atualizar(ContentValues valores, String where, String[] whereArgs) {
        // A null where updates every row of the table.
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
     * Returns null when the query fails or no row has this id.
     */
    public Bairro buscarBairroId(long id) {
        Cursor c = null;

        try {
            c = db.query(true,
                NOME_TABELA,
                Bairro.colunas,
                "_id=" + id,
                null, null, null, null, null);
        } catch (SQLException e) {
            Log.e(TAG, "Erro ao buscar o bairro.");
            return null;
        }

        Bairro e = null;

        if (c.getCount() > 0) {
            c.moveToFirst();
            e = new Bairro();

            // Recuperando os índices das colunas
            int idxId = c.getColumnIndex("_id");
            int idxNome = c.getColumnIndex("nome");
            int idxQtde = c.getColumnIndex("qtde");

            // Transferindo as informações para o objeto

            e.id = c.getLong(idxId);
            e.nome = c.getString(idxNome);
            e.qtde = c.getLong(idxQtde);
        }
        c.close();

        return e;
    }

    // Função que devolve o número de Bairros registrados.
    public long NumBairros() {
        long num = 0;
        Cursor c = null;

        try {
            c = db.rawQuery("select count(*) from " + NOME_TABELA, null);

            if (c == null)
                return 0;
        } catch (SQLException e) {
            Log.e(TAG, "Erro ao contar os bairros: " + e.getMessage());
            return 0;
        }

        // count(*) always gives one row, even on an empty table.
        c.moveToFirst();
        num = c.getLong(0);

        c.close(); // Fechando o cursor

        return num;
    }

    // Função que devolve o Nome do Bairro 
    public String NomeBairro(long id) {
        // Returns the empty string when the query fails or no bairro has this id.
        String nome = "";
        Cursor c = null;

        try {
            c = db.rawQuery("select " + "nome" + " from " + NOME_TABELA
                    + " where "  + "_id" + " = " + id,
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
            Log.e(TAG, "Cursor não foi instanciado: public String NomeBairro()");
        }

        return nome;
    }



    // Retorna um Cursor com todos os bairros
    public Cursor getCursor() {
        Cursor cursor = null;

        try {
            // Rows come ordered by _id, and the caller owns the returned cursor and has to close
            // it. Returns null on SQLException.
            cursor = db.query(NOME_TABELA,
                    Bairro.colunas,
                    null, null, null, null,
                    "_id", null);
        } catch (SQLException e) {
            Log.e(TAG, "Erro ao buscar bairros: " + e.toString());
            return null;
        }
        return cursor;
    }

    // Devolve uma lista com todos os bairros
    public List<Bairro> listarBairros() {
        Cursor c = getCursor();

        List<Bairro> bairros = new ArrayList<Bairro>();

        // The list stays empty when the table has no rows, and the order follows _id.
        if (c.moveToFirst()) {
            // Recuperando os índices das colunas
            int idxId          = c.getColumnIndex("_id");
            int idxNome        = c.getColumnIndex("nome");
            int idxQtde        = c.getColumnIndex("qtde");

            // Loop até o final
            do {
                Bairro b = new Bairro();
                bairros.add(b);
                // Recuperando o valor
                b.id          = c.getLong(idxId);
                b.nome        = c.getString(idxNome);
                b.qtde        = c.getLong(idxQtde);
            } while (c.moveToNext());
        }
        c.close();

        return bairros;
    }


    // Executa uma consulta montada por um SQLiteQueryBuilder
    public Cursor query(SQLiteQueryBuilder queryBuilder,
            String[] projecao, String where, String[] whereArgs,
            String groupBy, String having, String sortOrder) {
        Cursor c = queryBuilder.query(db,
                projecao, where, whereArgs, groupBy, having, sortOrder);

        return c;
    }

    public void fechar() {
        // Fechando o banco de dados
        if (db != null)
            db.close();
    }       
}
