/*
 * Socket message data for a User in a room; effect starts at -1 until a value is assigned.
 */
package cn.gartatia.video.live.socket.response.user;

import cn.gartatia.video.live.model.User;
import cn.gartatia.video.live.socket.response.SocketBaseResponse;

public class SocketUserinResponse extends SocketBaseResponse {

	public String room;
	public User user;
	public int effect = -1;

	public String qscore;

}
