/*
 * Shares behaviour across the room screens: a static room field that the fragments read, opening a
 * user's zone from a tap, and closing the keyboard for clicks routed to the activity. Also
 * declares the ActivityState values and the countdown and loading callback interfaces for its
 * subclasses.
 */
package cn.gartatia.video.live.room;

import android.support.v4.app.FragmentActivity;
import android.view.View;

import cn.gartatia.video.live.adapter.LiveRoomFragmentAdapter;
import cn.gartatia.video.live.model.Room;
import cn.gartatia.video.live.model.User;
import cn.gartatia.video.live.util.UiUtil;
import cn.gartatia.video.live.zone.ZoneActivity;

/**
 * Base of the live, replay and publisher room screens.
 */
public abstract class BaseLiveActivity extends FragmentActivity implements View.OnClickListener {

    /** The room on screen, shared with the room fragments. */
    public static Room mRoom;

    /** The info and chat pages of the old room and the replay screens. */
    public LiveRoomFragmentAdapter mFragmentAdapter;

    public enum ActivityState {
        SETTING, LIVING, LIVING_MIC, LIVING_COUPLE, LIVING_BACK, EXIT
    }

    public interface CountdownCallback {
        void onTick();

        void onFinish();
    }

    public interface LoadingListener {
        void onLoadingProgress();

        void onLoadingComplete();
    }

    /** A tap on a user's face in the room: opens the user's zone unless the screen shows its own card. */
    public void onShowDialogZone(User user) {
        // A null user is ignored.
        if (user != null) ZoneActivity.start(this, user);
    }

    /** Taps on the cover or background only close the keyboard. */
    @Override
    public void onClick(View v) {
        UiUtil.hideKeyboard(this);
    }
}
