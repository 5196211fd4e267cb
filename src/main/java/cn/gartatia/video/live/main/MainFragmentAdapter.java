/*
 * Supplies the three pages of a tabbed pager in one of three modes chosen at construction. Mode 0
 * gives the follow, hot and new video lists, mode 1 gives three billboards and mode 2 gives three
 * gift lists, each built with a different APIKey. The constructor builds the fragments eagerly,
 * and getItem rebuilds any that are null, so the pager gets the same instance for a position each
 * time. The titles set both the page count and the labels. isNeedLogin lets the indicator ask for
 * a login before the follow page is shown.
 */
package cn.gartatia.video.live.main;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import cn.gartatia.video.live.R;
import cn.gartatia.video.live.account.AccountManager;
import cn.gartatia.video.live.api.APIKey;
import cn.gartatia.video.live.util.LogUtil2;
import cn.gartatia.video.live.zone.GiftFragment;

import com.viewpagerindicator.a;

public class MainFragmentAdapter extends FragmentPagerAdapter implements a {

    //主页
    public static int mode;
    public static String[] pageTitles;
    /**
     * Per-instance copies that getItem, getCount and isNeedLogin read, so an adapter keeps its own
     * mode even after a later adapter changes the statics.
     */
    private final int mMode;
    private final String[] mPageTitles;
    public VideoFollowFragment videoFollowFragment;
    public VideoHotFragment videoHotFragment;
    public VideoNewFragment videoNewFragment;

    //榜单
    private BillboardFragment topHotFragment;
    private BillboardFragment topRichFragment;
    private BillboardFragment topCharmFragment;

    //礼物
    private GiftFragment contributorGiftFragment;
    private GiftFragment recentGiftFragment;
    private GiftFragment myGiftFragment;


    public MainFragmentAdapter(FragmentManager fm, String[] pageTitles, int model) {
        super(fm);
        MainFragmentAdapter.pageTitles = pageTitles;
        MainFragmentAdapter.mode = model;
        this.mPageTitles = pageTitles;
        this.mMode = model;
        // Switches on the static that was just assigned, which equals model here; a mode other
        // than 0, 1 or 2 creates no fragments, and getItem then returns null for every position.
        switch (mode) {
            case 0:
                videoFollowFragment = VideoFollowFragment.newInstance();
                videoHotFragment = VideoHotFragment.newInstance();
                videoNewFragment = VideoNewFragment.newInstance();
                break;
            case 1:
                topHotFragment = BillboardFragment.newInstance(APIKey.APIKey_GetTophot_Billboard);
                topRichFragment = BillboardFragment.newInstance(APIKey.APIKey_GetToprich_Billboard);
                topCharmFragment = BillboardFragment.newInstance(APIKey.APIKey_GetTopcharm_Billboard);
                break;
            case 2:
                contributorGiftFragment = GiftFragment.newInstance(APIKey.APIKey_GetGift_Contributor);
                recentGiftFragment = GiftFragment.newInstance(APIKey.APIKey_GetGift_Recent);
                myGiftFragment = GiftFragment.newInstance(APIKey.APIKey_GetGift_My);
                break;
        }
    }


    /**
     * Creates the fragment for a position if its field is null and caches it, so repeated calls
     * return the same object. Positions other than 0 to 2, or an unknown mode, return null, so no
     * more than three titles should be passed in.
     */
    @Override
    public Fragment getItem(int position) {
        LogUtil2.logDebug("DynamicFragment", "getItem = " + position);
        switch (mMode) {
            case 0:
                switch (position) {
                    case 0:
                        if (videoFollowFragment == null) {
                            videoFollowFragment = VideoFollowFragment.newInstance();
                        }
                        return videoFollowFragment;
                    case 1:
                        if (videoHotFragment == null) {
                            videoHotFragment = VideoHotFragment.newInstance();
                        }
                        return videoHotFragment;
                    case 2:
                        if (videoNewFragment == null) {
                            videoNewFragment = VideoNewFragment.newInstance();
                        }
                        return videoNewFragment;

                    default:
                        return null;
                }
            case 1:
                switch (position) {
                    case 0:
                        if (topHotFragment == null) {
                            topHotFragment = BillboardFragment.newInstance(APIKey.APIKey_GetTophot_Billboard);
                        }
                        return topHotFragment;
                    case 1:
                        if (topRichFragment == null) {
                            topRichFragment = BillboardFragment.newInstance(APIKey.APIKey_GetToprich_Billboard);
                        }
                        return topRichFragment;
                    case 2:
                        if (topCharmFragment == null) {
                            topCharmFragment = BillboardFragment.newInstance(APIKey.APIKey_GetTopcharm_Billboard);
                        }
                        return topCharmFragment;
                    default:
                        return null;
                }
            case 2:
                switch (position) {
                    case 0:
                        if (contributorGiftFragment == null) {
                            contributorGiftFragment = GiftFragment.newInstance(APIKey.APIKey_GetGift_Contributor);
                        }
                        return contributorGiftFragment;
                    case 1:
                        if (recentGiftFragment == null) {
                            recentGiftFragment = GiftFragment.newInstance(APIKey.APIKey_GetGift_Recent);
                        }
                        return recentGiftFragment;
                    case 2:
                        if (myGiftFragment == null) {
                            myGiftFragment = GiftFragment.newInstance(APIKey.APIKey_GetGift_My);
                        }
                        return myGiftFragment;
                    default:
                        return null;
                }
        }
        return null;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Wraps the position by the title count; for example, position 4 with three titles reads
        // index 1. An empty title array makes the modulo throw ArithmeticException, so at least
        // one title is required. toUpperCase uses the default locale and leaves non-Latin titles
        // unchanged.
        return mPageTitles[position % mPageTitles.length].toUpperCase();
    }

    @Override
    public int getCount() {
        // The pager shows one page per title, whatever the mode.
        return mPageTitles.length;
    }

    @Override
    public int getIconResId(int index) {
        // No tab has an icon; 0 is returned for every index.
        return 0;
    }

    @Override
    public boolean isNeedLogin(int index) {
        // True only for the first page of mode 0, the follow list, and only while the current
        // account is not logged in; every other page can be reached without logging in.
        return index == 0 && mMode == 0 && !AccountManager.getAccount().isLogin();
    }

    private static final int[] tabIcons = {
            R.drawable.bg_main_tab_left,
            R.drawable.bg_main_tab_right};
}
