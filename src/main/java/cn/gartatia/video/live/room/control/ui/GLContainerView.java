/*
 * GLContainerView objects form a tree through addView. Only the top node holds a GLRootView, set
 * through setRootView. Every change calls invalidate, which walks up to the top and asks that root
 * to redraw. The root draws by calling render on the top node, which translates the canvas by its
 * own bounds and recurses, so each child's bounds are relative to its parent.
 */
package cn.gartatia.video.live.room.control.ui;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;

/**
 * A view drawn inside a GLRootView (not an android View): it has bounds set by layout, a
 * background, a visibility and child views, and is drawn by its root.
 */
public class GLContainerView {
    /**
     * Used only by setVisibility and render here; any value other than VISIBLE hides the view and
     * all its children.
     */
    public static final int VISIBLE = 0;
    public static final int INVISIBLE = 1;

    private final ArrayList<GLContainerView> children = new ArrayList<>();
    private final Rect bounds = new Rect();
    private final Rect paddings = new Rect();
    private final Paint paint = new Paint();
    private GLContainerView parent;
    private GLRootView root;
    private Drawable background;
    private int backgroundColor = Color.TRANSPARENT;
    private int visibility = VISIBLE;

    /**
     * Duplicates are not checked, so a child added twice is drawn twice.
     */
    public void addView(GLContainerView child) {
        children.add(child);
        child.parent = this;
        invalidate();
    }

    public void removeAllView() {
        for (GLContainerView child : children) child.parent = null;
        children.clear();
        invalidate();
    }

    void setRootView(GLRootView root) {
        this.root = root;
    }

    public int getWidth() {
        return bounds.width();
    }

    public int getHeight() {
        return bounds.height();
    }

    public void layout(int l, int t, int r, int b) {
        // Example: the first layout of a new view from the empty rect to (0, 0, 540, 1920) gives
        // changed true, and repeating the same call gives false.
        boolean changed = bounds.left != l || bounds.top != t || bounds.right != r || bounds.bottom != b;
        bounds.set(l, t, r, b);
        // Bounds are stored before onLayout, so an override sees the new size through getWidth and
        // getHeight.
        onLayout(changed, l, t, r, b);
        invalidate();
    }

    protected void onLayout(boolean changed, int l, int t, int r, int b) {
    }

    public void setPaddings(int l, int t, int r, int b) {
        // Paddings only inset the background; children are placed by their own bounds, and no
        // redraw is requested.
        paddings.set(l, t, r, b);
    }

    public void setVisibility(int visibility) {
        this.visibility = visibility;
        invalidate();
    }

    public int getVisibility() {
        return visibility;
    }

    public void setBackground(Drawable background) {
        this.background = background;
        invalidate();
    }

    public void setBackgroundColor(int color) {
        this.backgroundColor = color;
        invalidate();
    }

    public void invalidate() {
        GLContainerView top = this;
        while (top.parent != null) top = top.parent;
        // A tree whose top has no root, such as a detached view, requests no redraw.
        if (top.root != null) top.root.postInvalidate();
    }

    /** Draws the background inside the paddings, then the visible children; offsets are the parent's. */
    void render(Canvas canvas) {
        // An invisible view returns before drawing, so its children are skipped as well.
        if (visibility != VISIBLE) return;
        canvas.save();
        canvas.translate(bounds.left, bounds.top);
        if (background != null) {
            // Example: width 540 with paddings of 10 on each side draws the background from x 10
            // to 530.
            background.setBounds(paddings.left, paddings.top, getWidth() - paddings.right, getHeight() - paddings.bottom);
            background.draw(canvas);
        } else if (backgroundColor != Color.TRANSPARENT) {
            paint.setColor(backgroundColor);
            canvas.drawRect(paddings.left, paddings.top, getWidth() - paddings.right, getHeight() - paddings.bottom, paint);
        }
        for (GLContainerView child : children) child.render(canvas);
        // Restoring undoes this view's translation, so the next sibling is again placed relative
        // to the shared parent.
        canvas.restore();
    }
}
