// Stand-in for the song-studio audio engine (native ffmpeg_jni and device audio; not served): the RTMP video encoder; it sends nothing.
package com.garretra.songstudio;

import cn.symetix.aichang.rtmpclient.PubInterface;

public class RtmpClientVideoEncoder {
    private PubInterface pubChannel;
    private boolean running;

    public void setPubChannel(PubInterface channel) { pubChannel = channel; }

    public void startNode() { running = true; }

    public void stopNode() { running = false; }

    public void pushVideo(byte[] yuv, long timestamp, boolean converted) {
    }
}
