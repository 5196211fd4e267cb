/*
 * Shows the signed-in user's followed live shows in a pull-to-refresh list and keeps that list
 * current. Pull-down calls loadData for a first page, pull-up calls loadMoreData for an older page
 * keyed by the last row, and a Handler poll while resumed calls loadData with NO_BOTH so fresh
 * rooms are merged into existing rows. Every request goes through requestData, whose callbacks end
 * both refresh widgets, hide the loading layout, then replace, append or merge adapter rows before
 * updateEmptyView. listKey picks endpoints and widgets: a grid with a billboard header for new
 * shows, a list otherwise, with a banner header for the live key.
 */
package cn.gartatia.video.live.main;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.net.Uri.Builder;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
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
 * InflateParams is suppressed because the root layout and the header and footer views are inflated
 * with a null parent and attached later.
 */
@SuppressLint("InflateParams")
public class VideoFollowFragment extends Fragment implements View.OnClickListener, PullToRefreshBase.OnRefreshListener {

    /**
     * Holds the most recent request built by requestData; each call overwrites it, and requests
     * already added to the queue keep running.
     */
    private GsonRequest<BaseResponseList> request;
    /**
     * Created in onCreate from the activity and stopped in onDestroy; every list and page request
     * is added here, while the banner request is sent by BannerResponse itself.
     */
    private RequestQueue requestQueue;
    private final String tag = VideoFollowFragment.class.getName();
    /**
     * Inflated once in onCreate and returned by every onCreateView, so the same view tree and
     * adapters survive view recreation; onDestroyView detaches it so it can be added again.
     */
    private ViewGroup rootView;

    /**
     * Set by registerShouyeReceiver and cleared by unregisterShouyeReceiver, so null means nothing
     * is registered.
     */
    public ShouyeBroadcastReceiver shouyeReceiver;

    /**
     * Backs the list for every key except the new-show key; its rooms list is read directly for
     * the paging cursor and for merging poll results.
     */
    private RoomListAdapter listAdapter;
    public PullToRefreshListView publicListView;
    private ListView listView;
    private View footerView;

    /**
     * Loading overlay from the root layout; each request outcome, success, error or exception,
     * hides it.
     */
    private RelativeLayout uploadingLayout;

    private GridViewWithHeaderAndFooter gridView;
    /**
     * The grid is only shown for the new-show key, but it is wired to this fragment in every mode
     * and is reset after each reply.
     */
    private PullToRefreshGridViewWithHeaderAndFooter pullToRefreshGrid;

    /**
     * Chooses endpoints, query parameters, widget and adapter; with this initial value the list,
     * RoomListAdapter, attention endpoints and the no-attention empty view are in effect.
     */
    private APIKey listKey = APIKey.APIKey_GetAttention_LiveShow;

    /**
     * True between onResume and onPause; the poll Runnable checks it before it loads or
     * reschedules.
     */
    private boolean resumed;
    /**
     * Created in onCreate on the main thread; onPause clears everything posted to it.
     */
    private Handler handler;

    /**
     * Billboard header above the grid in new-show mode; its four entries dispatch through onClick.
     */
    private View newShowHeadView;


    /**
     * Created only in new-show mode and left null otherwise.
     */
    private VideoGridAdapter newShowAdapter;

    /**
     * Takes no arguments and sets no bundle; all setup happens in onCreate.
     */
    public static VideoFollowFragment newInstance() {
        VideoFollowFragment fragment = new VideoFollowFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        rootView = (ViewGroup) getActivity().getLayoutInflater().inflate(
                R.layout.fragment_video_recommend, null);
        initViews(rootView);
        registerShouyeReceiver();
        requestQueue = Volley.newRequestQueue(getActivity());
        handler = new Handler();
    }

