/*
 * Payload holding a list of RoomInfo entries plus ack, error and errmsg fields, where each
 * RoomInfo nests a Publisher with display and identity values.
 */
package cn.gartatia.video.live.socket.response.couple;

import cn.gartatia.video.live.socket.response.SocketBaseResponse;

import java.util.List;

public class SocketCoupleGetRoomResponse extends SocketBaseResponse {

    /**
     * There is no initializer, so this stays null rather than empty until something assigns it.
     */
    public List<RoomInfo> rooms;

    public String ack;

    public int error;

    public String errmsg;

    public static class RoomInfo {
        /**
         * A long here, unlike the int uid in Publisher and the String room in
         * SocketCoupleInviteResponse.From.
         */
        public long room;

        public Publisher publisher;

        public String screenshot;

        public String title;

        public String location;

        public String location_short;

        public static class Publisher {

            public String nickname;
            public int level;
            public int official;
            public int gender;
            public String txuid;
            public int uid;
            public String face_s;
            public String face_b;
            public int avatar;
        }
    }


}
