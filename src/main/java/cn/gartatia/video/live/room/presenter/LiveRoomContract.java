/*
 * Declares the callbacks a live-room presenter uses on its screens. RoomPresenterView is told of
 * room entry and exit, audience joins, and live start and stop, and it gives access to the current
 * Room and a way to send request messages. LiveSetupView covers the setup screen shown before
 * going live.
 */
package cn.gartatia.video.live.room.presenter;

import cn.gartatia.video.live.model.Room;
import cn.gartatia.video.live.model.User;
import cn.gartatia.video.live.socket.request.RequestMessageBody;

public interface LiveRoomContract {
    interface RoomPresenterView {
        void onRoomExit();

        void onRoomEnter();

        void onAudienceJoin();

        void onLiveStart();


        void onLiveStop();

        /**
         * 获取房间
         */

        Room getRoom();

        /**
         * 设置房间
         */
        void setRoom(Room room);

        void sendRequest(RequestMessageBody message);

        void updateRoomState(boolean isRoomState, Room room);

    }

    interface LiveSetupView {
        void setZoneEnabled(boolean canShare);

        Room getRoom();

        /**
         * 设置当前房间
         */
        void setCurrentRoom(Room room);

        void onShowDialogZone(User user);
    }
}
