/*
 * Receives playback, loading and track events from the player and writes each one as a single log
 * line under TAG. Nothing is stored, and no event changes playback. Errors from playback and from
 * loading go to the error log with their stack trace, and every other event goes to the debug log.
 */
package cn.gartatia.video.live.room;

import android.util.Log;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.n;
import com.google.android.exoplayer2.source.AdaptiveMediaSourceEventListener;
import com.google.android.exoplayer2.source.ExtractorMediaSource;

import java.io.IOException;

/**
 * Logs the test player's events (the player library's obfuscated listener types).
 */
public class PlayerEventListener implements com.google.android.exoplayer2.d.a,
        com.google.android.exoplayer2.b.h.a<com.google.android.exoplayer2.b.e.a>,
        com.google.android.exoplayer2.audio.c, com.google.android.exoplayer2.video.d,
        com.google.android.exoplayer2.metadata.b.a, AdaptiveMediaSourceEventListener,
        ExtractorMediaSource.EventListener {
    private static final String TAG = "PlayerEventListener";

    @Override
    public void onLoadingChanged(boolean isLoading) {
        Log.d(TAG, "loading [" + isLoading + "]");
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        // playbackState is logged as the raw int the player passes, so the log shows a number
        // rather than a state name.
        Log.d(TAG, "state [" + playWhenReady + ", " + playbackState + "]");
    }

    @Override
    public void onTimelineChanged(n timeline, Object manifest) {
        // Neither the timeline nor the manifest is printed, only the fact that a change happened.
        Log.d(TAG, "timeline changed");
    }

    @Override
    public void onPlayerError(ExoPlaybackException error) {
        Log.e(TAG, "playerFailed", error);
    }

    @Override
    public void onPositionDiscontinuity() {
        Log.d(TAG, "positionDiscontinuity");
    }

    @Override
    public void onTrackSelectionsChanged(com.google.android.exoplayer2.b.g<? extends com.google.android.exoplayer2.b.e.a> trackSelections) {
        Log.d(TAG, "tracks changed");
    }

    @Override
    public void onLoadError(IOException error) {
        Log.e(TAG, "loadError", error);
    }
}
