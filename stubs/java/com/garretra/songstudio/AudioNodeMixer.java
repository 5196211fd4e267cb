// Stand-in for the song-studio audio engine (native ffmpeg_jni and device audio; not served): the mixer node.
package com.garretra.songstudio;

public class AudioNodeMixer extends AudioNode {
    private int busNumber;
    private final boolean[] disabled = new boolean[8];

    @Override
    public AudioNodeType getType() { return AudioNodeType.AudioNodeType_Mixer; }

    public void setInputBusNumber(int number) { busNumber = number; }

    public void disableBus(int bus, boolean disable) { disabled[bus] = disable; }
}
