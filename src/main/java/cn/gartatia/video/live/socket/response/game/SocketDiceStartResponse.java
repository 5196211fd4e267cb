/*
 * Payload whose round, room, chip and both scores are Strings, while played is an int.
 */
package cn.gartatia.video.live.socket.response.game;

import cn.gartatia.video.live.socket.response.SocketBaseResponse;

public class SocketDiceStartResponse extends SocketBaseResponse {

	public String	round;

	public String	room;

	public String	chip;

	public String	score1;

	public String	score2;

	public int	played;

}
