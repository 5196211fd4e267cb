/*
 * Lists the join applications for one family in a pull-to-refresh list and opens the details
 * screen for a tapped entry. The constructor wires the views and fetches the first page. Each
 * pull-up fetches the page at the current counter and appends its users to FamilyBegAdapter. The
 * counter is shared between requests and moves forward only when a successful response holds at
 * least one application, so an empty or failed page is requested again on the next pull-up.
 * Pulling down makes no request.
 */
package cn.gartatia.video.live.family.presenter;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.gartatia.video.live.R;
import cn.gartatia.video.live.family.FamilyBegDetailsActivity;
import cn.gartatia.video.live.family.adapter.FamilyBegAdapter;
import cn.gartatia.video.live.login.SimpleRequestListener;
import cn.gartatia.video.live.model.FamilyBegResponce;
import cn.gartatia.video.live.model.User;
import cn.gartatia.video.live.pulltorefresh.PullToRefreshBase;
import cn.gartatia.video.live.pulltorefresh.PullToRefreshListView;
import cn.gartatia.video.live.util.ToastUtil;

import com.android.volley.VolleyError;

public class FamilyBegListPresenter implements View.OnClickListener, AdapterView.OnItemClickListener,
        PullToRefreshBase.c  {

    private Activity             activity;
    private PullToRefreshListView pullRefreshList;
    private ListView listView;
    private FamilyBegAdapter adapter;
    /**
     * Zero-based page index sent with each request. It advances only after a successful, non-empty
     * page.
     */
    private int    page            = 0;
    /**
     * Number of applications asked for per request.
     */
    private int    pageSize        = 30;
    private String familyId;
    private FamilyBegListContract.UserListBackCallback  callback;

    public FamilyBegListPresenter(FamilyBegListContract.UserListBackCallback callback,
                                  Activity activity,
                                  String familyId) {
        this.callback = callback;
        this.activity = activity;
        this.familyId = familyId;

        initViews();
        loadBegList();
    }

    private void initViews() {
        activity.findViewById(R.id.head_back).setOnClickListener(this);
        pullRefreshList = (PullToRefreshListView) activity.findViewById(R.id.public_items_listview);
        pullRefreshList = (PullToRefreshListView) activity.findViewById(R.id.public_items_listview);
        // Both pull directions are enabled. This presenter is the refresh listener and handles the
        // two pull methods at the bottom of the class.
        pullRefreshList.setMode(PullToRefreshBase.Mode.BOTH);
        pullRefreshList.setOnRefreshListener(this);

        listView = pullRefreshList.getRefreshableView();
        adapter = new FamilyBegAdapter(activity);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(this);
    }

    private void loadBegList() {
        FamilyBegResponce.getFamilyBegList(page, pageSize, familyId, new SimpleRequestListener() {
            @Override
            public void onResponse(Object response) {
                super.onResponse(response);
                pullRefreshList.i();
                FamilyBegResponce familyBegResponce = (FamilyBegResponce) response;
                // On a server error the page counter stays put, so the next pull-up asks for the
                // same page.
                if (!"0".equalsIgnoreCase(familyBegResponce.error)) {
                    ToastUtil.showReusableToast(activity, familyBegResponce.errmsg);
                    return;
                }
                // Rows are appended and never replaced in this presenter, so they pile up across
                // pull-ups.
                adapter.appendUsers(familyBegResponce.result.application);
                if (familyBegResponce.result.application.size() > 0) {
                    page++;
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
                pullRefreshList.i();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.head_back:
                callback.onBack();
                break;
        }
    }

    /**
     * Example: the first data row arrives as position 1 and reads users index 0. A null entry at
     * that index is ignored.
     */
    @Override
    public void onItemClick(AdapterView<?> parent,
                            View view,
                            int position,
                            long id) {
        // position is offset by the pull-to-refresh header row
        User user = adapter.users.get(position - 1);
        if (user == null) return;
        FamilyBegDetailsActivity.start(activity, user);
    }

    @Override
    public void onPullDownToRefresh() {
        pullRefreshList.i();
    }

    @Override
    public void onPullUpToRefresh() {
        // Each pull-up requests the page held in the counter at the moment of the call.
        loadBegList();
    }

}
