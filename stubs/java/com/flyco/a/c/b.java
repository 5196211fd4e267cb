// Stand-in for a FlycoAnimation preset (not served): the fade-out exit, played through the dialog window.
package com.flyco.a.c;

public class b extends com.flyco.a.a_2 {
    @Override
    public int style() {
        return android.R.style.Animation_Toast;
    }
}
