// Stand-in for the android image-processing GPU library (not served): the end of a chain that would read frames back as YUV; with no GL there are no frames to read.
package project.android.imageprocessing.output;

import project.android.imageprocessing.input.GLTextureOutputRenderer;

public class YUVOutput implements GLTextureInputRenderer {
    public interface YUVOutputCallback {
        void yuvDataCreated(byte[] yuvData);
    }

    protected final YUVOutputCallback callback;
    protected int width, height;

    public YUVOutput(YUVOutputCallback callback) { this.callback = callback; }

    public void setRenderSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public void newTextureReady(int texture, GLTextureOutputRenderer source, boolean newData) {
    }
}
