// Stand-in for ExoPlayer 2.0 (not served): SmoothStreaming chunk source (nothing is loaded).
package com.google.android.exoplayer2.source.smoothstreaming;

import com.google.android.exoplayer2.upstream.DataSource;

public class DefaultSsChunkSource {
    public static class Factory {
        public Factory(DataSource.Factory dataSourceFactory) {
        }
    }
}
