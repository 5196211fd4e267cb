/*
 * Shows the list of users who contributed gifts to the user whose uid arrives in the launching
 * intent, and opens that user's zone page when a row is tapped. onCreate reads the uid, wires the
 * views and then calls loadContributors. loadContributors reuses one GiftListResponse, gives it a
 * fresh listener and requests the list. A pull in either direction repeats the same full load, and
 * the listener replaces the adapter's contents each time.
 */
package cn.gartatia.video.live.zone;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.gartatia.video.live.R;
import cn.gartatia.video.live.api.APIKey;
import cn.gartatia.video.live.login.SimpleRequestListener;
import cn.gartatia.video.live.model.GiftListResponse;
import cn.gartatia.video.live.model.User;
import cn.gartatia.video.live.pulltorefresh.PullToRefreshBase;
import cn.gartatia.video.live.pulltorefresh.PullToRefreshListView;
import cn.gartatia.video.live.util.ToastUtil;

import com.android.volley.VolleyError;

//贡献榜
public class ContributionGiftActivity extends FragmentActivity implements View.OnClickListener, AdapterView.OnItemClickListener,PullToRefreshBase.c{

    private PullToRefreshListView refreshListView;
    private ListView listView;
    private GiftContributorAdapter adapter;
    private TextView emptyView;
    private GiftListResponse giftResponse;
    private String uid;

    /**
     * The uid is stored under the "uid" key, and onCreate reads it back with that same key.
     */
    public static void start(FragmentActivity activity, String uid) {
        Intent intent = new Intent(activity, ContributionGiftActivity.class);
        intent.putExtra("uid", uid);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contribution_gift);

        uid = getIntent().getStringExtra("uid");

        // initViews must run before loadContributors, because the request callbacks use
        // refreshListView, adapter and emptyView.
        initViews();
        loadContributors();
    }

    private void initViews(){

        TextView title = (TextView) findViewById(R.id.head_title);
        title.setText("贡献榜");

        findViewById(R.id.head_back).setOnClickListener(this);

        emptyView = (TextView) findViewById(R.id.tv_no_result);

        refreshListView = (PullToRefreshListView) findViewById(R.id.public_items_listview);
        refreshListView.setOnRefreshListener(this);
        // BOTH lets the user pull from either end, but both callbacks reload the same complete
        // list, so pulling up does not fetch more pages.
        refreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        listView = refreshListView.getRefreshableView();

        adapter = new GiftContributorAdapter(this, APIKey.APIKEY_GET_ALL_CONTRIBUTORS,
                R.layout.item_gift_listview);

        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }

    private void loadContributors() {
        // The response object is created on the first load and kept for later loads. Only the
        // listener is replaced before each request.
        if(giftResponse == null){
            giftResponse = new GiftListResponse();
        }

        giftResponse.setListener(new SimpleRequestListener() {
            @Override
            public void onResponse(Object response) {
                super.onResponse(response);

                // The pull indicator is stopped on both the success path and the error path, so it
                // never stays spinning after a request ends.
                refreshListView.onRefreshComplete();

                GiftListResponse personalResponse = (GiftListResponse)response;

                // An error value of "0" means success, compared without regard to case. Any other
                // value shows the server's errmsg and leaves the list as it was.
                if(!"0".equalsIgnoreCase(personalResponse.error)){
                    ToastUtil.showReusableToast(ContributionGiftActivity.this, personalResponse.errmsg);
                } else {
                    // Clearing first means a reload replaces the rows instead of adding the same
                    // contributors a second time.
                    adapter.clear();

                    giftResponse.result.setUserList(personalResponse.result.user);
                    adapter.addUsers(giftResponse.result.user);

                    // The empty view appears only when the freshly loaded list has no users.
                    if(adapter.items.size() == 0){
                        emptyView.setVisibility(View.VISIBLE);
                    } else {
                        emptyView.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);

                refreshListView.onRefreshComplete();
            }
        });

        giftResponse.getUserGiftContribution(uid);

    }

    @Override
    public void onPullDownToRefresh() {
        loadContributors();
    }

    @Override
    public void onPullUpToRefresh() {
        loadContributors();
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()){
            case R.id.head_back:
                ContributionGiftActivity.this.finish();
                break;

            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The ListView's position counts header rows. With one header, a tap at position 1 becomes
        // adapter index 0.
        int index = position - listView.getHeaderViewsCount();

        // Taps on header or footer rows give an index outside the adapter's range and are ignored.
        if(index < adapter.getCount() && index >= 0) {
            final User item = (User) adapter.getItem(index);
            if (item != null) {
                ZoneActivity.start(ContributionGiftActivity.this, item);
            }
        }
    }
}
