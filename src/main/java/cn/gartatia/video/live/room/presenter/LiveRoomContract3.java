package cn.gartatia.video.live.room.presenter;

import android.view.View;

import cn.gartatia.video.live.model.Family;
import cn.gartatia.video.live.model.Room;
import cn.gartatia.video.live.model.User;
import cn.gartatia.video.live.room.BaseLiveActivity;

/**
 * Contract between the live room view, the family list and the room host activity.
 */
public interface LiveRoomContract3 {

    interface RoomViewActions {
        void refreshView();

        void updateMembers(User anchor, User spouse);

        void showNotice(String role, String message, int time, int resId);

        void hideView();

        void showView();

        View getContentView();

        void setHost(User host);

        void onStart();

        void onStop();

        void onResume();

        void onDestroy();
    }

    /**
     * Callbacks from the family list. A selection can be reported by position, by object or by id.
     */
    interface FamilyListener {
        void onPositionChanged(int pos);

        void onFamilySelected(Family family);

        void onIdRemoved(String familyId);

        void onPositionRemoved(int pos);


    }

    interface RoomEvents {
    }

    /**
     * Activity side of the room. It holds the Room model and the current activity state, and
     * receives the lifecycle events of the live and couple sessions.
     */
    interface RoomHost {

        void setLiveActive(boolean isLiveActive);

        void setRoom(Room room);

        Room getRoom();

        BaseLiveActivity.ActivityState getActivityState();

        void onUserEnter(String txuid);

        void onUserLeave(String txuid);

        void onStartLive();

        void onStopLive();

        void onCoupleStart();

        void onCoupleStop();
    }


}
