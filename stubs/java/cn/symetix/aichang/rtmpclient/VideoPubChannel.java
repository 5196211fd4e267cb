// Stand-in for the aichang RTMP transport (not served): a video publishing channel that keeps its sizes and sends nothing.
package cn.symetix.aichang.rtmpclient;

/**
 * Stores the sizes, bitrate and quality it is given and sends no frames; pushData returns length
 * as if every byte went out.
 */
public class VideoPubChannel extends Channel implements PubInterface {
    private VideoSize in = new VideoSize(), out = new VideoSize();
    private int bitrate = -1, quality;

    public VideoPubChannel(String name, String[] headers) { super(name, headers); }

    public void setOutQuality(int bitrate, int quality) {
        this.bitrate = bitrate;
        this.quality = quality;
    }

    public void setInOutSize(int width, int height, int outWidth, int outHeight) {
        in = new VideoSize(width, height);
        out = new VideoSize(outWidth, outHeight);
    }

    @Override
    public void startChannel() { shouldStop = false; }

    @Override
    public void stopChannel() { shouldStop = true; }

    public void stop() { stopChannel(); }

    public void updateVideoSize(VideoSize in, VideoSize out, int bitrate, int quality) {
        this.in = in;
        this.out = out;
        setOutQuality(bitrate, quality);
    }

    public int pushData(byte[] data, int length, long timestamp) { return length; }
}
