// Stand-in for ExoPlayer 2.0 (not served): container extractors (nothing is parsed here).
package com.google.android.exoplayer2.extractor;

public interface ExtractorsFactory {
}
