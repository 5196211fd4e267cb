/*
 * Payload sharing the role-type, tencent_room_id and video size fields with
 * SocketStartCoupleResponse, but holding one User anchor instead of a ShowInfo array.
 */
package cn.gartatia.video.live.socket.response.couple;

import cn.gartatia.video.live.model.User;
import cn.gartatia.video.live.socket.response.SocketBaseResponse;

public class SocketStopCoupleResponse extends SocketBaseResponse {

	public String	audience_role_type;

	public int 	tencent_room_id;

	public String	anchor_role_type;

	public int	video_height;

	public int	video_width;

	public User anchor;


}
