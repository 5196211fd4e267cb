// Stand-in for the android image-processing GPU library (not served): a colour filter (no GL work).
package project.android.imageprocessing.filter.colour;

import project.android.imageprocessing.filter.BasicFilter;

public class GreyScaleFilter extends BasicFilter {
}
