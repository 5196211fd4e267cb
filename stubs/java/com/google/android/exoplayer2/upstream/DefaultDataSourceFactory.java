// Stand-in for ExoPlayer 2.0 (not served): the default data source factory (nothing is read here).
package com.google.android.exoplayer2.upstream;

import android.content.Context;

public class DefaultDataSourceFactory implements DataSource.Factory {
    /**
     * All arguments ignored, unlike ExoPlayer.
     */
    public DefaultDataSourceFactory(Context context, DefaultBandwidthMeter listener, DataSource.Factory baseFactory) {
    }
}
