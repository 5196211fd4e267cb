// Stand-in for the song-studio audio engine (native ffmpeg_jni and device audio; not served): a block of recorded PCM that is written to its file once full.
package com.garretra.songstudio;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;

public class PreviewByteBuffer {
    public volatile boolean isWriting = false;
    private final ByteBuffer buffer;
    private final RandomAccessFile file;

    public PreviewByteBuffer(int capacity, RandomAccessFile file) {
        buffer = ByteBuffer.allocate(capacity);
        this.file = file;
    }

    public ByteBuffer getByteBuffer() { return buffer; }

    /** Puts the bytes if they fit and returns true; otherwise writes the full block to the file and returns false. */
    public boolean hasCanPut(byte[] src, int offset, int length) {
        if (buffer.remaining() >= length) {
            buffer.put(src, offset, length);
            return true;
        }
        isWriting = true;
        try {
            buffer.flip();
            file.getChannel().write(buffer);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            buffer.clear();
            isWriting = false;
        }
        return false;
    }
}
