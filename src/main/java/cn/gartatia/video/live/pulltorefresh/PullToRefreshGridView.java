/*
 * Supplies a plain GridView as the scrolling child of the pull-to-refresh base, with no rows of
 * its own, so the base's header and footer counts stay zero.
 */
package cn.gartatia.video.live.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

/**
 * Pull-to-refresh grid.
 */
public class PullToRefreshGridView extends PullToRefreshAdapterViewBase<GridView> {

	public PullToRefreshGridView(Context context) {
		super(context);
	}

	public PullToRefreshGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected GridView createRefreshableView(Context context, AttributeSet attrs) {
		GridView gv = new GridView(context, attrs);
		// The attributes are the outer view's own, so any id they carry is cleared here to keep it
		// off the inner grid.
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
