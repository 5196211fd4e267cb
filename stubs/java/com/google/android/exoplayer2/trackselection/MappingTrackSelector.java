// Stand-in for ExoPlayer 2.0 (not served): a mapping track selector that selects nothing.
package com.google.android.exoplayer2.trackselection;

public abstract class MappingTrackSelector extends TrackSelector<MappingTrackSelector.MappedTrackInfo> {
    public static final class MappedTrackInfo {
        /**
         * Always zero renderers, unlike ExoPlayer.
         */
        public final int length = 0;
    }
}
