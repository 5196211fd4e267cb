// Stand-in for the android image-processing GPU library (not served): an obfuscated colour filter with a strength (no GL work).
package project.android.imageprocessing.filter.colour;

import project.android.imageprocessing.filter.a_2;

public class d extends a_2 {
    public final float amount;

    public d(float amount) { this.amount = amount; }
}
