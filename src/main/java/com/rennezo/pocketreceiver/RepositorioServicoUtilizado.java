/*
 * Stores and queries service-usage rows in the servicos table of the shared private SQLite
 * database, keyed by _id and grouped by inscricao. salvar sends a record to update or insert
 * depending on whether its id is zero. Each of those goes through a ContentValues overload that
 * makes the database call. Some descricao values work as markers: F>30 and F>35 are listed
 * separately as adult-children rows, alongside MSG-CREMACAO and MSG-ADESAO. The count and list
 * methods include or exclude rows by these values. The handle opened in the constructor serves
 * every method until fechar closes it.
 */
package com.rennezo.pocketreceiver;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.util.Log;

import com.rennezo.pocketreceiver.ServicoUtilizado.ServicosUtilizados;

import java.util.ArrayList;
import java.util.List;

public class RepositorioServicoUtilizado {

    private static final String TAG = "pocketreceiver";
    private static final String NOME_BANCO = "pocketreceiverdb.db";

    public static final String NOME_TABELA = "servicos";

    /**
     * Shared handle. It is null if opening failed, and null after the protected constructor until
     * a subclass sets it.
     */
    protected SQLiteDatabase db;

    public RepositorioServicoUtilizado(Context ctx) {
        try {
            db = ctx.openOrCreateDatabase(NOME_BANCO, Context.MODE_PRIVATE, null);
        } catch (SQLException e) {
            Log.e(TAG, "Erro ao abrir o banco de dados.");
            db = null;
        }
    }

    protected RepositorioServicoUtilizado(){}

    public boolean ChkDatabase(){
        boolean fRet = true;

        return fRet;
    }

    /**
     * An id of 0 means a new record: the method inserts it and returns the row id from insert,
     * which is -1 on failure. A nonzero id updates that row and returns the same id, whether or
     * not a row matched.
     */
    public long salvar(ServicoUtilizado servico) {
        long id = servico.id;

        if (id != 0) {
            atualizar(servico);
        } else {
            id = inserir(servico);
        }

        return id;
    }

    /**
     * Puts inscricao, nome, descricao and data into ContentValues, leaving id out. It returns
     * whatever the ContentValues overload returns.
     */
    public long inserir(ServicoUtilizado servico) {
        ContentValues valores = new ContentValues();

        valores.put(ServicosUtilizados.INSCRICAO, servico.inscricao);
        valores.put(ServicosUtilizados.NOME, servico.nome);
        valores.put(ServicosUtilizados.DESCRICAO, servico.descricao);
        valores.put(ServicosUtilizados.DATA, servico.data);

        long id = inserir(valores);

        return id;
    }

    /**
     * SQLiteDatabase.insert returns the new row id, or -1 when the insert fails.
     */
    public long inserir(ContentValues valores) {
        long id = db.insert(RepositorioServicoUtilizado.NOME_TABELA, "", valores);
        return id;
    }

    /**
     * Writes nome, descricao and data to the row whose _id equals servico.id. inscricao is not
     * written, so the stored value stays. Returns the number of rows changed, which is 0 when no
     * row has that id.
     */
    public int atualizar(ServicoUtilizado servico) {
        ContentValues valores = new ContentValues();

        valores.put(ServicosUtilizados.NOME, servico.nome);
        valores.put(ServicosUtilizados.DESCRICAO, servico.descricao);
        valores.put(ServicosUtilizados.DATA, servico.data);
        String _id = String.valueOf(servico.id);

        String where = ServicosUtilizados._ID + "=?";
        String[] whereArgs = {_id};

        int count = atualizar(valores, where, whereArgs);

        return count;
    }

    /**
     * Updates servicos with the caller's where clause and arguments and logs how many rows
     * changed. As with SQLiteDatabase.update, a null where changes every row.
     */
    public int atualizar(ContentValues valores, String where, String[] whereArgs) {
        int count = db.update(RepositorioServicoUtilizado.NOME_TABELA, valores,
                where, whereArgs);
        Log.i(TAG, "Atualizou [" + count + "] registros");
        return count;
    }

