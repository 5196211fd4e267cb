/*
 * Shows a home-page list of live rooms, either as a grid with a header of four billboard links or
 * as a list with an optional banner header, depending on apiKey. Views are built once in onCreate
 * and reused by onCreateView. Data flows from loadData or loadMore through requestData, whose
 * Volley response replaces, appends to, or patches the active adapter's rooms according to the
 * Mode it was called with. While resumed, a handler loop patches rooms in place, and a broadcast
 * receiver registered for the fragment's lifetime triggers a full pull-down reload.
 */
package cn.gartatia.video.live.main;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import cn.gartatia.video.live.R;
import cn.gartatia.video.live.account.AccountManager;
import cn.gartatia.video.live.adapter.BannerAdapter;
import cn.gartatia.video.live.adapter.RoomListAdapter;
import cn.gartatia.video.live.api.APIKey;
import cn.gartatia.video.live.api.UrlBuilder;
import cn.gartatia.video.live.config.AppConfig;
import cn.gartatia.video.live.http.GsonRequest;
import cn.gartatia.video.live.login.SimpleRequestListener;
import cn.gartatia.video.live.model.BannerResponse;
import cn.gartatia.video.live.model.BannerResponseResult;
import cn.gartatia.video.live.model.BaseResponseList;
import cn.gartatia.video.live.model.Room;
import cn.gartatia.video.live.pulltorefresh.GridViewWithHeaderAndFooter;
import cn.gartatia.video.live.pulltorefresh.PullToRefreshBase;
import cn.gartatia.video.live.pulltorefresh.PullToRefreshBase.Mode;
import cn.gartatia.video.live.pulltorefresh.PullToRefreshGridViewWithHeaderAndFooter;
import cn.gartatia.video.live.pulltorefresh.PullToRefreshListView;
import cn.gartatia.video.live.util.ToastUtil;
import cn.gartatia.video.live.widget.AutoSlideGallery;
import cn.gartatia.video.live.widget.FlowIndicator;

import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 首页直播列表Fragment
 */
