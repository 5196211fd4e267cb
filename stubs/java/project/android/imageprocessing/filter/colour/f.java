// Stand-in for the android image-processing GPU library (not served): the obfuscated tone-curve filter (keeps its curves; no GL work).
package project.android.imageprocessing.filter.colour;

import android.graphics.Point;

import project.android.imageprocessing.filter.a_2;

public class f extends a_2 {
    public final Point[] red, green, blue, rgb;

    public f(Point[] red, Point[] green, Point[] blue, Point[] rgb) {
        this.red = red;
        this.green = green;
        this.blue = blue;
        this.rgb = rgb;
    }
}
