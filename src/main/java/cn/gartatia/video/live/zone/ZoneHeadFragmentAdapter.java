/*
 * Supplies a two-page pager: the head card at position 0 and the info page at every other
 * position. Each page is created on its first request from the current user and then reused. The
 * pages are kept in public fields so callers can update them directly. Set user before the first
 * getItem call, since later changes to it do not reach pages that already exist.
 */
package cn.gartatia.video.live.zone;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import cn.gartatia.video.live.model.User;

public class ZoneHeadFragmentAdapter extends FragmentPagerAdapter {

    public User user;

    @Override
    public Fragment getItem(int position) {
        if (position == 0) {
            // Created once; later calls return the same instance, even if user has changed since.
            if (headFragment == null) {
                headFragment = ZoneHeadFragment.newInstance(user);
            }
            return headFragment;
        } else {
            if (infoFragment == null) {
                infoFragment = ZoneHeadInfoFragment.newInstance(user);
            }
            return infoFragment;
        }
    }

    @Override
    public int getCount() {
        return 2;
    }

    public ZoneHeadFragment headFragment;
    public ZoneHeadInfoFragment infoFragment;

    /**
     * Passes the given fragment manager to the superclass.
     */
    protected ZoneHeadFragmentAdapter(FragmentManager fm) {
        super(fm);
    }
}
