/*
 * Payload with a room and a list of beans, each holding name, player and stake strings.
 */
package cn.gartatia.video.live.socket.response.game;

import cn.gartatia.video.live.socket.response.SocketBaseResponse;

import java.util.ArrayList;

public class SocketGambleStatusResponse extends SocketBaseResponse {

	public String	room;

	public ArrayList<GameGambleResponseBean> options = new ArrayList<GameGambleResponseBean>();

	public static class GameGambleResponseBean {

		/**
		 * All three bean fields start as empty strings, so they are not null unless reassigned.
		 */
		public String name = "";

		public String player = "";

		public String stake = "";

	}
}
