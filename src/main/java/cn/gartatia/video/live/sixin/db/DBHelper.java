/*
 * Opens the SQLite file that holds private messages and creates each account's table in it. There
 * is one instance per process: the first getInstance call fixes the context and uid, and later
 * arguments are ignored. onCreate creates nothing, so a table exists only after a caller runs
 * createTable, as DBServer's constructor does. getReadableDatabase falls back to a read-only open
 * when a writable open fails.
 */
package cn.gartatia.video.live.sixin.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper {

	private	static DBHelper mInstance;
	private boolean mIsInitializing;
	private SQLiteDatabase mDatabase;
	private Context context;
	private String userUid;
	
	/**
	 * Synchronized so that two first callers cannot build two helpers.
	 */
	public static synchronized DBHelper getInstance(Context context,String userUid) {

		if (mInstance == null) {
			mInstance = new DBHelper(context,userUid);
		}

		return mInstance;
	}

	private DBHelper(Context context,String userUid) {
		// All accounts share one file at schema version 1; onUpgrade does nothing, so raising the
		// version would leave existing tables as they are.
		super(context, "sixin.db", null, 1);
		this.context = context;
		this.userUid = userUid;
	}

	@Override
	public void onCreate(SQLiteDatabase database) {
		
	}
	
	/**
	 * The table name is "uid" followed by the account uid, so uid 123 gives table uid123. IF NOT
	 * EXISTS leaves an existing table untouched on repeat calls. The uid is concatenated into the
	 * SQL, not bound.
	 */
	public void createTable(SQLiteDatabase sqLiteDatabase,String userUid){
		String sql_create = "CREATE TABLE IF NOT EXISTS "+"uid"+userUid+"" +"(_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
				"msgid VARCHAR( 32 ), " +"msg_type VARCHAR( 32 ), " +"category VARCHAR( 16 ), " +"stype VARCHAR( 2 ), " +
				"content VARCHAR( 1024 ), " +"peer_id VARCHAR( 16 ), " +"peer_name VARCHAR( 64 ), " +"peer_face VARCHAR( 128 ), " +
				"peer_followed VARCHAR( 2 ), " +
				"timestamp VARCHAR( 32 ), " +"isread VARCHAR( 2 ), " +"failure VARCHAR( 2 ), " +"repliable VARCHAR( 2 ), " +
				"gift_id VARCHAR( 16 ), " +"gift_name VARCHAR( 16 ), " +"gift_image  VARCHAR( 128 ), " +"gift_price VARCHAR( 32 ), " +
				"reserve1 VARCHAR( 2048 ), " +"reserve2 VARCHAR( 1024 ), " +"reserve3 VARCHAR( 128 ), "+"reserve4 VARCHAR( 128 ), "+"reserve5 VARCHAR( 128 ) )";
		sqLiteDatabase.execSQL(sql_create);
	}

	@Override
	public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {

	}

	@Override
	public synchronized SQLiteDatabase getReadableDatabase() {

		// Only the read-only fallback below stores mDatabase, so a cached handle is returned just
		// in that case.
		if (mDatabase != null && mDatabase.isOpen())
			return mDatabase;

		// mIsInitializing is set during the fallback open, so a re-entry from onOpen throws
		// instead of looping.
		if (mIsInitializing)
			throw new IllegalStateException("getReadableDatabase called recursively");

		SQLiteDatabase database;
		SQLiteDatabase db = null;
		try {
			database = getWritableDatabase();
		} catch (SQLiteException ex) {
			// fall back to opening the database read-only
			try {
				mIsInitializing = true;
				db = SQLiteDatabase.openDatabase(context.getDatabasePath("sixin.db").getPath(),
						null, SQLiteDatabase.OPEN_READONLY);
				onOpen(db);
				mDatabase = db;
				database = mDatabase;
			} finally {
				mIsInitializing = false;
				// db differs from mDatabase only when onOpen threw before the assignment; that
				// handle is closed before the exception propagates.
				if (db != null && db != mDatabase)
					db.close();
			}
		}

		return database;
	}

}
