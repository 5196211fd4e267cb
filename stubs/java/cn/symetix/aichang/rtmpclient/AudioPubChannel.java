// Stand-in for the aichang RTMP transport (not served): an audio publishing channel that sends nothing.
package cn.symetix.aichang.rtmpclient;

public class AudioPubChannel extends Channel implements PubInterface {
    public AudioPubChannel(String name, String[] headers) { super(name, headers); }

    @Override
    public void startChannel() { shouldStop = false; }

    @Override
    public void stopChannel() { shouldStop = true; }

    public void stop() { stopChannel(); }

    public void updateVideoSize(VideoSize in, VideoSize out, int bitrate, int quality) {
    }

    public int pushData(byte[] data, int length, long timestamp) { return length; }
}
