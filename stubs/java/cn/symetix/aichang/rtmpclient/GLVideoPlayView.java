// Stand-in for the aichang RTMP transport (not served): a video surface that keeps the last frame size and draws nothing.
package cn.symetix.aichang.rtmpclient;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

public class GLVideoPlayView extends SurfaceView implements VideoPlayerInterface {
    private int frameWidth, frameHeight;

    public GLVideoPlayView(Context context) { super(context); }

    public GLVideoPlayView(Context context, AttributeSet attrs) { super(context, attrs); }

    public int getwidth() { return getWidth(); }

    public int getheight() { return getHeight(); }

    public void drawFrame(int width, int height, byte[] yuv420data) {
        frameWidth = width;
        frameHeight = height;
    }
}
