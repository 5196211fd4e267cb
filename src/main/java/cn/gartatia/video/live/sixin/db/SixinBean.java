/*
 * Holds one stored private message as public strings, one per table column except _id. Flags such
 * as isread and failure are strings because the table stores them as VARCHAR and DBServer reads
 * every value with getString. The full constructor takes the 22 column values in table order;
 * DBServer uses the empty constructor before filling fields from a cursor.
 */
package cn.gartatia.video.live.sixin.db;

public class SixinBean {
	public String msgid; //消息id
	public String msg_type;
	public String category;
	public String stype;
	public String content; // 消息内容
	public String peer_id; // 目标uid
	public String peer_name;
	public String peer_face;

	public String peer_followed;
	public String timestamp;
	public String isread;
	public String failure;
	public String repliable;
	public String gift_id;
	public String gift_name;
	public String gift_image;
	public String gift_price;
	public String reserve1; // 用于存取family_id
	public String reserve2;
	public String reserve3;
	public String reserve4;
	public String reserve5;
	/**
	 * Not a table column: DBServer neither saves nor loads it, so it is null on every bean read
	 * from the database.
	 */
	public String time = null;

	public SixinBean(String msgid, String msg_type, String category,
			String stype, String content, String peer_id, String peer_name,
			String peer_face, String peer_followed, String timestamp,
			String isread, String failure, String repliable, String gift_id,
			String gift_name, String gift_image, String gift_price,
			String reserve1, String reserve2, String reserve3, String reserve4,String reserve5) {
		super();
		this.msgid = msgid;
		this.msg_type = msg_type;
		this.category = category;
		this.stype = stype;
		this.content = content;
		this.peer_id = peer_id;
		this.peer_name = peer_name;
		this.peer_face = peer_face;
		this.peer_followed = peer_followed;
		this.timestamp = timestamp;
		this.isread = isread;
		this.failure = failure;
		this.repliable = repliable;
		this.gift_id = gift_id;
		this.gift_name = gift_name;
		this.gift_image = gift_image;
		this.gift_price = gift_price;
		this.reserve1 = reserve1;
		this.reserve2 = reserve2;
		this.reserve3 = reserve3;
		this.reserve4 = reserve4;
		this.reserve5 = reserve5;
	}

	public SixinBean() {

	}
}
