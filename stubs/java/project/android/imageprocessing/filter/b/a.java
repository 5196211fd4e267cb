// Stand-in for the android image-processing GPU library (not served): the obfuscated crop/rotate filter (keeps its crop and rotation; no GL work).
package project.android.imageprocessing.filter.b;

import project.android.imageprocessing.filter.a_2;

public class a extends a_2 {
    public final float minX, minY, maxX, maxY;
    private int rotations;

    public a(float minX, float minY, float maxX, float maxY) {
        this.minX = minX;
        this.minY = minY;
        this.maxX = maxX;
        this.maxY = maxY;
    }

    public void rotateClockwise90Degrees(int times) { rotations = (rotations + times) % 4; }
}
