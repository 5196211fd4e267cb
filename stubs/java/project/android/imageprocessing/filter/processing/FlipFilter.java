// Stand-in for the android image-processing GPU library (not served): a flip filter (no GL work).
package project.android.imageprocessing.filter.processing;

import project.android.imageprocessing.filter.BasicFilter;

public class FlipFilter extends BasicFilter {
    public final int direction;

    public FlipFilter(int direction) { this.direction = direction; }
}
