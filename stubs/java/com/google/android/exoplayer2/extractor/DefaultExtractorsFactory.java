// Stand-in for ExoPlayer 2.0 (not served): the default container extractors (nothing is parsed here).
package com.google.android.exoplayer2.extractor;

public class DefaultExtractorsFactory implements ExtractorsFactory {
}
