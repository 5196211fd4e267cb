/*
 * Payload extending SocketBaseResponse with one int timeout field, which is zero when unset.
 */
package cn.gartatia.video.live.socket.response.couple;

import cn.gartatia.video.live.socket.response.SocketBaseResponse;

public class SocketInviteCoupleResponse extends SocketBaseResponse {

	public int timeout;

}
