// Stand-in for ExoPlayer 2.0 (not served): a plain player: it reports state and position from the clock and draws and plays nothing.
package com.google.android.exoplayer2;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.SurfaceView;
import android.view.TextureView;

import com.google.android.exoplayer2.audio.AudioRendererEventListener;
import com.google.android.exoplayer2.metadata.MetadataRenderer;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.video.VideoRendererEventListener;

import java.util.concurrent.CopyOnWriteArrayList;

public class SimpleExoPlayer implements ExoPlayer {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final CopyOnWriteArrayList<ExoPlayer.EventListener> listeners = new CopyOnWriteArrayList<ExoPlayer.EventListener>();
    final CopyOnWriteArrayList<d.a> obfuscatedListeners = new CopyOnWriteArrayList<d.a>();
    private int state = STATE_IDLE;
    private boolean playWhenReady;
    private int windowIndex;
    private long basePositionMs;
    private long playingSinceMs = -1;
    private n timeline;
    private Object source;

    public void addListener(ExoPlayer.EventListener listener) { listeners.add(listener); }

    public void removeListener(ExoPlayer.EventListener listener) { listeners.remove(listener); }

    /**
     * This setter and the next four do nothing in this stub; ExoPlayer registers them and renders
     * video to the surface.
     */
    public void setAudioDebugListener(AudioRendererEventListener listener) {
    }

    public void setVideoDebugListener(VideoRendererEventListener listener) {
    }

    public void setId3Output(MetadataRenderer.Output output) {
    }

    public void setVideoSurfaceView(SurfaceView surfaceView) {
    }

    public void setVideoTextureView(TextureView textureView) {
    }

    /**
     * resetState is ignored in this stub, while ExoPlayer clears its timeline and manifest when it
     * is true.
     */
    public void prepare(MediaSource mediaSource, boolean resetPosition, boolean resetState) {
        prepareSource(mediaSource, resetPosition);
    }

    void prepareSource(Object mediaSource, boolean resetPosition) {
        source = mediaSource;
        if (resetPosition) seek(0, 0);
        setState(STATE_BUFFERING);
        // This stub reaches READY on the next main-loop turn without reading the media, so no
        // error is ever reported, unlike ExoPlayer.
        handler.post(new Runnable() {
            public void run() {
                if (source == null) return;
                timeline = new n();
                for (ExoPlayer.EventListener l : listeners) l.onTimelineChanged(timeline, null);
                for (d.a l : obfuscatedListeners) l.onTimelineChanged(timeline, null);
                setState(STATE_READY);
            }
        });
    }

    private void setState(int newState) {
        basePositionMs = getCurrentPosition();
        state = newState;
        playingSinceMs = state == STATE_READY && playWhenReady ? SystemClock.elapsedRealtime() : -1;
        for (ExoPlayer.EventListener l : listeners) l.onPlayerStateChanged(playWhenReady, state);
        for (d.a l : obfuscatedListeners) l.onPlayerStateChanged(playWhenReady, state);
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        if (this.playWhenReady == playWhenReady) return;
        this.playWhenReady = playWhenReady;
        setState(state);
    }

    public boolean getPlayWhenReady() { return playWhenReady; }

    public int getPlaybackState() { return state; }

    private void seek(int windowIndex, long positionMs) {
        this.windowIndex = windowIndex;
        basePositionMs = positionMs;
        playingSinceMs = playingSinceMs >= 0 ? SystemClock.elapsedRealtime() : -1;
    }

    public void seekTo(long positionMs) { seekTo(windowIndex, positionMs); }

    public void seekTo(int windowIndex, long positionMs) {
        seek(windowIndex, positionMs);
        for (ExoPlayer.EventListener l : listeners) l.onPositionDiscontinuity();
        for (d.a l : obfuscatedListeners) l.onPositionDiscontinuity();
    }

    public void seekToDefaultPosition(int windowIndex) { seekTo(windowIndex, 0); }

    public int getCurrentWindowIndex() { return windowIndex; }

    public Timeline getCurrentTimeline() { return timeline; }

    public long getCurrentPosition() {
        return basePositionMs + (playingSinceMs >= 0 ? SystemClock.elapsedRealtime() - playingSinceMs : 0);
    }

    /**
     * The duration is always unknown in this stub, so the clock-driven position never stops and
     * STATE_ENDED is never reached; ExoPlayer reports the real duration.
     */
    public long getDuration() { return C.TIME_UNSET; }

    public long getBufferedPosition() { return getCurrentPosition(); }

    public int getBufferedPercentage() { return 0; }

    public void stop() {
        source = null;
        setState(STATE_IDLE);
    }

    public void release() {
        source = null;
        basePositionMs = getCurrentPosition();
        playingSinceMs = -1;
        state = STATE_IDLE;
        listeners.clear();
        obfuscatedListeners.clear();
    }

    n timelineForObfuscated() { return timeline; }
}
