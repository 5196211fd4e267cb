/*
 * Lays its children side by side, each measured to the layout's own size, and scrolls horizontally
 * to show one at a time. onInterceptTouchEvent takes over a gesture once the finger moves past the
 * touch slop. onTouchEvent drags the content and, on release, picks a page from velocity and
 * distance. snapToScreen animates to that page through a Scroller that computeScroll advances each
 * frame. curScreen is the page shown, and layout scrolls back to it.
 */
package cn.gartatia.video.live.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * Guide pages side by side, one screen wide each, paged by swiping. The listener hears each move
 * to the next or previous page, and onScrollEnd when the user swipes on past the last page.
 */
public class GuidScrollLayout extends ViewGroup {

    public interface OnScrollListener {
        void onPrevious();

        void onNext();

        void onScrollEnd();
    }

    /**
     * Fling speed in pixels per second (the tracker is read over 1000 ms) above which a release
     * counts as a swipe.
     */
    private static final int SNAP_VELOCITY = 600;
    private final Scroller scroller;
    private final int touchSlop;
    private VelocityTracker velocityTracker;
    private OnScrollListener listener;
    private int curScreen = 0;
    private float lastMotionX;
    private float downX;
    private boolean dragging;

    public GuidScrollLayout(Context context) {
        this(context, null);
    }

    public GuidScrollLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GuidScrollLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        scroller = new Scroller(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnScrollListener(OnScrollListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        for (int i = 0; i < getChildCount(); i++) {
            // Every child is forced to exactly the layout's size, so each page is one full layout
            // width.
            getChildAt(i).measure(MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // GONE children are skipped and take no width.
            if (child.getVisibility() != View.GONE) {
                child.layout(left, 0, left + child.getMeasuredWidth(), child.getMeasuredHeight());
                left += child.getMeasuredWidth();
            }
        }
        // Re-applies the current page's scroll after any layout, so the page stays in view after a
        // size change; page 2 of a 480 px layout scrolls to 960.
        scrollTo(curScreen * getWidth(), 0);
    }

    public void snapToScreen(int whichScreen) {
        // Clamps the target to a valid page. The listener hears onNext or onPrevious only when the
        // page actually changes.
        whichScreen = Math.max(0, Math.min(whichScreen, getChildCount() - 1));
        if (listener != null) {
            if (whichScreen > curScreen) {
                listener.onNext();
            } else if (whichScreen < curScreen) {
                listener.onPrevious();
            }
        }
        curScreen = whichScreen;
        int delta = whichScreen * getWidth() - getScrollX();
        // The duration is 2 ms per pixel still to travel; 240 px takes 480 ms.
        scroller.startScroll(getScrollX(), 0, delta, 0, Math.abs(delta) * 2);
        invalidate();
    }

    private void snapToDestination() {
        int width = getWidth();
        // Rounds to the nearest page by adding half a width: scrollX 700 in a 480 px layout gives
        // (700 + 240) / 480 = 1. A zero width keeps the current page.
        snapToScreen(width == 0 ? curScreen : (getScrollX() + width / 2) / width);
    }

    @Override
    public void computeScroll() {
        // While the Scroller runs, each frame moves the content to its current position and asks
        // for another frame.
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), scroller.getCurrY());
            postInvalidate();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastMotionX = downX = ev.getX();
                // A down during a running snap is intercepted at once, so the finger can catch the
                // moving page.
                dragging = !scroller.isFinished();
                break;
            case MotionEvent.ACTION_MOVE:
                if (Math.abs(ev.getX() - downX) > touchSlop) {
                    dragging = true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                break;
        }
        // Once this returns true, the gesture's remaining events go to onTouchEvent instead of the
        // child page.
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The tracker lives for one gesture: it is obtained on the first event and recycled on
        // release.
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        float x = event.getX();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (!scroller.isFinished()) {
                    scroller.abortAnimation();
                }
                lastMotionX = downX = x;
                break;
            case MotionEvent.ACTION_MOVE:
                // Moves the content opposite to the finger; dragging 30 px right gives
                // scrollBy(-30).
                int deltaX = (int) (lastMotionX - x);
                lastMotionX = x;
                scrollBy(deltaX, 0);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                velocityTracker.computeCurrentVelocity(1000);
                float velocityX = velocityTracker.getXVelocity();
                // A left swipe is either a fast fling left or a drag of more than a third of the
                // width, which is 160 px on a 480 px layout.
                boolean swipedLeft = velocityX < -SNAP_VELOCITY || downX - x > getWidth() / 3f;
                // Order matters here. A right fling goes back a page unless the first page is
                // shown. A left swipe on the last page bounces back and reports onScrollEnd. Any
                // other left fling goes forward, and everything else snaps to the nearest page.
                if (velocityX > SNAP_VELOCITY && curScreen > 0) {
                    snapToScreen(curScreen - 1);
                } else if (swipedLeft && curScreen == getChildCount() - 1) {
                    snapToScreen(curScreen);
                    if (listener != null) {
                        listener.onScrollEnd();
                    }
                } else if (velocityX < -SNAP_VELOCITY) {
                    snapToScreen(curScreen + 1);
                } else {
                    snapToDestination();
                }
                velocityTracker.recycle();
                velocityTracker = null;
                break;
        }
        return true;
    }
}
