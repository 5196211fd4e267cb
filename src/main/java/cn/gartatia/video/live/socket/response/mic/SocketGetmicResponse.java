/*
 * Payload where hbtime, room, and the video height and width are all Strings, not ints.
 */
package cn.gartatia.video.live.socket.response.mic;

import cn.gartatia.video.live.socket.response.SocketBaseResponse;

public class SocketGetmicResponse extends SocketBaseResponse {

	public String hbtime;

	public String room;

	public String video_height;

	public String video_width;

}
