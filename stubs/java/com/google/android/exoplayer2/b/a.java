// Stand-in for ExoPlayer 2.0 (not served): the obfuscated AdaptiveVideoTrackSelection used by ExoTestActivity.
package com.google.android.exoplayer2.b;

import com.google.android.exoplayer2.upstream.h;

public class a {
    public static class a_2 {
        public a_2(h bandwidthMeter) {
        }
    }
}
