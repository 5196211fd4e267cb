/*
 * PullToRefreshBase builds one for the header and one for the footer. The mode picks the starting
 * pull and release labels. As the pull moves, the wrapper switches among reset, pullToRefresh,
 * releaseToRefresh and showRefreshing. The label setters only store text, which appears at the
 * next state call that uses it.
 */
package cn.gartatia.video.live.pulltorefresh;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.gartatia.video.live.pulltorefresh.PullToRefreshBase.Mode;

/**
 * The header (or footer) shown while pulling: a spinner and a label that follows the pull state.
 */
public class LoadingLayout extends FrameLayout {

	private final TextView labelView;
	private final ProgressBar progressBar;
	private String pullLabel;
	private String refreshingLabel = "正在加载...";
	private String releaseLabel;

	public LoadingLayout(Context context, Mode mode, TypedArray attrs) {
		super(context);
		final boolean up = mode == Mode.PULL_UP_TO_REFRESH;
		pullLabel = up ? "上拉加载更多" : "下拉刷新";
		releaseLabel = up ? "松开加载更多" : "松开刷新";

		LinearLayout inner = new LinearLayout(context);
		inner.setOrientation(LinearLayout.HORIZONTAL);
		inner.setGravity(Gravity.CENTER);
		// 12 dp in pixels; for example, density 2.0 gives 24 px.
		int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
		inner.setPadding(pad, pad, pad, pad);

		progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		progressBar.setVisibility(View.GONE);
		inner.addView(progressBar);

		labelView = new TextView(context);
		labelView.setPadding(pad / 2, 0, 0, 0);
		// Index 0 is the first attribute of the TypedArray the caller obtained; PullToRefreshBase
		// puts textColor there. With a null array or no value, the text is gray.
		labelView.setTextColor(attrs != null && attrs.hasValue(0) ? attrs.getColor(0, Color.GRAY) : Color.GRAY);
		inner.addView(labelView);

		addView(inner, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		// Starts in the pull state with the spinner hidden.
		reset();
	}

	public void reset() {
		labelView.setText(pullLabel);
		// The spinner is visible only between showRefreshing and the next reset.
		progressBar.setVisibility(View.GONE);
	}

	public void releaseToRefresh() {
		labelView.setText(releaseLabel);
	}

	public void pullToRefresh() {
		labelView.setText(pullLabel);
	}

	public void showRefreshing() {
		labelView.setText(refreshingLabel);
		progressBar.setVisibility(View.VISIBLE);
	}

	public void setPullLabel(String pullLabel) {
		this.pullLabel = pullLabel;
	}

	public void setRefreshingLabel(String refreshingLabel) {
		this.refreshingLabel = refreshingLabel;
	}

	public void setReleaseLabel(String releaseLabel) {
		this.releaseLabel = releaseLabel;
	}
}
