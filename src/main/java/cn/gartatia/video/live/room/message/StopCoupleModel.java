/*
 * Gson fills this plain holder from the whole JSON object in SimpleMessage.parseOut, so each
 * public field name must match its JSON key exactly.
 */
package cn.gartatia.video.live.room.message;

public class StopCoupleModel {

    /**
     * Payload of a stop_couple message.
     */

    public String type;
    public String flag;
    public String anchor_role_type;
    public String audience_role_type;
    public int tencent_room_id;
    public Anchor anchor;

    /**
     * Gson fills this nested object from the "anchor" key.
     */
    public static class Anchor {
        public long uid;
        public String nickname;
        public String face_s;
        public String txuid;
    }
}
