/*
 * Payload extending SocketBaseResponse with a single room string, which is null when unset.
 */
package cn.gartatia.video.live.socket.response.mic;

import cn.gartatia.video.live.socket.response.SocketBaseResponse;

public class SocketMicoffResponse extends SocketBaseResponse {

	public String room;

}
