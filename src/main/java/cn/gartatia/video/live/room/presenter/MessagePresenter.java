/*
 * Drives a live room screen's chat list, gift displays, like hearts and server connection.
 * updateRoomState fetches a live config; on success ConnectTask connects the socket in the
 * background and sends login, then boot (a publisher's first connect) or join. Response events
 * reach the subscriber methods through EventBus, but only between onRoomExit, which registers, and
 * onLiveStart, which unregisters. Gifts pass through handleGift to a chat line, an effect queue
 * played one at a time, and up to two public slots run by giftHandler. A network drop sets
 * needReconnect and reruns the connect path, which then joins instead of booting.
 */
package cn.gartatia.video.live.room.presenter;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.CycleInterpolator;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.gartatia.video.live.R;
import cn.gartatia.video.live.account.AccountManager;
import cn.gartatia.video.live.animator.love.PeriscopeLayout;
import cn.gartatia.video.live.app.VideoApplication;
import cn.gartatia.video.live.location.LocationEvent;
import cn.gartatia.video.live.login.SimpleRequestListener;
import cn.gartatia.video.live.model.BaseResponseLiveConfigResult;
import cn.gartatia.video.live.model.Gift;
import cn.gartatia.video.live.model.LiveConfig;
import cn.gartatia.video.live.model.Room;
import cn.gartatia.video.live.model.User;
import cn.gartatia.video.live.model.UserResponseList;
import cn.gartatia.video.live.room.GiftMessage2;
import cn.gartatia.video.live.room.LiveGiftAnimations;
import cn.gartatia.video.live.room.SocketClient;
import cn.gartatia.video.live.room.message.MessageKey;
import cn.gartatia.video.live.roundimage.CircularImageView;
import cn.gartatia.video.live.socket.event.MessageErrorEvent;
import cn.gartatia.video.live.socket.request.RequestMessageBody;
import cn.gartatia.video.live.socket.response.SocketErrorResponse;
import cn.gartatia.video.live.socket.response.mic.SocketMicdownResponse;
import cn.gartatia.video.live.socket.response.mic.SocketMicupResponse;
import cn.gartatia.video.live.socket.response.mic.SocketMicwillupResponse;
import cn.gartatia.video.live.socket.response.mic.SocketStopmicResponse;
import cn.gartatia.video.live.socket.response.simple.SocketGiftRewardResponse;
import cn.gartatia.video.live.socket.response.simple.SocketRoomclosedResponse;
import cn.gartatia.video.live.socket.response.simple.SocketRoomstatResponse;
import cn.gartatia.video.live.socket.response.simple.SocketShowInterruptedResponse;
import cn.gartatia.video.live.socket.response.simple.SocketShowRecoveredResponse;
import cn.gartatia.video.live.socket.response.simple.SocketSysnotifyResponse;
import cn.gartatia.video.live.socket.response.user.SocketBarrageResponse;
import cn.gartatia.video.live.socket.response.user.SocketBootResponse;
import cn.gartatia.video.live.socket.response.user.SocketGivegiftResponse;
import cn.gartatia.video.live.socket.response.user.SocketJoinRoomResponse;
import cn.gartatia.video.live.socket.response.user.SocketNewfansResponse;
import cn.gartatia.video.live.socket.response.user.SocketOfflineResponse;
import cn.gartatia.video.live.socket.response.user.SocketTalkResponse;
import cn.gartatia.video.live.socket.response.user.SocketUserinResponse;
import cn.gartatia.video.live.socket.response.user.SocketUserkickedResponse;
import cn.gartatia.video.live.socket.response.user.SocketUseroutResponse;
import cn.gartatia.video.live.socket.response.user.SocketUsershareResponse;
import cn.gartatia.video.live.util.LogUtil2;
import cn.gartatia.video.live.util.ToastUtil;
import cn.gartatia.video.live.util.UiUtil;
import cn.gartatia.video.live.util.VideoQualityConfig;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.NetworkImageView;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.flyco.a.a_2;
import com.flyco.dialog.widget.NormalDialog;
import com.igexin.sdk.PushManager;

import java.util.Vector;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Serves as the view's room presenter and as listener for view clicks and gift-animation
 * callbacks. Every UI field is looked up once in the constructor, so the activity's layout must
 * already be set when the presenter is built.
 */
