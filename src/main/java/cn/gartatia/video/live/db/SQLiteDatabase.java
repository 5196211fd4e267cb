/*
 * Wraps a platform SQLiteDatabase and passes each call straight through with the same arguments
 * and result. It adds no checks or state of its own.
 */
package cn.gartatia.video.live.db;

import android.content.ContentValues;
import android.database.Cursor;

/** The store's view of a platform database: the calls the account store makes, handed to it. */
public class SQLiteDatabase {
    /**
     * The wrapper never opens or closes this database itself.
     */
    private final android.database.sqlite.SQLiteDatabase db;

    public SQLiteDatabase(android.database.sqlite.SQLiteDatabase db) {
        this.db = db;
    }

    public long replace(String table, String nullColumnHack, ContentValues values) {
        return db.replace(table, nullColumnHack, values);
    }

    public int delete(String table, String whereClause, String[] whereArgs) {
        return db.delete(table, whereClause, whereArgs);
    }

    public Cursor query(String table, String[] columns, String selection, String[] selectionArgs,
                        String groupBy, String having, String orderBy) {
        return db.query(table, columns, selection, selectionArgs, groupBy, having, orderBy);
    }

    /**
     * The transaction calls pass through unchanged, so the platform's rule holds: every
     * beginTransaction needs an endTransaction, and the work is kept only if
     * setTransactionSuccessful came first.
     */
    public void beginTransaction() { db.beginTransaction(); }

    public void setTransactionSuccessful() { db.setTransactionSuccessful(); }

    public boolean inTransaction() { return db.inTransaction(); }

    public void endTransaction() { db.endTransaction(); }

    public void execSQL(String sql) { db.execSQL(sql); }
}
