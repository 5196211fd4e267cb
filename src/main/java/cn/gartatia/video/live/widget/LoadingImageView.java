/*
 * A loading indicator that ignores the ImageView's own image and instead paints the bg_loading
 * bitmap as a row of tiles, sliding the row left on every animator frame. show() registers the
 * view as the update listener and starts an endlessly repeating 700 ms linear animation. Each
 * update turns the animated fraction into a pixel offset and invalidates, and onDraw reads that
 * offset. hide() cancels and unregisters, and window attach and detach resume and pause the
 * animator where the platform supports it.
 */
package cn.gartatia.video.live.widget;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import cn.gartatia.video.live.R;

@SuppressLint("NewApi")
public class LoadingImageView extends ImageView implements
        ValueAnimator.AnimatorUpdateListener {

    private static final String TAG = LoadingImageView.class.getSimpleName();
    private BitmapDrawable drawable;
    private ValueAnimator animator;
    private float offset;
    private Paint paint;
    private Bitmap bitmap;
    private Rect bounds;

    public LoadingImageView(Context context) {
        super(context);
        init();

    }

    public LoadingImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public LoadingImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        drawable = (BitmapDrawable) getResources().getDrawable(R.drawable.bg_loading);
        bitmap = drawable.getBitmap();
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        bounds = new Rect(0, 0, 0, 0);

        // A linear interpolator makes the offset grow at a constant rate, so the row moves at a
        // steady speed instead of easing at each end of a cycle.
        LinearInterpolator lir = new LinearInterpolator();
        animator = ValueAnimator.ofFloat(0.0f, 1.0f);
        animator.setInterpolator(lir);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setRepeatMode(ValueAnimator.RESTART);
        animator.setDuration(700);
    }

    /**
     * Removing the listener stops offset updates and redraws, and the animator is cancelled.
     */
    public void hide() {
        if(getVisibility() == GONE) {
            return;
        }

        clearAnimation();

        animator.cancel();
        animator.removeUpdateListener(this);
        setVisibility(GONE);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // ValueAnimator.pause and resume only exist from API 19, so on older devices the animator
        // keeps running while the view is off screen.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            animator.resume();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            animator.pause();
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // tile the bitmap horizontally, shifted by the animated offset
        final int width = getWidth();
        final int bitmapWidth = bitmap.getWidth();
        // Tiles start at -offset and step by the bitmap width until they pass the right edge; with
        // offset 20, bitmap width 40 and view width 100 they land at -20, 20 and 60.
        for(int x = (int) -offset; x < width; x += bitmapWidth) {
            canvas.drawBitmap(bitmap, x, 0, paint);
        }
    }

    /**
     * The early return keeps a second listener from being added while the view is already visible
     * and animating.
     */
    public void show() {
        if (getVisibility() == VISIBLE && animator.isStarted()) {
            return;
        }
        // 更新状态
        setVisibility(VISIBLE);

        animator.addUpdateListener(this);
        animator.start();
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        float value = animation.getAnimatedFraction();
        int width = drawable.getIntrinsicWidth();
        // The offset runs from 0 up to one intrinsic width of the drawable per cycle, then
        // restarts at 0; a fraction of 0.5 with intrinsic width 40 gives 20.
        offset = value * drawable.getIntrinsicWidth();
        invalidate();
    }
}
