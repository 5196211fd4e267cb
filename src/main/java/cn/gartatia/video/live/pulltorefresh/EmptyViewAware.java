/*
 * PullToRefreshAdapterViewBase.setEmptyView checks for this interface and calls
 * setEmptyViewInternal instead of the view's own setEmptyView.
 */
package cn.gartatia.video.live.pulltorefresh;

import android.view.View;

/**
 * A refreshable view whose empty view is handed to the wrapper, which passes it back through
 * setEmptyViewInternal.
 */
public interface EmptyViewAware {

	void setEmptyView(View emptyView);

	void setEmptyViewInternal(View emptyView);
}
