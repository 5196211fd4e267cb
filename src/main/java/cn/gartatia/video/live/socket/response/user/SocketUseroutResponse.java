/*
 * Socket message data whose only own field is the uid string.
 */
package cn.gartatia.video.live.socket.response.user;

import cn.gartatia.video.live.socket.response.SocketBaseResponse;

public class SocketUseroutResponse extends SocketBaseResponse {

	public String uid;

}
