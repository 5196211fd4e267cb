/*
 * Payload with a room string and a User, both null until assigned.
 */
package cn.gartatia.video.live.socket.response.mic;

import cn.gartatia.video.live.model.User;
import cn.gartatia.video.live.socket.response.SocketBaseResponse;

/**
 * @类说明 下mic请求响应的数据类
 */
public class SocketMicdownResponse extends SocketBaseResponse {

	public String room;

	public User user;

}
