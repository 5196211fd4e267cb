// Stand-in for ExoPlayer 2.0 (not served): a track selector that selects nothing.
package com.google.android.exoplayer2.trackselection;

import java.util.concurrent.CopyOnWriteArrayList;

public abstract class TrackSelector<T> {
    public interface EventListener<T> {
        void onTrackSelectionsChanged(TrackSelections<? extends T> trackSelections);
    }

    /**
     * Never notified here; ExoPlayer calls them on each new selection.
     */
    final CopyOnWriteArrayList<EventListener<? super T>> listeners = new CopyOnWriteArrayList<EventListener<? super T>>();

    public final void addListener(EventListener<? super T> listener) { listeners.add(listener); }

    public final void removeListener(EventListener<? super T> listener) { listeners.remove(listener); }
}
