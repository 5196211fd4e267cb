/*
 * Shows a paged list of users for one API key passed in the intent: fans, attention or blacklist.
 * onCreate reads the user and key, builds the list and calls loadData. loadData sends a request
 * through one UserResponseList kept across calls, so each pull-up fetches the next page by its
 * incremented pn. Each success appends users, updates the empty view and rewrites the titles with
 * the server's total. Tapping a row opens that user's zone page.
 */
package cn.gartatia.video.live.zone;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.gartatia.video.live.R;
import cn.gartatia.video.live.adapter.UserListAdapter2;
import cn.gartatia.video.live.api.APIKey;
import cn.gartatia.video.live.login.SimpleRequestListener;
import cn.gartatia.video.live.model.User;
import cn.gartatia.video.live.model.UserResponseList;
import cn.gartatia.video.live.pulltorefresh.PullToRefreshBase;
import cn.gartatia.video.live.pulltorefresh.PullToRefreshListView;
import cn.gartatia.video.live.util.ToastUtil;

import com.android.volley.VolleyError;

/**
 * FileName : UserListActivity.java 关注，粉丝，关注下的黑名单
 **/
public class UserListActivity extends FragmentActivity implements View.OnClickListener, AdapterView.OnItemClickListener, PullToRefreshBase.c {
    public static final String TAG = UserListActivity.class.getSimpleName();
    protected PullToRefreshListView pullToRefreshListView;
    private ListView listView;
    private UserListAdapter2 adapter;
    private UserResponseList responseList;
    private APIKey apiKey;
    private User user;

    /**
     * A null user starts nothing. The user and key travel as extras and are read back with
     * getSerializableExtra in initViews.
     */
    public static void start(Context context, User user, APIKey apiKey) {
        if (user != null) {
            Intent intent = new Intent(context, UserListActivity.class);
            intent.putExtra("user", user);
            intent.putExtra("api_key", apiKey);
            context.startActivity(intent);
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_list);
        initViews();
        loadData();
    }

    protected void initViews() {
        user = (User) getIntent().getSerializableExtra("user");
        apiKey = (APIKey) getIntent().getSerializableExtra("api_key");

        pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.public_items_listview);
        pullToRefreshListView.setOnRefreshListener(this);
        // Only pull-up is enabled, so the list grows page by page and is never reloaded from the
        // top.
        pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_UP_TO_REFRESH);
        listView = pullToRefreshListView.getRefreshableView();

        adapter = new UserListAdapter2(this, apiKey, R.layout.item_user);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);

        findViewById(R.id.head_back).setOnClickListener(this);

    }

    /**
     * The same UserResponseList is reused so that its pn counter survives between calls. A new
     * listener replaces the old one on every call.
     */
    private void loadData() {
        if (responseList == null) {
            responseList = new UserResponseList();
        }
        responseList.setListener(new SimpleRequestListener() {
            @Override
            public void onResponse(Object response) {
                // The refresh indicator is stopped first, whether the server reports success or an
                // error.
                pullToRefreshListView.onRefreshComplete();
                UserResponseList result = (UserResponseList) response;
                if (!"0".equalsIgnoreCase(result.error)) {
                    ToastUtil.showReusableToast(UserListActivity.this, result.errmsg);
                } else {
                    // pn advances only on success, so a failed page is requested again on the next
                    // pull-up.
                    responseList.pn++;
                    responseList.setUserList(result.getUserList());
                    // Users are appended, not replaced, which is how successive pages build up in
                    // one list.
                    adapter.appendUsers(responseList.getUserList().getUsers());
                    updateEmptyView();
                    updateTitles();

                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
                pullToRefreshListView.onRefreshComplete();
            }
        });

        // The key picks the endpoint. Fans and attention share one call, and the blacklist uses
        // getShieldList.
        switch (apiKey) {
            case APIKey_GetFansList:
            case APIKey_GetAttentionList:
                responseList.getFansOrAttentionList(user.uid, apiKey);
                break;
            case APIKey_GetBlackList:
                responseList.getShieldList(user.uid);
                break;
        }
        // Sets the titles at once so the header text shows before the response arrives; onResponse
        // sets them again with the new total.
        updateTitles();
    }

    /**
     * Only ever switches to the no-result view; the list is not made visible again here.
     */
    private void updateEmptyView() {
        if (adapter.getCount() == 0) {
            findViewById(R.id.list_no_result).setVisibility(View.VISIBLE);
            findViewById(R.id.user_list).setVisibility(View.GONE);
        }
    }

    private void updateTitles() {
        switch (apiKey) {
            case APIKey_GetFansList:
                ((TextView) findViewById(R.id.head_title)).setText("粉丝");
                ((TextView) findViewById(R.id.list_title)).setText(responseList.getUserList().total + "个粉丝");
                ((TextView) findViewById(R.id.list_no_result)).setText("现在还没有粉丝，快去增加人气吧");
                break;
            case APIKey_GetAttentionList:
                ((TextView) findViewById(R.id.head_title)).setText("关注");
                ((TextView) findViewById(R.id.list_title)).setText(responseList.getUserList().total + "个关注的人");
                ((TextView) findViewById(R.id.list_no_result)).setText("现在还没有关注的人，快去增加吧");
                break;
            case APIKey_GetBlackList:
                ((TextView) findViewById(R.id.head_title)).setText("屏蔽");
                ((TextView) findViewById(R.id.list_title)).setText(responseList.getUserList().total + "个屏蔽的人");
                ((TextView) findViewById(R.id.list_no_result)).setText("没有屏蔽的人");
                break;
            default:
                break;
        }

    }

    @Override
    public void onPullDownToRefresh() {
        // 只支持上拉加载
    }

    @Override
    public void onPullUpToRefresh() {
        loadData();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.head_back:
                finish();
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Click positions count the ListView's header rows, so the position is shifted before
        // indexing the adapter. With one header, a tap at position 3 reads item 2.
        position -= listView.getHeaderViewsCount();
        if (position < 0 || position >= adapter.getCount())
            return;

        User user = (User) adapter.getItem(position);
        if (user != null) {
            ZoneActivity.start(this, user);
        }
    }
}
