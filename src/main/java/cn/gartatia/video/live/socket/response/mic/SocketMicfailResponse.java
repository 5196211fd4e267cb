/*
 * Payload with a single User field named client, which is null until assigned.
 */
package cn.gartatia.video.live.socket.response.mic;

import cn.gartatia.video.live.model.User;
import cn.gartatia.video.live.socket.response.SocketBaseResponse;

/**
 * @类说明 上mic失败数据类
 */
public class SocketMicfailResponse extends SocketBaseResponse {

    public User client;

}
