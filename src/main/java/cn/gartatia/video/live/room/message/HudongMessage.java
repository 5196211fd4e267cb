/*
 * Room-bound live message that adds only a request code for fetching one room.
 */
package cn.gartatia.video.live.room.message;

import cn.gartatia.video.live.model.Room;

public class HudongMessage extends LiveMessage {
    public static final int HUDONG_MSG_GET_SINGLE_ROOM = 1001;

    public HudongMessage(Room room) {
        super(room);
    }
}
