// Stand-in for ExoPlayer 2.0 (not served): a DASH media source that loads nothing.
package com.google.android.exoplayer2.source.dash;

import android.net.Uri;
import android.os.Handler;

import com.google.android.exoplayer2.source.AdaptiveMediaSourceEventListener;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.upstream.DataSource;

public class DashMediaSource implements MediaSource {
    public final Uri uri;

    /**
     * Only uri is kept; the factories and listener go unused in this stub.
     */
    public DashMediaSource(Uri uri, DataSource.Factory manifestDataSourceFactory, DefaultDashChunkSource.Factory chunkSourceFactory,
            Handler eventHandler, AdaptiveMediaSourceEventListener eventListener) {
        this.uri = uri;
    }
}
