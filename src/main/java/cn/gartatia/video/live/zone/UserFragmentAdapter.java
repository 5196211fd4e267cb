/*
 * Supplies the two tabs of a user's profile. Position 0 is the fans list and position 1 the
 * attention list, each a UserListFragment for the same user. Each fragment is created on first
 * request and cached, so later getItem calls return the same instance.
 */
package cn.gartatia.video.live.zone;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import cn.gartatia.video.live.api.APIKey;
import cn.gartatia.video.live.model.User;

/**
 * FileName : UserFragmentAdapter.java 个人中心，tab
 **/
public class UserFragmentAdapter extends FragmentStatePagerAdapter {

    /**
     * Fixed at two, matching the two cases in getItem; any other position would return null.
     */
    private int pageCount = 2;
    private UserListFragment fansFragment;
    private UserListFragment attentionFragment;
    private User user;

    public UserFragmentAdapter(FragmentManager fm, User user) {
        super(fm);
        this.user = user;
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment = null;
        switch (position) {
            case 0:
                if (fansFragment == null){
                    fansFragment = UserListFragment.newInstance(APIKey.APIKey_GetFansList, user);
                }
                fragment = fansFragment;
                break;
            case 1:
                if (attentionFragment == null)
                    attentionFragment = UserListFragment.newInstance(APIKey.APIKey_GetAttentionList, user);
                fragment = attentionFragment;
                break;
        }

        return fragment;

    }

    @Override
    public int getCount() {
        return pageCount;
    }



}
