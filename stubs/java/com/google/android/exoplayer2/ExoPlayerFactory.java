// Stand-in for ExoPlayer 2.0 (not served): makes the plain player.
package com.google.android.exoplayer2;

import android.content.Context;

import com.google.android.exoplayer2.trackselection.TrackSelector;

public final class ExoPlayerFactory {
    public static SimpleExoPlayer newSimpleInstance(Context context, TrackSelector<?> trackSelector, LoadControl loadControl,
            Object drmSessionManager, boolean preferExtensionDecoders) {
        // All arguments are ignored in this stub.
        return new SimpleExoPlayer();
    }
}
