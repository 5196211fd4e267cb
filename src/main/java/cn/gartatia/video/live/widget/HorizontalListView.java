/*
 * Lays out every adapter item side by side in one row and scrolls them sideways by moving the
 * children, not the view. rebuild turns the whole adapter into children whenever the adapter is
 * set or its data changes. onMeasure and onLayout size the children, place them starting at
 * -scrollOffset and record contentWidth. A GestureDetector fed from dispatchTouchEvent drives
 * drags through scrollToOffset and flings through the Scroller, which computeScroll drains frame
 * by frame.
 */
package cn.gartatia.video.live.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

/**
 * A list laid out left to right that scrolls sideways (drag or fling). Every item of the adapter
 * is made into a child; a tap on an item goes to the OnItemClickListener.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

    private ListAdapter adapter;
    /**
     * How far the row is shifted left, kept in 0..maxOffset() by scrollToOffset. onLayout reads
     * it, so a relayout keeps the scroll position.
     */
    private int scrollOffset = 0;
    /**
     * Total child width, only updated in onLayout, so maxOffset() lags behind between a data
     * change and the next layout.
     */
    private int contentWidth = 0;
    private final Scroller scroller;
    private final GestureDetector gestureDetector;
    private final Rect hitRect = new Rect();

    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            rebuild();
        }

        @Override
        public void onInvalidated() {
            rebuild();
        }
    };

    public HorizontalListView(Context context) {
        this(context, null);
    }

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Touching stops a running fling. Returning true is needed, or the detector would
                // get no later events of the gesture.
                scroller.forceFinished(true);
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // distanceX is the previous x minus the current x, so dragging left by 30 px gives
                // +30 and the content moves left by 30.
                scrollToOffset(scrollOffset + (int) distanceX);
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // Velocity is negated because the scroller runs in offset space: a leftward fling
                // (negative velocityX) must grow the offset. The bounds are 0..maxOffset(), and
                // postInvalidate starts the computeScroll loop.
                scroller.fling(scrollOffset, 0, (int) -velocityX, 0, 0, maxOffset(), 0, 0);
                postInvalidate();
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // A child's index equals its adapter position, because rebuild adds every item in
                // order. Hit rects are in this view's coordinates, as are the event's x and y.
                for (int i = 0; i < getChildCount(); i++) {
                    View child = getChildAt(i);
                    child.getHitRect(hitRect);
                    if (hitRect.contains((int) e.getX(), (int) e.getY())) {
                        performItemClick(child, i, adapter.getItemId(i));
                        return true;
                    }
                }
                return false;
            }
        });
    }

    @Override
    public ListAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // Unregister from the old adapter first, so its changes stop rebuilding this view.
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        // A new adapter starts at the left edge. Data changes arriving through the observer keep
        // the current offset.
        scrollOffset = 0;
        rebuild();
    }

    private void rebuild() {
        // Old children are kept by index and offered back to getView as convertView for the same
        // position. Positions beyond the old count get null.
        View[] old = new View[getChildCount()];
        for (int i = 0; i < old.length; i++) {
            old[i] = getChildAt(i);
        }
        removeAllViewsInLayout();
        if (adapter != null) {
            for (int i = 0; i < adapter.getCount(); i++) {
                View child = adapter.getView(i, i < old.length ? old[i] : null, this);
                LayoutParams params = child.getLayoutParams();
                if (params == null) {
                    // Items without layout params fill the height and take their own width.
                    params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
                }
                // addViewInLayout avoids a layout request per child; the single requestLayout
                // below follows once all children are added.
                addViewInLayout(child, -1, params, true);
            }
        }
        requestLayout();
        invalidate();
    }

    @Override
    public View getSelectedView() {
        return null;
    }

    @Override
    public void setSelection(int position) {
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Children may be at most this view's height. A fixed positive width is kept exactly,
        // while WRAP_CONTENT and MATCH_PARENT (both non-positive) are measured unconstrained, so
        // each such child takes its natural width.
        int childHeightSpec = MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.AT_MOST);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            LayoutParams params = child.getLayoutParams();
            int widthSpec = params.width > 0 ? MeasureSpec.makeMeasureSpec(params.width, MeasureSpec.EXACTLY)
                    : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            child.measure(widthSpec, childHeightSpec);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Example: offset 100 and children 120 and 80 px wide place them at -100..20 and 20..100,
        // and contentWidth becomes 200.
        int x = -scrollOffset;
        contentWidth = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int w = child.getMeasuredWidth();
            // Each child is centred vertically in the row.
            int childTop = (getHeight() - child.getMeasuredHeight()) / 2;
            child.layout(x, childTop, x + w, childTop + child.getMeasuredHeight());
            x += w;
            contentWidth += w;
        }
    }

    private int maxOffset() {
        // Example: 900 px of content in a 400 px view allows offsets 0..500. Content narrower than
        // the view gives 0, so it cannot scroll.
        return Math.max(0, contentWidth - getWidth());
    }

    private void scrollToOffset(int offset) {
        int clamped = Math.max(0, Math.min(offset, maxOffset()));
        // dx is the old offset minus the new one. Going from 100 to 150 gives -50, which moves
        // every child 50 px left without a relayout.
        int dx = scrollOffset - clamped;
        if (dx != 0) {
            scrollOffset = clamped;
            for (int i = 0; i < getChildCount(); i++) {
                getChildAt(i).offsetLeftAndRight(dx);
            }
            invalidate();
        }
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            // The scroller's x is an offset and is clamped again here. postInvalidate keeps
            // computeScroll coming until the fling ends.
            scrollToOffset(scroller.getCurrX());
            postInvalidate();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The detector sees every event first, even ones a child consumes. The event counts as
        // handled if either the children or the detector took it.
        boolean handled = gestureDetector.onTouchEvent(ev);
        return super.dispatchTouchEvent(ev) || handled;
    }
}
