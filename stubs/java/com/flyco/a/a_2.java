// Stand-in for FlycoAnimation's animator set (not served): names the window animation a dialog plays as it shows or closes.
package com.flyco.a;

public abstract class a_2 {
    /** The window animation style (android.R.style.Animation_*) to apply. */
    public abstract int style();
}
