/*
 * Shows a list of recommended users until a keyword is searched, then shows keyword search results
 * page by page in a list that loads more on pull-up, under a header whose title reflects the mode.
 * onCreate builds the views and asks loadUsers for recommendations. The search button or the
 * keyboard's search action runs performSearch, which clears the list and resets the page count
 * before loading. Each pull-up calls loadUsers again with the stored keyword. The keyword, both
 * response objects and the adapter are shared by these paths, and tapping a user row opens that
 * user's zone screen.
 */
package cn.gartatia.video.live.main;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.gartatia.video.live.R;
import cn.gartatia.video.live.adapter.UserListAdapter2;
import cn.gartatia.video.live.login.SimpleRequestListener;
import cn.gartatia.video.live.model.RecommendUserResponse;
import cn.gartatia.video.live.model.SeekUserResponce;
import cn.gartatia.video.live.model.User;
import cn.gartatia.video.live.pulltorefresh.PullToRefreshBase;
import cn.gartatia.video.live.pulltorefresh.PullToRefreshListView;
import cn.gartatia.video.live.util.ToastUtil;
import cn.gartatia.video.live.util.UiUtil;
import cn.gartatia.video.live.zone.ZoneActivity;

import com.android.volley.VolleyError;

public class SearchActivity extends FragmentActivity implements
        View.OnClickListener, AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener {

    private EditText searchInput;
    /**
     * Last submitted search text, trimmed. It is null until the first search, so pull-up loads
     * before then take the recommendation branch of loadUsers.
     */
    private String keyword;
    private PullToRefreshListView pullToRefreshListView;
    private ListView listView;
    private LinearLayout headerView;
    private UserListAdapter2 adapter;
    /**
     * Assigned before its request is sent and never cleared, so every later call to loadUsers
     * without a keyword only ends the refresh indicator and does not fetch again.
     */
    private RecommendUserResponse recommendUserResponse;
    /**
     * Reused across searches; its pn field counts the non-empty result pages received for the
     * current keyword, and performSearch sets it back to 0.
     */
    private SeekUserResponce seekUserResponce;


    public static void start(Context mContext) {
        mContext.startActivity(new Intent(mContext, SearchActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        initViews();
        // A null keyword selects the recommendation branch.
        loadUsers(null);
    }

    private void initViews() {

        searchInput = (EditText) findViewById(R.id.ed_search_input);
        searchInput.setHintTextColor(Color.parseColor("#c4c3c3"));
        searchInput.setTextColor(Color.BLACK);
        findViewById(R.id.iv_close).setOnClickListener(this);
        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    UiUtil.hideKeyboard(SearchActivity.this);
                    performSearch();
                }
                // Returns true for every action id, so other editor actions are also reported as
                // handled.
                return true;
            }
        });
        findViewById(R.id.tv_search).setOnClickListener(this);

        pullToRefreshListView = (PullToRefreshListView) findViewById(
                R.id.public_items_listview);
        // Only pull-up loading is enabled, which matches the empty onPullDownToRefresh.
        pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_UP_TO_REFRESH);
        pullToRefreshListView.setOnRefreshListener(this);

        listView = (ListView) pullToRefreshListView.getRefreshableView();
        adapter = new UserListAdapter2(this, R.layout.item_user);

        headerView = (LinearLayout) getLayoutInflater().inflate(R.layout.search_listview_head, null);
        setHeaderTitle("达人推荐");
        // The header is added before the adapter is set, as older platforms require, and
        // positions reported to item clicks are shifted by it.
        listView.addHeaderView(headerView);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Any scroll state change closes the soft keyboard.
                UiUtil.hideKeyboard(SearchActivity.this);
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
    }

    private void setHeaderTitle(String title) {
        ((TextView) headerView.findViewById(R.id.tv_title)).setText(title);
    }

    /**
     * Loads the recommended users when no keyword is given, otherwise the next page of search results.
     */
    private void loadUsers(final String keyword) {
        if (TextUtils.isEmpty(keyword)) {
            setHeaderTitle("达人推荐");
            if (recommendUserResponse != null) {
                pullToRefreshListView.onRefreshComplete();
            } else {
                recommendUserResponse = new RecommendUserResponse();
                recommendUserResponse.getRecommendUserList(new SimpleRequestListener() {
                    @Override
                    public void onResponse(Object o) {
                        super.onResponse(o);
                        pullToRefreshListView.onRefreshComplete();
                        final RecommendUserResponse tmpResponse = (RecommendUserResponse) o;
                        // An error value of "0" means success; any other value shows the server's
                        // errmsg as a toast.
                        if ("0".equalsIgnoreCase(tmpResponse.error)) {
                            recommendUserResponse.setUserList(tmpResponse.getUserList());
                            // Replaces the whole list rather than appending to it.
                            adapter.replaceUsers(recommendUserResponse.result.getUsers());
                        } else {
                            ToastUtil.showReusableToast(SearchActivity.this, tmpResponse.errmsg);
                        }
                    }

                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        super.onErrorResponse(volleyError);
                        pullToRefreshListView.onRefreshComplete();
                    }
                });
            }
        } else {
            setHeaderTitle("搜索结果");
            if (seekUserResponce == null) {
                seekUserResponce = new SeekUserResponce();
            }
            seekUserResponce.getSeekUserList(keyword, new SimpleRequestListener() {
                @Override
                public void onResponse(Object o) {
                    super.onResponse(o);
                    pullToRefreshListView.onRefreshComplete();
                    SeekUserResponce tmpResponse = (SeekUserResponce) o;
                    if ("0".equals(tmpResponse.error)) {
                        // An empty page changes the header only when pn is still 0, meaning the
                        // first page was empty. For example, after a 20-user page pn is 1, so a
                        // following empty page leaves "搜索结果" shown and adds nothing.
                        if (tmpResponse.getUserList().getUsers().size() == 0) {
                            if (seekUserResponce.pn == 0) {
                                setHeaderTitle("无搜索结果,换个关键字试试吧");
                            }
                        } else {
                            // pn advances only on a non-empty page, so an empty or failed response
                            // leaves the count unchanged.
                            seekUserResponce.pn++;
                            seekUserResponce.setUserList(tmpResponse.getUserList());
                            // Adds the received page after the rows already shown.
                            adapter.appendUsers(seekUserResponce.result.getUsers());
                        }
                    } else {
                        ToastUtil.showReusableToast(SearchActivity.this, tmpResponse.errmsg);
                    }
                }

                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    super.onErrorResponse(volleyError);
                    pullToRefreshListView.onRefreshComplete();
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_search:
                UiUtil.hideKeyboard(this);
                performSearch();
                break;
            case R.id.iv_close:
                finish();
                break;
        }
    }

    private void performSearch() {
        // The previous keyword is kept so that an unchanged search can be detected.
        String tmpKeyword = keyword;
        keyword = this.searchInput.getText().toString().trim();
        // Empty or repeated keywords return without reloading; keyword has still been overwritten
        // with the trimmed text.
        if (TextUtils.isEmpty(keyword) || keyword.equals(tmpKeyword)) {
            return;
        }
        // The rows are cleared and pn is reset so that results for a new keyword start from an
        // empty list rather than being appended to the old ones.
        adapter.clearUsers();
        if (seekUserResponce != null) {
            seekUserResponce.pn = 0;
        }
        loadUsers(keyword);
        // Moves the list back to its first position for the new results.
        listView.setSelection(0);
    }

    @Override
    public void onPullDownToRefresh() {

    }

    @Override
    public void onPullUpToRefresh() {
        // Loads the next search page, or, with no keyword, reaches the recommendation branch.
        loadUsers(keyword);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // Click positions count the header row, so they are shifted to adapter indexes. With one
        // header, position 1 becomes item 0, and a tap on the header gives -1 and is ignored by
        // the range check.
        position -= listView.getHeaderViewsCount();
        if (position >= adapter.getCount() || position < 0) {
            return;
        }
        User user = (User) adapter.getItem(position);
        if (user != null) {
            ZoneActivity.start(this, user);
        }
    }
}
