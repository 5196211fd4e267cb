// Stand-in for ExoPlayer 2.0 (not served): the obfuscated Util used by ExoTestActivity (a_4 = SDK_INT, i = inferContentType).
package com.google.android.exoplayer2.util;

public final class s {
    public static final int a_4 = Util.SDK_INT;

    public static int i(String fileName) { return Util.inferContentType(fileName); }
}