    /**
     * Deletes by _id, with the id bound as a string argument. Returns 0 when no row has that id.
     */
    public int deletar(long id) {
        String where = ServicosUtilizados._ID + "=?";
        String _id = String.valueOf(id);
        String[] whereArgs = {_id};

        int count = deletar(where, whereArgs);

        return count;
    }

    /**
     * Deletes rows matching the caller's clause and logs the count. As with SQLiteDatabase.delete,
     * a null where removes every row.
     */
    public int deletar(String where, String whereArgs[]) {
        int count = db.delete(RepositorioServicoUtilizado.NOME_TABELA, where, whereArgs);
        Log.i(TAG, "Deletou [" + count + "] registros");
        return count;
    }

    /**
     * Loads the row with the given _id. It returns null when no row exists or the query throws.
     * The id goes straight into the selection text, which stays numeric because it is a long. When
     * a row is found, each column is read by name into a new ServicoUtilizado before the cursor is
     * closed.
     */
    public ServicoUtilizado buscarServicoUtilizadoId(long id) {
        Cursor c;

        try {
            c = db.query(true, RepositorioServicoUtilizado.NOME_TABELA,
                    ServicoUtilizado.colunas, ServicosUtilizados._ID + "=" + id, null,
                    null, null, null, null);
        } catch (SQLException e) {
            Log.e(TAG, "Erro ao buscar o avulso.");
            return null;
        }

        ServicoUtilizado s = null;
        if (c.getCount() > 0) {
            c.moveToFirst();

            s = new ServicoUtilizado();
            int indiceId = c.getColumnIndex(ServicosUtilizados._ID);
            int indiceInscricao = c.getColumnIndex(ServicosUtilizados.INSCRICAO);
            int indiceNome = c.getColumnIndex(ServicosUtilizados.NOME);
            int indiceDescricao = c.getColumnIndex(ServicosUtilizados.DESCRICAO);
            int indiceData = c.getColumnIndex(ServicosUtilizados.DATA);

            s.id = c.getLong(indiceId);
            s.inscricao = c.getLong(indiceInscricao);
            s.nome = c.getString(indiceNome);
            s.descricao = c.getString(indiceDescricao);
            s.data = c.getString(indiceData);
        }
        c.close();
        return s;
    }

    /**
     * Counts this inscricao's rows whose descricao is none of the four marker values. A row with a
     * null descricao makes each <> test unknown, so it is not counted either. Returns 0 when the
     * cursor is null or the query throws, the same as having no rows.
     */
    public long NumServicoUtilizado(long Inscricao) {
        Cursor curTbl;
        long numReg = 0;

        try {
            curTbl = db.rawQuery("select count(*) from " + RepositorioServicoUtilizado.NOME_TABELA + " where " +
                    ServicosUtilizados.INSCRICAO + " = " + Inscricao + " and " +
                    "(" + ServicosUtilizados.DESCRICAO + " <> 'F>30' and " + ServicosUtilizados.DESCRICAO + " <> 'F>35' and " + ServicosUtilizados.DESCRICAO + " <> 'MSG-CREMACAO' and " + ServicosUtilizados.DESCRICAO + " <> 'MSG-ADESAO')", null);
            if (curTbl == null) return 0;
        } catch (SQLException e) {
            Log.e(TAG, "Erro ao contar Servicos: " + e.getMessage());
            return 0;
        }

        curTbl.moveToFirst();
        numReg = curTbl.getLong(0);
        curTbl.close();

        return numReg;
    }

