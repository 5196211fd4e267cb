/*
 * Gives the image rounded corners by drawing the whole view into an offscreen bitmap, erasing a
 * region at each of the four corners and then copying the result to the real canvas. initAttrs
 * sets the radii and both paints once per instance, and draw then runs the four corner helpers on
 * the offscreen canvas. Each erased region is bounded by the two edges meeting at that corner and
 * a quarter of the ellipse whose bounding box is radiusX*2 by radiusY*2 in that corner.
 */
package cn.gartatia.video.live.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;

import cn.gartatia.video.live.AttrIds;

public class RoundAngleImageView extends MyNetworkImageView {
    private int radiusX = 5;
    private int radiusY = 5;

    private Paint cornerPaint;
    private Paint layerPaint;

    public RoundAngleImageView(Context context) {
        super(context);
        initAttrs(context, null);
    }

    public RoundAngleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttrs(context, attrs);
    }

    public RoundAngleImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAttrs(context, attrs);
    }

    private void initAttrs(Context context, AttributeSet attrs) {
        if (attrs != null)
        {
            // Indices 0 and 1 of the styleable are read as pixel sizes for the horizontal and
            // vertical radius; when one is absent its default stays 5 raw pixels, unscaled by
            // density.
            TypedArray a = context.obtainStyledAttributes(attrs, AttrIds.styleable.RoundAngleImageView);
            radiusX = a.getDimensionPixelSize(0, radiusX);
            radiusY = a.getDimensionPixelSize(1, radiusY);
        }
        else
        {
            // Without attributes the defaults are scaled by screen density, so at density 2 each
            // radius becomes 10 pixels.
            float density = context.getResources().getDisplayMetrics().density;
            radiusX = (int) (radiusX * density);
            radiusY = (int) (density * radiusY);
        }

        cornerPaint = new Paint();
        cornerPaint.setColor(Color.WHITE);
        cornerPaint.setAntiAlias(true);
        // DST_OUT erases the layer below wherever the corner paths are drawn
        cornerPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));

        layerPaint = new Paint();
        layerPaint.setXfermode(null);
    }

    @Override
    public void draw(Canvas canvas) {
        // A fresh bitmap per frame gives DST_OUT a separate layer to clear; Bitmap.createBitmap
        // throws when width or height is 0, so this needs a laid-out view.
        Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        Canvas temp = new Canvas(bitmap);

        super.draw(temp);

        drawTopLeftCorner(temp);
        drawTopRightCorner(temp);
        drawBottomLeftCorner(temp);
        drawBottomRightCorner(temp);
        canvas.drawBitmap(bitmap, 0, 0, layerPaint);

        bitmap.recycle();
    }

    private void drawTopLeftCorner(Canvas canvas) {
        Path path = new Path();
        path.moveTo(0, radiusY);
        path.lineTo(0, 0);
        path.lineTo(radiusX, 0);
        // The arc starts at -90 degrees, the top point (radiusX, 0), which is already the current
        // point, and sweeps counter-clockwise to (0, radiusY), so closing the path encloses only
        // the area outside the curve.
        path.arcTo(new RectF(0, 0, radiusX * 2, radiusY * 2), -90, -90);
        path.close();

        canvas.drawPath(path, cornerPaint);
    }

    private void drawBottomLeftCorner(Canvas canvas) {
        Path path = new Path();
        path.moveTo(0, getHeight() - radiusY);
        path.lineTo(0, getHeight());
        path.lineTo(radiusX, getHeight());
        path.arcTo(new RectF(0, getHeight() - radiusY * 2, 0 + radiusX * 2, getHeight()), 90, 90);
        path.close();

        canvas.drawPath(path, cornerPaint);
    }

    private void drawBottomRightCorner(Canvas canvas) {
        Path path = new Path();
        path.moveTo(getWidth() - radiusX, getHeight());
        path.lineTo(getWidth(), getHeight());
        path.lineTo(getWidth(), getHeight() - radiusY);
        path.arcTo(new RectF(getWidth() - radiusX * 2, getHeight() - radiusY * 2,
                getWidth(), getHeight()), 0, 90);
        path.close();

        canvas.drawPath(path, cornerPaint);
    }

    private void drawTopRightCorner(Canvas canvas) {
        Path path = new Path();
        path.moveTo(getWidth(), radiusY);
        path.lineTo(getWidth(), 0);
        path.lineTo(getWidth() - radiusX, 0);
        path.arcTo(new RectF(getWidth() - radiusX * 2, 0,
                getWidth(), 0 + radiusY * 2), -90, 90);
        path.close();

        canvas.drawPath(path, cornerPaint);
    }

}
