/*
 * Wraps a ListView for the pull-to-refresh base and keeps in-list copies of the pull-down and
 * pull-up loading layouts, one in a header frame and one in a footer frame. A refresh can start
 * with show-while-refreshing on and a non-empty adapter. Then the base's own layout is hidden and
 * the matching in-list copy is shown, so the indicator scrolls with the rows.
 * adjustViewsForPullState swaps them back. The label setters update both sets so the copies read
 * the same. The footer frame joins the list only on the first setAdapter call.
 */
package cn.gartatia.video.live.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * Pull-to-refresh list. The list holds one internal header (a copy of the loading header shown
 * while refreshing), so list positions of the caller's rows start at 1.
 */
public class PullToRefreshListView extends PullToRefreshAdapterViewBase<ListView> {

	private LoadingLayout headerLayout;
	private LoadingLayout footerLayout;
	private FrameLayout footerContainer;

	public PullToRefreshListView(Context context) {
		super(context);
		setDisableScrollingWhileRefreshing(false);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setDisableScrollingWhileRefreshing(false);
	}

	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs) {
		final ListView lv = new InternalListView(context, attrs);
		FrameLayout frame = new FrameLayout(context);
		headerLayout = new LoadingLayout(context, Mode.PULL_DOWN_TO_REFRESH, null);
		frame.addView(headerLayout, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		headerLayout.setVisibility(View.GONE);
		// The frame is added as not selectable, with no data object, so taps on the loading header
		// are not treated as item clicks.
		lv.addHeaderView(frame, null, false);

		// Only built here; InternalListView.setAdapter adds it to the list later.
		footerContainer = new FrameLayout(context);
		footerLayout = new LoadingLayout(context, Mode.PULL_UP_TO_REFRESH, null);
		footerContainer.addView(footerLayout, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		footerLayout.setVisibility(View.GONE);

		// android.R.id.list is the platform's standard list id, so lookups by that id find this
		// list.
		lv.setId(android.R.id.list);
		lv.setVisibility(View.VISIBLE);
		return lv;
	}

	@Override
	protected int getNumberInternalHeaderViews() {
		// Counts 1 once createRefreshableView has built the header, and 0 before that.
		return headerLayout != null ? 1 : 0;
	}

	@Override
	protected int getNumberInternalFooterViews() {
		return footerLayout != null ? 1 : 0;
	}

	@Override
	public void applyPullLabel(String pullLabel, Mode mode) {
		// super updates the base's layouts first. A mode that allows both directions passes both
		// checks and updates the header and footer copies.
		super.applyPullLabel(pullLabel, mode);
		if (mode.canPullDown())
			headerLayout.setPullLabel(pullLabel);
		if (mode.canPullUp())
			footerLayout.setPullLabel(pullLabel);
	}

	@Override
	public void applyRefreshingLabel(String refreshingLabel, Mode mode) {
		super.applyRefreshingLabel(refreshingLabel, mode);
		if (mode.canPullDown())
			headerLayout.setRefreshingLabel(refreshingLabel);
		if (mode.canPullUp())
			footerLayout.setRefreshingLabel(refreshingLabel);
	}

	@Override
	public void applyReleaseLabel(String releaseLabel, Mode mode) {
		super.applyReleaseLabel(releaseLabel, mode);
		if (mode.canPullDown())
			headerLayout.setReleaseLabel(releaseLabel);
		if (mode.canPullUp())
			footerLayout.setReleaseLabel(releaseLabel);
	}

	@Override
	protected void adjustViewsForPullState() {
		// Falls back to the base when the in-list copy can't be shown: the feature is off, there
		// is no adapter, or it has no rows.
		ListAdapter adapter = mRefreshableView.getAdapter();
		if (!getShowViewWhileRefreshing() || null == adapter || adapter.isEmpty()) {
			super.adjustViewsForPullState();
			return;
		}
		LoadingLayout showLayout, hideLayout;
		// E.g. with a header height of 100, pull-up pushes by +100 and pull-down by -100 after the
		// sign flip.
		int pushPadding = getHeaderHeight();
		boolean allowPush;
		int selection;
		if (getCurrentMode() == Mode.PULL_UP_TO_REFRESH) {
			showLayout = getFooterLayout();
			hideLayout = footerLayout;
			selection = mRefreshableView.getCount() - 1;
			// Pushes only when the list already shows the end being revealed, so a list scrolled
			// elsewhere is not jumped.
			allowPush = mRefreshableView.getLastVisiblePosition() == selection;
		} else {
			showLayout = getHeaderLayout();
			hideLayout = headerLayout;
			pushPadding *= -1;
			allowPush = mRefreshableView.getFirstVisiblePosition() == 0;
			selection = 0;
		}
		showLayout.setVisibility(View.VISIBLE);
		// Manual refreshes skip the jump to the end and the push.
		if (allowPush && getState() != MANUAL_REFRESHING) {
			mRefreshableView.setSelection(selection);
			setHeaderScroll(pushPadding);
		}
		// Hides the in-list copy so only the base's layout shows during the pull.
		hideLayout.setVisibility(View.GONE);
		super.adjustViewsForPullState();
	}

	@Override
	protected void setRefreshingInternal(boolean doScroll) {
		ListAdapter adapter = mRefreshableView.getAdapter();
		if (!getShowViewWhileRefreshing() || null == adapter || adapter.isEmpty()) {
			super.setRefreshingInternal(doScroll);
			return;
		}
		// Passes false so the base does not scroll itself; this method does its own scrolling
		// below.
		super.setRefreshingInternal(false);
		final LoadingLayout originalLoadingLayout, listViewLoadingLayout;
		final int selection, scrollToY;
		if (getCurrentMode() == Mode.PULL_UP_TO_REFRESH) {
			originalLoadingLayout = getFooterLayout();
			listViewLoadingLayout = footerLayout;
			selection = mRefreshableView.getCount() - 1;
			scrollToY = getScrollY() - getHeaderHeight();
		} else {
			originalLoadingLayout = getHeaderLayout();
			listViewLoadingLayout = headerLayout;
			selection = 0;
			// Offsets the current scroll by the header height to cancel the jump when the in-list
			// copy appears; e.g. pull-down with scrollY -100 and height 100 gives 0.
			scrollToY = getScrollY() + getHeaderHeight();
		}
		if (doScroll) {
			setHeaderScroll(scrollToY);
		}
		// INVISIBLE keeps the base layout's space while the in-list copy takes over.
		originalLoadingLayout.setVisibility(View.INVISIBLE);
		listViewLoadingLayout.setVisibility(View.VISIBLE);
		listViewLoadingLayout.showRefreshing();
		if (doScroll) {
			// Brings the copy's row into view, then eases the outer scroll back to 0.
			mRefreshableView.setSelection(selection);
			smoothScrollTo(0);
		}
	}

	class InternalListView extends ListView {

		/**
		 * Guards against adding the footer a second time when setAdapter is called more than once.
		 */
		private boolean footerAdded = false;

		public InternalListView(Context context, AttributeSet attrs) {
			super(context, attrs);
		}

		@Override
		public void setAdapter(ListAdapter adapter) {
			// The loading footer goes last, so it is added when the adapter is first set.
			if (!footerAdded) {
				addFooterView(footerContainer, null, false);
				footerAdded = true;
			}
			super.setAdapter(adapter);
		}
	}
}
