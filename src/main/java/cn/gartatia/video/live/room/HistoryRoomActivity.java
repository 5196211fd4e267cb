/*
 * Plays back a recorded live room and replays its chat and room events in step with the video. The
 * flow runs in order: onCreate builds the views, and initPlayer requests the replay file list and
 * starts the subtitle download. When the list arrives, startPlayer plays the first file on a
 * SurfaceView. A background Timer turns subtitle lines into events and posts each one to the
 * main-thread handler once playPosition, which the player listener updates, reaches the event's
 * start time. When playback completes, a finish page offers a replay from zero and a follow
 * button.
 */
package cn.gartatia.video.live.room;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.gartatia.video.live.R;
import cn.gartatia.video.live.account.AccountManager;
import cn.gartatia.video.live.adapter.LiveRoomFragmentAdapter;
import cn.gartatia.video.live.api.APIKey;
import cn.gartatia.video.live.app.VideoApplication;
import cn.gartatia.video.live.dialog.MyDialogFragment;
import cn.gartatia.video.live.player.PlayerListener;
import cn.gartatia.video.live.player.VideoPlayer;
import cn.gartatia.video.live.login.SimpleRequestListener;
import cn.gartatia.video.live.model.BaseResponseResult;
import cn.gartatia.video.live.model.BaseResponseUserResult;
import cn.gartatia.video.live.model.HistoryPlayBackInfo;
import cn.gartatia.video.live.model.ReplayFiles;
import cn.gartatia.video.live.model.Room;
import cn.gartatia.video.live.model.User;
import cn.gartatia.video.live.room.message.MessageKey;
import cn.gartatia.video.live.roundimage.CircularImageView;
import cn.gartatia.video.live.share.ShareDialog;
import cn.gartatia.video.live.util.AppHelper;
import cn.gartatia.video.live.util.LogUtil2;
import cn.gartatia.video.live.util.NetworkUtil;
import android.support.v4.view.ViewPager.SimpleOnPageChangeListener;
import cn.gartatia.video.live.util.StringUtil2;
import cn.gartatia.video.live.util.SystemDevice;
import cn.gartatia.video.live.util.ToastHelper;
import cn.gartatia.video.live.util.ToastUtil;
import cn.gartatia.video.live.util.UiUtil;
import cn.gartatia.video.live.widget.MyNetworkImageView;

import com.android.volley.VolleyError;
import com.golshadi.majid.core.DownloadManagerPro;
import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;

import eu.inmite.android.lib.dialogs.ISimpleDialogListener;

import java.io.File;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

