// Stand-in for ExoPlayer 2.0 (not served): the obfuscated DefaultHttpDataSourceFactory used by ExoTestActivity.
package com.google.android.exoplayer2.upstream;

public class l extends DefaultHttpDataSourceFactory {
    public l(String userAgent, h listener) { super(userAgent, listener); }
}
