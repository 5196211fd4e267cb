/*
 * Clips the drawn image to a circle whose diameter is the view's shorter side, centred in the
 * view. Centre crop makes the image fill that circle.
 */
package cn.gartatia.video.live.roundimage;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

import cn.gartatia.video.live.widget.MyNetworkImageView;

import com.android.volley.toolbox.ImageLoader;

/**
 * A network image shown in a circle (the largest circle centred in the view).
 */
public class CircularImageView extends MyNetworkImageView {

    private final Path clipPath = new Path();

    public CircularImageView(Context context) {
        this(context, null);
    }

    public CircularImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircularImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setScaleType(ImageView.ScaleType.CENTER_CROP);
    }

    public void a(String url, ImageLoader imageLoader) {
        setImageUrl(url, imageLoader);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The path is reset and rebuilt on every draw, so a size change is picked up. For example,
        // a 100x60 view gives centre (50, 30) and radius 30.
        clipPath.reset();
        clipPath.addCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, Path.Direction.CW);
        // save and restore keep the clip from reaching whatever the canvas draws after this view.
        canvas.save();
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
        canvas.restore();
    }
}
