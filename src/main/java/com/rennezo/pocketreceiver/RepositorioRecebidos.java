/*
 * Reads counts, sums and rows of received payments from the app's private SQLite database. It
 * combines rows of the debitos table that have recebido = 1 with every row of the avulso table.
 * The constructor opens or creates the database and sets db to null if opening throws. Every other
 * method then uses that one handle until fechar closes it. The count and sum methods run one query
 * per table and add the results, while getCursor unions both tables into one result that
 * listarRecebidos copies into Recebido objects.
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

public class RepositorioRecebidos {

    private static final String TAG = "pocketreceiver: RepositorioRecebidos";
    private static final String NOME_BANCO = "pocketreceiverdb.db";

    public static final String TABELA_DEBITOS = "debitos";
    public static final String TABELA_AVULSOS = "avulso";

    /**
     * Shared handle for every query. It is null when opening failed in the public constructor, and
     * always null after the protected one.
     */
    protected SQLiteDatabase db;

    public RepositorioRecebidos(Context ctx) {
        try {
            db = ctx.openOrCreateDatabase(NOME_BANCO, Context.MODE_PRIVATE, null);
        } catch (SQLException e) {
            Log.e(TAG, "Erro ao abrir o banco de dados.");
            db = null;
        }
    }

    /**
     * Leaves db null, so a subclass must assign it before calling any query method.
     */
    protected RepositorioRecebidos(){}

    /**
     * Adds paid debitos rows to all avulso rows, so 3 paid parcels and 2 avulsos give 5. If the
     * first query throws, the result is 0. If only the second throws, the debitos count alone is
     * returned.
     */
    public long NumRecebimentos() {
        Cursor curPOcket;
        long numRec = 0;

        try {
            curPOcket = db.rawQuery("select count(*) from debitos where recebido = 1", null);
        } catch (SQLException e) {
            Log.e(TAG, "Erro ao buscar número de recebimentos na tabela de Debito.");
            return numRec;
        }

        if (curPOcket != null) {
            // count(*) yields exactly one row, so moving to the first row and reading column 0 is
            // enough.
            curPOcket.moveToFirst();
            numRec = curPOcket.getLong(0);

            curPOcket.close();
        }

        // Reuses the same variable for the second cursor, because the first one was already closed
        // above.
        try {
            curPOcket = db.rawQuery("select count(*) from avulso", null);
        } catch (SQLException e) {
            Log.e(TAG, "Erro ao buscar número de recebimentos na tabela de Associados.");
            return numRec;
        }
        if (curPOcket != null) {
            curPOcket.moveToFirst();
            numRec += curPOcket.getLong(0);

            curPOcket.close();
        }
        return numRec;
    }

    /**
     * valor is summed as whole cents from both tables and then divided by 100.0, so 12345 gives
     * 123.45.
     */
    public double ValRecebimentos() {
        Cursor curPOcket;
        // Kept as a long so both sums add exactly before the single division at the end. A failing
        // first query therefore returns 0.
        long valPOcket = 0;

        try {
            curPOcket = db.rawQuery("select sum(valor) from debitos where recebido = 1", null);
        } catch (SQLException e) {
            Log.e(TAG, "Erro ao buscar o total de parcelas recebidas.");
            return valPOcket;
        }

        if (curPOcket != null) {
            curPOcket.moveToFirst();
            valPOcket = curPOcket.getLong(0);
            curPOcket.close();
        }

        try {
            curPOcket = db.rawQuery("select sum(valor) from avulso", null);
        } catch (SQLException e) {
            Log.e(TAG, "Erro ao buscar o total de recibos avulsos.");
            // If the avulso query fails, the debitos total is still returned, converted the same
            // way.
            return valPOcket / 100.0;
        }
        if (curPOcket != null) {
            curPOcket.moveToFirst();
            valPOcket += curPOcket.getLong(0);

            curPOcket.close();
        }

        return valPOcket / 100.0;
    }

    /**
     * Returns an open cursor that the caller must close, or null if the query throws. The first
     * half left-joins associados on both inscricao and filial to get nome for paid debits, so a
     * debit without a matching associate has a null nome. The second half takes avulso rows as
     * they are. The literal tipo column, REMESSA or AVULSO, tells the two origins apart, and union
     * all keeps duplicate rows.
     */
    public Cursor getCursor() {
        Cursor c;

        try {
            c = db.rawQuery("select a.inscricao, a.filial, b.nome, a.referencia, a.valor, 'REMESSA' as tipo from debitos a left join associados b on b.inscricao = a.inscricao and b.filial = a.filial where a.recebido = 1 union all select inscricao, filial, nome, referencia, valor, 'AVULSO' as tipo from avulso", null);
        } catch (SQLException e) {
            Log.e(TAG, "Erro ao buscar parecelas e avulsos recebidos: " + e.toString());
            return null;
        }
        return c;
    }

    /**
     * Builds one Recebido per row in cursor order and then closes the cursor. The list is empty
     * when getCursor returned null or found no rows. Column indexes are looked up once by name
     * before the loop.
     */
    public List<Recebido> listarRecebidos(){
        Cursor c = getCursor();
        List<Recebido> recebidos = new ArrayList<Recebido>();

        if(c != null && c.moveToFirst()) {
            int inscricao = c.getColumnIndex("inscricao");
            int filial = c.getColumnIndex("filial");
            int nome = c.getColumnIndex("nome");
            int referencia = c.getColumnIndex("referencia");
            int valor = c.getColumnIndex("valor");
            int tipo = c.getColumnIndex("tipo");
            do {
                Recebido recebido = new Recebido();
                recebidos.add(recebido);
                recebido.inscricao = c.getLong(inscricao);
                recebido.filial = c.getLong(filial);
                recebido.nome = c.getString(nome);
                recebido.referencia = c.getString(referencia);
                recebido.valor = c.getLong(valor);
                recebido.tipo = c.getString(tipo);
            } while (c.moveToNext());
        }
        if (c != null) c.close();
        return recebidos;
    }

    /**
     * Runs a caller-built SQLiteQueryBuilder against the shared db and returns its cursor
     * unchanged; the caller owns and must close it.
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
     * Closes the shared handle if it was opened. Other methods called afterwards would use a
     * closed database.
     */
    public void fechar() {
        if (db != null) {
            db.close();
        }
    }
}
