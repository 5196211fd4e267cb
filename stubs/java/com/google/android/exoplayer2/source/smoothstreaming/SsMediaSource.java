// Stand-in for ExoPlayer 2.0 (not served): a SmoothStreaming media source that loads nothing.
package com.google.android.exoplayer2.source.smoothstreaming;

import android.net.Uri;
import android.os.Handler;

import com.google.android.exoplayer2.source.AdaptiveMediaSourceEventListener;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.upstream.DataSource;

public class SsMediaSource implements MediaSource {
    public final Uri uri;

    public SsMediaSource(Uri uri, DataSource.Factory manifestDataSourceFactory, DefaultSsChunkSource.Factory chunkSourceFactory,
            Handler eventHandler, AdaptiveMediaSourceEventListener eventListener) {
        // Other arguments are ignored; ExoPlayer uses them to load the manifest.
        this.uri = uri;
    }
}
