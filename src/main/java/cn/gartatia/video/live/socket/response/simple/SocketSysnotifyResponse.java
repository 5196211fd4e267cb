/*
 * Payload extending SocketBaseResponse with a single message string, which is null when unset.
 */
package cn.gartatia.video.live.socket.response.simple;

import cn.gartatia.video.live.socket.response.SocketBaseResponse;

public class SocketSysnotifyResponse extends SocketBaseResponse {

	public String  message;

}
