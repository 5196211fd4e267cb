/*
 * Stacks a SurfaceView that fills the view and a PlaybackControlView docked at the bottom, hidden
 * at first. setPlayer connects one SimpleExoPlayer to both the surface and the controls, and must
 * be called before anything plays. After that, each completed tap on the view toggles the
 * controls.
 */
package cn.gartatia.video.live.room.player;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ui.PlaybackControlView;

/**
 * The replay video: a surface the player draws on, with a control bar that a tap shows or hides.
 */
public class GartatiaExoPlayerView extends FrameLayout {
    private final SurfaceView surfaceView;
    private final PlaybackControlView controller;
    private Activity activity;

    public GartatiaExoPlayerView(Context context) {
        this(context, null);
    }

    public GartatiaExoPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        surfaceView = new SurfaceView(context);
        addView(surfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        controller = new PlaybackControlView(context);
        // Starts hidden, so the first tap shows the controls.
        controller.setVisibility(View.GONE);
        addView(controller, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT,
                android.view.Gravity.BOTTOM));
    }

    public void setContext(Activity activity) {
        this.activity = activity;
    }

    public void setControllerVisibilityListener(PlaybackControlView.VisibilityListener listener) {
        controller.setVisibilityListener(listener);
    }

    public void setPlayer(SimpleExoPlayer player) {
        player.setVideoSurfaceView(surfaceView);
        controller.setPlayer(player);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Only ACTION_UP toggles, so a down/up pair flips the controls once rather than twice.
        if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
            if (controller.isVisible()) controller.hide();
            else controller.show();
        }
        // Returning true claims the whole gesture, which is what lets ACTION_UP arrive here after
        // ACTION_DOWN.
        return true;
    }
}
