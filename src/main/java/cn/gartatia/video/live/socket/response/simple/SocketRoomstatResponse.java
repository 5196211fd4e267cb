/*
 * Payload of five int counters, including likecnt and likecnt_prev side by side, each defaulting
 * to zero.
 */
package cn.gartatia.video.live.socket.response.simple;

import cn.gartatia.video.live.socket.response.SocketBaseResponse;

public class SocketRoomstatResponse extends SocketBaseResponse {

	public int viewcnt;

	public int likecnt;

	public int likecnt_prev;

	public int usercnt;

	public int owner_newfans;
}
