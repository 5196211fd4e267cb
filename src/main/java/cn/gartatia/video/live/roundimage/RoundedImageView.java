/*
 * Clips the drawn image to the view bounds with rounded corners, and centre-crops the image to
 * fill them.
 */
package cn.gartatia.video.live.roundimage;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import cn.gartatia.video.live.widget.MyNetworkImageView;

/**
 * A network image with rounded corners (8 dp).
 */
public class RoundedImageView extends MyNetworkImageView {

    private final Path clipPath = new Path();
    private final RectF bounds = new RectF();
    private final float radius;

    public RoundedImageView(Context context) {
        this(context, null);
    }

    public RoundedImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundedImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Converts 8 dp to pixels once; at density 2.0 the corner radius is 16 px.
        radius = 8 * context.getResources().getDisplayMetrics().density;
        setScaleType(ImageView.ScaleType.CENTER_CROP);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The bounds and path are rebuilt on every draw, so the clip follows the current size.
        // Reusing these fields avoids allocating in onDraw.
        bounds.set(0, 0, getWidth(), getHeight());
        clipPath.reset();
        clipPath.addRoundRect(bounds, radius, radius, Path.Direction.CW);
        // Restoring after super.onDraw limits the clip to this view's own drawing.
        canvas.save();
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
        canvas.restore();
    }
}
