/*
 * Socket message data holding room, an integer reason and the affected User.
 */
package cn.gartatia.video.live.socket.response.user;

import cn.gartatia.video.live.model.User;
import cn.gartatia.video.live.socket.response.SocketBaseResponse;

public class SocketUserkickedResponse extends SocketBaseResponse {

	public String room;
	public int reason;
	public User user;

}
