/*
 * Wires a GridViewWithHeaderAndFooter into the pull-to-refresh base in the same way as the plain
 * grid. Both internal counts are zero, so header or footer rows the caller adds are never counted
 * as the base's own.
 */
package cn.gartatia.video.live.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Pull-to-refresh grid with header and footer rows.
 */
public class PullToRefreshGridViewWithHeaderAndFooter extends PullToRefreshAdapterViewBase<GridViewWithHeaderAndFooter> {

	public PullToRefreshGridViewWithHeaderAndFooter(Context context) {
		super(context);
	}

	public PullToRefreshGridViewWithHeaderAndFooter(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected GridViewWithHeaderAndFooter createRefreshableView(Context context, AttributeSet attrs) {
		GridViewWithHeaderAndFooter gv = new GridViewWithHeaderAndFooter(context, attrs);
		// The grid is built from the outer view's attributes, so any id taken from them is
		// cleared.
		gv.setId(View.NO_ID);
		gv.setVisibility(View.VISIBLE);
		return gv;
	}

	@Override
	protected int getNumberInternalHeaderViews() {
		return 0;
	}

	@Override
	protected int getNumberInternalFooterViews() {
		return 0;
	}
}
