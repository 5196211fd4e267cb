// Stand-in for FlycoDialog's bottom sheet dialog (not served): a full-width dialog pinned to the bottom of the screen that slides up.
package com.flyco.dialog.widget.base;

import android.content.Context;
import android.view.Gravity;

public abstract class BottomBaseDialog<T extends BottomBaseDialog<T>> extends BaseDialog<T> {

    public BottomBaseDialog(Context context) {
        super(context);
        widthScale = 1f;
        gravity = Gravity.BOTTOM;
        a(new com.flyco.a.a_2() {
            @Override
            public int style() {
                return android.R.style.Animation_InputMethod;
            }
        });
    }
}
