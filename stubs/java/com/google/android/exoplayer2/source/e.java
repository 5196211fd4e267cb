// Stand-in for ExoPlayer 2.0 (not served): the obfuscated MediaSource type used by ExoTestActivity.
package com.google.android.exoplayer2.source;

public interface e {
}
