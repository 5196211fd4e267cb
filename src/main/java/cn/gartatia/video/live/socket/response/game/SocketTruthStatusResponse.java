/*
 * Payload with an initially empty runloop list of Strings, a room, a User player and a question
 * string.
 */
package cn.gartatia.video.live.socket.response.game;

import cn.gartatia.video.live.model.User;
import cn.gartatia.video.live.socket.response.SocketBaseResponse;

import java.util.ArrayList;

public class SocketTruthStatusResponse extends SocketBaseResponse {

    public ArrayList<String> runloop = new ArrayList<String>();

    public String room;

    public User player;

    public String question;

}
