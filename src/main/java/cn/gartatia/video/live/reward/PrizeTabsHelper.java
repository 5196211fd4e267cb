/*
 * Wires the prize screen's views in the given activity. The back button forwards to the
 * BackListener, and a pager with two tabs, daily and weekly, is bound to the tab indicator,
 * starting at the first tab.
 */
package cn.gartatia.video.live.reward;

import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;

import cn.gartatia.video.live.R;
import cn.gartatia.video.live.widget.MyTabPageIndicator;

public class PrizeTabsHelper implements View.OnClickListener {

	private RewardCallbacks.BackListener listener;
	private FragmentActivity activity;
	private MyTabPageIndicator tabIndicator;
    private PrizeFragmentAdapter adapter;
    private ViewPager viewPager;
    private int currentItem=0;
	
	public PrizeTabsHelper(RewardCallbacks.BackListener listener, FragmentActivity activity) {
		this.listener = listener;
		this.activity = activity;
		initViews();
	}

	private void initViews() {
		activity.findViewById(R.id.head_back).setOnClickListener(this);
		
		tabIndicator=(MyTabPageIndicator) activity.findViewById(R.id.indicator_reward);
		viewPager=(ViewPager) activity.findViewById(R.id.pager_reward);
		adapter=new PrizeFragmentAdapter(activity.getSupportFragmentManager(), new String[]{"每日奖励","每周奖励"}, 1);
		// The static titles can be read here only after the adapter constructor has set them. A
		// limit equal to the tab count keeps both pages alive, so each fragment keeps its loaded
		// list.
		viewPager.setOffscreenPageLimit(PrizeFragmentAdapter.titles.length);
		viewPager.setAdapter(adapter);
		tabIndicator.setViewPager(viewPager);
		tabIndicator.setCurrentItem(currentItem);
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.head_back:
			listener.onBack();
			break;

		default:
			break;
		}
		
	}
	
}
