// Stand-in for ExoPlayer 2.0 (not served): the obfuscated DefaultBandwidthMeter used by ExoTestActivity.
package com.google.android.exoplayer2.upstream;

public class h extends DefaultBandwidthMeter {
}
