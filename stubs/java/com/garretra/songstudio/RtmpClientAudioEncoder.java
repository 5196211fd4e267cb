// Stand-in for the song-studio audio engine (native ffmpeg_jni and device audio; not served): the RTMP audio encoder node; it sends nothing.
package com.garretra.songstudio;

import cn.symetix.aichang.rtmpclient.PubInterface;

public class RtmpClientAudioEncoder extends AudioNode {
    private InterruptListener interruptListener;
    private PubInterface pubChannel;

    @Override
    public AudioNodeType getType() { return AudioNodeType.AudioNodeType_Encoder; }

    public void setInterruptListener(InterruptListener listener) { interruptListener = listener; }

    public void setPubChannel(PubInterface channel) { pubChannel = channel; }

    /** Ends encoding: 1 completes, 0 aborts. */
    public void stop(int complete) { stopNode(); }
}
