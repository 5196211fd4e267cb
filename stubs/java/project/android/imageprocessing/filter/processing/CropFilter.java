// Stand-in for the android image-processing GPU library (not served): a crop/rotate filter (keeps its crop and rotation; no GL work).
package project.android.imageprocessing.filter.processing;

import project.android.imageprocessing.filter.BasicFilter;

public class CropFilter extends BasicFilter {
    public final float minX, minY, maxX, maxY;
    private int rotations;

    public CropFilter(float minX, float minY, float maxX, float maxY) {
        this.minX = minX;
        this.minY = minY;
        this.maxX = maxX;
        this.maxY = maxY;
    }

    public void rotateClockwise90Degrees(int times) { rotations = (rotations + times) % 4; }
}
