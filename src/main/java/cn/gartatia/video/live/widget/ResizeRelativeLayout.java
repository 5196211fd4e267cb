/*
 * Reports every size change of this RelativeLayout to one listener, passing the new and old width
 * and height.
 */
package cn.gartatia.video.live.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * A RelativeLayout that reports its size changes (the soft keyboard opening or closing shrinks or
 * grows it).
 */
public class ResizeRelativeLayout extends RelativeLayout {

    private OnResizeRelativeListener listener;

    public ResizeRelativeLayout(Context context) {
        super(context);
    }

    public ResizeRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ResizeRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnResizeRelativeListener(OnResizeRelativeListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // This also fires on the first layout, when the old width and height are 0.
        super.onSizeChanged(w, h, oldw, oldh);
        if (listener != null) {
            listener.onResize(w, h, oldw, oldh);
        }
    }

    /** Listeners implement either name; onResize is the one called. */
    public interface OnResizeRelativeListener {
        /**
         * The default forwards to onResizeRelative, so a listener that overrides only
         * onResizeRelative is still called. Overriding onResize replaces that forward.
         */
        default void onResize(int w, int h, int oldw, int oldh) {
            onResizeRelative(w, h, oldw, oldh);
        }

        default void onResizeRelative(int w, int h, int oldw, int oldh) {
        }
    }
}
