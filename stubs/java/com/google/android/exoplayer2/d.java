// Stand-in for ExoPlayer 2.0 (not served): the obfuscated ExoPlayer interface, whose listener ExoTestActivity implements.
package com.google.android.exoplayer2;

public final class d {
    public interface a {
        void onLoadingChanged(boolean isLoading);

        void onPlayerStateChanged(boolean playWhenReady, int playbackState);

        void onTimelineChanged(n timeline, Object manifest);

        void onPlayerError(ExoPlaybackException error);

        void onPositionDiscontinuity();
    }
}
