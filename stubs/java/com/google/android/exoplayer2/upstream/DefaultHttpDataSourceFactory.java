// Stand-in for ExoPlayer 2.0 (not served): an HTTP data source factory (nothing is fetched here).
package com.google.android.exoplayer2.upstream;

public class DefaultHttpDataSourceFactory implements DataSource.Factory {
    public final String userAgent;

    public DefaultHttpDataSourceFactory(String userAgent, DefaultBandwidthMeter listener) {
        // Listener ignored here, unlike in ExoPlayer.
        this.userAgent = userAgent;
    }
}
