// Stand-in for ExoPlayer 2.0 (not served): default buffering policy.
package com.google.android.exoplayer2;

public class DefaultLoadControl implements LoadControl {
}
