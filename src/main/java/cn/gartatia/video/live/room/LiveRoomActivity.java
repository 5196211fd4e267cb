/*
 * Runs one live-video room screen for either the broadcaster (host) or a viewer, choosing the role
 * from the Room passed in the launch intent. Startup fetches a LiveConfig over HTTP, then
 * ConnectTask opens a SocketClient on a background thread and sends a login followed by a boot
 * (host) or join message. Socket callbacks arrive off the UI thread and are forwarded through
 * uiHandler, where dispatchMessage or handleError update the shared mRoom, the mic user lists and
 * the chat fragment. The boot or join acknowledgement supplies the TXArgs used to enter the AV
 * room through QCSession, and couple mode leaves and re-enters that room with a new room id and
 * role. The wake lock follows onResume and onPause, while the heartbeat timer, receivers, location
 * client and socket are torn down through leaveRoom and onDestroy.
 */
package cn.gartatia.video.live.room;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.symetix.aichang.rtmpclient.VideoSize;
import cn.gartatia.video.live.R;
import cn.gartatia.video.live.account.AccountManager;
import cn.gartatia.video.live.adapter.LiveRoomFragmentAdapter;
import cn.gartatia.video.live.api.APIKey;
import cn.gartatia.video.live.app.VideoApplication;
import cn.gartatia.video.live.camera.utils.CameraHelper;
import cn.gartatia.video.live.camera.utils.CameraUtil;
import cn.gartatia.video.live.dialog.MyDialogFragment;
import cn.gartatia.video.live.login.SimpleRequestListener;
import cn.gartatia.video.live.main.MainTabHostActivity;
import cn.gartatia.video.live.model.BaseResponseLiveConfigResult;
import cn.gartatia.video.live.model.BaseResponseResult;
import cn.gartatia.video.live.model.BaseResponseUserResult;
import cn.gartatia.video.live.model.Gift;
import cn.gartatia.video.live.model.LiveConfig;
import cn.gartatia.video.live.model.LiveRoomUpLoadCoverResponse;
import cn.gartatia.video.live.model.Room;
import cn.gartatia.video.live.model.TXArgs;
import cn.gartatia.video.live.model.User;
import cn.gartatia.video.live.model.UserResponseList;
import cn.gartatia.video.live.qcloud.QCPlayer;
import cn.gartatia.video.live.qcloud.QCRecorder.RecorderVideoCallback;
import cn.gartatia.video.live.qcloud.QCSession;
import cn.gartatia.video.live.room.gift.GiftFlakeOverlay;
import cn.gartatia.video.live.room.hudong.WaitInviteDialog;
import cn.gartatia.video.live.room.message.ChatMessage;
import cn.gartatia.video.live.room.message.CoupleModel;
import cn.gartatia.video.live.room.message.GameMessage;
import cn.gartatia.video.live.room.message.GiftMessage;
import cn.gartatia.video.live.room.message.InvitationModel;
import cn.gartatia.video.live.room.message.MicMessage;
import cn.gartatia.video.live.room.message.MicMessage.MicType;
import cn.gartatia.video.live.room.message.SimpleMessage;
import cn.gartatia.video.live.room.message.SimpleMessage.SimpleType;
import cn.gartatia.video.live.room.message.SocketMessage;
import cn.gartatia.video.live.room.message.StopCoupleModel;
import cn.gartatia.video.live.roundimage.CircularImageView;
import cn.gartatia.video.live.share.PlatformGridView.SharePlatformType;
import cn.gartatia.video.live.share.ShareDialog;
import cn.gartatia.video.live.util.AnalyticsUtil;
import cn.gartatia.video.live.util.AppHelper;
import cn.gartatia.video.live.util.BlurUtil;
import cn.gartatia.video.live.util.DialogUtil;
import cn.gartatia.video.live.util.LogUtil2;
import cn.gartatia.video.live.util.NetworkUtil;
import cn.gartatia.video.live.util.PrefsUtil;
import cn.gartatia.video.live.util.ToastHelper;
import cn.gartatia.video.live.util.ToastUtil;
import cn.gartatia.video.live.util.UiUtil;
import cn.gartatia.video.live.util.VideoQualityConfig;
import cn.gartatia.video.live.widget.MyNetworkImageView;
import cn.gartatia.video.live.widget.MyNetworkImageViewOperability;
import cn.gartatia.video.live.widget.ResizeRelativeLayout;
import cn.gartatia.video.live.zone.DialogZone;
import cn.gartatia.video.live.zone.EditUserInfoActivity;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.NetworkImageView;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.github.lzyzsd.circleprogress.DonutProgress;
import com.igexin.sdk.PushManager;
import com.sina.weibo.sdk.utils.LogUtil;
import com.tencent.av.sdk.AVAudioCtrl;
import com.tencent.av.sdk.AVContext;
import com.tencent.av.sdk.AVEndpoint;
import com.tencent.av.sdk.AVRoomMulti;
import com.tencent.av.sdk.AVView;

import eu.inmite.android.lib.dialogs.ISimpleDialogListener;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Besides room socket events, the activity handles positive dialog buttons by request code (101
 * and 102 end or leave the show, 103 closes, 104 disables mic) and the keyboard send action of the
 * chat input.
 */
