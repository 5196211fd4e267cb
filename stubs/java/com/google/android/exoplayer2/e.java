// Stand-in for ExoPlayer 2.0 (not served): the obfuscated ExoPlayerFactory used by ExoTestActivity.
package com.google.android.exoplayer2;

import android.content.Context;

public final class e {
    public static m a(Context context, com.google.android.exoplayer2.b.e trackSelector, c loadControl,
            Object drmSessionManager, boolean preferExtensionDecoders) {
        // All arguments are ignored in this stub.
        return new m();
    }
}
