// Stand-in for ExoPlayer 2.0 (not served): the obfuscated Timeline used by ExoTestActivity (b.d = seekable, b.e = dynamic).
package com.google.android.exoplayer2;

public class n extends Timeline {
    public static class b {
        public boolean d;
        public boolean e;
    }

    public int a() { return getWindowCount(); }

    public b a(int windowIndex, b window) {
        Window w = getWindow(windowIndex, new Window());
        window.d = w.isSeekable;
        window.e = w.isDynamic;
        return window;
    }
}
