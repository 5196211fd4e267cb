/*
 * Blurs a Bitmap into a Drawable, either in plain Java or with RenderScript's ScriptIntrinsicBlur.
 * The Java path shrinks large inputs, unpacks ARGB pixels into int arrays and runs pairs of
 * separable passes. Each pass writes its output transposed, so feeding the result back with width
 * and height swapped blurs the other axis and restores the orientation. Results live in static
 * fields, so all calls share one outputBitmap and blurredDrawable, which releaseCache frees.
 */
package cn.gartatia.video.live.util;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;

import cn.gartatia.video.live.app.VideoApplication;

public class BlurUtil {

    private static Bitmap outputBitmap;
    private static Bitmap scaledBitmap;
    private static float boxRadius = 5;
    private static float triangleRadius = 5;
    private static int passCount = 5;
    private static Drawable blurredDrawable;

    public static Drawable blurBitmap(Bitmap bitmap) {
        int[] pixels;
        int[] tempPixels;
        int bitmapWidth = bitmap.getWidth();
        int bitmapHeight = bitmap.getHeight();
        // 最大像素数，超过则先缩小
        float bitmapRadius = 172800.0f;

        // The ratio of the pixel budget to the pixel count is applied to both axes. Example:
        // 720x480 has 345600 pixels, giving 0.5, so the scaled bitmap is 360x240 with 86400
        // pixels.
        float scaleValue = bitmapRadius / (bitmapWidth * bitmapHeight);
        if (scaleValue >= 1) {
            // Small inputs are used as they are, so scaledBitmap then refers to the caller's own
            // bitmap.
            scaledBitmap = bitmap;
        } else {
            Matrix matrix = new Matrix();
            matrix.postScale(scaleValue, scaleValue);
            scaledBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmapWidth,
                    bitmapHeight, matrix, true);
            bitmapWidth = scaledBitmap.getWidth();
            bitmapHeight = scaledBitmap.getHeight();
        }
        pixels = new int[bitmapWidth * bitmapHeight];
        tempPixels = new int[bitmapWidth * bitmapHeight];
        // Recycling here invalidates the Drawable returned by the previous call, which is backed
        // by this bitmap, so callers must stop drawing it before blurring again.
        if (outputBitmap != null) {
            outputBitmap.recycle();
            outputBitmap = null;
        }
        outputBitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight,
                Bitmap.Config.ARGB_8888);
        scaledBitmap.getPixels(pixels, 0, bitmapWidth, 0, 0, bitmapWidth,
                bitmapHeight);
        // The first pass reads pixels into tempPixels transposed, and the second reads tempPixels
        // with swapped dimensions back into pixels, so after each iteration pixels is in the
        // original row-major orientation again.
        for (int i = 0; i < passCount; i++) {
            boxBlurPass(pixels, tempPixels, bitmapWidth, bitmapHeight,
                    boxRadius);
            boxBlurPass(tempPixels, pixels, bitmapHeight, bitmapWidth,
                    triangleRadius);
        }
        // With radius 5.0 the fractional weight in triangleBlurPass is 0 and its norm is 1, so
        // this pair passes each pixel value through two transpositions unchanged.
        triangleBlurPass(pixels, tempPixels, bitmapWidth, bitmapHeight,
                boxRadius);
        triangleBlurPass(tempPixels, pixels, bitmapHeight, bitmapWidth,
                triangleRadius);
        outputBitmap.setPixels(pixels, 0, bitmapWidth, 0, 0, bitmapWidth,
                bitmapHeight);
        if (blurredDrawable != null) {
            blurredDrawable = null;
        }
        blurredDrawable = new BitmapDrawable(outputBitmap);
        return blurredDrawable;
    }

    // 释放耗费内存的缓存
    public static void releaseCache() {
        // Frees only outputBitmap; the bitmap made by blurBitmapRenderScript is reachable only
        // through blurredDrawable, whose reference is dropped.
        if (outputBitmap != null) {
            outputBitmap.recycle();
            outputBitmap = null;
        }
        if (blurredDrawable != null) {
            blurredDrawable = null;
        }
    }

    /**
     * Needs API 17 for ScriptIntrinsicBlur. Blurs at full size with radius 25, the largest that
     * ScriptIntrinsicBlur accepts. The input bitmap is recycled afterwards, so callers must not
     * use it again, and the output is owned by the returned Drawable rather than by outputBitmap.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public static Drawable blurBitmapRenderScript(Bitmap bitmap) {
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(),
                bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        RenderScript renderScript = RenderScript.create(VideoApplication.getInstance());
        ScriptIntrinsicBlur blur = ScriptIntrinsicBlur.create(renderScript,
                Element.U8_4(renderScript));
        Allocation input = Allocation.createFromBitmap(renderScript, bitmap);
        Allocation output2 = Allocation.createFromBitmap(renderScript, output);
        blur.setRadius(25);
        blur.setInput(input);
        blur.forEach(output2);
        output2.copyTo(output);
        bitmap.recycle();
        renderScript.destroy();
        blurredDrawable = new BitmapDrawable(output);
        return blurredDrawable;
    }

    /**
     * Averages each row of in over a window of 2r+1 pixels and stores row y as column y of out, at
     * index x*height+y, so out is the transposed image. The window sum is updated incrementally,
     * adding the pixel that enters and removing the one that leaves. Both in and out must hold
     * width*height pixels.
     */
    public static void boxBlurPass(int in[], int out[], int width, int height,
                                   float radius) {
        int widthMinus1 = width - 1;
        int r = (int) radius;
        int tableSize = 2 * r + 1;
        // A lookup table replaces a division per channel: divide[s] = s / tableSize. Example r=5:
        // tableSize is 11, giving 2816 entries, and the largest channel sum, 255*11=2805, stays in
        // range.
        int divide[] = new int[256 * tableSize];
        for (int i = 0; i < 256 * tableSize; i++)
            divide[i] = i / tableSize;
        int inIndex = 0;
        for (int y = 0; y < height; y++) {
            int outIndex = y;
            int ta = 0, tr = 0, tg = 0, tb = 0;
            for (int i = -r; i <= r; i++) {
                // This builds the initial window for x=0. Clamping repeats the first pixel for
                // positions left of the row, so with r=5 index 0 is read six times.
                int rgb = in[inIndex + clamp(i, 0, width - 1)];
                ta += (rgb >> 24) & 0xff;
                tr += (rgb >> 16) & 0xff;
                tg += (rgb >> 8) & 0xff;
                tb += rgb & 0xff;
            }
            for (int x = 0; x < width; x++) {
                out[outIndex] = (divide[ta] << 24) | (divide[tr] << 16)
                        | (divide[tg] << 8) | divide[tb];
                // Clamping keeps the window at 2r+1 samples. Past the right end the last pixel is
                // added again, and at the start the extra copies of pixel 0 are removed first.
                int i1 = x + r + 1;
                if (i1 > widthMinus1)
                    i1 = widthMinus1;
                int i2 = x - r;
                if (i2 < 0)
                    i2 = 0;
                int rgb1 = in[inIndex + i1];
                int rgb2 = in[inIndex + i2];
                ta += ((rgb1 >> 24) & 0xff) - ((rgb2 >> 24) & 0xff);
                tr += ((rgb1 & 0xff0000) - (rgb2 & 0xff0000)) >> 16;
                tg += ((rgb1 & 0xff00) - (rgb2 & 0xff00)) >> 8;
                tb += (rgb1 & 0xff) - (rgb2 & 0xff);
                outIndex += height;
            }
            inIndex += width;
        }
    }

    /**
     * Weights each pixel by 1 and its two row neighbours by the fractional part of radius, then
     * scales by 1/(1+2*frac), and writes transposed like boxBlurPass. The first and last pixel of
     * each row are copied unchanged. Example radius 5.5: weights 0.5, 1, 0.5 times norm 0.5.
     */
    public static void triangleBlurPass(int src[], int dst[], int width,
                                        int height, float radius) {
        int r = (int) radius;
        float rsum = radius - r;
        float norm = 1f / (1 + 2 * rsum);
        int inIndex = 0;
        for (int y = 0; y < height; y++) {
            int outIndex = y;
            dst[outIndex] = src[inIndex];
            outIndex += height;
            for (int x = 1; x < width - 1; x++) {
                int a1 = ((src[inIndex + x - 1] >> 24) & 0xff);
                int r1 = ((src[inIndex + x - 1] >> 16) & 0xff);
                int g1 = ((src[inIndex + x - 1] >> 8) & 0xff);
                int b1 = (src[inIndex + x - 1] & 0xff);
                int a2 = ((src[inIndex + x] >> 24) & 0xff);
                int r2 = ((src[inIndex + x] >> 16) & 0xff);
                int g2 = ((src[inIndex + x] >> 8) & 0xff);
                int b2 = (src[inIndex + x] & 0xff);
                int a3 = ((src[inIndex + x + 1] >> 24) & 0xff);
                int r3 = ((src[inIndex + x + 1] >> 16) & 0xff);
                int g3 = ((src[inIndex + x + 1] >> 8) & 0xff);
                int b3 = (src[inIndex + x + 1] & 0xff);
                int suma = (int) (norm * ((int) ((a1 + a3) * rsum) + a2));
                int sumr = (int) (norm * ((int) ((r1 + r3) * rsum) + r2));
                int sumg = (int) (norm * ((int) ((g1 + g3) * rsum) + g2));
                int sumb = (int) (norm * ((int) ((b1 + b3) * rsum) + b2));
                dst[outIndex] = sumb | (sumr << 16) | (sumg << 8)
                        | (suma << 24);
                outIndex += height;
            }
            dst[outIndex] = src[inIndex + width - 1];
            inIndex += width;
        }
    }

    /**
     * Returns a when x is below a, b when x is above b, and x otherwise.
     */
    public static int clamp(int x, int a, int b) {
        return (x < a) ? a : (x > b) ? b : x;
    }
}
