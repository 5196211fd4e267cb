/*
 * The constructor installs its own scroll listener and keeps any caller's listener as a delegate,
 * so every scroll both reaches the caller and recomputes the pinned row in updatePinnedView.
 * dispatchDraw then paints that row over the children. The pinned row is a separate view obtained
 * from the adapter, measured and laid out by hand, and never added as a child of the list.
 */
package cn.gartatia.video.live.pinnedheaderlistview;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A ListView that keeps the section row of the rows on screen pinned at its top, pushed up by
 * the next section row. The adapter says which view types are sections.
 */
public class PinnedSectionListView extends ListView {

	/**
	 * Adapters wrapped in a HeaderViewListAdapter are unwrapped first, so addHeaderView does not
	 * hide this interface.
	 */
	public interface PinnedSectionListAdapter extends ListAdapter {
		boolean isItemViewTypePinned(int viewType);
	}

	/**
	 * A detached copy of the section row, rebuilt only when the section changes.
	 */
	private View pinnedView;
	private int pinnedPosition = -1;
	/**
	 * Zero or negative; it lifts the pinned row as the next section row reaches it.
	 */
	private int pinnedOffset;
	private OnScrollListener delegate;

	private final OnScrollListener scrollListener = new OnScrollListener() {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			if (delegate != null)
				delegate.onScrollStateChanged(view, scrollState);
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			if (delegate != null)
				delegate.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
			updatePinnedView(firstVisibleItem, visibleItemCount);
		}
	};

	public PinnedSectionListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Calls super because the override below only stores a delegate; going through it would
		// lose the internal listener.
		super.setOnScrollListener(scrollListener);
	}

	@Override
	public void setOnScrollListener(OnScrollListener l) {
		// Only swaps the delegate; the internal listener stays registered.
		delegate = l;
	}

	private PinnedSectionListAdapter sectionAdapter() {
		ListAdapter adapter = getAdapter();
		if (adapter instanceof HeaderViewListAdapter)
			adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
		return adapter instanceof PinnedSectionListAdapter ? (PinnedSectionListAdapter) adapter : null;
	}

	private boolean isSection(PinnedSectionListAdapter adapter, int position) {
		// List positions count header views and adapter indexes do not, so the headers are
		// subtracted. Positions outside the adapter are never sections.
		int index = position - getHeaderViewsCount();
		return index >= 0 && index < adapter.getCount() && adapter.isItemViewTypePinned(adapter.getItemViewType(index));
	}

	private void updatePinnedView(int first, int visible) {
		PinnedSectionListAdapter adapter = sectionAdapter();
		if (adapter == null || visible == 0) {
			pinnedView = null;
			pinnedPosition = -1;
			return;
		}
		int section = -1;
		// Walks back from the first visible position to the nearest section row at or above it. It
		// stops at the header views.
		for (int p = first; p >= getHeaderViewsCount(); p--) {
			if (isSection(adapter, p)) {
				section = p;
				break;
			}
		}
		// Nothing to pin while the section row itself is still fully on screen at the top.
		if (section < 0 || (section == first && getChildAt(0).getTop() >= getPaddingTop())) {
			pinnedView = null;
			pinnedPosition = -1;
			return;
		}
		// The same section reuses its view, so getView runs only when the section changes.
		if (section != pinnedPosition || pinnedView == null) {
			View view = adapter.getView(section - getHeaderViewsCount(), null, this);
			int widthSpec = MeasureSpec.makeMeasureSpec(getWidth() - getPaddingLeft() - getPaddingRight(), MeasureSpec.EXACTLY);
			// Width is exact (the list width minus side padding) and height is unlimited, so the
			// row takes its natural height.
			view.measure(widthSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
			pinnedView = view;
			pinnedPosition = section;
		}
		pinnedOffset = 0;
		// Only the first section row below the top matters. Example: a pinned row 40 px tall with
		// the next section's top 25 px below the padding gives an offset of -15, so the pinned row
		// ends exactly where that section begins.
		for (int i = 1; i < visible; i++) {
			if (isSection(adapter, first + i)) {
				int top = getChildAt(i).getTop() - getPaddingTop();
				if (top < pinnedView.getHeight())
					pinnedOffset = top - pinnedView.getHeight();
				break;
			}
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		// Drawn after the children so it covers them.
		super.dispatchDraw(canvas);
		if (pinnedView != null) {
			canvas.save();
			canvas.translate(getPaddingLeft(), getPaddingTop() + pinnedOffset);
			pinnedView.draw(canvas);
			canvas.restore();
		}
	}
}
