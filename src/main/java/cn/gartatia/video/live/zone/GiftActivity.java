/*
 * Opens a screen with a back header and three gift tabs, wiring a MainFragmentAdapter, a ViewPager
 * and a MyTabPageIndicator together.
 */
package cn.gartatia.video.live.zone;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import cn.gartatia.video.live.R;
import cn.gartatia.video.live.main.MainFragmentAdapter;
import cn.gartatia.video.live.widget.MyTabPageIndicator;

/**
 * The own gift pages: contributors, recent gifts and my gifts, as the tabs of MainFragmentAdapter
 * mode 2 (GiftFragment).
 */
public class GiftActivity extends FragmentActivity implements View.OnClickListener {

	public static void start(Context context) {
		context.startActivity(new Intent(context, GiftActivity.class));
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gift);
		findViewById(R.id.head_back).setOnClickListener(this);
		((TextView) findViewById(R.id.head_title)).setText("礼物");

		MainFragmentAdapter adapter = new MainFragmentAdapter(getSupportFragmentManager(),
				new String[]{"贡献榜", "最近礼物", "我的礼物"}, 2);
		ViewPager viewPager = (ViewPager) findViewById(R.id.pager);
		// The limit is read from MainFragmentAdapter's static pageTitles after the adapter is
		// built. It keeps neighbouring pages alive instead of destroying them while swiping.
		viewPager.setOffscreenPageLimit(MainFragmentAdapter.pageTitles.length);
		viewPager.setAdapter(adapter);
		MyTabPageIndicator tabIndicator = (MyTabPageIndicator) findViewById(R.id.indicator);
		// setViewPager must come before setCurrentItem, because the indicator builds its tabs from
		// the pager's adapter and reads the pager there.
		tabIndicator.setViewPager(viewPager);
		tabIndicator.setCurrentItem(0);
	}

	@Override
	public void onClick(View v) {
		// Only the back button is handled; other clicks are ignored.
		if (v.getId() == R.id.head_back) {
			finish();
		}
	}
}
