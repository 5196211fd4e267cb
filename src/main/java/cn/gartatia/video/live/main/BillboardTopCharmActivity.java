/*
 * Hosts the charm ranking alone. It loads the shared billboard layout, gives the pager a one-title
 * BillboardFragmentAdapter of tab type 4, and binds the tab indicator to that pager. Its fragment
 * registers this activity as its back button's listener, and onClick finishes the activity on that
 * id.
 */
package cn.gartatia.video.live.main;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;

import cn.gartatia.video.live.R;
import cn.gartatia.video.live.widget.MyTabPageIndicator;

/**
 * 魅力榜
 */
public class BillboardTopCharmActivity extends FragmentActivity implements View.OnClickListener{
	private MyTabPageIndicator indicator;
    private BillboardFragmentAdapter adapter;
    private ViewPager viewPager;
	public static void start(FragmentActivity activity){
		activity.startActivity(new Intent(activity, BillboardTopCharmActivity.class));
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_billboard);
		initViews();
	}
	
	private void initViews(){
		findViewById(R.id.head_back).setOnClickListener(this);
		indicator = (MyTabPageIndicator) findViewById(R.id.indicator_billboard);
        viewPager = (ViewPager) findViewById(R.id.pager_billboard);
        adapter = new BillboardFragmentAdapter(getSupportFragmentManager(), new String[]{"魅力榜"}, 4);
        // Reads the static title array that the adapter constructor has just set, so the adapter
        // must be built first; here the limit comes out as 1.
        viewPager.setOffscreenPageLimit(BillboardFragmentAdapter.tabTitles.length);
        viewPager.setAdapter(adapter);
        indicator.setViewPager(viewPager);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.head_back:
			finish();
			break;
		default:
			break;
		}
	}
}
