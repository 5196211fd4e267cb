/*
 * Declares three callback contracts for a live room. RoomHost exposes the room, its lifecycle and
 * whether it is live; RoomView receives room, user, mic, gift, reconnect and couple events;
 * UserProvider resolves users.
 */
package cn.gartatia.video.live.room.presenter;

import android.view.ViewGroup;

import cn.gartatia.video.live.model.Room;
import cn.gartatia.video.live.model.User;
import cn.gartatia.video.live.room.BaseLiveActivity;
import cn.gartatia.video.live.socket.response.couple.SocketStartCoupleResponse;
import cn.gartatia.video.live.socket.response.couple.SocketStopCoupleResponse;

public interface LiveRoomContract2 {

    // 房间相关接口
    interface RoomHost {

        Room getRoom();

        BaseLiveActivity.ActivityState getActivityState();

        void onEnterRoom();

        void onStartLive();

        void onStopLive();

        void onHostUpdate(User hostUser);

        boolean isLiveActive();

    }

    // 房间视图相关接口
    interface RoomView {
        /**
         * Gives the view the container it builds its UI into, ahead of the event callbacks.
         */
        void attachView(ViewGroup rootContainer);

        void onMessage(String message);

        void showMessage(String content, ViewGroup rootView);

        void onRoomEnter();

        void onRoomReset();

        void onUserJoin(String userID);

        void onUserLeave(String userID);

        void onRoomClose();

        void onMicOn();

        void onGiftShow();

        void onRefresh();

        void onReconnect();

        void onBackPressed();

        /**
         * Couple start and stop events carry the socket response objects; errors arrive as a code
         * and a message.
         */
        void onCoupleStart(SocketStartCoupleResponse startCoupleResponse);

        void onCoupleStop(SocketStopCoupleResponse stopCoupleResponse);

        void onCoupleError(int errorCode, String errorMsg);
    }

    interface UserProvider {

        /**
         * Looks a user up by ID, the same string form the join and leave callbacks use.
         */
        User findUser(String mUserID);

        User getSelfUser();

        User getHostUser();

        void onUserUpdate(User user);
    }


}
