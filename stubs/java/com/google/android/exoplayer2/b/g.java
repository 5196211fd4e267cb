// Stand-in for ExoPlayer 2.0 (not served): the obfuscated TrackSelections used by ExoTestActivity.
package com.google.android.exoplayer2.b;

public final class g<T> {
    public final int a = 0;
}
