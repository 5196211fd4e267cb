/*
 * Shows either a list of live rooms or, for the new-show key, a grid of videos, and keeps it
 * current through pull gestures, a timed refresh and a broadcast. The view tree is inflated once
 * in onCreate and reused by onCreateView. The value of apiKey decides at bind time which container
 * is visible, which adapter exists, and which endpoints requestRooms and requestOlderRooms build.
 * Every load goes through sendRequest, whose response listener replaces, appends or merges rooms
 * according to the mode it was handed, then updates the empty-state views. For the live-show key a
 * banner header is loaded separately and cycled by an auto-sliding gallery with a dot indicator.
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
import cn.gartatia.video.live.pulltorefresh.PullToRefreshGridViewWithHeaderAndFooter;
import cn.gartatia.video.live.pulltorefresh.PullToRefreshListView;
import cn.gartatia.video.live.util.ToastUtil;
import cn.gartatia.video.live.widget.AutoSlideGallery;
import cn.gartatia.video.live.widget.FlowIndicator;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The two onPull overrides and onClick near the end are the callbacks that bindViews and
 * addBillboardClickListeners register on the pull containers and header tiles.
 */
@SuppressLint("InflateParams")
public class VideoRecommendFragment extends Fragment implements
        View.OnClickListener, PullToRefreshBase.c {

    /**
     * List-mode pull container, assigned in bindViews; the response, error and broadcast paths
     * check it for null before using it.
     */
    public PullToRefreshListView pullListView;

    /**
     * Feed selector compared against APIKey constants throughout. A value matching none of them
     * gets list mode, the live-show endpoint for requestRooms and the general history endpoint for
     * older pages.
     */
    private APIKey apiKey;
    private final String className = VideoRecommendFragment.class.getName();
    private ViewGroup rootView;
    /**
     * Only the adapter for the mode chosen in bindViews is created. onResume, requestOlderRooms,
     * sendRequest, mergeRooms and updateEmptyState pick between the two with the same apiKey test,
     * so the other one is never read there.
     */
    private RoomListAdapter liveAdapter;
    private VideoGridAdapter newShowAdapter;
    /**
     * Created in onCreate and stopped in onDestroy.
     */
    private RequestQueue requestQueue;
    private GsonRequest<BaseResponseList> recommendRequest;
    /**
     * Loading overlay, hidden on every outcome of sendRequest: response, error or exception.
     */
    private RelativeLayout uploadingLayout;
    private View footerView;
    private View advHeadView;
    private View newShowHeadView;
    private ListView listView;
    /**
     * Carries only the auto-refresh chain, so onPause can clear it wholesale.
     */
    private Handler handler;

    /**
     * True between onResume and onPause. It tells onResume whether a refresh chain is already
     * running and tells each chain run whether to continue.
     */
    private boolean visible;

    // 广告Banner视图
    private View bannerLayout;
    // 自动广告Banner
    private AutoSlideGallery bannerGallery;
    // 广告数据视图
    private BannerAdapter bannerAdapter;
    // 广告个数
    private int bannerPageCount;
    // 广告位指示器
    private FlowIndicator bannerIndicator;

    private PullToRefreshGridViewWithHeaderAndFooter pullGridView;
    private GridViewWithHeaderAndFooter gridView;

    // 新显示列表
    private static final int PAGE_SIZE = 50;

    /**
     * Set by registerRefreshReceiver and nulled by unregisterRefreshReceiver, so a second
     * unregister does nothing.
     */
    public ShouyeBroadcastReceiver refreshReceiver;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        // Inflated without a parent and kept for the fragment's whole life, so views and adapters
        // survive view destruction and recreation.
        rootView = (ViewGroup) getActivity().getLayoutInflater().inflate(
                R.layout.fragment_video_recommend, null);
        bindViews(rootView);

        // Registered here and removed in onDestroy, so the broadcast can start refreshes even
        // while the fragment is paused.
        registerRefreshReceiver();
        requestQueue = Volley.newRequestQueue(getActivity());

        this.handler = new Handler();
    }

    @Override
    public void onResume() {
        super.onResume();
        // An empty active adapter means nothing is loaded yet or it was cleared, so a full
        // pull-down load runs. Otherwise the rows are kept, and only the logged-out attention case
        // removes them.
        int cnt = APIKey.APIKey_GetNewShow.equals(apiKey) ? newShowAdapter
                .getCount() : liveAdapter.getCount();
        if (cnt == 0) {
            requestRooms(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
        } else {
            // With no logged-in account, rows already shown for the attention key are cleared;
            // updateEmptyState is not called here.
            if (!AccountManager.getAccount().isLogin()
                    && APIKey.APIKey_GetAttention_LiveShow.equals(apiKey)) {

                resetAdapter();
            }

        }

        // Starting a chain only on the change from hidden to visible keeps a single chain alive,
        // because a running chain keeps posting itself while visible stays true.
        if (!visible) {
            scheduleAutoRefresh();
        }

        visible = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        visible = false;
        // Passing null removes every pending callback and message on this handler, which ends the
        // chain even if its delay has not yet run out.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Repeating refresh: each run posts the next one. The chain ends at the first run that finds
     * visible false, and onPause removes any pending callback. The interval is in
     * seconds, e.g. 30 gives 30000 ms.
     */
    private void scheduleAutoRefresh() {
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                if (visible) {
                    // NO_BOTH makes requestRooms use the APIKey_Refresh_LiveShow endpoint and
                    // makes sendRequest take the merge branch. Shown rows are therefore updated in
                    // place and no rooms are added or removed.
                    requestRooms(PullToRefreshBase.Mode.NO_BOTH);
                    scheduleAutoRefresh();
                }
            }
        }, AppConfig.frontpageRefreshInterval * 1000);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The cached rootView is still attached to the old container. Detaching it lets the same
        // view be returned and added again by the next onCreateView.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (null != parent) {
            parent.removeView(rootView);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterRefreshReceiver();
        // Stops the dispatcher threads that Volley.newRequestQueue started, so requests still
        // queued are not delivered.
        requestQueue.stop();
    }

    /**
     * Runs from onCreate before any request, so apiKey must already hold its final value here. It
     * fixes the visible container, the banner header and the adapter type for the fragment's life.
     */
    protected void bindViews(ViewGroup rootView) {

        pullListView = (PullToRefreshListView) rootView
                .findViewById(R.id.public_items_listview);
        pullListView.setOnRefreshListener(this);
        // BOTH enables both gestures, which arrive at onPullDownToRefresh and onPullUpToRefresh.
        pullListView.setMode(PullToRefreshBase.Mode.BOTH);
        listView = (ListView) this.pullListView.getRefreshableView();

        pullGridView = (PullToRefreshGridViewWithHeaderAndFooter) rootView
                .findViewById(R.id.public_items_gridview);
        pullGridView.setOnRefreshListener(this);
        pullGridView.setMode(PullToRefreshBase.Mode.BOTH);
        gridView = (GridViewWithHeaderAndFooter) this.pullGridView.getRefreshableView();

        // The banner header exists only for the live-show key, so the banner fields stay null for
        // every other key.
        if (APIKey.APIKey_GetLiveShow.equals(apiKey)) {
            addBannerHeader();
        }

        if (APIKey.APIKey_GetNewShow.equals(apiKey)) // 最新视频列表
        {
            pullListView.setVisibility(View.GONE);
            pullGridView.setVisibility(View.VISIBLE);

            // 添加头部图片
            newShowHeadView = getActivity().getLayoutInflater().inflate(
                    R.layout.main_zuixin_head_view, null);
            addBillboardClickListeners();
            this.gridView.b(newShowHeadView);

            // The same adapter object also receives item clicks.
            newShowAdapter = new VideoGridAdapter(getActivity(), apiKey);
            gridView.setAdapter(newShowAdapter);
            gridView.setOnItemClickListener(newShowAdapter);
        } else {
            pullListView.setVisibility(View.VISIBLE);
            pullGridView.setVisibility(View.GONE);

            liveAdapter = new RoomListAdapter(getActivity(), apiKey);
            listView.setAdapter(liveAdapter);
            listView.setOnItemClickListener(liveAdapter);
        }

        // The footer is added to the list in both modes; updateEmptyState hides it while the
        // active adapter is empty.
        footerView = getActivity().getLayoutInflater().inflate(
                R.layout.main_listview_foot, null);
        listView.addFooterView(footerView);

        uploadingLayout = (RelativeLayout) rootView
                .findViewById(R.id.rl_uploading);
    }

    private void addBillboardClickListeners() {
        newShowHeadView.findViewById(R.id.rl_billboard_tophot)
                .setOnClickListener(this);
        newShowHeadView.findViewById(R.id.rl_billboard_toprich)
                .setOnClickListener(this);
        newShowHeadView.findViewById(R.id.rl_billboard_topcharm)
                .setOnClickListener(this);
        newShowHeadView.findViewById(R.id.rl_billboard_toplevel)
                .setOnClickListener(this);
    }

    /**
     * Builds the URL for a pull-up page of older rooms. The attention key uses the attention
     * history endpoint, the new-show key reuses its own endpoint, and any other key uses the
     * general history endpoint. The count is fixed at 40.
     */
    private void requestOlderRooms(final PullToRefreshBase.Mode mode) {
        // 创建api
        Uri uri = Uri
                .parse(APIKey.APIKey_GetAttention_LiveShow.equals(apiKey) ? AppConfig
                        .getApiUrl(APIKey.APIKey_GetAttention_HistoryShow)
                        : APIKey.APIKey_GetNewShow.equals(apiKey) ? AppConfig
                        .getApiUrl(APIKey.APIKey_GetNewShow) : AppConfig
                        .getApiUrl(APIKey.APIKey_GetHistoryShow));
        Uri.Builder builder = uri.buildUpon();
        builder.appendQueryParameter("uid", AccountManager.getAccount().uid);
        builder.appendQueryParameter("sig", AccountManager.getAccount().sig);
        builder.appendQueryParameter("count", "40");
        // The cursor sent as before is taken from the last shown row: starttm for the grid, showid
        // for the list, and "0" when nothing is shown. For example, a list whose last row has
        // showid 812 sends before=812.
        if (APIKey.APIKey_GetNewShow.equals(apiKey)) // 添加上一次返回值的最后一个
        {
            if (newShowAdapter.rooms.size() == 0) {
                builder.appendQueryParameter("before", "0");
            } else {
                builder.appendQueryParameter(
                        "before",
                        newShowAdapter.rooms.get(newShowAdapter.rooms.size() - 1).starttm);
            }
        } else {
            if (liveAdapter.rooms.size() == 0) {
                builder.appendQueryParameter("before", "0");
            } else {
                builder.appendQueryParameter(
                        "before",
                        liveAdapter.rooms.get(liveAdapter.rooms.size() - 1).showid);
            }

        }
        sendRequest(mode, builder);
    }

    public void requestRooms(final PullToRefreshBase.Mode mode) {
        // 创建api
        Uri uri = Uri
                .parse(mode == PullToRefreshBase.Mode.NO_BOTH ? AppConfig
                        .getApiUrl(APIKey.APIKey_Refresh_LiveShow)
                        : APIKey.APIKey_GetAttention_LiveShow.equals(apiKey) ? AppConfig
                        .getApiUrl(APIKey.APIKey_GetAttention_LiveShow)
                        : APIKey.APIKey_GetLiveShow.equals(apiKey) ? AppConfig
                        .getApiUrl(APIKey.APIKey_GetLiveShow)
                        : APIKey.APIKey_GetNewShow.equals(apiKey) ? AppConfig
                        .getApiUrl(APIKey.APIKey_GetNewShow) : AppConfig
                        .getApiUrl(APIKey.APIKey_GetLiveShow));
        Uri.Builder builder = uri.buildUpon();
        builder.appendQueryParameter("uid", AccountManager.getAccount().uid);
        builder.appendQueryParameter("sig", AccountManager.getAccount().sig);
        // Only a new-show pull-down carries explicit paging, before=0 with count=50. Other keys,
        // pull-up and NO_BOTH calls send neither parameter from here.
        if (mode == PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH
                && APIKey.APIKey_GetNewShow.equals(apiKey)) // 添加参数
        {
            builder.appendQueryParameter("before", "0");
            builder.appendQueryParameter("count", "" + PAGE_SIZE);
        }

        // hiscnt is 40 for the attention key and 20 for live shows, and it is sent in every mode,
        // including NO_BOTH. Other keys omit it.
        if (APIKey.APIKey_GetAttention_LiveShow.equals(apiKey)) {
            builder.appendQueryParameter("hiscnt", "" + 40);
        } else if (APIKey.APIKey_GetLiveShow.equals(apiKey)) {
            builder.appendQueryParameter("hiscnt", "" + 20);
        }

        sendRequest(mode, builder);
    }

    /**
     * Wraps the built URL in a GET GsonRequest parsed as BaseResponseList and enqueues it. The
     * mode passed through is captured by the listener and decides how the response changes the
     * adapter.
     */
    private void sendRequest(final PullToRefreshBase.Mode mode, Uri.Builder builder) {

        try {
            recommendRequest = new GsonRequest<BaseResponseList>(Request.Method.GET,
                    UrlBuilder.encodeUri(builder),
                    BaseResponseList.class,
                    null,
                    new SimpleRequestListener() {

                        @Override
                        public void onResponse(Object response) {

                            BaseResponseList recommendResponse = (BaseResponseList) response;

                            if (pullListView != null) {
                                pullListView.i(); // 停止刷新状态
                            }
                            if (pullGridView != null) {
                                pullGridView.i(); // 停止刷新状态
                            }

                            uploadingLayout.setVisibility(View.GONE);

                            // Only an error field equal to "0", ignoring case, counts as success.
                            // Any other value, null included, shows errmsg as a toast and leaves
                            // the adapter and empty state untouched.
                            if (!"0".equalsIgnoreCase(recommendResponse.error)) {
                                ToastUtil.showReusableToast(getActivity(),
                                        ((BaseResponseList) response).errmsg);

                            } else {
                                switch (mode) {

                                    // A pull-down replaces all rows of the active adapter with the
                                    // new items.
                                    case PULL_DOWN_TO_REFRESH:
                                        if (APIKey.APIKey_GetNewShow
                                                .equals(apiKey)) {
                                            gridView.setAdapter(newShowAdapter);
                                            newShowAdapter
                                                    .setRooms(recommendResponse
                                                            .getRoomsList()
                                                            .getItems());
                                        } else {
                                            liveAdapter
                                                    .setRooms(recommendResponse
                                                            .getRoomsList()
                                                            .getItems());
                                        }
                                        break;

                                    // A pull-up appends the page after the existing rows.
                                    case PULL_UP_TO_REFRESH:
                                        if (APIKey.APIKey_GetNewShow
                                                .equals(apiKey)) {
                                            newShowAdapter
                                                    .addRooms(recommendResponse
                                                            .getRoomsList()
                                                            .getItems());
                                        } else {
                                            liveAdapter
                                                    .addRooms(recommendResponse
                                                            .getRoomsList()
                                                            .getItems());
                                        }
                                        break;

                                    // The timed refresh only overwrites rows that are already
                                    // shown.
                                    case NO_BOTH:
                                        mergeRooms(recommendResponse
                                                .getRoomsList().getItems());
                                        break;
                                }

                                // Empty-state views change only after a successful response; the
                                // error and exception paths leave them as they were.
                                updateEmptyState();
                            }
                        }
                    },
                    new SimpleRequestListener() {

                        @Override
                        public void onErrorResponse(VolleyError error) {
                            if (pullListView != null) {
                                pullListView.i(); // 停止刷新状态
                            }
                            if (pullGridView != null) {
                                pullGridView.i(); // 停止刷新状态
                            }
                            super.onErrorResponse(error);
                            uploadingLayout.setVisibility(View.GONE);
                        }

                    });
            requestQueue.add(recommendRequest);
        } catch (Exception e) {
            e.printStackTrace();

            if (uploadingLayout != null) {
                uploadingLayout.setVisibility(View.GONE);
            }
            if (pullListView != null) {
                pullListView.i(); // 停止刷新状态
            }
            if (pullGridView != null) {
                pullGridView.i(); // 停止刷新状态
            }
        }

    }

    /**
     * Replaces shown rows with fresh copies matched by room.room. Incoming rooms that are not
     * shown are dropped, and shown rooms missing from the response stay. For example, shown A,B
     * plus received A',C gives A',B. If two incoming rooms share a key, the later one wins in the
     * map.
     */
    private void mergeRooms(List<Room> rooms) {
        Map<String, Room> mappedRooms = new HashMap<String, Room>();

        for (Room room : rooms) {
            mappedRooms.put(room.room, room);
        }

        if (APIKey.APIKey_GetNewShow.equals(apiKey)) {
            for (int i = 0; i < newShowAdapter.rooms.size(); ++i) {
                Room room = newShowAdapter.rooms.get(i);
                if (mappedRooms.containsKey(room.room)) {
                    newShowAdapter.rooms.set(i, mappedRooms.get(room.room));
                }
            }

            newShowAdapter.notifyDataSetChanged();
        } else {
            for (int i = 0; i < liveAdapter.rooms.size(); ++i) {
                Room room = liveAdapter.rooms.get(i);
                if (mappedRooms.containsKey(room.room)) {
                    liveAdapter.rooms.set(i, mappedRooms.get(room.room));
                }
            }

            liveAdapter.notifyDataSetChanged();
        }

    }

    /**
     * Clears only the list adapter; the grid adapter is never cleared here.
     */
    public void resetAdapter() {
        if (liveAdapter != null) {
            liveAdapter.clearRooms();
        }
    }

    /**
     * Does nothing when pullListView is null. Any exception, such as one from getActivity()
     * returning null, is swallowed so it cannot escape a response callback.
     */
    private void updateEmptyState() {
        try {
            if (this.pullListView != null) {
                int cnt = APIKey.APIKey_GetNewShow.equals(apiKey) ? newShowAdapter
                        .getCount() : liveAdapter.getCount();
                if (cnt == 0) {

                    // The attention key gets its own empty message; every other key shares
                    // list_no_result.
                    if (APIKey.APIKey_GetAttention_LiveShow.equals(apiKey)) {
                        this.rootView.findViewById(R.id.list_no_attention)
                                .setVisibility(View.VISIBLE);
                    } else {
                        this.rootView.findViewById(R.id.list_no_result)
                                .setVisibility(View.VISIBLE);
                    }

                    // In the empty state the background switches to the page colour and the footer
                    // is hidden.
                    pullListView.setBackgroundColor(getActivity()
                            .getResources().getColor(R.color.all_bg_color));
                    footerView.setVisibility(View.GONE);
                } else {

                    // Both empty messages are hidden, whichever one was showing.
                    this.rootView.findViewById(R.id.list_no_result)
                            .setVisibility(View.GONE);
                    this.rootView.findViewById(R.id.list_no_attention)
                            .setVisibility(View.GONE);

                    pullListView.setBackgroundColor(getActivity()
                            .getResources().getColor(R.color.white));
                    footerView.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception e) {

        }

    }

    // ////////////////////////////////////////////////////////////////////////////////////
    // ////////////////////////////////// Overrides ///////////////////////////////////////
    // ////////////////////////////////////////////////////////////////////////////////////

    @Override
    public void onPullDownToRefresh() {
        // A pull-down reloads the first page and replaces the rows.
        requestRooms(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
    }

    @Override
    public void onPullUpToRefresh() {
        // A pull-up fetches the page before the last shown row and appends it.
        requestOlderRooms(PullToRefreshBase.Mode.PULL_UP_TO_REFRESH);
    }

    // //////////////////////////////////////// 广告相关 //////////////////////////////////

    public void addBannerHeader() {
        // 广告Banner
        advHeadView = LayoutInflater.from(getActivity()).inflate(
                R.layout.public_adv_head, null);
        // The header is wired up before it is added to the list. It stays hidden until
        // loadBanner's response passes pages to showBanner.
        initBanner(advHeadView);

        this.listView.addHeaderView(advHeadView);

        loadBanner();
    }

    /**
     * Fetches banner pages asynchronously. Only a successful response reaches showBanner, so after
     * an error the banner stays hidden as initBanner left it.
     */
    private void loadBanner() {
        BannerResponse br = new BannerResponse();

        br.setListener(new SimpleRequestListener() {

            @Override
            public void onResponse(Object response) {
                BannerResponseResult brr = ((BannerResponse) response).result;
                showBanner(brr);
            }

            @Override
            public void onErrorResponse(VolleyError e) {
                super.onErrorResponse(e);
            }

        });
        br.getBanner();
    }

    private void showBanner(BannerResponseResult brr) {
        // A null result or an empty page list hides the whole banner.
        if (brr == null || 0 == brr.page_list.size()) {
            bannerLayout.setVisibility(View.GONE);
        } else {
            bannerLayout.setVisibility(View.VISIBLE);

            bannerAdapter.clearItems();
            bannerAdapter.addItems(brr.page_list);

            // modify auto slide effective
            if (brr.page_list.size() == 1) {
                bannerGallery.setAutoSlide(false);
            } else {
                bannerGallery.setAutoSlide(true);
            }

            // Stopping before starting restarts the slide timer with the newly loaded items.
            bannerGallery.stopAutoSlide();
            bannerGallery.startAutoSlide();

            bannerPageCount = brr.page_list.size();
            // 当只有一面时，隐藏adv_pos_fi
            if (bannerPageCount == 1) {
                bannerIndicator.setVisibility(View.GONE);
            } else {
                bannerIndicator.setVisibility(View.VISIBLE);
            }
            bannerIndicator.setCount(bannerPageCount);
        }
    }

    private void initBanner(View headView)// 初始化广告bar
    {
        // 图片滚动bar
        bannerLayout = headView.findViewById(R.id.headbanner_top_layout);
        // Hidden until showBanner receives at least one page.
        bannerLayout.setVisibility(View.GONE);

        // Gallery
        bannerGallery = (AutoSlideGallery) headView
                .findViewById(R.id.advs_gallery);
        // Each slide waits 4000 ms before advancing.
        bannerGallery.setDelay(4000L);
        bannerGallery.setAutoSlide(true);
        bannerGallery.setCanOnTouchEvent(true);

        // FlowIndicator 圆点
        headView.findViewById(R.id.advs_pos_fi).setVisibility(View.GONE);
        bannerIndicator = (FlowIndicator) headView
                .findViewById(R.id.advs_pos_fi);
        // bannerPageCount is still 0 here unless showBanner has already run; showBanner sets the
        // real count later.
        bannerIndicator.setCount(bannerPageCount);

        // 放入bannerAdapter
        bannerAdapter = new BannerAdapter(getActivity(), 640, 210);
        // In infinite mode gallery positions run past the page count, which is why
        // BannerPageSelectedListener reduces them with a modulo.
        bannerAdapter.setInfinite(true);
        bannerAdapter.setClickEnabled(true);
        bannerGallery.setAdapter(bannerAdapter);
        bannerGallery.setOnItemClickListener(bannerAdapter);
        bannerGallery
                .setOnItemSelectedListener(new BannerPageSelectedListener());
    }

    @Override
    public void onClick(View view) {
        // Routes taps on the four billboard tiles of the grid header to their activities; any
        // other view id is ignored.
        switch (view.getId()) {
            case R.id.rl_billboard_tophot:// 热门
                BillboardTopHotActivity.start(getActivity());
                break;
            case R.id.rl_billboard_toprich:// 大富翁
                BillboardTopRichActivity.start(getActivity());
                break;
            case R.id.rl_billboard_topcharm:// 魅力榜
                BillboardTopCharmActivity.start(getActivity());
                break;
            case R.id.rl_billboard_toplevel:// 明星榜
                BillboardTopLevelActivity.start(getActivity());
                break;
            default:

                break;
        }
    }

    private class BannerPageSelectedListener implements AdapterView.OnItemSelectedListener {

        @Override
        public void onItemSelected(AdapterView<?> parent, View view,
                                   int position, long id) {
            // The gallery position is reduced modulo the item count to pick a dot; for example,
            // position 7 with 3 pages selects dot 1. With no items it selects 0, which also avoids
            // a modulo by zero.
            if (bannerAdapter.getItems().size() != 0) {
                bannerIndicator.setSeletion(position
                        % bannerAdapter.getItems().size());
            } else {
                bannerIndicator.setSeletion(0);
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    }

    // ////////////////////////////////////////////////////////////////////////////////////
    // /* 自动刷新主页广播 */
    // ////////////////////////////////////////////////////////////////////////////////////

    public void registerRefreshReceiver() {
        refreshReceiver = new ShouyeBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter();
        // 设置高优先级
        intentFilter.setPriority(Integer.MAX_VALUE);
        intentFilter
                .addAction("action_shouye_refresh");
        this.getActivity().registerReceiver(refreshReceiver, intentFilter);
    }

    public void unregisterRefreshReceiver() {
        if (this.refreshReceiver != null) {
            getActivity().unregisterReceiver(refreshReceiver);
            refreshReceiver = null;
        }
    }

    /**
     * Handles "action_shouye_refresh" by showing both pull containers as refreshing and then
     * reloading the first page.
     */
    public class ShouyeBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("action_shouye_refresh"
                    .equalsIgnoreCase(action)) {
                // 刷新主界面
                if (VideoRecommendFragment.this.pullListView != null) {
                    // currentMode is set before setRefreshing(true) so the container shows the
                    // pull-down state while the delayed request runs.
                    VideoRecommendFragment.this.pullListView.currentMode = PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH;
                    VideoRecommendFragment.this.pullListView.setRefreshing(true);
                }
                // 刷新主界面
                if (VideoRecommendFragment.this.pullGridView != null) {
                    // The grid's adapter is set again before the refresh, as the pull-down
                    // response path also does for the new-show grid.
                    VideoRecommendFragment.this.gridView.setAdapter(newShowAdapter);
                    VideoRecommendFragment.this.pullGridView.currentMode = PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH;
                    VideoRecommendFragment.this.pullGridView.setRefreshing(true);
                }
                // 延时0.5秒执行
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        requestRooms(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
                    }

                }, 500L);
            }
        }

    }

}
