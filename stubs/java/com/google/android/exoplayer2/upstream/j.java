// Stand-in for ExoPlayer 2.0 (not served): the obfuscated DefaultDataSourceFactory used by ExoTestActivity.
package com.google.android.exoplayer2.upstream;

import android.content.Context;

public class j extends DefaultDataSourceFactory implements d.a {
    public j(Context context, h listener, l baseFactory) { super(context, listener, baseFactory); }
}
