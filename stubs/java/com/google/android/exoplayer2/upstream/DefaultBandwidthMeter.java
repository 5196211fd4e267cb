// Stand-in for ExoPlayer 2.0 (not served): a bandwidth meter that measures nothing.
package com.google.android.exoplayer2.upstream;

public class DefaultBandwidthMeter {
    /**
     * Never any estimate.
     */
    public long getBitrateEstimate() { return -1; }
}
