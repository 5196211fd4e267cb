/*
 * Payload with the same two string fields, anchor and room, as SocketShowInterruptedResponse.
 */
package cn.gartatia.video.live.socket.response.simple;

import cn.gartatia.video.live.socket.response.SocketBaseResponse;

public class SocketShowRecoveredResponse extends SocketBaseResponse {

	public String anchor;

	public String room;

}
