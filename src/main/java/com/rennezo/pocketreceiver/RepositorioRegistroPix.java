/*
 * Reads Pix registration records from the registropix table of the shared private SQLite database
 * file. The constructor opens or creates the database and stores null in db if that throws. Every
 * query method then uses that handle until fechar closes it. NumPixRegistrados counts rows,
 * optionally filtered by tipo. getCursor selects the columns named in PixRegistro.colunas, and
 * listarRegistrosPix turns that cursor into PixRegistro objects.
 */
package com.rennezo.pocketreceiver;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class RepositorioRegistroPix {

    private static final String TAG = "pocketreceiver: RepositorioRegistroPix";
    private static final String NOME_BANCO = "pocketreceiverdb.db";

    public static final String TABELA_DEBITOS = "debitos";
    public static final String TABELA_AVULSOS = "avulso";
    public static final String TABELA_REGPIX = "registropix";

    /**
     * Shared database handle. It stays null if opening failed, and it is null after the protected
     * constructor.
     */
    protected SQLiteDatabase db;

    public RepositorioRegistroPix(Context ctx) {
        try {
            db = ctx.openOrCreateDatabase(NOME_BANCO, Context.MODE_PRIVATE, null);
        } catch (SQLException e) {
            Log.e(TAG, "Erro ao abrir o banco de dados.");
            db = null;
        }
    }

    protected RepositorioRegistroPix(){}

    /**
     * An empty Tipo counts every row. Any other value adds a where tipo = ? filter, so Tipo X
     * counts only rows whose tipo is X. Returns -1 when the query throws, which sets it apart from
     * a real count of 0. Tipo must not be null, because isEmpty is called on it.
     */
    public long NumPixRegistrados(String Tipo) {
        Cursor curRegPix;
        long numReg = 0;

        try {
            String sSQL = "select count(*) from " + RepositorioRegistroPix.TABELA_REGPIX;
            String[] args = null;
            // args stays null unless the placeholder is appended, so the number of bound values
            // matches the statement.
            if (!Tipo.isEmpty()) {
                sSQL += " where tipo = ?";
                args = new String[]{Tipo};
            }
            curRegPix = db.rawQuery(sSQL, args);

        } catch (SQLException e) {
            Log.e(TAG, "Erro ao buscar número de registros na tabela " + RepositorioRegistroPix.TABELA_REGPIX + ": " + e.getMessage());
            return -1;
        }

        if (curRegPix != null) {
            curRegPix.moveToFirst();
            numReg = curRegPix.getLong(0);
            curRegPix.close();
        }

        return numReg;
    }

    /**
     * Returns an open cursor over every registropix row, with no filter or ordering, or null if
     * the query throws; the caller must close it.
     */
    public Cursor getCursor() {
        Cursor c;

        try {
            c = db.query(RepositorioRegistroPix.TABELA_REGPIX, PixRegistro.colunas, null, null, null, null, null, null);
        } catch (SQLException e) {
            Log.e(TAG, "Erro ao buscar RegistroPix: " + e.toString());
            return null;
        }
        return c;
    }

    /**
     * Copies each row into a PixRegistro and closes the cursor. Every column is read as text
     * except origemid, which is read as a long. The list is empty when there are no rows or
     * getCursor returned null. Indexes come from getColumnIndex by name, so each of these names
     * must be among the selected columns for the reads to succeed.
     */
    public List<PixRegistro> listarRegistrosPix(){
        Cursor c = getCursor();
        List<PixRegistro> registros = new ArrayList<>();

        if(c != null && c.moveToFirst()) {
            int inscricao = c.getColumnIndex("inscricao");
            int nome = c.getColumnIndex("nome");
            int cpf = c.getColumnIndex("cpf");
            int referencia = c.getColumnIndex("referencia");
            int valor = c.getColumnIndex("valor");
            int tipo = c.getColumnIndex("tipo");
            int txid = c.getColumnIndex("txid");
            int dtinsert = c.getColumnIndex("dtinsert");
            int liquidado = c.getColumnIndex("liquidado");
            int consultado = c.getColumnIndex("consultado");
            int origemid = c.getColumnIndex("origemid");

            do {
                PixRegistro reg = new PixRegistro();
                registros.add(reg);

                reg.inscricao = c.getString(inscricao);
                reg.nome = c.getString(nome);
                reg.cpf = c.getString(cpf);
                reg.referencia = c.getString(referencia);
                reg.valor = c.getString(valor);
                reg.tipo = c.getString(tipo);
                reg.txid = c.getString(txid);
                reg.dtinsert = c.getString(dtinsert);
                reg.liquidado = c.getString(liquidado);
                reg.consultado = c.getString(consultado);
                reg.origemid = c.getLong(origemid);
            } while (c.moveToNext());
        }
        if (c != null) c.close();
        return registros;
    }

    /**
     * Runs a caller-built SQLiteQueryBuilder against the shared db and returns the cursor, which
     * the caller must close.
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
     * Closes the handle if it was opened; after this, no query method can be used on this
     * instance.
     */
    public void fechar() {
        if (db != null) {
            db.close();
        }
    }
}
