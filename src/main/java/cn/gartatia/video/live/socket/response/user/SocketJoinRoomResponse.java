/*
 * Socket join-room message data holding the Room in liveroom plus a tag string.
 */
package cn.gartatia.video.live.socket.response.user;

import cn.gartatia.video.live.model.Room;
import cn.gartatia.video.live.socket.response.SocketBaseResponse;

public class SocketJoinRoomResponse extends SocketBaseResponse {

	public Room liveroom;
	public String tag;
}
