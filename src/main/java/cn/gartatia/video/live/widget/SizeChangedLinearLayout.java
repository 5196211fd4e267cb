/*
 * A LinearLayout that writes a debug log line each time its size changes and keeps whatever
 * listener is passed to setSizeChanged.
 */
package cn.gartatia.video.live.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import cn.gartatia.video.live.util.LogUtil2;

public class SizeChangedLinearLayout extends LinearLayout {
    private OnSizeChangedListener listener = null;
    public interface OnSizeChangedListener {

    }

    public SizeChangedLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SizeChangedLinearLayout(Context context) {
        super(context);
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        // Calling super first keeps LinearLayout's own size-change handling ahead of the log line.
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        LogUtil2.logDebug("SizeChangedLinearLayout", "onSizeChanged");
    }

    public void setSizeChanged(OnSizeChangedListener listener) {
        this.listener = listener;
    }
}
