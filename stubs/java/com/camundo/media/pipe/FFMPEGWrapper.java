// Stand-in for the camundo FFmpeg wrapper (not served): there is no native FFmpeg, so no empty-sound file exists.
package com.camundo.media.pipe;

public class FFMPEGWrapper {
    public static String getEmptySound() { return null; }
}
