// Stand-in for the song-studio audio engine (native ffmpeg_jni and device audio; not served): a byte FIFO between audio nodes.
package com.garretra.songstudio;

public class AudioWrapBuffer {
    private final byte[] data;
    private int head, size;

    public AudioWrapBuffer(int capacity) { data = new byte[Math.max(capacity, 1)]; }

    /** Appends up to length bytes; returns the number written. */
    public synchronized int write(byte[] src, int length) {
        int n = Math.min(length, data.length - size);
        for (int i = 0; i < n; i++) data[(head + size + i) % data.length] = src[i];
        size += n;
        return n;
    }

    /** Takes up to length bytes; returns the number read. */
    public synchronized int read(byte[] dst, int length) {
        int n = Math.min(length, size);
        for (int i = 0; i < n; i++) dst[i] = data[(head + i) % data.length];
        head = (head + n) % data.length;
        size -= n;
        return n;
    }

    public synchronized int contentSize() { return size; }

    public synchronized void clear() {
        head = 0;
        size = 0;
    }
}
