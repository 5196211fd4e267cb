/*
 * Supplies the pages of the prize pager. In tab mode 1 it creates a daily fragment (type 1) for
 * position 0 and a weekly one (type 2) for position 1, and getItem hands them out. Titles and mode
 * are static, so the most recently built adapter sets them for every instance and for code such as
 * PrizeTabsHelper that reads titles directly.
 */
package cn.gartatia.video.live.reward;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import cn.gartatia.video.live.R;
import cn.gartatia.video.live.account.AccountManager;
import cn.gartatia.video.live.util.LogUtil2;

import com.viewpagerindicator.IconPagerAdapter;

public class PrizeFragmentAdapter extends FragmentPagerAdapter implements IconPagerAdapter
{
    public static String[] titles;
    
    public static int tabMode;
    
    private PrizeFragment dailyFragment;
    private PrizeFragment weeklyFragment;
    
    private static final int[] tabBackgrounds = { R.drawable.bg_main_tab_left, R.drawable.bg_main_tab_right };

    public PrizeFragmentAdapter(FragmentManager fm, String[] tltles, int tabMode)
    {
        super(fm);
        PrizeFragmentAdapter.titles = tltles;
        PrizeFragmentAdapter.tabMode = tabMode;

        switch (PrizeFragmentAdapter.tabMode) {
            case 1:
            	dailyFragment = PrizeFragment.newInstance(1);
            	weeklyFragment = PrizeFragment.newInstance(2);
                break;
            default:
                break;
        }

    }

    @Override
    public Fragment getItem(int position)
    {
        LogUtil2.logDebug("PrizeFragmentAdapter", "getItem = " + position);
        switch (tabMode) {
            case 1:
                // A missing fragment is created on demand, so each position returns the same
                // instance on repeated calls; positions beyond 1 yield null.
                switch (position) {
                    case 0:
                        if(dailyFragment==null)
                            dailyFragment = PrizeFragment.newInstance(1);
                        return dailyFragment;
                    case 1:
                        if(weeklyFragment==null)
                        	weeklyFragment=PrizeFragment.newInstance(2);
                        return weeklyFragment;
                    default:
                        return null;
                }
            default:
                break;
        }

        return null;
    }

    @Override
    public CharSequence getPageTitle(int position)
    {
        // The modulo wraps positions past the end; for example, position 2 with two titles shows
        // the first title.
        return titles[position % titles.length].toUpperCase();
    }

    @Override
    public int getCount()
    {
        return titles.length;
    }

    @Override
    public boolean isNeedLogin(int position)
    {
    	// Every tab reports the same value: login is needed exactly when the current account is
    	// not logged in.
    	return !AccountManager.getAccount().isLogin();
    }

    @Override
    public int getIconResId(int position)
    {
        return 0;
    }
}
