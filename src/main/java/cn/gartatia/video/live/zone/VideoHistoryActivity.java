/*
 * Lists the signed-in user's past broadcasts, with paging, editing and deletion. onCreate builds
 * the views and a Volley queue, then asks for the first page. Each request sends the current
 * account's uid, fuid and sig, a count of 20, and a before cursor taken from the last loaded room.
 * The mode passed to requestHistory decides whether a successful page replaces the adapter's rooms
 * or is appended, and updateEmptyView then toggles the empty text, background and edit button. The
 * edit button flips the adapter's editMode between 0 and 1, and the delete button hands the
 * selected rooms to the adapter.
 */
package cn.gartatia.video.live.zone;

import android.annotation.SuppressLint;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.gartatia.video.live.R;
import cn.gartatia.video.live.account.AccountManager;
import cn.gartatia.video.live.adapter.HistoryRoomAdapter2;
import cn.gartatia.video.live.api.APIKey;
import cn.gartatia.video.live.api.UrlBuilder;
import cn.gartatia.video.live.config.AppConfig;
import cn.gartatia.video.live.http.GsonRequest;
import cn.gartatia.video.live.login.SimpleRequestListener;
import cn.gartatia.video.live.model.BaseResponseList;
import cn.gartatia.video.live.pulltorefresh.PullToRefreshBase;
import cn.gartatia.video.live.pulltorefresh.PullToRefreshListView;
import cn.gartatia.video.live.util.ToastUtil;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;

/**
 * FileName : VideoHistoryActivity.java
 **/
@SuppressLint("InflateParams")
public class VideoHistoryActivity extends FragmentActivity implements View.OnClickListener, PullToRefreshBase.c{
    private PullToRefreshListView pullToRefreshListView;
    private ListView listView;
    private HistoryRoomAdapter2 historyAdapter;

    private Button editButton;

    /**
     * Created in onCreate after initViews; every history request is added to it.
     */
    private RequestQueue requestQueue;
    /**
     * Holds only the latest request, because each requestHistory call overwrites it.
     */
    private GsonRequest<BaseResponseList> request;
    private RelativeLayout uploadingLayout;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_history_video);
        initViews();
        requestQueue = Volley.newRequestQueue(this);
        requestHistory(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();

    }

    protected void initViews() {
        ((TextView)findViewById(R.id.head_title)).setText("我的直播");
        findViewById(R.id.head_back).setOnClickListener(this);

         editButton = (Button) findViewById(R.id.head_right);
        // Stays hidden until updateEmptyView finds at least one room.
        editButton.setVisibility(View.GONE);
        editButton.setText("编辑");
        editButton.setOnClickListener(this);

        findViewById(R.id.list_delete_btn).setOnClickListener(this);

        uploadingLayout = (RelativeLayout) findViewById(R.id.rl_uploading);

        pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.public_items_listview);
        // Only pull-up gestures are enabled. The first load in onCreate still passes the pull-down
        // mode so that its result replaces the list.
        pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_UP_TO_REFRESH);
        pullToRefreshListView.setOnRefreshListener(this);

        listView = pullToRefreshListView.getRefreshableView();
        historyAdapter = new HistoryRoomAdapter2(this);
        listView.setAdapter(historyAdapter);
        // The adapter itself handles row taps.
        listView.setOnItemClickListener(historyAdapter);
    }

    private void requestHistory(final PullToRefreshBase.Mode mode){
        Uri.Builder builder = Uri.parse(AppConfig.getApiUrl(APIKey.APIKey_GetUserShow)).buildUpon();
        builder.appendQueryParameter("uid", AccountManager.getAccount().uid);
        builder.appendQueryParameter("fuid", AccountManager.getAccount().uid);
        builder.appendQueryParameter("sig", AccountManager.getAccount().sig);
        builder.appendQueryParameter("count", "20");
        // With no rooms loaded the cursor is "0". Otherwise it is the showid of the last room:
        // after rooms A to T, the next request sends T's showid as before.
        if (historyAdapter.rooms.size() == 0)
            builder.appendQueryParameter("before", "0");
        else
            builder.appendQueryParameter("before", historyAdapter.rooms.get(historyAdapter.rooms.size() - 1).showid);
        request = new GsonRequest<>(Request.Method.GET,
                UrlBuilder.encodeUri(builder), BaseResponseList.class,
                null, new SimpleRequestListener() {
                    @Override
                    public void onResponse(Object response) {
                        BaseResponseList result = (BaseResponseList) response;
                        // The indicator and the uploading overlay are hidden before the error code
                        // is checked, so both close on success and on a server error alike.
                        pullToRefreshListView.onRefreshComplete();
                        uploadingLayout.setVisibility(View.GONE);

                        if (!"0".equalsIgnoreCase(result.error))
                            ToastUtil.showReusableToast(VideoHistoryActivity.this, result.errmsg);
                        else {
                            // Pull-down replaces the adapter's rooms with this page, and pull-up
                            // appends the page after them.
                            switch (mode) {
                                case PULL_DOWN_TO_REFRESH:
                                    historyAdapter.setRooms(result.getRoomsList().getItems());
                                    break;
                                case PULL_UP_TO_REFRESH:
                                    historyAdapter.addRooms(result.getRoomsList().getItems());
                                    break;
                            }
                            updateEmptyView();
                        }
                    }
                }, new SimpleRequestListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The error path closes the same indicator and overlay as the success path, so
                // neither stays visible after a failed request.
                pullToRefreshListView.onRefreshComplete();
                super.onErrorResponse(error);
                uploadingLayout.setVisibility(View.GONE);
            }
        }
        );

        requestQueue.add(request);
    }


    /**
     * Any exception while updating the views is swallowed, leaving the previous state on screen.
     */
    private void updateEmptyView() {
        try {
            if (pullToRefreshListView != null) {
                // An empty adapter shows the no-result text on the all_bg_color background and
                // hides edit; a non-empty one shows edit on a white background.
                if (historyAdapter.getCount() == 0) {
                    findViewById(R.id.list_no_result).setVisibility(View.VISIBLE);
                    pullToRefreshListView.setBackgroundColor(getResources().getColor(R.color.all_bg_color));
                    editButton.setVisibility(View.GONE);
                } else {
                    editButton.setVisibility(View.VISIBLE);
                    findViewById(R.id.list_no_result).setVisibility(View.GONE);
                    pullToRefreshListView.setBackgroundColor(getResources().getColor(R.color.white));
                }
            }
        } catch (Exception ignore) {
        }
    }

    // 下拉刷新
    @Override
    public void onPullDownToRefresh() {
        requestHistory(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
    }

    @Override
    public void onPullUpToRefresh() {
        requestHistory(PullToRefreshBase.Mode.PULL_UP_TO_REFRESH);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.head_back:
                finish();
                break;
            case R.id.head_right:
                // editMode 1 means editing. Pressing again returns it to 0, restores the label and
                // hides the delete button, and notifyDataSetChanged then redraws the rows for the
                // new mode.
                if (historyAdapter.editMode == 1) {
                    editButton.setText("编辑");
                    historyAdapter.editMode = 0;
                    findViewById(R.id.list_delete_btn).setVisibility(View.GONE);
                } else {
                    editButton.setText("取消");
                    historyAdapter.editMode = 1;
                    findViewById(R.id.list_delete_btn).setVisibility(View.VISIBLE);
                }
                historyAdapter.notifyDataSetChanged();
                break;
            case R.id.list_delete_btn:
                // Deleting the selected rooms is left entirely to the adapter.
                historyAdapter.deleteSelected();
                break;
        }
    }
}
