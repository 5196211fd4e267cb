// Stand-in for FlycoDialog's anchored popup (not served): a dialog holding a given view, placed above or below an anchor view.
package com.flyco.dialog.widget.popup;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.flyco.dialog.widget.base.BaseDialog;

public class a extends BaseDialog<a> {
    private final View content;
    private View anchor;
    private int anchorGravity = Gravity.BOTTOM;

    public a(Context context, View content) {
        super(context);
        this.content = content;
        gravity = Gravity.TOP | Gravity.START;
    }

    /** The view the popup points at. */
    public a c(View anchor) {
        this.anchor = anchor;
        return this;
    }

    /** Gravity.TOP places the popup above the anchor, Gravity.BOTTOM below it. */
    public a a(int gravity) {
        anchorGravity = gravity;
        return this;
    }

    @Override
    public View a() {
        return content;
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (anchor == null) {
            return;
        }
        int[] loc = new int[2];
        anchor.getLocationOnScreen(loc);
        content.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.x = Math.max(0, loc[0] + anchor.getWidth() / 2 - content.getMeasuredWidth() / 2);
        lp.y = anchorGravity == Gravity.TOP ? Math.max(0, loc[1] - content.getMeasuredHeight()) : loc[1] + anchor.getHeight();
        lp.dimAmount = 0f;
        getWindow().setAttributes(lp);
    }
}
