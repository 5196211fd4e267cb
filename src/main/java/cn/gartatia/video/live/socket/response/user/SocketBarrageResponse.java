/*
 * Socket message data carrying the sending User and the barrage text in content.
 */
package cn.gartatia.video.live.socket.response.user;

import cn.gartatia.video.live.model.User;
import cn.gartatia.video.live.socket.response.SocketBaseResponse;

public class SocketBarrageResponse extends SocketBaseResponse {

	public User from;
	public String content;
}
