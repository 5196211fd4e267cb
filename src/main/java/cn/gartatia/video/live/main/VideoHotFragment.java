/*
 * Shows a hall of live rooms as either a pull-to-refresh list or a pull-to-refresh grid, chosen by
 * apiKey, and keeps it filled from JSON endpoints through Volley. onCreate builds the whole view
 * tree once, registers a refresh broadcast receiver and creates the request queue and handler that
 * later steps rely on. onResume loads the first page if the adapter is empty and starts a timed
 * refresh chain. Pull-down, pull-up and the timer all reach executeRequest, whose response
 * replaces, appends or merges rooms depending on the Mode passed in. onDestroy unregisters the
 * receiver and cancels every pending request.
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
import android.view.View.OnClickListener;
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
import cn.gartatia.video.live.pulltorefresh.PullToRefreshBase.Mode;
import cn.gartatia.video.live.pulltorefresh.PullToRefreshBase.OnRefreshListener;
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
 * Several layouts here are inflated with a null parent (in onCreate, initView and
 * addBannerHeader), which this annotation keeps lint from flagging.
 */
@SuppressLint("InflateParams")
public class VideoHotFragment extends Fragment implements OnClickListener,OnRefreshListener {
	/*直播大厅*/
    private final String TAG = VideoHotFragment.class.getName();
    /**
     * Also reached by ShouyeBroadcastReceiver, and updateEmptyView returns early when it is null.
     */
    public PullToRefreshListView pullToRefreshListView;
	private GridViewWithHeaderAndFooter gridView;
	private PullToRefreshGridViewWithHeaderAndFooter pullToRefreshGridView;
    private ListView listView;
    private RoomListAdapter listAdapter;
    /**
     * Created only when apiKey is GetNewShow and left null in the other modes.
     */
    private VideoGridAdapter newShowAdapter;
    /**
     * Picks list or grid, the endpoints used and the extra query parameters; with this initial
     * value the list is shown with a banner header.
     */
    private APIKey apiKey = APIKey.APIKey_GetLiveShow;
    /**
     * Inflated once in onCreate and returned again by every onCreateView, so rows, adapters and
     * scroll state outlive view recreation.
     */
    private ViewGroup contentView;
    private GsonRequest<BaseResponseList> request;
    private RequestQueue requestQueue;
    private View bannerHeadView,newShowHeadView;
    private View bannerLayout;
    private AutoSlideGallery bannerGallery;
    private BannerAdapter bannerAdapter;
    /**
     * Number of banners last shown; stays 0 until the first banner response arrives.
     */
    private int bannerCount;
    private FlowIndicator flowIndicator;
    /**
     * Created in onCreate and carries only the auto-refresh ticks, because onPause clears
     * everything queued on it.
     */
    private Handler handler;
    private View footerView;
    /**
     * True between onResume and onPause; the timed task checks it before each repeat.
     */
    private boolean resumed;
    private ShouyeBroadcastReceiver shouyeReceiver;
    /**
     * Loading overlay that is hidden after every success, error or exception in executeRequest.
     */
    private RelativeLayout uploadingLayout;
    
    public static VideoHotFragment newInstance() {
    	VideoHotFragment fragment = new VideoHotFragment();
        return fragment;
    }

