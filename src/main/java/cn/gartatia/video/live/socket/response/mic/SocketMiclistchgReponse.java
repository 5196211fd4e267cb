/*
 * Payload extending SocketBaseResponse with a single room string, which is null when unset.
 */
package cn.gartatia.video.live.socket.response.mic;

import cn.gartatia.video.live.socket.response.SocketBaseResponse;

/**
 * @类说明 mic列表变化数据类
 */
public class SocketMiclistchgReponse extends SocketBaseResponse {

	public String room;

}
