/*
 * Supplies the two checks PullToRefreshBase makes before taking over a drag, based on the adapter
 * and on where the first and last child views sit. Subclasses supply the refreshable view and
 * their internal header and footer counts.
 */
package cn.gartatia.video.live.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AbsListView;
import android.widget.Adapter;

/**
 * Pull-to-refresh around a list or grid: pulling down starts when the first row is fully shown,
 * pulling up when the last row is.
 */
public abstract class PullToRefreshAdapterViewBase<T extends AbsListView> extends PullToRefreshBase<T> {

	public PullToRefreshAdapterViewBase(Context context) {
		super(context);
	}

	public PullToRefreshAdapterViewBase(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	protected abstract int getNumberInternalHeaderViews();

	protected abstract int getNumberInternalFooterViews();

	/** Puts the empty view beside the list (inside this wrapper) and lets the list show it. */
	public final void setEmptyView(View emptyView) {
		if (emptyView != null) {
			ViewParent parent = emptyView.getParent();
			if (parent == null) {
				// Added right after the list, so it shares the wrapper's vertical layout. A view
				// that already has a parent stays where it is.
				addView(emptyView, indexOfChild(mRefreshableView) + 1,
						new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			}
		}
		// Views implementing EmptyViewAware receive it through setEmptyViewInternal instead.
		if (mRefreshableView instanceof EmptyViewAware) {
			((EmptyViewAware) mRefreshableView).setEmptyViewInternal(emptyView);
		} else {
			mRefreshableView.setEmptyView(emptyView);
		}
	}

	@Override
	protected boolean isReadyForPullDown() {
		final Adapter adapter = mRefreshableView.getAdapter();
		// With no adapter, no items or no children laid out, both pulls count as ready at once.
		if (adapter == null || adapter.isEmpty() || mRefreshableView.getChildCount() == 0) {
			return true;
		}
		// Ready only when position 0 is shown and its top has not scrolled above the top padding.
		if (mRefreshableView.getFirstVisiblePosition() <= 0) {
			return mRefreshableView.getChildAt(0).getTop() >= mRefreshableView.getPaddingTop();
		}
		return false;
	}

	@Override
	protected boolean isReadyForPullUp() {
		final Adapter adapter = mRefreshableView.getAdapter();
		final int childCount = mRefreshableView.getChildCount();
		if (adapter == null || adapter.isEmpty() || childCount == 0) {
			return true;
		}
		// Ready only when the last adapter position is shown and its bottom sits within the bottom
		// padding.
		if (mRefreshableView.getLastVisiblePosition() >= adapter.getCount() - 1) {
			View last = mRefreshableView.getChildAt(childCount - 1);
			return last.getBottom() <= mRefreshableView.getHeight() - mRefreshableView.getPaddingBottom();
		}
		return false;
	}
}
