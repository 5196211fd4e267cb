/*
 * Splits the couple feature into three roles. InviteCallback is what invite and room dialogs call
 * to send requests. CoupleView supplies the Room and receives start, stop, room and overlay-view
 * updates from the presenter. CoupleLifecycle is what the host calls to register, unregister, hide
 * the loading view and show the couple layout.
 */
package cn.gartatia.video.live.room.presenter;

import android.view.View;

import cn.gartatia.video.live.model.Room;
import cn.gartatia.video.live.socket.response.couple.SocketCoupleInviteResponse;
import cn.gartatia.video.live.socket.response.couple.SocketStartCoupleResponse;
import cn.gartatia.video.live.socket.response.couple.SocketStopCoupleResponse;

public interface CoupleContract {

    interface InviteCallback {

        void sendCoupleMask(int mask);

        void sendInvite(String cpUid, long cpRoom);

        void acceptInvite(SocketCoupleInviteResponse.From from);

        void refuseInvite(SocketCoupleInviteResponse.From from);

        void requestSingleRoom();
    }

    interface CoupleView {

        Room getRoom();

        void onCoupleStarted(SocketStartCoupleResponse startCoupleResponse);

        void onCoupleStopped(SocketStopCoupleResponse stopCoupleResponse);

        void addCoupleLoadingView(View loadingView);

        void updateRoom(Room room);

        void addTopView(View background);

    }


    interface CoupleLifecycle {

        void register();

        void unregister();

        void hideLoadingView();

        void showCouple();

    }

}
