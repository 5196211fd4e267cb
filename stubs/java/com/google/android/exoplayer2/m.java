// Stand-in for ExoPlayer 2.0 (not served): the obfuscated SimpleExoPlayer used by ExoTestActivity.
package com.google.android.exoplayer2;



public class m extends SimpleExoPlayer {
    public void a(d.a listener) { obfuscatedListeners.add(listener); }

    /**
     * This method and the next two do nothing in this stub; ExoPlayer registers them.
     */
    public void a(com.google.android.exoplayer2.audio.c listener) {
    }

    public void a(com.google.android.exoplayer2.video.d listener) {
    }

    public void a(com.google.android.exoplayer2.metadata.b.a output) {
    }

    public void a(com.google.android.exoplayer2.source.e mediaSource, boolean resetPosition, boolean resetState) { prepareSource(mediaSource, resetPosition); }

    public void a(boolean playWhenReady) { setPlayWhenReady(playWhenReady); }

    public void a(int windowIndex) { seekToDefaultPosition(windowIndex); }

    public void a(int windowIndex, long positionMs) { seekTo(windowIndex, positionMs); }

    public boolean b() { return getPlayWhenReady(); }

    public void d() { release(); }

    public n e() { return timelineForObfuscated(); }

    public int f() { return getCurrentWindowIndex(); }

    public long h() { return getCurrentPosition(); }
}
