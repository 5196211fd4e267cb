/*
 * Hosts a two-tab pager of SiXinFragment pages, followed and not followed, under a tab indicator.
 * One ignore button in the activity's layout is routed to the fragment of the visible tab. It
 * starts on the first tab, and each page change reloads the selected fragment's data and points
 * the button at it. The back button finishes the activity.
 */
package cn.gartatia.video.live.sixin.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;

import cn.gartatia.video.live.R;
import cn.gartatia.video.live.widget.MyTabPageIndicator;

public class SiXinActivity extends FragmentActivity implements View.OnClickListener {

    private MyTabPageIndicator indicator;
    private SiXinFragmentAdapter mAdapter;
    private ViewPager mPager;

    public static void launch(Context context) {
        context.startActivity(new Intent(context, SiXinActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sixin);
        initView();
        initData();
    }

    /**
     * 初始化控件
     */
    private void initView() {
        indicator = (MyTabPageIndicator) findViewById(R.id.indicator_sixin);
        mPager = (ViewPager) findViewById(R.id.pager_sixin);
        mAdapter = new SiXinFragmentAdapter(getSupportFragmentManager(), new String[]{"已关注", "未关注"}, 0);
        // Keeps up to CONTENT.length pages on each side of the current page alive, so both
        // fragments keep their views while the user swipes.
        mPager.setOffscreenPageLimit(SiXinFragmentAdapter.CONTENT.length);
        mPager.setAdapter(mAdapter);
        indicator.setViewPager(mPager);
        // 关联
        findViewById(R.id.tv_ignore).setOnClickListener(mAdapter.mAttentionFragment);
        indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int arg0) {
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageSelected(int arg0) {
                // Page 0 is the followed fragment and page 1 the not-followed one. The reload runs
                // before the button is rebound, and any other index changes nothing.
                if (arg0 == 0) {
                    mAdapter.mAttentionFragment.initAdapterData();
                    // 关联
                    findViewById(R.id.tv_ignore).setOnClickListener(mAdapter.mAttentionFragment);
                } else if (arg0 == 1) {
                    mAdapter.mNoAttentionFragment.initAdapterData();
                    // 关联
                    findViewById(R.id.tv_ignore).setOnClickListener(mAdapter.mNoAttentionFragment);
                }
            }
        });
    }
    
    /**
     * 初始化数据
     */
    private void initData() {
        
        // 关联
        findViewById(R.id.head_back).setOnClickListener(this);
        
    }

    @Override
    public void onClick(View v) {
        // Only the back button is handled; other ids fall through the switch.
        switch (v.getId()) {

        case R.id.head_back:
            finish();
            break;
        }

    }

}
