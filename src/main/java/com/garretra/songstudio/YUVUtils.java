/*
 * Rotates a YUV frame by 90, 180 or 270 degrees into a new array, and saves such a frame as a
 * JPEG. The frame is a luma plane followed by interleaved chroma byte pairs (NV21 layout, which
 * saveBitmap hands to YuvImage). The rotations share no state, and each reads w*h luma bytes and
 * then w*h/2 chroma bytes.
 */
package com.garretra.songstudio;

import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.os.SystemClock;

import cn.gartatia.video.live.util.LogUtil2;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class YUVUtils {

    /**
     * Clockwise quarter turn: each source column, read bottom to top, becomes one output row, so
     * the result is h wide and w tall. For example, w=4 and h=2 give 8 luma bytes and a 12-byte
     * array.
     */
    public static byte[] yuv_rotate_90(byte[] in, int w, int h) {
        int ySize = w * h;
        int uvHeight = w / 2;
        int uvWidth = h / 2;

        // Assumes even w and h, so the 4:2:0 chroma area is exactly half the luma size.
        byte[] yuv = new byte[(int) (ySize * 1.5)];
        int i = 0;
        for (int x = 0; x < w; x++) {
            for (int y = h - 1; y >= 0; y--) {
                yuv[i] = in[y * w + x];

                i++;
            }
        }
        //u and v
        for (int x = 0; x < w; x += 2) {
            // uvWidth here counts chroma rows (h/2), and both bytes of a pair move together so
            // they stay interleaved.
            for (int y = uvWidth - 1; y >= 0; y--) {
                yuv[i] = in[ySize + y * w + x];
                yuv[i + 1] = in[ySize + y * w + x + 1];
                i += 2;
            }
        }
        return yuv;
    }

    public static byte[] yuv_rotate_180(byte[] in, int w, int h) {
        int ySize = w * h;
        int uvHeight = w / 2;
        int uvWidth = h / 2;

        byte[] yuv = new byte[(int) (ySize * 1.5)];
        int i = 0;

        // y component
        for (int y = h - 1; y >= 0; y--) {
            for (int x = w - 1; x >= 0; x--) {
                yuv[i++] = in[y * w + x];
            }
        }

        //u and v
        for (int y = uvWidth - 1; y >= 0; y--) {
            // Walks each chroma row from its last pair back to its first, but copies each pair in
            // its own order rather than swapping its two bytes.
            for (int x = w - 2; x >= 0; x -= 2) {
                yuv[i++] = in[ySize + y * w + x];
                yuv[i++] = in[ySize + y * w + x + 1];
            }
        }
        return yuv;
    }

    public static byte[] yuv_rotate_270(byte[] in, int w, int h) {
        int ySize = w * h;
        int uvHeight = w / 2;
        int uvWidth = h / 2;

        byte[] yuv = new byte[(int) (ySize * 1.5)];
        int n = 0;

        //Y
        for (int x = w - 1; x >= 0; x--) {
            for (int y = 0; y < h; y++) {
                yuv[n++] = in[y * w + x];
            }
        }

        // u and v
        for (int x = w - 1; x >= 0; x -= 2) {
            for (int y = 0; y < uvWidth; y++) {
                // x points at the second byte of a pair, so x-1 is copied first to keep the pair's
                // byte order.
                yuv[n++] = in[ySize + y * w + x - 1];
                yuv[n++] = in[ySize + y * w + x];
            }
        }
        return yuv;
    }

    public static void saveBitmap(byte[] data, int w, int h, String path) {
        // The name carries the calling thread's CPU time in milliseconds, not wall-clock time.
        File picFile = new File("/sdcard/kshare/"+path+"_" + SystemClock.currentThreadTimeMillis() + ".jpg");
        // If a file with this name already exists, nothing is written.
        if (!picFile.exists()) {
            try {
                picFile.createNewFile();
                FileOutputStream fs = new FileOutputStream(picFile);
                YuvImage yuvImage = new YuvImage(data, ImageFormat.NV21, w, h, null);
                // Compresses the whole frame at JPEG quality 70 directly into the open stream.
                yuvImage.compressToJpeg(new Rect(0, 0, yuvImage.getWidth(), yuvImage.getHeight()), 70, fs);
                fs.close();
                LogUtil2.logDebug("yuvdebug", "savebitmap end: "+picFile.toString());
            } catch (IOException e) {
                LogUtil2.logDebug("yuvdebug", "file: "+picFile.toString());
                LogUtil2.logDebugWithThrowable("yuvdebug", "saveBitmap: ", e);
                e.printStackTrace();
            }
        }
    }
}
