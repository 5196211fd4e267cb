/*
 * Wraps a pinned-section ListView in pull-to-refresh behaviour. While building the list, it also
 * builds a second pair of loading views (a header and a footer) inside the list, both hidden.
 * During a refresh with a non-empty adapter, and when the base allows the view to show while
 * refreshing, it hides the outer loading view and shows the in-list one, so the indicator scrolls
 * with the rows. Label updates are copied to whichever in-list view matches the mode. The footer
 * only enters the list on the first setAdapter call.
 */
package cn.gartatia.video.live.pulltorefresh;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.ContextMenu;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListAdapter;

import cn.gartatia.video.live.AttrIds;
import cn.gartatia.video.live.pinnedheaderlistview.PinnedSectionListView;

/**
 * 
* @ClassName: PullToRefreshPinnedSectionListView 
* @Description: 下拉刷新展示列表
*
 */
public class PullToRefreshPinnedSectionListView extends
		PullToRefreshAdapterViewBase {

	/**
	 * In-list twin of the outer header; it stays null until createListView runs, so every use
	 * checks for null or runs after creation.
	 */
	private LoadingLayout headerLayout;
	private LoadingLayout footerLayout;
	/**
	 * Kept as a field because the footer is added later, in RefreshablePinnedListView.setAdapter.
	 */
	private FrameLayout footerContainer;

	public PullToRefreshPinnedSectionListView(Context context) {
		super(context);
		setDisableScrollingWhileRefreshing(false);
	}

	@SuppressWarnings("deprecation")
	@Override
	public ContextMenu.ContextMenuInfo getContextMenuInfo() {
		// Works only because the inner list widens getContextMenuInfo to public.
		return ((RefreshablePinnedListView) getRefreshableView())
				.getContextMenuInfo();
	}

	@Override
	protected View createRefreshableView(Context context, AttributeSet attrs) {
		PinnedSectionListView lv = createListView(context, attrs);
		return lv;
	}

	@Override
	public void applyPullLabel(String pullLabel, Mode mode) {
		// The base updates the outer layouts; the in-list twins get the same text only for the
		// directions the mode allows.
		super.applyPullLabel(pullLabel, mode);
		if (null != headerLayout) {
			if (mode.canPullDown()) {
				headerLayout.setPullLabel(pullLabel);
			}
		}
		if (null != footerLayout) {
			if (mode.canPullUp()) {
				footerLayout.setPullLabel(pullLabel);
			}
		}
	}

	@Override
	public void applyRefreshingLabel(String refreshingLabel, Mode mode) {
		super.applyRefreshingLabel(refreshingLabel, mode);
		if (null != headerLayout) {
			if (mode.canPullDown()) {
				headerLayout.setRefreshingLabel(refreshingLabel);
			}
		}
		if (null != footerLayout) {
			if (mode.canPullUp()) {
				footerLayout.setRefreshingLabel(refreshingLabel);
			}
		}
	}

	@Override
	public void applyReleaseLabel(String releaseLabel, Mode mode) {
		super.applyReleaseLabel(releaseLabel, mode);
		if (null != headerLayout) {
			if (mode.canPullDown()) {
				headerLayout.setReleaseLabel(releaseLabel);
			}
		}
		if (null != footerLayout) {
			if (mode.canPullUp()) {
				footerLayout.setReleaseLabel(releaseLabel);
			}
		}
	}

	protected final PinnedSectionListView createListView(Context context,
			AttributeSet attrs) {
		final PinnedSectionListView lv;
		lv = new RefreshablePinnedListView(context, attrs);

		// Both loading layouts read their styling from this array, which is recycled only after
		// both are built.
		final TypedArray a = context.obtainStyledAttributes(attrs,
				AttrIds.StyleableIds.PullToRefresh);

		// Create Loading Views ready for use later
		FrameLayout frame = new FrameLayout(context);
		headerLayout = new LoadingLayout(context, Mode.PULL_DOWN_TO_REFRESH, a);
		frame.addView(headerLayout, FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.WRAP_CONTENT);
		headerLayout.setVisibility(View.GONE);
		// Added as non-selectable so the loading header cannot be clicked or focused like a row.
		lv.addHeaderView(frame, null, false);

		footerContainer = new FrameLayout(context);
		footerLayout = new LoadingLayout(context, Mode.PULL_UP_TO_REFRESH, a);
		footerContainer.addView(footerLayout,
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.WRAP_CONTENT);
		footerLayout.setVisibility(View.GONE);

		a.recycle();
		// Gives the list the standard list id.
		lv.setId(android.R.id.list);
		return lv;
	}

	@Override
	protected int getNumberInternalFooterViews() {
		// Counts as 1 once the footer layout exists, even before setAdapter has added it to the
		// list.
		return footerLayout != null ? 1 : 0;
	}

	@Override
	protected int getNumberInternalHeaderViews() {
		return headerLayout != null ? 1 : 0;
	}

	@Override
	protected void adjustViewsForPullState() {
		PinnedSectionListView lv = (PinnedSectionListView) mRefreshableView;

		ListAdapter adapter = lv.getAdapter();
		// With no adapter, an empty adapter, or showing-while-refreshing turned off, the base
		// handling alone is used.
		if (!getShowViewWhileRefreshing() || null == adapter
				|| adapter.isEmpty()) {
			super.adjustViewsForPullState();
			return;
		}

		int pushPadding = getHeaderHeight();
		boolean allowPush = false;
		int selection = 0;

		LoadingLayout showLayout, hideLayout;
		switch (getCurrentMode()) {
		case PULL_UP_TO_REFRESH:
			showLayout = getFooterLayout();
			hideLayout = footerLayout;
			selection = lv.getCount() - 1;
			// The push only happens if the last row, i.e. the internal footer, is already on
			// screen.
			allowPush = lv.getLastVisiblePosition() == selection;
			break;
		case PULL_DOWN_TO_REFRESH:
		default:
			showLayout = getHeaderLayout();
			hideLayout = headerLayout;
			// For pull-down the header height is negated; for example, a 60 px header gives a
			// scroll of -60, pulling the outer header into view.
			pushPadding *= -1;
			allowPush = lv.getFirstVisiblePosition() == 0;
			selection = 0;
			break;
		}

		showLayout.setVisibility(View.VISIBLE);

		// 3 is the manual refreshing state
		if (allowPush && getState() != 3) {
			lv.setSelection(selection);
			setHeaderScroll(pushPadding);
		}

		// The in-list twin is hidden so that only one indicator of the same kind shows.
		hideLayout.setVisibility(View.GONE);

		super.adjustViewsForPullState();
	}

	@Override
	protected void setRefreshingInternal(boolean doScroll) {
		ListAdapter adapter = ((PinnedSectionListView) mRefreshableView)
				.getAdapter();
		// Uses the same guard as adjustViewsForPullState, so both methods agree on when the
		// in-list views take over.
		if (!getShowViewWhileRefreshing() || null == adapter
				|| adapter.isEmpty()) {
			super.setRefreshingInternal(doScroll);
			return;
		}

		// Let the base class refresh without scrolling
		super.setRefreshingInternal(false);

		final LoadingLayout originalLoadingLayout, listViewLoadingLayout;
		final int selection, scrollToY;
		switch (getCurrentMode()) {
		case PULL_UP_TO_REFRESH:
			originalLoadingLayout = getFooterLayout();
			listViewLoadingLayout = footerLayout;
			selection = ((PinnedSectionListView) mRefreshableView).getCount() - 1;
			// Moves by one header height; for example, scrollY 0 with a 60 px header gives -60 for
			// pull-up and +60 for pull-down.
			scrollToY = getScrollY() - getHeaderHeight();
			break;
		case PULL_DOWN_TO_REFRESH:
		default:
			originalLoadingLayout = getHeaderLayout();
			listViewLoadingLayout = headerLayout;
			selection = 0;
			scrollToY = getScrollY() + getHeaderHeight();
			break;
		}

		if (doScroll) {
			// We scroll slightly so that the ListView's header/footer is at the
			// same Y position as our normal header/footer
			setHeaderScroll(scrollToY);
		}

		// Hide our original Loading View
		originalLoadingLayout.setVisibility(View.INVISIBLE);
		// Show the ListView Loading View and set it to refresh.
		listViewLoadingLayout.setVisibility(View.VISIBLE);
		// Switches the in-list view into its refreshing display, since only that view is visible
		// from here on.
		listViewLoadingLayout.showRefreshing();

		if (doScroll) {
			// Make sure the ListView is scrolled to show the loading
			// header/footer
			((PinnedSectionListView) mRefreshableView).setSelection(selection);

			// Smooth scroll as normal
			smoothScrollTo(0);
		}
	}

	class RefreshablePinnedListView extends PinnedSectionListView implements
			EmptyViewAware {

		/**
		 * Guards against adding the footer again when setAdapter is called more than once.
		 */
		private boolean footerAdded = false;

		public RefreshablePinnedListView(Context context, AttributeSet attrs) {
			super(context, attrs);
		}

		@Override
		protected void dispatchDraw(Canvas canvas) {
			// Swallow drawing exceptions so they don't crash the app
			try {
				super.dispatchDraw(canvas);
			} catch (Exception e) {
				// The exception is only printed, so a failed frame leaves part of the list undrawn
				// instead of ending the app.
				e.printStackTrace();
			}
		}

		@Override
		public void draw(Canvas canvas) {
			// Swallow drawing exceptions so they don't crash the app
			try {
				super.draw(canvas);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@SuppressWarnings("deprecation")
		@Override
		public ContextMenu.ContextMenuInfo getContextMenuInfo() {
			// Overridden only to make the method public so the enclosing view can delegate to it.
			return super.getContextMenuInfo();
		}

		@Override
		public void setAdapter(ListAdapter adapter) {
			// Add the Footer View at the last possible moment
			if (!footerAdded) {
				// addFooterView runs before super.setAdapter, so the footer is in place when the
				// adapter is set.
				addFooterView(footerContainer, null, false);
				footerAdded = true;
			}

			super.setAdapter(adapter);
		}

		@Override
		public void setEmptyView(View emptyView) {
			// Sends empty-view requests to the enclosing pull-to-refresh view, which decides where
			// the empty view goes.
			PullToRefreshPinnedSectionListView.this.setEmptyView(emptyView);
		}

		@Override
		public void setEmptyViewInternal(View emptyView) {
			// Reaches the ListView's own empty-view handling directly, bypassing the redirect
			// above, so no loop forms.
			super.setEmptyView(emptyView);
		}

	}

}
