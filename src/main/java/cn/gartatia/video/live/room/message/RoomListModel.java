/*
 * Data holder for a room-list reply: type, ack, error code and message, plus a list of rooms, each
 * with its location, number, screenshot, title and a nested publisher profile.
 */
package cn.gartatia.video.live.room.message;

import java.util.List;

public class RoomListModel {

    public String type;
    public String ack;
    public int error;
    public String errmsg;

    public List<RoomInfo> rooms;

    public static class RoomInfo {
        public String location;
        public String location_short;
        public long room;
        public String screenshot;
        public String title;

        public Publisher publisher;

        public static class Publisher {
            public String nickname;
            public int uid;
            public int level;
            public String face_b;
            public String face_s;
            public int gender;
            public int official;
            public int avatar;
            public String txuid;
        }
    }
}
