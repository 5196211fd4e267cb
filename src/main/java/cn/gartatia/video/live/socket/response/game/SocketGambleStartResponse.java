/*
 * Payload where option, round, room and stake are Strings and played is an int, which is zero when
 * unset.
 */
package cn.gartatia.video.live.socket.response.game;

import cn.gartatia.video.live.socket.response.SocketBaseResponse;

public class SocketGambleStartResponse extends SocketBaseResponse {

	public String	option;

	public String	round;

	public String room;

	public String stake;

	public int	played;

}