public class MessagePresenter implements View.OnClickListener, LiveGiftAnimations.GiftAnimationListener, LiveRoomContract.RoomPresenterView {
    private static final String logTag = MessagePresenter.class.getSimpleName();
    /**
     * Receives the current room, zone enabling and user-profile requests; updatePeriscopeMargin
     * and the receiver also read the room back from it.
     */
    private final LiveRoomContract.LiveSetupView view;
    private final Activity activity;
    private LinearLayout messageList;
    private ScrollView messageScroll;
    /**
     * Incremented before each join request, so the first join sends tag 1, the next sends 2, and
     * so on for the presenter's lifetime.
     */
    private int joinTag = 0;
    private Room room;
    private LiveConfig liveConfig;
    private boolean isPublisher;
    private LinearLayout publicGiftList;
    private RelativeLayout privateGiftLayout;
    private RelativeLayout userInLayout;
    private RelativeLayout giftRewardLayout;
    private RelativeLayout messageLayout;
    /**
     * Session id from the boot reply; once known, it is sent again with later boot and join
     * requests.
     */
    private String playsid;
    private LocationClient locationClient;
    private String address;
    private String city;
    private RelativeLayout bigBargeLayout;
    private RelativeLayout bigRingLayout;
    private RelativeLayout bigAirplaneLayout;
    private RelativeLayout bigCarLayout;
    private RelativeLayout bigRoadsterLayout;
    private RelativeLayout bigMooncakeLayout;
    private RelativeLayout bigMidAutumnLayout;
    private RelativeLayout bigHallowmasLayout;
    private NormalDialog dialog;
    /**
     * Text of the newest row added to the chat list; addUserActionMessage reads it to collapse
     * runs of room-entry rows.
     */
    private String lastMessage = null;
    private PeriscopeLayout periscopeLayout;
    /**
     * Set by the error handler and by a lost network. While true, ConnectTask sends join rather
     * than boot, and the boot and join replies skip handing the room to the view; both replies
     * clear it.
     */
    public boolean needReconnect = false;
    /**
     * Used only to post delayed heart runnables; its handleMessage adds nothing to the default.
     */
    private Handler animHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }

    };
    private SocketClient socketClient;
    public RoomBroadcastReceiver receiver;
    /**
     * FIFO of gifts that carry a full-screen effect. Only the head is played, and the play methods
     * remove it at the moment they start it.
     */
    private Vector<GiftMessage2> effectGiftQueue = new Vector<>();
    /**
     * Gifts without effects waiting for one of the two public slots; code 6 can also pull a later
     * gift from a sender already on screen.
     */
    private Vector<GiftMessage2> publicGiftQueue = new Vector<>();
    private View interruptedLoadingView;
    private RelativeLayout chatCenterLayout;
    /**
     * Likes tapped since the last feedback send. lastLikeTime starts at 0, so the very first tap
     * always sends at once.
     */
    private int likeCount;
    private long lastLikeTime;
    /**
     * Shared counter passed to LiveGiftAnimations for both private gifts and showDanmu; it only
     * grows.
     */
    private int giftIndex;

    /**
     * Runs the timed steps of the overlays by message code: 6 and 7 for the public slots, 100 to
     * hide the user-in banner, 200 to hide the reward banner and 20 to reset the effect layouts.
     * Callers remove a pending 100 or 200 before rescheduling, so a new banner gets its full time.
     */
    private Handler giftHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            final PendingGiftView pending;
            switch (msg.what) {
                // A slot whose count animation has finished takes the next queued gift from the
                // same sender, if one is waiting. Only the first match is taken; a slot with no
                // match gets two more seconds before it slides away.
                case 6:
                    GiftMessage2 match;
                    pending = (PendingGiftView) msg.obj;
                    for (int i = 0; i < publicGiftQueue.size(); i++) {
                        match = publicGiftQueue.get(i);
                        // Senders are matched by uid here, whereas the second-slot search in
                        // playNextPublicGift compares nicknames.
                        if (pending.effect.from.uid.equals(match.from.uid)) {
                            bindPublicGiftView(match, pending.view);
                            publicGiftQueue.remove(i);
                            i--;
                            return;
                        }
                    }
                    Message nextMsg = new Message();
                    nextMsg.obj = pending;
                    nextMsg.what = 7;
                    // A gift merged into a slot posts its own code 6 message, so only a slot with
                    // no further gift from its sender gets a slide-out.
                    giftHandler.sendMessageDelayed(nextMsg, 2000l);
                    break;

                case 7:
                    pending = (PendingGiftView) msg.obj;
                    // Slides the slot 400dp to the left over 500 ms. Only the end callback does
                    // any work.
                    com.nineoldandroids.view.ViewPropertyAnimator.animate(pending.view).xBy(-UiUtil.dpToPx(400)).setDuration(500).setListener(new com.nineoldandroids.animation.Animator.AnimatorListener() {

                        @Override
                        public void onAnimationStart(com.nineoldandroids.animation.Animator animation) {
                        }

                        public void onAnimationRepeat(com.nineoldandroids.animation.Animator animation) {
                        }

                        // Runs once the slot is off screen. A freed slot is refilled from the
                        // queue, and the list is hidden only when no slot and no queued gift
                        // remain.
                        public void onAnimationEnd(com.nineoldandroids.animation.Animator animation) {
                            publicGiftList.removeView(pending.view);
                            if (publicGiftList.getChildCount() < 2 && publicGiftQueue.size() != 0) {
                                playNextPublicGift();
                            }
                            if (publicGiftList.getChildCount() == 0 && publicGiftQueue.size() == 0) {
                                publicGiftList.removeAllViews();
                                publicGiftList.setVisibility(View.GONE);
                            }
                        }

                        public void onAnimationCancel(com.nineoldandroids.animation.Animator animation) {
                        }
                    }).start();

                    break;
                // Posted 2000 ms after the user-in banner appears.
                case 100:
                    if (userInLayout != null) userInLayout.setVisibility(RelativeLayout.GONE);
                    break;
                // Posted 3000 ms after the reward banner appears.
                case 200:
                    if (giftRewardLayout != null) giftRewardLayout.setVisibility(RelativeLayout.GONE);
                    break;
                // Clears every effect layout and starts the next queued effect, the same as the
                // animation-end callback.
                case 20:
                    resetGiftAnimations();
                    break;

            }
        }
    };

    /**
     * Looks up and hides every overlay and sizes the chat area, then starts the location lookup,
     * adds the heart layout and registers the broadcast receiver. It does not register with
     * EventBus; that waits for onRoomExit.
     */
    public MessagePresenter(LiveRoomContract.LiveSetupView view, final Activity activity) {
        this.view = view;
        this.activity = activity;
        messageLayout = (RelativeLayout) activity.findViewById(R.id.rl_live_message);
        messageLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                UiUtil.hideKeyboard(activity);
            }
        });
        // The chat area takes 80% of the screen width and 25% of its height, for example 864 x 480
        // on a 1080 x 1920 screen.
        ViewGroup.LayoutParams params = messageLayout.getLayoutParams();
        params.width = (int) (UiUtil.getScreenWidth() * 0.8);
        params.height = (int) (UiUtil.getScreenHeight() * 0.25);
        messageLayout.setLayoutParams(params);
        messageScroll = (ScrollView) activity.findViewById(R.id.live_message_scrollview);
        messageScroll.setVerticalScrollBarEnabled(false);
        messageList = (LinearLayout) activity.findViewById(R.id.live_message_listView);
        messageList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                UiUtil.hideKeyboard(activity);
            }
        });
        userInLayout = (RelativeLayout) activity.findViewById(R.id.rl_userin_animation);
        userInLayout.setVisibility(View.GONE);
        // Setting a null listener still marks the view clickable, so taps on this overlay are
        // consumed instead of reaching views beneath it.
        userInLayout.setOnClickListener(null);
        publicGiftList = (LinearLayout) activity.findViewById(R.id.ll_anim_give_gift_public_parent_list);
        publicGiftList.setVisibility(View.GONE);
        publicGiftList.setOnClickListener(null);
        giftRewardLayout = (RelativeLayout) activity.findViewById(R.id.rl_gift_reward_parent);
        giftRewardLayout.setVisibility(View.GONE);
        giftRewardLayout.setOnClickListener(null);
        privateGiftLayout = (RelativeLayout) activity.findViewById(R.id.rl_anim_give_gift_private_parent_list);
        privateGiftLayout.setVisibility(View.GONE);

        privateGiftLayout.setOnClickListener(null);

        // Eight full-screen effect layouts. Any one of them being visible makes isGiftAnimating
        // return false and blocks new effects.
        bigBargeLayout = (RelativeLayout) activity.findViewById(R.id.rl_gave_gift_big_chuan_parent);
        bigBargeLayout.setVisibility(View.GONE);
        bigBargeLayout.setOnClickListener(null);

        bigRingLayout = (RelativeLayout) activity.findViewById(R.id.rl_gave_gift_big_ring_parent);
        bigRingLayout.setVisibility(View.GONE);
        bigRingLayout.setOnClickListener(null);
        bigAirplaneLayout = (RelativeLayout) activity.findViewById(R.id.rl_gave_gift_big_airplane_parent);
        bigAirplaneLayout.setVisibility(View.GONE);
        bigAirplaneLayout.setOnClickListener(null);
        bigCarLayout = (RelativeLayout) activity.findViewById(R.id.rl_gave_gift_big_car_parent);
        bigCarLayout.setVisibility(View.GONE);
        bigCarLayout.setOnClickListener(null);
        bigRoadsterLayout = (RelativeLayout) activity.findViewById(R.id.rl_gave_gift_big_car_falali_parent);
        bigRoadsterLayout.setVisibility(View.GONE);
        bigRoadsterLayout.setOnClickListener(null);
        bigMooncakeLayout = (RelativeLayout) activity.findViewById(R.id.rl_gave_gift_big_mooncake_parent);
        bigMooncakeLayout.setVisibility(View.GONE);
        bigMooncakeLayout.setOnClickListener(null);
        bigMidAutumnLayout = (RelativeLayout) activity.findViewById(R.id.rl_gave_gift_big_midautumn_parent);
        bigMidAutumnLayout.setVisibility(View.GONE);
        bigMidAutumnLayout.setOnClickListener(null);
        bigHallowmasLayout = (RelativeLayout) activity.findViewById(R.id.rl_gave_gift_big_hallowmas_parent);
        bigHallowmasLayout.setVisibility(View.GONE);
        bigHallowmasLayout.setOnClickListener(null);
        // Inflated once and reused; couple-mode interruptions attach and detach this same view.
        interruptedLoadingView = View.inflate(activity, R.layout.live_interrupted_loading, null);
        chatCenterLayout = (RelativeLayout) activity.findViewById(R.id.rl_live_room_chat_center);
        chatCenterLayout.setVisibility(View.GONE);
        // The location callback later writes coordinates into liveConfig, which updateRoomState
        // creates.
        initLocation();
        setupPeriscope();
        registerReceiver();
    }

    /**
     * Unregisters any earlier receiver first, so at most one receiver from this presenter is
     * registered. It then listens for share success and connectivity changes.
     */
    public void registerReceiver() {
        unregisterReceiver();
        receiver = new RoomBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("action_share_success");
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        intentFilter.setPriority(Integer.MAX_VALUE);
        activity.registerReceiver(receiver, intentFilter);
    }

    public void unregisterReceiver() {
        if (receiver != null) {
            activity.unregisterReceiver(receiver);
            receiver = null;
        }
    }

    /**
     * Reports a completed share for the view's current room and its publisher uid; the response is
     * not used. Nothing is sent when the view has no room.
     */
    public void requestShareSuccess() {
        UserResponseList list = new UserResponseList();
        list.setListener(new SimpleRequestListener() {
            @Override
            public void onResponse(Object response) {
                super.onResponse(response);
            }
        });
        Room r = view.getRoom();
        if (r != null) list.getShareSuccess(r.room, r.publisher.uid);
    }

    /**
     * Adds a heart layout of at least 80dp x 300dp to the animation area and makes that area a
     * like button, which onClick handles.
     */
    private void setupPeriscope() {
        periscopeLayout = new PeriscopeLayout(activity);
        periscopeLayout.setMinimumHeight(UiUtil.dpToPx(300));
        periscopeLayout.setMinimumWidth(UiUtil.dpToPx(80));
        activity.findViewById(R.id.live_anim_layout).setOnClickListener(this);
        ((LinearLayout) activity.findViewById(R.id.live_anim_layout)).addView(periscopeLayout);
    }

    /**
     * Lifts the heart column above the on-mic previews. The bottom margin is one preview width
     * plus 6 per on-mic client, and the left margin puts the 80dp column at the screen's right
     * edge. It reads view.getRoom(), which must already be set.
     */
    public void updatePeriscopeMargin() {
        int onmicCount = view.getRoom().onmic_clients.size();
        int previewWidth = VideoQualityConfig.getPreviewWidth();
        // Example: two on-mic clients with a preview width of 120 give 2 x (6 + 120) = 252; with
        // nobody on mic the margin is 0.
        int bottomMargin = onmicCount > 0 ? 6 * onmicCount + previewWidth * onmicCount : 0;
        ViewGroup.LayoutParams layoutParams = ((LinearLayout) activity.findViewById(R.id.live_anim_layout)).getLayoutParams();
        ((ViewGroup.MarginLayoutParams) layoutParams).setMargins((UiUtil.getScreenWidth() - UiUtil.dpToPx(80)), 0, 0, bottomMargin);
        ((LinearLayout) activity.findViewById(R.id.live_anim_layout)).setLayoutParams(layoutParams);
    }

    /**
     * Caps a burst at 100 hearts spaced 20 ms apart, so 100 hearts span 0 to 1980 ms; a count of
     * zero or less adds none. Each runnable rechecks periscopeLayout because onLiveStop may null
     * it first.
     */
    public void addHearts(int creatCount) {
        creatCount = creatCount > 100 ? 100 : creatCount;
        for (int i = 0; i < creatCount; i++) {
            animHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (periscopeLayout != null)
                        periscopeLayout.addHeart();
                }
            }, 20 * i);
        }
    }

    /**
     * Adds the local user's own heart after 50 ms, once per like tap.
     */
    public void stopHearts() {
        animHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (periscopeLayout != null)
                    periscopeLayout.addSelfHeart();
            }
        }, 50);
    }

    /**
     * Name texts and chat faces carry their User as the tag and open that user's zone. A tap on
     * the heart area hides the keyboard and counts a like.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
            case R.id.tv_name_and_des:
            case R.id.live_chat_message_face:
                User user = (User) view.getTag();
                if (user != null) {
                    this.view.onShowDialogZone(user);
                }
                break;
            case R.id.live_anim_layout:
                UiUtil.hideKeyboard(activity);
                sendLike();
                break;
        }

    }

    /**
     * Publishers and logged-out users cannot like. Taps are batched: each tap shows a heart at
     * once, but feedback goes out only when more than 3000 ms have passed since the last send, and
     * it carries every tap counted so far.
     */
    private void sendLike() {
        if (isPublisher || !AccountManager.getAccount().isLogin())
            return;
        stopHearts();
        likeCount++;
        // Example: a tap at t sends like=1; taps at t+1s and t+2s only count; a tap at t+3.5s
        // sends like=3 and resets the count. A batch with no later tap is never sent.
        if (System.currentTimeMillis() - lastLikeTime > 3000) {
            // Posted on EventBus instead of written to the socket; the background sendRequest
            // subscriber delivers it.
            RequestMessageBody body = new RequestMessageBody(MessageKey.Message_FeedBack, room.room);
            body.addParam("like", likeCount + "");
            EventBus.getDefault().post(body);
            likeCount = 0;
            lastLikeTime = System.currentTimeMillis();
        }
    }


    /**
     * Asks for a location with address. The first callback stores the coordinates in liveConfig
     * and the address and city in fields, stops the client, and posts a LocationEvent that
     * onLocationEvent uses to fill empty room location fields.
     */
    private void initLocation() {
        locationClient = new LocationClient(activity);
        locationClient.registerLocationListener(new BDLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation bdLocation) {
                liveConfig.latitude = String.valueOf(bdLocation.getLatitude());
                liveConfig.longtitude = String.valueOf(bdLocation.getLongitude());
                address = bdLocation.getAddrStr();
                city = bdLocation.getCity();
                locationClient.stop();
                EventBus.getDefault().post(new LocationEvent(address, city));
            }
        });
        LocationClientOption option = new LocationClientOption();
        option.setIsNeedAddress(true);
        locationClient.setLocOption(option);
        locationClient.start();
    }

    /**
     * Shows the chat center panel and changes nothing else.
     */
    @Override
    public void onRoomEnter() {
        chatCenterLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Re-attaches the presenter. It registers with EventBus (the only place this class does),
     * clears paused so connectivity changes are handled again, and re-registers the receiver; a
     * publisher also sends a recover-show request if a socket exists. EventBus rejects a second
     * registration of the same subscriber, so calls to this method must alternate with
     * onLiveStart.
     */
    @Override
    public void onRoomExit() {
        EventBus.getDefault().register(this);
        paused = false;
        registerReceiver();
        if (isPublisher) {
            RequestMessageBody body = new RequestMessageBody(MessageKey.Message_Recover_Show, room.room);
            if (socketClient != null)
                socketClient.send(body);
        }
    }

    /**
     * Detaches the presenter. It drops the receiver, stops location updates, has a publisher send
     * an interrupt-show request, then unregisters from EventBus, which stops every subscriber
     * method below.
     */
    @Override
    public void onLiveStart() {
        unregisterReceiver();
        locationClient.stop();
        if (isPublisher) {
            RequestMessageBody body = new RequestMessageBody(MessageKey.Message_Interrupt_Show, room.room);
            if (socketClient != null)
                socketClient.send(body);
        }
        EventBus.getDefault().unregister(this);

    }

    /**
     * Closes the socket and sets paused, so the receiver stops reconnecting; paused is set only
     * when a socket exists. The heart layout is cleared and nulled on the UI thread, which turns
     * any pending heart runnables into no-ops.
     */
    @Override
    public void onLiveStop() {
        if (socketClient != null) {
            paused = true;
            socketClient.close();
        }
        if (periscopeLayout != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (periscopeLayout != null) periscopeLayout.clearAnimation();
                    periscopeLayout = null;
                }
            });
        }
    }

    @Override
    public void onAudienceJoin() {
        updateMessageWidth();
    }

    /**
     * Unpacks a gift event into handleGift, which ignores it if the sender, receiver, gift or type
     * is missing.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveGift(SocketGivegiftResponse msg) {
        Gift gift = msg.getGift();
        handleGift(msg.from, msg.to, gift, msg.gift_count, msg.gift_type);
    }

    /**
     * Rewards of zero or less are ignored. A banner already showing is hidden and its pending hide
     * removed, so the new reward restarts the 3000 ms timer.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGiftReward(SocketGiftRewardResponse response) {
        if (response.money <= 0) return;
        if (giftRewardLayout.getVisibility() == View.VISIBLE) {
            giftRewardLayout.setVisibility(View.GONE);
        }
        giftHandler.removeMessages(200);
        showGiftReward(response);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveText(SocketTalkResponse msg) {
        addChatMessage(msg.from, msg.content);
    }

    /**
     * Every entry adds a chat row; only entries flagged effect 1 also show the sliding banner,
     * which restarts its 2000 ms hide timer.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserIn(SocketUserinResponse msg) {
        addUserActionMessage(msg.user, MessageKey.Message_UserIn);
        if (msg.effect == 1) {
            if (userInLayout.getVisibility() == View.VISIBLE) {
                userInLayout.setVisibility(View.GONE);
            }
            giftHandler.removeMessages(100);
            showUserInAnimation(msg);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserOut(SocketUseroutResponse msg) {
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserKicked(SocketUserkickedResponse msg) {
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNewFans(SocketNewfansResponse msg) {
        addUserActionMessage(msg.user, MessageKey.Message_Newfans);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserShare(SocketUsershareResponse msg) {
        addUserActionMessage(msg.user, MessageKey.Message_Usershare);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSysnotify(SocketSysnotifyResponse msg) {
        addSystemMessage(msg.message);
    }

    /**
     * Shows a fixed notice with code 1024, so the dialog's callback re-enables the zone.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserOffline(SocketOfflineResponse msg) {
        showAlertDialog("您的账号在其他地方登陆", 1024);
    }

    /**
     * In single mode only the audience sees the full loading overlay. In couple mode a half-screen
     * overlay goes on the right for the publisher; for the audience it goes on the right when the
     * interrupted anchor is the couple anchor, otherwise on the left.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onShowInterrupted(SocketShowInterruptedResponse msg) {
        if ("single".equals(getRoom().mode)) {
            if (!isPublisher)
                activity.findViewById(R.id.live_interrupted_loading_parent).setVisibility(View.VISIBLE);
        } else if ("couple".equals(getRoom().mode)) {
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(UiUtil.getScreenWidth() / 2, UiUtil.getScreenHeight() / 2);
            if (isPublisher) {
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            } else {
                if (msg.anchor.equals(getRoom().couple_anchor.uid))
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                else
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            }
            // Removing before adding keeps the reused view from being added twice, since Android
            // rejects adding a view that already has a parent.
            interruptedLoadingView.setLayoutParams(layoutParams);
            ((ViewGroup) activity.findViewById(R.id.row_item_panel)).removeView(interruptedLoadingView);
            ((ViewGroup) activity.findViewById(R.id.row_item_panel)).addView(interruptedLoadingView);
        }
    }

    /**
     * Undoes onShowInterrupted for the room's current mode.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onShowRecovered(SocketShowRecoveredResponse msg) {
        if ("single".equals(getRoom().mode)) {
            if (!isPublisher)
                activity.findViewById(R.id.live_interrupted_loading_parent).setVisibility(View.GONE);
        } else if ("couple".equals(getRoom().mode)) {
            ((ViewGroup) activity.findViewById(R.id.row_item_panel)).removeView(interruptedLoadingView);
        }
    }

    /**
     * Acts only when the kicked user is the local account, comparing uids without case. Reason 0
     * picks one notice and any other reason picks the other; code 1024 makes the callback
     * re-enable the zone.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserkicked(SocketUserkickedResponse msg) {
        if (msg.user != null && msg.user.uid.equalsIgnoreCase(AccountManager.getAccount().uid)) {
            showAlertDialog((msg.reason == 0 ? "您已被播主屏蔽" : "您已被星河管理员屏蔽"), 1024);
        }
    }

    /**
     * A publisher about to take the mic gets a chat row, and the chat area narrows to 60% of the
     * screen width.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMicwillup(SocketMicwillupResponse mw) {
        if (mw.publisher != null) {
            addUserActionMessage(mw.publisher, MessageKey.Message_MicWillUp);
            shrinkMessageWidth();
        }
    }

    /**
     * Reply to a publisher's boot. It copies the room id, txargs, playsid and timing values into
     * the current room, and also keeps playsid in the field so a later boot resends it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBootSuccess(SocketBootResponse boot) {
        this.room.room = boot.room;
        this.room.txargs = boot.txArgs;
        playsid = boot.playsid;
        room.playsid = playsid;
        room.hbtime = boot.hbtime;
        room.imguptime = boot.imguptime;
        // Hands the room to the view only on a first connect; after either, no reconnect is pending.
        if (!this.needReconnect) {
            this.view.setCurrentRoom(room);
        }
        needReconnect = false;
        // Looked-up location overrides the room's only when non-empty; otherwise the room keeps
        // what it had.
        if (!TextUtils.isEmpty(address)) room.location = address;
        if (!TextUtils.isEmpty(city)) room.location_short = city;
    }

    /**
     * Reply to a join. It replaces the room object wholesale with the server's copy, so the
     * location has to be reapplied afterwards; then it resizes the chat area and hearts for the
     * on-mic count.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onJoinSuccess(SocketJoinRoomResponse msg) {
        room = msg.liveroom;
        if (!TextUtils.isEmpty(address)) room.location = address;
        if (!TextUtils.isEmpty(city)) room.location_short = city;
        if (!this.needReconnect) {
            view.setCurrentRoom(room);
        }
        needReconnect = false;
        updateMessageWidth();
        updatePeriscopeMargin();
    }


    /**
     * Waits 2000 ms before recomputing the heart margin, whereas stopmic and micdown recompute at
     * once.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMicup(SocketMicupResponse response) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                updatePeriscopeMargin();
            }
        }, 2000);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onStopmic(SocketStopmicResponse response) {
        updatePeriscopeMargin();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMicdown(SocketMicdownResponse response) {
        updatePeriscopeMargin();
    }

    /**
     * Runs on a background thread and fills the room's location fields only where they are empty,
     * so values already set from a boot or join reply are kept.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onLocationEvent(LocationEvent event) {
        if (TextUtils.isEmpty(room.location)) room.location = event.address;
        if (TextUtils.isEmpty(room.location_short)) room.location_short = event.city;
    }

    /**
     * Barrage messages go to the private overlay through addPrivateUserMessage, not to the chat
     * list.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBarrage(SocketBarrageResponse barrage) {
        addPrivateUserMessage(barrage.from, barrage.content);
    }

    /**
     * Hides the keyboard and re-enables the zone; the socket is left as it is.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRoomClose(SocketRoomclosedResponse msg) {
        UiUtil.hideKeyboard(activity);
        view.setZoneEnabled(true);
    }

    /**
     * Copies the counters into the room and plays one heart per new like since the previous stat.
     * For example, likecnt 250 with likecnt_prev 230 adds 20 hearts; addHearts caps a burst at
     * 100.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRoomUpdate(SocketRoomstatResponse msg) {
        room.likecnt = msg.likecnt;
        room.viewcnt = msg.viewcnt;
        room.usercnt = String.valueOf(msg.usercnt);
        room.owner_newfans = msg.owner_newfans;
        addHearts(msg.likecnt - msg.likecnt_prev);
    }

    /**
     * Errors on a join request and errors on any other request are routed by separate switches;
     * codes listed in neither switch are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onErrorMessage(SocketErrorResponse errorResponse) {
        MessageErrorEvent errorEvent = new MessageErrorEvent(errorResponse);
        MessageKey key = errorEvent.getMessageKey();
        if (key == MessageKey.Message_Join) {
            // A join failure with any of the first seven codes shows an alert with code 0, whose
            // callback only dismisses it; 505 and 506 just re-enable the zone.
            switch (errorEvent.getErrorCode()) {
                case 503:
                case 509:
                case 533:
                case 534:
                case 557:
                case 558:
                case 559:
                    showAlertDialog(errorEvent.getErrorMessage(), 0);
                    break;
                case 505:
                case 506:
                    view.setZoneEnabled(true);
                    break;
            }
        } else {
            // For other requests, 505 shows an alert that re-enables the zone in its callback, 506
            // and 557 to 559 only show a toast, and 100404 or 100405 mark a reconnect, so the next
            // successful connect sends join.
            switch (errorEvent.getErrorCode()) {
                case 505:
                    showAlertDialog(errorEvent.getErrorMessage(), 505);
                    break;
                case 506:
                case 557:
                case 558:
                case 559:
                    Toast.makeText(activity, errorEvent.getErrorMessage(), Toast.LENGTH_LONG).show();
                    break;
                case 100404:
                    needReconnect = true;
                    break;
                case 100405:
                    needReconnect = true;
                    break;
            }

        }

    }

    /**
     * Stores the role and the room, using a new Room published by the current account when none is
     * given, then fetches the live config; only a success response starts ConnectTask. The
     * receiver calls this again to reconnect.
     */
    @Override
    public void updateRoomState(boolean isPublisher, Room room) {
        this.isPublisher = isPublisher;
        if (room != null) this.room = room;
        else {
            this.room = new Room();
            this.room.publisher = AccountManager.getAccount().user;
        }
        // A fresh LiveConfig makes the request; on success it is replaced by the server's result,
        // which supplies sig and the server host and port.
        liveConfig = new LiveConfig();
        liveConfig.getLiveConfig(new SimpleRequestListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                super.onErrorResponse(volleyError);
            }

            @Override
            public void onResponse(Object response) {
                BaseResponseLiveConfigResult r = (BaseResponseLiveConfigResult) response;
                if (r == null) return;
                // Error 22 shows a blocking notice with code 1024, any other error except 0 shows
                // its message as a toast, and only 0 goes on to connect. A null response does
                // nothing.
                if ("22".equalsIgnoreCase(r.error)) {
                    showAlertDialog("您已被播主屏蔽，无法进入此直播", 1024);
                } else if (!"0".equalsIgnoreCase(r.error)) {
                    ToastUtil.showReusableToast(activity, r.errmsg);
                } else {
                    LogUtil2.logDebug(logTag, "getConfig ok begin connect");
                    liveConfig = r.result;
                    new ConnectTask().execute();
                }
            }
        }, this.room, isPublisher, PushManager.getInstance().getClientid(activity));
    }

    /**
     * Sent by a publisher on first connect. Location and title go out empty, and playsid is added
     * only after an earlier boot reply has supplied one.
     */
    public void sendBootRequest() {
        RequestMessageBody body = new RequestMessageBody(MessageKey.Message_Boot, room.room);
        body.addParam("sig", liveConfig.sig);
        body.addParam("location", "");
        body.addParam("location_short", "");
        body.addParam("title", "");
        body.addParam("activityid", room.actid);
        body.addParam("cpable", "1");
        if (!TextUtils.isEmpty(playsid)) {
            body.addParam("playsid", playsid);
        }
        if (socketClient != null) socketClient.send(body);
    }

    /**
     * Sent by viewers and by a reconnecting publisher. Unlike boot, playsid is added every time,
     * even before any boot reply has set it.
     */
    public void sendJoinRequest() {
        RequestMessageBody body = new RequestMessageBody(MessageKey.Message_Join, room.room);
        body.addParam("sig", liveConfig.sig);
        body.addParam("tag", String.valueOf(++joinTag));
        body.addParam("playsid", playsid);
        if (socketClient != null) socketClient.send(body);
    }

    /**
     * Background-thread subscriber for posted RequestMessageBody objects, such as likes, and also
     * the interface's entry point. A null body or a missing socket drops the request.
     */
    @Override
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void sendRequest(RequestMessageBody body) {
        if (body != null && socketClient != null) {
            socketClient.send(body);
        }
    }

    @Override
    public Room getRoom() {
        return room;
    }

    @Override
    public void setRoom(Room room) {
        this.room = room;
    }


    /**
     * Sent first after every successful connect, before boot or join.
     */
    private void sendLoginRequest() {
        RequestMessageBody body = new RequestMessageBody(MessageKey.Message_Login, room.room);
        body.addParam("sig", liveConfig.sig);
        if (socketClient != null) socketClient.send(body);
    }

    /**
     * Set by onLiveStop and cleared by onRoomExit; while it is true, the receiver ignores
     * connectivity changes.
     */
    private boolean paused = false;

    /**
     * Builds a new dialog on the UI thread on each call, replacing the previous dialog field. When
     * the callback runs, only codes 505 and 1024 re-enable the zone; every code then dismisses the
     * dialog.
     */
    private void showAlertDialog(String info, final int errorCode) {
        final a_2 al = new com.flyco.a.a.d();
        final a_2 as = new com.flyco.a.c.a();
        dialog = new NormalDialog(activity);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dialog.b(info).f(1).a("确认").a(al).b(as);
                if (!dialog.isShowing()) {
                    dialog.show();
                }
                dialog.a(new com.flyco.dialog.a.a() {
                    @Override
                    public void a() {
                        if (errorCode == 505 || errorCode == 1024) {
                            view.setZoneEnabled(true);
                        }
                        dialog.dismiss();
                    }
                });
            }
        });

    }

    /**
     * Called from ConnectTask's background thread. It closes and drops any previous client before
     * creating a new one, so at most one client exists, and returns the new client's connect
     * result.
     */
    private boolean connectServer(String host, int port) {
        LogUtil2.logDebug(logTag, "connectRoom: " + host + "_" + port);
        if (socketClient != null) {
            socketClient.close();
            socketClient = null;
        }
        // A missing host or a port of zero or less falls back to a built-in host on port 6000.
        if (TextUtils.isEmpty(host) || port <= 0) {
            host = "203.0.113.10";
            port = 6000;
        }
        socketClient = new SocketClient(host, port);
        return socketClient.connect();
    }

    /**
     * Adds a system row in a fixed color with no level badge. Unlike the other add methods it does
     * not trim old rows, and any exception while building the row is swallowed, leaving the list
     * as far as it got.
     */
    public void addSystemMessage(String info) {
        if (messageList.getVisibility() == View.GONE)
            return;
        if (activity == null) return;
        try {
            View itemView = LayoutInflater.from(activity).inflate(R.layout.item_live_chat_message_content, null);
            RelativeLayout itemParent = (RelativeLayout) itemView.findViewById(R.id.rl_parent);
            itemParent.getBackground().setAlpha(220);
            messageList.addView(itemView);
            Animation showAnim = AnimationUtils.loadAnimation(activity, R.anim.slide_in_from_bottom);
            itemView.setAnimation(showAnim);
            NetworkImageView levelImage = (NetworkImageView) itemView.findViewById(R.id.iv_user_level);
            levelImage.setVisibility(View.GONE);
            TextView messageView = (TextView) itemView.findViewById(R.id.tv_name_and_des);
            messageView.setTextColor(Color.parseColor("#7ac8cc"));
            lastMessage = info;
            messageView.setText(info);
            showAnim.start();
            scrollToBottom();
        } catch (Exception ex) {

        }

    }

    /**
     * Adds a row made of a level badge, the name, a separator and the text, with the name in one
     * color and the text in white. The user is stored as the tag so a tap opens their zone; a null
     * user or a hidden list adds nothing.
     */
    public void addChatMessage(User user, String info) {
        if (user == null || messageList.getVisibility() == View.GONE) {
            return;
        }
        // Removes the oldest row on each add once more than 100 exist; for example, 101 rows
        // become 100 before the new row makes 101 again.
        if (messageList.getChildCount() > 100)
            messageList.removeViewAt(0);
        View itemView = LayoutInflater.from(activity).inflate(R.layout.item_live_chat_message_content, null);
        RelativeLayout itemParent = (RelativeLayout) itemView.findViewById(R.id.rl_parent);
        itemParent.getBackground().setAlpha(220);
        messageList.addView(itemView);
        Animation showAnim = AnimationUtils.loadAnimation(activity, R.anim.slide_in_from_bottom);
        itemView.setAnimation(showAnim);
        NetworkImageView levelImage = (NetworkImageView) itemView.findViewById(R.id.iv_user_level);
        levelImage.setVisibility(View.VISIBLE);
        levelImage.setImageUrl(user.rlabel, VideoApplication.getInstance().getImageLoader());
        TextView messageView = (TextView) itemView.findViewById(R.id.tv_name_and_des);
        // The 11 leading spaces count inside the name span. Example: nickname Amy and text hi give
        // a 19-character string, with the name color over 0 to 17 and white over 17 to 19.
        String showStr = "           " + user.nickname + " : " + info;
        lastMessage = showStr;
        int CHAT_NAME_COLOR = Color.parseColor("#efd9b6");
        int CHAT_MESSAGE_COLOR = Color.parseColor("#ffffff");
        SpannableStringBuilder style = new SpannableStringBuilder(showStr);
        style.setSpan(new ForegroundColorSpan(CHAT_NAME_COLOR), 0,
                ("           " + user.nickname + " : ").length(),
                Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        style.setSpan(new ForegroundColorSpan(CHAT_MESSAGE_COLOR),
                ("           " + user.nickname + " : ").length(),
                showStr.length(),
                Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        messageView.setText(style);
        messageView.setTag(user);
        messageView.setOnClickListener(this);
        showAnim.start();
        scrollToBottom();
    }

    /**
     * Schedules its own hide after 3000 ms, then snaps the banner to 10% scale and alpha and grows
     * it to full over 200 ms. The amount text uses a font loaded from assets on every call.
     */
    private void showGiftReward(SocketGiftRewardResponse response) {
        Message msg = new Message();
        msg.what = 200;
        giftHandler.sendMessageDelayed(msg, 3000);
        com.nineoldandroids.view.ViewPropertyAnimator.animate(giftRewardLayout).alpha(0.1f).scaleX(0.1f).scaleY(0.1f).setDuration(0).start();
        com.nineoldandroids.view.ViewPropertyAnimator.animate(giftRewardLayout).alpha(1).scaleX(1).scaleY(1).setDuration(200).start();
        giftRewardLayout.setVisibility(View.VISIBLE);
        TextView nameText = (TextView) activity.findViewById(R.id.tv_gift_reward);
        TextView moneyText = (TextView) activity.findViewById(R.id.tv_gift_reward_number);
        String nameStr = "恭喜" + response.user.nickname;
        nameText.setText(nameStr);
        Typeface typeFace = Typeface.createFromAsset(activity.getAssets(), "fonts/fontstyle.ttf");
        moneyText.setTypeface(typeFace);
        moneyText.setText(response.money + "");
    }

    /**
     * Moves the banner one screen width further right at once, then slides it to x = 5dp over 200
     * ms; code 100 hides it 2000 ms later.
     */
    private void showUserInAnimation(SocketUserinResponse msg) {
        com.nineoldandroids.view.ViewPropertyAnimator.animate(userInLayout).xBy(UiUtil.getScreenWidth()).setDuration(0).start();
        com.nineoldandroids.view.ViewPropertyAnimator.animate(userInLayout).x(UiUtil.dpToPx(5)).setDuration(200).start();
        userInLayout.setVisibility(View.VISIBLE);
        TextView userRankText = (TextView) activity.findViewById(R.id.tv_userin_rank);
        userRankText.setText(msg.user.level + "级");
        TextView usernameText = (TextView) activity.findViewById(R.id.tv_userin_username);
        int nameColor = Color.parseColor("#ffd44e");
        int messageColor = Color.parseColor("#ffffff");
        String nameStr = "       " + msg.user.nickname;
        String messageStr = nameStr + " 进入房间!";
        SpannableStringBuilder style = new SpannableStringBuilder(messageStr);
        style.setSpan(new ForegroundColorSpan(nameColor), 0,
                nameStr.length(),
                Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        style.setSpan(new ForegroundColorSpan(messageColor),
                nameStr.length(),
                messageStr.length(),
                Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        usernameText.setText(style);
        Message usermsg = new Message();
        usermsg.what = 100;
        giftHandler.sendMessageDelayed(usermsg, 2000);
    }

    /**
     * Adds a row with the name plus an action text for entry, follow, share, leave or mic-will-up;
     * any other key leaves only the name. A null user, a hidden list or a null activity adds
     * nothing, and exceptions are swallowed.
     */
    public void addUserActionMessage(User user, MessageKey key) {
        if (user == null || messageList.getVisibility() == View.GONE || activity == null) {
            return;
        }
        if (messageList.getChildCount() > 100) {
            messageList.removeViewAt(0);
        }
        try {
            View itemView = LayoutInflater.from(activity).inflate(R.layout.item_live_chat_message_content, null);
            RelativeLayout itemParent = (RelativeLayout) itemView.findViewById(R.id.rl_parent);
            itemParent.getBackground().setAlpha(220);
            String showStr = "           " + user.nickname;
            switch (key) {
                case Message_UserIn:
                    showStr = showStr + " 进入房间";
                    // Consecutive entries collapse: if the newest row was an entry row it is
                    // removed, so only the latest arrival shows. This relies on lastMessage
                    // matching the newest row.
                    if (!TextUtils.isEmpty(lastMessage) && lastMessage.contains("进入房间")) {
                        messageList.getChildAt(messageList.getChildCount() - 1).setVisibility(View.GONE);
                        messageList.removeViewAt(messageList.getChildCount() - 1);
                    }
                    break;
                case Message_Newfans:
                    showStr = showStr + " 关注了播主";
                    break;
                case Message_Usershare:
                    showStr = showStr + " 分享了这个直播";
                    break;
                case Message_UserOut:
                    showStr = showStr + " 离开房间";
                    break;
                case Message_MicWillUp:
                    showStr = showStr + " 准备上麦了";
                    break;

            }
            lastMessage = showStr;
            messageList.addView(itemView);
            Animation showAnim = AnimationUtils.loadAnimation(activity, R.anim.slide_in_from_bottom);
            itemView.setAnimation(showAnim);
            TextView messageView = (TextView) itemView.findViewById(R.id.tv_name_and_des);
            NetworkImageView levelImage = (NetworkImageView) itemView.findViewById(R.id.iv_user_level);
            levelImage.setVisibility(View.VISIBLE);
            levelImage.setImageUrl(user.rlabel, VideoApplication.getInstance().getImageLoader());
            int nameColor = Color.parseColor("#efd9b6");
            int messageColor = Color.parseColor("#ffec6e");
            SpannableStringBuilder style = new SpannableStringBuilder(showStr);
            // The name span runs through the space after the name. For example, Amy entering gives
            // 11 + 3 + 1 = 15 characters in the name color, followed by the 4-character action
            // text.
            style.setSpan(new ForegroundColorSpan(nameColor), 0,
                    ("           " + user.nickname + " ").length(),
                    Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            style.setSpan(new ForegroundColorSpan(messageColor),
                    ("           " + user.nickname + " ").length(),
                    showStr.length(),
                    Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            messageView.setText(style);
            messageView.setTag(user);
            messageView.setOnClickListener(this);
            showAnim.start();
            scrollToBottom();
        } catch (Exception ex) {

        }
    }

    /**
     * Posts the scroll so it runs after the new row is laid out; ScrollView clamps the oversized
     * offset to the bottom.
     */
    private void scrollToBottom() {
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                messageScroll.scrollTo(0, 100000);
            }
        });

    }

    /**
     * Narrows the chat area to 60% of the screen width, for example 648 px on a 1080 px screen.
     */
    public void shrinkMessageWidth() {
        ViewGroup.LayoutParams params = messageLayout.getLayoutParams();
        params.width = (int) (UiUtil.getScreenWidth() * 0.6);
        messageLayout.setLayoutParams(params);
    }

    /**
     * Chooses 80% width when nobody is on the mic, otherwise 60%; room.onmic_clients must be set.
     */
    public void updateMessageWidth() {
        ViewGroup.LayoutParams params = messageLayout.getLayoutParams();
        if (room.onmic_clients.size() == 0)
            params.width = (int) (UiUtil.getScreenWidth() * 0.8);
        else
            params.width = (int) (UiUtil.getScreenWidth() * 0.6);
        messageLayout.setLayoutParams(params);
    }

    /**
     * Drops the event if any argument is missing or the type is empty. An effect gift is queued
     * and the queue head is tried, which may be an earlier gift. Public gifts also get a chat row;
     * private gifts go to the private overlay.
     */
    public void handleGift(User from, User to, Gift data, int count, String type) {
        if (from == null || to == null || data == null || TextUtils.isEmpty(type)) return;

        if (!TextUtils.isEmpty(data.effects)) {
            // Appending at size() keeps effects in arrival order.
            effectGiftQueue.add(effectGiftQueue.size(), new GiftMessage2(from, to, data, count));
            playEffectGift(effectGiftQueue.get(0));
        }
        if (type.equals("public")) {
            showGiftMessage(from, to, data, count);
        } else if (type.equals("private")) {
            // A private gift is shown only when the local account is its sender or its receiver.
            if (from.uid.equals(AccountManager.getAccount().uid) || to.uid.equals(AccountManager.getAccount().uid))
                showPrivateGift(from, to, data, count);
        }
    }

    private void playEffectGift(GiftMessage2 msg) {
        // Effect names that are not listed are dropped from the head of the queue, and the next
        // queued gift is tried.
        if (msg.gift.effects.equals("airplane")) {
            playAirplaneGift(msg.from, msg.to, msg.gift);
        } else if (msg.gift.effects.equals("barge")) {
            playBargeGift(msg.from, msg.to, msg.gift);
        } else if (msg.gift.effects.equals("car")) {
            playCarGift(msg.from, msg.to, msg.gift);
        } else if (msg.gift.effects.equals("ring")) {
            playRingGift(msg.from, msg.to, msg.gift);
        } else if (msg.gift.effects.equals("roadster")) {
            playRoadsterGift(msg.from, msg.to, msg.gift);
        } else if (msg.gift.effects.equals("mooncake")) {
            playMooncakeGift(msg.from, msg.to, msg.gift);
        } else if (msg.gift.effects.equals("midautumn")) {
            playMidAutumnGift(msg.from, msg.to, msg.gift);
        } else if (msg.gift.effects.equals("hallowmas")) {
            playHallowmasGift(msg.from, msg.to, msg.gift);
        } else {
            effectGiftQueue.remove(0);
            if (effectGiftQueue.size() > 0) playEffectGift(effectGiftQueue.get(0));
        }
    }

    /**
     * Each play method starts only when isGiftAnimating reports no visible effect layout. It then
     * removes the queue head, shows its own layout and starts the animation with this presenter as
     * listener. When a layout is busy it does nothing, and the gift waits at the head until
     * resetGiftAnimations retries it.
     */
    private void playMooncakeGift(User from, User to, Gift gift) {
        if (isGiftAnimating()) {
            effectGiftQueue.remove(0);
            bigMooncakeLayout.setVisibility(View.VISIBLE);
            LiveGiftAnimations animations = new LiveGiftAnimations(activity);
            animations.setListener(this);
            animations.playCenterGift(R.drawable.gift_big_mooncake1, R.drawable.gift_big_mooncake2,
                    R.drawable.gift_big_mooncake3, bigMooncakeLayout, from, to, gift);
        }
    }


    private void playMidAutumnGift(User from, User to, Gift gift) {
        if (isGiftAnimating()) {
            effectGiftQueue.remove(0);
            bigMidAutumnLayout.setVisibility(View.VISIBLE);
            LiveGiftAnimations animations = new LiveGiftAnimations(activity);
            animations.setListener(this);
            animations.playDropGift(R.drawable.gift_big_midantumn_moon, R.drawable.gift_big_midantumn_changge,
                    bigMidAutumnLayout, from, to, gift);
        }
    }

    private void playHallowmasGift(User from, User to, Gift gift) {
        if (isGiftAnimating()) {
            effectGiftQueue.remove(0);
            bigHallowmasLayout.setVisibility(View.VISIBLE);
            LiveGiftAnimations animations = new LiveGiftAnimations(activity);
            animations.setListener(this);
            animations.playHalloweenScene(bigHallowmasLayout, from, to, gift);
        }
    }

    private void playCarGift(User from, User to, Gift gift) {
        if (isGiftAnimating()) {
            effectGiftQueue.remove(0);
            bigCarLayout.setVisibility(View.VISIBLE);
            LiveGiftAnimations animations = new LiveGiftAnimations(activity);
            animations.setListener(this);
            animations.playFrameGift(R.drawable.gift_big_car_anim, true, bigCarLayout, from, to, gift);
        }
    }

    /**
     * Uses the same frame-animation call as the car and airplane, but passes false for its flag.
     */
    private void playRoadsterGift(User from, User to, Gift gift) {
        if (isGiftAnimating()) {
            effectGiftQueue.remove(0);
            bigRoadsterLayout.setVisibility(View.VISIBLE);
            LiveGiftAnimations animations = new LiveGiftAnimations(activity);
            animations.setListener(this);
            animations.playFrameGift(R.drawable.gift_big_car_pao, false, bigRoadsterLayout, from, to, gift);
        }
    }

    private void playAirplaneGift(User from, User to, Gift gift) {
        if (isGiftAnimating()) {
            effectGiftQueue.remove(0);
            bigAirplaneLayout.setVisibility(View.VISIBLE);
            LiveGiftAnimations animations = new LiveGiftAnimations(activity);
            animations.setListener(this);
            animations.playFrameGift(R.drawable.gift_big_airplane_anim, true, bigAirplaneLayout, from, to, gift);
        }
    }

    void playBargeGift(User from, User to, Gift gift) {
        if (isGiftAnimating()) {
            effectGiftQueue.remove(0);
            bigBargeLayout.setVisibility(View.VISIBLE);
            LiveGiftAnimations animations = new LiveGiftAnimations(activity);
            animations.setListener(this);
            animations.playGifGift(R.drawable.gif_gift_haisui_bg, R.drawable.gift_big_chuan, bigBargeLayout, from, to, gift);
        }
    }

    private void playRingGift(User from, User to, Gift gift) {
        if (isGiftAnimating()) {
            effectGiftQueue.remove(0);
            bigRingLayout.setVisibility(View.VISIBLE);
            LiveGiftAnimations animations = new LiveGiftAnimations(activity);
            animations.setListener(this);
            animations.playScaleGift(R.drawable.gift_big_ring, bigRingLayout, from, to, gift);
        }
    }

    /**
     * Returns true only when none of the eight effect layouts is visible, which is the condition
     * for starting a new effect.
     */
    private boolean isGiftAnimating() {
        return bigAirplaneLayout.getVisibility() != View.VISIBLE
                && bigBargeLayout.getVisibility() != View.VISIBLE
                && bigRingLayout.getVisibility() != View.VISIBLE
                && bigCarLayout.getVisibility() != View.VISIBLE
                && bigRoadsterLayout.getVisibility() != View.VISIBLE
                && bigMooncakeLayout.getVisibility() != View.VISIBLE
                && bigMidAutumnLayout.getVisibility() != View.VISIBLE
                && bigHallowmasLayout.getVisibility() != View.VISIBLE;
    }

    /**
     * Adds a row saying who sent the gift, with the gift image. Only gifts without effects then
     * join the public slot queue, so effect gifts appear in chat but never in the slots.
     */
    public void showGiftMessage(User from, User to, Gift gift, int count) {
        if (messageList.getVisibility() == View.GONE)
            return;
        if (messageList.getChildCount() > 100)
            messageList.removeViewAt(0);
        View itemView = LayoutInflater.from(activity).inflate(R.layout.item_text_gift_message, null);
        messageList.addView(itemView);
        Animation showAnim = AnimationUtils.loadAnimation(activity, R.anim.slide_in_from_bottom);
        itemView.setAnimation(showAnim);
        TextView messageView = (TextView) itemView.findViewById(R.id.tv_name_and_des);
        NetworkImageView levelImage = (NetworkImageView) itemView.findViewById(R.id.iv_user_level);
        levelImage.setVisibility(View.VISIBLE);
        levelImage.setImageUrl(from.rlabel, VideoApplication.getInstance().getImageLoader());
        String nickname = from.nickname;
        // Names longer than 9 characters are cut; for example, an 11-character name shows its
        // first 9 followed by "...".
        if (from.nickname.length() > 9)
            nickname = from.nickname.subSequence(0, 9) + "...";
        String showStr = nickname + " 送了 ";
        lastMessage = showStr;
        int CHAT_NAME_COLOR = Color.parseColor("#efd9b6");
        int CHAT_MESSAGE_COLOR = Color.parseColor("#ffffff");
        SpannableStringBuilder style = new SpannableStringBuilder(showStr);
        style.setSpan(new ForegroundColorSpan(CHAT_NAME_COLOR), 0,
                (nickname + " ").length(),
                Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        style.setSpan(new ForegroundColorSpan(CHAT_MESSAGE_COLOR),
                (nickname + " ").length(),
                showStr.length(),
                Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        messageView.setText(style);
        messageView.setTag(from);
        messageView.setOnClickListener(this);
        NetworkImageView giftImage = (NetworkImageView) itemView.findViewById(R.id.iv_gift);
        if (!TextUtils.isEmpty(gift.image))
            giftImage.setImageUrl(gift.image, VideoApplication.getInstance().getImageLoader());
        showAnim.start();
        scrollToBottom();
        if (TextUtils.isEmpty(gift.effects)) {
            publicGiftQueue.add(publicGiftQueue.size(), new GiftMessage2(from, to, gift, count));
            if (publicGiftQueue.size() > 0) playNextPublicGift();
        }
    }

    /**
     * Gifts with an effect are skipped here because handleGift already queued them for the effect
     * layouts. giftIndex advances once per gift shown.
     */
    public void showPrivateGift(User from, User to, Gift gift, int count) {
        if (TextUtils.isEmpty(gift.effects)) {
            if (privateGiftLayout.getVisibility() != View.VISIBLE)
                privateGiftLayout.setVisibility(View.VISIBLE);
            LiveGiftAnimations privateAnim = new LiveGiftAnimations(activity);
            privateAnim.setListener(this);
            privateAnim.showPrivateGift(privateGiftLayout, giftIndex, from, to, gift);
            giftIndex++;
        }

    }

    /**
     * Reports share success, and reacts to connectivity changes by reconnecting. Losing both
     * mobile and wifi sets needReconnect and reruns updateRoomState; a later change with either
     * one connected reruns it while needReconnect is still set.
     */
    public class RoomBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            LogUtil2.logDebug(logTag, "action = " + action);
            if ("action_share_success".equalsIgnoreCase(action)) {
                requestShareSuccess();
            } else if (ConnectivityManager.CONNECTIVITY_ACTION.equalsIgnoreCase(action)) {
                ConnectivityManager manager = (ConnectivityManager) context
                        .getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo gprs = manager
                        .getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                NetworkInfo wifi = manager
                        .getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                // Nothing is done while paused, or when wifi is not reported at all. A cellular
                // network that is not reported counts as disconnected.
                if (wifi == null || paused) {
                    return;
                }
                // Example: wifi down with mobile missing or down counts as offline; wifi up, or
                // mobile connected, counts as online.
                if ((gprs == null || !gprs.isConnected()) && !wifi.isConnected()) {
                    needReconnect = true;
                    updateRoomState(isPublisher, view.getRoom());
                } else {
                    if (needReconnect) {
                        updateRoomState(isPublisher, view.getRoom());
                    }
                }
            }
        }
    }

    /**
     * Makes the list visible, then fills the first slot from the queue head if the list is empty.
     * If all queued gifts share the first slot's sender, the second slot stays empty and they wait
     * for code 6 or a freed slot.
     */
    private void playNextPublicGift() {
        if (publicGiftList.getVisibility() != View.VISIBLE) {
            publicGiftList.setVisibility(View.VISIBLE);
        }
        if (publicGiftList.getChildCount() < 1 && publicGiftQueue.size() > 0) {
            View giftView = View.inflate(VideoApplication.getContext(),
                    R.layout.public_gave_gift_item_anim, null);
            publicGiftList.addView(giftView);
            GiftMessage2 effect = publicGiftQueue.get(0);
            publicGiftQueue.remove(0);
            bindPublicGiftView(effect, giftView);
        }

        /* Fill the second slot with a gift from a sender other than the one shown in the first */
        if (publicGiftList.getChildCount() < 2 && publicGiftQueue.size() > 0) {
            // Reaches the first slot's name TextView through fixed child positions, so this
            // depends on the exact view structure of public_gave_gift_item_anim.
            RelativeLayout childAt = (RelativeLayout) publicGiftList.getChildAt(0);
            RelativeLayout relativeLayout = (RelativeLayout) childAt.getChildAt(0);
            RelativeLayout innerLayout = (RelativeLayout) relativeLayout.getChildAt(0);
            LinearLayout linearLayout2 = (LinearLayout) innerLayout.getChildAt(1);
            TextView textView = (TextView) linearLayout2.getChildAt(0);
            CharSequence name = textView.getText();
            for (int i = 0; i < publicGiftQueue.size(); i++) {
                GiftMessage2 effect = publicGiftQueue.get(i);
                if (!effect.from.nickname.equals(name.toString())) {
                    View giftView = View.inflate(VideoApplication.getContext(),
                            R.layout.public_gave_gift_item_anim, null);
                    publicGiftList.addView(giftView);
                    publicGiftQueue.remove(i);
                    bindPublicGiftView(effect, giftView);
                    break;
                }
            }
        }

    }

    /**
     * Fills a slot with the sender avatar, both names, the gift image and a bold italic "X" plus
     * the count, then pulses the count. The 500 ms pulse plus a 1000 ms wait lead to code 6, which
     * either rebinds this slot or schedules its removal.
     */
    private void bindPublicGiftView(GiftMessage2 msg, View view) {
        CircularImageView userHead = (CircularImageView) view.findViewById(R.id.iv_userhead_image);
        TextView username = (TextView) view.findViewById(R.id.tv_public_gave_gift_username);
        TextView usernameButtom = (TextView) view.findViewById(R.id.tv_public_gave_gift_username_buttom);
        NetworkImageView giftImage = (NetworkImageView) view.findViewById(R.id.iv_public_gave_gift_giftimage);
        TextView giftCount = (TextView) view.findViewById(R.id.tv_public_gave_gift_giftnumber);

        userHead.setErrorImageResId(R.drawable.default_ovaled_my);
        userHead.setDefaultImageResId(R.drawable.default_ovaled_my);
        userHead.loadImageUrl(msg.from.face_s, VideoApplication.getInstance().getImageLoader());
        userHead.setOnClickListener(this);
        userHead.setTag(msg.from);
        username.setText(msg.from.nickname);
        usernameButtom.setText("送了" + msg.to.nickname);
        giftImage.setImageUrl(msg.gift.image, VideoApplication.getInstance().getImageLoader());
        String giftCountStr = "X" + msg.count;
        SpannableString ss = new SpannableString(giftCountStr);
        ss.setSpan(new StyleSpan(Typeface.BOLD_ITALIC), 0, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        giftCount.setText(ss);

        // scaleXBy 0.5 under CycleInterpolator(2) runs two full sine cycles, so the count swells
        // and shrinks twice and ends at its starting scale.
        com.nineoldandroids.view.ViewPropertyAnimator.animate(giftCount).scaleXBy(0.5f).scaleYBy(0.5f)
                .setInterpolator(new CycleInterpolator(2))
                .setDuration(500)
                .setListener(new com.nineoldandroids.animation.Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(com.nineoldandroids.animation.Animator animation) {

                    }

                    public void onAnimationRepeat(com.nineoldandroids.animation.Animator animation) {
                    }

                    public void onAnimationEnd(com.nineoldandroids.animation.Animator animation) {
                        Message msg2 = new Message();
                        msg2.obj = new PendingGiftView(msg, view);
                        msg2.what = 6;
                        giftHandler.sendMessageDelayed(msg2, 1000);
                    }

                    public void onAnimationCancel(com.nineoldandroids.animation.Animator animation) {
                    }
                }).start();
    }

    /**
     * Empties and hides every effect layout, which makes isGiftAnimating true again, then tries
     * the queue head.
     */
    private void resetGiftAnimations() {
        bigBargeLayout.removeAllViews();
        bigBargeLayout.setVisibility(View.GONE);
        bigRingLayout.removeAllViews();
        bigRingLayout.setVisibility(View.GONE);
        bigCarLayout.removeAllViews();
        bigCarLayout.setVisibility(View.GONE);
        bigAirplaneLayout.removeAllViews();
        bigAirplaneLayout.setVisibility(View.GONE);
        bigRoadsterLayout.removeAllViews();
        bigRoadsterLayout.setVisibility(View.GONE);
        bigMooncakeLayout.removeAllViews();
        bigMooncakeLayout.setVisibility(View.GONE);
        bigMidAutumnLayout.removeAllViews();
        bigMidAutumnLayout.setVisibility(View.GONE);
        bigHallowmasLayout.removeAllViews();
        bigHallowmasLayout.setVisibility(View.GONE);
        if (effectGiftQueue.size() > 0) {
            playEffectGift(effectGiftQueue.get(0));
        }
    }

    /**
     * Connects in the background with up to five attempts and shows retry progress. On success it
     * sends login, then boot or join; on failure it shows a dialog whose callback finishes the
     * activity.
     */
    private class ConnectTask extends AsyncTask<Void, Integer, Boolean> {
        private int retryCount = 0;
        NormalDialog progressDialog = new NormalDialog(activity);

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            if (result) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                sendLoginRequest();
                // A publisher boots only on a first connect; every viewer, and any reconnect,
                // joins.
                if (isPublisher && !needReconnect) {
                    sendBootRequest();
                } else {
                    sendJoinRequest();
                }
            } else {
                // Skipped while the activity is finishing, so no dialog appears on a closing
                // screen.
                if (!activity.isFinishing()) {
                    progressDialog.dismiss();
                    progressDialog.f(1)
                            .a("确认")
                            .b("当前无法连接到网络,请确认网络是否正常")
                            .a(new com.flyco.dialog.a.a() {
                                @Override
                                public void a() {
                                    activity.finish();
                                }
                            });
                    progressDialog.show();
                }
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Attempt 0 shows nothing; values 1 to 4 put the retry number into the progress dialog and
         * show it if it is hidden and the activity is not finishing.
         */
        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            progressDialog.f(1);
            int v = values[0];
            if (v > 0) {
                progressDialog.b(String.format("正在尝试第%d次重连服务器,请耐心等候", v));
                if (!progressDialog.isShowing()) {
                    if (!activity.isFinishing())
                        progressDialog.show();
                }
            }
        }

        /**
         * Fails at once when there is no config. Each failed attempt sleeps 1000 ms, the fifth
         * included, so a full failure takes five connect tries plus about 5 s.
         */
        @Override
        protected Boolean doInBackground(Void... param) {
            if (liveConfig == null) {
                return false;
            }
            boolean result;
            // try to connect to the server up to five times
            for (; retryCount <= 4; ) {
                this.publishProgress(retryCount);
                result = connectServer(liveConfig.server_host,
                        liveConfig.server_port);
                if (result) {
                    return true;
                } else {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                retryCount++;
            }
            return false;
        }
    }

    /**
     * Called by LiveGiftAnimations through the listener; resets the effect layouts so the next
     * queued effect can start.
     */
    @Override
    public void onAnimationEnd() {
        resetGiftAnimations();
    }

    /**
     * Avatar taps reported by LiveGiftAnimations open that user's zone; null users are ignored.
     */
    @Override
    public void onAvatarClick(User user) {
        if (user != null) {
            view.onShowDialogZone(user);
        }
    }

    /**
     * Shows the message in the private overlay at the shared giftIndex, which then advances.
     */
    public void addPrivateUserMessage(User user, String msg) {
        if (privateGiftLayout.getVisibility() != View.VISIBLE)
            privateGiftLayout.setVisibility(View.VISIBLE);
        LiveGiftAnimations privateAnim = new LiveGiftAnimations(activity);
        privateAnim.setListener(this);
        privateAnim.showDanmu(privateGiftLayout, giftIndex, user, msg);
        giftIndex++;
    }

    /**
     * Pairs a public gift with the slot view showing it. It travels as Message.obj between codes 6
     * and 7, so the handler knows which slot to refill or remove.
     */
    class PendingGiftView {
        private GiftMessage2 effect;
        private View view;

        public PendingGiftView(GiftMessage2 effect, View v) {
            this.effect = effect;
            this.view = v;
        }
    }
}
