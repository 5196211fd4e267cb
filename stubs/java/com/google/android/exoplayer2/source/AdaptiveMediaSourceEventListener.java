// Stand-in for ExoPlayer 2.0 (not served): listener of adaptive stream loads (never called here).
package com.google.android.exoplayer2.source;

public interface AdaptiveMediaSourceEventListener {
}
