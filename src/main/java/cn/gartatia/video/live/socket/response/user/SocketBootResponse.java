/*
 * Socket boot message data holding room, hbtime, imguptime, txArgs, tag and playsid as public
 * fields.
 */
package cn.gartatia.video.live.socket.response.user;

import cn.gartatia.video.live.model.TXArgs;
import cn.gartatia.video.live.socket.response.SocketBaseResponse;

public class SocketBootResponse extends SocketBaseResponse {

	public String room;
	public int hbtime;
	public int imguptime;
	public TXArgs txArgs;
	public String tag;
	public String playsid;
}
