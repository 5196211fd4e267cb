/*
 * Payload with room, title, location and location_short strings, matching field names used in
 * RoomInfo.
 */
package cn.gartatia.video.live.socket.response.simple;

import cn.gartatia.video.live.socket.response.SocketBaseResponse;

public class SocketUpdateinfoResponse extends SocketBaseResponse {

	public String room;

	public String title;

	public String location;

	public String location_short;

}
