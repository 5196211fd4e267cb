// Stand-in for ExoPlayer 2.0 (not served): the obfuscated HlsMediaSource used by ExoTestActivity.
package com.google.android.exoplayer2.source.c;

import android.net.Uri;
import android.os.Handler;

import com.google.android.exoplayer2.source.AdaptiveMediaSourceEventListener;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.upstream.DataSource;

public class f extends HlsMediaSource {
    public f(Uri uri, DataSource.Factory dataSourceFactory, Handler eventHandler, AdaptiveMediaSourceEventListener eventListener) {
        super(uri, dataSourceFactory, eventHandler, eventListener);
    }
}