@SuppressLint("InflateParams")
public class VideoNewFragment extends Fragment
        implements View.OnClickListener, PullToRefreshBase.OnRefreshListener {
    private final String logTag = VideoNewFragment.class.getName();

    /**
     * Inflated in onCreate with no parent and returned by every onCreateView call, so the fragment
     * keeps its views and adapters across view re-creation.
     */
    private ViewGroup rootView;
    /**
     * Public so the pull-down mode can be set on it from outside onCreate as well, as the receiver
     * below does.
     */
    public PullToRefreshListView pullListView;
    private ListView listView;
    private PullToRefreshGridViewWithHeaderAndFooter pullGridView;
    private GridViewWithHeaderAndFooter gridView;
    private View advHeadView;
    private View footerView;
    private View headerView;
    private RoomListAdapter liveAdapter;
    /**
     * Only one of the two adapters is created, chosen by apiKey in initViews, so code reaches
     * either one only after checking the same apiKey.
     */
    private VideoGridAdapter newShowAdapter;
    private GsonRequest<BaseResponseList> request;
    private RequestQueue requestQueue;
    private RelativeLayout uploadingView;
    /**
     * Defaults to GetNewShow and is never reassigned in this class; it picks the grid or list
     * layout, the endpoints and the query parameters.
     */
    private APIKey apiKey = APIKey.APIKey_GetNewShow;

    private Handler handler;
    /**
     * Gates the auto-refresh loop and is set after the loop check in onResume, so only the first
     * resume after a pause starts a new loop.
     */
    private boolean resumed;

    public ShouyeBroadcastReceiver shouyeReceiver;

    /*--banner--*/
    private View bannerLayout;
    private AutoSlideGallery bannerGallery;
    private BannerAdapter bannerAdapter;
    /**
     * Stays 0 until showBanner receives data, so the indicator starts with a count of 0.
     */
    private int bannerCount;
    private FlowIndicator indicator;

    /**
     * No arguments bundle is set, so the fragment runs with the default apiKey.
     */
    public static VideoNewFragment newInstance() {
        VideoNewFragment f = new VideoNewFragment();
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflating here instead of in onCreateView requires the activity to be attached already,
        // which holds once onCreate runs.
        rootView = (ViewGroup) getActivity().getLayoutInflater().inflate(R.layout.fragment_video_recommend, null);

        initViews(rootView);

        registerShouyeReceiver(); // 初始化首页刷新Receiver
        // Created after initViews, but nothing in initViews uses the queue; the first request is
        // sent from onResume.
        requestQueue = Volley.newRequestQueue(getActivity());
        handler = new Handler();
    }

    @Override
    public void onResume() {
        super.onResume();
        // An empty adapter means nothing has loaded yet. On the first resume the count is 0, so a
        // full PULL_DOWN_TO_REFRESH load runs.
        int itemCount = APIKey.APIKey_GetNewShow.equals(apiKey) ? newShowAdapter.getCount() : liveAdapter.getCount();
        if (itemCount == 0) {
            loadData(Mode.PULL_DOWN_TO_REFRESH);
        } else if (!AccountManager.getAccount().isLogin() && APIKey.APIKey_GetAttention_LiveShow.equals(apiKey)) {
            refreshAttention();// 刷新关注列表
        }
        if (!resumed) {
            startAutoRefresh();
        }
        resumed = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        resumed = false;
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Each run schedules the next one only while resumed, so pausing ends the chain. onPause also
     * removes any pending run, so a resume never starts a second chain on top of an old one. The
     * interval is in seconds, so a value of 30 gives a 30000 ms delay.
     */
    private void startAutoRefresh() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (resumed) {
                    // NO_BOTH makes loadData use the Refresh_LiveShow endpoint, and the response
                    // goes through updateRooms, which patches rooms already listed rather than
                    // replacing the list.
                    loadData(Mode.NO_BOTH);
                    startAutoRefresh();
                }
            }
        }, AppConfig.frontpageRefreshInterval * 1000);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Returns the same view each time; onDestroyView detaches it from its old parent because
        // Android's ViewGroup.addView throws when a child already has a parent.
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterShouyeReceiver(); // 反注册Receiver
        // Stops dispatching queued requests. Pending auto-refresh ticks were already removed in
        // onPause.
        requestQueue.stop();
    }

    /**
     * 初始化Views
     */
    protected void initViews(ViewGroup rootView) {
        /*--初始化pullListView--*/
        pullListView = (PullToRefreshListView) rootView.findViewById(R.id.public_items_listview);
        pullListView.setOnRefreshListener(this);
        // BOTH enables pull-down, routed to onPullDownToRefresh and loadData, and pull-up, routed
        // to onPullUpToRefresh and loadMore.
        pullListView.setMode(Mode.BOTH);// 设置上拉下来
        listView = (ListView) pullListView.getRefreshableView();
        /*--初始化pullGridView--*/
        pullGridView = (PullToRefreshGridViewWithHeaderAndFooter) rootView.findViewById(R.id.public_items_gridview);
        pullGridView.setOnRefreshListener(this);
        pullGridView.setMode(Mode.BOTH);// 设置上拉下来
        gridView = (GridViewWithHeaderAndFooter) pullGridView.getRefreshableView();
        /*--添加顶部广告banner--*/
        if (APIKey.APIKey_GetLiveShow.equals(apiKey)) {
            addBannerHeader();
        }
        /*--1.listview内容--*/
        if (APIKey.APIKey_GetNewShow.equals(apiKey)) {
            pullListView.setVisibility(View.GONE);
            pullGridView.setVisibility(View.VISIBLE);
            headerView = getActivity().getLayoutInflater().inflate(R.layout.main_zuixin_head_view, null);
            // Wires the four billboard rows in the grid header to onClick before the header is
            // attached.
            setBillboardClickListeners();
            gridView.addHeaderView(headerView);
            newShowAdapter = new VideoGridAdapter(getActivity(), apiKey);
            gridView.setAdapter(newShowAdapter);
            // The adapter also handles item taps for its own rows.
            gridView.setOnItemClickListener(newShowAdapter);
        } else {
            pullListView.setVisibility(View.VISIBLE);
            pullGridView.setVisibility(View.GONE);
            liveAdapter = new RoomListAdapter(getActivity(), apiKey);
            listView.setAdapter(liveAdapter);
            listView.setOnItemClickListener(liveAdapter);
        }
        /*--2.添加底部footer--*/
        LayoutInflater inflater = getActivity().getLayoutInflater();
        footerView = inflater.inflate(R.layout.main_listview_foot, null);
        // The footer goes on the list view even in grid mode; updateEmptyView shows or hides it by
        // item count.
        listView.addFooterView(footerView);
        /*--3.初始化视图*/
        uploadingView = (RelativeLayout) rootView.findViewById(R.id.rl_uploading);
    }

    private void setBillboardClickListeners() {
        headerView.findViewById(R.id.rl_billboard_tophot).setOnClickListener(this);
        headerView.findViewById(R.id.rl_billboard_toprich).setOnClickListener(this);
        headerView.findViewById(R.id.rl_billboard_topcharm).setOnClickListener(this);
        headerView.findViewById(R.id.rl_billboard_toplevel).setOnClickListener(this);
    }

    /**
     * Builds a paging URL with the endpoint chosen by apiKey plus uid, sig, count=40 and a
     * "before" cursor taken from the last loaded room. The grid uses starttm and the list uses
     * showid. For example, a list whose last room has showid 123 requests before=123.
     */
    private void loadMore(final Mode mode) {
        Uri uri;
        if (APIKey.APIKey_GetAttention_LiveShow.equals(apiKey)) {
            uri = Uri.parse(AppConfig.getApiUrl(APIKey.APIKey_GetAttention_HistoryShow));
        } else if (APIKey.APIKey_GetNewShow.equals(apiKey)) {
            uri = Uri.parse(AppConfig.getApiUrl(APIKey.APIKey_GetNewShow));
        } else {
            uri = Uri.parse(AppConfig.getApiUrl(APIKey.APIKey_GetHistoryShow));
        }
        uri = uri.buildUpon()
                .appendQueryParameter("uid", AccountManager.getAccount().uid)
                .appendQueryParameter("sig", AccountManager.getAccount().sig)
                .appendQueryParameter("count", "40").build();
        if (APIKey.APIKey_GetNewShow.equals(apiKey)) {
            // With nothing loaded yet, the cursor starts at "0", the same value a full grid reload
            // sends.
            if (newShowAdapter.rooms.size() == 0) {
                uri = uri.buildUpon()
                        .appendQueryParameter("before", "0").build();
            } else {
                uri = uri
                        .buildUpon()
                        .appendQueryParameter("before",
                                newShowAdapter.rooms.get(newShowAdapter.rooms.size() - 1).starttm).build();
            }
        } else {
            if (liveAdapter.rooms.size() == 0) {
                uri = uri.buildUpon()
                        .appendQueryParameter("before", "0").build();
            } else {
                uri = uri
                        .buildUpon()
                        .appendQueryParameter("before",
                                liveAdapter.rooms.get(liveAdapter.rooms.size() - 1).showid).build();
            }
        }
        requestData(mode, uri);
    }

    /**
     * Picks the endpoint and parameters for a full load or an in-place refresh. NO_BOTH overrides
     * the apiKey choice. With the default key, a pull-down request carries uid, sig, before=0 and
     * count=50, while a NO_BOTH request to Refresh_LiveShow carries only uid and sig.
     */
    public void loadData(final Mode mode) {
        Uri uri;
        if (mode == Mode.NO_BOTH) {
            uri = Uri.parse(AppConfig.getApiUrl(APIKey.APIKey_Refresh_LiveShow));
        } else if (APIKey.APIKey_GetAttention_LiveShow.equals(apiKey)) {
            uri = Uri.parse(AppConfig.getApiUrl(APIKey.APIKey_GetAttention_LiveShow));
        } else if (APIKey.APIKey_GetLiveShow.equals(apiKey)) {
            uri = Uri.parse(AppConfig.getApiUrl(APIKey.APIKey_GetLiveShow));
        } else if (APIKey.APIKey_GetNewShow.equals(apiKey)) {
            uri = Uri.parse(AppConfig.getApiUrl(APIKey.APIKey_GetNewShow));
        } else {
            uri = Uri.parse(AppConfig.getApiUrl(APIKey.APIKey_GetLiveShow));
        }

        uri = uri.buildUpon()
                .appendQueryParameter("uid", AccountManager.getAccount().uid)
                .appendQueryParameter("sig", AccountManager.getAccount().sig).build();
        if (mode == Mode.PULL_DOWN_TO_REFRESH) {
            if (APIKey.APIKey_GetNewShow.equals(apiKey)) {
                uri = uri.buildUpon()
                        .appendQueryParameter("before", "0")
                        .appendQueryParameter("count", "50").build();
            }
        }
        // hiscnt is added in every mode for these two keys: 40 for the attention list and 20 for
        // the live list.
        if (APIKey.APIKey_GetAttention_LiveShow.equals(apiKey)) {
            uri = uri.buildUpon()
                    .appendQueryParameter("hiscnt", "40").build();
        } else if (APIKey.APIKey_GetLiveShow.equals(apiKey)) {
            uri = uri.buildUpon()
                    .appendQueryParameter("hiscnt", "20").build();
        }
        requestData(mode, uri);
    }

    private void requestData(final Mode mode, Uri uri) {
        try {
            // The request is kept in a field, and both callbacks below read mode and apiKey when
            // they fire, not when the request is built.
            request = new GsonRequest<BaseResponseList>(Method.GET, UrlBuilder.encodeUri(uri.buildUpon()), BaseResponseList.class,
                    null, new SimpleRequestListener() {
                @Override
                public void onResponse(Object o) {
                    BaseResponseList roomList = (BaseResponseList) o;
                    // Both pull views are told the refresh ended, since both were set up in
                    // initViews even though only one is visible.
                    if (pullListView != null) {
                        pullListView.onRefreshComplete();
                    }
                    if (pullGridView != null) {
                        pullGridView.onRefreshComplete();
                    }
                    // The loading overlay is hidden on any response, whether or not the server
                    // reports an error.
                    uploadingView.setVisibility(View.GONE);
                    // An error field equal to "0" means success. Any other value shows errmsg in a
                    // toast and leaves the rooms unchanged.
                    if ("0".equalsIgnoreCase(roomList.error)) {
                        switch (mode) {
                            case PULL_DOWN_TO_REFRESH:
                                // 第一次加载和下拉动重刷
                                if (APIKey.APIKey_GetNewShow.equals(apiKey)) {
                                    // The grid adapter is set again before its rooms are replaced,
                                    // the same step the broadcast receiver takes before a reload.
                                    gridView.setAdapter(newShowAdapter);
                                    newShowAdapter.setRooms(roomList.getRoomsList().getItems());
                                } else {
                                    liveAdapter.setRooms(roomList.getRoomsList().getItems());
                                }
                                break;
                            case PULL_UP_TO_REFRESH:
                                // 上拉动重刷
                                if (APIKey.APIKey_GetNewShow.equals(apiKey)) {
                                    // Appends the next page after the rooms already shown,
                                    // matching the "before" cursor sent by loadMore.
                                    newShowAdapter.addRooms(roomList.getRoomsList().getItems());
                                } else {
                                    liveAdapter.addRooms(roomList.getRoomsList().getItems());
                                }
                                break;
                            case NO_BOTH:
                                updateRooms(roomList.getRoomsList().getItems());
                                break;
                            default:
                                break;
                        }
                        // Empty-state views are updated only after a successful response, so an
                        // error keeps the current placeholder state.
                        updateEmptyView();
                    } else {
                        ToastUtil.showReusableToast(getActivity(), roomList.errmsg);
                    }
                }
            }, new SimpleRequestListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    if (pullListView != null) {
                        pullListView.onRefreshComplete();
                    }
                    if (pullGridView != null) {
                        pullGridView.onRefreshComplete();
                    }
                    super.onErrorResponse(error);
                    uploadingView.setVisibility(View.GONE);
                }
            });
            requestQueue.add(request);
        } catch (Exception e) {
            e.printStackTrace();
            if(uploadingView != null)
            {
                uploadingView.setVisibility(View.GONE);
            }
            if(pullListView != null)
            {
                pullListView.onRefreshComplete();
            }
            if(pullGridView != null)
            {
                pullGridView.onRefreshComplete();
            }
        }
    }

    /**
     * Replaces listed rooms whose room key appears in the response and drops response rooms not
     * already listed, so length and order stay the same. For example, list [A, B] with response
     * [B', C] becomes [A, B']. If the response repeats a key, the later entry wins.
     */
    private void updateRooms(List<Room> rooms) {
        Map<String, Room> roomsMap = new HashMap<String, Room>();
        for (Room room : rooms) {
            roomsMap.put(room.room, room);
        }
        if (APIKey.APIKey_GetNewShow.equals(apiKey)) {
            for (int i = 0; i < newShowAdapter.rooms.size(); i++) {
                Room room = newShowAdapter.rooms.get(i);
                if (roomsMap.containsKey(room.room)) {
                    newShowAdapter.rooms.set(i, roomsMap.get(room.room));
                }
            }
            newShowAdapter.notifyDataSetChanged();
        } else {
            for (int i = 0; i < liveAdapter.rooms.size(); i++) {
                Room room = liveAdapter.rooms.get(i);
                if (roomsMap.containsKey(room.room)) {
                    liveAdapter.rooms.set(i, roomsMap.get(room.room));
                }
            }
            liveAdapter.notifyDataSetChanged();
        }
    }

    public void refreshAttention() {
        if (liveAdapter != null) {
            liveAdapter.clearRooms();
        }
    }

    /**
     * Any exception is discarded, which can leave the placeholders, background and footer partly
     * updated. Nothing runs when pullListView is null.
     */
    private void updateEmptyView() {
        try {
            if (pullListView != null) {
                int itemCount = APIKey.APIKey_GetNewShow.equals(apiKey) ? newShowAdapter.getCount() : liveAdapter.getCount();
                if (itemCount == 0) {
                    // The attention list has its own empty placeholder, and all other lists share
                    // list_no_result. The non-empty branch hides both.
                    if (APIKey.APIKey_GetAttention_LiveShow.equals(apiKey)) {
                        rootView.findViewById(R.id.list_no_attention).setVisibility(View.VISIBLE);
                    } else {
                        rootView.findViewById(R.id.list_no_result).setVisibility(View.VISIBLE);
                    }
                    pullListView.setBackgroundColor(getActivity().getResources()
                            .getColor(R.color.all_bg_color));
                    footerView.setVisibility(View.GONE);
                } else {
                    rootView.findViewById(R.id.list_no_result).setVisibility(View.GONE);
                    rootView.findViewById(R.id.list_no_attention).setVisibility(View.GONE);
                    pullListView.setBackgroundColor(getActivity().getResources()
                            .getColor(R.color.white));
                    footerView.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception e) {
            // 忽略异常
        }
    }

    /**
     * pullToRefresh刷新功能回调
     */
    @Override
    public void onPullDownToRefresh() {
        // Pull-down reloads from the start.
        loadData(Mode.PULL_DOWN_TO_REFRESH);
    }

    /**
     * pullToRefresh刷新功能回调
     */
    @Override
    public void onPullUpToRefresh() {
        // Pull-up fetches the page after the last loaded room.
        loadMore(Mode.PULL_UP_TO_REFRESH);
    }

    /**
     * 顶部广告banner图片
     */
    public void addBannerHeader() {
        // initViews calls this before listView.setAdapter, the order that older ListView versions
        // require for header views.
        advHeadView = LayoutInflater.from(getActivity()).inflate(R.layout.public_adv_head, null);
        initBanner(advHeadView);
        listView.addHeaderView(advHeadView);
        // The request is asynchronous; the banner layout stays hidden until showBanner gets a
        // non-empty list.
        loadBanner();
    }

    private void loadBanner() {
        BannerResponse bannerRsp = new BannerResponse();
        bannerRsp.setListener(new SimpleRequestListener() {
            @Override
            public void onResponse(Object o) {
                BannerResponse bannerResponse = (BannerResponse) o;
                showBanner(bannerResponse.result);
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                // 获取失败, 不显示banner
                super.onErrorResponse(error);
            }
        });
        bannerRsp.getBanner();
    }

    private void showBanner(BannerResponseResult bannerResult) {
        // A null result or an empty list hides the whole banner area.
        if (bannerResult == null || bannerResult.page_list.size() == 0) {
            bannerLayout.setVisibility(View.GONE);
            return;
        }
        bannerLayout.setVisibility(View.VISIBLE);
        bannerAdapter.clearItems();
        bannerAdapter.addItems(bannerResult.page_list);
        // A single banner neither auto-slides nor shows the indicator. For example, three banners
        // turn auto-slide on and give a visible indicator with a count of 3.
        if (bannerResult.page_list.size() == 1) {
            bannerGallery.setAutoSlide(false);
        } else {
            bannerGallery.setAutoSlide(true);
        }
        bannerGallery.stopAutoSlide();
        bannerGallery.startAutoSlide();
        bannerCount = bannerResult.page_list.size();
        if (bannerCount == 1) {
            indicator.setVisibility(View.GONE);
        } else {
            indicator.setVisibility(View.VISIBLE);
        }
        indicator.setCount(bannerCount);
    }

    private void initBanner(View advHeadView) {
        bannerLayout = advHeadView.findViewById(R.id.headbanner_top_layout);
        bannerLayout.setVisibility(View.GONE);
        bannerGallery = (AutoSlideGallery) advHeadView.findViewById(R.id.advs_gallery);
        bannerGallery.setDelay(4000L);
        bannerGallery.setAutoSlide(true);
        bannerGallery.setCanOnTouchEvent(true);
        // 隐藏banner圆点
        advHeadView.findViewById(R.id.advs_pos_fi).setVisibility(View.GONE);
        // The line above hides the indicator here; showBanner makes it visible when there is more
        // than one banner and sets its count.
        indicator = (FlowIndicator) advHeadView.findViewById(R.id.advs_pos_fi);
        indicator.setCount(bannerCount);
        bannerAdapter = new BannerAdapter(getActivity(), 640, 210);
        bannerAdapter.setInfinite(true);
        bannerAdapter.setClickEnabled(true);
        bannerGallery.setAdapter(bannerAdapter);
        bannerGallery.setOnItemClickListener(bannerAdapter);
        bannerGallery.setOnItemSelectedListener(new ItemSelectedListener());
    }

    private class ItemSelectedListener implements AdapterView.OnItemSelectedListener {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // Guards the modulo below, because taking a remainder by zero item count would throw
            // ArithmeticException.
            if (bannerAdapter.getItems().size() != 0) {
                // The position is reduced by the item count so the dot stays in range. For
                // example, with 3 banners, position 7 selects dot 1.
                indicator.setSeletion(position % bannerAdapter.getItems().size());
            } else {
                indicator.setSeletion(0);
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }

    }


    @Override
    public void onClick(View v) {
        // Only the four billboard rows from the grid header register this listener; any other id
        // is ignored.
        switch (v.getId()) {
            case R.id.rl_billboard_tophot:
                BillboardTopHotActivity.start(getActivity());
                break;
            case R.id.rl_billboard_toprich:
                BillboardTopRichActivity.start(getActivity());
                break;
            case R.id.rl_billboard_topcharm:
                BillboardTopCharmActivity.start(getActivity());
                break;
            case R.id.rl_billboard_toplevel:
                BillboardTopLevelActivity.start(getActivity());
                break;
        }
    }

    /**
     * Called from onCreate and paired with unregisterShouyeReceiver in onDestroy, both on the host
     * activity. The maximum priority affects only ordered broadcasts.
     */
    public void registerShouyeReceiver(){
        shouyeReceiver = new ShouyeBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.setPriority(Integer.MAX_VALUE);
        intentFilter.addAction("action_shouye_refresh");
        getActivity().registerReceiver(shouyeReceiver, intentFilter);
    }

    public void unregisterShouyeReceiver(){
        // The null check and reset let a second call do nothing instead of unregistering twice.
        if(shouyeReceiver != null){
            getActivity().unregisterReceiver(shouyeReceiver);
            shouyeReceiver = null;
        }
    }

    /**
     * 首页刷新功能Receiver
     */
    public class ShouyeBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, Intent intent) {
            String action = intent.getAction();
            // The action is compared ignoring case.
            if ("action_shouye_refresh".equalsIgnoreCase(action)) {
                // Both pull views, including the hidden one, are put into pull-down refreshing
                // state so their indicators match the reload below.
                if(pullListView != null){
                    pullListView.currentMode = Mode.PULL_DOWN_TO_REFRESH;
                    pullListView.setRefreshing(true);
                }
                if(pullGridView != null){
                    // 先重新设置adapter
                    gridView.setAdapter(newShowAdapter);
                    pullGridView.currentMode = Mode.PULL_DOWN_TO_REFRESH;
                    pullGridView.setRefreshing(true);
                }
                // This handler is separate from the field, so onPause does not cancel it, and the
                // load runs 500 ms after the broadcast.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // A full reload, so the response replaces the rooms instead of patching
                        // them.
                        loadData(Mode.PULL_DOWN_TO_REFRESH);
                    }
                }, 500);
            }
        }
    };

}
