// Stand-in for ExoPlayer 2.0 (not served): the obfuscated MappingTrackSelector used by ExoTestActivity (selects nothing).
package com.google.android.exoplayer2.b;

import java.util.concurrent.CopyOnWriteArrayList;

public abstract class e extends h<e.a> {
    public static final class a {
    }

    private final CopyOnWriteArrayList<h.a<? super a>> listeners = new CopyOnWriteArrayList<h.a<? super a>>();

    /**
     * Listeners are stored but never notified in this stub.
     */
    public final void a(h.a<? super a> listener) { listeners.add(listener); }
}
