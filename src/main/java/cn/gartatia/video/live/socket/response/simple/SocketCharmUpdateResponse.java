/*
 * Payload with one amount field, held as a String rather than a number.
 */
package cn.gartatia.video.live.socket.response.simple;

import cn.gartatia.video.live.socket.response.SocketBaseResponse;

public class SocketCharmUpdateResponse extends SocketBaseResponse {

	public String amount;

}
