// Stand-in for a FlycoAnimation preset (not served): the zoom-in entrance, played through the dialog window.
package com.flyco.a.a;

public class d extends com.flyco.a.a_2 {
    @Override
    public int style() {
        return android.R.style.Animation_Dialog;
    }
}
