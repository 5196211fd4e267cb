// Stand-in for the android image-processing GPU library (not served): GL helpers; with no GL no texture is made (0).
package project.android.imageprocessing.helper;

import android.graphics.Bitmap;

public class ImageHelper {
    public static int bitmapToTexture(Bitmap bitmap) { return 0; }
}
