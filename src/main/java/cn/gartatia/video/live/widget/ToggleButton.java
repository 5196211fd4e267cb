/*
 * Draws an on/off switch and keeps its state. Clicks reach toggle() through the listener set in
 * the constructor. toggle, toggleOn and toggleOff go through setToggle, which redraws and tells
 * the OnToggleChanged listener, while setToggleOn changes the state silently. onDraw paints the
 * whole look from toggleOn on every draw.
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
 * An on/off switch: a rounded track with a round knob, green and knob right when on. A click
 * toggles it unless the caller sets its own click listener.
 */
public class ToggleButton extends View {

    private boolean toggleOn = false;
    private OnToggleChanged listener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();

    public ToggleButton(Context context) {
        this(context, null);
    }

    public ToggleButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ToggleButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Calling setOnClickListener on this view replaces this listener, and after that clicks no
        // longer toggle.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toggle();
            }
        });
    }

    public void setOnToggleChanged(OnToggleChanged listener) {
        this.listener = listener;
    }

    public void toggle() {
        setToggle(!toggleOn);
    }

    public void toggleOn() {
        setToggle(true);
    }

    public void toggleOff() {
        setToggle(false);
    }

    /** Sets the state without telling the listener. */
    public void setToggleOn(boolean on) {
        toggleOn = on;
        invalidate();
    }

    private void setToggle(boolean on) {
        // The listener is told even when the state does not change, for example toggleOn() while
        // already on.
        toggleOn = on;
        invalidate();
        if (listener != null) {
            listener.onToggle(on);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth(), h = getHeight();
        // Example: a view 80 by 40 px gives r = 20. The knob sits at x 20 when off and x 60 when
        // on, with radius 18, leaving a 2 px rim of track around it.
        float r = h / 2f;
        rect.set(0, 0, w, h);
        paint.setColor(toggleOn ? Color.rgb(0x4e, 0xbe, 0x5a) : Color.rgb(0xdd, 0xdd, 0xdd));
        canvas.drawRoundRect(rect, r, r, paint);
        paint.setColor(Color.WHITE);
        float cx = toggleOn ? w - r : r;
        canvas.drawCircle(cx, r, r - 2, paint);
    }

    public interface OnToggleChanged {
        void onToggle(boolean on);
    }
}