    /**
     * Counts this inscricao's rows whose descricao is exactly F>30 or F>35, so two F>35 rows and
     * one F>30 row give 3. A null cursor or a query error gives 0.
     */
    public long NumFilhosMaiores(long Inscricao) {
        Cursor curTbl;
        long numReg = 0;

        try {
            curTbl = db.rawQuery("select count(*) from " + RepositorioServicoUtilizado.NOME_TABELA + " where " +
                    ServicosUtilizados.INSCRICAO + " = " + Inscricao + " and " +
                    "(" + ServicosUtilizados.DESCRICAO + " = 'F>30' or " + ServicosUtilizados.DESCRICAO + " = 'F>35')", null);
            if (curTbl == null) return 0;
        } catch (SQLException e) {
            Log.e(TAG, "Erro ao contar filhos: " + e.getMessage());
            return 0;
        }

        curTbl.moveToFirst();
        numReg = curTbl.getLong(0);
        curTbl.close();

        return numReg;
    }

    /**
     * Returns true when at least one row of this inscricao has descricao equal to Tipo, and false
     * on a query error. String.valueOf turns a null Tipo into the text null, so the bound argument
     * is never null.
     */
    public boolean oferecerCremacao(long Inscricao, String Tipo){
        Cursor curTbl;
        long numCremacao = 0;
        boolean fDeve = false;

        try {
            curTbl = db.rawQuery("select count(*) from " + RepositorioServicoUtilizado.NOME_TABELA +
                    " where " + ServicosUtilizados.INSCRICAO + " = " + Inscricao +
                    " and " + ServicosUtilizados.DESCRICAO + " = ?", new String[]{String.valueOf(Tipo)});
        } catch (SQLException e) {
            Log.e(TAG, "Erro ao contar " + Tipo + ": " + e.getMessage());
            return fDeve;
        }

        if (curTbl != null) {
            curTbl.moveToFirst();
            numCremacao = curTbl.getLong(0);
            curTbl.close();
        }

        if (numCremacao > 0){
            fDeve = true;
        }

        return fDeve;
    }

    /**
     * Inserts one row for this inscricao with nome ONLINE INFO, mensagem as descricao and a fixed
     * data value. Returns whether the insert ran without an SQLException. The new _id is the
     * current max(_id) plus one, so a max of 41 gives 42.
     */
    public boolean inserirInfoAdesao(long inscricao, String mensagem){
        Cursor curTbl;
        long id = 0;
        boolean fOk = false;

        try {
            curTbl = db.rawQuery("select max(_id) from " + RepositorioServicoUtilizado.NOME_TABELA,
                    null);
        } catch (SQLException e) {
            Log.e(TAG, "Erro ao contar servicos: " + e.getMessage());
            return fOk;
        }

        if (curTbl != null) {
            curTbl.moveToFirst();
            id = curTbl.getLong(0);
            curTbl.close();
        }

        id++;

        // id and inscricao are joined into the text as numbers, while mensagem is bound through
        // the Object array, so quotes in mensagem cannot break the statement.
        try {
            db.execSQL("insert into " + RepositorioServicoUtilizado.NOME_TABELA +
                    "(" + ServicosUtilizados._ID + ", " + ServicosUtilizados.INSCRICAO + ", " + ServicosUtilizados.NOME + ", " + ServicosUtilizados.DESCRICAO + ", " + ServicosUtilizados.DATA + ") " +
                       "values(" + id + ", " + inscricao + ", 'ONLINE INFO', ?, '2019-12-15')",
                    new Object[]{String.valueOf(mensagem)});
            fOk = true;
        } catch (SQLException e) {
            Log.e(TAG, "Erro ao inserir informacoes de adesao (" + mensagem + "): " + e.getMessage());
            return fOk;
        }

        return fOk;
    }

