/*
 * Error reply built by hand from a JSONObject rather than by Gson. init reads type, flag, error
 * and errmsg, and defaults any missing one to the empty string or 0.
 */
package cn.gartatia.video.live.socket.response;

import cn.gartatia.video.live.room.message.MessageKey;

import org.json.JSONObject;

/*{"error":8002,"type":"0","errmsg":"","flag":""}*/
public class SocketErrorResponse extends SocketBaseResponse {
	
	/**
	 * These fields hide the base class's type and flag. Code holding the object as a
	 * SocketBaseResponse sees the base fields, which init does not set.
	 */
	public MessageKey type;
	public int error;
	public String flag;
	public String errmsg;
	
	public SocketErrorResponse(JSONObject obj){
		init(obj);
	}
	
	private void init(JSONObject obj) {
	
		// type is read first, so an exception from its lookup is printed and leaves flag, error
		// and errmsg at their defaults.
		try {
			type = MessageKey.getValue(obj.optString("type", ""));
			flag = obj.optString("flag", "");
			error = obj.optInt("error", 0);
			errmsg = obj.optString("errmsg", "");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
}
