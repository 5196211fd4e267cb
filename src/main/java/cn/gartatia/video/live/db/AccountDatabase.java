/*
 * Stores the signed-in account and the downloaded songs in one database named "account", reached
 * through a single shared instance. Every call wraps the helper's readable or writable database in
 * a fresh wrapper and runs one statement on it, with no transaction. Accounts are written with
 * replace and read back as the first row of their table. Songs are written with replace keyed by
 * song id and read back all at once.
 */
package cn.gartatia.video.live.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import cn.gartatia.video.live.model.Account;
import cn.gartatia.video.live.model.Music;
import cn.gartatia.video.live.util.LogUtil2;

public class AccountDatabase {

	public static final String TAG = "AccountDatabase";
	/**
	 * The shared instance is set by the first getInstance and cleared only by close.
	 */
	private static AccountDatabase mInstance;
	private DroidDatabaseHelper1 mHelper1;
	private Context mContext;

	/**
	 * If the helper constructor throws, mHelper1 stays null and every later database call fails.
	 */
	private AccountDatabase(Context ctx) {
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
	public static synchronized AccountDatabase getInstance(Context context) {
		if (null == mInstance) {
			mInstance = new AccountDatabase(context);
		}
		return mInstance;
	}

	/**
	 * Closes the helper and drops the instance, so the next getInstance builds a new one with the
	 * context it is then given.
	 */
	private static synchronized void close() {
		if (mInstance != null) {
            if (mInstance.mHelper1 != null)
                mInstance.mHelper1.close();
			mInstance = null;
		}
	}

    /**
     * Wraps whatever database the helper returns in a new wrapper on every call; nothing is cached
     * here.
     */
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

        // An account without a uid is not written at all, and the call reports false.
        if (account == null || account.uid == null) {
            return result;
        }

        SQLiteDatabase db = null;

        db = getWritableDatabaseHelper1();
        // Unlike deleteAccount, this does not catch exceptions from opening or writing; they reach
        // the caller.
        result = saveAccount(db, account);

        return result;
    }

    private boolean saveAccount(SQLiteDatabase db, Account account) {
        boolean result = false;

        // AccountTable decides which columns are written.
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
            LogUtil2.logDebug(TAG, "deleteAccount: not null: " + inputUid);
            SQLiteDatabase db = getWritableDatabaseHelper1();
            // String.valueOf turns a null uid into the text "null", so the delete then matches
            // only a row whose uid is that text.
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
                // The result of moveToFirst is not checked, so an empty table is left to
                // parseCursor. If that throws, the catch below applies and the cursor is not
                // closed.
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

    public boolean saveMusic(Music music) {
        // The five columns follow MusicTable. Saving a song whose id is already stored replaces
        // that row, because the id is the primary key. None of the calls here or in
        // getDownloadedMusic are inside a try, so database errors reach the caller.
        ContentValues values = new ContentValues();
        values.put(MusicTable.BZID, music.getBzid());
        values.put(MusicTable.NAME, music.getName());
        values.put(MusicTable.SINGER, music.getSinger());
        values.put(MusicTable.FILE_PATH, music.getFilepath());
        values.put(MusicTable.LRC_PATH, music.getLrcpath());
        return -1 != getWritableDatabaseHelper1().replace(MusicTable.TABLE_NAME, null, values);
    }

    public List<Music> getDownloadedMusic() {
        List<Music> list = new ArrayList<Music>();
        // Each row is read by column position, which follows TABLE_COLUMNS order: id, name,
        // singer, file path, lyrics path.
        Cursor cursor = getReadableDatabaseHelper1().query(MusicTable.TABLE_NAME, MusicTable.TABLE_COLUMNS,
                null, null, null, null, null);
        // moveToNext starts before the first row and visits every row; an empty table gives an
        // empty list.
        while (cursor.moveToNext()) {
            Music music = new Music();
            music.setBzid(cursor.getInt(0));
            music.setName(cursor.getString(1));
            music.setSinger(cursor.getString(2));
            music.setFilepath(cursor.getString(3));
            music.setLrcpath(cursor.getString(4));
            list.add(music);
        }
        cursor.close();
        return list;
    }

}
