// Stand-in for the android image-processing GPU library (not served): a chain node that hands its frames to its targets; no GL work is done here.
package project.android.imageprocessing.input;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import project.android.imageprocessing.output.GLTextureInputRenderer;

public abstract class GLTextureOutputRenderer {
    private final Object lock = new Object();
    private final List<GLTextureInputRenderer> targets = new ArrayList<GLTextureInputRenderer>();
    protected int width, height;

    /** Reads a raw resource (a shader) as text. */
    public static class RawResourceReader {
        public static String readTextFileFromRawResource(Context context, int resourceId) {
            StringBuilder sb = new StringBuilder();
            try {
                InputStream in = context.getResources().openRawResource(resourceId);
                BufferedReader r = new BufferedReader(new InputStreamReader(in, "UTF-8"));
                for (String line; (line = r.readLine()) != null; ) sb.append(line).append('\n');
                r.close();
            } catch (IOException e) {
                return null;
            }
            return sb.toString();
        }
    }

    public void addTarget(GLTextureInputRenderer target) {
        synchronized (lock) {
            targets.add(target);
        }
    }

    public void removeTarget(GLTextureInputRenderer target) {
        synchronized (lock) {
            targets.remove(target);
        }
    }

    public List<GLTextureInputRenderer> getTargets() { return targets; }

    public Object getLockObject() { return lock; }

    public void setRenderSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /**
     * Empty in this stub; the library's renderer deletes its GL framebuffer and texture here.
     */
    public void destroy() {
    }
}
