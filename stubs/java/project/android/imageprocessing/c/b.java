// Stand-in for the android image-processing GPU library (not served): the obfuscated screen endpoint (draws nothing).
package project.android.imageprocessing.c;

import project.android.imageprocessing.FastImageProcessingPipeline;
import project.android.imageprocessing.output.ScreenEndpoint;

public class b extends ScreenEndpoint {
    public b(FastImageProcessingPipeline pipeline) { super(pipeline); }
}