public class LiveRoomActivity extends BaseLiveActivity implements SocketClient.RoomListener,
        ISimpleDialogListener, TextView.OnEditorActionListener {
    /**
     * Static, so one value is shared by every instance; when true, setupRoomCover hides the
     * joining cover even though a room was passed in.
     */
    public static boolean hideVideoCover;

    /**
     * onCreate reads the "room" extra: a null room, or one whose actid is non-empty, starts a new
     * show as host; any other room is joined as a viewer.
     */
    public static void launch(Activity activity, Room room) {
        Intent intent = new Intent(activity, LiveRoomActivity.class);
        intent.putExtra("room", room);
        activity.startActivity(intent);
    }
    /**
     * Static analytics values: onDestroy reports them (host or viewer variant) and then resets
     * each to "0" or 0, so they describe one visit at a time.
     */
    public static String lastErrorInfo = "0";
    public static String startRoomState = "0";
    public static String cropState = "0";
    public static int viewerCount = 0;
    public static int likeCount = 0;
    public static int UM_block = -1;
    public static int UM_started = 0;
    private String logTag = LiveRoomActivity.class.getSimpleName();
    /**
     * Set only in onCreate; it decides boot versus join, host versus viewer layout, whether a
     * camera controller is built, and whether leaving sends CloseRoom or Leave.
     */
    public boolean isHost = false;
    public boolean inBackground = false;
    private GiftFlakeOverlay giftManager;
    private TXArgs txArgs;
    /**
     * Taken from the publisher of the room in the join acknowledgement; requestViews compares
     * remote endpoint ids against it.
     */
    public String publisherTxUid = null;
    /**
     * Set by the "action_login" broadcast; while true, each ConnectTask shows a progress dialog
     * during the connect.
     */
    boolean loggedInFromAction = false;
    /**
     * Set by the connectivity receiver when both mobile and wifi are down; connectRoom then calls
     * loginAndJoin(true), so a host rejoins the running show with playSid instead of booting a new
     * one.
     */
    public boolean networkLost = false;
    /**
     * Starts true; the receiver clears it on loss and, on the first connected event after that,
     * sets it back and reloads the config, so repeated connected events do not reconnect again.
     */
    public boolean networkConnected = true;
    public SocketClient socketClient;
    private QCPlayer qcPlayer = null;
    private AVView[] avViews = null;
    private String[] memberIds = null;
    /**
     * Keyed by remote identifier; requestViews adds an entry for each endpoint that has camera
     * video and onUserNoVideo removes it when that video stops.
     */
    private HashMap<String, AVView> avViewMap = new HashMap<String, AVView>();
    /**
     * The room exactly as it came from the intent, possibly null; it is rebroadcast with
     * "action_entry_room" when a login forces this screen to close.
     */
    private Room currentRoom = null;
    /**
     * Exists only for a host; it is built 100 ms after initViews and released and nulled by
     * leaveRoom or releaseCameraController, so every use checks it or relies on being on the host
     * path.
     */
    public FilterPreviewRoom cameraController;
    /**
     * Non-null only while this viewer publishes as a mic guest; startSecondRecorder creates it and
     * closeSecondRecorder or leaveRoom clear it, and its presence is passed as a flag to the mic
     * panel.
     */
    public LiveRecorderFilter recorderFilter = null;
    public LiveConfig liveConfig;
    /**
     * True after Message_ApplyMic, cleared by cancel, mic up, mic down, stop and the host's mic on
     * or off messages; it is forwarded to the chat fragment's mic panel.
     */
    public boolean applyingMic;
    private ViewPager livePager;
    private View chatButton;
    /**
     * Pool of the small guest video frames: taking one removes the head of freeFrames and maps the
     * user's txuid to a UserItem in frameHolders, and releasing hides the frame, removes the
     * mapping and appends the frame back. addLoadingViews puts three frames in, so at most three
     * guests can be shown at once.
     */
    LinkedList<ViewGroup> freeFrames = new LinkedList<ViewGroup>();
    HashMap<String, UserItem> frameHolders = new HashMap<String, UserItem>();

    /**
     * micUsers follows who is on mic now: seeded from the join acknowledgement, appended on
     * Message_MicUp, and pruned by uid on StopMic and MicDown. allMicUsers only receives a copy of
     * the list at join time.
     */
    public List<User> micUsers = new ArrayList<User>();
    public List<User> allMicUsers = new ArrayList<User>();
    private MyNetworkImageView coverImage;
    private ImageView coverCameraIcon;
    private ImageView shareWeixinQuanIcon;
    private ImageView shareWeixinIcon;
    private ImageView shareQzoneIcon;
    private ImageView shareQqIcon;
    private ImageView shareWeiboIcon;
    private File coverFile;
    private File cameraFile;
    /**
     * Couple state: isCouple holds from Message_Start_Couple (or a join into a "couple" room)
     * until Message_Stop_Couple, which sets coupleStopped. Either flag makes qcRoomCallback
     * re-enter the AV room on exit and enable the microphone.
     */
    private CoupleModel coupleModel;
    private boolean isCouple = false;
    private boolean coupleStopped = false;
    private long dialogDelay = 5000;
    /**
     * Default title used as a prefix by updateRoomTitle; for a host, initViews overwrites any
     * activity tag stored here in onCreate with a nickname-based title.
     */
    private String roomTitle = "";

    private RelativeLayout coverLayout;
    /**
     * Set by finishLive so showAlert opens no further dialogs once the finish layout is on screen.
     */
    boolean dialogSuppressed = false;
    /**
     * Failed connects counted by ConnectTask; a reconnect is only attempted while it is at most 5,
     * and connectivity changes reset it to 0.
     */
    private int retryCount = 0;

    ProgressDialog loadingDialog = null;
    // 处理网络里的消息
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    // Any exception thrown while routing is swallowed here, so a malformed message
                    // ends only its own handling instead of the whole screen.
                    if (msg.obj instanceof SocketMessage) {
                        SocketMessage mes = (SocketMessage) msg.obj;
                        try {
                            LiveRoomActivity.this.dispatchMessage(mes);
                        } catch (Exception e) {
                        }
                    }
                    break;
                case 2:
                    if (msg.obj instanceof SocketMessage) {
                        SocketMessage mes = (SocketMessage) msg.obj;
                        // Only messages that actually carry an error object are handled; an error
                        // message with a null error is dropped.
                        if (mes.mError != null) {
                            try {
                                handleError(mes);
                            } catch (Exception e) {
                            }
                        }
                    }
                    break;
                case 2001: {
                    LogUtil2.logDebug("LiveRoomCount", "Update_Loading_Process");
                    // The value is the ring percentage computed in startCountdown, from 0 up to
                    // 100.
                    Integer process = (Integer) msg.obj;
                    countdownProgress.setProgress(process);
                    if (loadingListener != null) {
                        loadingListener.onLoadingProgress();
                    }
                }
                break;
                case 2002: {
                    LogUtil2.logDebug("LiveRoomCount", "Update_Loading_Text");
                    Integer text = (Integer) msg.obj;
                    countdownProgress.setText(text + "");
                }
                break;
                case 2003:
                    LogUtil2.logDebug("LiveRoomCount", "Update_Loading_Text end");
                    // Countdown finished: the loading ring is replaced by the camera button, which
                    // refreshes the guest recorder's filter chain when tapped.
                    findViewById(R.id.second_live_loading_layout).setVisibility(View.GONE);
                    findViewById(R.id.second_live_me_camera).setVisibility(View.VISIBLE);
                    findViewById(R.id.second_live_me_camera).setOnClickListener(
                            new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    if (recorderFilter != null) {
                                        recorderFilter.refreshFilterChain();
                                    }
                                }
                            });
                    if (loadingListener != null) {
                        loadingListener.onLoadingComplete();
                    }
                    // Cleared last so that startCountdown can run again for a later mic session.
                    countdownRunning = false;
                    break;
                case 2004: {
                    // Frees the frame of the member named by the "identifier" bundle entry, but
                    // only when its face image (child index 2, as used by loadUserFace) is not
                    // GONE; the frame then goes back to the end of freeFrames.
                    Bundle bundle = msg.getData();
                    String txuid = bundle.getString("identifier");
                    ViewGroup mLastContainer = null;
                    if (frameHolders != null && frameHolders.get(txuid) != null) {
                        mLastContainer = frameHolders.get(txuid).container;
                    }
                    if (mLastContainer != null && mLastContainer.getChildAt(2).getVisibility() != View.GONE) {
                        mLastContainer.setVisibility(View.GONE);
                        frameHolders.remove(txuid);
                        freeFrames.add(mLastContainer);
                    }
                }
                break;
                // Posted by the login broadcast: this screen closes and "action_entry_room" is
                // broadcast with the original room, restricted to receivers holding
                // ROOM_PERMISSION, so the room can be opened again with the new account.
                case 30001:
                    finish();
                    Intent intent = new Intent("action_entry_room");
                    intent.putExtra("room", currentRoom);
                    sendBroadcast(intent, MainTabHostActivity.ROOM_PERMISSION);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Completion callbacks for QCSession.entryRoom and exitRoom, invoked for both roles and for
     * every couple-mode room switch.
     */
    private QCSession.EntryQCRoomCallback qcRoomCallback = new QCSession.EntryQCRoomCallback() {

        @Override
        public void onExitRoomComplete(int result) {
            LogUtil2.logDebug(logTag, "onExitRoomComplete: " + result);
            if (!exiting && result == 1005) {
                enterQcRoom();
            }
            if (!exiting && (isCouple || coupleStopped)) {
                enterQcRoom();
            }
        }

        @Override
        public void onEnterRoomComplete(int result) {
            LogUtil2.logDebug(logTag, "onEnterRoomComplete: " + result);
            AVContext avContext = VideoApplication.getInstance().getQcSession().getAVContext();
            AVRoomMulti room = avContext.getRoom();
            if (isHost) {
                findViewById(R.id.room_start_live).setVisibility(View.VISIBLE);
                findViewById(R.id.room_start_live_tip).setVisibility(View.GONE);
                if (isCouple || coupleStopped) {
                    try {
                        // 是否是双人主播
                        cameraController.setCoupleMode(isCouple);
                        startUpMic();
                        if (coupleStopped) {
                            // After a couple stops, enabling the microphone is retried on the UI
                            // thread: first after 5000 ms, then every 2000 ms, until enableMic
                            // returns true and the timer cancels itself.
                            final Timer timer = new Timer();
                            timer.schedule(new TimerTask() {
                                @Override
                                public void run() {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            boolean b = VideoApplication.getInstance()
                                                    .getQcSession().getAVContext().getAudioCtrl()
                                                    .enableMic(true);
                                            if (b) {
                                                timer.cancel();
                                            }
                                        }
                                    });
                                }
                            }, 5000, 2000);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else {
                if (!isCouple) {
                    if (coupleStopped) {
                        // Dropping the old player forces ensureQcPlayer to build a new one bound
                        // to the main surface after leaving couple mode.
                        qcPlayer = null;
                    }
                    ensureQcPlayer();
                    // Each mic user takes the head of freeFrames in list order; their face is
                    // loaded as a placeholder and the player opens a loading view in that frame
                    // until video arrives.
                    for (int i = 0; i < micUsers.size(); i++) {
                        findViewById(R.id.second_live_recorder_frame_loading).setVisibility(
                                View.VISIBLE);
                        ViewGroup str = freeFrames.get(0);
                        freeFrames.remove(0);
                        UserItem item = new UserItem(str, micUsers.get(i));
                        frameHolders.put(micUsers.get(i).txuid, item);
                        loadUserFace(micUsers.get(i), str);
                        qcPlayer.openMemberLoadingView(micUsers.get(i).txuid, str);
                        ((ViewGroup) findViewById(R.id.second_live_recorder_frame_loading))
                                .invalidate();
                    }
                }

            }
        }

        @Override
        public void onUserHasVideo(String[] identifierList) {
            if (isCouple || coupleStopped) {
                boolean b = VideoApplication.getInstance().getQcSession().getAVContext()
                        .getAudioCtrl().enableMic(true);
                Log.d(logTag, "enable mic:" + b);
            }
            if (identifierList != null && identifierList.length > 0) {
                if (isCouple) {// 双人视频
                    if (isHost) {
                        String cpidentifier = "";
                        // The partner is the first show_info anchor whose uid is not the logged-in
                        // user's; for example with anchors A and B and the user being A,
                        // cpidentifier becomes B's txuid.
                        for (int i = 0; i < coupleModel.show_info.length; i++) {
                            if (!coupleModel.show_info[i].anchor.uid.equalsIgnoreCase(AccountManager
                                    .getAccount().user.uid)) {
                                cpidentifier = coupleModel.show_info[i].anchor.txuid;
                                break;
                            }
                        }
                        // If the partner's id is among the ids with video, that one id is handled
                        // and the method returns; any other ids in the list are ignored.
                        for (String id : identifierList) {
                            if (id.equals(cpidentifier)) {
                                onUserVideo(cpidentifier);
                                return;
                            }
                        }
                    } else {
                        // 观众端播放双人
                        if (identifierList.length == 2) {
                            onUsersVideo(identifierList);
                        }
                    }
                } else {// 普通
                    requestViews(identifierList);
                }
            }

        }

        @Override
        public void onUserNoVideo(String[] identifierList) {
            if (qcPlayer == null || identifierList == null || identifierList.length <= 0)
                return;

            for (String id : identifierList) {
                avViewMap.remove(id);
                qcPlayer.closeMemberVideo(id);
            }
        }
    };

    /**
     * Set after a cover upload succeeds, so each later room update tells the server the cover
     * changed ("1" instead of "0").
     */
    private boolean coverChanged = false;

    /**
     * The reply arrives as Message_GetMicerList and fills the mic panel; liveConfig.sig must
     * already hold the value from a loaded config.
     */
    public void requestMicerList() {
        SimpleMessage message = new SimpleMessage(SimpleType.Message_GetMicerList, mRoom,
                liveConfig.sig);
        if (socketClient != null) {
            socketClient.send(message.getSocketMessage(), false);
        }
    }

    /**
     * Sends the current mRoom (title, location and so on) as a room update; updateRoomTitle must
     * run first for a new title to be included.
     */
    private void sendUpdateRoom() {
        SimpleMessage message = new SimpleMessage(SimpleType.Message_Update, mRoom, liveConfig.sig);
        if (coverChanged) {
            message.cover = "1";
        } else {
            message.cover = "0";
        }
        if (socketClient != null) {
            socketClient.send(message.getSocketMessage(), false);
        }
    }

    private void sendSimpleMessage(SimpleType type) {
        SimpleMessage message = new SimpleMessage(type, mRoom, liveConfig.sig);
        if (socketClient != null) {
            socketClient.send(message.getSocketMessage(), false);
        }
    }

    /**
     * Held only between onResume and onPause so the screen stays bright during the show; both
     * sides check for null, so at most one lock is held.
     */
    private PowerManager.WakeLock wakeLock;
    /**
     * Countdown state: countdownTick counts timer ticks, countdownTimer runs them, and
     * countdownRunning blocks a second countdown until message 2003 clears it.
     */
    int countdownTick = 0;
    Timer countdownTimer = null;
    boolean countdownRunning = false;
    private BaseLiveActivity.LoadingListener loadingListener = null;

    /**
     * Gives a frame equal width and height taken from the preview width and returns the same
     * group, so it can wrap findViewById inline; a null group is returned unchanged.
     */
    private ViewGroup squareLayout(ViewGroup group) {
        if (group != null) {
            int wh = VideoQualityConfig.getPreviewWidth();
            ViewGroup.LayoutParams layoutParams = group.getLayoutParams();
            layoutParams.width = wh;
            layoutParams.height = wh;
            group.setLayoutParams(layoutParams);
        }
        return group;
    }

    /**
     * The order of these calls decides which frame the first, second and third guest receive,
     * since frames are always taken from the head of freeFrames.
     */
    private void addLoadingViews() {
        freeFrames.add(squareLayout((ViewGroup) findViewById(R.id.second_live_loading_one)));
        freeFrames.add(squareLayout((ViewGroup) findViewById(R.id.second_live_loading_two)));
        freeFrames.add(squareLayout((ViewGroup) findViewById(R.id.second_live_loading_three)));
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (wakeLock != null) {
            wakeLock.release();
            wakeLock = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        inBackground = false;
        if (wakeLock == null) {
            wakeLock = ((PowerManager) getSystemService(Context.POWER_SERVICE)).newWakeLock(
                    PowerManager.SCREEN_BRIGHT_WAKE_LOCK, logTag);
            wakeLock.acquire();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        inBackground = true;
        LogUtil2.logDebug(QCSession.TAG, "onStop");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LogUtil2.logDebug("dev_entry_test", "onCreate");
        LogUtil2.logDebug(QCSession.TAG, "onCreate");
        super.onCreate(savedInstanceState);
        Room roomFromEntry = (Room) getIntent().getSerializableExtra("room");
        // For example a room carrying an actid starts a tagged show: the host gets a fresh Room
        // holding that actid, and the tag becomes the first default title.
        if (roomFromEntry == null || !TextUtils.isEmpty(roomFromEntry.actid)) {
            // 开始直播
            mRoom = new Room();
            if (roomFromEntry != null) {
                mRoom.actid = roomFromEntry.actid;
                roomTitle = roomFromEntry.acttag;
            }
            // The host's own account user becomes the publisher of the new room until the boot
            // acknowledgement fills in the server's fields.
            mRoom.publisher = AccountManager.getAccount().user;
            isHost = true;
        } else {
            // 加入直播间
            mRoom = roomFromEntry;
        }
        currentRoom = roomFromEntry;

        setContentView(R.layout.activity_live_room);
        addLoadingViews();
        livePager = (ViewPager) findViewById(R.id.live_pager);
        giftManager = new GiftFlakeOverlay(this);
        liveConfig = new LiveConfig();

        LogUtil2.logDebug(QCSession.TAG, "main loadingview begin");
        setupRoomCover(roomFromEntry);
        LogUtil2.logDebug(QCSession.TAG, "main loadingview end");

        initViews();
        memberIds = new String[5];
        avViews = new AVView[5];

        // Warns viewers on a mobile data connection that playback may cost data.
        if (NetworkUtil.isMobileNetwork(this)) {
            ToastHelper.showToast(LiveRoomActivity.this, "在2G/3G网络环境下, 播放视频可能会产生额外费用，土豪请忽略。");
        }
        // Both receivers registered here are unregistered in onDestroy.
        registerHeadsetReceiver();
        registerReceivers();
    }

    /**
     * The cover is shown only when joining an existing room, unless hideVideoCover forces it off.
     * With no screenshot a bundled background is decoded, blurred and kept in blankBitmap so it
     * can be recycled later; any earlier bitmap is recycled first to avoid holding two.
     */
    private void setupRoomCover(Room room) {
        coverLayout = (RelativeLayout) findViewById(R.id.rl_video_cover);
        coverLayout.setOnClickListener(LiveRoomActivity.this);
        coverLayout.setVisibility(room == null ? View.GONE : View.VISIBLE);
        if (hideVideoCover) {
            coverLayout.setVisibility(View.GONE);
        }
        MyNetworkImageViewOperability imageview = (MyNetworkImageViewOperability) coverLayout
                .findViewById(R.id.iv_live_cover);
        if (TextUtils.isEmpty(mRoom.screenshot)) {
            recycleBlankBitmap();
            blankBitmap = BitmapFactory.decodeResource(getApplicationContext().getResources(),
                    R.drawable.video_bg);
            imageview.setBackgroundDrawable(BlurUtil.blurBitmap(blankBitmap));
        } else {
            imageview.loadImageUrl(mRoom.screenshot, VideoApplication.getInstance().getSmallImageLoader());
        }
    }

    private Bitmap blankBitmap;

    /**
     * Frees the decoded background bitmap; calling it again finds the field null and does nothing.
     */
    public void recycleBlankBitmap() {
        if (blankBitmap != null) {
            blankBitmap.recycle();
            blankBitmap = null;
        }
    }

    /**
     * Common setup wires the close and first camera-switch buttons and builds the pager. A host
     * additionally gets the pre-live form: the pager is hidden, the start layout shown, the share
     * icons act as toggles, and the title field gets a hint and a 72-length input filter.
     */
    private void initViews() {
        chatButton = findViewById(R.id.live_show_chat_btn);

        findViewById(R.id.live_close).setOnClickListener(this);
        findViewById(R.id.live_camera_switch_first).setOnClickListener(this);
        initPager();

        if (isHost) {
            // Creating the camera controller and starting location is deferred by 100 ms through
            // uiHandler, so both happen after onCreate returns; until then cameraController is
            // null and the click handlers check for that.
            uiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    cameraController = new FilterPreviewRoom(LiveRoomActivity.this);
                    locationClient = AppHelper.startLocation(LiveRoomActivity.this,
                            new LocationReceiver());

                }
            }, 100);
            livePager.setVisibility(View.GONE);
            findViewById(R.id.live_start_layout).setVisibility(View.VISIBLE);
            setChatVisibility(View.GONE);
            findViewById(R.id.room_start_live).setOnClickListener(this);
            findViewById(R.id.live_location_open).setOnClickListener(this);

            coverImage = (MyNetworkImageView) findViewById(R.id.iv_setting_cover);
            coverImage.setOnClickListener(this);
            coverImage.loadImageUrl(AccountManager.getAccount().user.face_s, VideoApplication.getInstance()
                    .getImageLoader());
            coverCameraIcon = (ImageView) findViewById(R.id.iv_setting_cover_camera_icon);

            shareWeixinQuanIcon = (ImageView) findViewById(R.id.live_share_to_weixin_quan);
            shareWeixinIcon = (ImageView) findViewById(R.id.live_share_to_weixin);
            shareQzoneIcon = (ImageView) findViewById(R.id.live_share_to_qq_zone);
            shareQqIcon = (ImageView) findViewById(R.id.live_share_to_qq);
            shareWeiboIcon = (ImageView) findViewById(R.id.live_share_to_weibo);

            shareWeixinQuanIcon.setOnClickListener(this);
            shareWeixinIcon.setOnClickListener(this);
            shareQzoneIcon.setOnClickListener(this);
            shareQqIcon.setOnClickListener(this);
            shareWeiboIcon.setOnClickListener(this);
            findViewById(R.id.live_share_to_list).setOnClickListener(this);

            ResizeRelativeLayout roomPuslishRL = (ResizeRelativeLayout) findViewById(R.id.room_publish_resizerelative_layout);
            // Replaces any activity tag stored in onCreate; this nickname-based title is what
            // updateRoomTitle uses as prefix when the show starts.
            roomTitle = AccountManager.getAccount().nickname + "的直播";
            // Each resize of the form, such as the keyboard opening, moves focus back to the title
            // field.
            roomPuslishRL.setOnResizeRelativeListener(new ResizeRelativeLayout.OnResizeRelativeListener() {
                @Override
                public void onResize(int w, int h, int oldw, int oldh) {
                    // 键盘显示事件
                    (((EditText) findViewById(R.id.room_publish_title))).requestFocus();
                }
            });
            if (!TextUtils.isEmpty(roomTitle))
                ((EditText) findViewById(R.id.room_publish_title)).setHint(roomTitle);
            ((EditText) findViewById(R.id.room_publish_title))
                    .setFilters(new InputFilter[]{new EditUserInfoActivity.LengthInputFilter(72)});

            findViewById(R.id.live_crop_btn).setOnClickListener(this);
        }
        initLayoutHook();
    }

    /**
     * Switches the chat fragment to the couple layout and pushes it below the video by half the
     * screen width scaled by the default height-to-width ratio; for example a 1080 px screen with
     * default params 360 wide and 640 high gives 540*640/360 = 960 px. The flag hides the close
     * button for the two anchors and keeps it for viewers.
     */
    private void setHostLayout(boolean smalleye) {
        mFragmentAdapter.chatFragment.normalLayout.setVisibility(View.GONE);
        mFragmentAdapter.chatFragment.coupleLayout.setVisibility(View.VISIBLE);
        RelativeLayout.LayoutParams params = ((RelativeLayout.LayoutParams)mFragmentAdapter.chatFragment.coupleLayout.getLayoutParams());
        params.setMargins(0,UiUtil.getScreenWidth()/2*VideoQualityConfig.defaultParams.height/VideoQualityConfig.defaultParams.width,0,0);
        mFragmentAdapter.chatFragment.coupleLayout.setLayoutParams(params);

        findViewById(R.id.ll_live_top_contributors_parent).setVisibility(View.GONE);
        findViewById(R.id.live_show_chat_btn).setVisibility(View.GONE);
        if (smalleye){
            findViewById(R.id.live_close).setVisibility(View.GONE);
        } else {
        findViewById(R.id.live_close).setVisibility(View.VISIBLE);
        }
    }
    /**
     * Reverses setHostLayout: the normal chat layout, contributors row, close button and chat
     * button are visible again.
     */
    private void showNormalLayout(){
        mFragmentAdapter.chatFragment.normalLayout.setVisibility(View.VISIBLE);
        mFragmentAdapter.chatFragment.coupleLayout.setVisibility(View.GONE);

        findViewById(R.id.ll_live_top_contributors_parent).setVisibility(View.VISIBLE);
        findViewById(R.id.live_close).setVisibility(View.VISIBLE);
        findViewById(R.id.live_show_chat_btn).setVisibility(View.VISIBLE);

    }
    /**
     * The chat input layout may not exist yet when this runs during startup, so it is checked for
     * null while the chat button is always changed.
     */
    private void setChatVisibility(int visibility) {
        chatButton.setVisibility(visibility);
        if (mFragmentAdapter.chatFragment.chatInputLayout != null) {
            mFragmentAdapter.chatFragment.chatInputLayout.setVisibility(visibility);
        }
    }

    private void initLayoutHook() {
    }

    /**
     * The title is the prefix followed by the trimmed text typed by the host, or only the prefix
     * when nothing was typed. For example prefix "" with text "hi" gives "hi", while a nickname
     * prefix with text "  " gives just that prefix.
     */
    private void updateRoomTitle(String roomTitle){
        mRoom.title = roomTitle + ((EditText) findViewById(R.id.room_publish_title)).getText().toString()
                .trim();
        if (TextUtils.isEmpty(((EditText)findViewById(R.id.room_publish_title)).getText().toString().trim())) {
            mRoom.title = roomTitle;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 100:
                case 101:
                    File file = CameraUtil.handleActivityResult(requestCode, resultCode, data,
                            cameraFile, LiveRoomActivity.this);
                    if (file != null) {
                        coverFile = file;
                    }
                    break;
                case 4:
                    cameraController.controller.resume();
                    if (coverFile != null && coverFile.length() > 0
                            && resultCode == RESULT_OK) {
                        LogUtil2.logInfo(logTag, Uri.fromFile(coverFile).toString());
                        uploadCover(coverFile);
                    }
                    break;
            }
        }
    }

    /**
     * On a server error code of "0" the new cover is marked for the next room update, the camera
     * hint icon is hidden, the time is stored under "cover_time", and the image is reloaded with a
     * "?ts=" suffix so the loader treats it as a new URL instead of reusing the old cached cover.
     */
    private void uploadCover(File coverFile) {
        LiveRoomUpLoadCoverResponse.upLoadImageCover(coverFile, null, mRoom.room,
                new SimpleRequestListener() {
                    @Override
                    public void onResponse(Object response) {
                        super.onResponse(response);
                        LiveRoomUpLoadCoverResponse newResponse = (LiveRoomUpLoadCoverResponse) response;
                        if ("0".equalsIgnoreCase(newResponse.error)) {
                            coverChanged = true;

                            ToastHelper.showToast(LiveRoomActivity.this, "封面更换成功");

                            coverCameraIcon.setVisibility(View.GONE);
                            long time = System.currentTimeMillis();
                            PrefsUtil.putLong(LiveRoomActivity.this, "cover_time", time);
                            coverImage.loadImageUrl(newResponse.result.cover_s + "?ts=" + time,
                                    VideoApplication.getInstance().getImageLoader());

                        } else {
                            ToastUtil.showReusableToast(LiveRoomActivity.this, newResponse.errmsg);
                        }
                    }

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        super.onErrorResponse(error);
                    }
                });

    }

    /**
     * Position 0 opens the image picker; position 1 pauses the host camera (resumed in
     * onActivityResult) and keeps the capture file so the result can be matched to it.
     */
    private void showFacePicker() {
        DialogUtil.showListDialog(this, null,
                getResources().getStringArray(R.array.alert_upload_face_pic_item1), null,
                Boolean.valueOf(true), new DialogUtil.DialogCallback() {

                    @Override
                    public void onResult(int position) {
                        switch (position) {
                            case 0: {
                                CameraUtil.pickImage(LiveRoomActivity.this);
                            }
                            break;
                            case 1:
                                cameraController.controller.pause();
                                cameraFile = CameraUtil.captureImage(LiveRoomActivity.this);
                                break;
                        }
                    }
                });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Leaving title editing returns to the live view and reopens the mic panel with a
            // fresh mic list request.
            case R.id.room_edit_cancel:
                mFragmentAdapter.infoFragment.showLiveView();
                requestMicerList();
                mFragmentAdapter.chatFragment.showMicerPanel(recorderFilter != null, applyingMic);
                break;
            // While the pager is visible the show is live, so leaving asks for confirmation; on
            // the start or finish layouts the room is left immediately.
            case R.id.live_close:
                UiUtil.hideKeyboard(this);
                if (livePager.getVisibility() == View.VISIBLE) {
                    showLeaveDialog();
                } else {
                    leaveRoom(true, null);
                    finish();
                }
            break;
            case R.id.live_camera_switch:
                if (recorderFilter != null) {
                    recorderFilter.refreshFilterChain();
                }
                break;
            case R.id.live_camera_switch_first:
                if (cameraController != null)
                    cameraController.switchCamera();
                break;
            // Tapping the video or message area closes the keyboard and input panel and counts a
            // like for viewers.
            case R.id.live_anim_layout:
            case R.id.live_message_listView:
                UiUtil.hideKeyboard(LiveRoomActivity.this);
                hideChatPanel();
                sendLike();
                break;
            case R.id.live_right_move_btn:
                livePager.setCurrentItem(1);
                break;
            case R.id.live_chat_upmic_btn1:
            case R.id.live_chat_upmic_btn:
                requestMicerList();
                mFragmentAdapter.chatFragment.showMicerPanel(recorderFilter == null ? false : true, applyingMic);
                break;
            // Opening the game panel also calls onPreviewReady on the host camera and hides the
            // chat toolbar so the panel has room.
            case R.id.live_chat_show_game:
                mFragmentAdapter.chatFragment.hideInputPanel();
                if (cameraController != null) {
                    cameraController.onPreviewReady();
                }
                mFragmentAdapter.chatFragment.showGamePanel();

                mFragmentAdapter.chatFragment.rootView.findViewById(R.id.live_chat_layout1).setVisibility(
                        View.INVISIBLE);
                break;
            case R.id.btn_filter1:
                cameraController.toggleFilters();
                break;
            case R.id.iv_live_chat_camera_switch:
            case R.id.iv_live_chat_camera_switch_hudong:
                if (cameraController != null) {
                    cameraController.switchCamera();
                }

                break;
            case R.id.live_chat_user1:
            case R.id.iv_live_chat_people:
                hideChatPanel();
                livePager.setCurrentItem(0);
                break;
            // Confirmation for leaving interactive mode: a host in couple mode first sends the
            // quit message, and the activity then closes only for a viewer or for a host still on
            // the start layout.
            case R.id.iv_live_chat_multi_hudong:
                MyDialogFragment dialog = (MyDialogFragment) MyDialogFragment
                        .createBuilder(this, getSupportFragmentManager())
                        .setMessage((CharSequence) "确定退出互动直播？")
                        .setNegativeButtonText(R.string.cancel)
                        .setPositiveButtonText("确认").show();
                dialog.setDialogListener(new ISimpleDialogListener() {
                    @Override
                    public void onPositiveButtonClicked(int requestid) {
                        if(isHost&&isCouple){
                            quitCouple();
                        }
                        UiUtil.hideKeyboard(LiveRoomActivity.this);
                        if (!isHost
                                || findViewById(R.id.live_start_layout).getVisibility() == View.VISIBLE) {
                            leaveRoom(true, null);
                            UiUtil.hideKeyboard(LiveRoomActivity.this);
                            finish();
                        }
                    }

                    @Override
                    public void onNegativeButtonClicked(int requestid) {
                    }
                });

                break;
            // With the barrage switch selected the text goes out as a barrage; otherwise it is
            // sent as chat, which needs a live socket.
            case R.id.live_chat_send_btn:
                if(mFragmentAdapter.chatFragment.barrageSwitch != null && mFragmentAdapter.chatFragment.barrageSwitch.isSelected()){
                    mFragmentAdapter.chatFragment.sendBarrage(mRoom);
                }else {
                    if (socketClient != null) {
                        mFragmentAdapter.chatFragment.sendChat(socketClient, mRoom);
                    }
                }

                break;
            // Takes a cover frame from the camera, toggles the crop layout and records that
            // cropping was used for analytics.
            case R.id.live_crop_btn:
                if (cameraController != null) {
                    cameraController.setCover();
                    mFragmentAdapter.chatFragment.toggleCropLayout();
                    cropState = "1";
                }
                break;
            // Following requires login and is sent only when the publisher is not yet followed;
            // success updates the room and relabels the button.
            case R.id.live_finish_attention_btn:
                if (!AppHelper.checkLogin(this)) {
                    return;
                }
                if (!mRoom.publisher.isfollowed) {
                    User.addOrDelAttention(mRoom.publisher.uid, APIKey.APIKey_AddAttention,
                            new SimpleRequestListener() {
                                @Override
                                public void onResponse(Object response) {
                                    BaseResponseResult newResponse = (BaseResponseResult) response;
                                    if ("0".equalsIgnoreCase(newResponse.error)) {
                                        if (mRoom != null) {
                                            mRoom.publisher.isfollowed = true;
                                        }
                                        ((TextView) findViewById(R.id.live_finish_attention_btn))
                                                .setText("已关注");
                                    } else {
                                        ToastUtil.showReusableToast(LiveRoomActivity.this,
                                                newResponse.errmsg);
                                    }
                                }
                            });
                }
                break;
            case R.id.live_finish_back_btn:
                UiUtil.hideKeyboard(this);
                finish();
                break;
            // The selected state of this toggle means location is off: turning it off shows the
            // disabled text and marks the view selected, turning it on shows the short location.
            case R.id.live_location_open:

                if (mRoom.isOpenLocation) {
                    mRoom.isOpenLocation = false;
                    ((TextView) findViewById(R.id.tv_live_location)).setText("定位服务未开启");
                    v.setSelected(true);
                } else {
                    mRoom.isOpenLocation = true;
                    ((TextView) findViewById(R.id.tv_live_location)).setText(mRoom.location_short);
                    v.setSelected(false);
                }
                break;
            case R.id.iv_setting_cover:
                showFacePicker();
                break;
            // Two paths: while title editing is open during a show, only the updated title is sent
            // and the mic panel returns. Otherwise the show starts: location stops, the title is
            // fixed, the live pager replaces the form, a disabled location is blanked, publishing
            // starts and the chosen share platform is opened.
            case R.id.room_start_live:
                findViewById(R.id.live_camera_switch_first).setVisibility(View.GONE);
                if (cameraController != null) {
                    if (findViewById(R.id.room_edit_cancel).getVisibility() == View.VISIBLE) {
                        updateRoomTitle("");
                        sendUpdateRoom();
                        mFragmentAdapter.infoFragment.showLiveView();
                        startRoomState = "1";
                        requestMicerList();
                        mFragmentAdapter.chatFragment.showMicerPanel(recorderFilter == null ? false : true, applyingMic);
                        return;
                    }
                    stopLocation();
                    UiUtil.hideKeyboard(this);
                    updateRoomTitle(roomTitle);
                    livePager.setVisibility(View.VISIBLE);
                    findViewById(R.id.live_start_layout).setVisibility(View.GONE);
                    setChatVisibility(View.VISIBLE);
                    findViewById(R.id.live_camera_zoom_layout).setVisibility(View.VISIBLE);

                    if (!mRoom.isOpenLocation) {
                        mRoom.location = "";
                        mRoom.location_short = "";
                    }

                    startUpMic();

                    ShareDialog sdialog = new ShareDialog(mRoom, this, AccountManager.getAccount().uid);
                    // selectShareButton leaves at most one icon selected, so at most one of these
                    // shares runs.
                    if (shareWeixinQuanIcon.isSelected()) {
                        sdialog.shareTo(SharePlatformType.WeChatMoments);
                    }
                    if (shareWeixinIcon.isSelected()) {
                        sdialog.shareTo(SharePlatformType.WeChat);
                    }
                    if (shareWeiboIcon.isSelected()) {
                        sdialog.shareTo(SharePlatformType.SheJiao);
                    }
                    if (shareQzoneIcon.isSelected()) {
                        sdialog.shareTo(SharePlatformType.QQ_QZONE);
                    }
                    if (shareQqIcon.isSelected()) {
                        sdialog.shareTo(SharePlatformType.QQSSO);
                    }
                }
                break;
            case R.id.live_share_to_list:
                updateRoomTitle(roomTitle);

                new ShareDialog(mRoom, LiveRoomActivity.this,
                        AccountManager.getAccount().uid).show();

                break;
            case R.id.live_share_to_weixin_quan:
                selectShareButton(v);
                break;
            case R.id.live_share_to_weixin:
                selectShareButton(v);
                break;
            case R.id.live_share_to_weibo:
                selectShareButton(v);
                break;
            case R.id.live_share_to_qq:
                selectShareButton(v);
                break;
            case R.id.live_share_to_qq_zone:
                selectShareButton(v);
                break;
            // With mic enabled the host is asked to confirm closing it (request 104); otherwise
            // enabling is sent directly.
            case R.id.open_upmic_btn:
                if (mRoom.micison == 1) {
                    confirmCloseMic();
                } else {
                    sendSimpleMessage(SimpleType.Message_Enablemic);
                }
                break;
            // The mic action comes from the view's tag, set by whoever built the mic list, and
            // needs a logged-in user.
            case R.id.leave_mic_list_btn:
                if (socketClient != null) {
                    if (!AppHelper.checkLogin(this))
                        return;
                    MicMessage message = new MicMessage((MicMessage.MicType) v.getTag(), mRoom);
                    socketClient.send(message.getSocketMessage(), false);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Behaves like a radio group that can be cleared: every other icon is deselected and the
     * tapped one is toggled. For example tapping the selected icon leaves no icon selected, and
     * tapping another one leaves only that one.
     */
    private void selectShareButton(View selectedView) {
        if (selectedView.getId() != R.id.live_share_to_weixin_quan) {
            shareWeixinQuanIcon.setSelected(false);
        }
        if (selectedView.getId() != R.id.live_share_to_weixin) {
            shareWeixinIcon.setSelected(false);
        }
        if (selectedView.getId() != R.id.live_share_to_weibo) {
            shareWeiboIcon.setSelected(false);
        }
        if (selectedView.getId() != R.id.live_share_to_qq) {
            shareQqIcon.setSelected(false);
        }
        if (selectedView.getId() != R.id.live_share_to_qq_zone) {
            shareQzoneIcon.setSelected(false);
        }
        if (selectedView != null) {
            if (selectedView.isSelected()) {
                selectedView.setSelected(false);
            } else {
                selectedView.setSelected(true);
            }
        }
    }

    /**
     * Public way for fragments to send through this room's socket; nothing is sent while no socket
     * exists.
     */
    public void sendMessage(SocketMessage message) {
        if (socketClient != null)
            socketClient.send(message, false);
    }

    /**
     * Request code 104 makes onPositiveButtonClicked send Message_Disablemic.
     */
    private void confirmCloseMic() {
        ((MyDialogFragment.Builder) MyDialogFragment
                .createBuilder(this, getSupportFragmentManager())
                .setMessage((CharSequence) "确定要关闭连线吗")
                .setNegativeButtonText(R.string.cancel)
                .setRequestCode(104))
                .setPositiveButtonText("关闭")
                .show();
    }

    /**
     * Request code 101 routes confirmation to onPositiveButtonClicked, which ends the show for a
     * host and leaves the room for a viewer.
     */
    private void showLeaveDialog() {
        ((MyDialogFragment.Builder) MyDialogFragment
                .createBuilder(this, getSupportFragmentManager())
                .setTitle(isHost ? "停止" : "退出")
                .setMessage(isHost ? R.string.room_leave_dialog_tip1 : R.string.room_leave_dialog_tip)
                .setNegativeButtonText(R.string.cancel)
                .setRequestCode(101))
                .setPositiveButtonText(R.string.ok).show();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (findViewById(R.id.live_crop_image_layout).getVisibility() == View.VISIBLE) {
                mFragmentAdapter.chatFragment.toggleCropLayout();
                return true;
            } else if (findViewById(R.id.room_edit_cancel).getVisibility() == View.VISIBLE) {
                mFragmentAdapter.infoFragment.showLiveView();
                return true;
            } else if (findViewById(R.id.live_start_layout).getVisibility() == View.VISIBLE
                    || findViewById(R.id.live_finish_layout).getVisibility() == View.VISIBLE) {
                leaveRoom(true, null);
                return super.onKeyDown(keyCode, event);
            } else if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
                showLeaveDialog();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Called with isHost, so the flag picks the host summary (camera released, room left, new fan
     * count shown) or the viewer summary (follow button shown). The guest recorder is closed and
     * further alerts are suppressed either way.
     */
    private void finishLive(boolean isAddNewFan) {
        UiUtil.hideKeyboard(this);
        dialogSuppressed = true;
        livePager.setVisibility(View.GONE);
        findViewById(R.id.live_start_layout).setVisibility(View.GONE);
        setChatVisibility(View.VISIBLE);
        livePager.setVisibility(View.GONE);
        findViewById(R.id.second_live_recorder_frame_loading).setVisibility(View.GONE);

        mFragmentAdapter.chatFragment.hideLiveViews();
        findViewById(R.id.live_finish_layout).setVisibility(View.VISIBLE);
        findViewById(R.id.ll_live_top_contributors_parent).setVisibility(View.GONE);
        findViewById(R.id.live_camera_switch_first).setVisibility(View.GONE);
        if (DialogZone.sharedGiftDialog != null) {
            DialogZone.sharedGiftDialog.loadGiftData();
        }
        closeSecondRecorder();
        if (isAddNewFan) {
            releaseCameraController();
            leaveRoom(true, null);
            findViewById(R.id.live_finish_attention_btn).setVisibility(View.GONE);
            findViewById(R.id.live_finish_back_btn).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.live_finish_add_fans_num)).setText("新增了"
                    + mRoom.owner_newfans + "个粉丝");
        } else {
            TextView attentionButton = (TextView) findViewById(R.id.live_finish_attention_btn);
            if (mRoom.publisher.isfollowed) {
                attentionButton.setText("已关注");
            }
            attentionButton.setVisibility(View.VISIBLE);
            findViewById(R.id.live_finish_back_btn).setVisibility(View.VISIBLE);
            findViewById(R.id.live_finish_add_fans_num).setVisibility(View.GONE);
        }
        ((CircularImageView) findViewById(R.id.live_finish_userhead_image)).loadImageUrl(
                mRoom.publisher.face_s, VideoApplication.getInstance().getImageLoader());
        ((TextView) findViewById(R.id.live_finish_viewer_num)).setText(mRoom.viewcnt + "");
        ((TextView) findViewById(R.id.live_finish_like_num)).setText(mRoom.likecnt + "");

        findViewById(R.id.live_finish_attention_btn).setOnClickListener(this);
        findViewById(R.id.live_finish_back_btn).setOnClickListener(this);
        mFragmentAdapter.chatFragment.onFinishLayoutShown();

    }

    /**
     * Page 1, the chat page, is shown first; moving to page 0 refreshes the room info and hides
     * the chat button. Calling loadConfig here starts the network connect as part of the first
     * layout.
     */
    private void initPager() {
        mFragmentAdapter = new LiveRoomFragmentAdapter(getSupportFragmentManager(), isHost);
        livePager.setAdapter(mFragmentAdapter);
        livePager.setCurrentItem(1);
        livePager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hideChatPanel();
                UiUtil.hideKeyboard(LiveRoomActivity.this);
                return false;
            }
        });
        livePager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                if (position == 0) {
                    refreshRoomInfo();
                }
                if (chatButton != null) {
                    if (position == 0) {
                        chatButton.setVisibility(View.GONE);
                    } else if (position == 1) {
                        chatButton.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        setChatVisibility(View.VISIBLE);
        loadConfig();
    }

    /**
     * Also called for connect retries and when the network comes back. Error "22" shows a blocked
     * alert, "0" replaces liveConfig with the server's copy and starts ConnectTask, and any other
     * code is shown as a toast; the HTTP error callback only defers to the base listener, so no
     * connect starts from it.
     */
    private void loadConfig() {
        LogUtil2.logDebug(QCSession.TAG, "getConfig begin");
        liveConfig.getLiveConfig(new SimpleRequestListener() {
                                     @Override
                                     public void onErrorResponse(VolleyError error) {
                                         super.onErrorResponse(error);
                                     }

                                     @Override
                                     public void onResponse(Object response) {
                                         BaseResponseLiveConfigResult newResponse = (BaseResponseLiveConfigResult) response;
                                         if ("22".equalsIgnoreCase(newResponse.error)) {
                                             showAlert("您已被播主屏蔽，无法进入此直播");
                                         } else if ("0".equalsIgnoreCase(newResponse.error)) {
                                             LogUtil2.logDebug(QCSession.TAG,
                                                     "getConfig ok begin connect");
                                             liveConfig = newResponse.result;
                                             new ConnectTask().execute();
                                         } else {
                                             ToastUtil.showReusableToast(LiveRoomActivity.this,
                                                     newResponse.errmsg);
                                         }
                                     }
                                 }, mRoom, isHost,
                PushManager.getInstance().getClientid(LiveRoomActivity.this));
    }

    /**
     * Runs on ConnectTask's background thread and blocks on the connect. Any previous client is
     * closed first so only one socket feeds this activity; an empty host or a port of zero or less
     * uses built-in defaults. On success the login and join are sent at once, and the returned
     * flag drives ConnectTask's retry logic.
     */
    private boolean connectRoom(String serverHost, int serverPort) {
        LogUtil2.logDebug(QCSession.TAG, "connectRoom: " + serverHost + "_" + serverPort);
        if (socketClient != null) {
            socketClient.close();
            socketClient = null;
        }
        if (TextUtils.isEmpty(serverHost) || serverPort <= 0) {
            serverHost = "203.0.113.10";
            serverPort = 6000;
        }
        socketClient = new SocketClient(serverHost, serverPort);
        socketClient.setRoomListener(this);

        boolean connected = false;
        if (socketClient.connect()) {
            connected = true;
            if (networkLost) {
                loginAndJoin(true);
            } else {
                loginAndJoin(false);
            }
        }
        return connected;
    }

    /**
     * Login is always sent before the join. A host booting fresh sends Boot; a host reconnecting
     * after network loss sends Join with the playSid from the earlier boot so the same show
     * continues, and a viewer joins with the room's own playsid. Any exception is swallowed.
     */
    private void loginAndJoin(boolean isFromLost) {
        try {
            if (liveConfig == null || socketClient == null || mRoom == null) {
                return;
            }
            SimpleMessage loginMsg = new SimpleMessage(SimpleType.Message_Login, mRoom,
                    liveConfig.sig);
            socketClient.send(loginMsg.getSocketMessage(), false);
            SimpleMessage joinMsg;
            // boot room
            if (isHost && !isFromLost) {
                joinMsg = new SimpleMessage(SimpleType.Message_Boot, mRoom, liveConfig.sig);
            } else {
                joinMsg = new SimpleMessage(SimpleType.Message_Join, mRoom, liveConfig.sig);
                if (isHost) {
                    joinMsg.mRoom.playsid = playSid;
                } else {
                    joinMsg.mRoom.playsid = mRoom.playsid;
                }
            }
            socketClient.send(joinMsg.getSocketMessage(), false);
        } catch (Exception e) {
        }
    }

    /**
     * Sends the couple quit request carrying the current cpUid and cpRoomId values; nothing is
     * sent before config, socket and room exist.
     */
    public void quitCouple(){
        if(liveConfig == null || socketClient == null || mRoom == null){
            return;
        }

        SimpleMessage StopCoupleMsg = new SimpleMessage(SimpleType.Message_Quit_Couple, mRoom);
        StopCoupleMsg.cpUid = cpUid;
        StopCoupleMsg.cpRoomId = cpRoomId;
        socketClient.send(StopCoupleMsg.getSocketMessage(), false);
    }
    private long cpRoomId;
    private String cpUid;
    /**
     *  分发socket消息
     */
    @Override
    public void OnMessageReceived(SocketMessage mes) {
        LogUtil2.logDebug("SocketRouter", mes.toString());
        if (mes != null) {
            Message msg = new Message();
            if (mes.mError == null || mes.mError.getError() == 0) {
                msg.what = 1;
            } else {
                msg.what = 2;
            }
            msg.obj = mes;
            uiHandler.sendMessage(msg);

        }
    }

    @Override
    public void OnSocketError(SocketMessage mes) {
        if (mes != null) {
            Message msg = new Message();
            msg.what = 2;
            msg.obj = mes;
            uiHandler.sendMessage(msg);

        }
    }

    /**
     * Copied from the boot acknowledgement; a host reconnecting after network loss joins with it.
     */
    private String playSid;

    /**
     * Skips the local user's own identifier and records an AVView for every remote endpoint that
     * reports camera video, then calls onViewsRequested.
     */
    private void requestViews(String[] identifierList) {
        QCSession session = VideoApplication.getInstance().getQcSession();
        AVContext avContext = session.getAVContext();
        AVRoomMulti room = avContext.getRoom();

        String identifier = (session.getIdentifier());
        for (String id : identifierList) {
            if (id.equals(identifier))
                continue;
            AVEndpoint endpoint = room.getEndpointById(id);
            LogUtil2.logDebug(QCSession.TAG, "requestView: " + id + "; endpoint: " + endpoint);
            if(endpoint != null ) {
                LogUtil2.logDebug(QCSession.TAG, "requestView endpoint: " + endpoint.hasCameraVideo());
            }
            if (endpoint != null && endpoint.hasCameraVideo()) {
                AVView avView = new AVView();
                avView.videoSrcType = 1;
                if (endpoint.getId().equals(publisherTxUid)) {
                    avView.viewSizeType = 1;
                } else {
                    avView.viewSizeType = 1;
                }
                avViewMap.put(id, avView);

            }
        }
        onViewsRequested();
    }

    private void onViewsRequested() {
    }

    private void onUserVideo(String identifier) {
    }

    private void onUsersVideo(String[] identifier) {
    }

    /**
     * Needs txArgs from a boot or join acknowledgement or from the couple handlers; without it
     * only an error is logged. The completion arrives in qcRoomCallback.
     */
    private void enterQcRoom() {
        if (txArgs == null) {
            LogUtil2.logError(logTag, "无法获取腾讯云参数");
        } else {
            QCSession session = VideoApplication.getInstance().getQcSession();
            LogUtil2.logDebug(logTag, "entry qcroom: " + session.getIdentifier());
            session.entryRoom(txArgs.getRoom_id(), txArgs.getRole_type(), qcRoomCallback, isHost);
        }
    }

    /**
     * The completion arrives in onExitRoomComplete, which may re-enter the room unless exiting is
     * set.
     */
    private void exitQcRoom() {
        VideoApplication.getInstance().getQcSession().exitRoom();
    }

    /**
     * Main router for socket messages on the UI thread. Messages without a parsed key are dropped
     * and those with a non-zero error go to handleError; the rest update mRoom, the mic lists,
     * couple state or the chat fragment by key.
     */
    private void dispatchMessage(SocketMessage mes) {
        if (mes == null || mes.mResult == null || mes.mResult.mParseResult == null
                || mes.mResult.mParseResult.mKey == null) {
            LogUtil2.logDebug(logTag, "message type error");
            return;
        }
        if (mes.mError != null && mes.mError.getError() != 0) {
            handleError(mes);
            return;
        }
        switch (mes.mResult.mParseResult.mKey) {
            case Message_Talk: // 对话信息
                switch (mes.mResult.mParseResult.mFlag) {
                    case Message_ACK:
                        break;
                    default:
                        // Only non-ACK talk messages are displayed; the ACK for our own chat needs
                        // no action.
                        ChatMessage message = (ChatMessage) mes.mResult.mParseResult;
                        mFragmentAdapter.chatFragment.addChatMessage(message.mFrom, message.mMessage);
                }
                break;
            case Message_Barrage: // 弹幕信息
                ChatMessage barrage = (ChatMessage) mes.mResult.mParseResult;
                mFragmentAdapter.chatFragment.addBarrage(barrage.mFrom, barrage.content);
                break;
            case Message_Join:
                switch (mes.mResult.mParseResult.mFlag) {
                    case Message_ACK:
                        // The server's room replaces the local one and supplies txArgs and the
                        // publisher's txuid. A "couple" room shows the couple layout: the
                        // publisher or couple anchor gets the anchor variant, a viewer gets the
                        // viewer variant plus the publisher's blurred face as background after
                        // 1000 ms. Then the AV room is entered, the publisher profile loaded and
                        // the current mic users shown.
                        SimpleMessage amsg = (SimpleMessage) mes.mResult.mParseResult;
                        if (amsg.mRoom != null) {
                            mRoom = amsg.mRoom;
                        }
                        txArgs = amsg.mTXArgs;
                        publisherTxUid = amsg.mRoom.publisher.txuid;
                        if (!TextUtils.isEmpty(amsg.mRoom.mode)) {
                            if (amsg.mRoom.mode.equals("couple")) {
                                // 到情侣界面
                                isCouple = true;
                                if (AccountManager.getAccount().user.uid.equals(mRoom.publisher.uid)
                                        || AccountManager.getAccount().user.uid.equals(mRoom.couple_anchor.uid)) {// 是主持人
                                    setHostLayout(true);
                                } else {// 是观众
                                    setHostLayout(false);
                                    uiHandler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            new BitmapLoadTask(findViewById(R.id.live_surfaceview_layout)).execute(mRoom.publisher.face_s);
                                        }
                                    },1000);
                                }
                                mFragmentAdapter.chatFragment.enterCoupleMode();
                            } else {
                                showNormalLayout();
                                mFragmentAdapter.chatFragment.exitCoupleMode();
                            }
                        }
                        enterQcRoom();
                        loadPublisherInfo();
                        micUsers.addAll(amsg.mRoom.onmic_clients);
                        allMicUsers.addAll(micUsers);

                        mFragmentAdapter.chatFragment.onRoomJoined();
                        mFragmentAdapter.chatFragment.refreshMicUsers();
                        mFragmentAdapter.chatFragment.refreshMicLayout();

                        break;
                }
                break;
            case Message_Leave:
                switch (mes.mResult.mParseResult.mFlag) {
                    case Message_ACK:
                        break;
                    default:
                        break;
                }
                break;
            case Message_Boot:
                switch (mes.mResult.mParseResult.mFlag) {
                    case Message_ACK:
                        // Host only: the boot acknowledgement gives the room id, playsid (kept in
                        // playSid for rejoining), heartbeat interval, cover capture interval and
                        // the AV arguments, after which the AV room is entered.
                        SimpleMessage bmsg = (SimpleMessage) mes.mResult.mParseResult;
                        mRoom.room = bmsg.mRid;
                        mRoom.playsid = bmsg.mRoom.playsid;
                        playSid = bmsg.mRoom.playsid;
                        mRoom.hbtime = bmsg.mRoom.hbtime;
                        mRoom.imguptime = bmsg.mRoom.imguptime;
                        txArgs = bmsg.mTXArgs;
                        LogUtil2.logDebug(logTag, "TXArgs: " + bmsg.mTXArgs);

                        enterQcRoom();
                        break;
                }
                break;
            case Message_Update:
            case Message_RoomStat:
                // A message with a title changes only the title; otherwise the counters are
                // refreshed and the difference in likes is animated. For example a local count of
                // 10 and a server count of 14 plays 4 likes.
                SimpleMessage updateMsg = (SimpleMessage) mes.mResult.mParseResult;
                if (updateMsg.mRoom != null && mRoom != null && mFragmentAdapter != null) {
                    if (!TextUtils.isEmpty(updateMsg.mRoom.title)) {
                        mRoom.title = updateMsg.mRoom.title;
                        mFragmentAdapter.infoFragment.setRoom(mRoom);
                    } else {
                        int likeNum = updateMsg.mRoom.likecnt - mRoom.likecnt;
                        mRoom.likecnt = updateMsg.mRoom.likecnt;
                        mRoom.viewcnt = updateMsg.mRoom.viewcnt;
                        mRoom.usercnt = updateMsg.mRoom.usercnt;
                        mRoom.owner_newfans = updateMsg.mRoom.owner_newfans;
                        mFragmentAdapter.chatFragment.addLikes(likeNum);
                        mFragmentAdapter.chatFragment.updateRoom(mRoom);
                    }
                }
                break;
            case Message_UserIn:
                mFragmentAdapter.chatFragment.addUserMessage(((SimpleMessage) mes.mResult.mParseResult).mUser,
                        ((SimpleMessage) mes.mResult.mParseResult).mKey);
                break;
            case Message_Newfans:
                mFragmentAdapter.chatFragment.addUserMessage(((SimpleMessage) mes.mResult.mParseResult).mUser,
                        ((SimpleMessage) mes.mResult.mParseResult).mKey);
                break;
            case Message_Usershare:
                mFragmentAdapter.chatFragment.addUserMessage(((SimpleMessage) mes.mResult.mParseResult).mUser,
                        ((SimpleMessage) mes.mResult.mParseResult).mKey);
                break;
            case Message_sysnotify:
                mFragmentAdapter.chatFragment.addSystemMessage(((SimpleMessage) mes.mResult.mParseResult).message,
                        ((SimpleMessage) mes.mResult.mParseResult).mKey);
                break;
            // When the kicked user is the logged-in user an alert is shown, worded by reason 0 or
            // any other reason; a kick of someone else becomes a chat notice.
            case Message_UserKicked:
                if (mes.mResult.mParseResult instanceof SimpleMessage) {
                    SimpleMessage amessage = (SimpleMessage) mes.mResult.mParseResult;
                    if (amessage.mUser != null
                            && amessage.mUser.uid.equalsIgnoreCase(AccountManager.getAccount().uid)) {
                        String message = amessage.reason == 0 ? "您已被播主屏蔽" : "您已被平台管理员屏蔽";
                        showAlert(message);
                    } else {
                        mFragmentAdapter.chatFragment.addUserMessage(amessage.mUser, amessage.mKey);
                    }
                }
                break;
            case Message_OffLine:
                showAlert("您的帐号已在其它地方登录");
                break;
            case Message_ApplyMic:
                applyingMic = true;
                break;
            case Message_CancelMic:
                applyingMic = false;
                break;
            // The server closed the room, so the finish summary for this role is shown.
            case Message_RoomClosed:
                finishLive(isHost);
                break;
            // The server granted this viewer a mic slot; publishing starts through
            // startSecondRecorder.
            case Message_GetMic: {
                if (mes.mResult.mParseResult instanceof MicMessage) {
                    LogUtil2.logDebug("SocketRouter",
                            "secondrtmp: " + (MicMessage) mes.mResult.mParseResult);
                    startSecondRecorder();
                }
                break;
            }
            // mUser2 is the guest who just went on mic; the chat fragment's mic views are rebuilt
            // from the updated list.
            case Message_MicUp: {
                if (mes.mResult.mParseResult instanceof MicMessage) {
                    MicMessage micMes = (MicMessage) mes.mResult.mParseResult;
                    applyingMic = false;
                    micUsers.add(micMes.mUser2);
                    mFragmentAdapter.chatFragment.refreshMicUsers();
                    mFragmentAdapter.chatFragment.refreshMicLayout();
                    mFragmentAdapter.chatFragment.micUserView.refresh(isHost);
                }
                break;
            }
            // Mic on and off replies update micison, which the open-mic button reads to choose
            // between confirm-close and enable.
            case Message_Enablemic:
                mRoom.micison = 1;
                mFragmentAdapter.chatFragment.updateMicPanel(false, false, null, true);
                ToastUtil.showToast(this, "打开连线成功");
                break;
            case Message_Disablemic:
                mRoom.micison = 0;
                mFragmentAdapter.chatFragment.updateMicPanel(false, false, null, true);
                ToastUtil.showToast(this, "关闭连线成功");
                break;
            case Message_MicOff:
                mRoom.micison = 0;
                applyingMic = false;
                mFragmentAdapter.chatFragment.updateMicPanel(false, false, null, true);
                mFragmentAdapter.chatFragment.addNotice("播主关闭连线");
                break;
            case Message_MicOn:
                mRoom.micison = 1;
                applyingMic = false;
                mFragmentAdapter.chatFragment.updateMicPanel(false, false, null, true);
                mFragmentAdapter.chatFragment.addNotice("播主开启连线");
                break;
            // The fresh list is shown in the mic panel together with this device's publishing and
            // applying state.
            case Message_GetMicerList:
                SimpleMessage retMsg = (SimpleMessage) mes.mResult.mParseResult;
                mFragmentAdapter.chatFragment.updateMicPanel(recorderFilter != null, applyingMic, retMsg.users, true);
                mFragmentAdapter.chatFragment.setMicerList(retMsg.users);
                break;
            // Ends this device's guest publishing and removes every entry with the user's own uid.
            // The index steps back after each removal so the element that slid into the removed
            // slot is still checked; for example [me, me, x] becomes [x].
            case Message_StopMic: {
                closeSecondRecorder();
                applyingMic = false;
                for (int i = 0; i < micUsers.size(); i++) {
                    User user = micUsers.get(i);
                    if (AccountManager.getAccount().uid.equals(user.uid)) {
                        micUsers.remove(i);
                        i--;
                    }
                }
                mFragmentAdapter.chatFragment.refreshMicUsers();
                mFragmentAdapter.chatFragment.refreshMicLayout();
                mFragmentAdapter.chatFragment.micUserView.refresh(isHost);
                break;
            }
            // Frees the departing user's frame back to the pool and closes its loading view, then
            // removes all list entries with that uid using the same step-back scan.
            case Message_MicDown: {
                applyingMic = false;
                if (mes.mResult.mParseResult instanceof SimpleMessage) {
                    SimpleMessage smsg = (SimpleMessage) mes.mResult.mParseResult;
                    UserItem holder = frameHolders.get(smsg.mUser.txuid);
                    ViewGroup previouslyGotUser = holder != null ? holder.container : null;
                    if (previouslyGotUser != null) {
                        previouslyGotUser.setVisibility(View.GONE);
                        frameHolders.remove(smsg.mUser.txuid);
                        freeFrames.add(previouslyGotUser);
                        qcPlayer.closeLoadingView(smsg.mUser.txuid);
                    }
                    for (int i = 0; i < micUsers.size(); i++) {
                        User user = micUsers.get(i);
                        if (smsg.mUser.uid.equals(user.uid)) {
                            micUsers.remove(i);
                            i--;
                        }
                    }
                    mFragmentAdapter.chatFragment.refreshMicUsers();
                    mFragmentAdapter.chatFragment.refreshMicLayout();
                    mFragmentAdapter.chatFragment.micUserView.refresh(isHost);
                }
                break;
            }
            case Message_SwitchMic:
                switch (mes.mResult.mParseResult.mFlag) {
                    case Message_ACK:
                        ToastUtil.showToast(R.string.process_ok);
                        break;
                    default:
                        break;
                }

                break;
            case Message_MicListChange:
                requestMicerList();
                break;
            // For another user about to go on mic, a frame is taken from the pool and a loading
            // view with their face opened ahead of the video, and open panels are collapsed; the
            // local user gets only the chat notice.
            case Message_MicWillUp: {
                if (mes.mResult.mParseResult instanceof SimpleMessage) {
                    SimpleMessage msg = (SimpleMessage) mes.mResult.mParseResult;
                    if (msg.mUser != null) {
                        mFragmentAdapter.chatFragment.addUserMessage(msg.mUser, msg.mKey);
                        if (!AccountManager.getAccount().uid.equals(msg.mUser.uid)) {
                            LogUtil2.logDebug(QCPlayer.TAG, "UserId: " + msg.mUser.txuid + "; mQCPlayer: "
                                    + qcPlayer);
                            ensureQcPlayer();
                            findViewById(R.id.second_live_recorder_frame_loading).setVisibility(
                                    View.VISIBLE);
                            ViewGroup str = freeFrames.get(0);
                            freeFrames.remove(0);
                            UserItem item = new UserItem(str, msg.mUser);
                            frameHolders.put(msg.mUser.txuid, item);
                            loadUserFace(msg.mUser, str);
                            qcPlayer.openMemberLoadingView(msg.mUser.txuid, str);
                            ((ViewGroup) findViewById(R.id.second_live_recorder_frame_loading))
                                    .invalidate();
                                mFragmentAdapter.chatFragment.collapsePanels();
                        }
                    }
                }
                break;
            }
            // Game start, status and result messages are shown 400 ms later through uiHandler,
            // while stop messages act at once; the parsed message is copied to a final local so
            // the delayed runnable can use it.
            case Message_DiceStart:
                final GameMessage dsMsg = (GameMessage) mes.mResult.mParseResult;
                uiHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mFragmentAdapter.chatFragment.showDicePanel();
                        mFragmentAdapter.chatFragment.startDice(dsMsg);
                    }
                }, 400);
                break;
            case Message_DiceStop:
                mFragmentAdapter.chatFragment.stopDice();
                break;
            case Message_DiceStatus:
                final GameMessage dMsg = (GameMessage) mes.mResult.mParseResult;
                uiHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mFragmentAdapter.chatFragment.updateDice(dMsg);
                    }
                }, 400);
                break;
            case Message_TruthStart:
                final GameMessage tsMsg = (GameMessage) mes.mResult.mParseResult;
                uiHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mFragmentAdapter.chatFragment.showTruthPanel();
                        mFragmentAdapter.chatFragment.startTruth(tsMsg);
                    }
                }, 400);
                break;
            case Message_TruthStatus:
                final GameMessage ttMsg = (GameMessage) mes.mResult.mParseResult;
                uiHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mFragmentAdapter.chatFragment.updateTruth(ttMsg);
                    }
                }, 400);
                break;
            case Message_TruthStop:
                mFragmentAdapter.chatFragment.stopTruth();
                break;

            case Message_GambleStart:
                final GameMessage ggsMsg = (GameMessage) mes.mResult.mParseResult;
                uiHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mFragmentAdapter.chatFragment.showGamblePanel();
                        mFragmentAdapter.chatFragment.startGamble(ggsMsg);
                    }
                }, 400);
                break;
            case Message_GambleStatus:
                final GameMessage ggMsg = (GameMessage) mes.mResult.mParseResult;
                uiHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mFragmentAdapter.chatFragment.updateGamble(ggMsg);
                    }
                }, 400);
                break;
            case Message_GambleResult:
                final GameMessage grMsg = (GameMessage) mes.mResult.mParseResult;
                uiHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mFragmentAdapter.chatFragment.showGambleResult(grMsg);
                    }
                }, 400);
                break;
            case Message_GambleStop:
                mFragmentAdapter.chatFragment.stopGamble();
                break;
            // Gifts are passed with their sender, receiver, count and type to the chat fragment
            // for display.
            case Message_Gift:
                GiftMessage giftMessage = (GiftMessage) mes.mResult.mParseResult;
                Gift gift = giftMessage.getGift();
                mFragmentAdapter.chatFragment.addGift(giftMessage.mFrom, giftMessage.mTo, gift,
                        giftMessage.gift_count, giftMessage.gift_type);
                break;
            case Message_Charm_Update:
                SimpleMessage cmsg = (SimpleMessage) mes.mResult.mParseResult;
                if (mFragmentAdapter.chatFragment.charmText != null)
                    mFragmentAdapter.chatFragment.charmText.setText(cmsg.amount);
                break;
            case Message_Get_Single_Room:
                SimpleMessage lmsg = (SimpleMessage) mes.mResult.mParseResult;
                if (lmsg != null && lmsg.roomListModel != null) {
                    mFragmentAdapter.chatFragment.setRoomList(lmsg.roomListModel.rooms);
                }
                break;
            // The first show_info anchor becomes the publisher and the second the couple anchor,
            // so at least two entries are needed. The AV room is then switched, the publisher's
            // blurred face set as background, and the anchors get the anchor layout while everyone
            // else gets the viewer layout.
            case Message_Start_Couple:
                SimpleMessage coupleMsg = (SimpleMessage) mes.mResult.mParseResult;
                if (coupleMsg != null && coupleMsg.coupleModel != null) {
                    isCouple = true;
                    coupleModel = coupleMsg.coupleModel;

                    mRoom.publisher.uid = coupleModel.show_info[0].anchor.uid;
                    mRoom.publisher.nickname = coupleModel.show_info[0].anchor.nickname;
                    mRoom.publisher.face_s = coupleModel.show_info[0].anchor.face_s;
                    mRoom.publisher.txuid = coupleModel.show_info[0].anchor.txuid;
                    mRoom.couple_anchor.uid = coupleModel.show_info[1].anchor.uid;
                    mRoom.couple_anchor.nickname = coupleModel.show_info[1].anchor.nickname;
                    mRoom.couple_anchor.face_s = coupleModel.show_info[1].anchor.face_s;
                    mRoom.couple_anchor.txuid = coupleModel.show_info[1].anchor.txuid;

                    prepareCouple();
                    new BitmapLoadTask(findViewById(R.id.live_surfaceview_layout)).execute(mRoom.publisher.face_s);
                    mFragmentAdapter.chatFragment.enterCoupleMode();
                    hideChatPanel();
                    mFragmentAdapter.chatFragment.onCoupleStarted();
                    if (AccountManager.getAccount().user.uid.equals(coupleModel.show_info[0].anchor.uid)|| AccountManager.getAccount().user.uid.equals(coupleModel.show_info[1].anchor.uid)) {
                        setHostLayout(true);
                    } else {
                        setHostLayout(false);
                    }
                }
                break;
            // Leaves couple state; coupleStopped makes the next AV room entry re-enable the
            // microphone and rebuild the viewer player.
            case Message_Stop_Couple:
                SimpleMessage stopCoupleMsg = (SimpleMessage) mes.mResult.mParseResult;

                if (stopCoupleMsg != null && stopCoupleMsg.stopCoupleModel != null) {
                    isCouple = false;
                    coupleStopped = true;

                    stopCouple(stopCoupleMsg.stopCoupleModel);
                    mFragmentAdapter.chatFragment.exitCoupleMode();
                }
                break;
            case Message_Receive_Invitation:
                SimpleMessage invitationMsg = (SimpleMessage) mes.mResult.mParseResult;
                if (invitationMsg != null && invitationMsg.invitationModel != null) {

                    onInvitationReceived(invitationMsg.invitationModel.from);
                }
                break;
            // A refusal and a denial both use showCoupleReply, with false and true respectively.
            case Message_Refuse_Invite:
                showCoupleReply(false);

                break;
            case Message_Couple_Denied:
                showCoupleReply(true);

                break;
            default:
                break;
        }
    }

    private void onInvitationReceived(final InvitationModel.From from) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    /**
     * Only the host sees a reply: false reports the host's own refusal, true reports the other
     * side's refusal and closes the waiting dialog.
     */
    private void showCoupleReply(final boolean denied) {
        if (isHost) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!denied) {
                        ToastUtil.showReusableToast(LiveRoomActivity.this, "你拒绝了邀请");
                    } else {
                        ToastUtil.showReusableToast(LiveRoomActivity.this, "对方拒绝了邀请");
                        if (waitInviteDialog != null) {
                            waitInviteDialog.dismiss();
                        }
                    }
                }
            });
        }
    }

    private WaitInviteDialog waitInviteDialog;

    /**
     * A host drops its camera first. The AV room is left and, after 1000 ms for a host or 3000 ms
     * for a viewer, txArgs takes the couple room id and the anchor or audience role before
     * entering again; txArgs must already be set by an earlier boot or join.
     */
    private void prepareCouple() {
        if (isHost) {
            if (waitInviteDialog != null) {
                waitInviteDialog.dismiss();
            }
            cameraController.release();
        }
        exitQcRoom();
        long time = isHost ? 1000 : 3000;
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (coupleModel != null) {
                    txArgs.setRoom_id((int) coupleModel.tencent_room_id);
                    if (isHost) {
                        txArgs.setRole_type(coupleModel.anchor_role_type);
                    } else {
                        txArgs.setRole_type(coupleModel.audience_role_type);
                    }

                    enterQcRoom();
                }
            }
        }, time);
    }

    /**
     * Mirrors prepareCouple with the ids from the stop message; the host re-enters at once and a
     * viewer after 3000 ms.
     */
    private void stopCouple(final StopCoupleModel model) {
        if (isHost) {
            cameraController.release();
        }
        showNormalLayout();
        exitQcRoom();
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (model != null) {
                    txArgs.setRoom_id(model.tencent_room_id);
                    if (isHost) {
                        txArgs.setRole_type(model.anchor_role_type);
                    } else {
                        txArgs.setRole_type(model.audience_role_type);
                    }

                    enterQcRoom();
                }
            }
        }, isHost ? 0 : 3000);
    }
    /**
     * Child index 2 of each guest frame is its face image; the same index is checked by handler
     * message 2004.
     */
    private void loadUserFace(User user, ViewGroup root) {
        if (root != null) {
            NetworkImageView imageView = (NetworkImageView) root.getChildAt(2);
            imageView.setImageUrl(user.face_s, VideoApplication.getInstance().getImageLoader());
        }
    }

    /**
     * Pushes mRoom into both fragments; skipped before the pager adapter exists.
     */
    private void refreshRoomInfo() {
        if (mFragmentAdapter != null) {
            mFragmentAdapter.chatFragment.updateRoom(mRoom);
            mFragmentAdapter.infoFragment.setRoom(mRoom);
        }
    }

    private void releaseCameraController() {
        if (cameraController != null) {
            cameraController.release();
            cameraController = null;
        }
    }

    /**
     * Only one countdown runs at a time. After 500 ms the timer ticks every 50 ms: progress is
     * (tick % 21) * 3 until tick 65, then 100, and the label is 3 - tick / 21. Tick 20 shows 60
     * and "3", tick 21 shows 0 and "2", tick 63 shows "0", and tick 66 sends message 2003 and
     * cancels, about 3.8 s in all.
     */
    public void startCountdown(BaseLiveActivity.LoadingListener listener) {
        if (!countdownRunning) {
            countdownRunning = true;
            mFragmentAdapter.chatFragment.collapsePanels();
            findViewById(R.id.second_live_recorder_layout).setVisibility(View.VISIBLE);
            findViewById(R.id.second_live_loading_layout).setVisibility(View.VISIBLE);
            findViewById(R.id.second_live_recorder_ui).setVisibility(View.VISIBLE);
            countdownProgress = ((DonutProgress) findViewById(R.id.countdown_loading));
            countdownProgress.setText("3");
            countdownProgress.setProgress(0);
            countdownTimer = new Timer();
            countdownTick = 0;
            this.loadingListener = listener;
            countdownTimer.schedule(new TimerTask() {

                @Override
                public void run() {
                    countdownTick++;
                    if (countdownTick >= 65)
                        uiHandler.obtainMessage(2001, Integer.valueOf(100))
                                .sendToTarget();
                    else {
                        int mod = countdownTick % 21;
                        uiHandler.obtainMessage(2001, Integer.valueOf(mod * 3))
                                .sendToTarget();
                    }
                    int dividend = countdownTick / 21;
                    uiHandler.obtainMessage(2002, Integer.valueOf(3 - dividend))
                            .sendToTarget();
                    if (countdownTick > 65) {
                        uiHandler.obtainMessage(2003).sendToTarget();
                        countdownTimer.cancel();
                        countdownTimer = null;
                    }
                }
            }, 500, 50);
        }
    }

    DonutProgress countdownProgress;
    /**
     * Stops any earlier guest recorder, builds a 240x320 second-quality recorder and asks the AV
     * room for publishing authority. On result 0 the recorder view is attached to the player and
     * the countdown runs; when it completes recording starts and the outcome is reported as UpMic
     * plus heartbeat, FailMic for a non-zero code, or CancelMic when recording did not start. Any
     * other authority result ends the attempt silently.
     */
    private void startSecondRecorder() {
        if (txArgs == null) {
            LogUtil2.logError(logTag, "腾讯参数初始化失败");
        }
        mFragmentAdapter.chatFragment.hideInputPanel();
        if (recorderFilter != null) {
            recorderFilter.stopRecording();
        }

        recorderFilter = new LiveRecorderFilter(
                (ViewGroup) findViewById(R.id.second_live_recorder_video), this, null, null,
                true, new VideoSize(240, 320), BaseLiveRecorder.LiveOutQualityType.SECOND_LIVEQ, txArgs);
        VideoApplication.getInstance().getQcSession()
                .changeRoomAuthBits(true, new AVRoomMulti.ChangeAuthorityCallback() {
                    @Override
                    protected void onChangeAuthority(int result) {
                        super.onChangeAuthority(result);
                        if (result == 0) {
                            if (qcPlayer != null) {
                                qcPlayer
                                        .setRecorderView((ViewGroup) findViewById(R.id.second_live_recorder_layout));
                                ((ViewGroup) findViewById(R.id.second_live_recorder_frame))
                                        .invalidate();
                            }
                            CameraHelper helper = new CameraHelper(LiveRoomActivity.this);
                            if (helper.hasFrontCamera() && helper.hasBackCamera()) {
                                findViewById(R.id.live_camera_switch).setVisibility(View.GONE);
                                findViewById(R.id.live_camera_switch).setOnClickListener(
                                        LiveRoomActivity.this);
                            }
                            startCountdown(new BaseLiveActivity.LoadingListener() {

                                @Override
                                public void onLoadingProgress() {
                                }

                                @Override
                                public void onLoadingComplete() {
                                    if (recorderFilter != null) {
                                        recorderFilter.startRecording(new RecorderVideoCallback() {
                                            @Override
                                            public void onComplete(boolean result,
                                                                   int errorCode, String url) {
                                                if (result) {
                                                    if (errorCode == 0) {
                                                        MicMessage micMsg = new MicMessage(
                                                                MicType.UpMic, mRoom);
                                                        if (socketClient != null) {
                                                            socketClient.send(micMsg.getSocketMessage(), false);
                                                        }
                                                        startHeartbeat();
                                                    } else {
                                                        MicMessage micMsg = new MicMessage(
                                                                MicType.FailMic, mRoom);
                                                        if (socketClient != null) {
                                                            socketClient.send(micMsg.getSocketMessage(), false);
                                                        }
                                                    }

                                                } else {
                                                    MicMessage micMsg = new MicMessage(
                                                            MicType.CancelMic, mRoom);
                                                    if (socketClient != null) {
                                                        socketClient.send(micMsg.getSocketMessage(), false);
                                                    }
                                                }
                                            }
                                        });
                                    }
                                }
                            });
                        }
                    }
                });

    }

    /**
     * Acts only while a guest recorder exists, so repeated calls do nothing. The view is hidden,
     * recording stopped, the view detached from the player, and publishing authority handed back
     * to the AV room.
     */
    private void closeSecondRecorder() {
        if (recorderFilter != null) {
            findViewById(R.id.second_live_recorder_layout).setVisibility(View.GONE);
            recorderFilter.stopRecording();
            if (qcPlayer != null) {
                qcPlayer.removeRecorderView();
            }
            recorderFilter = null;
            VideoApplication.getInstance()
                    .getQcSession()
                    .changeRoomAuthBits(false, new AVRoomMulti.ChangeAuthorityCallback() {
                        @Override
                        protected void onChangeAuthority(int result) {
                        }
                    });
            LogUtil2.logDebug(QCSession.TAG, "closeSecondRecorder: " + recorderFilter);
        }
    }

    /**
     * Host publishing: the room update is sent, cover captures are scheduled at the room's
     * interval, and recording starts. Success sends UpMic with the publish URL and starts the
     * heartbeat, a non-zero code sends FailMic, and a failed start sends CancelMic except in
     * couple states. An exception closes the room and is recorded for analytics.
     */
    private void startUpMic() {
        sendUpdateRoom();
        refreshRoomInfo();
        LogUtil2.logDebug(logTag, "QCRecorder upMic: ");
        if (cameraController != null) {
            try {
                cameraController.setCoverCaptureInterval(mRoom.imguptime);
                cameraController.startRecording(new RecorderVideoCallback() {
                    @Override
                    public void onComplete(boolean result, int errorCode, String url) {
                        if (result && errorCode == 0) {
                            startHeartbeat();
                            MicMessage micMsg = new MicMessage(MicType.UpMic, mRoom);
                            micMsg.mPubUrl = url;

                            if (socketClient != null) {
                                socketClient.send(micMsg.getSocketMessage(), false);
                            }
                        } else if (result) {
                            MicMessage micMsg = new MicMessage(MicType.FailMic, mRoom);

                            if (socketClient != null) {
                                socketClient.send(micMsg.getSocketMessage(), false);
                            }
                        } else {
                            if (!isCouple && !coupleStopped) {
                                MicMessage micMsg = new MicMessage(MicType.CancelMic, mRoom);
                                if (socketClient != null) {
                                    socketClient.send(micMsg.getSocketMessage(), false);
                                }
                            }

                        }
                    }

                });
            } catch (Exception e) {
                e.printStackTrace();
                ToastUtil.showShortToast(LiveRoomActivity.this, "打开录音，录像失败");

                sendSimpleMessage(SimpleType.Message_CloseRoom);
                lastErrorInfo = "打开录音，录像失败";
            }

        }
    }

    /**
     * Built once and reused: a host's player renders guests into the member layout, which it makes
     * visible, while a viewer's player renders into the main surface.
     */
    private void ensureQcPlayer() {
        if (qcPlayer == null) {
            if (isHost) {
                ViewGroup str = (ViewGroup) findViewById(R.id.live_member_video_layout);
                str.setVisibility(View.VISIBLE);
                qcPlayer = new QCPlayer(this, str, true, null);
            } else {
                qcPlayer = new QCPlayer(this,
                        (ViewGroup) findViewById(R.id.live_surfaceview_layout), false, null);
            }
        }
    }

    /**
     * Without a parsed result the error is judged only by its code; with one it is judged by
     * message key, and only Join has special codes. A toast is shown unless an alert replaced it,
     * and lastErrorInfo records "code:text" or "key:code:text" for analytics; for example a Join
     * error with code 509 calls onJoinFailed and shows no toast.
     */
    private void handleError(SocketMessage mes) {
        if (mes != null && mes.mError != null) {
            LogUtil2.logDebug(logTag, "message Error: " + mes.mError.getErrorString());
            if (mes.mResult != null) {
                LogUtil2.logDebug(logTag, "message xxxx Error: " + mes.mResult.getResultValue());
            }
        }
        boolean showError = true;
        if (mes == null || mes.mResult == null || mes.mResult.mParseResult == null) {
            if ((mes != null && mes.mError != null)) {
                switch (mes.mError.getError()) {
                    // These codes show a blocking alert instead of a toast.
                    case 505:
                    case 506:
                    case 557:
                    case 558:
                    case 559:
                        showAlert(mes.mError.getErrorString());
                        showError = false;
                        break;
                    // These codes close the invitation waiting dialog and still show the toast.
                    case 572:
                    case 573:
                    case 574:
                        if (waitInviteDialog != null)
                            waitInviteDialog.dismiss();
                        break;
                    // These two codes show nothing but are still recorded in lastErrorInfo.
                    case 100404:
                        showError = false;
                        break;
                    case 100405:
                        showError = false;
                        break;
                    default:
                        break;
                }
            }
            if (showError) {
                ToastUtil.showToast(this, mes.mError.getErrorString());
            }
            lastErrorInfo = mes.mError.getError() + ":" + mes.mError.getErrorString();
            return;
        }
        switch (mes.mResult.mParseResult.mKey) {
            case Message_Invite:
                break;
            case Message_Join:
                switch (mes.mError.getError()) {
                    case 503:
                        showAlert(mes.mError.getErrorString());
                        showError = false;
                        break;
                    case 505:
                    case 506:
                    case 557:
                    case 558:
                    case 559:
                        showAlert(mes.mError.getErrorString());
                        showError = false;
                        break;
                    case 509:
                        onJoinFailed();
                        showError = false;
                        break;
                    case 533:
                        showAlert(mes.mError.getErrorString());
                        showError = false;
                        break;
                    case 534:
                        showAlert(mes.mError.getErrorString());
                        showError = false;
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }

        if (showError) {
            ToastUtil.showToast(this, mes.mError.getErrorString());
        }
        lastErrorInfo = mes.mResult.mParseResult.mKey.getKey() + ":" + mes.mError.getError() + ":"
                + mes.mError.getErrorString();
    }

    private Timer heartbeatTimer = null;

    /**
     * Does nothing while a heartbeat timer already runs. The period is hbtime seconds, or
     * Room.DEFAULT_HEARTBEAT when hbtime is not positive, and the first beat goes out immediately;
     * for example hbtime 15 sends every 15000 ms. Each tick reads socketClient afresh, so beats
     * stop being sent once it is null, but the timer keeps ticking until stopHeartbeat.
     */
    public void startHeartbeat() {

        if (heartbeatTimer == null) {
            heartbeatTimer = new Timer();
            long defaultHeartbeat = Room.DEFAULT_HEARTBEAT * 1000;
            long heartbeat = mRoom != null && mRoom.hbtime > 0 ? mRoom.hbtime * 1000 : defaultHeartbeat;

            heartbeatTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    SimpleMessage message = new SimpleMessage(SimpleType.Message_HeartBeat, mRoom);
                    if (socketClient != null) {
                        socketClient.send(message.getSocketMessage(), false);
                    }
                }

            }, 0, heartbeat);
        }
    }

    /**
     * Cancels the timer and nulls it so startHeartbeat can create a new one later.
     */
    public void stopHeartbeat() {
        if (heartbeatTimer != null) {
            heartbeatTimer.cancel();
            heartbeatTimer = null;
        }
    }

    /**
     * Set in onDestroy before the AV room is left so onExitRoomComplete does not enter it again.
     */
    boolean exiting = false;
    MyDialogFragment leaveDialog = null;
    /**
     * While set, showAlert opens no further alert.
     */
    MyDialogFragment alertDialog = null;

    @Override
    public void onDestroy() {
        LogUtil2.logDebug(QCSession.TAG, "onDestroy");
        BlurUtil.releaseCache();
        recycleBlankBitmap();
        uiHandler.removeCallbacksAndMessages(null);
        if (isHost) {
            AnalyticsUtil.onPlayShow(this, lastErrorInfo, startRoomState, cropState);
        } else {
            AnalyticsUtil.onViewShow(this, lastErrorInfo, viewerCount, likeCount);
        }
        if (qcPlayer != null) {
            qcPlayer.onDestroy();
        }
        lastErrorInfo = "0";
        startRoomState = "0";
        cropState = "0";
        viewerCount = 0;
        likeCount = 0;
        super.onDestroy();
        VideoApplication.getInstance().refresh();
        exiting = true;
        exitQcRoom();
        leaveRoom(true, null);
        stopLocation();
        unregisterHeadsetReceiver();
        unregisterReceivers();
    }

    private void hideChatPanel() {
        mFragmentAdapter.chatFragment.hideInputPanel();
    }

    /**
     * Releases camera and guest recorder and stops the heartbeat. With closeConn the host sends
     * CloseRoom and a viewer sends Leave before the socket is closed; each resource is nulled, so
     * a repeat call finds nothing left and sends nothing.
     */
    private void leaveRoom(boolean closeConn, MicMessage.CannelMicAction reason) {
        if (cameraController != null) {
            cameraController.release();
            cameraController = null;
        }
        if (recorderFilter != null) {
            recorderFilter.stopRecording();
            recorderFilter = null;
        }
        stopHeartbeat();
        LogUtil2.logDebug("SocketRouter", "downMic: " + closeConn);
        if (closeConn) {
            SimpleMessage message = isHost ? new SimpleMessage(SimpleType.Message_CloseRoom, mRoom)
                    : new SimpleMessage(SimpleType.Message_Leave, mRoom);
            if (socketClient != null) {
                LogUtil2.logDebug(QCSession.TAG, "leaveRoom: " + socketClient);
                socketClient.send(message.getSocketMessage(), false);
                socketClient.close();
                socketClient = null;
            }
        }
    }

    private void onJoinFailed() {

    }

    /**
     * Shows at most one alert and none after finishLive; the guest recorder is closed first. Its
     * request code 102 routes the OK button like the leave dialog, and any exception while showing
     * is swallowed.
     */
    private void showAlert(String alert) {
        if (!dialogSuppressed && alertDialog == null) {
            closeSecondRecorder();
            try {
                UiUtil.hideKeyboard(LiveRoomActivity.this);
                alertDialog = (MyDialogFragment) ((MyDialogFragment.Builder) MyDialogFragment
                        .createBuilder(this, getSupportFragmentManager())
                        .setTitle("通知")
                        .setMessage((CharSequence) alert)
                        .a(false)
                        .setRequestCode(102)
                )
                        .setPositiveButtonText(R.string.ok).show();
            } catch (Exception e) {
            }

        }
    }

    /**
     * Likes tapped since the last feedback message and the time that message was sent, used by
     * sendLike to batch likes.
     */
    private int pendingLikeNum;
    private long lastFeedbackTime;

    /**
     * Only logged-in viewers send likes. Every tap animates and adds to the pending count, but a
     * feedback message goes out only when more than 3000 ms have passed since the last one; for
     * example taps at 0 s, 1 s, 2 s and 3.5 s send 1, then 3.
     */
    private void sendLike() {
        if (!isHost && AccountManager.getAccount().isLogin()) {
            mFragmentAdapter.chatFragment.playLikeAnimation();
            pendingLikeNum++;
            if (System.currentTimeMillis() - lastFeedbackTime > 3 * 1000) {
                SimpleMessage message = new SimpleMessage(SimpleType.Message_FeedBack, mRoom);
                message.likeNum = pendingLikeNum;
                if (socketClient != null) {
                    socketClient.send(message.getSocketMessage(), false);
                }
                pendingLikeNum = 0;
                lastFeedbackTime = System.currentTimeMillis();
            }
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_SEND) {
            if(mFragmentAdapter.chatFragment.barrageSwitch != null && mFragmentAdapter.chatFragment.barrageSwitch.isSelected()){
                mFragmentAdapter.chatFragment.sendBarrage(mRoom);
            }else {
                if (socketClient != null) {
                    mFragmentAdapter.chatFragment.sendChat(socketClient, mRoom);
                }
            }
        }
        return true;
    }

    /**
     * Replaces the publisher with the full profile from the server and refreshes both fragments;
     * on an HTTP error the fragments are still refreshed with the existing data.
     */
    public void loadPublisherInfo() {
        User.getUserBaseInfo(mRoom.publisher.uid, new SimpleRequestListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
                refreshRoomInfo();
            }

            @Override
            public void onResponse(Object response) {
                BaseResponseUserResult newResponse = (BaseResponseUserResult) response;
                if ("0".equalsIgnoreCase(newResponse.error)) {
                    mRoom.publisher = newResponse.result;
                    mRoom.publisher.isfollowed = newResponse.result.isfollowed;
                    refreshRoomInfo();
                } else {
                    ToastUtil.showReusableToast(LiveRoomActivity.this, newResponse.errmsg);
                }
            }
        });
    }

    private LocationClient locationClient;

    @Override
    public void finish() {
        if (!MainTabHostActivity.isRunning) {
            MainTabHostActivity.start(this);
        }
        super.finish();
        overridePendingTransition(R.anim.slide_out_to_bottom_fast, 0);
    }

    /**
     * Stops location updates and nulls the client; called when the show starts, after the first
     * fix, and in onDestroy.
     */
    private void stopLocation() {
        if (locationClient != null) {
            locationClient.stop();
            locationClient = null;
        }
    }

    @Override
    public void onPositiveButtonClicked(int requestCode) {

        switch (requestCode) {
            case 101:
            case 102:
                if (isHost) {
                    finishLive(isHost);
                } else {
                    leaveRoom(true, null);
                    finish();
                }
                break;
            case 103: {
                releaseCameraController();
                closeSecondRecorder();
                leaveDialog = null;
                finish();
            }
            break;
            case 104:
                sendSimpleMessage(SimpleType.Message_Disablemic);
                break;

        }
    }

    @Override
    public void onNegativeButtonClicked(int requestCode) {
    }

    /**
     * Runs connectRoom off the UI thread and handles retries on the UI thread. A failure
     * increments retryCount and reloads the config, which starts a new ConnectTask, up to 5 times
     * and only while the host's pre-live form is not shown.
     */
    private class ConnectTask extends AsyncTask<Void, Integer, Boolean> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (loggedInFromAction) {
                loadingDialog = new ProgressDialog(LiveRoomActivity.this);
                loadingDialog.show();
            }
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            if (liveConfig != null) {
                return connectRoom(liveConfig.server_host, liveConfig.server_port);
            } else {
                return false;
            }
        }

        protected void onPostExecute(Boolean result) {
            onConnectResult(result);
        }

        protected void onConnectResult(Boolean result) {
            super.onPostExecute(result);
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
            if (!result) {
                retryCount++;
                if (retryCount <= 5
                        && findViewById(R.id.live_start_layout).getVisibility() == View.GONE) {
                    loadConfig();
                }
            }
        }
    }

    /**
     * The finish action string ends with a space and onReceive compares the same literal, so a
     * sender must use that exact string. Highest priority puts this receiver first among ordered
     * receivers for these actions.
     */
    public void registerReceivers() {
        receiver = new RoomBroadcastReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        filter.addAction("action_login");
        filter.addAction("action_share_success");
        filter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        filter.addAction("android.intent.action.FINISH_LAST_LIVE ");
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        filter.setPriority(Integer.MAX_VALUE);
        registerReceiver(receiver, filter);
    }

    public void unregisterReceivers() {
        if (receiver != null) {
            unregisterReceiver(receiver);
            receiver = null;
        }
    }

    /**
     * Reports a completed share for the room shown in the info fragment; nothing is sent while
     * that fragment has no room.
     */
    public void shareSuccess() {
        UserResponseList list = new UserResponseList();
        list.setListener(new SimpleRequestListener() {
            @Override
            public void onResponse(Object response) {
                super.onResponse(response);
            }
        });
        Room room = mFragmentAdapter.infoFragment.room;
        if (room != null) {
            list.getShareSuccess(room.room, room.publisher.uid);
        }
    }

    public RoomBroadcastReceiver receiver;

    /**
     * A ringing phone closes the room, a login restarts it through message 30001, a share success
     * is reported, closed system dialogs act like confirming the leave dialog, the finish action
     * leaves and closes, and connectivity changes drive reconnection.
     */
    public class RoomBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            LogUtil2.logDebug(logTag, "action = " + action);
            if (TelephonyManager.ACTION_PHONE_STATE_CHANGED.equalsIgnoreCase(action)) {
                TelephonyManager tm = (TelephonyManager) context
                        .getSystemService(Context.TELEPHONY_SERVICE);
                LogUtil2.logDebug(logTag, "tm.getCallState() = " + tm.getCallState());
                switch (tm.getCallState()) {
                    case TelephonyManager.CALL_STATE_RINGING: {
                        if (LiveRoomActivity.this != null) {
                            LiveRoomActivity.this.finish();
                        }
                    }
                    break;
                }
            } else if ("action_login".equalsIgnoreCase(action)) {
                loggedInFromAction = true;
                uiHandler.obtainMessage(30001).sendToTarget();
            } else if ("action_share_success".equalsIgnoreCase(action)) {
                shareSuccess();
            } else if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                onPositiveButtonClicked(101);
            } else if ("android.intent.action.FINISH_LAST_LIVE ".equalsIgnoreCase(action)) {
                leaveRoom(true, null);
                UiUtil.hideKeyboard(LiveRoomActivity.this);
                finish();
            } else if (ConnectivityManager.CONNECTIVITY_ACTION.equalsIgnoreCase(action)) {
                ConnectivityManager connectivityManager = (ConnectivityManager) context
                        .getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo mobile = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                NetworkInfo wifi = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                // Loss is declared only when neither mobile nor wifi is connected: the flags
                // record it, retries are reset, and after 60 s the socket is asked to connect
                // again if one exists.
                if ((mobile == null || !mobile.isConnected()) && !wifi.isConnected()) {
                    networkConnected = false;
                    networkLost = true;
                    retryCount = 0;
                    uiHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (socketClient != null && !socketClient.connect()) {
                            }
                        }
                    }, 60 * 1000);
                } else {
                    // Only the first connected event after a loss reloads the config, which
                    // reconnects; networkLost then makes loginAndJoin rejoin instead of booting.
                    if (!networkConnected) {
                        networkConnected = true;
                        retryCount = 0;
                        loadConfig();
                    }
                }
            }
        }
    }

    /**
     * Downloads an image URL on a background thread and, on the UI thread, sets its blurred copy
     * as the target view's background; SDK 16 and below use the plain blur, newer systems the
     * RenderScript blur. A failed download returns null and leaves the background unchanged.
     */
    private class BitmapLoadTask extends AsyncTask<String, Integer, Bitmap> {
        View targetView;

        public BitmapLoadTask(View view) {
            targetView = view;
        }

        protected Bitmap downloadBitmap(String... url) {

            final String URL = url[0];
            System.out.println(URL);
            Bitmap bitmap = null;
            try {
                InputStream in = new java.net.URL(URL).openStream();
                bitmap = BitmapFactory.decodeStream(in);
                in.close();
            } catch (Exception e) {
                e.printStackTrace();
                LogUtil.i("互动直播下载图片", e.getMessage());
            }

            return bitmap;
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            super.onProgressUpdate(progress);
        }

        protected void onPostExecute(Bitmap bitmap) {
            if (bitmap != null && !bitmap.isRecycled()) {
                if(Build.VERSION.SDK_INT <=16){
                    targetView.setBackgroundDrawable(BlurUtil.blurBitmap(bitmap));

                }else {
                    targetView.setBackgroundDrawable(BlurUtil.blurBitmapRenderScript(bitmap));
                }
            }

        }

        protected Bitmap doInBackground(String... url) {
            return downloadBitmap(url);
        }
    }

    private HeadsetReceiver headsetReceiver;

    /**
     * State 0 sets audio output mode 1 and state 1 sets mode 0; a missing extra or any other state
     * changes nothing, and nothing happens without an AV context or audio control.
     */
    private class HeadsetReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            AVContext avContext = VideoApplication.getInstance().getQcSession().getAVContext();
            if (avContext != null) {
                AVAudioCtrl avAudioCtrl = avContext.getAudioCtrl();
                if (avAudioCtrl == null) {
                    return;
                }
                if (intent.hasExtra("state") && (avAudioCtrl != null)) {
                    if (intent.getIntExtra("state", 0) == 0) {
                        // 扬声器模式
                        avAudioCtrl.setAudioOutputMode(1);
                    } else if (intent.getIntExtra("state", 0) == 1) {
                        avAudioCtrl.setAudioOutputMode(0);
                    }
                }
            }
        }
    }

    /**
     * Registers once per instance; the field guard keeps a second call from registering a second
     * receiver.
     */
    private void registerHeadsetReceiver() {
        if (headsetReceiver == null) {
            headsetReceiver = new HeadsetReceiver();
            IntentFilter headsetFilter = new IntentFilter();
            headsetFilter.addAction(android.content.Intent.ACTION_HEADSET_PLUG);
            registerReceiver(headsetReceiver, headsetFilter);
            LogUtil2.logDebug(logTag, "registerReceiver");
        }
    }

    /**
     * The exception is swallowed so unregistering a receiver that was never registered does not
     * stop onDestroy.
     */
    private void unregisterHeadsetReceiver() {
        try {
            unregisterReceiver(headsetReceiver);
        } catch (Exception e) {

        }
    }

    /**
     * Only the first callback is used, because stopLocation runs after it even when the fix is
     * null. Coordinates are stored as strings in liveConfig, the full address and city in mRoom,
     * and the city is shown on the start form.
     */
    public class LocationReceiver implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation bdLocation) {
            if (bdLocation != null) {
                liveConfig.longtitude = bdLocation.getLongitude() + "";
                liveConfig.latitude = bdLocation.getLatitude() + "";
                mRoom.location = bdLocation.getAddrStr();
                mRoom.location_short = bdLocation.getCity();

                ((TextView) findViewById(R.id.tv_live_location)).setText(mRoom.location_short);
                LogUtil2.logDebug(logTag, "address = " + mRoom.location + "nlontitude = "
                        + liveConfig.longtitude + "nlatitude = " + liveConfig.latitude);
            }
            stopLocation();
        }
    }
}
