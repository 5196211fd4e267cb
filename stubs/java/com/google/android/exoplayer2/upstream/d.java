// Stand-in for ExoPlayer 2.0 (not served): the obfuscated DataSource used by ExoTestActivity.
package com.google.android.exoplayer2.upstream;

public interface d {
    interface a extends DataSource.Factory {
    }
}
