// Stand-in for the android image-processing GPU library (not served): the obfuscated YUV read-back output (no frames without GL).
package project.android.imageprocessing.c;

import project.android.imageprocessing.input.GLTextureOutputRenderer;
import project.android.imageprocessing.output.GLTextureInputRenderer;

public class c implements GLTextureInputRenderer {
    public interface a {
        void a(byte[] yuvData);
    }

    protected final a callback;
    protected int width, height;

    public c(a callback) { this.callback = callback; }

    public void setRenderSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public void newTextureReady(int texture, GLTextureOutputRenderer source, boolean newData) {
    }
}
