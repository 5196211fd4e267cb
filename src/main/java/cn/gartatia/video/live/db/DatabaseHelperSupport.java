/*
 * Holds the database file name and version, the table DDL and the table names, and runs them
 * against a database. createTable executes each CREATE statement, dropTables drops each named
 * table, and upgrade drops every table and then recreates it.
 */
package cn.gartatia.video.live.db;

import android.content.Context;

public class DatabaseHelperSupport {
    public static final String TAG = "DroidDatabaseHelper";

    public static final int DATABASE_VERSION = 1;
    public static final String DATABASE_NAME = "gartatia.db";

    public static String[] createTableSqls1 = new String[] {
            AccountTable.CREATE_TABLE,
            MusicTable.CREATE_TABLE
    };

    public static String[] dropTableNames1 = new String[] {
            AccountTable.TABLE_NAME,
            MusicTable.TABLE_NAME
    };

	/**
	 * Create Tables
	 */
    public static void createTable(SQLiteDatabase db, String[] createTableSqls) {
		// All statements run in one transaction. An exception is only printed and never rethrown,
		// so the transaction ends without being marked successful and the caller is not told.
		try {
			db.beginTransaction();
            for (String createTableSql : createTableSqls) {
                    db.execSQL(createTableSql);
            }
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db.inTransaction())
				db.endTransaction();
		}
	}

    public static void dropTables(SQLiteDatabase db, String[] dropTableNames) {
		try {
			db.beginTransaction();
            for (String dropTableName : dropTableNames) {
                db.execSQL("DROP TABLE IF EXISTS " + dropTableName);
            }
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db.inTransaction())
				db.endTransaction();
		}


	}

    public static void upgrade(Context context, SQLiteDatabase db, int oldVersion, int newVersion,
                               String[] dropTableNames, String[] createTableSqls) {

		// Nothing happens unless the version rises. From 1 to 2, for example, both tables are
		// dropped and recreated, so their stored rows are lost.
		if (oldVersion >= newVersion) {
			return;
		}
        dropTables(db, dropTableNames);
        createTable(db, createTableSqls);
	}
}
