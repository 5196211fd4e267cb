/*
 * Holds the column names of each account's message table, which DBServer uses as ContentValues
 * keys, where-clause columns and cursor lookups; they must match the names in
 * DBHelper.createTable. _id is the autoincrement key that the finders order by.
 */
package cn.gartatia.video.live.sixin.db;

public class DBTableParameter
{
	//表格的列名
	public static final String COLUMN_id = "_id";
	public static final String COLUMN_msgid = "msgid";
	public static final String COLUMN_msg_type = "msg_type";
	public static final String COLUMN_category = "category";
	public static final String COLUMN_stype = "stype"; 
	public static final String COLUMN_content = "content";
	public static final String COLUMN_peer_id  = "peer_id";
	public static final String COLUMN_peer_name = "peer_name";
	public static final String COLUMN_peer_face = "peer_face";
	public static final String COLUMN_peer_followed = "peer_followed";
	public static final String COLUMN_timestamp = "timestamp";
	public static final String COLUMN_isread  = "isread";
	public static final String COLUMN_failure = "failure";
	public static final String COLUMN_repliable = "repliable";
	public static final String COLUMN_gift_id = "gift_id";
	public static final String COLUMN_gift_name = "gift_name";
	/**
	 * This value ends with a space, so DBServer writes and reads the gift image column with the
	 * literal "gift_image" instead.
	 */
	public static final String COLUMN_gift_image = "gift_image ";
	public static final String COLUMN_gift_price = "gift_price";
	public static final String COLUMN_reserve1 = "reserve1";
	public static final String COLUMN_reserve2 = "reserve2";
	public static final String COLUMN_reserve3 = "reserve3";
	public static final String COLUMN_reserve4 = "reserve4";
	public static final String COLUMN_reserve5 = "reserve5";
	
}
