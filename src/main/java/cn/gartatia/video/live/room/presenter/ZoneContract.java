/*
 * Declares three roles for the zone feature. ZoneView shows a zone dialog for a given publisher
 * and supplies the Room, ZoneToggle sets and reports zone visibility and state, and ZoneLifecycle
 * groups load, refresh, release and reset.
 */
package cn.gartatia.video.live.room.presenter;

import cn.gartatia.video.live.model.Room;
import cn.gartatia.video.live.model.User;

public interface ZoneContract {

    interface ZoneView {

        void onShowDialogZone(User publisher);

        Room getRoom();
    }

    interface ZoneToggle {

        void setVisible(Boolean isVisible);

        void setEnabled(Boolean isEnabled);

        boolean isZoneVisible();

        boolean isZoneOpen();

    }

    interface ZoneLifecycle {
        void load();

        void refresh();

        void release();

        void reset();
    }

}
