/*
 * Response payload extending SocketBaseResponse that carries two string identifiers, by_uid and
 * by_room.
 */
package cn.gartatia.video.live.socket.response.couple;

import cn.gartatia.video.live.socket.response.SocketBaseResponse;

public class SocketCoupleDeniedResponse extends SocketBaseResponse {

	public String	by_uid;

	public String by_room;
}
