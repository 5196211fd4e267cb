/*
 * Plays back a recorded live room: it fetches the room's replay file list, plays the first file's
 * URL in an ExoPlayer, and replays the saved chat over the video in time with playback. A
 * one-second timer reads the cached subtitle lines, each a time in seconds, a tab and one JSON
 * message. It hands each message to mHandler on the main thread once the player reaches that time,
 * and the handler feeds the chat fragment of a two-page ViewPager. Seeks move the line cursor
 * reportPosition, and the player is created and released with the activity lifecycle, with its
 * position kept between the two. The static UM_ counters gather replay statistics that are
 * reported and reset in onDestroy.
 */
package cn.gartatia.video.live.room;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.gartatia.video.live.R;
import cn.gartatia.video.live.account.AccountManager;
import cn.gartatia.video.live.adapter.LiveRoomFragmentAdapter;
import cn.gartatia.video.live.api.APIKey;
import cn.gartatia.video.live.app.VideoApplication;
import cn.gartatia.video.live.dialog.MyDialogFragment;
import cn.gartatia.video.live.login.SimpleRequestListener;
import cn.gartatia.video.live.model.BaseResponseResult;
import cn.gartatia.video.live.model.BaseResponseUserResult;
import cn.gartatia.video.live.model.HistoryPlayBackInfo;
import cn.gartatia.video.live.model.ReplayFiles;
import cn.gartatia.video.live.model.Room;
import cn.gartatia.video.live.model.User;
import cn.gartatia.video.live.model.UserResponseList;
import cn.gartatia.video.live.room.message.MessageKey;
import cn.gartatia.video.live.room.player.GartatiaExoPlayerView;
import cn.gartatia.video.live.share.ShareDialog;
import cn.gartatia.video.live.util.AnalyticsUtil;
import cn.gartatia.video.live.util.AppHelper;
import cn.gartatia.video.live.util.BlurUtil;
import cn.gartatia.video.live.util.LogUtil2;
import cn.gartatia.video.live.util.NetworkUtil;
import cn.gartatia.video.live.util.StringUtil2;
import cn.gartatia.video.live.util.ToastHelper;
import cn.gartatia.video.live.util.ToastUtil;
import cn.gartatia.video.live.util.UiUtil;
import cn.gartatia.video.live.widget.LoadingImageView;
import cn.gartatia.video.live.widget.MyNetworkImageView;
import cn.gartatia.video.live.widget.MyNetworkImageViewOperability;

import com.android.volley.VolleyError;
import com.golshadi.majid.core.DownloadManagerPro;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.audio.AudioRendererEventListener;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.metadata.MetadataRenderer;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.dash.DefaultDashChunkSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.source.smoothstreaming.DefaultSsChunkSource;
import com.google.android.exoplayer2.source.smoothstreaming.SsMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveVideoTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelections;
import com.google.android.exoplayer2.trackselection.TrackSelector;
import com.google.android.exoplayer2.ui.PlaybackControlView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.google.android.exoplayer2.video.VideoRendererEventListener;
import com.google.gson.Gson;

import eu.inmite.android.lib.dialogs.ISimpleDialogListener;

import java.io.File;
import java.io.IOException;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Receives its own player and track-selector events, controller visibility changes, dialog button
 * clicks and seek bar changes; most of these callbacks are empty, and the ones with bodies drive
 * loading, cover and chat updates.
 */
