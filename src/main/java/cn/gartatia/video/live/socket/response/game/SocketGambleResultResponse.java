/*
 * Payload with score, room and message strings, an int award, and win_option strings.
 */
package cn.gartatia.video.live.socket.response.game;

import cn.gartatia.video.live.socket.response.SocketBaseResponse;

public class SocketGambleResultResponse extends SocketBaseResponse {

	public String score;

	public String room;

	/**
	 * Starts as a zero-length array rather than null.
	 */
	public String[] win_option = new String[]{};

	public String message;

	public int award;
}
