/*
 * Payload with one User publisher field, the same shape as SocketMicupResponse.
 */
package cn.gartatia.video.live.socket.response.mic;

import cn.gartatia.video.live.model.User;
import cn.gartatia.video.live.socket.response.SocketBaseResponse;

public class SocketMicwillupResponse extends SocketBaseResponse {

	public User publisher;

}
