// Stand-in for the song-studio audio engine (native ffmpeg_jni and device audio; not served): the ffmpeg encoder node; it writes nothing.
package com.garretra.songstudio;

public class FFAudioEncoder extends AudioNode {
    private String file;

    @Override
    public AudioNodeType getType() { return AudioNodeType.AudioNodeType_Encoder; }

    public void setFile(String file, StreamDescription format) {
        this.file = file;
        outputFormat = format;
    }

    public int getBufferRemainSize() { return 0; }

    /** Ends encoding: 1 completes the file, 0 aborts it. */
    public void stop(int complete) { stopNode(); }
}
