// Stand-in for ExoPlayer 2.0 (not served): the default track selector (nothing is selected).
package com.google.android.exoplayer2.trackselection;

import android.os.Handler;

public class DefaultTrackSelector extends MappingTrackSelector {
    public DefaultTrackSelector(Handler eventHandler, AdaptiveVideoTrackSelection.Factory videoTrackSelectionFactory) {
    }
}
