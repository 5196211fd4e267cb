package cn.gartatia.video.live.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager that keeps horizontal swipes for itself but hands vertical drags, and a forward swipe
 * past the last page, back to the parent.
 */
public class HorizontalViewPager extends android.support.v4.view.ViewPager
{
	private int downX;
	private int downY;

	public HorizontalViewPager(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public HorizontalViewPager(Context context)
	{
		super(context);
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) 
	{
		// Only DOWN and MOVE are handled; UP and CANCEL leave the last disallow request in place
		// until the next DOWN.
		switch (ev.getAction())
		{
			case MotionEvent.ACTION_DOWN:
				// When pressed，require the parent view does not intercept your touch events
				getParent().requestDisallowInterceptTouchEvent(true);
				//Record start coordinate
				downX = (int) ev.getX();
				downY = (int) ev.getY();
				break;
			case MotionEvent.ACTION_MOVE:
				// Get current coordinate
				int moveX = (int) ev.getX();
				int moveY = (int) ev.getY();
				//Get the displacement value
				int offsetX = moveX - downX;
				int offsetY = moveY - downY;
				//Horizontal sliding
				if (Math.abs(offsetX) > Math.abs(offsetY))
				{
					//On the last page and still swiping toward the next one, let the parent view intercept touch events, or it can't slide out.
					if (getCurrentItem() == getAdapter().getCount() - 1 && offsetX < 0)
					{
						getParent().requestDisallowInterceptTouchEvent(false);
					}
					//Other cases, does not intercept touch events, and keep the ViewPager sliding on their own
					else
					{
						getParent().requestDisallowInterceptTouchEvent(true);
					}
				}
				// Vertical slide up and down, just need the parent view intercept ViewPager touch event
				else
				{
					getParent().requestDisallowInterceptTouchEvent(false);
				}
				break;
		}
		// The parent's intercept choice is applied on the next event; this pager still receives
		// the current one.
		return super.dispatchTouchEvent(ev);
	}
}
