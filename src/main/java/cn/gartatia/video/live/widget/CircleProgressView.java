/*
 * Draws a faint full ring as a track, then a white arc over it. The arc sweeps
 * progress/maxProgress of a full turn starting at twelve o'clock, and both setters redraw at once.
 */
package cn.gartatia.video.live.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring that fills clockwise from the top with progress out of maxProgress.
 */
public class CircleProgressView extends View {

    private int maxProgress = 100;
    private int progress = 0;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();

    public CircleProgressView(Context context) {
        this(context, null);
    }

    public CircleProgressView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleProgressView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        paint.setStyle(Paint.Style.STROKE);
    }

    public void setMaxProgress(int maxProgress) {
        this.maxProgress = maxProgress;
        invalidate();
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The stroke is a tenth of the shorter side, but at least 2 px. The oval is inset by half
        // the stroke so the line stays inside the square; 100x100 gives stroke 10 and oval
        // (5,5)-(95,95).
        float stroke = Math.max(2f, Math.min(getWidth(), getHeight()) / 10f);
        paint.setStrokeWidth(stroke);
        float size = Math.min(getWidth(), getHeight());
        oval.set(stroke / 2, stroke / 2, size - stroke / 2, size - stroke / 2);
        paint.setColor(Color.argb(0x66, 0xff, 0xff, 0xff));
        canvas.drawArc(oval, 0, 360, false, paint);
        // A zero or negative maximum draws only the track and avoids dividing by zero; 50 of 100
        // sweeps 180 degrees.
        if (maxProgress > 0) {
            paint.setColor(Color.WHITE);
            canvas.drawArc(oval, -90, 360f * progress / maxProgress, false, paint);
        }
    }
}
