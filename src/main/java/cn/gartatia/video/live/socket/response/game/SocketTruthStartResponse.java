/*
 * Payload with a room string and a runloop list of Strings that starts empty rather than null.
 */
package cn.gartatia.video.live.socket.response.game;

import cn.gartatia.video.live.socket.response.SocketBaseResponse;

import java.util.ArrayList;

public class SocketTruthStartResponse extends SocketBaseResponse {

	public ArrayList<String> runloop = new ArrayList<String>();

	public String room;

}
