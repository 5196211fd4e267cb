// Stand-in for the android image-processing GPU library (not served): a filter; it passes frames on to its targets unchanged (no GL work).
package project.android.imageprocessing.filter;

import project.android.imageprocessing.input.GLTextureOutputRenderer;
import project.android.imageprocessing.output.GLTextureInputRenderer;

public class BasicFilter extends GLTextureOutputRenderer implements GLTextureInputRenderer {
    protected String getFragmentShader() { return ""; }

    public void newTextureReady(int texture, GLTextureOutputRenderer source, boolean newData) {
        synchronized (getLockObject()) {
            for (GLTextureInputRenderer t : getTargets()) t.newTextureReady(texture, this, newData);
        }
    }
}
