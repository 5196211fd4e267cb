/*
 * Shows the prize screen: it inflates its layout, lets PrizeTabsHelper wire the back button and
 * the daily and weekly tabs, and finishes itself when the helper reports a back press.
 */
package cn.gartatia.video.live.reward;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import cn.gartatia.video.live.R;

public class PrizeActivity extends FragmentActivity implements RewardCallbacks.BackListener {

	public static void start(Context context) {
		Intent star = new Intent(context, PrizeActivity.class);
		context.startActivity(star);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_prize);
		
		initTabs();
	}
	
	private void initTabs() {
		new PrizeTabsHelper(this,this);
	}

	@Override
	public void onBack() {
		finish();
	}
}
