// Stand-in for the song-studio audio engine (native ffmpeg_jni and device audio; not served): a PCM format (16-bit samples) and its size conversions.
package com.garretra.songstudio;

public class StreamDescription {
    private final int sampleRate, channels, format;

    public StreamDescription(int sampleRate, int channels, int format) {
        this.sampleRate = sampleRate;
        this.channels = channels;
        this.format = format;
    }

    /** Bytes of one sample frame (all channels, 16 bits each). */
    public int getSampleSize() { return channels * 2; }

    /** Sample frames in the given milliseconds. */
    public long getSamples(long millis) { return millis * sampleRate / 1000; }

    /** Bytes in the given milliseconds. */
    public int getByteSize(long millis) { return (int) (getSamples(millis) * getSampleSize()); }

    public long getMillsByFrame(long frames) { return frames * 1000 / sampleRate; }

    public long getMillsByByte(long bytes) { return getMillsByFrame(bytes / getSampleSize()); }
}
