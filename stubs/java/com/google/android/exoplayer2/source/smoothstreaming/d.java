// Stand-in for ExoPlayer 2.0 (not served): the obfuscated SsMediaSource used by ExoTestActivity.
package com.google.android.exoplayer2.source.smoothstreaming;

import android.net.Uri;
import android.os.Handler;

import com.google.android.exoplayer2.source.AdaptiveMediaSourceEventListener;
import com.google.android.exoplayer2.upstream.DataSource;

public class d extends SsMediaSource {
    public d(Uri uri, DataSource.Factory manifestDataSourceFactory, a.a_2 chunkSourceFactory, Handler eventHandler,
            AdaptiveMediaSourceEventListener eventListener) {
        super(uri, manifestDataSourceFactory, chunkSourceFactory, eventHandler, eventListener);
    }
}
