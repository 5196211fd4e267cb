package cn.gartatia.video.live.pulltozoomview;

import android.content.res.TypedArray;
import android.view.View;

/**
 * Simple interface for updating view styles via XML
 */
public interface StyleApplier<T extends View> {
    
    /**
     * Called with the attributes already resolved for the view, so an implementation only reads
     * values from the array it is given.
     */
    void applyAttributes(TypedArray attrs);
}
