/*
 * Shows a fans or attention list inside the profile pager. newInstance stores the key and user in
 * the arguments, onCreate reads them back, and onCreateView inflates the layout, binds the list
 * and calls loadData. One UserResponseList and one responseListener serve the fragment's whole
 * life, and pn grows with each successful page. The isRefreshing flag, set by the pull handlers,
 * tells the listener whether to clear the adapter before appending.
 */
package cn.gartatia.video.live.zone;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
 * FileName : UserListFragment.java
 **/
public class UserListFragment extends Fragment implements PullToRefreshBase.c {
    User user;               //主页对象
    private PullToRefreshListView pullToRefreshListView;
    private ListView listView;
    private UserResponseList responseList;   //关注or粉丝信息
    private UserListAdapter2 adapter;
    private APIKey apiKey;                   //枚举类型
    private ViewGroup rootView;
    /**
     * Set to true by onPullDownToRefresh and to false by a pull-up load. responseListener reads it
     * to choose between replacing and appending.
     */
    private boolean isRefreshing;

    /**
     * apiKey and user are also kept in the arguments, so they come back if the system recreates
     * the fragment.
     */
    public static UserListFragment newInstance(APIKey key, User user) {
        UserListFragment fragment = new UserListFragment();
        fragment.apiKey = key;
        fragment.user = user;
        Bundle args = new Bundle();
        args.putSerializable("apiKey", key);
        args.putSerializable("user", user);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        apiKey = (APIKey) getArguments().getSerializable("apiKey");
        user = (User) getArguments().getSerializable("user");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = (ViewGroup) inflater.inflate(R.layout.fragment_user_list, null);
        initViews(rootView);
        loadData();
        return rootView;
    }

    protected void initViews(View parent) {

        pullToRefreshListView = (PullToRefreshListView) parent.findViewById(R.id.public_items_listview);
        pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_UP_TO_REFRESH);
        pullToRefreshListView.setOnRefreshListener(this);
        // The spinner is shown at once because onCreateView starts a load as soon as the views
        // exist.
        pullToRefreshListView.setRefreshing(true);

        listView = pullToRefreshListView.getRefreshableView();
        // When only the view is rebuilt, the existing adapter and its users are put back on the
        // new ListView.
        if (adapter != null)
            listView.setAdapter(adapter);

    }

    private void updateEmptyView() {
        if (adapter.getCount() == 0) {
            rootView.findViewById(R.id.list_no_result).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.user_list).setVisibility(View.GONE);
            switch (apiKey) {
                case APIKey_GetFansList:
                    ((TextView) rootView.findViewById(R.id.list_no_result)).setText("现在还没有粉丝");
                    break;
                case APIKey_GetAttentionList:
                    ((TextView) rootView.findViewById(R.id.list_no_result)).setText("现在还没有关注的人");
                    break;
            }
        }
    }

    private void loadData() {
        if (adapter == null)
            adapter = new UserListAdapter2(getActivity(), apiKey, R.layout.item_small_user);
        // The listener and adapter are bound on the first load (the adapter again on each rebuilt
        // view), so repeated loads reuse the same list and page counter.
        if (responseList == null) {
            responseList = new UserResponseList();
            responseList.setListener(responseListener);
            listView.setAdapter(adapter);
        }
        // Each call sends one request through the shared responseList, so the page fetched depends
        // on its current pn.
        responseList.getFansOrAttentionList(user.uid, apiKey);
    }

    private SimpleRequestListener responseListener = new SimpleRequestListener() {
        @Override
        public void onResponse(Object response) {
            pullToRefreshListView.onRefreshComplete();
            UserResponseList result = (UserResponseList) response;
            if (!"0".equalsIgnoreCase(result.error)) {
                ToastUtil.showReusableToast(getActivity(), result.errmsg);
            } else {
                // A pull-down result replaces the list, and a pull-up result is added after it.
                if (isRefreshing)
                    adapter.clearUsers();
                responseList.pn++;
                responseList.setUserList(result.getUserList());
                adapter.appendUsers(responseList.getUserList().getUsers());
                updateEmptyView();

            }
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            super.onErrorResponse(error);
            pullToRefreshListView.onRefreshComplete();
        }
    };

    // 下拉刷新
    @Override
    public void onPullDownToRefresh() {
        isRefreshing = true;
        loadData();
    }

    // 上拉加载
    @Override
    public void onPullUpToRefresh() {
        // When the total is positive and fits within rn, pull-up only closes the indicator without
        // a request. For example, total 12 with rn 20 stops, while total 0, or total 45 with rn
        // 20, loads again.
        if (responseList.getUserList().total > 0 && responseList.getUserList().total <= responseList.getUserList().rn)
            pullToRefreshListView.onRefreshComplete();
        else {
            isRefreshing = false;
            loadData();
        }
    }


}
