/*
 * Supplies a pager with its pages and titles. The constructor stores the title array and tab in
 * static fields and pre-creates two SiXinFragment instances with arguments 0 and 1. getItem hands
 * those fragments back by position, and getCount and getPageTitle read the title array. Because
 * CONTENT and TAB are static, building a second adapter replaces the values that every existing
 * adapter reads.
 */
package cn.gartatia.video.live.sixin.ui;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import cn.gartatia.video.live.R;
import cn.gartatia.video.live.util.LogUtil2;

import com.viewpagerindicator.a;

public class SiXinFragmentAdapter extends FragmentPagerAdapter implements a {

	public static final String TAG = "BillboardFragmentAdapter";

	public static final int SIXIN = 0;

	private static final int[] ICONS = new int[] { R.drawable.bg_main_tab_left, R.drawable.bg_main_tab_right };

	public static String[] CONTENT;

	public static int TAB = SIXIN;
	
	public SiXinFragment mAttentionFragment;
	public SiXinFragment mNoAttentionFragment;
	
	public SiXinFragmentAdapter(FragmentManager fm, String[] array, int position) {
		super(fm);
		CONTENT = array;
		TAB = position;
		// Only the SIXIN tab pre-creates fragments. Under any other tab, getItem returns null for
		// every position.
		switch(position){
		case SIXIN:
			mAttentionFragment = SiXinFragment.newInstance(0);
			mNoAttentionFragment = SiXinFragment.newInstance(1);
			 break;
		}
	}

	@Override
	public Fragment getItem(int position) {
		Fragment mFragment = null;
		LogUtil2.logDebug(TAG, "getItem = " + position);
		// Only positions 0 and 1 under SIXIN yield a fragment. The null checks recreate a fragment
		// if its field was cleared, and any other position returns null.
		switch (TAB) {
		case SIXIN:
			switch (position) {
			case 0:
				if (mAttentionFragment == null) {
					mAttentionFragment = SiXinFragment.newInstance(0);
				}
				mFragment = mAttentionFragment;
				break;
			case 1:
				if (mNoAttentionFragment == null) {
					mNoAttentionFragment = SiXinFragment.newInstance(1);
				}
				mFragment = mNoAttentionFragment;
				break;
			}
			break;
		default:
			break;
		}
		return mFragment;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		// The modulo wraps the index; for example, position 3 with two titles reads CONTENT[1].
		return CONTENT[position % CONTENT.length].toUpperCase();
	}

	@Override
	public int getCount() {
		// The page count is the title array's length, so it must agree with the positions getItem
		// handles.
		return CONTENT.length;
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
