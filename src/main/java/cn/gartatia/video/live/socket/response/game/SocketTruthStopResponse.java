/*
 * Payload extending SocketBaseResponse with a single room string, which is null when unset.
 */
package cn.gartatia.video.live.socket.response.game;

import cn.gartatia.video.live.socket.response.SocketBaseResponse;

public class SocketTruthStopResponse extends SocketBaseResponse {

	public String	room;
	
}