	public VideoHotFragment() {
		super();
	}

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        contentView = (ViewGroup)this.getActivity().getLayoutInflater().inflate(R.layout.fragment_video_recommend, null);
    	initView(contentView);
    	registerReceiver2();
    	// One queue per fragment, cancelled and stopped in onDestroy.
    	this.requestQueue = Volley.newRequestQueue(getActivity());
    	handler = new Handler();
    }

	@Override
	public void onResume() {
		super.onResume();
		/*首次进入时，自动刷新一次*/
		boolean flag = true;
		// flag becomes true only when the visible adapter has no rows, so the automatic pull-down
		// load runs on first entry or after the list has been emptied.
		if (APIKey.APIKey_GetNewShow.equals(apiKey)) {
			flag = (newShowAdapter.getCount() == 0 ? true : false);
		} else {
			flag = (listAdapter.getCount() == 0 ? true : false);
		}
		if (flag) {
			requestData(Mode.PULL_DOWN_TO_REFRESH);
		} else if (AccountManager.getAccount().isLogin() == false && APIKey.APIKey_GetAttention_LiveShow.equals(apiKey)){
			/*如果当前没有登录，则清空关注页中的数据*/
			refreshAdapter();
		}
		
		// Prevents a second tick chain when onResume arrives without an onPause between, which
		// would double the refresh rate.
		if (!resumed) {
			scheduleAutoRefresh();
		}
		resumed = true;
	}
	
	@Override
	public void onPause() {
		super.onPause();
		resumed = false;
		// A null token removes every callback on this handler, including the pending auto-refresh
		// tick.
		handler.removeCallbacksAndMessages(null);
	}
	
	/**
	 * The task reposts itself only while resumed. onPause removes the pending tick, which ends the
	 * chain, and onResume starts a new one.
	 */
	private void scheduleAutoRefresh() {
		this.handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (resumed) {
					// NO_BOTH goes to the refresh endpoint, and its response only updates rooms
					// already listed.
					requestData(Mode.NO_BOTH);
					scheduleAutoRefresh();
				}
			}
		}
		, AppConfig.frontpageRefreshInterval * 1000
		);
	}
    
    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
    	// The inflater and container are ignored; the prebuilt view is handed back each time.
    	return contentView;
    }
    
    @Override
    public void onDestroyView() {
    	super.onDestroyView();
    	/*清空contentView当前的父容器，为了在下次显示Fragment的时候可以显示出来*/
    	final ViewGroup parent = (ViewGroup) this.contentView.getParent();
        // The view may never have been attached, in which case there is nothing to detach.
        if (parent != null) {
            parent.removeView(contentView);
        }
    }
    
    @Override
    public void onDestroy() {
    	super.onDestroy();
    	unregisterReceiver2();
    	// The filter matches every request, so no response from this queue is delivered to a
    	// destroyed fragment.
    	requestQueue.cancelAll(new RequestQueue.RequestFilter() {
    		@Override
    		public boolean apply(Request<?> r) {
    			return true;
    		}
    	});
    	requestQueue.stop();
    }
    
    /**
     * Both pull-to-refresh widgets are set up with this fragment as listener and Mode.BOTH
     * (pull-down and pull-up), and apiKey then decides which one is visible.
     */
    protected void initView(ViewGroup contentView) {
    	pullToRefreshListView = (PullToRefreshListView)contentView.findViewById(R.id.public_items_listview);
        pullToRefreshListView.setOnRefreshListener((OnRefreshListener) this);
		pullToRefreshListView.setMode(Mode.BOTH);
		listView = pullToRefreshListView.getRefreshableView();
		
		pullToRefreshGridView = (PullToRefreshGridViewWithHeaderAndFooter)contentView.findViewById(R.id.public_items_gridview);
		pullToRefreshGridView.setOnRefreshListener((OnRefreshListener) this);
		pullToRefreshGridView.setMode(Mode.BOTH);
		gridView = pullToRefreshGridView.getRefreshableView();
		
    	// The banner header is added before the list adapter is set, which older ListView versions
    	// require.
    	if (APIKey.APIKey_GetLiveShow.equals(apiKey)) {
        	addBannerHeader();
		}
    	if (APIKey.APIKey_GetNewShow.equals(apiKey)) {
    		pullToRefreshListView.setVisibility(View.GONE);
    		pullToRefreshGridView.setVisibility(View.VISIBLE);
    		
			newShowHeadView = (View)getActivity().getLayoutInflater().inflate(R.layout.main_zuixin_head_view, null);
			// Must follow the inflation above, since it looks up the four entries inside
			// newShowHeadView.
			bindBillboardClicks();
			this.gridView.addHeaderView(newShowHeadView);
			
			newShowAdapter = new VideoGridAdapter(getActivity(), apiKey);
			this.gridView.setAdapter(newShowAdapter);
			// The adapter doubles as the item click handler.
			this.gridView.setOnItemClickListener(newShowAdapter);
    	} else {
    		pullToRefreshListView.setVisibility(View.VISIBLE);
    		pullToRefreshGridView.setVisibility(View.GONE);
    		
    		listAdapter = new RoomListAdapter(getActivity(), apiKey);
    		listView.setAdapter(listAdapter);
    		listView.setOnItemClickListener(listAdapter);
		}
		
		// The footer goes on the list in every mode; updateEmptyView later shows or hides it.
		footerView = this.getActivity().getLayoutInflater().inflate(R.layout.main_listview_foot, null);
		listView.addFooterView(footerView);
		
		uploadingLayout = (RelativeLayout)contentView.findViewById(R.id.rl_uploading);
	}
    
    /**
     * All four billboard entries report to onClick, which tells them apart by id.
     */
    private void bindBillboardClicks() {
    	newShowHeadView.findViewById(R.id.rl_billboard_tophot).setOnClickListener(this);
    	newShowHeadView.findViewById(R.id.rl_billboard_toprich).setOnClickListener(this);
    	newShowHeadView.findViewById(R.id.rl_billboard_topcharm).setOnClickListener(this);
    	newShowHeadView.findViewById(R.id.rl_billboard_toplevel).setOnClickListener(this);
	}

    /**
     * Fetches the next page of 40 rooms from a history-style endpoint, using the last loaded room
     * as a cursor in "before": starttm for the grid, showid for the list, or "0" when nothing is
     * loaded yet. For example, a list ending with showid 1234 sends before=1234.
     */
    private void loadMore(final Mode mode) {
		final String urlString = APIKey.APIKey_GetAttention_LiveShow.equals(apiKey) ? AppConfig.getApiUrl(APIKey.APIKey_GetAttention_HistoryShow) :
			(APIKey.APIKey_GetNewShow.equals(apiKey) ? AppConfig.getApiUrl(APIKey.APIKey_GetNewShow) :AppConfig.getApiUrl(APIKey.APIKey_GetHistoryShow));
		Uri.Builder uriBuilder = Uri.parse(urlString).buildUpon();
		uriBuilder.appendQueryParameter("uid", AccountManager.getAccount().uid);
		uriBuilder.appendQueryParameter("sig", AccountManager.getAccount().sig);
		uriBuilder.appendQueryParameter("count", "40");
		if (APIKey.APIKey_GetNewShow.equals(apiKey)) {
			if (newShowAdapter.rooms.size() == 0) {
				uriBuilder.appendQueryParameter("before", "0");
			} else {
				uriBuilder.appendQueryParameter("before",newShowAdapter.rooms.get(newShowAdapter.rooms.size() - 1).starttm);
			}
		} else {
			if (listAdapter.rooms.size() == 0) {
				uriBuilder.appendQueryParameter("before", "0");
			} else {
				uriBuilder.appendQueryParameter("before",listAdapter.rooms.get(listAdapter.rooms.size() - 1).showid);
			}
		}
		executeRequest(mode, uriBuilder);
    }



	/**
	 * NO_BOTH always uses the refresh endpoint; other modes use the endpoint for apiKey and fall
	 * back to the live-show one for any key not matched. uid and sig from the current account are
	 * sent on every call.
	 */
	public void requestData(final Mode mode) {
		Uri uri = null;
		if (mode == Mode.NO_BOTH) {
			uri = Uri.parse(AppConfig.getApiUrl(APIKey.APIKey_Refresh_LiveShow));
		} else {
			uri = APIKey.APIKey_GetAttention_LiveShow.equals(apiKey) ? Uri.parse(AppConfig.getApiUrl(APIKey.APIKey_GetAttention_LiveShow)) : 
				(APIKey.APIKey_GetLiveShow.equals(apiKey) ? Uri.parse(AppConfig.getApiUrl(APIKey.APIKey_GetLiveShow)) 
						: (APIKey.APIKey_GetNewShow.equals(apiKey) ? Uri.parse(AppConfig.getApiUrl(APIKey.APIKey_GetNewShow)) : Uri.parse(AppConfig.getApiUrl(APIKey.APIKey_GetLiveShow))));
		}
		Uri.Builder uriBuilder = uri.buildUpon();
		uriBuilder.appendQueryParameter("uid", AccountManager.getAccount().uid);
		uriBuilder.appendQueryParameter("sig", AccountManager.getAccount().sig);
		
		// The grid's pull-down asks for the newest 50 rooms by resetting the cursor to "0".
		if (mode == Mode.PULL_DOWN_TO_REFRESH && APIKey.APIKey_GetNewShow.equals(apiKey)) {
			uriBuilder.appendQueryParameter("before", "0");
			uriBuilder.appendQueryParameter("count", "50");
		}
		// hiscnt is sent for the follow page (40) and the live page (20), in every mode including
		// NO_BOTH; the grid sends none.
		if (APIKey.APIKey_GetAttention_LiveShow.equals(apiKey)) {
			uriBuilder.appendQueryParameter("hiscnt", "40");
		} else if (APIKey.APIKey_GetLiveShow.equals(apiKey)) {
			uriBuilder.appendQueryParameter("hiscnt", "20");
		}
		
		executeRequest(mode,uriBuilder);
	}
	

	/**
	 * Builds a GET request parsed into BaseResponseList. Both listeners first end the refresh
	 * animation on both widgets and hide the overlay, so the UI never stays in a loading state
	 * after a reply.
	 */
	private void executeRequest(final Mode mode,Uri.Builder uriBuilder){
		try{
			request = new GsonRequest<BaseResponseList>(Request.Method.GET,UrlBuilder.encodeUri(uriBuilder),BaseResponseList.class,null,new SimpleRequestListener(){
				@Override
				public void onResponse(Object obj) {
					BaseResponseList responseList = (BaseResponseList)obj;
					if (pullToRefreshListView != null ) {
						pullToRefreshListView.onRefreshComplete();
					}
					if (pullToRefreshGridView != null ) {
						pullToRefreshGridView.onRefreshComplete();
					}
					uploadingLayout.setVisibility(View.GONE);
					// Success is the string "0" compared without case; a null error also counts as
					// failure and shows errmsg.
					if (!"0".equalsIgnoreCase(responseList.error)) {
						ToastUtil.showReusableToast(getActivity(), responseList.errmsg);
					}else{
						switch (mode) {
						// Pull-down replaces all rows, pull-up appends, and NO_BOTH merges updates
						// into existing rows.
						case PULL_DOWN_TO_REFRESH:
							if (APIKey.APIKey_GetNewShow.equals(apiKey)) {
								gridView.setAdapter(newShowAdapter);
								newShowAdapter.setRooms(responseList.getRoomsList().getItems());
							} else {
								listAdapter.setRooms(responseList.getRoomsList().getItems());
							}
							break;
						case PULL_UP_TO_REFRESH:
							if (APIKey.APIKey_GetNewShow.equals(apiKey)) {
								newShowAdapter.addRooms(responseList.getRoomsList().getItems());
							} else {
								listAdapter.addRooms(responseList.getRoomsList().getItems());
							}
							break;
						case NO_BOTH:
							updateRooms(responseList.getRoomsList().getItems());
							break;
						default:
							break;
						}
						// Runs only after a successful reply, so a failed request leaves the
						// empty-state views as they were.
						updateEmptyView();
					}
				}
			},new SimpleRequestListener(){
				@Override
				public void onErrorResponse(VolleyError error) {
					if (pullToRefreshListView != null ) {
						pullToRefreshListView.onRefreshComplete();
					}
					if (pullToRefreshGridView != null ) {
						pullToRefreshGridView.onRefreshComplete();
					}
					super.onErrorResponse(error);
					uploadingLayout.setVisibility(View.GONE);
				}
			});
			requestQueue.add(request);	
		}catch(Exception e){
			e.printStackTrace();
			if (uploadingLayout != null) {
				uploadingLayout.setVisibility(View.GONE);
			}
			if (pullToRefreshListView != null ) {
				pullToRefreshListView.onRefreshComplete();
			}
			if (pullToRefreshGridView != null ) {
				pullToRefreshGridView.onRefreshComplete();
			}
		}
	
	}
	
	/**
	 * Indexes the updates by their room key (a later duplicate overwrites an earlier one) and
	 * swaps matching rows in place. Order and size stay the same: rows [A,B,C] with updates
	 * [B',D'] become [A,B',C] and D' is dropped.
	 */
	private void updateRooms(final List<Room> updates) {
		Map<String,Room> map = new HashMap<String, Room>();
		for (Room update : updates) {
			map.put(update.room, update);
		}
		if (APIKey.APIKey_GetNewShow.equals(apiKey)) {
			for (int i = 0; i < newShowAdapter.rooms.size(); i++) {
				Room room = newShowAdapter.rooms.get(i);
				if (map.containsKey(room.room)) {
					newShowAdapter.rooms.set(i, map.get(room.room));
				}
			}
			newShowAdapter.notifyDataSetChanged();
		} else {
			for (int i = 0; i < listAdapter.rooms.size(); i++) {
				Room room = listAdapter.rooms.get(i);
				if (map.containsKey(room.room)) {
					listAdapter.rooms.set(i, map.get(room.room));
				}
			}
			listAdapter.notifyDataSetChanged();
		}
		
	}

	/**
	 * Clears only the list adapter; the grid keeps its rows.
	 */
	public void refreshAdapter() {
		if (listAdapter != null) {
			listAdapter.clearRooms();
		}
	}
	/**
	 * Shows the follow-specific empty message on the follow page and the general one elsewhere,
	 * and switches the background and footer to match. Any exception is swallowed, so a missing
	 * view or detached activity leaves the screen unchanged.
	 */
	private void updateEmptyView() {
		try {
			if (pullToRefreshListView == null ) return;
			boolean isEmpty = false;
			if (APIKey.APIKey_GetNewShow.equals(apiKey)) {
				isEmpty = (newShowAdapter.getCount() == 0 ? true : false);
			} else {
				isEmpty = (listAdapter.getCount() == 0 ? true : false);
			}
			
			if (isEmpty) {
				if (APIKey.APIKey_GetAttention_LiveShow.equals(apiKey)) {
					contentView.findViewById(R.id.list_no_attention).setVisibility(View.VISIBLE);
				} else {
					contentView.findViewById(R.id.list_no_result).setVisibility(View.VISIBLE);
				}
				pullToRefreshListView.setBackgroundColor(getActivity().getResources().getColor(R.color.all_bg_color));
				footerView.setVisibility(View.GONE);
			} else {
				// Both messages are hidden, because either may have been shown earlier.
				contentView.findViewById(R.id.list_no_result).setVisibility(View.GONE);
				contentView.findViewById(R.id.list_no_attention).setVisibility(View.GONE);
				pullToRefreshListView.setBackgroundColor(getActivity().getResources().getColor(R.color.white));
				footerView.setVisibility(View.VISIBLE);
			}
		} catch (Exception e) {
			
		}
	}

	@Override
	public void onPullDownToRefresh() {
		// Pull-down reloads the first page, while pull-up below pages through loadMore.
		requestData(Mode.PULL_DOWN_TO_REFRESH);
	}

	@Override
	public void onPullUpToRefresh() {
		loadMore(Mode.PULL_UP_TO_REFRESH);
	}
	
	/**
	 * initBanner must run before the header is added and before loadBanner, because showBanners
	 * uses the layout, adapter and indicator it sets up.
	 */
	public void addBannerHeader(){
    	bannerHeadView = LayoutInflater.from(getActivity()).inflate(R.layout.public_adv_head, null);
    	initBanner(bannerHeadView);
    	this.listView.addHeaderView(bannerHeadView);
    	loadBanner();
    }

	private void loadBanner() {
		BannerResponse bannerResponse = new BannerResponse();
		bannerResponse.setListener(new SimpleRequestListener(){
			@Override
			public void onResponse(Object obj) {
				BannerResponse bannerResponse = (BannerResponse)obj;
				// Only a successful result reaches showBanners; on error the banner stays hidden
				// as initBanner left it.
				showBanners(bannerResponse.result);
			}
			@Override
			public void onErrorResponse(VolleyError error) {
				super.onErrorResponse(error);
			}
		});
		bannerResponse.getBanner();
	}
	
	private void showBanners(BannerResponseResult bannerResponseResult) {
		// No result or an empty page list hides the whole banner area.
		if (bannerResponseResult == null || bannerResponseResult.page_list.size() == 0) {
			bannerLayout.setVisibility(View.GONE);
			return;
		}
		bannerLayout.setVisibility(View.VISIBLE);
		bannerAdapter.clearItems();
		bannerAdapter.addItems(bannerResponseResult.page_list);
		
		// A single banner does not slide; with two or more, stop then start restarts the timer for
		// the new items.
		if (bannerResponseResult.page_list.size() == 1){
			bannerGallery.setAutoSlide(false);
		}else{
			bannerGallery.setAutoSlide(true);
		}
		bannerGallery.stopAutoSlide();
		bannerGallery.startAutoSlide();
		
		bannerCount = bannerResponseResult.page_list.size();
		// The indicator is hidden for one banner and sized to bannerCount otherwise.
		if (bannerCount == 1) {
			flowIndicator.setVisibility(View.GONE);
		} else {
			flowIndicator.setVisibility(View.VISIBLE);
		}
		flowIndicator.setCount(bannerCount);
	}
    
    private void initBanner(View view) {
    	this.bannerLayout = view.findViewById(R.id.headbanner_top_layout);
    	// Stays hidden until showBanners receives at least one banner.
    	this.bannerLayout.setVisibility(View.GONE);
    	this.bannerGallery =(AutoSlideGallery) view.findViewById(R.id.advs_gallery);
    	// Slides every 4000 ms when auto-slide is on.
    	this.bannerGallery.setDelay(4000L);
    	this.bannerGallery.setAutoSlide(true);//continuous auto play
    	this.bannerGallery.setCanOnTouchEvent(true);//user can use finger to roll
    	// This hides the same view that is stored as flowIndicator on the next line.
    	view.findViewById(R.id.advs_pos_fi).setVisibility(View.GONE);
		this.flowIndicator = (FlowIndicator) view.findViewById(R.id.advs_pos_fi);
		this.flowIndicator.setCount(bannerCount);
		bannerAdapter = new BannerAdapter(getActivity(), 640, 210);
		// Gallery positions can exceed the item count, which is why BannerSelectedListener maps
		// them back with a modulo.
		bannerAdapter.setInfinite(true);
		bannerAdapter.setClickEnabled(true);
		this.bannerGallery.setAdapter(bannerAdapter);
		this.bannerGallery.setOnItemClickListener(bannerAdapter);
		this.bannerGallery.setOnItemSelectedListener(new BannerSelectedListener());
    }
    
    /**
     * Moves the indicator to the selected banner: with 3 banners, position 7 gives 7 % 3 = 1. With
     * no banners it selects 0, avoiding a modulo by zero.
     */
    private class BannerSelectedListener implements OnItemSelectedListener{
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			if (bannerAdapter.getItems().size() != 0) {
				flowIndicator.setSeletion(position % bannerAdapter.getItems().size());
			} else {
				flowIndicator.setSeletion(0);
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
			
		}
	
    }
    @Override
	public void onClick(View view) {
		switch (view.getId()) {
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
		default:
			break;
		}
	}
	
	/**
	 * Listens for "action_shouye_refresh" on the hosting activity; the maximum priority matters
	 * only for ordered broadcasts. The registration must be undone by unregisterReceiver2 in
	 * onDestroy.
	 */
	public void registerReceiver2(){
		shouyeReceiver  = new ShouyeBroadcastReceiver();
		IntentFilter filter2 = new IntentFilter();
	    filter2.setPriority(Integer.MAX_VALUE);
	    filter2.addAction("action_shouye_refresh");
	    getActivity().registerReceiver(shouyeReceiver, filter2);
	}
	/**
	 * Clearing the field makes a second call do nothing instead of unregistering twice.
	 */
	public void unregisterReceiver2(){
		if (shouyeReceiver != null){
			getActivity().unregisterReceiver(shouyeReceiver);
			shouyeReceiver = null;
		}
	}
	
	/**
	 * On the refresh action it shows the pull-down header on both widgets, then requests the first
	 * page 500 ms later.
	 */
	public class ShouyeBroadcastReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent){
			if ("action_shouye_refresh".equalsIgnoreCase(intent.getAction())){
				if (pullToRefreshListView != null) {
					pullToRefreshListView.currentMode = Mode.PULL_DOWN_TO_REFRESH;
					pullToRefreshListView.setRefreshing(true);
				}
				if (pullToRefreshGridView != null) {
					gridView.setAdapter(newShowAdapter);
					pullToRefreshGridView.currentMode = Mode.PULL_DOWN_TO_REFRESH;
					pullToRefreshGridView.setRefreshing(true);
				}
				
				// This handler is created here rather than taken from the field, so onPause does
				// not cancel the delayed request.
				new Handler().postDelayed(new Runnable() {
					
					@Override
					public void run() {
						requestData(Mode.PULL_DOWN_TO_REFRESH);
					}
				}, 500L);
			}
		}
	}
	
}
