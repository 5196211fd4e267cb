/*
 * Reads and writes one account's message rows in the table named "uid" plus that account's uid.
 * The constructor must run before any other call: it opens the helper's writable database, creates
 * the table if absent, closes it, and hands the helper to DatabaseManager. Each other method wraps
 * a single statement or query between DatabaseManager.getInstance().openDatabase() and
 * closeDatabase(). Values go through ContentValues or ? placeholders; only the table name is built
 * by concatenation. Rows come back as SixinBean objects, last inserted first.
 */
package cn.gartatia.video.live.sixin.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class DBServer {
	private DBHelper dbhelper;

	/**
	 * Suffix of the table name used in every statement below.
	 */
	private String userUid;

	/**
	 * Opened and closed in the constructor; the methods below use handles from DatabaseManager
	 * instead.
	 */
	SQLiteDatabase localSQLiteDatabase;

	public DBServer(Context context,String userUid) {
		this.userUid = userUid;
		dbhelper = DBHelper.getInstance(context,userUid);
		localSQLiteDatabase = dbhelper.getWritableDatabase();
		// The table is created before DatabaseManager is set up, since every later method assumes
		// it exists.
		dbhelper.createTable(localSQLiteDatabase,userUid);
		localSQLiteDatabase.close();
		// Runs on every construction, each time with the same singleton helper.
		DatabaseManager.initializeInstance(dbhelper);
	}

	/**
	 * 添加用户发送的每一条信息记录到本地
	 * 
	 */
	public boolean addBean(SixinBean mSixinBean) {
		// Copies all 22 stored fields. SixinBean.time is not a column and is not saved. _id is
		// left to AUTOINCREMENT, which sets the newest-first order used by the finders.
		SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
		ContentValues cv = new ContentValues();
		cv.put(DBTableParameter.COLUMN_msgid, mSixinBean.msgid);
		cv.put(DBTableParameter.COLUMN_msg_type, mSixinBean.msg_type);
		cv.put(DBTableParameter.COLUMN_category, mSixinBean.category);
		cv.put(DBTableParameter.COLUMN_stype, mSixinBean.stype);
		cv.put(DBTableParameter.COLUMN_content, mSixinBean.content);
		cv.put(DBTableParameter.COLUMN_peer_id, mSixinBean.peer_id);
		cv.put(DBTableParameter.COLUMN_peer_name, mSixinBean.peer_name);
		cv.put(DBTableParameter.COLUMN_peer_face, mSixinBean.peer_face);
		cv.put(DBTableParameter.COLUMN_peer_followed, mSixinBean.peer_followed);
		cv.put(DBTableParameter.COLUMN_timestamp, mSixinBean.timestamp);
		cv.put(DBTableParameter.COLUMN_isread, mSixinBean.isread);
		cv.put(DBTableParameter.COLUMN_failure, mSixinBean.failure);
		cv.put(DBTableParameter.COLUMN_repliable, mSixinBean.repliable);
		cv.put(DBTableParameter.COLUMN_gift_id, mSixinBean.gift_id);
		cv.put(DBTableParameter.COLUMN_gift_name, mSixinBean.gift_name);
		// Uses the literal because DBTableParameter.COLUMN_gift_image ends in a space; the literal
		// matches the column named in createTable.
		cv.put("gift_image", mSixinBean.gift_image);
		cv.put(DBTableParameter.COLUMN_gift_price, mSixinBean.gift_price);
		cv.put(DBTableParameter.COLUMN_reserve1, mSixinBean.reserve1);
		cv.put(DBTableParameter.COLUMN_reserve2, mSixinBean.reserve2);
		cv.put(DBTableParameter.COLUMN_reserve3, mSixinBean.reserve3);
		cv.put(DBTableParameter.COLUMN_reserve4, mSixinBean.reserve4);
		cv.put(DBTableParameter.COLUMN_reserve5, mSixinBean.reserve5);
		// The row id returned by insert is not read, so the method returns true whatever it is.
		db.insert("uid"+userUid, null, cv);
		DatabaseManager.getInstance().closeDatabase();
		return true;
	}

	/**
	 * 用户对已添加的聊天包含修改的
	 * 
	 * @param mSixinBean
	 */
	public void updateBean(SixinBean mSixinBean) {
		// Matches on msgid, which has no unique constraint, so every row with that msgid gets the
		// same values; msgid itself is rewritten to its current value.
		SQLiteDatabase localSQLiteDatabase = DatabaseManager.getInstance().openDatabase();
		// The same 22 fields, in the order of the array below, then msgid again for the where
		// clause; each value's index must match its placeholder position.
		String str = "update "+"uid"+userUid+
				" set msgid=?,msg_type=?,category=?,stype=?,content=?,peer_id=?,peer_name=?,peer_face=?,peer_followed=?,timestamp=?,isread=?,failure=?,repliable=?,gift_id=?,gift_name=?,gift_image=?,gift_price=?,reserve1=?,reserve2=?,reserve3=?,reserve4=?,reserve5=?" +
				" where msgid=?";
		Object[] arrayOfObject = new Object[23];
		arrayOfObject[0] = mSixinBean.msgid;
		arrayOfObject[1] = mSixinBean.msg_type;
		arrayOfObject[2] = mSixinBean.category;
		arrayOfObject[3] = mSixinBean.stype;
		arrayOfObject[4] = mSixinBean.content;
		arrayOfObject[5] = mSixinBean.peer_id;
		arrayOfObject[6] = mSixinBean.peer_name;
		arrayOfObject[7] = mSixinBean.peer_face;
		arrayOfObject[8] = mSixinBean.peer_followed;
		arrayOfObject[9] = mSixinBean.timestamp;
		arrayOfObject[10] = mSixinBean.isread;
		arrayOfObject[11] = mSixinBean.failure;
		arrayOfObject[12] = mSixinBean.repliable;
		arrayOfObject[13] = mSixinBean.gift_id;
		arrayOfObject[14] = mSixinBean.gift_name;
		arrayOfObject[15] = mSixinBean.gift_image;
		arrayOfObject[16] = mSixinBean.gift_price;
		arrayOfObject[17] = mSixinBean.reserve1;
		arrayOfObject[18] = mSixinBean.reserve2;
		arrayOfObject[19] = mSixinBean.reserve3;
		arrayOfObject[20] = mSixinBean.reserve4;
		arrayOfObject[21] = mSixinBean.reserve5;
		arrayOfObject[22] = mSixinBean.msgid;
		localSQLiteDatabase.execSQL(str, arrayOfObject);
		DatabaseManager.getInstance().closeDatabase();
	}
	
	/**
	 * Changes only the failure column of rows whose msgid matches.
	 */
	public void UpdateBean_failure(String msgid,String failure){
		SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
		ContentValues cv = new ContentValues();
		cv.put(DBTableParameter.COLUMN_failure, failure);
		db.update("uid"+userUid, cv, DBTableParameter.COLUMN_msgid+"=?", new String[]{msgid});
		DatabaseManager.getInstance().closeDatabase();
	}
	
	/**
	 * Here id is a peer_id, so every message exchanged with that peer is marked.
	 */
	public void updataSiXinUser_isread(String id,String isread){
		SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
		ContentValues cv = new ContentValues();
		cv.put(DBTableParameter.COLUMN_isread, isread);
		db.update("uid"+userUid, cv, DBTableParameter.COLUMN_peer_id+"=?", new String[]{id});
		DatabaseManager.getInstance().closeDatabase();
	}
	
	/**
	 * Matches on reserve1, the column SixinBean uses for the family id.
	 */
	public void updataSiXinFamily_isread(String id,String isread){
		SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
		ContentValues cv = new ContentValues();
		cv.put(DBTableParameter.COLUMN_isread, isread);
		db.update("uid"+userUid, cv, DBTableParameter.COLUMN_reserve1+"=?", new String[]{id});
		DatabaseManager.getInstance().closeDatabase();
	}
	
	public void updataSiXinAll_isread(String isread){
		SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
		ContentValues cv = new ContentValues();
		cv.put(DBTableParameter.COLUMN_isread, isread);
		// A null where clause updates every row of the table.
		db.update("uid"+userUid, cv, null, null);
		DatabaseManager.getInstance().closeDatabase();
	}

	/**
	 * 删除数据库中某用户某一时间戳的数据
	 */
	public void deleteBean(String id,String field) {
		SQLiteDatabase localSQLiteDatabase = DatabaseManager.getInstance().openDatabase();
		// Both values must match as stored text, so id "5" with field "100" deletes only rows
		// holding exactly those two strings.
		String str = "delete from "+"uid"+userUid+" where peer_id=? and timestamp=?";
		Object[] arrayOfObject = new Object[] { id,field };
		localSQLiteDatabase.execSQL(str, arrayOfObject);
		DatabaseManager.getInstance().closeDatabase();
	}
	
	public void deleteSiXinUser(String id) {
		SQLiteDatabase localSQLiteDatabase = DatabaseManager.getInstance().openDatabase();
		// Removes every message with that peer.
		String str = "delete from "+"uid"+userUid+" where peer_id=?";
		Object[] arrayOfObject = new Object[] { id };
		localSQLiteDatabase.execSQL(str, arrayOfObject);
		DatabaseManager.getInstance().closeDatabase();
	}
	
	public void deleteSiXinFamily(String id) {
		SQLiteDatabase localSQLiteDatabase = DatabaseManager.getInstance().openDatabase();
		// Removes every row whose reserve1 equals id.
		String str = "delete from "+"uid"+userUid+" where reserve1=?";
		Object[] arrayOfObject = new Object[] { id };
		localSQLiteDatabase.execSQL(str, arrayOfObject);
		DatabaseManager.getInstance().closeDatabase();
	}

	/**
	 * 获取所有已保存到数据库中的私信数据
	 * 
	 */
	public List<SixinBean> findAllBean() {
		// Returns an empty list, not null, when the table has no rows.
		List<SixinBean> localArrayList = new ArrayList<SixinBean>();
		SQLiteDatabase localSQLiteDatabase = DatabaseManager.getInstance().openDatabase();
		// Ordering by _id desc returns the last inserted row first; CacheSiXinMessageAllBean
		// relies on this for its newest-first grouping.
		Cursor localCursor = localSQLiteDatabase.query("uid"+userUid, null, null, null,
				null, null, DBTableParameter.COLUMN_id+" desc");
		// Each column is looked up by name, so the mapping does not depend on column order;
		// getString gives null for NULL cells.
		while (localCursor.moveToNext()) {
			SixinBean localBean = new SixinBean();
			localBean.msgid = localCursor.getString(localCursor
					.getColumnIndex(DBTableParameter.COLUMN_msgid));
			localBean.msg_type = localCursor.getString(localCursor
					.getColumnIndex(DBTableParameter.COLUMN_msg_type));
			localBean.category = localCursor.getString(localCursor
					.getColumnIndex(DBTableParameter.COLUMN_category));
			localBean.stype = localCursor.getString(localCursor
					.getColumnIndex(DBTableParameter.COLUMN_stype));
			localBean.content = localCursor.getString(localCursor
					.getColumnIndex(DBTableParameter.COLUMN_content));
			localBean.peer_id = localCursor.getString(localCursor
					.getColumnIndex(DBTableParameter.COLUMN_peer_id));
			localBean.peer_name = localCursor.getString(localCursor
					.getColumnIndex(DBTableParameter.COLUMN_peer_name));
			localBean.peer_face = localCursor.getString(localCursor
					.getColumnIndex(DBTableParameter.COLUMN_peer_face));
			localBean.peer_followed = localCursor.getString(localCursor
					.getColumnIndex(DBTableParameter.COLUMN_peer_followed));
			localBean.timestamp = localCursor.getString(localCursor
					.getColumnIndex(DBTableParameter.COLUMN_timestamp));
			localBean.isread = localCursor.getString(localCursor
					.getColumnIndex(DBTableParameter.COLUMN_isread));
			localBean.failure = localCursor.getString(localCursor
					.getColumnIndex(DBTableParameter.COLUMN_failure));
			localBean.repliable = localCursor.getString(localCursor
					.getColumnIndex(DBTableParameter.COLUMN_repliable));
			localBean.gift_id = localCursor.getString(localCursor
					.getColumnIndex(DBTableParameter.COLUMN_gift_id));
			localBean.gift_name = localCursor.getString(localCursor
					.getColumnIndex(DBTableParameter.COLUMN_gift_name));
			// Literal for the same reason as in addBean: the constant's value carries a trailing
			// space.
			localBean.gift_image = localCursor.getString(localCursor
					.getColumnIndex("gift_image"));
			localBean.gift_price = localCursor.getString(localCursor
					.getColumnIndex(DBTableParameter.COLUMN_gift_price));
			localBean.reserve1 = localCursor.getString(localCursor
					.getColumnIndex(DBTableParameter.COLUMN_reserve1));
			localBean.reserve2 = localCursor.getString(localCursor
					.getColumnIndex(DBTableParameter.COLUMN_reserve2));
			localBean.reserve3 = localCursor.getString(localCursor
					.getColumnIndex(DBTableParameter.COLUMN_reserve3));
			localBean.reserve4 = localCursor.getString(localCursor
					.getColumnIndex(DBTableParameter.COLUMN_reserve4));
			localBean.reserve5 = localCursor.getString(localCursor
					.getColumnIndex(DBTableParameter.COLUMN_reserve5));
			localArrayList.add(localBean);
		}
		// The cursor is closed before the database handle is released.
		localCursor.close();
		DatabaseManager.getInstance().closeDatabase();
		return localArrayList;
	}
	
	/**
	 * 根据用户id获取数据库中该用户的私信数据
	 * 
	 * @param id
	 */
	public List<SixinBean> findBean_User(String id) {
		List<SixinBean> localArrayList = new ArrayList<SixinBean>();
		SQLiteDatabase localSQLiteDatabase = DatabaseManager.getInstance().openDatabase();
		Cursor localCursor = null;
		// Same row mapping as findAllBean, limited to one peer_id and also newest first;
		// addSiXinBean uses only the size to tell whether the peer already has rows.
		localCursor = localSQLiteDatabase.rawQuery("select * from "+"uid"+userUid+" where peer_id=?  order by _id desc ", new String[]{id});
		while (localCursor.moveToNext()) {
			SixinBean localBean = new SixinBean();
			localBean.msgid = localCursor.getString(localCursor
					.getColumnIndex(DBTableParameter.COLUMN_msgid));
			localBean.msg_type = localCursor.getString(localCursor
					.getColumnIndex(DBTableParameter.COLUMN_msg_type));
			localBean.category = localCursor.getString(localCursor
					.getColumnIndex(DBTableParameter.COLUMN_category));
			localBean.stype = localCursor.getString(localCursor
					.getColumnIndex(DBTableParameter.COLUMN_stype));
			localBean.content = localCursor.getString(localCursor
					.getColumnIndex(DBTableParameter.COLUMN_content));
			localBean.peer_id = localCursor.getString(localCursor
					.getColumnIndex(DBTableParameter.COLUMN_peer_id));
			localBean.peer_name = localCursor.getString(localCursor
					.getColumnIndex(DBTableParameter.COLUMN_peer_name));
			localBean.peer_face = localCursor.getString(localCursor
					.getColumnIndex(DBTableParameter.COLUMN_peer_face));
			localBean.peer_followed = localCursor.getString(localCursor
					.getColumnIndex(DBTableParameter.COLUMN_peer_followed));
			localBean.timestamp = localCursor.getString(localCursor
					.getColumnIndex(DBTableParameter.COLUMN_timestamp));
			localBean.isread = localCursor.getString(localCursor
					.getColumnIndex(DBTableParameter.COLUMN_isread));
			localBean.failure = localCursor.getString(localCursor
					.getColumnIndex(DBTableParameter.COLUMN_failure));
			localBean.repliable = localCursor.getString(localCursor
					.getColumnIndex(DBTableParameter.COLUMN_repliable));
			localBean.gift_id = localCursor.getString(localCursor
					.getColumnIndex(DBTableParameter.COLUMN_gift_id));
			localBean.gift_name = localCursor.getString(localCursor
					.getColumnIndex(DBTableParameter.COLUMN_gift_name));
			// Literal rather than the constant, matching the column name created in createTable.
			localBean.gift_image = localCursor.getString(localCursor
					.getColumnIndex("gift_image"));
			localBean.gift_price = localCursor.getString(localCursor
					.getColumnIndex(DBTableParameter.COLUMN_gift_price));
			localBean.reserve1 = localCursor.getString(localCursor
					.getColumnIndex(DBTableParameter.COLUMN_reserve1));
			localBean.reserve2 = localCursor.getString(localCursor
					.getColumnIndex(DBTableParameter.COLUMN_reserve2));
			localBean.reserve3 = localCursor.getString(localCursor
					.getColumnIndex(DBTableParameter.COLUMN_reserve3));
			localBean.reserve4 = localCursor.getString(localCursor
					.getColumnIndex(DBTableParameter.COLUMN_reserve4));
			localBean.reserve5 = localCursor.getString(localCursor
					.getColumnIndex(DBTableParameter.COLUMN_reserve5));
			localArrayList.add(localBean);
		}
		localCursor.close();
		DatabaseManager.getInstance().closeDatabase();
		return localArrayList;
	}

}
