/*
 * Each newTextureReady call either returns at once or reads width by height RGBA pixels from the
 * current framebuffer. It then copies them into a new bitmap and calls back on the same thread.
 * setRenderSize must run before the first frame, because the buffer and the bitmap are sized from
 * it.
 */
package cn.gartatia.video.live.filter;

import android.graphics.Bitmap;
import android.opengl.GLES20;

import java.nio.ByteBuffer;

import project.android.imageprocessing.input.GLTextureOutputRenderer;
import project.android.imageprocessing.output.GLTextureInputRenderer;

/**
 * End of a filter chain that reads the rendered frame back into a Bitmap once per interval, or on
 * the next frame when captureNext is set, and hands it to the callback.
 */
public class BitmapCapture implements GLTextureInputRenderer {

    public interface CaptureCallback {
        void onBitmapCaptured(Bitmap bitmap);
    }

    /**
     * Checked and cleared on the next frame, so setting it gives exactly one capture regardless of
     * the interval.
     */
    public boolean captureNext = false;
    private final CaptureCallback callback;
    /**
     * Zero by default, which captures every frame.
     */
    private long captureInterval;
    private long lastCaptureTime;
    private int width, height;

    public BitmapCapture(CaptureCallback callback) {
        this.callback = callback;
    }

    public void setCaptureInterval(long millis) {
        captureInterval = millis;
    }

    public void setRenderSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    @Override
    public void newTextureReady(int texture, GLTextureOutputRenderer source, boolean newData) {
        long now = System.currentTimeMillis();
        // For example, with an interval of 500 and a capture at 1000 ms, frames at 1200 and 1400
        // are skipped and the one at 1500 is taken.
        if (!captureNext && now - lastCaptureTime < captureInterval) {
            return;
        }
        captureNext = false;
        lastCaptureTime = now;
        // Four bytes per pixel: a 720 by 1280 frame needs 3,686,400 bytes, allocated anew for each
        // capture.
        ByteBuffer pixels = ByteBuffer.allocateDirect(width * height * 4);
        GLES20.glReadPixels(0, 0, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, pixels);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.copyPixelsFromBuffer(pixels);
        callback.onBitmapCaptured(bitmap);
    }
}
