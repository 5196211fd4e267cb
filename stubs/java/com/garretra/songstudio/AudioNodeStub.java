// Stand-in for the song-studio audio engine (native ffmpeg_jni and device audio; not served): a node that only calls its render callback.
package com.garretra.songstudio;

public class AudioNodeStub extends AudioNode {
    @Override
    public AudioNodeType getType() { return AudioNodeType.AudioNodeType_Stub; }
}
