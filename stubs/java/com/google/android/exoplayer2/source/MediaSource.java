// Stand-in for ExoPlayer 2.0 (not served): a media to play (only its Uri is kept; nothing is loaded).
package com.google.android.exoplayer2.source;

public interface MediaSource extends e {
}
