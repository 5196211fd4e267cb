/*
 * Holds the arguments for a live SDK session that a Room carries. The fields are package-private,
 * so code outside this package reads them only through getters. From outside, only room_id,
 * role_type, user_identifier and replay_file can be set. toString renders the object as JSON
 * through Gson.
 */
package cn.gartatia.video.live.model;

import com.google.gson.Gson;

public class TXArgs {
	String user_identifier;
	String replay_file;
	String account_type;
    String user_sig;
    String appid_at3rd;
    String sdk_appid;
    int room_id;
    String role_type;
	public String getAccount_type() {
		return account_type;
	}
	public String getUser_identifier() {
		return user_identifier;
	}
	public String getUser_sig() {
		return user_sig;
	}
	public String getAppid_at3rd() {
		return appid_at3rd;
	}
	public String getSdk_appid() {
		return sdk_appid;
	}
	public int getRoom_id() {
		return room_id;
	}
	public String getRole_type() {
		return role_type;
	}
	public String getReplay_file() {
		return replay_file;
	}
	public void setRoom_id(int room_id) {
		this.room_id = room_id;
	}
	public void setRole_type(String role_type) {
		this.role_type = role_type;
	}
	/**
	 * Gson omits null fields by default, so an unset user_sig does not appear, while the int
	 * room_id always does, e.g. as 0.
	 */
	public String toString(){
		Gson gson = new Gson();
		return gson.toJson(this);
	}
	public void setUser_identifier(String user_identifier) {
		this.user_identifier = user_identifier;
	}
	public void setReplay_file(String replay_file) {
		this.replay_file = replay_file;
	}
}
