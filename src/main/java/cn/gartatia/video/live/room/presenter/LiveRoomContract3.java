/*
 * Groups the interfaces that a live-room screen and its helpers use to call one another: view
 * actions, family-list callbacks, an empty events type, and a host that holds the current Room and
 * activity state and exposes camera and filter controls.
 */
package cn.gartatia.video.live.room.presenter;

import android.view.View;

import cn.gartatia.video.live.model.Family;
import cn.gartatia.video.live.model.Room;
import cn.gartatia.video.live.model.User;
import cn.gartatia.video.live.room.BaseLiveActivity;

public interface LiveRoomContract3 {

    interface RoomViewActions {
        void registerListeners();

        void unregisterListeners();

        void hideLiveLayouts();

        void clearContributorList();

        void dismissPopups();

        void showCoupleView();

        void showInputLayout();

        View createFinishView();

        void onUserClicked(User user);

        /**
         * The main user comes first and the assistant user second.
         */
        void onCoupleStart(User mainUser, User assistantUser);

        void sendImageMessage(String chatType, String picPathKey, int width, int height);
    }

    interface FamilyListener {
        void onPositionChanged(int pos);

        void onFamilySelected(Family family);

        void onIdRemoved(String familyId);

        void onPositionRemoved(int pos);


    }

    /**
     * Declares no methods, so implementing it adds no behavior.
     */
    interface RoomEvents {
    }

    interface RoomHost {

        void setZoneEnabled(boolean isLiveActive);

        void updateRoom(Room room);

        Room getRoom();

        BaseLiveActivity.ActivityState getActivityState();

        void onMoreFunctionPhoto(String target);

        void onMoreFunctionCamera(String target);

        void onHideLiveChrome();

        void onShowLiveChrome();

        void onFilterToggle();

        void switchCamera();
    }


}
