// Stand-in for the android image-processing GPU library (not served): a saturation filter (no GL work).
package project.android.imageprocessing.filter.colour;

import project.android.imageprocessing.filter.BasicFilter;

public class SaturationFilter extends BasicFilter {
    public final float saturation;

    public SaturationFilter(float saturation) { this.saturation = saturation; }
}
