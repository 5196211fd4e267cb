// Stand-in for the android image-processing GPU library (not served): the end of a chain that would draw on the pipeline's view; it draws nothing.
package project.android.imageprocessing.output;

import project.android.imageprocessing.FastImageProcessingPipeline;
import project.android.imageprocessing.input.GLTextureOutputRenderer;

public class ScreenEndpoint implements GLTextureInputRenderer {
    protected final FastImageProcessingPipeline pipeline;

    public ScreenEndpoint(FastImageProcessingPipeline pipeline) { this.pipeline = pipeline; }

    public void newTextureReady(int texture, GLTextureOutputRenderer source, boolean newData) {
    }
}
