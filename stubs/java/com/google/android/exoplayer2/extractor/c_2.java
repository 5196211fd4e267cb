// Stand-in for ExoPlayer 2.0 (not served): the obfuscated DefaultExtractorsFactory used by ExoTestActivity.
package com.google.android.exoplayer2.extractor;

public class c_2 extends DefaultExtractorsFactory {
}
