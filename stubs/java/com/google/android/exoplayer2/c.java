// Stand-in for ExoPlayer 2.0 (not served): the obfuscated name of DefaultLoadControl used by ExoTestActivity.
package com.google.android.exoplayer2;

public class c extends DefaultLoadControl {
}
