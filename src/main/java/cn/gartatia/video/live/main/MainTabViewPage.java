/*
 * A ViewPager that ignores touch input while its first page is showing, unless the shared static
 * allowPageSwipe has been set true. Returning false from both touch handlers leaves those events
 * to other views, while other pages swipe normally.
 */
package cn.gartatia.video.live.main;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;

public class MainTabViewPage extends ViewPager {
    public static boolean allowPageSwipe = false;

    public MainTabViewPage(Context context) {
        super(context);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (!allowPageSwipe && getCurrentItem() == 0) {
            return false;
        }
        return super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!allowPageSwipe && getCurrentItem() == 0) {
            return false;
        }
        return super.onTouchEvent(event);
    }
}
