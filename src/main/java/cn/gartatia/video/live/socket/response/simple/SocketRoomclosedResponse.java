/*
 * Payload carrying a reason string and a room string, both null when unset.
 */
package cn.gartatia.video.live.socket.response.simple;

import cn.gartatia.video.live.socket.response.SocketBaseResponse;

public class SocketRoomclosedResponse extends SocketBaseResponse {

	public String reason;

	public String room;

}
