/*
 * Payload extending SocketBaseResponse with one User publisher field, which is null when unset.
 */
package cn.gartatia.video.live.socket.response.mic;

import cn.gartatia.video.live.model.User;
import cn.gartatia.video.live.socket.response.SocketBaseResponse;

public class SocketMicupResponse extends SocketBaseResponse {

	public User publisher;

}
