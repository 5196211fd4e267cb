// Stand-in for the android image-processing GPU library (not served): the render pipeline; it keeps its root inputs and a started flag and renders nothing.
package project.android.imageprocessing;

import java.util.ArrayList;
import java.util.List;

import project.android.imageprocessing.input.GLTextureOutputRenderer;

public class FastImageProcessingPipeline {
    private final List<GLTextureOutputRenderer> roots = new ArrayList<GLTextureOutputRenderer>();
    private boolean rendering;

    public void addRootRenderer(GLTextureOutputRenderer root) { roots.add(root); }

    public void removeRootRenderer(GLTextureOutputRenderer root) { roots.remove(root); }

    public void startRendering() { rendering = true; }

    public void pauseRendering() { rendering = false; }

    public boolean isRendering() { return rendering; }

    /** Obfuscated name of addRootRenderer. */
    public void a(GLTextureOutputRenderer root) { addRootRenderer(root); }

    /** Obfuscated name of startRendering. */
    public void c() { startRendering(); }
}
