// Stand-in for the android image-processing GPU library (not served): the view a pipeline would draw on; it draws nothing.
package project.android.imageprocessing;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

public class FastImageProcessingView extends SurfaceView {
    private FastImageProcessingPipeline pipeline;

    public FastImageProcessingView(Context context) { super(context); }

    public FastImageProcessingView(Context context, AttributeSet attrs) { super(context, attrs); }

    /**
     * Only stored here; the library's view is a GLSurfaceView that takes the pipeline as its
     * renderer.
     */
    public void setPipeline(FastImageProcessingPipeline pipeline) { this.pipeline = pipeline; }

    public FastImageProcessingPipeline getPipeline() { return pipeline; }
}
