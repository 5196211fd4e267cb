/*
 * Shows one event's header and its list of rooms, loaded from two server endpoints: current shows
 * for the first page and for timed refreshes, and older history shows for paging. onCreate builds
 * the views and a Volley queue. onResume loads the first page when the list is empty and starts a
 * repeating timer that runs only while the activity is in front; onPause cancels it. Every load
 * goes through sendRequest, whose mode decides whether the reply replaces, appends to or merges
 * into the adapter's rooms. Clicks open a live room, a history room, a user zone or the publisher
 * screen.
 */
package cn.gartatia.video.live.main;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.gartatia.video.live.R;
import cn.gartatia.video.live.account.AccountManager;
import cn.gartatia.video.live.adapter.RoomListAdapter;
import cn.gartatia.video.live.api.APIKey;
import cn.gartatia.video.live.api.UrlBuilder;
import cn.gartatia.video.live.app.VideoApplication;
import cn.gartatia.video.live.config.AppConfig;
import cn.gartatia.video.live.http.GsonRequest;
import cn.gartatia.video.live.login.LoginByThirdActivity;
import cn.gartatia.video.live.login.SimpleRequestListener;
import cn.gartatia.video.live.model.BaseResponseList;
import cn.gartatia.video.live.model.Room;
import cn.gartatia.video.live.model.User;
import cn.gartatia.video.live.pulltorefresh.PullToRefreshBase;
import cn.gartatia.video.live.pulltorefresh.PullToRefreshBase.Mode;
import cn.gartatia.video.live.pulltorefresh.PullToRefreshListView;
import cn.gartatia.video.live.room.HistoryRoomActivity;
import cn.gartatia.video.live.room.LiveRoomPublisherActivity;
import cn.gartatia.video.live.room.LiveRoomUserActivity;
import cn.gartatia.video.live.roundimage.CircularImageView;
import cn.gartatia.video.live.util.ToastUtil;
import cn.gartatia.video.live.util.UiUtil;
import cn.gartatia.video.live.widget.ExpandableTextView;
import cn.gartatia.video.live.widget.MyNetworkImageView;
import cn.gartatia.video.live.zone.ZoneActivity;

