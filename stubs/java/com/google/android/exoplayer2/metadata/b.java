// Stand-in for ExoPlayer 2.0 (not served): the obfuscated metadata output (never called here).
package com.google.android.exoplayer2.metadata;

public final class b {
    public interface a {
    }
}
