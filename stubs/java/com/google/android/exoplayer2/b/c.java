// Stand-in for ExoPlayer 2.0 (not served): the obfuscated DefaultTrackSelector used by ExoTestActivity (selects nothing).
package com.google.android.exoplayer2.b;

import android.os.Handler;

public class c extends e {
    public c(Handler eventHandler, com.google.android.exoplayer2.b.a.a_2 videoTrackSelectionFactory) {
    }
}
