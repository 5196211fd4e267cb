// Stand-in for the gartatiaMedia native library (not served): a PCM format (16-bit samples).
package com.gartatia.gartatiaMedia;

public class StreamDescription {
    private final int sampleRate, channels, format;

    public StreamDescription(int sampleRate, int channels, int format) {
        this.sampleRate = sampleRate;
        this.channels = channels;
        this.format = format;
    }

    public int getSampleRate() { return sampleRate; }

    public int getChannels() { return channels; }

    public int getFormat() { return format; }

    /** Bytes of one sample frame (all channels, 16 bits each). */
    public int getSampleSize() { return channels * 2; }
}
