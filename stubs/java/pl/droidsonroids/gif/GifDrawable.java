// Stand-in for android-gif-drawable (its AAR needs a native decoder the JVM host cannot load): draws the first frame of its GIF resource (or nothing if it cannot be decoded); start/stop only keep the running state.
package pl.droidsonroids.gif;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;

import java.io.IOException;
import java.io.InputStream;

public class GifDrawable extends Drawable implements Animatable {
    private final Bitmap frame;
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private boolean running;

    public GifDrawable(Resources res, int id) throws Resources.NotFoundException, IOException {
        InputStream in = res.openRawResource(id);
        try {
            frame = BitmapFactory.decodeStream(in);
        } finally {
            in.close();
        }
    }

    @Override
    public void draw(Canvas canvas) {
        if (frame != null) canvas.drawBitmap(frame, null, getBounds(), paint);
    }

    @Override
    public int getIntrinsicWidth() { return frame != null ? frame.getWidth() : -1; }

    @Override
    public int getIntrinsicHeight() { return frame != null ? frame.getHeight() : -1; }

    @Override
    public void setAlpha(int alpha) { paint.setAlpha(alpha); }

    @Override
    public void setColorFilter(ColorFilter colorFilter) { paint.setColorFilter(colorFilter); }

    @Override
    public int getOpacity() { return PixelFormat.TRANSLUCENT; }

    public void start() {
        running = true;
        invalidateSelf();
    }

    public void stop() { running = false; }

    public boolean isRunning() { return running; }

    /**
     * Empty, as only one frame is ever shown; the library's reset rewinds the animation to its
     * first frame.
     */
    public void reset() {
    }
}
