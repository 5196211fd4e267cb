/*
 * Field holder for a co-hosting payload: a numeric room id, the two sides' role types, and one
 * ShowInfo per room shown, each with its anchor's identifiers, nickname and small face image.
 */
package cn.gartatia.video.live.room.message;

public class CoupleModel {

    public long tencent_room_id;

    public String anchor_role_type;
    public String audience_role_type;
    public String type;
    public String flag;
    public ShowInfo[] show_info;
    
    public static class ShowInfo {
        public long room;
        public Anchor anchor;

        public static class Anchor {
            public String uid;
            public String txuid;
            public String nickname;
            public String face_s;
        }
    }
}