import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EventActivity extends FragmentActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener, PullToRefreshBase.c {
    private final String className = EventActivity.class.getName();
    /**
     * Holds the latest parsed reply, including failed ones; updateHeader reads it only after a
     * successful pull-down load.
     */
    protected BaseResponseList response;
    private PullToRefreshListView refreshListView;
    private ListView listView;
    private RoomListAdapter adapter;
    private ExpandableTextView introView;
    private RequestQueue requestQueue;
    private GsonRequest<BaseResponseList> request;
    private LinearLayout headLayout;
    private MyNetworkImageView headImageView;
    private TextView titleView;
    private CircularImageView userFaceView;
    private TextView userNameView;
    private TextView peopleNumView;
    /**
     * Event room taken from the intent; its actid goes into every request and its acttag is used
     * for publishing, so it must be read before any load or header setup.
     */
    private Room room;
    private Handler handler;
    /**
     * True only between onResume and onPause; the timer checks it so a callback that still runs
     * after pausing ends the chain.
     */
    private boolean resumed;
    /**
     * Number of history shows asked for per pull-up page, sent as "count".
     */
    private int pageSize = 40;
    private RelativeLayout liveInfoLayout;
    private RelativeLayout uploadingLayout;

    /**
     * Puts the room under the "room" extra, which initViews reads back.
     */
    public static void start(FragmentActivity activity, Room room) {
        Intent intent = new Intent(activity, EventActivity.class);
        intent.putExtra("room", room);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_event);
        initViews();
        // The queue must exist before onResume issues the first load.
        requestQueue = Volley.newRequestQueue(this);
        handler = new Handler();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads only when nothing is shown, so returning from another screen keeps the loaded
        // list and scroll position.
        if (adapter.getCount() == 0) {
            loadActivityShows(Mode.PULL_DOWN_TO_REFRESH);
        }
        // onPause always clears the flag, so each resume starts exactly one refresh chain.
        if (!resumed) {
            scheduleRefresh();
        }
        resumed = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        resumed = false;
        // A null token removes every pending callback, so no timed refresh fires while paused.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Each run reloads current shows in NO_BOTH mode, which merges, and then posts itself again,
     * keeping a single chain; an interval of 30 gives a 30000 ms delay.
     */
    private void scheduleRefresh() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (resumed) {
                    loadActivityShows(Mode.NO_BOTH);
                    scheduleRefresh();
                }
            }

        }, AppConfig.frontpageRefreshInterval * 1000);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the queue's dispatchers so queued requests are not processed after the activity is
        // gone.
        requestQueue.stop();
    }

    protected void initViews() {
        // A missing extra leaves room null and initHeader fails on room.intro.
        room = (Room) getIntent().getSerializableExtra("room");
        findViewById(R.id.head_back).setOnClickListener(this);
        findViewById(R.id.iv_start_live).setOnClickListener(this);
        titleView = (TextView) findViewById(R.id.tv_head_title);
        refreshListView = (PullToRefreshListView) findViewById(R.id.public_items_listview);
        refreshListView.setOnRefreshListener(this);
        // BOTH enables pull down to reload the first page and pull up to fetch older history.
        refreshListView.setMode(Mode.BOTH);
        listView = (ListView) refreshListView.getRefreshableView();
        uploadingLayout = (RelativeLayout) findViewById(R.id.rl_uploading);

        // The header is added before setAdapter, which older Android versions require for list
        // headers.
        initHeader();
        adapter = new RoomListAdapter(this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);

    }

    private void initHeader() {
        // Inflated without a parent so it can be handed to the list as a header row.
        LinearLayout header = (LinearLayout) View.inflate(this, R.layout.event_head, null);
        headLayout = (LinearLayout) header.findViewById(R.id.ll_event_head);

        introView = (ExpandableTextView) header.findViewById(R.id.expand_text_view);
        introView.setText(room.intro);
        userNameView = (TextView) header.findViewById(R.id.video_user_name);
        peopleNumView = (TextView) header.findViewById(R.id.video_people_num);
        userFaceView = (CircularImageView) header.findViewById(R.id.video_user_face);
        liveInfoLayout = (RelativeLayout) header.findViewById(R.id.live_info);
        headImageView = (MyNetworkImageView) header.findViewById(R.id.iv_head_image);
        // Full screen width and 0.6 of it high; a 1080 px wide screen gives 648 px.
        ViewGroup.LayoutParams params = headImageView.getLayoutParams();
        params.width = UiUtil.getScreenWidth();
        params.height = (int) (UiUtil.getScreenWidth() * 0.6);
        headImageView.setLayoutParams(params);

        listView.addHeaderView(header);
    }

    /**
     * Fills the header from the reply's rooms list and tags the publisher onto the face and info
     * views for onClick; the start-live button shows only while the event is active.
     */
    private void updateHeader() {
        if (response != null) {
            if (response.getRoomsList().active) {
                findViewById(R.id.iv_start_live).setVisibility(View.VISIBLE);

            } else {
                findViewById(R.id.iv_start_live).setVisibility(View.GONE);
            }
            introView.setText(response.getRoomsList().intro);
            userNameView.setText(response.getRoomsList().publisher.nickname);
            peopleNumView.setText(response.getRoomsList().showcnt);
            userFaceView.setErrorImageResId(R.drawable.default_ovaled_my);
            userFaceView.setDefaultImageResId(R.drawable.default_ovaled_my);
            userFaceView.loadImage(response.getRoomsList().publisher.face_s, VideoApplication.getInstance()
                    .getImageLoader());
            headImageView.loadImage(response.getRoomsList().image, VideoApplication.getInstance()
                    .getImageLoader());

            userFaceView.setTag(response.getRoomsList().publisher);
            userFaceView.setOnClickListener(this);

            liveInfoLayout.setTag(response.getRoomsList().publisher);
            liveInfoLayout.setOnClickListener(this);
            uploadingLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Pages backwards using the showid of the last room shown as "before"; an empty list sends 0
     * to start from the newest. A last showid of 812 gives before=812 and count=40.
     */
    private void loadHistory(final Mode mode) {
        Uri.Builder uriBuilder = Uri.parse(AppConfig.getApiUrl(APIKey.APIKey_GetHistoryShow))
                .buildUpon();
        uriBuilder.appendQueryParameter("uid", AccountManager.getAccount().uid);
        uriBuilder.appendQueryParameter("sig", AccountManager.getAccount().sig);
        uriBuilder.appendQueryParameter("actid", room.actid);
        uriBuilder.appendQueryParameter("count", "" + pageSize);
        if (adapter.rooms.size() == 0) {
            uriBuilder.appendQueryParameter("before", "0");
        } else {
            uriBuilder.appendQueryParameter("before",
                    adapter.rooms.get(adapter.rooms.size() - 1).showid);
        }
        sendRequest(mode, uriBuilder);
    }

    /**
     * Asks for current shows plus 20 history entries with no paging cursor, so it always returns
     * the first page.
     */
    private void loadActivityShows(final Mode mode) {
        Uri.Builder uriBuilder = Uri.parse(AppConfig.getApiUrl(APIKey.APIKey_GetActivityShow))
                .buildUpon();
        uriBuilder.appendQueryParameter("uid", AccountManager.getAccount().uid);
        uriBuilder.appendQueryParameter("sig", AccountManager.getAccount().sig);
        uriBuilder.appendQueryParameter("actid", room.actid);
        uriBuilder.appendQueryParameter("hiscnt", "20");
        sendRequest(mode, uriBuilder);
    }

    /**
     * Any exception while encoding the URL or building the request is printed and swallowed;
     * nothing is queued then, and neither listener runs.
     */
    private void sendRequest(final Mode mode, Uri.Builder uriBuilder) {
        try {
            request = new GsonRequest<BaseResponseList>(Method.GET,
                    UrlBuilder.encodeUri(uriBuilder), BaseResponseList.class, null,
                    new SimpleRequestListener() {

                        @Override
                        public void onResponse(Object object) {
                            // Stored before the error check, so response can hold a failed reply.
                            response = (BaseResponseList) object;
                            refreshListView.i();
                            // An error value of "0" means success; any other value shows the
                            // server message and leaves the list untouched.
                            if (!"0".equalsIgnoreCase(response.error)) {
                                ToastUtil.showReusableToast(EventActivity.this, response.errmsg);
                                return;
                            }
                            // Pull down replaces the list and refreshes the header, pull up
                            // appends history, and the timer's NO_BOTH merges; timed refreshes
                            // never touch the header.
                            switch (mode) {
                            case PULL_DOWN_TO_REFRESH:
                                adapter.setRooms(response.getRoomsList().getItems());
                                updateHeader();
                                break;
                            case PULL_UP_TO_REFRESH:
                                adapter.addRooms(response.getRoomsList().getItems());
                                break;
                            case NO_BOTH:
                                mergeRooms(response.getRoomsList().getItems());
                                break;
                            default:
                                break;

                            }
                            // Runs after every successful reply so the background tracks whether
                            // the list is empty.
                            updateBackground();
                        }
                    }, new SimpleRequestListener() {
                        @Override
                        public void onErrorResponse(VolleyError volleyError) {
                            // Calls i() on the list view as the success path does, then passes the
                            // error to the base listener.
                            refreshListView.i();
                            super.onErrorResponse(volleyError);
                        }
                    });
            requestQueue.add(request);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces in place each shown room whose room key appears in the fresh list; fresh rooms not
     * already shown are not added and none are removed, so length and order stay the same. With
     * shown [A,B,C] and fresh [B',D], the result is [A,B',C]. Among duplicate keys in the fresh
     * list, the last one wins.
     */
    private void mergeRooms(List<Room> rooms) {
        Map<String, Room> map = new HashMap<String, Room>();
        for (Room room : rooms) {
            map.put(room.room, room);
        }
        for (int i = 0; i < adapter.rooms.size(); i++) {
            Room room = adapter.rooms.get(i);
            if (map.containsKey(room.room)) {
                adapter.rooms.set(i, map.get(room.room));
            }
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Uses all_bg_color for an empty list and white otherwise; any exception is swallowed.
     */
    private void updateBackground() {
        try {
            if (refreshListView != null) {
                if (adapter.getCount() == 0) {
                    refreshListView.setBackgroundColor(getResources().getColor(R.color.all_bg_color));
                } else {
                    refreshListView.setBackgroundColor(getResources().getColor(R.color.white));
                }
            }
        } catch (Exception e) {

        }
    }

    @Override
    public void onPullDownToRefresh() {
        loadActivityShows(Mode.PULL_DOWN_TO_REFRESH);
    }

    @Override
    public void onPullUpToRefresh() {
        // Older history is appended below the rooms already shown.
        loadHistory(Mode.PULL_UP_TO_REFRESH);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.head_back:
            finish();
            break;

        case R.id.video_user_face:
        case R.id.live_info:
            // These listeners are attached only in updateHeader, together with the tag, so the tag
            // is the publisher set there.
            User user = (User) v.getTag();
            ZoneActivity.start(this, user);
            break;
        case R.id.iv_start_live:
            // A user who is not logged in goes to the login screen instead of publishing.
            if (!AccountManager.getAccount().isLogin()) {
                LoginByThirdActivity.start(this);
                return;
            }
            // Uses the event room from the intent, not the reply, for acttag and actid.
            LiveRoomPublisherActivity.launch(this, true, room.acttag, room.actid);
            break;

        default:
            break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // List positions count header rows; with one header, position 3 maps to index 2, and the
        // header itself maps to -1, which the next check rejects.
        int current = position - ((ListView) listView).getHeaderViewsCount();
        if (current < 0 || current >= adapter.rooms.size()) {
            return;
        }
        Room room = adapter.rooms.get(current);

        // Type "live" opens the live viewer; any other type opens history playback.
        if ("live".equalsIgnoreCase(room.type)) {
            LiveRoomUserActivity.launch(EventActivity.this, room);
        } else {
            HistoryRoomActivity.launch(this, room);
        }
    }

}
