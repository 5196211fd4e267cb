/*
 * Socket message data whose only own field is the room string.
 */
package cn.gartatia.video.live.socket.response.user;

import cn.gartatia.video.live.socket.response.SocketBaseResponse;

// 掉线
public class SocketOfflineResponse extends SocketBaseResponse {

	public String room;

}
