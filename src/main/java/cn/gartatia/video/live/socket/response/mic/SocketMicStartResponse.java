/*
 * Payload holding a single tag string, declared private unlike the public fields of the sibling
 * responses.
 */
package cn.gartatia.video.live.socket.response.mic;

import cn.gartatia.video.live.socket.response.SocketBaseResponse;

/**
 * @类说明 开始mic响应
 */
public class SocketMicStartResponse extends SocketBaseResponse {

	private String tag;

}
