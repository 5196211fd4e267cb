// Stand-in for ExoPlayer 2.0 (not served): a timeline of one seekable window of unknown duration.
package com.google.android.exoplayer2;

public class Timeline {
    public static class Window {
        public boolean isSeekable;
        public boolean isDynamic;
        public long durationUs = C.TIME_UNSET;
    }

    public int getWindowCount() { return 1; }

    /**
     * The window is fixed in this stub whatever the media is; ExoPlayer's windows come from the
     * source.
     */
    public Window getWindow(int windowIndex, Window window) {
        window.isSeekable = true;
        window.isDynamic = false;
        window.durationUs = C.TIME_UNSET;
        return window;
    }
}
