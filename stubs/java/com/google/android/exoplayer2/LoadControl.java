// Stand-in for ExoPlayer 2.0 (not served): buffering policy (unused by the plain player).
package com.google.android.exoplayer2;

public interface LoadControl {
}
