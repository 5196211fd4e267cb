/*
 * Payload with anchor and room, both Strings and null when unset.
 */
package cn.gartatia.video.live.socket.response.simple;

import cn.gartatia.video.live.socket.response.SocketBaseResponse;

public class SocketShowInterruptedResponse extends SocketBaseResponse {

	public String anchor;

	public String room;

}
