/*
 * Hosts one GLContainerView pane inside an ordinary View. The pane is attached with a back
 * reference to this view. It is given this view's full bounds whenever a size is known, and it is
 * drawn onto this view's Canvas in onDraw.
 */
package cn.gartatia.video.live.room.control.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;

/**
 * The android View that hosts a GLContainerView tree: it lays the content pane out to its own
 * size and draws it.
 */
public class GLRootView extends View {
    private GLContainerView contentPane;

    public GLRootView(Context context) {
        super(context);
    }

    public void setContentPane(GLContainerView pane) {
        // The old pane is detached first, so a replaced pane no longer points back at this view;
        // this also happens when the new pane is null.
        if (contentPane != null) contentPane.setRootView(null);
        contentPane = pane;
        if (pane != null) {
            pane.setRootView(this);
            // Before the first size change the width is still 0, so layout waits for
            // onSizeChanged.
            if (getWidth() > 0) pane.layout(0, 0, getWidth(), getHeight());
        }
        invalidate();
    }

    /** Puts this view above the views under it (the camera preview of a publisher). */
    public void setZOrderMediaOverlay(boolean isMediaOverlay) {
        if (isMediaOverlay) bringToFront();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (contentPane != null) contentPane.layout(0, 0, w, h);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (contentPane != null) contentPane.render(canvas);
    }
}
