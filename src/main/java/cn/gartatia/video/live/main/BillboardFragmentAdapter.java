/*
 * Supplies billboard pages to a ViewPager, one BillboardFragment per ranking. The tab type given
 * to the constructor picks the pages: 1 builds all four in the order hot, rich, charm, level,
 * while 2 to 5 each build a single ranking at position 0. The titles and type sit in static fields
 * that each new instance overwrites. getCount reads the title array, so its length has to match
 * the pages the type provides.
 */
package cn.gartatia.video.live.main;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import cn.gartatia.video.live.R;
import cn.gartatia.video.live.api.APIKey;
import cn.gartatia.video.live.util.LogUtil2;

public class BillboardFragmentAdapter extends FragmentPagerAdapter implements
		com.viewpagerindicator.a {

	/**
	 * Static, so callers can read the title count right after construction, as the billboard
	 * activities do for the offscreen page limit; constructing another adapter replaces it.
	 */
	public static String[] tabTitles;
	public static int tabType;
	private static final int[] tabBackgrounds = new int[] {
			R.drawable.bg_main_tab_left, R.drawable.bg_main_tab_right };
	private BillboardFragment hotFragment;
	private BillboardFragment richFragment;
	private BillboardFragment charmFragment;
	private BillboardFragment levelFragment;
	
	public BillboardFragmentAdapter(FragmentManager fm,String[]titles,int type) {
		super(fm);
		tabTitles = titles;
		tabType = type;
		// Fragments are built eagerly here. getItem builds one only when its field is still null.
		switch (tabType) {
		case 1:
			hotFragment = BillboardFragment.newInstance(APIKey.APIKey_GetTophot_Billboard);
			richFragment = BillboardFragment.newInstance(APIKey.APIKey_GetToprich_Billboard);
			charmFragment = BillboardFragment.newInstance(APIKey.APIKey_GetTopcharm_Billboard);
			levelFragment = BillboardFragment.newInstance(APIKey.APIKey_GetToplevel_Billboard);
			break;
		case 2:
			hotFragment = BillboardFragment.newInstance(APIKey.APIKey_GetTophot_Billboard);
			break;
		case 3:
			richFragment = BillboardFragment.newInstance(APIKey.APIKey_GetToprich_Billboard);
			break;
		case 4:
			charmFragment = BillboardFragment.newInstance(APIKey.APIKey_GetTopcharm_Billboard);
			break;
		case 5:
			levelFragment = BillboardFragment.newInstance(APIKey.APIKey_GetToplevel_Billboard);
			break;
		default:
			break;
		}
	}

	@Override
	public Fragment getItem(int position) {
		LogUtil2.logDebug("BillboardFragmentAdapter","getItem = "+position);
		// Pairs the tab type with the position. Any pair not listed, such as position 1 under type
		// 2 or an unknown type, falls through to return null.
		switch (tabType) {
		case 1:
			switch (position) {
			case 0:
				if(hotFragment == null){
					hotFragment = BillboardFragment.newInstance(APIKey.APIKey_GetTophot_Billboard);
				}
				return hotFragment;
			case 1:
				if(richFragment == null){
					richFragment = BillboardFragment.newInstance(APIKey.APIKey_GetToprich_Billboard);
				}
				return richFragment;
			case 2:
				if(charmFragment == null){
					charmFragment = BillboardFragment.newInstance(APIKey.APIKey_GetTopcharm_Billboard);
				}
				return charmFragment;
			case 3:
				if(levelFragment == null){
					levelFragment = BillboardFragment.newInstance(APIKey.APIKey_GetToplevel_Billboard);
				}
				return levelFragment;
			default:
				break;
			}
			break;
		case 2:
			switch (position) {
			case 0:
				if(hotFragment == null){
					hotFragment = BillboardFragment.newInstance(APIKey.APIKey_GetTophot_Billboard);
				}
				return hotFragment;
			}
			break;
		case 3:
			switch (position) {
			case 0:
				if(richFragment == null){
					richFragment = BillboardFragment.newInstance(APIKey.APIKey_GetToprich_Billboard);
				}
				return richFragment;
			}
			break;
		case 4:
			switch (position) {
			case 0:
				if(charmFragment == null){
					charmFragment = BillboardFragment.newInstance(APIKey.APIKey_GetTopcharm_Billboard);
				}
				return charmFragment;
			}
			break;
		case 5:
			switch (position) {
			case 0:
				if(levelFragment == null){
					levelFragment = BillboardFragment.newInstance(APIKey.APIKey_GetToplevel_Billboard);
				}
				return levelFragment;
			}
			break;
		default:
			break;
		}
		return null;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		// The modulo keeps any position inside the title array; with a single title, every
		// position reads index 0.
		return tabTitles[position % tabTitles.length].toUpperCase();
	}

	@Override
	public int getCount() {
		return tabTitles.length;
	}

	@Override
	public int getIconResId(int index) {
		return 0;
	}

	@Override
	public boolean isNeedLogin(int position) {
		return false;
	}

}
