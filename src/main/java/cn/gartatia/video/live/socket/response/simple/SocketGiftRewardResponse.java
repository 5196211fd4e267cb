/*
 * Payload with an int money, a room and a user.
 */
package cn.gartatia.video.live.socket.response.simple;

import cn.gartatia.video.live.model.User;
import cn.gartatia.video.live.socket.response.SocketBaseResponse;

public class SocketGiftRewardResponse extends SocketBaseResponse {

	public int money;

	public String room;

	/**
	 * Pre-created as an empty User, so it is non-null unless reassigned.
	 */
	public User user = new User();


}
