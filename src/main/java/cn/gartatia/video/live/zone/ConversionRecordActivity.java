/*
 * Shows the user's exchange history as a list loaded page by page. pageIndex starts at 0, and each
 * page asks for pageSize records. Pulling up requests the page at pageIndex, adds its records to
 * the list and moves pageIndex forward only when that page had records. Pulling down only stops
 * the indicator. The empty message depends solely on the result for the first page.
 */
package cn.gartatia.video.live.zone;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.gartatia.video.live.R;
import cn.gartatia.video.live.login.SimpleRequestListener;
import cn.gartatia.video.live.model.ConversionRecordResult;
import cn.gartatia.video.live.pulltorefresh.PullToRefreshBase;
import cn.gartatia.video.live.pulltorefresh.PullToRefreshListView;
import cn.gartatia.video.live.util.ToastUtil;

import com.android.volley.VolleyError;

//兑换纪录
public class ConversionRecordActivity extends FragmentActivity implements View.OnClickListener,PullToRefreshBase.c{

    private PullToRefreshListView refreshListView;
    private ListView listView;
    private ConversionRecordAdapter adapter;
    private ConversionRecordResult recordResult;

    public static void start(Context context) {
        Intent intent = new Intent(context, ConversionRecordActivity.class);
        context.startActivity(intent);
    }

    /**
     * pageIndex is the next page to request. It rises by one after each non-empty page, so after
     * pages 0 and 1 have loaded it is 2.
     */
    public int pageIndex = 0;
    public int pageSize = 20;

    private TextView emptyView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payrecord);
        initViews();
        loadRecords();

    }

    private void initViews(){

        emptyView = (TextView) findViewById(R.id.tv_no_result);
        emptyView.setText("亲,您还未兑换过!");

        findViewById(R.id.head_back).setOnClickListener(this);

        TextView title =(TextView)this.findViewById(R.id.head_title);
        title.setText("兑换记录");

        refreshListView = (PullToRefreshListView) findViewById(R.id.public_items_listview);
        refreshListView.setOnRefreshListener(this);
        // Paging happens only at the bottom of the list. Pulling from the top is not enabled in
        // this mode.
        refreshListView.setMode(PullToRefreshBase.Mode.PULL_UP_TO_REFRESH);
        listView = refreshListView.getRefreshableView();
        adapter = new ConversionRecordAdapter(this, R.layout.item_payrecord_listview);

        listView.setAdapter(adapter);
    }

    private void loadRecords() {

        // The result object is created once and reused for every page request.
        if(recordResult == null){
            recordResult = new ConversionRecordResult();
        }

        recordResult.getConversionRecord(pageIndex, pageSize, new SimpleRequestListener() {
            @Override
            public void onResponse(Object response) {
                super.onResponse(response);

                // The indicator stops whether the request succeeds or fails.
                refreshListView.onRefreshComplete();

                ConversionRecordResult record = (ConversionRecordResult) response;

                if(!"0".equalsIgnoreCase(record.error)){
                    ToastUtil.showReusableToast(ConversionRecordActivity.this, record.errmsg);
                } else {

                    // While pageIndex is still 0, an empty or null record list shows "亲,您还未兑换过!".
                    // Any later page hides that message.
                    if(pageIndex == 0){
                        if(record.result.record == null || record.result.record.size() == 0){
                            emptyView.setVisibility(View.VISIBLE);
                        } else {
                            emptyView.setVisibility(View.GONE);
                        }
                    } else {
                        emptyView.setVisibility(View.GONE);
                    }

                    // An empty page returns before pageIndex is incremented, so the next pull-up
                    // asks for the same page again.
                    if(record.result.record == null || record.result.record.size() == 0) {
                        return;
                    }

                    // The new records are added after those already shown, not swapped in for
                    // them.
                    adapter.addItems(record.result.record);

                    pageIndex++;
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);

                refreshListView.onRefreshComplete();
            }
        });
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()){
            case R.id.head_back:
                ConversionRecordActivity.this.finish();
                break;

            default:
                break;
        }

    }

    @Override
    public void onPullDownToRefresh() {
        // Pulling down triggers no reload. It only ends the refresh animation.
        refreshListView.onRefreshComplete();
    }

    @Override
    public void onPullUpToRefresh() {
        loadRecords();
    }

}