    @Override
    public void onResume() {
        super.onResume();
        int count = 0;
        if (APIKey.APIKey_GetNewShow.equals(listKey)) {
            count = newShowAdapter.getCount();
        } else {
            count = listAdapter.getCount();
        }
        // An empty adapter means nothing is loaded yet, so a full pull-down load runs. Otherwise a
        // logged-out account empties the attention rows, which leaves the count at zero so the
        // next resume reloads.
        if (count == 0) {
            loadData(Mode.PULL_DOWN_TO_REFRESH);
        } else if (!AccountManager.getAccount().isLogin()
                && APIKey.APIKey_GetAttention_LiveShow.equals(listKey)) {
            clearAttentionList();
        }

        // The resumed check stops a second refresh chain while one is pending. onPause removes the
        // pending Runnable, so a resume never starts a second chain on top of an old one.
        if (!resumed) {
            scheduleAutoRefresh();
        }
        resumed = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        resumed = false;
        // A null token removes every pending callback and message, ending the poll chain; a tick
        // already running sees resumed false and does not reschedule.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Polls every AppConfig.frontpageRefreshInterval seconds (for example, 30 gives a 30000 ms
     * delay). Each run reschedules itself only while resumed. onPause removes the pending tick,
     * which ends the chain.
     */
    private void scheduleAutoRefresh() {
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                // resumed is checked again so a tick never reloads or reschedules once the pause
                // has begun.
                if (resumed) {
                    // NO_BOTH selects the refresh endpoint in loadData and merge handling in
                    // requestData, so polling updates rows without changing their order or count.
                    loadData(Mode.NO_BOTH);
                    scheduleAutoRefresh();
                }
            }
        }, AppConfig.frontpageRefreshInterval * 1000);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Returns the view built in onCreate; the inflater and container are not used.
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Detaching here lets the next onCreateView return the same rootView without it still
        // having a parent.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterShouyeReceiver();
        requestQueue.stop();

    }

    /**
     * Wires both pull-to-refresh widgets to this fragment in BOTH mode, then shows one by listKey:
     * the grid with VideoGridAdapter for new shows, the list with RoomListAdapter otherwise. Each
     * adapter also serves as its widget's item click listener. Needs the inflated root and an
     * attached activity.
     */
    protected void initViews(ViewGroup container) {

        publicListView = (PullToRefreshListView) container.findViewById(R.id.public_items_listview);
        publicListView.setOnRefreshListener(this);
        publicListView.setMode(Mode.BOTH);
        listView = publicListView.getRefreshableView();

        pullToRefreshGrid = (PullToRefreshGridViewWithHeaderAndFooter) container.findViewById(R.id.public_items_gridview);
        pullToRefreshGrid.setOnRefreshListener(this);
        pullToRefreshGrid.setMode(Mode.BOTH);
        gridView = pullToRefreshGrid.getRefreshableView();
        // The banner header is only added for the live-show key, and addBannerHeader also starts
        // the banner fetch.
        if (APIKey.APIKey_GetLiveShow.equals(listKey)) {
            addBannerHeader();
        }
        if (APIKey.APIKey_GetNewShow.equals(listKey)) {
            publicListView.setVisibility(View.GONE);
            pullToRefreshGrid.setVisibility(View.VISIBLE);
            newShowHeadView = getActivity().getLayoutInflater().inflate(R.layout.main_zuixin_head_view,
                    null);
            bindBillboardClicks();
            gridView.addHeaderView(newShowHeadView);
            newShowAdapter = new VideoGridAdapter(getActivity(), listKey);
            gridView.setAdapter(newShowAdapter);
            gridView.setOnItemClickListener(newShowAdapter);
        } else {
            publicListView.setVisibility(View.VISIBLE);
            pullToRefreshGrid.setVisibility(View.GONE);
            listAdapter = new RoomListAdapter(getActivity(), listKey);
            listView.setAdapter(listAdapter);
            listView.setOnItemClickListener(listAdapter);
        }

        // The footer goes on the list in every mode; updateEmptyView shows or hides it by the
        // adapter count.
        footerView = getActivity().getLayoutInflater().inflate(R.layout.main_listview_foot, null);
        listView.addFooterView(footerView);
        uploadingLayout = (RelativeLayout) container.findViewById(R.id.rl_uploading);

    }

    /**
     * Each of the four billboard entries routes to onClick, which opens the matching activity by
     * view id.
     */
    private void bindBillboardClicks() {
        newShowHeadView.findViewById(R.id.rl_billboard_tophot).setOnClickListener(this);
        newShowHeadView.findViewById(R.id.rl_billboard_toprich).setOnClickListener(this);
        newShowHeadView.findViewById(R.id.rl_billboard_topcharm).setOnClickListener(this);
        newShowHeadView.findViewById(R.id.rl_billboard_toplevel).setOnClickListener(this);

    }

    /**
     * Builds a request for up to 40 older items, with the cursor "before" taken from the last row:
     * its starttm in new-show mode, its showid otherwise, or 0 when there are no rows. For
     * example, a last list row with showid 9120 gives before=9120 and count=40, and the
     * PULL_UP_TO_REFRESH reply is appended.
     */
    private void loadMoreData(final Mode mode) {
        String url = "";
        // The attention key pages through the attention history endpoint, new-show reuses its
        // first-load endpoint, and every other key uses the general history endpoint.
        if (APIKey.APIKey_GetAttention_LiveShow.equals(listKey)) {
            url = AppConfig.getApiUrl(APIKey.APIKey_GetAttention_HistoryShow);
        } else if (APIKey.APIKey_GetNewShow.equals(listKey)) {
            url = AppConfig.getApiUrl(APIKey.APIKey_GetNewShow);
        } else {
            url = AppConfig.getApiUrl(APIKey.APIKey_GetHistoryShow);
        }
        Builder builder = Uri.parse(url).buildUpon();
        // The current account's uid and sig go on every list and page request.
        builder.appendQueryParameter("uid", AccountManager.getAccount().uid);
        builder.appendQueryParameter("sig", AccountManager.getAccount().sig);
        builder.appendQueryParameter("count", "40");

        if (APIKey.APIKey_GetNewShow.equals(listKey)) {
            if (newShowAdapter.rooms.size() == 0) {
                builder.appendQueryParameter("before", "0");
            } else {
                builder.appendQueryParameter("before", newShowAdapter.rooms.get(newShowAdapter.rooms.size() - 1).starttm);
            }
        } else {
            if (listAdapter.rooms.size() == 0) {
                builder.appendQueryParameter("before", "0");
            } else {
                builder.appendQueryParameter("before", listAdapter.rooms.get(listAdapter.rooms.size() - 1).showid);
            }
        }

        requestData(mode, builder);
    }

    /**
     * 关注页面不断调用该方法以及更新正在直播状态
     */
    public void loadData(final Mode mode) {
        // The live-show endpoint is the fallback when no branch matches; NO_BOTH is tested first,
        // so a poll always hits the refresh endpoint whatever listKey is.
        String url = AppConfig.getApiUrl(APIKey.APIKey_GetLiveShow);
        if (mode == Mode.NO_BOTH) {
            url = AppConfig.getApiUrl(APIKey.APIKey_Refresh_LiveShow);
        } else if (APIKey.APIKey_GetAttention_LiveShow.equals(listKey)) {
            url = AppConfig.getApiUrl(APIKey.APIKey_GetAttention_LiveShow);
        } else if (APIKey.APIKey_GetLiveShow.equals(listKey)) {
            url = AppConfig.getApiUrl(APIKey.APIKey_GetLiveShow);
        } else if (APIKey.APIKey_GetNewShow.equals(listKey)) {
            url = AppConfig.getApiUrl(APIKey.APIKey_GetNewShow);
        }
        Builder builder = Uri.parse(url).buildUpon();
        builder.appendQueryParameter("uid", AccountManager.getAccount().uid);
        builder.appendQueryParameter("sig", AccountManager.getAccount().sig);

        // Only a new-show pull-down sends an explicit cursor and count, before=0 and count=50.
        if (mode == Mode.PULL_DOWN_TO_REFRESH) {
            if (APIKey.APIKey_GetNewShow.equals(listKey)) {
                builder.appendQueryParameter("before", "0");
                builder.appendQueryParameter("count", "50");
            }
        }

        // hiscnt is 40 with the attention key and 20 with the live key; the new-show key sends
        // none.
        if (APIKey.APIKey_GetAttention_LiveShow.equals(listKey)) {
            builder.appendQueryParameter("hiscnt", "40");
        } else if (APIKey.APIKey_GetLiveShow.equals(listKey)) {
            builder.appendQueryParameter("hiscnt", "20");
        }

        requestData(mode, builder);
    }

    /**
     * Encodes the builder into a GET GsonRequest parsed as BaseResponseList and queues it. Both
     * callbacks end refreshing on both widgets and hide the loading layout, so a reply of either
     * kind ends the refreshing state. A failure while building or queueing gets the same cleanup
     * and sends nothing.
     */
    private void requestData(final Mode mode, Builder builder) {
        try {
            request = new GsonRequest<BaseResponseList>(Method.GET,
                    UrlBuilder.encodeUri(builder), BaseResponseList.class, null,
                    new SimpleRequestListener() {
                        @Override
                        public void onResponse(Object response) {
                            BaseResponseList rsp = (BaseResponseList) response;
                            // Both widgets are reset because the pull may have come from either
                            // one.
                            if (publicListView != null) {
                                publicListView.onRefreshComplete();
                            }
                            if (pullToRefreshGrid != null) {
                                pullToRefreshGrid.onRefreshComplete();
                            }
                            uploadingLayout.setVisibility(View.GONE);

                            // A non-zero error code, compared case-insensitively with "0", shows
                            // the server's message and leaves the rows and empty view unchanged.
                            if (!"0".equalsIgnoreCase(rsp.error)) {
                                ToastUtil.showReusableToast(getActivity(), rsp.errmsg);
                            } else {
                                // PULL_DOWN replaces the rows, PULL_UP appends, NO_BOTH merges by
                                // room id; any other mode changes nothing, but updateEmptyView
                                // still runs.
                                switch (mode) {
                                    case PULL_DOWN_TO_REFRESH:
                                        if (APIKey.APIKey_GetNewShow.equals(listKey)) {
                                            gridView.setAdapter(newShowAdapter);
                                            newShowAdapter.setRooms(rsp.getRoomsList().getItems());
                                        } else {
                                            listAdapter.setRooms(rsp.getRoomsList().getItems());
                                        }
                                        break;
                                    case PULL_UP_TO_REFRESH:
                                        if (APIKey.APIKey_GetNewShow.equals(listKey)) {
                                            newShowAdapter.addRooms(rsp.getRoomsList().getItems());
                                        } else {
                                            listAdapter.addRooms(rsp.getRoomsList().getItems());
                                        }
                                        break;
                                    case NO_BOTH:
                                        updateRooms(rsp.getRoomsList().getItems());
                                        break;
                                }
                                updateEmptyView();
                            }
                        }

                    }, new SimpleRequestListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    if (publicListView != null) {
                        publicListView.onRefreshComplete();
                    }
                    if (pullToRefreshGrid != null) {
                        pullToRefreshGrid.onRefreshComplete();
                    }
                    super.onErrorResponse(error);
                    uploadingLayout.setVisibility(View.GONE);
                }
            });
            requestQueue.add(request);
        } catch (Exception e) {
            e.printStackTrace();
            if (uploadingLayout != null) {
                uploadingLayout.setVisibility(View.GONE);
            }
            if (publicListView != null) {
                publicListView.onRefreshComplete();
            }
            if (pullToRefreshGrid != null) {
                pullToRefreshGrid.onRefreshComplete();
            }
        }
    }

    /**
     * Merges a poll reply into the current rows without adding or removing any: reply rooms are
     * indexed by their room field, then each existing row with a matching room is replaced in
     * place. For example, rows A, B, C with a reply of B' and D become A, B', C, and D is dropped.
     * If two reply rooms share a room value, the later one wins because put overwrites.
     */
    private void updateRooms(List<Room> roomList) {
        Map<String, Room> rooms = new HashMap<String, Room>();
        for (Room room : roomList) {
            rooms.put(room.room, room);
        }
        if (APIKey.APIKey_GetNewShow.equals(listKey)) {
            for (int i = 0; i < newShowAdapter.rooms.size(); i++) {
                Room room = newShowAdapter.rooms.get(i);
                if (rooms.containsKey(room.room)) {
                    newShowAdapter.rooms.set(i, rooms.get(room.room));
                }
            }
            newShowAdapter.notifyDataSetChanged();
        } else {
            for (int i = 0; i < listAdapter.rooms.size(); i++) {
                Room room = listAdapter.rooms.get(i);
                if (rooms.containsKey(room.room)) {
                    listAdapter.rooms.set(i, rooms.get(room.room));
                }
            }
            listAdapter.notifyDataSetChanged();
        }
    }

    /**
     * The null check covers new-show mode, where initViews never creates listAdapter.
     */
    public void clearAttentionList() {
        if (listAdapter != null) {
            listAdapter.clearRooms();
        }
    }

    /**
     * At a zero count it shows the no-attention or no-result view, sets the list background to
     * all_bg_color and hides the footer; otherwise it hides both messages, restores white and
     * shows the footer. Exceptions are caught and ignored, so this step cannot fail the response
     * callback.
     */
    private void updateEmptyView() {
        try {
            // The update depends only on publicListView existing, even in new-show mode where that
            // list is hidden.
            if (publicListView != null) {
                int count = 0;
                if (APIKey.APIKey_GetNewShow.equals(listKey)) {
                    count = newShowAdapter.getCount();
                } else {
                    count = listAdapter.getCount();
                }
                if (count == 0) {
                    if (APIKey.APIKey_GetAttention_LiveShow.equals(listKey)) {
                        rootView.findViewById(R.id.list_no_attention).setVisibility(
                                View.VISIBLE);
                    } else {
                        rootView.findViewById(R.id.list_no_result).setVisibility(
                                View.VISIBLE);
                    }
                    publicListView.setBackgroundColor(getActivity().getResources()
                            .getColor(R.color.all_bg_color));
                    footerView.setVisibility(View.GONE);
                } else {
                    rootView.findViewById(R.id.list_no_result).setVisibility(
                            View.GONE);
                    rootView.findViewById(R.id.list_no_attention).setVisibility(
                            View.GONE);
                    // 当有数据显示时，恢复白色背景
                    publicListView.setBackgroundColor(getActivity().getResources()
                            .getColor(R.color.white));
                    footerView.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception e) {
        }

    }

    @Override
    public void onPullDownToRefresh() {
        // A pull-down from either widget reloads the first page.
        loadData(Mode.PULL_DOWN_TO_REFRESH);
    }

    @Override
    public void onPullUpToRefresh() {
        // A pull-up from either widget asks for the next older page.
        loadMoreData(Mode.PULL_UP_TO_REFRESH);
    }

    private View advHeadView;

    /**
     * Inflates the banner header, wires its gallery and indicator, adds it above the list rows and
     * starts the fetch; the banner stays hidden until showBanner gets a non-empty result.
     */
    public void addBannerHeader() {
        advHeadView = LayoutInflater.from(getActivity()).inflate(R.layout.public_adv_head, null);
        initBannerViews(advHeadView);
        listView.addHeaderView(advHeadView);
        loadBanner();
    }

    /**
     * A reply goes to showBanner; an error only reaches the base listener and leaves the banner
     * hidden.
     */
    private void loadBanner() {
        BannerResponse bannerResponse = new BannerResponse();
        bannerResponse.setListener(new SimpleRequestListener() {
            @Override
            public void onResponse(Object response) {
                BannerResponse rsp = (BannerResponse) response;
                showBanner(rsp.result);
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
            }
        });
        bannerResponse.getBanner();
    }

    /**
     * Shows the banner only for a non-null result with a non-empty page_list, otherwise hides it.
     * Auto-slide is on only for two or more pages, and stop followed by start restarts the slider;
     * the indicator is hidden for one page and gets the page count. For example, three pages give
     * auto-slide on and a visible indicator with 3 dots.
     */
    private void showBanner(BannerResponseResult result) {
        if (result != null && result.page_list.size() != 0) {
            bannerLayout.setVisibility(View.VISIBLE);
            bannerAdapter.clearItems();
            bannerAdapter.addItems(result.page_list);
            if (result.page_list.size() == 1) {
                bannerGallery.setAutoSlide(false);
            } else {
                bannerGallery.setAutoSlide(true);
            }
            bannerGallery.stopAutoSlide();
            bannerGallery.startAutoSlide();
            bannerCount = result.page_list.size();
            if (bannerCount == 1) {
                flowIndicator.setVisibility(View.GONE);
            } else {
                flowIndicator.setVisibility(View.VISIBLE);
            }
            flowIndicator.setCount(bannerCount);
        } else {
            bannerLayout.setVisibility(View.GONE);
        }
    }

    private View bannerLayout;
    private AutoSlideGallery bannerGallery;
    private BannerAdapter bannerAdapter;
    private int bannerCount;

    private FlowIndicator flowIndicator;

    /**
     * Sets the banner up hidden: the gallery auto-slides every 4000 ms and accepts touches, the
     * adapter is infinite and clickable and gets 640 and 210, and the hidden indicator gets
     * bannerCount, which is still 0 here.
     */
    private void initBannerViews(View headView) {
        bannerLayout = headView.findViewById(R.id.headbanner_top_layout);
        bannerLayout.setVisibility(View.GONE);
        bannerGallery = (AutoSlideGallery) headView.findViewById(R.id.advs_gallery);
        bannerGallery.setDelay(4000L);
        bannerGallery.setAutoSlide(true);
        bannerGallery.setCanOnTouchEvent(true);
        headView.findViewById(R.id.advs_pos_fi).setVisibility(View.GONE);
        flowIndicator = (FlowIndicator) headView.findViewById(R.id.advs_pos_fi);
        flowIndicator.setCount(bannerCount);
        bannerAdapter = new BannerAdapter(getActivity(),
                640,
                210);
        bannerAdapter.setInfinite(true);
        bannerAdapter.setClickEnabled(true);
        bannerGallery.setAdapter(bannerAdapter);
        bannerGallery.setOnItemClickListener(bannerAdapter);
        bannerGallery.setOnItemSelectedListener(new BannerSelectionListener());
    }

    /**
     * Keeps the indicator's selected dot in step with the gallery.
     */
    private class BannerSelectionListener implements OnItemSelectedListener {

        public BannerSelectionListener() {

        }

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // the gallery wraps around, so map the position back onto the real item count
            if (bannerAdapter.getItems().size() != 0) {
                // For example, with 3 items, position 7 selects dot 1.
                flowIndicator.setSeletion(position % bannerAdapter.getItems().size());
            } else {
                flowIndicator.setSeletion(0);
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }

    }

    /**
     * Only the four billboard ids registered by bindBillboardClicks reach here; any other id is
     * ignored.
     */
    @Override
    public void onClick(View v) {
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
     * On action_shouye_refresh, puts both widgets into the pull-down refreshing state and calls
     * loadData 500 ms later; other actions are ignored.
     */
    public class ShouyeBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            if ("action_shouye_refresh".equalsIgnoreCase(intent
                    .getAction())) {
                if (publicListView != null) {
                    publicListView.currentMode = Mode.PULL_DOWN_TO_REFRESH;
                    publicListView.setRefreshing(true);
                }
                if (pullToRefreshGrid != null) {
                    gridView.setAdapter(newShowAdapter);
                    pullToRefreshGrid.currentMode = Mode.PULL_DOWN_TO_REFRESH;
                    pullToRefreshGrid.setRefreshing(true);
                }
                // A new Handler is used, so onPause's removeCallbacksAndMessages does not cancel
                // this delayed load.
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        loadData(Mode.PULL_DOWN_TO_REFRESH);
                    }
                }, 500);
            }
        }
    }

    /**
     * Registered on the activity for this single action; the Integer.MAX_VALUE priority only
     * affects ordered broadcasts. Pairs with unregisterShouyeReceiver in onDestroy.
     */
    public void registerShouyeReceiver() {
        shouyeReceiver = new ShouyeBroadcastReceiver();
        IntentFilter filter = new IntentFilter();
        filter.setPriority(Integer.MAX_VALUE);
        filter.addAction("action_shouye_refresh");
        getActivity().registerReceiver(shouyeReceiver, filter);
    }

    /**
     * Nulling the field after unregistering makes a second call do nothing.
     */
    public void unregisterShouyeReceiver() {
        if (shouyeReceiver != null) {
            getActivity().unregisterReceiver(shouyeReceiver);
            shouyeReceiver = null;
        }
    }
}
