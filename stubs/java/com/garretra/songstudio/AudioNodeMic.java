// Stand-in for the song-studio audio engine (native ffmpeg_jni and device audio; not served): the microphone node; it records nothing.
package com.garretra.songstudio;

public class AudioNodeMic extends AudioNode {
    public boolean isRunning = false;
    private BaseSongStudio.RecordExceptionListener recordException;

    @Override
    public AudioNodeType getType() { return AudioNodeType.AudioNodeType_Mic; }

    public void setRecordException(BaseSongStudio.RecordExceptionListener listener) { recordException = listener; }

    @Override
    public void startNode() {
        super.startNode();
        isRunning = true;
    }

    @Override
    public void stopNode() {
        isRunning = false;
        super.stopNode();
    }

    public void syncStop() { stopNode(); }

    /** Drops the audio buffered so far. */
    public void cutBuffer() {
    }
}
