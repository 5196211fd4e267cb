/*
 * Payload with role-type strings, the video frame rate and dimensions, an int tencent_room_id, and
 * an array of ShowInfo entries that each pair a long room with a User anchor.
 */
package cn.gartatia.video.live.socket.response.couple;

import cn.gartatia.video.live.model.User;
import cn.gartatia.video.live.socket.response.SocketBaseResponse;

public class SocketStartCoupleResponse extends SocketBaseResponse {

    public String audience_role_type;

    public float video_frame_rate;

    public int tencent_room_id;

    public String anchor_role_type;

    public int video_height;

    public int video_width;

    /**
     * An array rather than a list, and null if never assigned.
     */
    public ShowInfo[] show_info;

    public static class ShowInfo {

        public long room;

        public User anchor;

    }
}
