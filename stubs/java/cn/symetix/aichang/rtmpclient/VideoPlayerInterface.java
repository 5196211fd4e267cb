// Stand-in for the aichang RTMP transport (not served): a surface that video frames are drawn on.
package cn.symetix.aichang.rtmpclient;

public interface VideoPlayerInterface {
    int getwidth();

    int getheight();

    void drawFrame(int width, int height, byte[] yuv420data);
}
