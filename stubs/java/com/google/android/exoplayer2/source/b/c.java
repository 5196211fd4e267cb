// Stand-in for ExoPlayer 2.0 (not served): the obfuscated DashMediaSource used by ExoTestActivity.
package com.google.android.exoplayer2.source.b;

import android.net.Uri;
import android.os.Handler;

import com.google.android.exoplayer2.source.AdaptiveMediaSourceEventListener;
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.upstream.DataSource;

public class c extends DashMediaSource {
    public c(Uri uri, DataSource.Factory manifestDataSourceFactory, f.a chunkSourceFactory, Handler eventHandler,
            AdaptiveMediaSourceEventListener eventListener) {
        super(uri, manifestDataSourceFactory, chunkSourceFactory, eventHandler, eventListener);
    }
}