public class HistoryRoomActivity extends BaseLiveActivity implements ISimpleDialogListener,
        SeekBar.OnSeekBarChangeListener {

    /**
     * Sends the finish broadcast before starting the new screen, so any stopped history player
     * still in the back stack closes itself. SystemDevice decides between NewHistoryRoomActivity
     * and this class. The room travels as the Serializable extra "room", which onCreate reads
     * back.
     */
    public static void launch(Context context, Room mRoom){
        // This action string is the same literal as HISTORY_WACTH_ACTION and the one added to the
        // IntentFilter; RoomBroadcastReceiver only matches if all three stay identical.
        Intent intent = new Intent("android.intent.action.FINISH_LAST_PLAYER ");
        context.sendBroadcast(intent);

        if(SystemDevice.getInstance().supportsNewPlayer()){
            intent = new Intent(context, NewHistoryRoomActivity.class);
        }else{
            intent = new Intent(context, HistoryRoomActivity.class);
        }
        intent.putExtra("room", mRoom);
        context.startActivity(intent);
    }

    private ViewPager viewPager;
    private VideoPlayer player;
    private SurfaceView surfaceView;
    /**
     * Also used as the wake lock tag in onResume.
     */
    private String logTag = HistoryRoomActivity.class.getSimpleName();
    private View finishBackground;
    private PowerManager.WakeLock wakeLock;
    /**
     * The last position reported by onProgress, in milliseconds. The subtitle timer thread reads
     * it to decide when a staged event is due.
     */
    private long playPosition;
    /**
     * True between onStop and onResume. The receiver finishes this activity on the launch
     * broadcast only while this is set.
     */
    public boolean stopped = false;
    private ReplayFiles replayFiles = null;
    /**
     * Holds the position captured in surfaceDestroyed, which onPrepared seeks back to after a
     * delay before resetting it. A value of 0 means nothing to restore, so a saved position of
     * exactly 0 is never re-sought.
     */
    private int seekPosition = 0;
    /**
     * Whichever of onPrepared or onFailed fires first clears this flag, so the activity reports at
     * most one analytics event, success or failure.
     */
    private boolean firstPlay = true;
    /**
     * Set by a user seek. The next onProgress call uses the reported position to realign the
     * subtitles and then clears the flag.
     */
    private boolean seeking = false;

    /**
     * Routes player callbacks to the chat fragment's play-state icon, progress bar and time text,
     * and feeds playPosition to the subtitle timer.
     */
    private PlayerListener playerListener = new PlayerListener() {
        @Override
        public void onStateChanged(Object response) {
            syncPlayProgress();
            mFragmentAdapter.chatFragment.setPlayState(player.isPlaying());
        }

        @Override
        public void onProgress(final int millisecond) {
            // The cover view finishBackground is hidden only once playback reports at least 1000
            // ms. Progress below that leaves it as it is.
            if (millisecond >= 1000) {
                if (surfaceView != null) {
                    if (finishBackground.getVisibility() == View.VISIBLE) {
                        finishBackground.setVisibility(View.GONE);
                    }
                }
            }

            // For example, 65000 ms is formatted by UiUtil.formatDuration and shown next to the
            // formatted total duration from the player.
            mFragmentAdapter.chatFragment.setProgress(millisecond);
            mFragmentAdapter.chatFragment.setTimeText(UiUtil.formatDuration(millisecond),
                    UiUtil.formatDuration(player.getDuration()));
            playPosition = millisecond;

            // After a SeekBar seek, the first progress callback carries the actual landing point.
            // For example, seeking to 90000 makes seekSubtitleTo pick the first line at or after
            // 90 s.
            if(seeking){
                seeking = false;
                LogUtil2.logDebug(logTag, "millisecond = " + millisecond);
                seekSubtitleTo(millisecond);
            }
        }

        @Override
        public void onError(final int errorCode) {
        }

        @Override
        public void onStopped() {
            mFragmentAdapter.chatFragment.setPlayState(false);
        }

        @Override
        public boolean onStarted() {
            mFragmentAdapter.chatFragment.setPlayState(true);
            return true;
        }

        @Override
        public void onPaused() {
            mFragmentAdapter.chatFragment.setPlayState(false);
        }

        @Override
        public void onFailed() {
            // The error dialog's buttons finish the activity, so a playback failure ends the
            // screen.
            showErrorDialog();
            if (firstPlay) {
                MobclickAgent.onEvent(VideoApplication.getInstance(), "live_his_play_fail");
                firstPlay = false;
            }
        }

        @Override
        public void onPrepared() {
            if (firstPlay) {
                MobclickAgent.onEvent(VideoApplication.getInstance(), "live_his_play_success");
                firstPlay = false;
            }
            syncPlayProgress();
            // restore the position saved when the surface was destroyed
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Runs 1000 ms after preparation on the main handler. If player is null at
                    // that moment, seekPosition is kept rather than cleared.
                    if (seekPosition != 0) {
                        if (player != null) {
                            player.seekTo(seekPosition);
                            seekPosition = 0;
                        }
                    }
                }
            }, 1000);
        }

        @Override
        public void onCompleted() {
            // replaying stays true for 3000 ms after the watch-again button is pressed. A
            // completion reported in that window therefore does not bring the finish page back,
            // and none is shown while the chat fragment is inactive.
            if (mFragmentAdapter.chatFragment.isActive()) {
                if(!replaying) {
                    showFinishPage();
                }
            }
        }
    };

    private boolean replaying = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live_room);
        // A missing extra falls back to a new Room, so the code that follows always has a room
        // object to read from.
        mRoom = (Room) getIntent().getSerializableExtra("room");
        if(mRoom == null){
            mRoom = new Room();
        }
        initViews();
        // Shows a fixed warning toast when the device is on a mobile network.
        if(NetworkUtil.isMobileNetwork(this)){
            ToastHelper.showToast(this, "在2G/3G网络环境下, 播放视频可能会产生额外费用，土豪请忽略。");
        }
        // Paired with unregisterPhoneReceiver in onDestroy.
        registerPhoneReceiver();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The wake lock is held only while the activity is resumed. It is acquired in onResume and
        // released here, and the null check prevents a second release.
        if (wakeLock != null) {
            wakeLock.release();
            wakeLock = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        stopped = false;
        if (wakeLock == null) {
            PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
            // SCREEN_BRIGHT_WAKE_LOCK keeps the screen on at full brightness during playback.
            wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, logTag);
            wakeLock.acquire();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        stopped = true;
    }

    private void initViews() {
        findViewById(R.id.live_camera_switch).setVisibility(View.GONE);
        viewPager = (ViewPager) findViewById(R.id.live_pager);
        findViewById(R.id.live_close).setOnClickListener(this);
        LinearLayout surfaceviewLayout = (LinearLayout) findViewById(R.id.live_surfaceview_layout);
        // keep a 320:480 aspect ratio while covering the whole content area
        int contentHeight = UiUtil.getContentHeight(this);
        int screenWidth = UiUtil.getScreenWidth();
        // Integer maths with the same ratio. For example, screen width 720 and content height 1200
        // give 720*480/320 = 1080, which is under 1200, so the width becomes 1200*320/480 = 800
        // and the height 1200. The view is then wider than the screen instead of leaving a gap.
        // For width 1080 and content 1500 the result is 1620, so it is kept.
        int height = screenWidth * 480/320;
        if (height < contentHeight) {
            screenWidth = contentHeight * 320 / 480;
            height = contentHeight;
        }
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(screenWidth, height);
        surfaceView = new SurfaceView(this);
        surfaceviewLayout.addView(surfaceView, params);

        initPlayer();
        // Moves the pager to page 1 after 3000 ms.
        switchToChatPageDelayed(3000);
        finishBackground = findViewById(R.id.live_surfaceview_bg);

        final MyNetworkImageView sourceImage = (MyNetworkImageView) findViewById(R.id.live_surfaceview_src);
        sourceImage.loadImage(mRoom.screenshot, VideoApplication.getInstance().getSmallImageLoader());
    }

    /**
     * Requests the file list for mRoom.room. Only an error value of "0" with a non-empty fileset
     * starts playback, and only the first entry's url is played. A server error toasts errmsg, and
     * an empty list toasts a fixed message. A network error goes only to the base listener, so no
     * player is created.
     */
    private void loadReplayFiles() {
        if (replayFiles == null) {
            replayFiles = new ReplayFiles();
        }
        replayFiles.getReplayFiles(mRoom.room,
                new SimpleRequestListener() {
                    @Override
                    public void onResponse(Object response) {
                        super.onResponse(response);
                        ReplayFiles c = (ReplayFiles) response;
                        if (!"0".equals(c.error)) {
                            ToastUtil.showReusableToast(HistoryRoomActivity.this, c.errmsg);
                            return;
                        }
                        if ((c.result != null) && (c.result.fileset != null)
                                && (c.result.fileset.size() > 0)) {
                            startPlayer(c.result.fileset.get(0).url);
                        } else {
                            ToastUtil.showReusableToast(HistoryRoomActivity.this, "播放地址错误");
                        }
                    }

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        super.onErrorResponse(error);
                    }
                });
    }

    private void initPlayer() {
        loadReplayFiles();
        mFragmentAdapter = new LiveRoomFragmentAdapter(getSupportFragmentManager(), false);
        viewPager.setAdapter(mFragmentAdapter);
        // Touching the pager hides the keyboard. Returning false leaves the touch to the pager, so
        // swiping still works.
        viewPager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                UiUtil.hideKeyboard(HistoryRoomActivity.this);
                return false;
            }
        });
        // Returning to page 0 pushes the current mRoom to both the info fragment and the chat
        // fragment.
        viewPager.setOnPageChangeListener(new SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int i) {
                if(i == 0){
                    refreshRoomInfo();
                }
            }
        });

        // Downloads mRoom.subtitle into the cache "subtitle" folder. The callback given to init
        // reads the file subtitle inside that folder and splits it on newlines into subtitleLines.
        // The timer starts before any lines exist, and each tick does nothing while subtitleLines
        // is null.
        DownloadManagerPro manager = new DownloadManagerPro(getApplicationContext());
        final File file = new File(AppHelper.getCachePath(), "subtitle");
        manager.init(file.getAbsolutePath(), 12, new com.golshadi.majid.report.a.c() {
            @Override
            public void a(long statusCode) {
                String subtitle = StringUtil2.readFileToString(new File(file.getPath(), "subtitle"));
                LogUtil2.logError(logTag, "subtitle: " + subtitle +"length="+subtitle.length());
                subtitleLines = subtitle.split("\n");
                LogUtil2.logError(logTag, "subtitle: length="+subtitleLines.length);
            }
        });
        // If startDownload throws IOException, the trace is only printed and subtitleLines stays
        // null, so playback continues without chat events.
        int id = manager.addTask("subtitle", mRoom.subtitle, true, false);
        try {
            manager.startDownload(id);
        } catch (IOException e) {
            e.printStackTrace();
        }
        startSubtitleTimer();

        // viewcnt is raised locally so that the finish page count includes this viewing, and
        // addPlayReport records it.
        loadPublisherInfo();
        // historyActivity join play count;
        mRoom.viewcnt++;

        mRoom.addPlayReport();
    }

    private void refreshRoomInfo(){
        if(mFragmentAdapter != null){
            mFragmentAdapter.infoFragment.setRoom(mRoom);
            mFragmentAdapter.chatFragment.updateRoom(mRoom);
        }
    }

    /**
     * Each call creates a new player and registers a SurfaceCallback. When the holder's surface is
     * already valid, surfaceCreated is called directly, because the callback would not fire for a
     * surface that already exists.
     */
    private void startPlayer(String url) {
        player = new VideoPlayer();
        player.setListener(playerListener);
        player.setDataSource(url);
        surfaceView.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        surfaceView.getHolder().setKeepScreenOn(true);
        surfaceView.getHolder().addCallback(new SurfaceCallback());
        // The surface usually exists already when the replay URL arrives.
        if (surfaceView.getHolder().getSurface() != null && surfaceView.getHolder().getSurface().isValid()) {
            new SurfaceCallback().surfaceCreated(surfaceView.getHolder());
        }
    }

    /**
     * Fills mRoom.title from the input, trimmed. Empty input falls back to the account nickname
     * followed by a fixed suffix. Called before the share dialog so the dialog always has a title.
     */
    private void readTitleInput() {
        mRoom.title = ((EditText) findViewById(R.id.room_publish_title)).getText().toString().trim();
        if (TextUtils.isEmpty(mRoom.title)) {
            mRoom.title = AccountManager.getAccount().nickname + "正在直播";
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only drags by the user seek. The player pauses, seeks and restarts, then seeking is set
        // so the next onProgress realigns the subtitles. progress goes to seekTo unchanged, so it
        // is treated as milliseconds.
        if (fromUser && player != null) {
            LogUtil2.logDebug(logTag, "onProgressChanged = " + progress);
            player.pause();
            player.seekTo(progress);
            player.start();
            seeking = true;
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    /**
     * Requires a non-null player. A duration of zero or less, meaning not yet known, is not
     * pushed.
     */
    private void syncPlayProgress() {
        if (player.getDuration() > 0) {
            mFragmentAdapter.chatFragment.setDuration(player.getDuration());
        }
    }

    @Override
    public void onClick(View view) {
        switch(view.getId()){
            case R.id.live_close:
                finish();
                break;
            case R.id.live_right_move_btn:
                viewPager.setCurrentItem(1);
                break;
            case R.id.live_finish_attention_btn:
                // Following needs a login and applies only when the publisher is not already
                // followed. Only an error value of "0" marks the publisher followed and relabels
                // the button, so a failed request can be retried.
                if(AppHelper.checkLogin(this)){
                    if(!mRoom.publisher.isfollowed) {
                        User.addOrDelAttention(mRoom.publisher.uid, APIKey.APIKey_AddAttention,
                                new SimpleRequestListener() {
                                    @Override
                                    public void onResponse(Object response) {
                                        BaseResponseResult c = (BaseResponseResult) response;
                                        if (!"0".equalsIgnoreCase(c.error)) {
                                            ToastUtil.showReusableToast(HistoryRoomActivity.this,
                                                    c.errmsg);
                                            return;
                                        }else{
                                            mRoom.publisher.isfollowed = true;
                                            ((TextView) findViewById(R.id.live_finish_attention_btn)).setText("已关注");
                                        }
                                    }

                                    @Override
                                    public void onErrorResponse(VolleyError error) {
                                        super.onErrorResponse(error);
                                    }
                                });
                    }
                }
                break;
            case R.id.live_finish_back_btn:
                // Watch again. seekPosition is cleared so a pending restore cannot jump away from
                // 0. If the surface was destroyed and the player released, the display is
                // reattached before seeking to 0 and restarting. After 3000 ms, replaying goes
                // back to false.
                replaying = true;
                seekPosition = 0;
                viewPager.setVisibility(View.VISIBLE);
                findViewById(R.id.live_finish_layout).setVisibility(View.GONE);
                if(player.isReleased()){
                    player.setDisplay(surfaceView.getHolder());
                }
                player.pause();
                player.seekTo(0);
                // Subtitles restart from the first line to match the seek to 0. The staged
                // pendingInfo is cleared as well.
                subtitleIndex = 0;
                pendingInfo = null;
                player.start();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        replaying = false;
                    }
                }, 3000L);
                // historyActivity join play again
                mRoom.viewcnt++;

                mRoom.addPlayReport();
                break;
            case R.id.player_play:
                // Toggles playback and swaps the button icon to match. Nothing happens before the
                // replay URL has created a player.
                if(player != null) {
                    if(player.isPlaying()){
                        player.pause();
                        ((ImageView) view).setImageResource(R.drawable.video_has_pause);
                    }else{
                        player.start();
                        ((ImageView) view).setImageResource(R.drawable.video_playing);
                    }
                }
                break;
            case R.id.live_share_to_weibo:
                // The title is read first so the share dialog always has one.
                readTitleInput();
                new ShareDialog(mRoom, this, AccountManager.getAccount().uid).show();
                break;
        }
    }

    /**
     * Hides the pager and start elements, and shows the finish layout with a replay button and
     * follow button. The follow button is hidden when the viewer is the publisher, or shows the
     * followed label if already followed. The viewer and like counts come from mRoom as it is now.
     */
    private void showFinishPage() {
        UiUtil.hideKeyboard(this);
        viewPager.setVisibility(View.GONE);
        findViewById(R.id.live_start_layout).setVisibility(View.GONE);
        findViewById(R.id.live_finish_add_fans_num).setVisibility(View.GONE);
        findViewById(R.id.live_finish_title).setVisibility(View.GONE);
        findViewById(R.id.live_show_chat_btn).setVisibility(View.GONE);
        findViewById(R.id.live_finish_layout).setVisibility(View.VISIBLE);
        findViewById(R.id.live_finish_attention_btn).setVisibility(View.VISIBLE);
        ((TextView)findViewById(R.id.live_finish_back_btn)).setText("再看一次");
        findViewById(R.id.live_finish_back_btn).setOnClickListener(this);
        TextView text = (TextView) findViewById(R.id.live_finish_attention_btn);
        if(AccountManager.getAccount().uid.equalsIgnoreCase(mRoom.publisher.uid)){
            text.setVisibility(View.GONE);
        }else if(mRoom.publisher.isfollowed){
            text.setText("已关注");
        }

        CircularImageView iconImage = (CircularImageView) findViewById(R.id.live_finish_userhead_image);
        iconImage.loadImage(mRoom.publisher.face_s, VideoApplication.getInstance().getImageLoader());

        ((TextView) findViewById(R.id.live_finish_viewer_num)).setText(""+mRoom.viewcnt);
        ((TextView) findViewById(R.id.live_finish_like_num)).setText(""+mRoom.likecnt);
        findViewById(R.id.live_finish_attention_btn).setOnClickListener(this);
    }

    /**
     * Posts to the same handler that delivers subtitle events, on the main thread.
     */
    private void switchToChatPageDelayed(int delayedTime) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                viewPager.setCurrentItem(1);
            }
        }, delayedTime);
    }

    /**
     * stopSubtitleTimer stops the ticks, so no new events are posted to the handler after
     * teardown. player is nulled so that callbacks arriving later skip their player != null
     * branches.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        releasePlayer();
        VideoApplication.getInstance().refresh();
        player = null;
        unregisterPhoneReceiver();
        stopSubtitleTimer();
    }

    @Override
    public void onBackPressed() {
        releasePlayer();
        super.onBackPressed();
    }

    /**
     * Detaches the display before releasing. The player field is kept, so the watch-again button
     * can still check isReleased.
     */
    public void releasePlayer() {
        if (player != null) {
            player.setDisplay((SurfaceHolder) null);
            player.release();
        }
    }

    /**
     * Non-null while the error dialog exists, so repeated failures do not stack dialogs. If
     * building or showing the dialog throws, it stays null and the next failure tries again.
     */
    MyDialogFragment dialog = null;

    private void showErrorDialog(){
        if(dialog == null){
            try {
                MyDialogFragment.Builder builder = (MyDialogFragment.Builder)
                        MyDialogFragment.createBuilder(this, getSupportFragmentManager()).
                                setTitle("错误").setMessage("网络异常 ").setCancelable(false).
                                setRequestCode(DIALOG_ERROR);
                builder.setPositiveButtonText(R.string.ok);
                dialog = (MyDialogFragment) builder.show();
            } catch (Exception e) {

            }
        }

    }

    /**
     * On success, the fetched user replaces mRoom.publisher. The publisher background is used both
     * when the viewer is the publisher and when they follow them. On a network error, the existing
     * room data is still pushed to the fragments.
     */
    public void loadPublisherInfo(){
        User.getUserBaseInfo(mRoom.publisher.uid, new SimpleRequestListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
                refreshRoomInfo();
            }

            @Override
            public void onResponse(Object response) {
                BaseResponseUserResult c = (BaseResponseUserResult) response;
                if (!"0".equalsIgnoreCase(c.error)) {
                    ToastUtil.showReusableToast(HistoryRoomActivity.this, c.errmsg);
                    return;
                }else{
                    mRoom.publisher = c.result;
                    refreshRoomInfo();
                    if(mRoom.publisher.uid.equals(AccountManager.getAccount().uid)){
                        mFragmentAdapter.chatFragment.setTopLeftBackground(R.drawable.live_room_chat_top_lift_bg_publisher);
                    }else if(mRoom.publisher.isfollowed){
                        mFragmentAdapter.chatFragment.setTopLeftBackground(R.drawable.live_room_chat_top_lift_bg_publisher);
                    }else{
                        mFragmentAdapter.chatFragment.setTopLeftBackground(R.drawable.live_room_chat_top_lift_bg_nofollowed);
                    }
                }
            }
        });
    }

    /**
     * Releases the player before finishing, then plays the slide-out animation.
     */
    @Override
    public void finish() {
        releasePlayer();
        super.finish();
        overridePendingTransition(R.anim.slide_out_to_bottom_fast, 0);
    }

    /**
     * Attaches the player to the surface when the surface appears, and saves the position when it
     * goes away.
     */
    private class SurfaceCallback implements SurfaceHolder.Callback {

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

        }

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            LogUtil2.logInfo(logTag, "surfaceCreated()");
            try {
                View frameFinish = findViewById(R.id.live_finish_layout);
                if (frameFinish.getVisibility() == View.VISIBLE) {
                    finishBackground.setVisibility(View.VISIBLE);
                } else {
                    if (player != null) {
                        player.setDisplay(surfaceView.getHolder());
                        player.start();
                        if (!player.isPlaying()) {
                            finishBackground.setVisibility(View.VISIBLE);
                        }
                    }

                }
            }catch(Exception e){

            }
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            LogUtil2.logInfo(logTag, "surfaceDestroyed()");
            if (player != null) {
                seekPosition = player.getCurrentPosition();
                player.setDisplay((SurfaceHolder) null);
                player.release();
            }
        }
    }

    public RoomBroadcastReceiver receiver;

    /**
     * Listens for phone state changes and for the launch broadcast. The priority is set to
     * Integer.MAX_VALUE.
     */
    public void registerPhoneReceiver(){
        receiver = new RoomBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.intent.action.PHONE_STATE");
        intentFilter.addAction("android.intent.action.FINISH_LAST_PLAYER ");
        intentFilter.setPriority(Integer.MAX_VALUE);
        registerReceiver(receiver, intentFilter);
    }

    public void unregisterPhoneReceiver(){
        if(receiver != null) {
            unregisterReceiver(receiver);
            receiver = null;
        }
    }

    public class RoomBroadcastReceiver extends BroadcastReceiver {

        /**
         * An incoming ringing call ends the activity, and the other call states are ignored. The
         * launch broadcast ends it only while it is stopped.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            LogUtil2.logDebug(logTag, "action = " + action);
            if(TelephonyManager.ACTION_PHONE_STATE_CHANGED.equalsIgnoreCase(action)){
                TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
                LogUtil2.logDebug(logTag, "tm.getCallState() = " + tm.getCallState());
                switch(tm.getCallState()){
                    case TelephonyManager.CALL_STATE_RINGING:
                        if(HistoryRoomActivity.this != null){
                            finish();
                        }
                        break;
                }
            }else if(HISTORY_WACTH_ACTION.equalsIgnoreCase(action)){
                if(stopped){
                    finish();
                }
            }
        }
    }

    private static final int DIALOG_FINISH = 102;
    /**
     * Request code given to the error dialog, so the button callbacks can tell it apart.
     */
    private static final int DIALOG_ERROR = 103;
    private static final String HISTORY_WACTH_ACTION = "android.intent.action.FINISH_LAST_PLAYER ";

    /**
     * For DIALOG_ERROR, the dialog reference is cleared before finishing. Code 101 and
     * DIALOG_FINISH simply finish.
     */
    @Override
    public void onPositiveButtonClicked(int requestCode) {
        switch (requestCode) {
            case 101:
            case DIALOG_FINISH:
                finish();
                break;
            case DIALOG_ERROR:
                dialog = null;
                finish();
                break;
        }
    }

    @Override
    public void onNegativeButtonClicked(int requestCode) {
        switch (requestCode) {
            case DIALOG_FINISH:
                finish();
                break;
            case DIALOG_ERROR:
                finish();
                break;
        }
    }


    //////////////////////////////字幕处理///////////////////
    // each subtitle line is "<seconds>\t<json>"
    protected String[] subtitleLines;

    /**
     * Runs on its own background thread, so it must not touch views directly. It posts through the
     * handler instead.
     */
    private Timer subtitleTimer = null;
    /**
     * Index of the next subtitle line to parse. It is moved by the timer, seekSubtitleTo and the
     * watch-again button.
     */
    private int subtitleIndex = 0;

    /**
     * Ticks every 1000 ms from the start. Each tick stages at most one line in pendingInfo and
     * dispatches it once playPosition reaches its start, so at most one event fires per second.
     * For example, the line "12.5\t{...}" gets starTime 12500 and fires on the first tick where
     * playPosition is at least 12500. A line with fewer than two tab-separated fields advances the
     * index without staging anything. Exceptions are swallowed.
     */
    public void startSubtitleTimer() {
        if(subtitleTimer == null) {
            subtitleTimer = new Timer();
            subtitleTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    try {

                        // Keeps working while unread lines remain or an event is still staged.
                        if (subtitleLines != null && (subtitleLines.length > subtitleIndex || pendingInfo != null)) {
                            if (pendingInfo == null) {
                                String item = subtitleLines[subtitleIndex];
                                String[] presents = item.split("\t");
                                if (presents != null && presents.length >= 2) {
                                    Gson gson = new Gson();
                                    pendingInfo = gson.fromJson(presents[1], HistoryPlayBackInfo.class);
                                    pendingInfo.starTime = (long) (Float.valueOf(presents[0]) * 1000);
                                }
                                subtitleIndex++;
                            }

                            if (pendingInfo != null && (playPosition >= pendingInfo.starTime)) {
                                dispatchPlayBackInfo(pendingInfo);
                                pendingInfo = null;
                            }

                        }
                    }catch(Exception e){

                    }
                }
            }, 0, 1000);
        }
    }

    public void stopSubtitleTimer() {
        if(subtitleTimer != null){
            subtitleTimer.cancel();
            subtitleTimer = null;
        }
    }

    /**
     * Drops the staged event and scans linearly for the first line at or after the target. For
     * example, lines at 5.0, 12.5 and 30 s with a target of 10000 give index 1. Earlier events are
     * skipped rather than replayed. If no line reaches the target, subtitleIndex is left
     * unchanged.
     */
    private void seekSubtitleTo(long millisecond){
        if(subtitleLines != null){
            pendingInfo = null;
            for(int index = 0; index < subtitleLines.length; index++){
                String item = subtitleLines[index];
                String[] presents  = item.split("\t");
                if(presents != null && presents.length >= 2){
                    long time = (long)(Float.valueOf(presents[0]) * 1000);
                    if(time >= millisecond){
                        subtitleIndex = index;
                        LogUtil2.logDebug(logTag, "message = "+item);
                        LogUtil2.logDebug(logTag, "reportPosition = " + subtitleIndex);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Shared between the timer thread, which sets and dispatches it, and the main thread, which
     * clears it on a seek or a replay.
     */
    protected HistoryPlayBackInfo pendingInfo;

    /**
     * Maps the event type, ignoring case, to a handler code. Unknown types are dropped.
     */
    public void dispatchPlayBackInfo(HistoryPlayBackInfo info){
        if("roomstat".equalsIgnoreCase(info.type)){
            sendMessage(ROOM_STAT, info);
        }else if("talk".equalsIgnoreCase(info.type)){
            sendMessage(ROOM_TALK, info);
        }else if("userin".equalsIgnoreCase(info.type)){
            sendMessage(ROOM_USERIN, info);
        }else if("newfans".equalsIgnoreCase(info.type)){
            sendMessage(ROOM_NEWFANS, info);
        }else if("usershare".equalsIgnoreCase(info.type)){
            sendMessage(ROOM_USERSHARE, info);
        }
    }

    /**
     * The parameter, despite its name, carries whichever code the caller passes. The message is
     * delivered on the handler's thread.
     */
    private void sendMessage(int ROOM_STAT, Object object) {
        Message msg = new Message();
        msg.what = ROOM_STAT;
        msg.obj = object;
        handler.sendMessage(msg);
    }

    private static final int ROOM_STAT = 1;
    private static final int ROOM_TALK = 2;
    private static final int ROOM_USERIN = 3;
    private static final int ROOM_NEWFANS = 4;
    private static final int ROOM_USERSHARE = 5;

    /**
     * Runs on the main thread and applies subtitle events to the chat fragment. For room stats,
     * the like delta is likecnt minus likecnt_prev; for example, 42 - 40 adds 2 likes. The delayed
     * runnables in this class also run through it.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            HistoryPlayBackInfo info = (HistoryPlayBackInfo) msg.obj;
            switch (msg.what) {
                case ROOM_STAT:
                     int count = info.likecnt - info.likecnt_prev;
                     mFragmentAdapter.chatFragment.addLikes(count);
                     mFragmentAdapter.chatFragment.updateRoom(mRoom);
                    break;
                case ROOM_TALK:
                    mFragmentAdapter.chatFragment.addChatMessage(info.from, info.content);
                    break;
                case ROOM_USERIN:
                    mFragmentAdapter.chatFragment.addUserMessage(info.user, MessageKey.Message_UserIn);
                    break;
                case ROOM_NEWFANS:
                    mFragmentAdapter.chatFragment.addUserMessage(info.user, MessageKey.Message_Newfans);
                    break;
                case ROOM_USERSHARE:
                    mFragmentAdapter.chatFragment.addUserMessage(info.user, MessageKey.Message_Usershare);
                    break;
            }
        }
    };
}
