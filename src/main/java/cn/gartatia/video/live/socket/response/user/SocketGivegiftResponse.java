/*
 * Socket gift message data naming the room, the sending and receiving User, and the gift id, count
 * and type.
 */
package cn.gartatia.video.live.socket.response.user;

import cn.gartatia.video.live.model.Gift;
import cn.gartatia.video.live.model.User;
import cn.gartatia.video.live.room.gift.GiftCache;
import cn.gartatia.video.live.socket.response.SocketBaseResponse;

public class SocketGivegiftResponse extends SocketBaseResponse {

	public String room;
	public User from;
	public User to;
	public String gift_id;
	public int gift_count;
	public String gift_type;

	/**
	 * Looks the Gift up in GiftCache by gift_id on every call rather than storing it.
	 */
	public Gift getGift() {
		return GiftCache.getGift(gift_id);
	}

}
