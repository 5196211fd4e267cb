/*
 * Push url with encoding settings, read from "rtmp" in MicMessage.parseOut.
 */
package cn.gartatia.video.live.room.message;

public class Rtmp {
    public String url = "";
    public int primary = 0;
    public RtmpParam param = new RtmpParam();

    @Override
    public String toString() {
        // Joins the url with RtmpParam's summary, e.g. "u; param: 640x360; fps: 15; bit: 800;
        // quality: 2".
        return url + "; param: " + param;
    }
}
