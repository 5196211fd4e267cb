/*
 * Reference-counts one writable SQLiteDatabase. initializeInstance must run first, or getInstance
 * returns null. Each openDatabase must be matched by exactly one closeDatabase, and the database
 * closes only when the count returns to zero.
 */
package cn.gartatia.video.live.sixin.db;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/** One shared connection for the letter store: opened on first use, closed when the last user gives it back. */
public class DatabaseManager {
    private static DatabaseManager instance;
    private static SQLiteOpenHelper helper;
    private int openCount;
    private SQLiteDatabase database;

    public static synchronized void initializeInstance(SQLiteOpenHelper openHelper) {
        // Passing a different helper replaces the instance, and the new instance starts with a
        // count of zero.
        if (instance == null || helper != openHelper) {
            instance = new DatabaseManager();
            helper = openHelper;
        }
    }

    public static synchronized DatabaseManager getInstance() {
        return instance;
    }

    public synchronized SQLiteDatabase openDatabase() {
        if (openCount++ == 0) {
            database = helper.getWritableDatabase();
        }
        return database;
    }

    public synchronized void closeDatabase() {
        if (--openCount == 0) {
            database.close();
        }
    }
}
