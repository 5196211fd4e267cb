// Stand-in for a FlycoAnimation preset (not served): the zoom-out exit, played through the dialog window.
package com.flyco.a.c;

public class a extends com.flyco.a.a_2 {
    @Override
    public int style() {
        return android.R.style.Animation_Dialog;
    }
}
