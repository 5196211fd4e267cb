// Stand-in for the aichang RTMP transport (not served): a publishing channel the encoders write into.
package cn.symetix.aichang.rtmpclient;

public interface PubInterface {
    void stop();

    void updateVideoSize(VideoSize in, VideoSize out, int bitrate, int quality);

    int pushData(byte[] data, int length, long timestamp);
}