    /**
     * Returns an open cursor over every column of this inscricao's rows, ordered by _id, or null
     * if the query throws; the caller closes it.
     */
    public Cursor getCursor(long Inscricao) {
        Cursor c;

        try {
            c = db.query(RepositorioServicoUtilizado.NOME_TABELA, ServicoUtilizado.colunas, ServicosUtilizados.INSCRICAO + "=" + Inscricao, null, null, null,
                    ServicosUtilizados._ID, null);
        } catch (SQLException e) {
            Log.e(TAG, "Erro ao buscar servicos: " + e.toString());
            return null;
        }
        return c;
    }

    /**
     * Lists this inscricao's rows in _id order and skips F>30, F>35 and MSG-CREMACAO rows. Every
     * other descricao is kept, MSG-ADESAO included. The cursor is closed before returning.
     */
    public List<ServicoUtilizado> listarServicos(long inscricao){
        Cursor c = getCursor(inscricao);
        List<ServicoUtilizado> servicos = new ArrayList<>();

        if(c.moveToFirst()) {
            int id = c.getColumnIndex(ServicosUtilizados._ID);
            int inscricao_serv = c.getColumnIndex(ServicosUtilizados.INSCRICAO);
            int nome = c.getColumnIndex(ServicosUtilizados.NOME);
            int descricao = c.getColumnIndex(ServicosUtilizados.DESCRICAO);
            int data = c.getColumnIndex(ServicosUtilizados.DATA);
            String sDesc;

            do {
                sDesc = c.getString(descricao);
                // Inside a do-while, continue jumps to the moveToNext condition, so a skipped row
                // still moves the cursor forward. descricao must not be null here, because equals
                // is called on it.
                if (sDesc.equals("F>30") || sDesc.equals("F>35") || sDesc.equals("MSG-CREMACAO")) continue;

                ServicoUtilizado s = new ServicoUtilizado();
                servicos.add(s);

                s.id = c.getLong(id);
                s.inscricao = c.getLong(inscricao_serv);
                s.nome = c.getString(nome);
                s.descricao = sDesc;
                s.data = c.getString(data);

            } while (c.moveToNext());
        }
        c.close();
        return servicos;
    }

    /**
     * The opposite filter: keeps only F>30 and F>35 rows of this inscricao, in _id order, using
     * the same skip-by-continue loop.
     */
    public List<ServicoUtilizado> listarFilhosMaiores(long inscricao){
        Cursor c = getCursor(inscricao);
        List<ServicoUtilizado> servicos = new ArrayList<>();

        if(c.moveToFirst()) {
            int id = c.getColumnIndex(ServicosUtilizados._ID);
            int inscricao_serv = c.getColumnIndex(ServicosUtilizados.INSCRICAO);
            int nome = c.getColumnIndex(ServicosUtilizados.NOME);
            int descricao = c.getColumnIndex(ServicosUtilizados.DESCRICAO);
            int data = c.getColumnIndex(ServicosUtilizados.DATA);
            String sDesc;

            do {
                sDesc = c.getString(descricao);
                if (!(sDesc.equals("F>30") || sDesc.equals("F>35"))) continue;

                ServicoUtilizado s = new ServicoUtilizado();
                servicos.add(s);

                s.id = c.getLong(id);
                s.inscricao = c.getLong(inscricao_serv);
                s.nome = c.getString(nome);
                s.descricao = sDesc;
                s.data = c.getString(data);

            } while (c.moveToNext());
        }
        c.close();
        return servicos;
    }

    /**
     * Runs a caller-built SQLiteQueryBuilder against the shared db; the returned cursor belongs to
     * the caller.
     */
    public Cursor query(
            SQLiteQueryBuilder queryBuilder,
            String[] projection,
            String selection,
            String[] selectionArgs,
            String groupBy,
            String having,
            String orderBy) {

        Cursor c = queryBuilder.query(
                db,
                projection,
                selection,
                selectionArgs,
                groupBy,
                having,
                orderBy);
        return c;
    }

    /**
     * Closes the handle if it was opened. After that, none of the methods can be used on this
     * instance.
     */
    public void fechar() {
        if (db != null) {
            db.close();
        }
    }
}
