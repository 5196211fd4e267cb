/*
 * The caller's adapter is wrapped in HeaderFooterAdapter. It lays out positions as header cells,
 * then data cells padded to whole rows, then footer cells, with each header or footer spanning
 * columns() positions. The first cell of such a row returns the view inside a FullWidthLayout as
 * wide as the grid; the other cells are placeholders of equal height. The header and footer lists
 * are shared with the adapter, so adding or removing a view, or a change in column count seen in
 * onMeasure, tells the adapter to recount.
 */
package cn.gartatia.video.live.pulltorefresh;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;

import java.util.ArrayList;

/**
 * A GridView with full-width header and footer rows. Each header or footer takes a whole row;
 * item click positions are given relative to the caller's adapter (headers not counted).
 */
public class GridViewWithHeaderAndFooter extends GridView {

	private final ArrayList<View> headerViews = new ArrayList<View>();
	private final ArrayList<View> footerViews = new ArrayList<View>();
	private HeaderFooterAdapter wrapper;
	/**
	 * The column count at the last recount.
	 */
	private int lastColumns = 1;

	public GridViewWithHeaderAndFooter(Context context) {
		super(context);
	}

	public GridViewWithHeaderAndFooter(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public GridViewWithHeaderAndFooter(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void addHeaderView(View v) {
		// A view can have only one parent, so it leaves any old holder first; getView wraps it
		// again.
		detach(v);
		headerViews.add(v);
		changed();
	}

	/** Same as addHeaderView. */
	public void b(View v) {
		addHeaderView(v);
	}

	public boolean removeHeaderView(View v) {
		boolean removed = headerViews.remove(v);
		if (removed) {
			detach(v);
			changed();
		}
		return removed;
	}

	/** Same as removeHeaderView. */
	public boolean d(View v) {
		return removeHeaderView(v);
	}

	public void addFooterView(View v) {
		detach(v);
		footerViews.add(v);
		changed();
	}

	public boolean removeFooterView(View v) {
		boolean removed = footerViews.remove(v);
		if (removed) {
			detach(v);
			changed();
		}
		return removed;
	}

	public int getHeaderViewCount() {
		return headerViews.size();
	}

	public int getFooterViewCount() {
		return footerViews.size();
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (wrapper != null) {
			wrapper.release();
		}
		// The old wrapper stops observing its adapter, so changes there no longer reach this grid.
		wrapper = adapter == null ? null : new HeaderFooterAdapter(adapter);
		super.setAdapter(wrapper);
	}

	@Override
	public void setOnItemClickListener(final OnItemClickListener listener) {
		if (listener == null) {
			super.setOnItemClickListener(null);
			return;
		}
		super.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (wrapper != null) {
					// Example: with 3 columns and one header, positions 0 to 2 are the header row
					// and position 3 becomes index 0. Clicks on header, footer or filler cells are
					// dropped.
					int index = position - wrapper.headerCells();
					if (index >= 0 && index < wrapper.inner.getCount()) {
						listener.onItemClick(parent, view, index, id);
					}
				}
			}
		});
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Header and footer cell counts depend on the column count, which may only be known after
		// measuring, so a change triggers a recount.
		if (wrapper != null && columns() != lastColumns) {
			lastColumns = columns();
			wrapper.notifyDataSetChanged();
		}
	}

	private int columns() {
		// Clamped to at least 1, so a value below 1 before layout never divides by zero in
		// dataCells or getView.
		return Math.max(1, getNumColumns());
	}

	private void changed() {
		if (wrapper != null) {
			wrapper.notifyDataSetChanged();
		}
	}

	private static void detach(View v) {
		ViewParent parent = v.getParent();
		if (parent instanceof ViewGroup) {
			((ViewGroup) parent).removeView(v);
		}
	}

	/** Holds a header or footer and measures it over the whole width of the grid. */
	private class FullWidthLayout extends FrameLayout {
		FullWidthLayout(Context context) {
			super(context);
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			// Uses the grid's content width, so the view spans all columns instead of one cell.
			// Until the grid has a width, it keeps the cell's spec.
			int width = GridViewWithHeaderAndFooter.this.getMeasuredWidth() - GridViewWithHeaderAndFooter.this.getPaddingLeft()
					- GridViewWithHeaderAndFooter.this.getPaddingRight();
			if (width > 0) {
				widthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
			}
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}

	/** Fills the rest of a header or footer row; as tall as the view it stands beside. */
	private static class PlaceholderView extends View {
		private final View beside;

		PlaceholderView(Context context, View beside) {
			super(context);
			this.beside = beside;
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			// A null neighbour (filler after the last data item) gives zero height and leaves the
			// row height to the data cells.
			int height = beside == null ? 0 : beside.getMeasuredHeight();
			setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), height);
		}
	}

	private class HeaderFooterAdapter extends BaseAdapter {
		final ListAdapter inner;
		/**
		 * Forwards the inner adapter's changes so the grid refreshes and recounts.
		 */
		private final DataSetObserver observer = new DataSetObserver() {
			@Override
			public void onChanged() {
				notifyDataSetChanged();
			}

			@Override
			public void onInvalidated() {
				notifyDataSetInvalidated();
			}
		};

		HeaderFooterAdapter(ListAdapter inner) {
			this.inner = inner;
			inner.registerDataSetObserver(observer);
		}

		void release() {
			inner.unregisterDataSetObserver(observer);
		}

		int headerCells() {
			return headerViews.size() * columns();
		}

		/** The data cells, rounded up to whole rows. */
		private int dataCells() {
			int count = inner.getCount();
			int cols = columns();
			// Example: 7 items in 3 columns gives (7 + 2) / 3 * 3 = 9 cells, the last two being
			// fillers.
			return (count + cols - 1) / cols * cols;
		}

		@Override
		public int getCount() {
			return headerCells() + dataCells() + footerViews.size() * columns();
		}

		@Override
		public boolean isEmpty() {
			// Headers or footers alone keep the grid from counting as empty.
			return inner.isEmpty() && headerViews.isEmpty() && footerViews.isEmpty();
		}

		@Override
		public boolean areAllItemsEnabled() {
			// Header, footer and filler cells are disabled through isEnabled below, so they take
			// no clicks.
			return false;
		}

		@Override
		public boolean isEnabled(int position) {
			int index = position - headerCells();
			return index >= 0 && index < inner.getCount() && inner.isEnabled(index);
		}

		@Override
		public Object getItem(int position) {
			int index = position - headerCells();
			return index >= 0 && index < inner.getCount() ? inner.getItem(index) : null;
		}

		@Override
		public long getItemId(int position) {
			int index = position - headerCells();
			return index >= 0 && index < inner.getCount() ? inner.getItemId(index) : -1;
		}

		@Override
		public boolean hasStableIds() {
			return inner.hasStableIds();
		}

		@Override
		public int getViewTypeCount() {
			// Header, footer and filler cells report ITEM_VIEW_TYPE_HEADER_OR_FOOTER, which the
			// recycler does not reuse, so no extra type is counted.
			return inner.getViewTypeCount();
		}

		@Override
		public int getItemViewType(int position) {
			int index = position - headerCells();
			if (index >= 0 && index < inner.getCount()) {
				return inner.getItemViewType(index);
			}
			return AdapterView.ITEM_VIEW_TYPE_HEADER_OR_FOOTER;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			int cols = columns();
			int headers = headerCells();
			if (position < headers) {
				// Example: with 3 columns, position 4 is header 1, column 1, so it becomes a
				// placeholder.
				return fixedCell(headerViews.get(position / cols), position % cols);
			}
			int index = position - headers;
			if (index < inner.getCount()) {
				return inner.getView(index, convertView, parent);
			}
			// Cells after the last item up to the end of its row.
			if (index < dataCells()) {
				return new PlaceholderView(getContext(), null);
			}
			// Footer cells are counted from the end of the padded data.
			int footer = index - dataCells();
			return fixedCell(footerViews.get(footer / cols), footer % cols);
		}

		private View fixedCell(View view, int column) {
			// Reuses the FullWidthLayout the view already sits in. A view without a parent, as
			// after add, gets a new holder.
			ViewGroup holder = (ViewGroup) view.getParent();
			if (holder == null) {
				holder = new FullWidthLayout(getContext());
				holder.addView(view);
			}
			// Only column 0 shows the view; the other cells copy its height so the row lines up.
			return column == 0 ? holder : new PlaceholderView(getContext(), holder);
		}
	}
}
