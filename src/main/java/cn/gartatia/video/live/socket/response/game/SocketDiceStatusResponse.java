/*
 * Payload with a User winner list, count and chip values held as Strings, and a room.
 */
package cn.gartatia.video.live.socket.response.game;

import cn.gartatia.video.live.model.User;
import cn.gartatia.video.live.socket.response.SocketBaseResponse;

import java.util.ArrayList;

public class SocketDiceStatusResponse extends SocketBaseResponse {

	/**
	 * Starts as an empty ArrayList, so it is non-null unless reassigned.
	 */
	public ArrayList<User> winner = new ArrayList<User>();

	public String	payed_player;

	public String	total_player;

	public String	round_chip;

	public String	anchor_award;

	public String	total_chip;

	public String room;

}
