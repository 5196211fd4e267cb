/*
 * A vertical LinearLayout stacks the header LoadingLayout, the refreshable view and the footer.
 * Negative padding hides the header and footer until this layout is scrolled.
 * onInterceptTouchEvent takes over a drag once the view sits at an edge and the finger moves
 * vertically past the touch slop. onTouchEvent then feeds pullEvent, which scrolls and toggles
 * between PULL_TO_REFRESH and RELEASE_TO_REFRESH. Releasing in the release state starts the
 * refresh and calls the listener, and onRefreshComplete scrolls back to rest; SmoothScrollRunnable
 * animates both moves.
 */
package cn.gartatia.video.live.pulltorefresh;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * Wraps a scrollable view with a loading header and footer. Pulling past the header (or footer)
 * height and releasing calls the listener; onRefreshComplete hides the header again.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	/**
	 * NO_BOTH turns pulling off. BOTH allows either direction, and currentMode records which one a
	 * drag took.
	 */
	public enum Mode {
		PULL_DOWN_TO_REFRESH, PULL_UP_TO_REFRESH, BOTH, NO_BOTH;

		public boolean canPullDown() {
			return this == PULL_DOWN_TO_REFRESH || this == BOTH;
		}

		public boolean canPullUp() {
			return this == PULL_UP_TO_REFRESH || this == BOTH;
		}
	}

	public interface OnRefreshListener {
		void onPullDownToRefresh();

		void onPullUpToRefresh();
	}

	/** The refresh listener under its short name. */
	public interface c extends OnRefreshListener {
	}

	/**
	 * The finger distance is divided by this to get the scroll; a 100 px drag moves 50 px.
	 */
	static final float FRICTION = 2.0f;
	/**
	 * The resting state, also used while a pull is short of the header height.
	 */
	static final int PULL_TO_REFRESH = 0;
	static final int RELEASE_TO_REFRESH = 1;
	static final int REFRESHING = 2;
	/**
	 * Set only by setRefreshing; isRefreshing counts it like REFRESHING.
	 */
	static final int MANUAL_REFRESHING = 3;

	protected T mRefreshableView;
	/** The direction of the pull (or refresh) in progress. */
	public Mode currentMode = Mode.PULL_DOWN_TO_REFRESH;
	/**
	 * The allowed directions set through setMode, as opposed to currentMode, the direction in use.
	 */
	private Mode mode = Mode.PULL_DOWN_TO_REFRESH;
	private int state = PULL_TO_REFRESH;
	private LoadingLayout headerLayout;
	private LoadingLayout footerLayout;
	/**
	 * Measured from the header only, yet also used as the footer's hidden padding and pull
	 * threshold.
	 */
	private int headerHeight;
	/**
	 * While true, every touch is consumed during a refresh, so the list cannot scroll.
	 */
	private boolean disableScrollingWhileRefreshing = true;
	private boolean showViewWhileRefreshing = true;
	private OnRefreshListener onRefreshListener;
	private int touchSlop;
	private float initialMotionY, lastMotionX, lastMotionY;
	private boolean isBeingDragged;
	private SmoothScrollRunnable smoothScrollRunnable;

	public PullToRefreshBase(Context context) {
		this(context, null);
	}

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(LinearLayout.VERTICAL);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

		mRefreshableView = createRefreshableView(context, attrs);
		// Height 0 with weight 1 lets the view take all height left after the header and footer.
		addView(mRefreshableView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1.0f));

		// textColor is the only attribute, at index 0, which is where LoadingLayout reads it.
		TypedArray a = context.obtainStyledAttributes(attrs, new int[] { android.R.attr.textColor });
		headerLayout = new LoadingLayout(context, Mode.PULL_DOWN_TO_REFRESH, a);
		footerLayout = new LoadingLayout(context, Mode.PULL_UP_TO_REFRESH, a);
		// Recycled after both layouts have read it.
		a.recycle();
		updateUIForMode();
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	protected abstract boolean isReadyForPullDown();

	protected abstract boolean isReadyForPullUp();

	public final T getRefreshableView() {
		return mRefreshableView;
	}

	public final void setOnRefreshListener(OnRefreshListener listener) {
		onRefreshListener = listener;
	}

	public final void setMode(Mode mode) {
		if (mode != this.mode) {
			this.mode = mode;
			updateUIForMode();
		}
	}

	public final Mode getMode() {
		return mode;
	}

	public final boolean isRefreshing() {
		return state == REFRESHING || state == MANUAL_REFRESHING;
	}

	/** Shows the refreshing header (or footer for currentMode) without calling the listener. */
	public final void setRefreshing(boolean doScroll) {
		// setRefreshingInternal sets REFRESHING, and the state is then overwritten so it ends as
		// MANUAL_REFRESHING.
		if (!isRefreshing()) {
			setRefreshingInternal(doScroll);
			state = MANUAL_REFRESHING;
		}
	}

	public final void onRefreshComplete() {
		// Does nothing when already resting.
		if (state != PULL_TO_REFRESH) {
			adjustViewsForPullState();
		}
	}

	/** Same as onRefreshComplete. */
	public final void i() {
		onRefreshComplete();
	}

	protected final void setDisableScrollingWhileRefreshing(boolean disable) {
		disableScrollingWhileRefreshing = disable;
	}

	protected final boolean getShowViewWhileRefreshing() {
		return showViewWhileRefreshing;
	}

	protected final int getHeaderHeight() {
		return headerHeight;
	}

	protected final Mode getCurrentMode() {
		return currentMode;
	}

	protected final LoadingLayout getHeaderLayout() {
		return headerLayout;
	}

	protected final LoadingLayout getFooterLayout() {
		return footerLayout;
	}

	protected final int getState() {
		return state;
	}

	public void applyPullLabel(String pullLabel, Mode mode) {
		if (mode.canPullDown())
			headerLayout.setPullLabel(pullLabel);
		if (mode.canPullUp())
			footerLayout.setPullLabel(pullLabel);
	}

	public void applyRefreshingLabel(String refreshingLabel, Mode mode) {
		if (mode.canPullDown())
			headerLayout.setRefreshingLabel(refreshingLabel);
		if (mode.canPullUp())
			footerLayout.setRefreshingLabel(refreshingLabel);
	}

	public void applyReleaseLabel(String releaseLabel, Mode mode) {
		if (mode.canPullDown())
			headerLayout.setReleaseLabel(releaseLabel);
		if (mode.canPullUp())
			footerLayout.setReleaseLabel(releaseLabel);
	}

	/** Back to the resting state once a refresh is over: labels reset, header scrolled away. */
	protected void adjustViewsForPullState() {
		state = PULL_TO_REFRESH;
		isBeingDragged = false;
		headerLayout.reset();
		footerLayout.reset();
		smoothScrollTo(0);
	}

	protected void setRefreshingInternal(boolean doScroll) {
		state = REFRESHING;
		if (currentMode.canPullDown())
			headerLayout.showRefreshing();
		if (currentMode.canPullUp())
			footerLayout.showRefreshing();
		if (doScroll) {
			if (showViewWhileRefreshing) {
				// Negative scroll reveals the header above and positive reveals the footer below;
				// for example, a 60 px header scrolls to -60.
				smoothScrollTo(currentMode == Mode.PULL_UP_TO_REFRESH ? headerHeight : -headerHeight);
			} else {
				smoothScrollTo(0);
			}
		}
	}

	protected final void setHeaderScroll(int y) {
		scrollTo(0, y);
	}

	protected final void smoothScrollTo(int y) {
		// Only one animation runs at a time. Starting a new one stops the old one where it is.
		if (smoothScrollRunnable != null) {
			smoothScrollRunnable.stop();
		}
		if (getScrollY() != y) {
			smoothScrollRunnable = new SmoothScrollRunnable(getScrollY(), y);
			post(smoothScrollRunnable);
		}
	}

	/** Header first, footer last, each hidden behind a negative padding of its own height. */
	private void updateUIForMode() {
		// Both are removed first, so repeated mode changes never add them twice. The header goes
		// back in at index 0, above the refreshable view.
		if (this == headerLayout.getParent())
			removeView(headerLayout);
		if (this == footerLayout.getParent())
			removeView(footerLayout);
		if (mode.canPullDown())
			addView(headerLayout, 0, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		if (mode.canPullUp())
			addView(footerLayout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		// Measured with unlimited specs because this can run before layout.
		headerLayout.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		headerHeight = headerLayout.getMeasuredHeight();
		// Negative padding places the header above the top edge and the footer below the bottom
		// edge, out of sight at scroll 0.
		int top = mode.canPullDown() ? -headerHeight : 0;
		int bottom = mode.canPullUp() ? -headerHeight : 0;
		setPadding(getPaddingLeft(), top, getPaddingRight(), bottom);
		// BOTH starts as pull-down; each drag then sets the real direction in
		// onInterceptTouchEvent.
		currentMode = mode != Mode.BOTH ? mode : Mode.PULL_DOWN_TO_REFRESH;
	}

	private boolean isReadyForPull() {
		switch (mode) {
		case PULL_DOWN_TO_REFRESH:
			return isReadyForPullDown();
		case PULL_UP_TO_REFRESH:
			return isReadyForPullUp();
		case BOTH:
			// Either edge is enough here; the drag direction then chooses which check applies.
			return isReadyForPullUp() || isReadyForPullDown();
		default:
			return false;
		}
	}

	@Override
	public final boolean onInterceptTouchEvent(MotionEvent event) {
		if (!isEnabled() || mode == Mode.NO_BOTH) {
			return false;
		}
		// Consuming every touch while refreshing keeps the child from scrolling.
		if (isRefreshing() && disableScrollingWhileRefreshing) {
			return true;
		}
		final int action = event.getAction();
		if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
			isBeingDragged = false;
			return false;
		}
		// Once a drag is under way, the rest of the gesture stays with onTouchEvent.
		if (action != MotionEvent.ACTION_DOWN && isBeingDragged) {
			return true;
		}
		switch (action) {
		case MotionEvent.ACTION_MOVE:
			if (isReadyForPull()) {
				final float y = event.getY();
				final float dy = y - lastMotionY;
				final float yDiff = Math.abs(dy);
				final float xDiff = Math.abs(event.getX() - lastMotionX);
				// The move must exceed the touch slop and be more vertical than horizontal.
				// initialMotionY stays at the touch-down point, so pullEvent measures the whole
				// drag from there.
				if (yDiff > touchSlop && yDiff > xDiff) {
					if (mode.canPullDown() && dy >= 1f && isReadyForPullDown()) {
						lastMotionY = y;
						isBeingDragged = true;
						currentMode = Mode.PULL_DOWN_TO_REFRESH;
					} else if (mode.canPullUp() && dy <= -1f && isReadyForPullUp()) {
						lastMotionY = y;
						isBeingDragged = true;
						currentMode = Mode.PULL_UP_TO_REFRESH;
					}
				}
			}
			break;
		case MotionEvent.ACTION_DOWN:
			if (isReadyForPull()) {
				lastMotionY = initialMotionY = event.getY();
				lastMotionX = event.getX();
				isBeingDragged = false;
			}
			break;
		}
		// true diverts the remaining events to onTouchEvent.
		return isBeingDragged;
	}

	@Override
	public final boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled() || mode == Mode.NO_BOTH) {
			return false;
		}
		if (isRefreshing() && disableScrollingWhileRefreshing) {
			return true;
		}
		// Touches that start on a screen edge are not handled.
		if (event.getAction() == MotionEvent.ACTION_DOWN && event.getEdgeFlags() != 0) {
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_MOVE:
			if (isBeingDragged) {
				lastMotionY = event.getY();
				pullEvent();
				return true;
			}
			break;
		case MotionEvent.ACTION_DOWN:
			// Claiming the down event at an edge brings the later moves here when no child takes
			// them.
			if (isReadyForPull()) {
				lastMotionY = initialMotionY = event.getY();
				return true;
			}
			break;
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			if (isBeingDragged) {
				isBeingDragged = false;
				// A refresh starts only when released past the threshold with a listener set;
				// otherwise the layout snaps back. The scroll to the refreshing position begins
				// before the listener runs.
				if (state == RELEASE_TO_REFRESH && onRefreshListener != null) {
					setRefreshingInternal(true);
					if (currentMode == Mode.PULL_DOWN_TO_REFRESH) {
						onRefreshListener.onPullDownToRefresh();
					} else {
						onRefreshListener.onPullUpToRefresh();
					}
				} else {
					smoothScrollTo(0);
				}
				return true;
			}
			break;
		}
		return false;
	}

	/** Follows the finger at half speed and flips the label at the header height. */
	private void pullEvent() {
		final int oldScrollY = getScrollY();
		final int newScrollY;
		if (currentMode == Mode.PULL_UP_TO_REFRESH) {
			// A pull-up counts only upward finger motion and a pull-down only downward, so moving
			// the other way leaves the scroll at 0. Example: touch-down at 500, finger now at 380
			// gives 120 / 2 = 60.
			newScrollY = Math.round(Math.max(initialMotionY - lastMotionY, 0) / FRICTION);
		} else {
			newScrollY = Math.round(Math.min(initialMotionY - lastMotionY, 0) / FRICTION);
		}
		setHeaderScroll(newScrollY);
		if (newScrollY != 0) {
			LoadingLayout layout = currentMode == Mode.PULL_UP_TO_REFRESH ? footerLayout : headerLayout;
			// Example: with a 60 px header, a scroll of -61 switches to release and -60 switches
			// back.
			if (state == PULL_TO_REFRESH && headerHeight < Math.abs(newScrollY)) {
				state = RELEASE_TO_REFRESH;
				layout.releaseToRefresh();
			} else if (state == RELEASE_TO_REFRESH && headerHeight >= Math.abs(newScrollY)) {
				state = PULL_TO_REFRESH;
				layout.pullToRefresh();
			}
		}
		// Redraws only when the scroll actually moved.
		if (oldScrollY != newScrollY) {
			invalidate();
		}
	}

	final class SmoothScrollRunnable implements Runnable {
		/**
		 * Milliseconds of linear movement, with one frame posted every 16 ms.
		 */
		private static final int DURATION = 190;
		private final int from, to;
		private long startTime = -1;
		private boolean running = true;

		SmoothScrollRunnable(int from, int to) {
			this.from = from;
			this.to = to;
		}

		@Override
		public void run() {
			long now = SystemClock.uptimeMillis();
			// The start time is taken at the first frame, not when the runnable is posted.
			if (startTime == -1) {
				startTime = now;
			}
			// Example: from -60 to 0, at 95 ms the fraction is 0.5 and the scroll is -30.
			float fraction = Math.min(1f, (now - startTime) / (float) DURATION);
			setHeaderScroll(Math.round(from + (to - from) * fraction));
			if (running && fraction < 1f) {
				postDelayed(this, 16);
			}
		}

		void stop() {
			// The flag also stops a frame that is already running from posting another one.
			running = false;
			removeCallbacks(this);
		}
	}
}
