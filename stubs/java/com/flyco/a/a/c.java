// Stand-in for a FlycoAnimation preset (not served): the fade-in entrance, played through the dialog window.
package com.flyco.a.a;

public class c extends com.flyco.a.a_2 {
    @Override
    public int style() {
        return android.R.style.Animation_Toast;
    }
}
