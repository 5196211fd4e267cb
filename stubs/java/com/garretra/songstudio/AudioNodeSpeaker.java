// Stand-in for the song-studio audio engine (native ffmpeg_jni and device audio; not served): the speaker node; it plays nothing.
package com.garretra.songstudio;

public class AudioNodeSpeaker extends AudioNode {
    public interface onMarkerListen {
        void onMarkerFirst();
    }

    private onMarkerListen markerListen;
    private boolean paused;

    @Override
    public AudioNodeType getType() { return AudioNodeType.AudioNodeType_Speaker; }

    public void setOnMarkerListen(onMarkerListen listen) { markerListen = listen; }

    public void syncStop() { stopNode(); }

    public boolean isPlaying() { return running && !paused; }

    public boolean isStopped() { return !running; }

    public void pause() { paused = true; }

    public void play() { paused = false; }

    public long getCurrentPlaybackTime() { return 0; }

    public long getTotalPlaybackTime() { return 0; }
}
