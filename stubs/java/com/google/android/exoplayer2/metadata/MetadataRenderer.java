// Stand-in for ExoPlayer 2.0 (not served): metadata renderer and its output (never called here).
package com.google.android.exoplayer2.metadata;

public final class MetadataRenderer {
    public interface Output {
    }
}
