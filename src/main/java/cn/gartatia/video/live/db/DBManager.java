package cn.gartatia.video.live.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import cn.gartatia.video.live.model.Account;
import cn.gartatia.video.live.util.ULog;

public class DBManager {

	public static final String TAG = "DBManager";
	private static DBManager mInstance;
	private DroidDatabaseHelper1 mHelper1;
	private Context mContext;

	/**
	 * If the helper constructor throws, mHelper1 stays null and every later database call fails.
	 */
	private DBManager(Context ctx) {
		mContext = ctx;
        try {
            mHelper1 = new DroidDatabaseHelper1(mContext, "account");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
	
	/**
	 * Keeps the first context it is given for the life of the singleton.
	 */
	public static synchronized DBManager getInstance(Context context) {
		if (null == mInstance) {
			mInstance = new DBManager(context);
		}
		return mInstance;
	}

	private static synchronized void close() {
		if (mInstance != null) {
            if (mInstance.mHelper1 != null)
                mInstance.mHelper1.close();
			mInstance = null;
		}
	}

    private SQLiteDatabase getReadableDatabaseHelper1() {
        SQLiteDatabase db;
        db = new SQLiteDatabase(mHelper1.getReadableDatabase());
        return db;
    }

    private SQLiteDatabase getWritableDatabaseHelper1() {
        SQLiteDatabase db;
        db = new SQLiteDatabase(mHelper1.getWritableDatabase());
        return db;
    }

    ////////////////////////////////////////////////////////////////////////
    ///////////////////////////////CacheAccount/////////////////////////////
    ////////////////////////////////////////////////////////////////////////
    public boolean saveAccount(Account account) {
        boolean result = false;

        if (account == null || account.uid == null) {
            return result;
        }

        SQLiteDatabase db = null;

        db = getWritableDatabaseHelper1();
        result = saveAccount(db, account);

        return result;
    }

    private boolean saveAccount(SQLiteDatabase db, Account account) {
        boolean result = false;

        ContentValues values = AccountTable.contentValues(account);

        // replace deletes any row with the same uid and inserts a new one; -1 means the write
        // failed.
        long rowId = db.replace(AccountTable.TABLE_NAME, null, values);
        if (-1 != rowId) result = true;
        return result;
    }

    /**
     * Returns false both when no row matched and when the delete threw.
     */
    public boolean deleteAccount(String inputUid) {
        boolean b = false;
        try {
            ULog.d(TAG, "deleteAccount: not null: " + inputUid);
            SQLiteDatabase db = getWritableDatabaseHelper1();
            int ret = db.delete(AccountTable.TABLE_NAME, AccountTable.USER_ID + "= ?",
                    new String[]{String.valueOf(inputUid)});
            if (0 != ret) {
                b = true;
            } else {
                b = false;
            }
        } catch (Exception e) {

        }

        return b;
    }

    public Account getAccount() {
        try {
            SQLiteDatabase db = getReadableDatabaseHelper1();
            Account account = null;
            // Reads the whole table; with several rows, only the first one is parsed.
            Cursor cursor = db.query(AccountTable.TABLE_NAME, AccountTable.TABLE_COLUMNS,
                    null, null, null, null, null);
            if (cursor != null) {
                cursor.moveToFirst();
                account = AccountTable.parseCursor(cursor);
                cursor.close();
                return account;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached when the query or parsing throws, so callers always get a non-null Account.
        return new Account();
    }

}
