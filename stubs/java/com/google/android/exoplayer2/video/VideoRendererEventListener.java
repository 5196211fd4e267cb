// Stand-in for ExoPlayer 2.0 (not served): video debug listener (never called here).
package com.google.android.exoplayer2.video;

public interface VideoRendererEventListener {
}
