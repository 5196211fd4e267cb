// Stand-in for the song-studio audio engine (native ffmpeg_jni and device audio; not served): the voice effect (reverb, pitch); it changes nothing.
package com.garretra.songstudio;

public class AudioEffect {
    private String name;
    private int param;
    private int pitch;

    public void attachEffect(String name) { this.name = name; }

    public void setEffectParam(int param) { this.param = param; }

    public void setPitch(int pitch) { this.pitch = pitch; }

    public void reset() {
    }
}
