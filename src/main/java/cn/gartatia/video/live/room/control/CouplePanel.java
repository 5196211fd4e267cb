/*
 * Places a GLRootView inside the given layout and makes this panel its content, with two hidden
 * black video views as children. showVideos picks a view for each identifier by comparing it with
 * the host user's txuid, starts play and shows that view. onLayout splits the panel's width
 * between the two views. clearViews releases both and hides them until the next showVideos.
 */
package cn.gartatia.video.live.room.control;

import android.app.Activity;
import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import cn.gartatia.video.live.model.User;
import cn.gartatia.video.live.room.control.ui.GLContainerView;
import cn.gartatia.video.live.room.control.ui.GLRootView;
import cn.gartatia.video.live.room.control.ui.GLVideoView;
import cn.gartatia.video.live.room.presenter.LiveRoomContract2;

import com.tencent.av.opengl.GraphicRendererMgr;

/**
 * The two videos of a couple show side by side: the room's host on the left, the other anchor
 * on the right.
 */
public class CouplePanel extends GLContainerView {
    /**
     * Slot 0 is for the host user and slot 1 is for anyone else.
     */
    private final GLVideoView[] videos = new GLVideoView[2];
    private final LiveRoomContract2.UserProvider provider;

    public CouplePanel(Activity activity, LinearLayout surfaceLayout, boolean isHost, LiveRoomContract2.UserProvider provider) {
        this.provider = provider;
        surfaceLayout.removeAllViews();
        GLRootView rootView = new GLRootView(activity);
        surfaceLayout.addView(rootView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // The host sees its own camera preview under the panel, as QCPlayer does for a publisher.
        rootView.setZOrderMediaOverlay(isHost);
        for (int i = 0; i < videos.length; i++) {
            videos[i] = new GLVideoView(activity, GraphicRendererMgr.getInstance());
            videos[i].setVisibility(INVISIBLE);
            videos[i].setBackgroundColor(Color.BLACK);
            addView(videos[i]);
        }
        // Set after both children are added, so the first layout already sees both videos.
        rootView.setContentPane(this);
    }

    public void clearViews() {
        for (GLVideoView video : videos) {
            video.release();
            video.reset();
            // Hidden after release, so a slot shows nothing until showVideos plays into it again.
            video.setVisibility(INVISIBLE);
        }
    }

    public void showVideos(String[] identifiers, GLVideoView.VideoCallback callback) {
        User host = provider.getHostUser();
        for (String id : identifiers) {
            // Any identifier other than the host's goes to slot 1, so if two non-host identifiers
            // are given, the later one wins that slot; if the host is unknown, everything goes to
            // slot 1.
            int slot = host != null && id.equals(host.txuid) ? 0 : 1;
            videos[slot].play(id, 1, callback);
            videos[slot].setVisibility(VISIBLE);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Example: with width 1080, the left view spans 0 to 540 and the right view 540 to 1080;
        // with width 1081, the right view gets the extra pixel.
        int half = getWidth() / 2;
        videos[0].layout(0, 0, half, getHeight());
        videos[1].layout(half, 0, getWidth(), getHeight());
    }
}
