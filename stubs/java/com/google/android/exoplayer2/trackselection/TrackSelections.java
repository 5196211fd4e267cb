// Stand-in for ExoPlayer 2.0 (not served): the current track selections (none here).
package com.google.android.exoplayer2.trackselection;

public final class TrackSelections<T> {
    public final T info;
    /**
     * Always empty, unlike ExoPlayer.
     */
    public final int length = 0;

    public TrackSelections(T info) { this.info = info; }
}
