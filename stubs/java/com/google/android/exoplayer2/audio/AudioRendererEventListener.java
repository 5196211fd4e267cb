// Stand-in for ExoPlayer 2.0 (not served): audio debug listener (never called here).
package com.google.android.exoplayer2.audio;

public interface AudioRendererEventListener {
}
