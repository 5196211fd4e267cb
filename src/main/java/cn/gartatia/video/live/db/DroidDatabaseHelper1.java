/*
 * Opens a per-user SQLite file and builds its schema from the table lists in
 * DatabaseHelperSupport. Each platform database is wrapped in the package's SQLiteDatabase type
 * before it is passed on.
 */
package cn.gartatia.video.live.db;

import android.content.Context;
import android.database.sqlite.SQLiteOpenHelper;

public class DroidDatabaseHelper1 extends SQLiteOpenHelper {
    private Context mContext = null;

	public DroidDatabaseHelper1(Context context, String userId) {
        // The file name carries a prefix, e.g. "account" gives "account_gartatia.db".
        super(context, String.format("%s_%s", userId, DatabaseHelperSupport.DATABASE_NAME),
                null, DatabaseHelperSupport.DATABASE_VERSION);
        mContext = context;
	}

	@Override
    public void onCreate(android.database.sqlite.SQLiteDatabase db) {
        DatabaseHelperSupport.createTable(new SQLiteDatabase(db), DatabaseHelperSupport.createTableSqls1);
	}

	/**
	 * SQLiteOpenHelper calls this when the file's stored version is below DATABASE_VERSION. While
	 * that stays 1, an existing file does not trigger it.
	 */
	@Override
    public void onUpgrade(android.database.sqlite.SQLiteDatabase db, int oldVersion, int newVersion) {

        DatabaseHelperSupport.upgrade(mContext, new SQLiteDatabase(db), oldVersion, newVersion,
                DatabaseHelperSupport.dropTableNames1, DatabaseHelperSupport.createTableSqls1);
	}
}
