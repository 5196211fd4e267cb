// Stand-in for ExoPlayer 2.0 (not served): the obfuscated DefaultSsChunkSource used by ExoTestActivity.
package com.google.android.exoplayer2.source.smoothstreaming;

import com.google.android.exoplayer2.upstream.DataSource;

public class a {
    public static class a_2 extends DefaultSsChunkSource.Factory {
        public a_2(DataSource.Factory dataSourceFactory) { super(dataSourceFactory); }
    }
}
