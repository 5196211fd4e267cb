/*
 * Field holder for an invitation payload: flag, type, and the inviting room with its title,
 * screenshot and publisher's id, nickname and face images.
 */
package cn.gartatia.video.live.room.message;

public class InvitationModel {
    public String flag;
    public String type;
    public From from;

    public static class From {
        public long room;
        public String title;
        public String screenshot;
        public Publisher publisher;

        public static class Publisher {
            public long uid;
            public String nickname;
            public String face_s;
            public String face_b;
        }
    }
}
