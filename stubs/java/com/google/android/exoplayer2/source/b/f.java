// Stand-in for ExoPlayer 2.0 (not served): the obfuscated DefaultDashChunkSource used by ExoTestActivity.
package com.google.android.exoplayer2.source.b;

import com.google.android.exoplayer2.source.dash.DefaultDashChunkSource;
import com.google.android.exoplayer2.upstream.DataSource;

public class f {
    public static class a extends DefaultDashChunkSource.Factory {
        public a(DataSource.Factory dataSourceFactory) { super(dataSourceFactory); }
    }
}
