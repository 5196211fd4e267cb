// Stand-in for ExoPlayer 2.0 (not served): decoder query failure (never raised here).
package com.google.android.exoplayer2.mediacodec;

public final class MediaCodecUtil {
    public static class DecoderQueryException extends Exception {
        public DecoderQueryException(Throwable cause) { super(cause); }
    }
}
