// Stand-in for ExoPlayer 2.0 (not served): the SDK level and content-type guess from a file name.
package com.google.android.exoplayer2.util;

import android.os.Build;

public final class Util {
    public static final int SDK_INT = Build.VERSION.SDK_INT;

    /** 0 DASH, 1 SmoothStreaming, 2 HLS, 3 other. */
    public static int inferContentType(String fileName) {
        // Null gives other here; ExoPlayer's inferContentType would throw.
        if (fileName == null) return 3;
        String name = fileName.toLowerCase();
        if (name.endsWith(".mpd")) return 0;
        if (name.endsWith(".ism") || name.endsWith(".isml") || name.endsWith(".ism/manifest")) return 1;
        if (name.endsWith(".m3u8")) return 2;
        return 3;
    }
}
