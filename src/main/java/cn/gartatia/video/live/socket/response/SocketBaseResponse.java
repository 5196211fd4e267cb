/*
 * Shared base holding the type and flag strings that Gson fills from message JSON.
 */
package cn.gartatia.video.live.socket.response;

public class SocketBaseResponse {
	
	public String type;
	
	public String flag;
	
}
