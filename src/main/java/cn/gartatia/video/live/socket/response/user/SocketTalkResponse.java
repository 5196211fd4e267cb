/*
 * Socket chat message data with room, sending User, content and the ispub string, all public
 * fields.
 */
package cn.gartatia.video.live.socket.response.user;

import cn.gartatia.video.live.model.User;
import cn.gartatia.video.live.socket.response.SocketBaseResponse;

public class SocketTalkResponse extends SocketBaseResponse {

	public String room;
	public User from;
	public String content;
	public String ispub;

}
