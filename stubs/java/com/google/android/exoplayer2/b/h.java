// Stand-in for ExoPlayer 2.0 (not served): the obfuscated TrackSelector used by ExoTestActivity, with its listener.
package com.google.android.exoplayer2.b;

public abstract class h<T> {
    public interface a<T> {
        void onTrackSelectionsChanged(g<? extends T> trackSelections);
    }
}
