/*
 * Payload whose single from field nests a room string, a User publisher, a screenshot and a title.
 */
package cn.gartatia.video.live.socket.response.couple;

import cn.gartatia.video.live.model.User;
import cn.gartatia.video.live.socket.response.SocketBaseResponse;

public class SocketCoupleInviteResponse extends SocketBaseResponse {

    public From from;

    public static class From {

        /**
         * Room is a String here, whereas RoomInfo in SocketCoupleGetRoomResponse stores it as a
         * long.
         */
        public String room;

        public User publisher;

        public String screenshot;

        public String title;

    }


}
