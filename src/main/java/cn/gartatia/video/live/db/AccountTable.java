/*
 * Maps Account objects to and from rows of a SQLite table keyed by account id, storing each whole
 * account as Gson JSON text beside the id. contentValues builds a row for insert or update, and
 * parseCursor rebuilds an account from the cursor's current row.
 */
package cn.gartatia.video.live.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.provider.BaseColumns;

import cn.gartatia.video.live.model.Account;

import com.google.gson.Gson;

public final class AccountTable implements BaseColumns {
    public static final String TABLE_NAME = "live_account";
    public static final String USER_ID = "account_id";
    public static final String FULL_NAME= "account_full_name";
    public static final String NAME = "account_name";
    public static final String JSON_TEXT = "account_json_text";
    public static final String[] TABLE_COLUMNS = new String[] {
            USER_ID,
            FULL_NAME,
            NAME,
            JSON_TEXT
    };
    public static final String CREATE_TABLE = "CREATE TABLE "+ TABLE_NAME + " (" +
            USER_ID + " STRING PRIMARY KEY," +
            FULL_NAME + " STRING," +
            NAME + " STRING," +
            JSON_TEXT + " TEXT)";

    /**
     * Returns an empty Account rather than null when the cursor is null or has no rows. A cursor
     * that is not yet positioned is moved to its first row, and the result comes from the JSON
     * column.
     */
    public static Account parseCursor(Cursor cursor) {
        Account obj = null;
        if (cursor == null || cursor.getCount() == 0) {
            obj = new Account();
            return obj;
        }
        if (-1 == cursor.getPosition()) {
            cursor.moveToFirst();
        }

        obj = new Account();
        obj.uid = cursor.getString(cursor.getColumnIndex(USER_ID));
        Gson gson = new Gson();
        obj = gson.fromJson(cursor.getString(cursor.getColumnIndex(JSON_TEXT)), Account.class);
        return obj;
    }

    /**
     * Fills only the id and JSON columns and leaves the two name columns unset.
     */
    public static ContentValues contentValues(Account obj) {
        ContentValues values = new ContentValues();

        values.put(USER_ID, obj.uid);
        values.put(JSON_TEXT, new Gson().toJson(obj));
        return values;
    }
}
