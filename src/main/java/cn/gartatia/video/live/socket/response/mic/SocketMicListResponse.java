/*
 * Payload with a tag string and a List of User entries, both null until assigned.
 */
package cn.gartatia.video.live.socket.response.mic;

import cn.gartatia.video.live.model.User;
import cn.gartatia.video.live.socket.response.SocketBaseResponse;

import java.util.List;

/**
 * @类说明 mic列表数据类
 */
public class SocketMicListResponse extends SocketBaseResponse {

	public String tag;

	public List<User> users;

}
