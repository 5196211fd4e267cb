// Stand-in for the gartatiaMedia native decoder (not served): there is no native codec, so decoding yields an empty (silent) PCM file, and frame conversion gives a blank I420 frame of the right size.
package com.gartatia.gartatiaMedia;

import java.io.File;
import java.io.IOException;

public class AudioDecoder {
    public interface AudioDecoderListener {
        void onSuccess(String pcmPath);

        void onFinish();

        void onFail();

        void onDecodeData(byte[] pcmData);
    }

    private final String path;
    private final AudioDecoderListener listener;

    public AudioDecoder(String path, AudioDecoderListener listener) {
        this.path = path;
        this.listener = listener;
    }

    public void decode() {
        try {
            File pcm = File.createTempFile("decoded", ".pcm");
            listener.onSuccess(pcm.getAbsolutePath());
        } catch (IOException e) {
            listener.onFail();
        }
        listener.onFinish();
    }

    public static byte[] yuv444toI420(byte[] data, int width, int height) {
        return new byte[width * height * 3 / 2];
    }
}