public class NewHistoryRoomActivity extends BaseLiveActivity
		implements TrackSelector.EventListener<MappingTrackSelector.MappedTrackInfo>, ExoPlayer.EventListener,
		PlaybackControlView.VisibilityListener, ISimpleDialogListener, SeekBar.OnSeekBarChangeListener {
	/**
	 * Lowest position in ms a user seek may reach; a drag to 5000 ms lands at 20000 ms. play()
	 * sets it back to 20 s each time a URL is played.
	 */
	private static int MIN_SEEK_TIME = 20 * 1000;
	private static String TAG = NewHistoryRoomActivity.class.getSimpleName();

	/**
	 * The three UM_ fields are static, so they outlive an instance and are only reset in onDestroy
	 * after being reported. UM_block starts at -1, so the first loading display in initData brings
	 * it to 0.
	 */
	public static String UM_error ="0";
	public static int UM_block =-1;
	public static int UM_started =0;

	private boolean mHasStartPlay = true;
	public boolean isRunningBg = false;
	private ReplayFiles mReplayFiles = null;
	
	/**
	 * Broadcast by launch() before a new player screen starts; the receiver finishes an existing
	 * instance only while it is in the background.
	 */
	protected static final String ACTION_FINISH_LAST_PLAYER = "android.intent.action.FINISH_LAST_PLAYER ";
	
	protected HistoryPlayBackInfo mHistoryPlayBackInfo;
	
	public RoomBroadcastReceiver mBroadcastReceiver;

	/**
	 * The receiver closes the screen when the phone rings, reports a share on
	 * "action_share_success", and handles the finish broadcast; the filter priority is set to the
	 * highest int value.
	 */
	public void registerBroadcastReceiver() {
		mBroadcastReceiver = new RoomBroadcastReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
		intentFilter.addAction("action_share_success");
		intentFilter.addAction(ACTION_FINISH_LAST_PLAYER);
		intentFilter.setPriority(Integer.MAX_VALUE);
		// 注册广播
		registerReceiver(mBroadcastReceiver, intentFilter);
	}

	/**
	 * The field is cleared after unregistering so a second call does nothing instead of
	 * unregistering a receiver twice, which Android rejects with an exception.
	 */
	public void unregisterBroadcastReceiver() {
		if (mBroadcastReceiver != null) {
			unregisterReceiver(mBroadcastReceiver);
			mBroadcastReceiver = null;
		}

	}

	private View surfaceViewBg;
	private LoadingImageView mLoadingImageView = null;   //进度loading
	protected String[] messageList;
	private int curPosition = 0;
	private boolean isFirstReport = true;
	
	private boolean isSeeking = false;
	private boolean isRePlaying = false;
	private int mTotalDuration = 0;

	/**
	 * Sends the finish broadcast first so a backgrounded player instance closes, then starts
	 * HistoryRoomActivity with the room in the "room" extra.
	 */
	public static void launch(Context context, Room room) {
		context.sendBroadcast(new Intent(ACTION_FINISH_LAST_PLAYER));
		Intent intent = new Intent(context, HistoryRoomActivity.class);
		intent.putExtra("room", room);
		context.startActivity(intent);
	}

	public static final void startSelf(Context activity, Intent intent) {
		activity.startActivity(new Intent(intent));
	}

	private RelativeLayout rl_video_cover;
	private Bitmap bitmapLoading_default;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_history_playback);

		Intent intent = getIntent();
		mRoom = (Room) intent.getSerializableExtra("room");
		// Runs before the null fallback below. A missing room hides the cover and falls back to
		// the default cover image.
		initMainLoadingView(mRoom);
		
		if (mRoom == null) {
			mRoom = new Room();
		}
		
		// The HTTP factory shares BANDWIDTH_METER so adaptive track selection sees the measured
		// speed; buildMediaSource uses this factory for media and chunk loads.
		mediaDataSourceFactory = new DefaultDataSourceFactory(this, BANDWIDTH_METER,
				new DefaultHttpDataSourceFactory(getUserAgent(this, "liveplayer"), BANDWIDTH_METER));
		// Installs the cookie manager as the process-wide default, so it affects all later
		// java.net HTTP connections in the app.
		if (CookieHandler.getDefault() != DEFAULT_COOKIE_MANAGER) {
			CookieHandler.setDefault(DEFAULT_COOKIE_MANAGER);
		}
		mainHandler = new Handler();
		window = new Timeline.Window();
		simpleExoPlayerView = (GartatiaExoPlayerView)findViewById(R.id.player_view);
		simpleExoPlayerView.setControllerVisibilityListener(this);
		simpleExoPlayerView.requestFocus();
		simpleExoPlayerView.setContext(this);
		// initView also starts the replay list request and the subtitle timer, so mRoom must
		// already be non-null here.
		initView();

		// Warns about data charges when the active network is mobile.
		if (NetworkUtil.isMobileNetwork(this)) {
			ToastHelper.showToast(NewHistoryRoomActivity.this,"在2G/3G网络环境下, 播放视频可能会产生额外费用，土豪请忽略。");
		}

		registerBroadcastReceiver();
	}
	
	/**
	 * Shows the cover layer only when a room was passed; without a screenshot URL the cover gets a
	 * blurred copy of the bundled default background.
	 */
	private void initMainLoadingView(Room room){
		//封面
		rl_video_cover = (RelativeLayout) findViewById(R.id.rl_video_cover);
		rl_video_cover.setVisibility(room == null ? View.GONE : View.VISIBLE);
		MyNetworkImageViewOperability iv_live_cover = (MyNetworkImageViewOperability) rl_video_cover.findViewById(R.id.iv_live_cover);


		if (room == null || TextUtils.isEmpty(room.screenshot)) {
			bitmapLoading_default = BitmapFactory.decodeResource(
					getApplicationContext().getResources(),
					R.drawable.video_bg);
			iv_live_cover.setBackgroundDrawable(BlurUtil.blurBitmap(bitmapLoading_default));

		} else {
			iv_live_cover.loadImage(mRoom.screenshot, VideoApplication.getInstance().getCoverImageLoader());
		}
	}

	/**
	 * Releases the player and replaces the intent, but mRoom and mPlayUrl are not read again, so
	 * the player re-created in onResume attaches the URL already stored.
	 */
	@Override
	public void onNewIntent(Intent intent) {
		releasePlayer();
		isTimelineStatic = false;
		setIntent(intent);
	}

	/**
	 * The wake lock is dropped whenever the screen leaves the foreground; onResume gets a new one.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		if (mWakeLock != null) {
			mWakeLock.release();
			mWakeLock = null;
		}
		// On API 23 and lower the player lives from onResume to onPause; newer versions keep it
		// from onStart to onStop so it can keep drawing while paused in multi-window.
		if (Util.SDK_INT <= 23) {
			isPause = true;
			releasePlayer();
		}
	}

	private PowerManager.WakeLock mWakeLock;
	/**
	 * Holds a screen-bright wake lock while visible so the screen stays on during playback.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		isRunningBg = false;
		if (mWakeLock == null) {
			PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
			mWakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, TAG);
			mWakeLock.acquire();
		}

		// Also re-creates the player on newer versions when onStart left none, for example after
		// onNewIntent released it.
		if (Util.SDK_INT <= 23 || player == null) {
			initializePlayer();

			
			isPause = false;
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		if (Util.SDK_INT > 23) {
			initializePlayer();
		}
	}

	/**
	 * isRunningBg is set here and cleared in onResume, which is what the finish broadcast checks.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		isRunningBg = true;
		if (Util.SDK_INT > 23) {
			releasePlayer();
		}
	}

	/**
	 * Back is consumed on both down and up, and only the up event releases the player and closes
	 * the screen, so the close runs once per press.
	 */
	@Override public boolean dispatchKeyEvent(KeyEvent event){

		switch(event.getKeyCode()){
			case KeyEvent.KEYCODE_BACK:
				if(event.getAction() == KeyEvent.ACTION_UP){
					releasePlayer();
					finish();
				}
				return true;
			default:
				return super.dispatchKeyEvent(event);
		}
	}

	/**
	 * The loading view is hidden here but initData shows it again through showLoadingInfo(true);
	 * the player's ready state hides it.
	 */
	private void initView() {
		viewPage = (ViewPager) findViewById(R.id.live_pager);
		mLoadingImageView = (LoadingImageView) findViewById(R.id.room_live_loading);
		mLoadingImageView.setVisibility(View.GONE);
		initData();
		// Switches the pager to the chat page 3 s after start.
		showChatUi(3000);
		surfaceViewBg = findViewById(R.id.live_surfaceview_bg);

		MyNetworkImageView surfaceViewSrc = (MyNetworkImageView) findViewById(R.id.live_surfaceview_src);
		surfaceViewSrc.loadImage(mRoom.screenshot,
				VideoApplication.getInstance().getBackgroundImageLoader());
		findViewById(R.id.live_close).setOnClickListener(this);
	}
	
	/**
	 * Asks for the replay files of this room; on success only the first file's URL is played, and
	 * a failed request does nothing beyond the listener's default handling.
	 */
	private void getReplayFileData(){
		if (mReplayFiles == null){
			mReplayFiles = new ReplayFiles();
		}
		
		// 拉取回放列表
		mReplayFiles.getReplayFiles(mRoom.room, new SimpleRequestListener(){
			@Override
			public void onResponse(Object response) {
				super.onResponse(response);
				ReplayFiles rfiles = (ReplayFiles)response;
				// Any error code other than "0" shows the server message and plays nothing.
				if (!"0".equals(rfiles.error)){
					ToastUtil.showReusableToast(NewHistoryRoomActivity.this, rfiles.errmsg);
					return;
				}
				
				// 回放列表为空
				if (rfiles.result == null || 
						rfiles.result.fileset == null || rfiles.result.fileset.size() <= 0){
					ToastUtil.showReusableToast(NewHistoryRoomActivity.this, "播放地址错误");
					return;
				}
				// play() stores this URL even when no player exists yet, and initializePlayer
				// attaches it later.
				String url = rfiles.result.fileset.get(0).url;
				play(url);
			}
			@Override
			public void onErrorResponse(VolleyError e) {
				super.onErrorResponse(e);
			}
		});
		
	}

	/**
	 * Page 0 of the adapter shows publisher info and page 1 the chat; the pager starts on page 1.
	 */
	private void initData() {
		getReplayFileData();

		mFragmentAdapter = new LiveRoomFragmentAdapter(getSupportFragmentManager(), false);
		viewPage.setAdapter(mFragmentAdapter);
		viewPage.setCurrentItem(1);

		// Returning false lets the pager still handle the touch after the keyboard is hidden.
		viewPage.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				UiUtil.hideKeyboard(NewHistoryRoomActivity.this);
				return false;
			}
		});
		// Selecting page 0 refreshes publisher info and hides the show-chat button; page 1 shows
		// the button again.
		viewPage.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int state) {
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
				if (position == 0) {
					updateUserInfoUi();
				}
				if (position == 0) {
					findViewById(R.id.live_show_chat_btn).setVisibility(View.GONE);
				} else if (position == 1) {
					findViewById(R.id.live_show_chat_btn).setVisibility(View.VISIBLE);
				}
			}
		});

		final DownloadManagerPro d = new DownloadManagerPro(getApplicationContext());


		// Subtitle data lives under the app cache path in a "subtitle" folder, and the callback
		// below reads the file "subtitle" inside it.
		final File subtitleDir = new File(AppHelper.getCachePath(),"subtitle");



		d.a(subtitleDir.getAbsolutePath(), 12, new com.golshadi.majid.report.a.c() {
			@Override
			public void a(long status) {
				// 字幕下载回调后读取字幕文件，按行拆分
				String text =StringUtil2.readFileToString(new File(subtitleDir.getPath(),"subtitle"));
				// Each line becomes one entry in messageList, which the timer in startRead reads;
				// until this runs the timer returns early on every tick.
				messageList =text.split("\n");
				LogUtil2.logError(TAG,"subtitle: length="+messageList.length);

			}
		});



		int taskid = d.a("subtitle",mRoom.subtitle , true, false);
		try {
			d.a(taskid);
		} catch (IOException e) {
			e.printStackTrace();
		}



		// The timer starts before messageList is filled and waits for it by returning on a null
		// list.
		startRead();
		getPublisherInfo();
		showLoadingInfo(true);
		
		// Counts a view locally and reports the play; the replay button in onClick does the same
		// again.
		mRoom.viewcnt++;
		mRoom.addPlayReport();

	}

	/**
	 * Pushes the current mRoom into both fragments; called on page 0 selection and after the
	 * publisher request ends, including on failure.
	 */
	private void updateUserInfoUi() {
		if (mFragmentAdapter != null) {
			mFragmentAdapter.infoFragment.setRoom(mRoom);
			mFragmentAdapter.chatFragment.updateRoom(mRoom);
		}
	}

	/**
	 * These PLAYER_NOTIFY values are event codes for Player_Notify; no code in this class branches
	 * on them.
	 */
	public final int PLAYER_NOTIFY_PLAY = 1001;
	public final int PLAYER_NOTIFY_ERROR = 1002;
	public final int PLAYER_NOTIFY_FINISHED = 1003;
	public final int PLAYER_NOTIFY_SHOW_LOADING = 1004;
	public final int PLAYER_NOTIFY_HIDE_LOADING = 1005;
	public final int PLAYER_NOTIFY_VIDEO_SIZE = 1006;
	public final int PLAYER_NOTIFY_UPDATE = 2001;
	public final int PLAYER_NOTIFY_TIMER = 2002;
	public final int PLAYER_NOTIFY_HIDE_VOLUME_BRIGHTNESS_VIEW = 2003;
	public final int PLAYER_NOTIFY_HIDE_TOOL_PANEL = 2004;
	public final int PLAYER_NOTIFY_UPDATA_LOADING_INFO = 2005;
	
	/**
	 * Marks playback as started for the analytics report and removes the cover views, so once
	 * removed the cover cannot come back for this screen.
	 */
	private void startPlayer() {
		UM_started = 1;
		//隐藏
		if (rl_video_cover!=null){
			if (rl_video_cover.getChildAt(0)!=null){
				rl_video_cover.getChildAt(0).setVisibility(View.GONE);
			}
			if (rl_video_cover.getChildAt(1)!=null){
				rl_video_cover.getChildAt(1).setVisibility(View.GONE);
			}
			rl_video_cover.removeAllViews();
			rl_video_cover.setVisibility(View.GONE);
		}
	}

	
	/**
	 * Only showing the loading view counts as a block in UM_block; hiding it changes no counter.
	 */
	private void showLoadingInfo(boolean b){
		if(mLoadingImageView != null){
			if(b) {
				mLoadingImageView.show();
				UM_block +=1;
			}else
				mLoadingImageView.hide();
		}
	}
	/**
	 * Prepares a new source only while the current player still needs one; with isTimelineStatic
	 * false the prepare resets both position and timeline.
	 */
	private void play(String url) {
		mPlayUrl = url;
		if (playerNeedsSource && player != null) {

			MediaSource mediaSource = buildMediaSource(Uri.parse(url), null);
			player.prepare(mediaSource, !isTimelineStatic, !isTimelineStatic);
			player.setPlayWhenReady(true);
			playerNeedsSource = false;
		}

		MIN_SEEK_TIME = 20*1000;
	}

	private void initTitle() {
		EditText et_title = (EditText) findViewById(R.id.room_publish_title);
		mRoom.title = et_title.getText().toString().trim();
		if (TextUtils.isEmpty(mRoom.title)) {
			mRoom.title = AccountManager.getAccount().nickname + "正在直播";
		}
	}

	/**
	 * Only user drags seek: the target is clamped to MIN_SEEK_TIME, UM_block drops by one, and the
	 * chat cursor is moved to the first message at or after the new position.
	 */
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		if (fromUser) {
			LogUtil2.logDebug(TAG, "onProgressChange: " + progress);
			progress = progress < MIN_SEEK_TIME ? MIN_SEEK_TIME : progress;
			UM_block -=1;
			isSeeking = true;
			player.seekTo(progress);
			seekReportPosition(progress);
		}
	}

	/**
	 * Handles the close, page, follow, replay and share buttons.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.live_close:
			releasePlayer();
			finish();
			break;
		case R.id.live_right_move_btn://进入到回话界面
			viewPage.setCurrentItem(1);
			break;
		case R.id.live_finish_attention_btn:
			// Follows only when the user is logged in and not already following; success marks the
			// publisher followed and relabels the button.
			if (AppHelper.checkLogin(this) && !mRoom.publisher.isfollowed) {
				User.addOrDelAttention(mRoom.publisher.uid, APIKey.APIKey_AddAttention, new SimpleRequestListener() {
					@Override
					public void onResponse(Object response) {
						BaseResponseResult responseResult = (BaseResponseResult) response;
						if (!"0".equalsIgnoreCase(responseResult.error)) {
							ToastUtil.showReusableToast(NewHistoryRoomActivity.this, responseResult.errmsg);
						} else {
							mRoom.publisher.isfollowed = true;
							TextView tv_attention_btn = (TextView) findViewById(R.id.live_finish_attention_btn);
							tv_attention_btn.setText("已关注");
						}
					}
				});
			}
			break;
		case R.id.live_finish_back_btn://直播结束后看直播回放
			findViewById(R.id.ll_button_grop).setVisibility(View.VISIBLE);
			findViewById(R.id.ll_live_top_contributors_parent).setVisibility(View.VISIBLE);
			isRePlaying = true;
			curPosition = 0;
			viewPage.setVisibility(View.VISIBLE);
			findViewById(R.id.live_finish_layout).setVisibility(View.GONE);

			((ImageView)findViewById(R.id.player_play)).setImageResource(R.drawable.video_playing);
			// The replay seek to 0 goes straight to the player, so the MIN_SEEK_TIME clamp of user
			// drags does not apply here.
			isSeeking = true;
			player.seekTo(0);
			player.setPlayWhenReady(true);
			// Sets the message cursor to the first line whose time is at least 0, so the chat
			// replays from its start.
			seekReportPosition(0);
			
			mRoom.viewcnt++;
			mRoom.addPlayReport();
			break;
		case R.id.iv_return_live_userinfo:
			viewPage.setCurrentItem(0);
			break;
		case R.id.live_share_to_weibo:
			initTitle();
			ShareDialog shareDialog = new ShareDialog(mRoom, NewHistoryRoomActivity.this,
					AccountManager.getAccount().uid);
			shareDialog.show();
			break;

		default:
			break;
		}
	}

	/**
	 * The Runnable is posted to mHandler; a posted Runnable runs through its own callback, so it
	 * never reaches handleMessage and its cast of msg.obj.
	 */
	private void showChatUi(final int time) {

		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				viewPage.setCurrentItem(1);
			}
		}, time);
	}

	/**
	 * Reports the analytics counters and resets them before the timer and receiver are torn down.
	 */
	@Override
	public void onDestroy() {
		AnalyticsUtil.onViewReplay(this,UM_error,UM_block,UM_started);
		UM_error = "0";
		UM_block = -1;
		UM_started = 0;
		doFinish();
		VideoApplication.getInstance().onRoomExit();
		unregisterBroadcastReceiver();
		stopRead();
		
		super.onDestroy();
	}

	public void doFinish(){

	}

	/**
	 * Non-null while the network error dialog is up, so repeated calls show only one; the positive
	 * button clears it.
	 */
	MyDialogFragment netErrorDialog = null;
	/**
	 * Any exception while building or showing the dialog is ignored and the field stays null, so a
	 * later call tries again.
	 */
	private void showNetError() {
		try {
			if (netErrorDialog != null) {
				return;
			}
			netErrorDialog = (MyDialogFragment) ((MyDialogFragment.Builder) ((MyDialogFragment.Builder) MyDialogFragment.createBuilder(
					this, getSupportFragmentManager()).setTitle("错误")
					.setMessage((CharSequence) "网络异常 ").setCancelable(false)).setRequestCode(DIALOG_NET_ERROR_CODE)).setPositiveButtonText(
					R.string.ok).show();
		} catch (Exception e) {
		}
	}

	/**
	 * Loads the publisher's profile by uid; on success it replaces mRoom.publisher, and on a
	 * network error the fragments are still refreshed with the data already held.
	 */
	public void getPublisherInfo() {
		User.getUserBaseInfo(mRoom.publisher.uid, new SimpleRequestListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				super.onErrorResponse(error);
				updateUserInfoUi();
			}

			@Override
			public void onResponse(Object response) {
				BaseResponseUserResult responseResult = (BaseResponseUserResult) response;
				if (!"0".equalsIgnoreCase(responseResult.error)) {
					ToastUtil.showReusableToast(NewHistoryRoomActivity.this, responseResult.errmsg);
				} else {
					mRoom.publisher = responseResult.result;
					updateUserInfoUi();
				}
			}
		});
	}

	/**
	 * Adds a slide-out-to-bottom exit animation to every finish of this screen.
	 */
	@Override
	public void finish() {

		doFinish();
		super.finish();
		overridePendingTransition(R.anim.slide_out_to_bottom_fast, 0);
	}

	/**
	 * These MESSAGE_ codes are the what values that playMessage sends to mHandler.
	 */
	private static final int MESSAGE_ROOMSTAT = 1;// 房间状态
	private static final int MESSAGE_TALK = 2;// 发言消息
	private static final int MESSAGE_USER_IN = 3;// 用户进入消息
	private static final int MESSAGE_NEW_FANS = 4;// 新粉丝进入消息
	private static final int MESSAGE_USER_SHARE = 5;// 用户分享消息
	private static final int MESSAGE_SYSNOTIFY = 6;// 系统消息
	private static final int MESSAGE_GIFT = 7;// 送礼物消息

	/**
	 * Built on the main thread with the activity, so it runs chat updates there even though
	 * messages are sent from the timer thread.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			HistoryPlayBackInfo info = (HistoryPlayBackInfo) msg.obj;
			switch (msg.what) {
				case MESSAGE_ROOMSTAT:
					// The like count change is the current total minus the previous one; likecnt
					// 120 and likecnt_prev 100 add 20 likes.
					int likeInc = info.likecnt - info.likecnt_prev; // 本次点赞数
					mFragmentAdapter.chatFragment.addLikes(likeInc);
					mFragmentAdapter.chatFragment.updateRoom(mRoom);
					break;
				case MESSAGE_TALK: // 普通发言
					mFragmentAdapter.chatFragment.addChatMessage(info.from, info.content);
					break;
				case MESSAGE_USER_IN:
					mFragmentAdapter.chatFragment.addUserMessage(info.user, MessageKey.Message_UserIn);
					break;
				case MESSAGE_NEW_FANS:
					mFragmentAdapter.chatFragment.addUserMessage(info.user, MessageKey.Message_Newfans);
					break;
				case MESSAGE_USER_SHARE:
					mFragmentAdapter.chatFragment.addUserMessage(info.user, MessageKey.Message_Usershare);
					break;
				case MESSAGE_SYSNOTIFY:
					mFragmentAdapter.chatFragment.addSystemMessage(info.message, MessageKey.Message_sysnotify);
					break;
				case MESSAGE_GIFT:
					mFragmentAdapter.chatFragment.addGift(info.from, info.to, info.getGift(), info.gift_count, info.gift_type);
					break;
				default:
					break;
			}
		}
	};

	protected static final int DIALOG_EXIT_CODE = 101;
	protected static final int DIALOG_MUTED_CODE = 102;
	protected static final int DIALOG_NET_ERROR_CODE = 103;
	private static final int DEFAULT_MIN_SEEK = 20 * 1000;

	// 分享成功后上报
	public void sendShareSuccess() {
		// The listener takes the response without acting on it; the request is sent only if the
		// info fragment holds a room.
		UserResponseList user = new UserResponseList();
		user.setListener(new SimpleRequestListener() {
			@Override
			public void onResponse(Object arg0) {
				super.onResponse(arg0);
			}
		});
		// Uses the room held by the info fragment, not the activity's mRoom field, which this
		// local hides.
		Room mRoom = mFragmentAdapter.infoFragment.room;
		if (mRoom != null) {
			user.getShareSuccess(mRoom.room, mRoom.publisher.uid);
		}
	}

	/**
	 * Ticks every 1000 ms on a Timer thread, starting at once; a second call while running does
	 * nothing.
	 */
	private Timer timer = null;
	public void startRead() {
		if (timer == null) {
			timer = new Timer();
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					try {
						// Read each tick so the pending message can be compared with playback time
						// in ms.
						currentPlayTime = player.getCurrentPosition();
						// Stops when there are no lines yet, or when every line has been read and
						// nothing is waiting to be shown.
						if(messageList==null|| (messageList.length<=reportPosition && mHistoryPlayBackInfo==null))
							return;
						// Takes at most one new line per tick and parses it only when the previous
						// message has already been shown.
						if(mHistoryPlayBackInfo==null) {
							String message = messageList[reportPosition];
							// 每行格式：时间(秒)\t消息json
							String[] part = message.split("\t");
							if(part!=null && part.length>=2){
								mHistoryPlayBackInfo = new Gson().fromJson(part[1],HistoryPlayBackInfo.class);
								// The line's time is in seconds and becomes ms, so "12.5" gives
								// starTime 12500.
								mHistoryPlayBackInfo.starTime = (long) (1000*Float.valueOf(part[0]));

							}
							// The cursor advances even when a line lacks a tab, so such lines are
							// skipped.
							reportPosition++;
						}

						if(mHistoryPlayBackInfo == null)
							return;

						// A message waits across ticks until playback reaches its time, so at most
						// one message is shown per second.
						if(currentPlayTime>=mHistoryPlayBackInfo.starTime){
							playMessage(mHistoryPlayBackInfo);
							// Any exception in a tick, from a bad line or from a player that has
							// been released, is caught and only that tick is lost.
							mHistoryPlayBackInfo = null;
						}
					} catch (Exception e) {
					}
				};
			}, 0, 1000);
		}
	}
	/**
	 * Cancels the timer thread; onDestroy calls it so no tick outlives the screen.
	 */
	public void stopRead() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

	/**
	 * Drops the pending message and points the cursor at the first line whose time is at or after
	 * the target. With lines at 5 s, 12 s and 30 s, a seek to 20000 ms gives index 2. If no line
	 * qualifies, the cursor keeps its old value.
	 */
	private void seekReportPosition(long currentPlayTime){
		if(messageList==null)
			return;
		mHistoryPlayBackInfo = null;
		for(int i = 0;i<messageList.length;i++){
			String message = messageList[i];
			String[] part = message.split("\t");
			if(part!=null && part.length>=2){
				if((long) (1000*Float.valueOf(part[0]))>=currentPlayTime) {
					reportPosition = i;

					LogUtil2.logDebug(TAG,"message = "+message);
					LogUtil2.logDebug(TAG,"reportPosition = "+reportPosition);
					break;

				}
			}
		}
	}
	private int reportPosition = 0;
	
	/**
	 * Maps the message type, ignoring case, to a handler code; unknown types are dropped.
	 */
	public void playMessage(HistoryPlayBackInfo info) {
		if ("roomstat".equalsIgnoreCase(info.type)) {
			sendMessage(MESSAGE_ROOMSTAT, info);

		} else if ("talk".equalsIgnoreCase(info.type)) {

			sendMessage(MESSAGE_TALK, info);
		} else if ("userin".equalsIgnoreCase(info.type)) {

			sendMessage(MESSAGE_USER_IN, info);
		} else if ("newfans".equalsIgnoreCase(info.type)) {

			sendMessage(MESSAGE_NEW_FANS, info);
		} else if ("usershare".equalsIgnoreCase(info.type)) {

			sendMessage(MESSAGE_USER_SHARE, info);
		} else if ("sysnotify".equalsIgnoreCase(info.type)) {

			sendMessage(MESSAGE_SYSNOTIFY, info);
		} else if ("givegift".equalsIgnoreCase(info.type)) {

			sendMessage(MESSAGE_GIFT, info);
		}
	}

	/**
	 * Posts to mHandler so the chat fragment is only changed on the main thread.
	 */
	private void sendMessage(int what, Object data) {
		Message msg = new Message();
		msg.what = what;
		msg.obj = data;
		mHandler.sendMessage(msg);

	}

	/**
	 * Every known dialog code closes the screen; the network error code also clears the dialog
	 * field.
	 */
	@Override
	public void onPositiveButtonClicked(int requestCode) {
		switch (requestCode) {
		case DIALOG_EXIT_CODE:
			finish();
			break;
		case DIALOG_MUTED_CODE:
			finish();
			break;
		case DIALOG_NET_ERROR_CODE:
			netErrorDialog = null;
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onNegativeButtonClicked(int requestCode) {
		switch (requestCode) {
		case DIALOG_MUTED_CODE:
			finish();
			break;
		case DIALOG_NET_ERROR_CODE:
			finish();
			break;
		default:
			break;
		}

	}

	/**
	 * Player_Notify sends an event only while this static handler is set; otherwise the event is
	 * dropped, and it returns true either way.
	 */
	private static Handler mHandlerCallback = null;
	public static boolean Player_Notify(int nEvt, int wParam) {
		if (null != mHandlerCallback) {
			Message msg = new Message();
			msg.what = nEvt;
			msg.arg1 = wParam;
			mHandlerCallback.sendMessage(msg);
		}
		return true;
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	/**
	 * When the user releases the seek bar, the chat fragment's effect layout is emptied if it
	 * exists.
	 */
	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		if (mFragmentAdapter.chatFragment.effectLayout != null) {
			mFragmentAdapter.chatFragment.effectLayout.removeAllViews();
		}
	}

	public class RoomBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {

			String action = intent.getAction();
			LogUtil2.logDebug(TAG, "action = " + action);
			// Closes the screen when an incoming call starts ringing; other call states are
			// ignored.
			if (TelephonyManager.ACTION_PHONE_STATE_CHANGED.equalsIgnoreCase(action)) {
				TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
				LogUtil2.logDebug(TAG, "tm.getCallState() = " + tm.getCallState());
				switch (tm.getCallState()) {
					case TelephonyManager.CALL_STATE_RINGING:
						if (NewHistoryRoomActivity.this != null) {
							finish();
						}
						break;
					default: break;
				}
			} else if ("action_share_success".equalsIgnoreCase(action)) {
				sendShareSuccess();
			} else if(ACTION_FINISH_LAST_PLAYER.equalsIgnoreCase(action)) {
				// Only a backgrounded instance closes, so a screen in the foreground stays open
				// when the broadcast comes.
				if(isRunningBg) {
					finish();
				}
			}
		}
	}

	/**
	 * Accepts cookies only from the server that sets them; onCreate installs this manager as the
	 * default.
	 */
	private static final CookieManager DEFAULT_COOKIE_MANAGER;
	static {
		DEFAULT_COOKIE_MANAGER = new CookieManager();
		DEFAULT_COOKIE_MANAGER.setCookiePolicy(CookiePolicy.ACCEPT_ORIGINAL_SERVER);
	}
	/**
	 * Shared by every player instance, so bandwidth estimates carry over when the player is
	 * re-created.
	 */
	private static final DefaultBandwidthMeter BANDWIDTH_METER = new DefaultBandwidthMeter();
	boolean isPause = false;
	private long currentPlayTime;
	private DataSource.Factory mediaDataSourceFactory;
	private boolean shouldAutoPlay;
	private MappingTrackSelector trackSelector;
	private SimpleExoPlayer player;
	private boolean playerNeedsSource;
	private String mPlayUrl;
	private Handler mainHandler;
	private Timeline.Window window;
	private GartatiaExoPlayerView simpleExoPlayerView;
	private ViewPager viewPage;
	private boolean isTimelineStatic;
	private int playerWindow;
	private long playerPosition;

	private TextView mPhoneTime, mPhoneBattery, mCurrentTime, mTotalTime;
	private EventLogger eventLogger;

	/**
	 * Builds the player, track selector and event logger only when none exist, then restores the
	 * saved window and position if the timeline was static. The saved play-when-ready flag is
	 * applied, and the stored URL is attached through play().
	 */
	private void initializePlayer() {
		Intent intent = getIntent();
		if (player == null) {
			eventLogger = new EventLogger();
			AdaptiveVideoTrackSelection.Factory factory = new AdaptiveVideoTrackSelection.Factory(BANDWIDTH_METER);
			trackSelector = new DefaultTrackSelector(mainHandler, factory);

			trackSelector.addListener(this);
			trackSelector.addListener(eventLogger);
			player = ExoPlayerFactory.newSimpleInstance(this, trackSelector, new DefaultLoadControl(), null, false);
			player.addListener(this);
			player.addListener((ExoPlayer.EventListener) eventLogger);
			player.setAudioDebugListener((AudioRendererEventListener) eventLogger);
			player.setVideoDebugListener((VideoRendererEventListener) eventLogger);
			player.setId3Output((MetadataRenderer.Output) eventLogger);
			simpleExoPlayerView.setPlayer(player);
			if (isTimelineStatic) {
				if (playerPosition == C.TIME_UNSET) {
					player.seekToDefaultPosition(playerWindow);
				} else {
					player.seekTo(playerWindow, playerPosition);
				}
			}
			player.setPlayWhenReady(shouldAutoPlay);
			// Every new player needs play() to attach a source. After a re-create the last URL
			// from the replay list response is attached again here.
			playerNeedsSource = true;
			if (mPlayUrl != null) {
				play(mPlayUrl);
			}
		}
	}

	/**
	 * Saves play-when-ready and the window index before releasing; the position is kept only for a
	 * seekable window and is TIME_UNSET otherwise.
	 */
	private void releasePlayer() {
		if (player != null) {
			shouldAutoPlay = player.getPlayWhenReady();
			playerWindow = player.getCurrentWindowIndex();
			playerPosition = C.TIME_UNSET;
			Timeline timeline = player.getCurrentTimeline();
			if (timeline != null && timeline.getWindow(playerWindow, window).isSeekable) {
				playerPosition = player.getCurrentPosition();
			}
			player.release();
			player = null;
			eventLogger = null;
		}
	}

	/**
	 * With the meter off the HTTP loads are not measured; SmoothStreaming and DASH use that
	 * version for their manifests.
	 */
	private DataSource.Factory buildDataSourceFactory(boolean useBandwidthMeter) {
		return new DefaultDataSourceFactory(this, BANDWIDTH_METER,
				new DefaultHttpDataSourceFactory(getUserAgent(this, "liveplayer"), useBandwidthMeter ? BANDWIDTH_METER : null));
	}

	@Override
	public void onLoadingChanged(boolean isLoading) {
	}

	/**
	 * 播放状态改变的回调，就绪后隐藏loading和封面
	 */
	@Override
	public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
		// STATE_READY comes after the first load and again after seeks and rebuffering; each time
		// the loading view is hidden and the chat fragment gets the duration in ms.
		if(playbackState == ExoPlayer.STATE_READY){
			showLoadingInfo(false);
			startPlayer();
			mFragmentAdapter.chatFragment.setDuration((int) player.getDuration());
		}
	}

	@Override
	public void onTimelineChanged(Timeline timeline, Object manifest) {

	}

	@Override
	public void onPlayerError(ExoPlaybackException error) {
	}

	@Override
	public void onPositionDiscontinuity() {

	}

	@Override
	public void onVisibilityChange(int visibility) {

	}

	@Override
	public void onTrackSelectionsChanged(TrackSelections<? extends MappingTrackSelector.MappedTrackInfo> trackSelections) {

	}

	/**
	 * Builds the HTTP User-Agent as "liveplayer/<versionName> (Linux;Android <release>)
	 * ExoPlayerLib/2.0.4".
	 */
	private String getUserAgent(Context context, String applicationName) {
		String versionName;
		try {
			String packageName = context.getPackageName();
			PackageInfo info = context.getPackageManager().getPackageInfo(packageName, 0);
			versionName = info.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// A missing package entry gives "?" in place of the version.
			versionName = "?";
		}
		return applicationName + "/" + versionName + " (Linux;Android " + Build.VERSION.RELEASE
				+ ") " + "ExoPlayerLib/2.0.4";
	}

	private void showToast(String text) {
		Toast.makeText(getApplicationContext(), text, Toast.LENGTH_LONG).show();
	}

	/**
	 * Chooses the source by the content type inferred from the URL's last path segment unless an
	 * extension is passed; a URL ending in ".m3u8" plays as HLS.
	 */
	private MediaSource buildMediaSource(Uri uri, String overrideExtension) {
		int type = Util.inferContentType(!TextUtils.isEmpty(overrideExtension) ? "." + overrideExtension : uri.getLastPathSegment());
		switch (type) {
		case 1: // SmoothStreaming
			return new SsMediaSource(uri, buildDataSourceFactory(false),
					new DefaultSsChunkSource.Factory(mediaDataSourceFactory), mainHandler, eventLogger);
		case 0: // DASH
			return new DashMediaSource(uri, buildDataSourceFactory(false),
					new DefaultDashChunkSource.Factory(mediaDataSourceFactory), mainHandler, eventLogger);
		case 2: // HLS
			return new HlsMediaSource(uri, mediaDataSourceFactory, mainHandler, eventLogger);
		case 3: // 其他格式
			DefaultExtractorsFactory f = new DefaultExtractorsFactory();
			return new ExtractorMediaSource(uri, mediaDataSourceFactory, f,
					mainHandler, eventLogger);
		default:
			// A type outside 0 to 3 throws here, inside play().
			throw new IllegalStateException("Unsupported type: " + type);
		}
	}

}
