/*
 * Draws count dots of radius 3 dp, spaced 6 dp apart and centred as a group, with the dot at
 * selection in white. The view sizes itself to fit the dots plus padding, within the parent's
 * measure spec.
 */
package cn.gartatia.video.live.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A row of page dots, centred; the selected one is drawn solid white, the others faint.
 */
public class FlowIndicator extends View {

    private int count = 0;
    private int selection = 0;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float radius;
    private final float space;

    public FlowIndicator(Context context) {
        this(context, null);
    }

    public FlowIndicator(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FlowIndicator(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        float density = context.getResources().getDisplayMetrics().density;
        radius = 3 * density;
        space = 6 * density;
    }

    public void setCount(int count) {
        // requestLayout is needed because the measured width depends on count; invalidate alone
        // would redraw at the old size.
        this.count = count;
        requestLayout();
        invalidate();
    }

    /**
     * An index outside 0..count-1 leaves every dot faint.
     */
    public void setSeletion(int index) {
        this.selection = index;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // For example, 3 dots at density 2 have radius 6 and space 12, giving a width of 3*12 +
        // 2*12 = 60 px plus padding. Zero dots give only the padding.
        int w = (int) (count * radius * 2 + Math.max(0, count - 1) * space) + getPaddingLeft() + getPaddingRight();
        int h = (int) (radius * 2) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float total = count * radius * 2 + Math.max(0, count - 1) * space;
        // Centres on the full view width, ignoring padding, and starts at the first dot's centre.
        float x = (getWidth() - total) / 2 + radius;
        float y = getHeight() / 2f;
        for (int i = 0; i < count; i++) {
            paint.setColor(i == selection ? Color.WHITE : Color.argb(0x80, 0xcc, 0xcc, 0xcc));
            canvas.drawCircle(x, y, radius, paint);
            x += radius * 2 + space;
        }
    }
}
