/*
 * Holds one gift event: sender, receiver, the gift sent, and how many of it.
 */
package cn.gartatia.video.live.room;

import cn.gartatia.video.live.model.Gift;
import cn.gartatia.video.live.model.User;

public class GiftMessage2 {
	
	public User to;
	
	public Gift gift;
	
	public int count;
	
	public User from;
	
	public GiftMessage2(User from, User to, Gift gift, int count) {
		this.to = to;
		this.gift = gift;
		this.count = count;
		this.from = from;
	}
	
}
