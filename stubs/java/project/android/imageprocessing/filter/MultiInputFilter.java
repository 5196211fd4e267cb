// Stand-in for the android image-processing GPU library (not served): a filter of several inputs; it passes a frame on once every registered input has one.
package project.android.imageprocessing.filter;

import java.util.ArrayList;
import java.util.List;

import project.android.imageprocessing.input.GLTextureOutputRenderer;

public class MultiInputFilter extends a_2 {
    protected final int numOfInputs;
    protected final List<GLTextureOutputRenderer> filterLocations = new ArrayList<GLTextureOutputRenderer>();
    private final List<GLTextureOutputRenderer> received = new ArrayList<GLTextureOutputRenderer>();

    public MultiInputFilter(int numOfInputs) { this.numOfInputs = numOfInputs; }

    public void registerFilterLocation(GLTextureOutputRenderer source, int location) {
        while (filterLocations.size() <= location) filterLocations.add(null);
        filterLocations.set(location, source);
    }

    public void clearRegisteredFilterLocations() {
        filterLocations.clear();
        received.clear();
    }

    @Override
    public void newTextureReady(int texture, GLTextureOutputRenderer source, boolean newData) {
        if (!received.contains(source)) received.add(source);
        if (received.size() >= numOfInputs) {
            received.clear();
            super.newTextureReady(texture, source, newData);
        }
    }
}
