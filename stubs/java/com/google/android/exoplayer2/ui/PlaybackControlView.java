// Stand-in for ExoPlayer 2.0 (not served): a playback control bar that shows no controls; it keeps its player and reports visibility.
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.exoplayer2.SimpleExoPlayer;

public class PlaybackControlView extends FrameLayout {
    public interface VisibilityListener {
        void onVisibilityChange(int visibility);
    }

    public interface b extends VisibilityListener {
    }

    private SimpleExoPlayer player;
    private VisibilityListener visibilityListener;

    public PlaybackControlView(Context context) { super(context); }

    public PlaybackControlView(Context context, AttributeSet attrs) { super(context, attrs); }

    public void setPlayer(SimpleExoPlayer player) { this.player = player; }

    public SimpleExoPlayer getPlayer() { return player; }

    public void setVisibilityListener(VisibilityListener listener) { this.visibilityListener = listener; }

    /**
     * No buttons and no auto-hide timeout here; ExoPlayer's view shows playback buttons and hides
     * them after a timeout.
     */
    public void show() { setShown(View.VISIBLE); }

    public void hide() { setShown(View.GONE); }

    public boolean isVisible() { return getVisibility() == View.VISIBLE; }

    private void setShown(int visibility) {
        if (getVisibility() == visibility) return;
        setVisibility(visibility);
        if (visibilityListener != null) visibilityListener.onVisibilityChange(visibility);
    }
}
