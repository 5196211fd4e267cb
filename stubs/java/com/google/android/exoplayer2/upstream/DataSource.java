// Stand-in for ExoPlayer 2.0 (not served): a source of media bytes (nothing is read here).
package com.google.android.exoplayer2.upstream;

public interface DataSource {
    interface Factory {
    }
}
