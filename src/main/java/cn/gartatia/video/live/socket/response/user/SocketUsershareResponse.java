/*
 * Socket message data carrying a single User on top of SocketBaseResponse fields.
 */
package cn.gartatia.video.live.socket.response.user;

import cn.gartatia.video.live.model.User;
import cn.gartatia.video.live.socket.response.SocketBaseResponse;

public class SocketUsershareResponse extends SocketBaseResponse {

	public User user;
}
