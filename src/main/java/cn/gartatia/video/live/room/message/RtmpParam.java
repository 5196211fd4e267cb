/*
 * Video encoding settings for a push stream; all fields default to 0.
 */
package cn.gartatia.video.live.room.message;

public class RtmpParam {
    public int width;
    public int height;
    public int fps;
    public int bitrate;
    public int quality;

    @Override
    public String toString() {
        // With width 640, height 360, fps 15, bitrate 800 and quality 2 this gives "640x360; fps:
        // 15; bit: 800; quality: 2".
        return width + "x"+ height + "; fps: " + fps + "; bit: " + bitrate + "; quality: " + quality;
    }
}
