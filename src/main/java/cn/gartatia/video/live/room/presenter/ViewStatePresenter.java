/*
 * Drives the overlay of a live video room for both a publisher and an audience member: it wires
 * the room's views, answers their clicks, and keeps the viewer count, charm figure, mic icon and
 * couple layout in step with socket events posted on EventBus to the main thread. The host
 * activity is reached through the LiveRoomContract3.RoomHost, which supplies the Room and takes
 * camera, filter and photo requests. A private-message (sixin) flow runs alongside it: a bound
 * MessageCenter service holds messages, a broadcast receiver reacts to new ones, and popups list
 * conversations and show one chat, whose peer is kept in chatUser and chatFamily.
 */
package cn.gartatia.video.live.room.presenter;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.gartatia.video.live.R;
import cn.gartatia.video.live.account.AccountManager;
import cn.gartatia.video.live.adapter.UserListAdapter;
import cn.gartatia.video.live.api.APIKey;
import cn.gartatia.video.live.app.VideoApplication;
import cn.gartatia.video.live.emoji.EmojiManager;
import cn.gartatia.video.live.login.SimpleRequestListener;
import cn.gartatia.video.live.main.SimpleWebView;
import cn.gartatia.video.live.model.BaseResponseResult;
import cn.gartatia.video.live.model.BaseResponseUserResult;
import cn.gartatia.video.live.model.ContributorsBillboardResponse;
import cn.gartatia.video.live.model.Family;
import cn.gartatia.video.live.model.LiveBarrageResponse;
import cn.gartatia.video.live.model.LiveMetaResponse;
import cn.gartatia.video.live.model.Room;
import cn.gartatia.video.live.model.User;
import cn.gartatia.video.live.pulltorefresh.PullToRefreshBase;
import cn.gartatia.video.live.pulltorefresh.PullToRefreshListView;
import cn.gartatia.video.live.room.BaseLiveActivity;
import cn.gartatia.video.live.room.BillboardAdapter;
import cn.gartatia.video.live.room.UserProfilePopup;
import cn.gartatia.video.live.room.gift.GiftDialog;
import cn.gartatia.video.live.room.message.MessageKey;
import cn.gartatia.video.live.room.message.StringUtil;
import cn.gartatia.video.live.room.sixin.LiveChatSiXinUserAllAdapter;
import cn.gartatia.video.live.roundimage.CircularImageView;
import cn.gartatia.video.live.share.ShareDialog;
import cn.gartatia.video.live.sixin.MessageCenter;
import cn.gartatia.video.live.sixin.SimpleSixinMessage;
import cn.gartatia.video.live.sixin.db.SixinBean;
import cn.gartatia.video.live.sixin.db.UserSiXinMessageBean;
import cn.gartatia.video.live.sixin.filterutlis.SixinFilterUtils;
import cn.gartatia.video.live.sixin.ui.SiXinMessageAdapter;
import cn.gartatia.video.live.socket.request.RequestMessageBody;
import cn.gartatia.video.live.socket.response.couple.SocketStartCoupleResponse;
import cn.gartatia.video.live.socket.response.couple.SocketStopCoupleResponse;
import cn.gartatia.video.live.socket.response.mic.SocketMiclistchgReponse;
import cn.gartatia.video.live.socket.response.mic.SocketMicoffResponse;
import cn.gartatia.video.live.socket.response.mic.SocketMiconResponse;
import cn.gartatia.video.live.socket.response.simple.SocketCharmUpdateResponse;
import cn.gartatia.video.live.socket.response.user.SocketJoinRoomResponse;
import cn.gartatia.video.live.socket.response.user.SocketUserinResponse;
import cn.gartatia.video.live.socket.response.user.SocketUseroutResponse;
import cn.gartatia.video.live.util.ToastHelper;
import cn.gartatia.video.live.util.ToastUtil;
import cn.gartatia.video.live.util.LogUtil2;
import cn.gartatia.video.live.util.UiUtil;
import cn.gartatia.video.live.util.VideoQualityConfig;
import cn.gartatia.video.live.widget.EmojiPanel;
import cn.gartatia.video.live.widget.HorizontalListView;
import cn.gartatia.video.live.widget.MyNetworkImageView;
import cn.gartatia.video.live.widget.MyNetworkImageViewOperability;
import cn.gartatia.video.live.widget.MyTabPageIndicator;
import cn.gartatia.video.live.widget.ResizeRelativeLayout;

import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Acts as the single listener for most room views: clicks, list item clicks and IME actions on the
 * room chat input all arrive at this one object and are told apart by view id or by which adapter
 * view raised them. It also takes pull-to-refresh callbacks for the contributors list,
 * profile-popup actions, the host's room calls, and sixin list and family callbacks, so most
 * methods below answer a call from some other part of the room.
 */
public class ViewStatePresenter implements View.OnClickListener, AdapterView.OnItemClickListener, TextView.OnEditorActionListener, PullToRefreshBase.c, UserProfilePopup.UserActionListener, LiveRoomContract3.RoomViewActions, LiveRoomContract3.RoomEvents, LiveRoomContract3.FamilyListener {

    /**
     * Used for every findViewById, popup anchor, toast, service binding and receiver registration,
     * so it must stay the live room activity for the presenter's whole life.
     */
    private Activity activity;
    /**
     * Supplies the current Room (publisher, room id, counts, mode) each time it is needed instead
     * of caching it, and takes the requests this presenter cannot carry out itself, such as camera
     * switching, filters and picking photos.
     */
    private LiveRoomContract3.RoomHost liveView;

    //view
    private LinearLayout toolbarLayout;
    private LinearLayout peopleNumLayout;
    private View closeButton;
    private View showChatButton;
    private ImageView micButton;
    private MyNetworkImageView bannerImage;
    /**
     * Its selected state is the barrage switch: the send button and the IME send action both send
     * a barrage when it is selected and a plain chat line when it is not.
     */
    public ImageView barrageButton;
    /**
     * Created on the first gift request and then reused; later requests only retarget it with
     * updateReceiver, and dismissPopups releases its resources.
     */
    private GiftDialog giftDialog = null;
    /**
     * Read only by the gift branches of SiXinBroadcastReceiver, which do nothing while it is null.
     */
    private GiftDialog sixinGiftDialog = null;

    public String pendingText = "";

    private RelativeLayout userLayout;
    private PullToRefreshListView contributorsRefreshList;
    private ListView contributorsListView;

    private View contributorsHeaderView;
    /**
     * Rows asked for per page of the all-time contributors list.
     */
    private int pageSize = 50;
    /**
     * Next page to fetch on the all-time tab; the live tab sets it back to 0, and each successful
     * all-time load adds one.
     */
    private int contributorsPage;

    /**
     * When true, dismissing the chat popup does not reopen the sixin manager; onPrivateMessage
     * sets it and openSixinManager clears it, so a chat reached from the manager returns to it on
     * close.
     */
    public boolean fromReply = false;

    private View noResultContainer;
    private View noResultLiveView;
    private View noResultAllView;

    private TextView liveContributorsTab;
    private TextView allContributorsTab;
    private View rankOneView;
    private View rankTwoView;
    private View rankThreeView;
    private CircularImageView rankOneFace;
    private CircularImageView rankTwoFace;
    private CircularImageView rankThreeFace;
    private TextView rankOneName;
    private TextView rankTwoName;
    private TextView rankThreeName;
    private TextView rankOneNumber;
    private TextView rankTwoNumber;
    private TextView rankThreeNumber;
    private BillboardAdapter contributorsAdapter;
    /**
     * Viewer count shown in both people labels; onJoinSuccess sets it from the room's usercnt and
     * user-in and user-out events move it by one.
     */
    private int peopleCount = 0;

    private RelativeLayout topLiftLayout;
    private CircularImageView publisherFace;
    private TextView publisherNameView;
    private TextView chatPeopleNumView;
    private TextView centerPeopleNumView;
    private TextView charmText;
    private LinearLayout contributorsParent;

    private RelativeLayout coupleLayout;
    private HorizontalListView horizontalUserList;
    private HorizontalListView centerUserList;
    /**
     * One adapter behind both the top horizontal viewer list and, in couple mode, the center list,
     * so both lists show the same users and onItemClick reads from it for either.
     */
    private UserListAdapter userListAdapter;
    private ImageView filterButton;

    /**
     * These popups are public and null until first shown; the click handlers check for null before
     * dismissing any of them.
     */
    public PopupWindow contributorsPopup;
    public PopupWindow userChatPopup;
    public PopupWindow sixinManagerPopup;
    public PopupWindow itemManagerPopup;

    private View contributorsPopupView;
    private View sixinManagerView;
    private View itemManagerView;
    private View userChatView;

    private MyTabPageIndicator sixinIndicator;
    private ViewPager sixinPager;

    /**
     * Snapshots taken from the binder whenever the sixin manager is built or refreshed, then
     * handed to the pager adapter.
     */
    private List<UserSiXinMessageBean> userSixinList;
    private List<SixinBean> allSixinList;
    private LiveChatSiXinUserAllAdapter sixinUserAdapter;

    /**
     * Peer of the open chat, set by openChat; the send methods, the image sender and the gift
     * receiver all build message beans from it, so it must be set before any of them run.
     */
    private User chatUser;
    private Family chatFamily;
    /**
     * Family conversation rebuilt by loadUserChat: the stored family messages for chatFamily in
     * reversed order, with time separator beans put in between.
     */
    private List<SixinBean> familyMessages;
    /**
     * Same as familyMessages but for a personal conversation with chatUser.
     */
    private ArrayList<SixinBean> userChatMessages;
    private SiXinMessageAdapter sixinMessageAdapter;
    private ListView messageListView;

    private EditText userChatInput;
    private EditText chatInput;
    private ImageView emojiToggleButton;
    private ImageView moreFunctionButton;
    private LinearLayout emotionLayout;

    private ShareDialog shareHelper;
    /**
     * Set by couple start events and onCoupleStart, cleared by the stop event; updateChatBar and
     * showCoupleView read it to pick the couple layout.
     */
    private boolean coupleMode = false;
    /**
     * Chooses which button set is wired and which mic button is used; onJoinSuccess recomputes it
     * from whether the room's publisher uid equals the signed-in uid.
     */
    private boolean isAudience = false;
    /**
     * User shown in the top-left card at startup: the signed-in user for a publisher, the room's
     * publisher for an audience member.
     */
    private User currentUser;

    /**
     * Non-null only between registerSixinReceiver and unregisterSixinReceiver.
     */
    public SiXinBroadcastReceiver sixinReceiver;
    /**
     * Read by onPositionChanged and onPositionRemoved: 0 picks the followed list and 1 the
     * unfollowed list of the sixin pager adapter; it is kept across popup rebuilds so the manager
     * reopens on the same tab.
     */
    private int currentPagerPage = 0;//当前私信所在页PAGER 下标

    //service
    private MessageCenter.MessageCenterBinder messageCenterBinder;

    /**
     * Must run on the main thread with the room views already inflated, since initViews finds them
     * and posts a Handler task. Binding the message service and subscribing to EventBus are left
     * to registerListeners.
     */
    public ViewStatePresenter(LiveRoomContract3.RoomHost liveView, Activity activity, boolean isAudience) {
        this.liveView = liveView;
        this.activity = activity;
        this.isAudience = isAudience;
        this.familyMessages = new ArrayList<SixinBean>();
        // Started, not just bound, so MessageCenter keeps running beyond the binding made later in
        // registerListeners.
        activity.startService(new Intent(activity, MessageCenter.class));
        // An audience member's card shows the publisher taken from the host's room, so getRoom()
        // must already hold a publisher here.
        if (!isAudience) {
            currentUser = AccountManager.getAccount().user;
        } else {
            currentUser = this.liveView.getRoom().publisher;
        }
        // initViews comes before loadLiveMeta because the meta response writes to charmText and
        // bannerImage, which initViews finds.
        initViews();
        loadLiveMeta();
    }

    /**
     * Leaves the card unchanged for a null user and keeps the old picture when face_s is empty.
     */
    private void bindPublisherInfo(User user) {
        if (user != null) {
            if (!TextUtils.isEmpty(user.face_s)) {
                publisherFace.setImageUrl(user.face_s, VideoApplication.getInstance().getImageLoader());
            }
            publisherNameView.setText(user.nickname);
        }
    }

    /**
     * Registers the sixin receiver, binds MessageCenter and subscribes to EventBus;
     * unregisterListeners undoes the same three, so the two must be called in pairs.
     */
    @Override
    public void registerListeners() {
        registerSixinReceiver();
        // A failed bind is ignored; messageCenterBinder then stays null, and the send and read
        // paths that check for null do nothing.
        try {
            activity.bindService(new Intent(activity, MessageCenter.class), messageServiceConnection, Context.BIND_AUTO_CREATE);
        } catch (Exception ex) {

        }
        EventBus.getDefault().register(this);
    }

    /**
     * Leaves EventBus first so no socket event reaches views that are being torn down, then drops
     * the receiver and the service binding, ignoring an unbind that fails.
     */
    @Override
    public void unregisterListeners() {
        EventBus.getDefault().unregister(this);
        unregisterSixinReceiver();
        try {
            activity.unbindService(messageServiceConnection);
        } catch (Exception ex) {

        }
    }

    /**
     * Fills the end-of-live screen from the host's room: publisher face, new fans, viewer and like
     * counts, and shows it. The follow button is shown only to an audience member who does not
     * already follow the publisher; a publisher never sees it.
     */
    @Override
    public View createFinishView() {
        View finishView = activity.findViewById(R.id.finish_contianer);

        //关闭直播间后展示的背景
        MyNetworkImageViewOperability closeRoomIv = (MyNetworkImageViewOperability) finishView.findViewById(R.id.iv_live_finish_bg);
        closeRoomIv.setBackgroundResource(R.drawable.room_close_def_bg);
        closeRoomIv.setOnClickListener(this);

        ((CircularImageView) finishView.findViewById(R.id.live_finish_userhead_image)).setImageUrl(liveView.getRoom().publisher.face_s, VideoApplication.getInstance().getImageLoader());
        ((TextView) finishView.findViewById(R.id.live_finish_add_fans_num)).setText(String.format("新增了%d个粉丝", liveView.getRoom().owner_newfans));
        ((TextView) finishView.findViewById(R.id.live_finish_viewer_num)).setText("" + liveView.getRoom().viewcnt);
        ((TextView) finishView.findViewById(R.id.live_finish_like_num)).setText("" + liveView.getRoom().likecnt);

        // For an audience member who already follows, the button keeps its default visibility and
        // only its text changes.
        if (isAudience) {
            if (!liveView.getRoom().publisher.isfollowed) {
                finishView.findViewById(R.id.live_finish_attention_btn).setVisibility(View.VISIBLE);
                finishView.findViewById(R.id.live_finish_attention_btn).setOnClickListener(this);
            } else {
                ((TextView) activity.findViewById(R.id.live_finish_attention_btn)).setText("已关注");
            }
        } else {
            finishView.findViewById(R.id.live_finish_attention_btn).setVisibility(View.GONE);
        }
        finishView.findViewById(R.id.live_finish_back_btn).setOnClickListener(this);
        finishView.setVisibility(View.VISIBLE);
        return finishView;
    }

    /**
     * Hides the center couple layout, the viewer list, the button group, the contributors bar and
     * the banner.
     */
    @Override
    public void hideLiveLayouts() {
        activity.findViewById(R.id.rl_live_room_chat_center).setVisibility(View.GONE);
        activity.findViewById(R.id.live_user_layout).setVisibility(View.GONE);
        activity.findViewById(R.id.ll_button_grop).setVisibility(View.GONE);
        contributorsParent.setVisibility(View.GONE);
        bannerImage.setVisibility(View.GONE);
    }

    @Override
    public void onUserClicked(User user) {
        openUserPanel(user);
    }

    /**
     * Passes null to the viewer list adapter, which is how this class empties that list.
     */
    @Override
    public void clearContributorList() {
        setContributors(null);
    }

    /**
     * Builds a new UserProfilePopup for each call, anchored on the room's root panel, and
     * registers this presenter as its listener so follow, mention, message and gift actions come
     * back here.
     */
    public void openUserPanel(User user) {
        UserProfilePopup popup = new UserProfilePopup((FragmentActivity) activity, activity.findViewById(R.id.row_item_panel), user);
        popup.show();
        popup.setListener(this);
    }

    /**
     * Hides the keyboard, closes the sixin manager and share dialog, and releases the room gift
     * dialog.
     */
    @Override
    public void dismissPopups() {
        UiUtil.hideKeyboard(activity);
        if (sixinManagerPopup != null) {
            sixinManagerPopup.dismiss();
        }
        if (shareHelper != null) {
            shareHelper.dismiss();
        }
        if (giftDialog != null) {
            giftDialog.releaseResources();
        }
    }


    /**
     * Has an effect only while coupleMode is set, and relies on coupleLayout having been found by
     * an earlier showCouple.
     */
    @Override
    public void showCoupleView() {
        if (coupleMode) {
            coupleLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Sends a picture already stored under picPathKey as a personal or family letter and echoes it
     * in the open chat. chatType must be "personal" or "family"; any other value does nothing.
     * Needs a connected messageCenterBinder and a chat opened by openChat, since chatUser,
     * chatFamily and the message list all come from there.
     */
    @Override
    public void sendImageMessage(String chatType, String picPathKey, int width, int height) {
        //图片
        if ("personal".equals(chatType)) {
            // Content packs key and size into one string: key "abc" at 640 by 480 gives
            // "abc/////{640, 480}". The id is the signed-in uid followed by the current
            // milliseconds, so uid "42" at time 987 gives "42987".
            SixinBean simpleBean = new SixinBean(AccountManager.getAccount().uid + VideoApplication.getCurrentTimeMillis(), "personal", "image", "0",
                    picPathKey + "/////{" + width + ", " + height + "}", chatUser.uid, chatUser.nickname, chatUser.face_s,
                    chatUser.isfollowed ? "1" : "0", (VideoApplication.getCurrentTimeMillis() / 1000) + "", "1", "0", "1", "", "",
                    "", "", "", "", "", "", "");


            // The wire message carries only id, target uid, type and content; the bean above holds
            // what the local list and store need.
            SimpleSixinMessage sixinMessage = new SimpleSixinMessage(SimpleSixinMessage.SimpleType.Message_Ap_Send_Letter);
            sixinMessage.msg_id = AccountManager.getAccount().uid + VideoApplication.getCurrentTimeMillis();
            sixinMessage.touid = chatUser.uid;
            sixinMessage.message_type = "image";
            sixinMessage.content = simpleBean.content;

            // Order: hand the letter to the service, append the bean to the visible chat, store it
            // through the binder, then scroll to the bottom.
            messageCenterBinder.sendMessage(sixinMessage);
            sixinMessageAdapter.addItemBean(simpleBean);
            messageCenterBinder.setSiXinBean(simpleBean, true);
            messageListView.setSelection(messageListView.getBottom());

        } else if ("family".equals(chatType)) {
            // In a family letter the bean's peer fields hold the signed-in user, and the family's
            // id, name and logo fill the later fields.
            SixinBean simpleBean = new SixinBean(AccountManager.getAccount().uid + VideoApplication.getCurrentTimeMillis(), "family", "image", "0",
                    picPathKey + "/////{" +
                            width + ", " + height + "}", AccountManager.getAccount().user.uid, AccountManager.getAccount().user.nickname, AccountManager.getAccount().user.face_s,
                    AccountManager.getAccount().user.isfollowed ? "1" : "0", (VideoApplication.getCurrentTimeMillis() / 1000) + "", "1", "0", "1", "", "",
                    "", "", chatFamily.id, chatFamily.name, chatFamily.logo, "", "");


            // A family letter is addressed by fid instead of touid.
            SimpleSixinMessage sixinMessage = new SimpleSixinMessage(SimpleSixinMessage.SimpleType.Message_Ap_Family_Letter);
            sixinMessage.msg_id = AccountManager.getAccount().uid + VideoApplication.getCurrentTimeMillis();
            sixinMessage.message_type = "image";
            // Built the same way as the bean content above, so both hold the same string.
            sixinMessage.content = picPathKey + "/////{" +
                    width + ", " + height + "}";
            sixinMessage.fid = chatFamily.id;

            messageCenterBinder.sendMessage(sixinMessage);
            sixinMessageAdapter.addItemBean(simpleBean);
            messageCenterBinder.setSiXinBean(simpleBean, true);
            messageListView.setSelection(messageListView.getBottom());
        }
    }


    /**
     * Both center faces carry their user as the view tag, which the onClick face case reads to
     * open that user's profile.
     */
    private void bindCoupleView(User mainUser, User assistantUser) {
        ((CircularImageView) activity.findViewById(R.id.live_chat_publisher_face_main)).setImageUrl(mainUser.face_s, VideoApplication.getInstance().getImageLoader());
        ((CircularImageView) activity.findViewById(R.id.live_chat_publisher_face_assistant)).setImageUrl(assistantUser.face_s, VideoApplication.getInstance().getImageLoader());

        // The center list is looked up and wired here, not in initViews, and it shares
        // userListAdapter with the top list.
        centerUserList = (HorizontalListView) activity.findViewById(R.id.lv_live_user_list_hoizontal_listview_center);
        centerUserList.setAdapter(userListAdapter);
        centerUserList.setOnItemClickListener(this);

        activity.findViewById(R.id.ll_live_room_people_num_center).setVisibility(View.VISIBLE);
        activity.findViewById(R.id.live_chat_publisher_face_main).setOnClickListener(this);
        activity.findViewById(R.id.live_chat_publisher_face_main).setTag(mainUser);
        activity.findViewById(R.id.live_chat_publisher_face_assistant).setOnClickListener(this);
        activity.findViewById(R.id.live_chat_publisher_face_assistant).setTag(assistantUser);
        // Empties the shared viewer list once the couple layout is bound.
        setContributors(null);
    }

    /**
     * Finds and wires the room chrome once at construction. The publisher and the audience get
     * different mic buttons and button sets; the ids wired here are the ones onClick handles.
     */
    private void initViews() {

        closeButton = activity.findViewById(R.id.live_close);
        showChatButton = activity.findViewById(R.id.live_show_chat_btn);

        bannerImage = (MyNetworkImageView) activity.findViewById(R.id.iv_live_banner);
        bannerImage.setOnClickListener(this);

        toolbarLayout = (LinearLayout) activity.findViewById(R.id.live_toolbar);
        peopleNumLayout = (LinearLayout) activity.findViewById(R.id.ll_live_room_people_num_center);
        userLayout = (RelativeLayout) activity.findViewById(R.id.live_user_layout);
        topLiftLayout = (RelativeLayout) activity.findViewById(R.id.rl_live_room_chat_top_and_lift);
        topLiftLayout.setOnClickListener(this);

        publisherFace = (CircularImageView) activity.findViewById(R.id.live_chat_publisher_face);
        publisherNameView = (TextView) activity.findViewById(R.id.tv_publisher_name);
        chatPeopleNumView = (TextView) activity.findViewById(R.id.tv_live_room_chat_people_num);
        centerPeopleNumView = (TextView) activity.findViewById(R.id.tv_live_room_people_num_center);
        contributorsParent = (LinearLayout) activity.findViewById(R.id.ll_live_top_contributors_parent);
        charmText = (TextView) activity.findViewById(R.id.tv_live_top_contributors_number);
        contributorsParent.setOnClickListener(this);

        // micButton points at a different view for each role, and the mic events later toggle
        // whichever one this picks.
        if (!isAudience) {
            micButton = (ImageView) activity.findViewById(R.id.live_chat_upmic_btn1);
        } else {
            micButton = (ImageView) activity.findViewById(R.id.live_chat_upmic_btn);
        }

        // charmText starts from the user's contribution, "0" when empty, until the live meta
        // response replaces it.
        if (currentUser != null) {
            publisherFace.setImageUrl(currentUser.face_s, VideoApplication.getInstance().getImageLoader());
            publisherFace.setTag(currentUser);
            publisherFace.setOnClickListener(this);
            publisherNameView.setText(currentUser.nickname);
            charmText.setText(TextUtils.isEmpty(currentUser.contribution) ? "0" : currentUser.contribution);
        }
        chatPeopleNumView.setText((peopleCount) + "人");
        centerPeopleNumView.setText((peopleCount) + "人");

        chatInput = (EditText) activity.findViewById(R.id.live_chat_input);
        chatInput.setOnEditorActionListener(this);

        // Caps the room chat input at 300 chars through the standard length filter.
        InputFilter[] filters = new InputFilter[]{new InputFilter.LengthFilter(300)};
        chatInput.setFilters(filters);

        barrageButton = (ImageView) activity.findViewById(R.id.iv_live_chat_barrage);
        barrageButton.setOnClickListener(this);

        activity.findViewById(R.id.live_chat_send_btn).setOnClickListener(this);
        initBarrageLayout();

        // Only the ids wired for the current role can reach onClick; the "hudong" variants are
        // wired later, in showCouple.
        if (!isAudience) {
            activity.findViewById(R.id.iv_add_function_icon).setOnClickListener(this);
            activity.findViewById(R.id.iv_live_sixin_publisher).setOnClickListener(this);
            activity.findViewById(R.id.iv_live_chat_share1).setOnClickListener(this);
            activity.findViewById(R.id.iv_live_chat_multi).setOnClickListener(this);
            filterButton = (ImageView) activity.findViewById(R.id.btn_filter1);
            filterButton.setOnClickListener(this);
            activity.findViewById(R.id.iv_live_chat_camera_switch).setOnClickListener(this);
            activity.findViewById(R.id.btn_live_crop).setOnClickListener(this);
            activity.findViewById(R.id.live_chat_show_input1).setOnClickListener(this);
        } else {
            activity.findViewById(R.id.live_chat_show_input).setOnClickListener(this);
            activity.findViewById(R.id.iv_live_sixin_people).setOnClickListener(this);
            activity.findViewById(R.id.iv_live_chat_share).setOnClickListener(this);
            activity.findViewById(R.id.iv_live_gift).setOnClickListener(this);
        }

        closeButton.setOnClickListener(this);
        showChatButton.setOnClickListener(this);

        horizontalUserList = (HorizontalListView) activity.findViewById(R.id.lv_live_user_list_hoizontal_listview);
        userListAdapter = new UserListAdapter(activity);
        horizontalUserList.setAdapter(userListAdapter);
        horizontalUserList.setOnItemClickListener(this);

        // showChatButton unselected means the room chrome is showing; toggleChatPanel flips this.
        showChatButton.setSelected(false);

        // The mic starts shown as on until a mic or join event sets it.
        micButton.setSelected(true);
        // The badge is first drawn one second after construction; if the binder has not connected
        // by then, only the no-new-message icon is set.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                updateSixinBadge();
            }
        }, 1000);
        // Fetches the publisher's profile, whose follow flag decides the top-left background.
        loadPublisherInfo();
    }

    /**
     * The publisher always gets the publisher background. Others get it once they follow; a
     * non-follower gets the no-follow background, and the layout's click listener is set again so
     * a tap sends a follow request.
     */
    private void updateTopLift(boolean isFollowed) {
        if (liveView.getRoom().publisher.uid.equals(AccountManager.getAccount().uid)) {
            topLiftLayout.setBackgroundResource(R.drawable.live_room_chat_top_lift_bg_publisher);
        } else {
            if (isFollowed) {
                topLiftLayout.setBackgroundResource(R.drawable.live_room_chat_top_lift_bg_publisher);
            } else {
                topLiftLayout.setBackgroundResource(R.drawable.live_room_chat_top_lift_bg_nofollowed);
                // The click goes to the rl_live_room_chat_top_and_lift case of onClick, which acts
                // only for an audience member.
                topLiftLayout.setOnClickListener(this);
            }
        }
    }

    /**
     * Asks for the publisher's live meta. An error code other than "0" shows the server message;
     * success sets the charm text and shows or hides the banner. A network failure shows charm
     * "0".
     */
    private void loadLiveMeta() {
        LiveMetaResponse.getLiveMeta(liveView.getRoom().publisher.uid,
                new SimpleRequestListener() {
                    @Override
                    public void onResponse(Object response) {
                        super.onResponse(response);
                        final LiveMetaResponse r = (LiveMetaResponse) response;
                        // The code is a string compared with "0" ignoring case; every response
                        // handler in this class follows the same rule.
                        if (!"0".equalsIgnoreCase(r.error)) {
                            ToastUtil.showReusableToast(activity, r.errmsg);
                        } else {
                            // View updates are posted with runOnUiThread so they run on the main
                            // thread whatever thread delivers the response.
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (charmText != null) {
                                        charmText.setText(r.result.anchor_charm);
                                    }
                                    if (bannerImage != null) {
                                        // When the banner is on, the banner object is kept as the
                                        // view tag; the iv_live_banner click reads title and link
                                        // from it.
                                        if (r.result.live_banner.on) {
                                            bannerImage.setImageUrl(r.result.live_banner.image, VideoApplication.getInstance().getImageLoader());
                                            bannerImage.setTag(r.result.live_banner);
                                        } else {
                                            bannerImage.setVisibility(View.GONE);
                                        }
                                    }
                                }
                            });


                        }
                    }

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        super.onErrorResponse(error);
                        // Only the charm text is reset on failure; the banner keeps its state.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (charmText != null) {
                                    charmText.setText("0");
                                }

                            }
                        });

                    }
                }
        );
    }

    /**
     * Has an effect only for the publisher. In couple mode it shows the third toolbar row and
     * hides the add-function icon. Otherwise each call flips between rows one and two, so calling
     * it twice returns the bar to where it was.
     */
    private void updateChatBar() {
        if (!isAudience) {
            toolbarLayout.findViewById(R.id.rl_live_chat_publisher_3).setVisibility(View.GONE);
        }

        if (!isAudience) {
            if (coupleMode) {
                toolbarLayout.findViewById(R.id.rl_live_chat_publisher_1).setVisibility(View.GONE);
                toolbarLayout.findViewById(R.id.rl_live_chat_publisher_2).setVisibility(View.GONE);
                toolbarLayout.findViewById(R.id.rl_live_chat_publisher_3).setVisibility(View.VISIBLE);
                activity.findViewById(R.id.iv_add_function_icon).setVisibility(View.GONE);
            } else {
                toolbarLayout.findViewById(R.id.rl_live_chat_publisher_3).setVisibility(View.GONE);
                activity.findViewById(R.id.iv_add_function_icon).setVisibility(View.VISIBLE);

                // Visibility of row one is the toggle state: if it is visible, row two takes its
                // place, and the reverse.
                if (toolbarLayout.findViewById(R.id.rl_live_chat_publisher_1).getVisibility() == View.VISIBLE) {
                    toolbarLayout.findViewById(R.id.rl_live_chat_publisher_1).setVisibility(View.GONE);
                    toolbarLayout.findViewById(R.id.rl_live_chat_publisher_2).setVisibility(View.VISIBLE);
                } else {
                    toolbarLayout.findViewById(R.id.rl_live_chat_publisher_1).setVisibility(View.VISIBLE);
                    toolbarLayout.findViewById(R.id.rl_live_chat_publisher_2).setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Hides the viewer list, contributors bar, banner, message list, toolbar and animation layer,
     * and tells the host so it can hide its own parts; showLiveChrome is its exact reverse.
     */
    private void hideLiveChrome() {
        userLayout.setVisibility(View.GONE);
        contributorsParent.setVisibility(View.GONE);
        bannerImage.setVisibility(View.GONE);
        activity.findViewById(R.id.live_message_listView).setVisibility(View.GONE);
        liveView.onHideLiveChrome();
        toolbarLayout.setVisibility(View.GONE);
        activity.findViewById(R.id.live_anim_layout).setVisibility(View.GONE);
    }

    /**
     * Reverse of hideLiveChrome, with onShowLiveChrome sent to the host at the same point in the
     * order.
     */
    private void showLiveChrome() {
        userLayout.setVisibility(View.VISIBLE);
        contributorsParent.setVisibility(View.VISIBLE);
        bannerImage.setVisibility(View.VISIBLE);
        activity.findViewById(R.id.live_message_listView).setVisibility(View.VISIBLE);
        liveView.onShowLiveChrome();
        toolbarLayout.setVisibility(View.VISIBLE);
        activity.findViewById(R.id.live_anim_layout).setVisibility(View.VISIBLE);
    }

    /**
     * Reads state_selected from the button's drawable state: selected means the chrome is hidden,
     * so the button is unselected and the chrome shown, and the reverse.
     */
    private void toggleChatPanel() {
        int[] before = showChatButton.getDrawableState();
        boolean isShow = false;
        for (int state : before) {
            if (state == android.R.attr.state_selected) {
                isShow = true;
                break;
            }
        }
        if (isShow) {
            showChatButton.setSelected(false);
            showLiveChrome();
        } else {
            showChatButton.setSelected(true);
            hideLiveChrome();
        }
    }

    /**
     * Follow request from the end-of-live screen; on success the publisher's isfollowed flag is
     * set and the finish button text changes, and a non-"0" code shows the server message.
     */
    private void followPublisher() {
        final User user = liveView.getRoom().publisher;
        User.addOrDelAttention(user.uid, APIKey.APIKey_AddAttention, new SimpleRequestListener() {
            @Override
            public void onResponse(Object response) {
                BaseResponseResult r = (BaseResponseResult) response;
                if (!"0".equalsIgnoreCase(r.error)) {
                    ToastUtil.showReusableToast(activity, r.errmsg);
                } else {
                    user.isfollowed = true;
                    TextView tv = (TextView) activity.findViewById(R.id.live_finish_attention_btn);
                    tv.setText("已关注");
                }
            }
        });
    }

    /**
     * Builds a new ShareDialog on each tap and keeps it so dismissPopups can close it.
     */
    private void openShare() {
        shareHelper = new ShareDialog(liveView.getRoom(), activity, AccountManager.getAccount().uid);
        shareHelper.show();
    }

    /**
     * The host applies the filter change; the button's selected state flips to match.
     */
    private void toggleFilter() {
        liveView.onFilterToggle();
        filterButton.setSelected(!filterButton.isSelected());
    }

    /**
     * Puts the room back in its normal state once input ends: hides the keyboard and the center
     * couple layout and shows the toolbar, close and chat buttons and the top chrome. Because it
     * calls updateChatBar, for a publisher outside couple mode it also flips the toolbar row.
     */
    @Override
    public void showInputLayout() {
        UiUtil.hideKeyboard(activity);
        activity.findViewById(R.id.rl_live_room_chat_center).setVisibility(View.GONE);
        activity.findViewById(R.id.ll_button_grop).setVisibility(View.VISIBLE);
        toolbarLayout.setVisibility(View.VISIBLE);
        closeButton.setVisibility(View.VISIBLE);
        showChatButton.setVisibility(View.VISIBLE);
        peopleNumLayout.setVisibility(View.GONE);
        // Called before the last three views are shown, so the toolbar rows are settled first.
        updateChatBar();

        userLayout.setVisibility(View.VISIBLE);
        contributorsParent.setVisibility(View.VISIBLE);
        bannerImage.setVisibility(View.VISIBLE);
    }

    /**
     * Dispatches every click wired to this presenter by view id. Several cases read the view tag,
     * so the setters that fill those tags must have run: faces carry a User, the sixin item
     * actions carry a UserSiXinMessageBean, and the chat buttons carry 0 for personal or 1 for
     * family.
     */
    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.head_back:
                if (userChatPopup != null) {
                    userChatPopup.dismiss();
                }
                break;
            case R.id.live_close:
                // Passes false to the host's setZoneEnabled and does nothing else here.
                liveView.setZoneEnabled(false);
                break;
            case R.id.live_show_chat_btn:
                toggleChatPanel();
                break;
            // The tag is set by loadLiveMeta only when the banner is on; without it the tap does
            // nothing.
            case R.id.iv_live_banner:
                LiveMetaResponse.LiveMetaBannerResponse result = (LiveMetaResponse.LiveMetaBannerResponse) (v.getTag());
                if (result != null) {
                    SimpleWebView.openPageDefault(activity, result.title, result.link);
                }
                break;
            case R.id.ll_live_top_contributors_parent:
                showContributors();
                break;
            // Flips the publisher's toolbar rows through updateChatBar.
            case R.id.iv_add_function_icon:
                updateChatBar();
                break;
            case R.id.iv_live_sixin_publisher_hudong:
            case R.id.iv_live_sixin_publisher:
            case R.id.iv_live_sixin_people:
                openSixinManager();
                break;

            case R.id.btn_filter1:
                toggleFilter();
                break;
            case R.id.iv_live_chat_share1:
            case R.id.iv_live_chat_share:
                openShare();
                break;
            // Toggles the soft keyboard and shows the input row; the resize listener in
            // initBarrageLayout then keeps the row's visibility in step with the keyboard.
            case R.id.live_chat_show_input1:
            case R.id.live_chat_show_input_hudong:
            case R.id.live_chat_show_input:
                UiUtil.toggleSoftKeyboard(VideoApplication.getContext());
                setInputVisible(true);
                break;
            case R.id.iv_live_chat_camera_switch_hudong:
            case R.id.iv_live_chat_camera_switch:
                liveView.switchCamera();
                break;
            // Gifts from the room button always go to the publisher of the current room.
            case R.id.iv_live_gift:
                toolbarLayout.setVisibility(View.VISIBLE);
                if (giftDialog == null) {
                    giftDialog = new GiftDialog(activity, liveView.getRoom().publisher, liveView.getRoom().room, liveView.getRoom().publisher.uid);
                } else {
                    giftDialog.updateReceiver(liveView.getRoom().publisher, liveView.getRoom().room, liveView.getRoom().publisher.uid);
                }
                giftDialog.show();
                break;
            // Unselecting resets the hint. Selecting fetches tip text for the hint; on a non-"0"
            // code or a network error the hint falls back to the fixed barrage price text.
            case R.id.iv_live_chat_barrage:
                if (barrageButton.isSelected()) {
                    barrageButton.setSelected(false);
                    chatInput.setHint("亲,可开启弹幕哟~");
                } else {
                    barrageButton.setSelected(true);
                    // The callback sets the hint directly; it assumes the listener delivers on the
                    // main thread.
                    LiveBarrageResponse.getBarrageTips(new SimpleRequestListener() {
                        @Override
                        public void onResponse(Object response) {
                            super.onResponse(response);
                            final LiveBarrageResponse r = (LiveBarrageResponse) response;
                            if (!"0".equalsIgnoreCase(r.error)) {
                                ToastUtil.showReusableToast(activity, r.errmsg);
                                chatInput.setHint("已开启弹幕,10快币/条");
                            } else {
                                chatInput.setHint(r.result.tips);
                            }
                        }

                        @Override
                        public void onErrorResponse(VolleyError error) {
                            super.onErrorResponse(error);
                            chatInput.setHint("已开启弹幕,10快币/条");
                        }
                    });
                }
                break;
            // Same routing as the IME send action in onEditorAction.
            case R.id.live_chat_send_btn:
                if (barrageButton != null && barrageButton.isSelected()) {
                    sendBarrage(liveView.getRoom());
                } else {
                    sendChat(liveView.getRoom());
                }
                break;
            case R.id.live_finish_attention_btn:
                followPublisher();
                break;
            case R.id.live_finish_back_btn:
                activity.finish();
                break;
            case R.id.live_chat_publisher_face_main:
            case R.id.live_chat_publisher_face_assistant:
            case R.id.live_chat_publisher_face:
                User user = (User) (v.getTag());
                if (user != null) {
                    if (this.contributorsPopup != null) {
                        this.contributorsPopup.dismiss();
                    }
                    openUserPanel(user);
                }
                break;
            // Follow from the top-left card, for audience members only. On success the publisher
            // is marked followed, the background switches, and the click listener is removed so a
            // second tap sends nothing.
            case R.id.rl_live_room_chat_top_and_lift:
                if (isAudience) {
                    User.addOrDelAttention(liveView.getRoom().publisher.uid, APIKey.APIKey_AddAttention, new SimpleRequestListener() {
                        @Override
                        public void onResponse(Object response) {
                            BaseResponseResult r = (BaseResponseResult) response;
                            if (!"0".equalsIgnoreCase(r.error)) {
                                ToastUtil.showReusableToast(activity, r.errmsg);
                            } else {
                                liveView.getRoom().publisher.isfollowed = true;
                                updateTopLift(true);
                                topLiftLayout.setOnClickListener(null);
                            }
                        }
                    });
                }
                break;
            // The two tabs are kept exclusive through their selected states, and loadContributors
            // picks which list to fetch from them.
            case R.id.btn_live_contributors:
                liveContributorsTab.setSelected(true);
                allContributorsTab.setSelected(false);
                loadContributors();
                break;
            case R.id.btn_all_contributors:
                allContributorsTab.setSelected(true);
                liveContributorsTab.setSelected(false);
                loadContributors();
                break;
            case R.id.live_chat_contributors_head_back:
                if (contributorsPopup != null) {
                    contributorsPopup.dismiss();
                }
                break;
            case R.id.live_chat_sixin_head_back:
                if (sixinManagerPopup != null) {
                    sixinManagerPopup.dismiss();
                }
                break;
            // Marks every personal letter read and, when the signed-in user's family id is neither
            // empty nor "0", that family's letters too, then refreshes the manager 500 ms later on
            // the main thread.
            case R.id.tv_live_chat_ignore:
                if (messageCenterBinder != null) messageCenterBinder.updataSiXinAll_isread("1");
                // Requires the signed-in user to have a family object; only its id is checked.
                if (messageCenterBinder != null && !TextUtils.isEmpty(AccountManager.getAccount().user.family.id) && !"0".equals(AccountManager.getAccount().user.family.id)) {
                    messageCenterBinder.updataSiXinFamily_isread(AccountManager.getAccount().user.family.id, "1");
                }
                // Each ignore and delete action refreshes through the same 500 ms delayed
                // refreshSixinManager.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        refreshSixinManager();
                    }
                }, 500);
                break;
            // Tag set by showMessagePopup; marks one user's letters read, refreshes later and
            // closes the action popup.
            case R.id.tv_ignore_message:
                UserSiXinMessageBean ignoreBean = (UserSiXinMessageBean) v.getTag();
                if (messageCenterBinder != null) messageCenterBinder.updataSiXinUser_isread(ignoreBean.uid, "1");
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        refreshSixinManager();
                    }
                }, 500);
                if (itemManagerPopup != null) {
                    itemManagerPopup.dismiss();
                }
                break;
            // Deletes one user's conversation through the binder, then refreshes and closes the
            // action popup as the ignore case does.
            case R.id.tv_delete_message:
                UserSiXinMessageBean deleteBean = (UserSiXinMessageBean) v.getTag();
                if (messageCenterBinder != null) messageCenterBinder.deleteSiXinUser(deleteBean.uid);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        refreshSixinManager();
                    }
                }, 500);
                if (itemManagerPopup != null) {
                    itemManagerPopup.dismiss();
                }
                break;
            case R.id.popup_sixin_item_user_parent:
                if (itemManagerPopup != null) {
                    itemManagerPopup.dismiss();
                }
                break;
            case R.id.iv_contributors_user_face_one:
            case R.id.iv_contributors_user_face_two:
            case R.id.iv_contributors_user_face_three:
                User userFace = (User) v.getTag();
                if (userFace != null) {
                    if (this.contributorsPopup != null) {
                        this.contributorsPopup.dismiss();
                    }
                    openUserPanel(userFace);
                }
                break;
            // Tap on the chat input: closes the emoji or more-function panel and restores the
            // emoji icon, then scrolls to the bottom after 500 ms.
            case R.id.ed_chat_input:
                if (emotionLayout != null && emotionLayout.getVisibility() == View.VISIBLE) {
                    emotionLayout.setVisibility(View.GONE);
                    emotionLayout.removeAllViews();
                }
                if (emojiToggleButton != null) {
                    emojiToggleButton.setImageResource(R.drawable.sixin_emoj_icon);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            messageListView.setSelection(messageListView.getBottom());
                        }
                    }, 500);
                }
                break;
            // Tag 0 sets a personal chat and tag 1 a family chat; only switchToKeyboard uses the
            // difference.
            case R.id.iv_emojicon_sixin_message:
                int userType = (Integer) v.getTag();
                if (userType == 0) {
                    toggleEmoji(true);
                } else if (userType == 1) {
                    toggleEmoji(false);
                }
                break;
            // Tag 0 or 1 becomes the "personal" or "family" key that the photo and camera entries
            // carry.
            case R.id.iv_more_function:
                UiUtil.hideKeyboard(activity);
                int status = (Integer) v.getTag();
                if (status == 0) {
                    showMoreFunctions("personal");
                } else if (status == 1) {
                    showMoreFunctions("family");
                }

                break;
            // Tag 0 sends a personal text and tag 1 a family text; with no binder nothing is sent.
            case R.id.iv_send_btn:
                int chatType = (Integer) v.getTag();
                if (chatType == 0) {
                    if (messageCenterBinder != null) {
                        sendTextMessage(messageCenterBinder);
                    }
                } else if (chatType == 1) {
                    if (messageCenterBinder != null) {
                        sendFamilyMessage(messageCenterBinder);
                    }
                }
                break;
            // Both keys reach the host unchanged; a tag other than "personal" or "family" does
            // nothing. The camera case below works the same way.
            case R.id.tv_more_function_photo:
                String key = (String) v.getTag();
                if ("personal".equals(key)) {
                    liveView.onMoreFunctionPhoto(key);
                } else if ("family".equals(key)) {
                    liveView.onMoreFunctionPhoto(key);
                }
                break;
            case R.id.tv_more_function_camera:
                String cameraKey = (String) v.getTag();
                if ("personal".equals(cameraKey)) {
                    liveView.onMoreFunctionCamera(cameraKey);
                } else if ("family".equals(cameraKey)) {
                    liveView.onMoreFunctionCamera(cameraKey);
                }
                break;
        }
    }


    /**
     * Fills the shared emotion layout with the photo and camera entries in place of the emoji
     * grid, tagging both with key so onClick sends the matching chat type to the host; the gift
     * entry stays hidden.
     */
    private void showMoreFunctions(final String key) {
        emotionLayout.removeAllViews();
        View view = View.inflate(activity, R.layout.view_sixin_more_function, null);
        view.findViewById(R.id.tv_more_function_photo).setOnClickListener(this);
        view.findViewById(R.id.tv_more_function_photo).setTag(key);
        view.findViewById(R.id.tv_more_function_camera).setOnClickListener(this);
        view.findViewById(R.id.tv_more_function_camera).setTag(key);
        view.findViewById(R.id.tv_more_function_gift).setVisibility(View.GONE);
        emotionLayout.setVisibility(View.VISIBLE);
        emotionLayout.addView(view);
    }

    /**
     * Fetches the publisher's base info; on success the room's publisher object is replaced by the
     * result and the top-left background is updated from its follow flag.
     */
    public void loadPublisherInfo() {
        User.getUserBaseInfo(liveView.getRoom().publisher.uid, new SimpleRequestListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);

            }

            @Override
            public void onResponse(Object response) {
                BaseResponseUserResult r = (BaseResponseUserResult) response;
                if (!"0".equalsIgnoreCase(r.error)) {
                    ToastUtil.showReusableToast(activity, r.errmsg);
                } else {
                    // The host's Room is changed in place, so later getRoom() calls see the fresh
                    // publisher.
                    liveView.getRoom().publisher = r.result;
                    liveView.getRoom().publisher.isfollowed = r.result.isfollowed;
                    updateTopLift(liveView.getRoom().publisher.isfollowed);
                }
            }
        });
    }

    /**
     * Adds one to the count and inserts the new user in front of the first listed user with a
     * lower qscore, so the list stays in falling qscore order and ties go after existing users.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserIn(SocketUserinResponse data) {
        peopleCount++;
        chatPeopleNumView.setText((peopleCount) + "人");
        centerPeopleNumView.setText((peopleCount) + "人");

        if (userListAdapter != null) {
            // Example: qscores 90, 50, 10 and a new 50: 50 is not above 90 or 50 but is above 10,
            // so it goes in at index 2, giving 90, 50, 50, 10; if no one scores lower, it is
            // appended.
            boolean insert = true;
            for (int i = 0; i < userListAdapter.users.size(); i++) {
                if (data.user.qscore > userListAdapter.users.get(i).qscore) {
                    userListAdapter.insertUser(i, data.user);
                    insert = false;
                    break;
                }
            }

            if (insert) {
                userListAdapter.insertUser(userListAdapter.users.size(), data.user);
            }
        }
    }

    /**
     * Takes one from the count and updates both labels; the viewer list itself is left as it is.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserOut(SocketUseroutResponse data) {
        peopleCount--;
        chatPeopleNumView.setText((peopleCount) + "人");
        centerPeopleNumView.setText((peopleCount) + "人");
    }

    /**
     * The two mic events only set the selection of whichever mic button initViews picked for the
     * role.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMicoff(SocketMicoffResponse data) {
        micButton.setSelected(false);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMicon(SocketMiconResponse data) {
        micButton.setSelected(true);
    }

    /**
     * Takes the joined room as the source of truth: role, host room, publisher card, viewer list,
     * mic state and viewer count all come from it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onJoinSuccess(SocketJoinRoomResponse data) {
        String currentUid = AccountManager.getAccount().uid;

        // Role comes from comparing the room publisher uid with the signed-in uid, overriding the
        // flag given to the constructor.
        if (data.liveroom.publisher.uid.equals(currentUid)) {
            isAudience = false;
        } else {
            isAudience = true;
        }

        liveView.updateRoom(data.liveroom);
        bindPublisherInfo(data.liveroom.publisher);
        setContributors(data.liveroom.view_clients);

        // A micison of 1 shows the mic on; any other value shows it off.
        if (data.liveroom.micison == 1) {
            micButton.setSelected(true);
        } else {
            micButton.setSelected(false);
        }

        // usercnt is parsed with Integer.valueOf, so a value that is not a number throws
        // NumberFormatException.
        peopleCount = Integer.valueOf(data.liveroom.usercnt);
        chatPeopleNumView.setText((peopleCount) + "人");
        centerPeopleNumView.setText((peopleCount) + "人");
    }

    /**
     * An empty amount shows "0".
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCharmUpdate(SocketCharmUpdateResponse data) {
        charmText.setText(TextUtils.isEmpty(data.amount) ? "0" : data.amount);
    }

    /**
     * Shows the mic reminder icon when the layout has it, then posts a Message_GetMicerList
     * request for the event's room on EventBus.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveMicRequest(SocketMiclistchgReponse data) {
        if (activity.findViewById(R.id.iv_live_chat_upmic_tixin) != null) {
            activity.findViewById(R.id.iv_live_chat_upmic_tixin).setVisibility(View.VISIBLE);
        }

        RequestMessageBody body = new RequestMessageBody(MessageKey.Message_GetMicerList, data.room);
        EventBus.getDefault().post(body);
    }

    /**
     * Takes the anchors of the first two show_info entries as main and assistant, so the event
     * must carry at least two.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCoupleView(SocketStartCoupleResponse data) {
        coupleMode = true;
        showCouple(data.show_info[0].anchor, data.show_info[1].anchor);
    }

    /**
     * Clears couple mode before exitCoupleView so its updateChatBar call restores the normal
     * toolbar rows.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onQuitCouple(SocketStopCoupleResponse data) {
        coupleMode = false;
        exitCoupleView();
    }

    /**
     * Switches the room into the two-anchor layout: clears the video surface container, settles
     * the toolbar, binds both faces and the center viewer list, hides the normal chrome and slides
     * the center layout in.
     */
    private void showCouple(User mainUser, User assistantUser) {
        LinearLayout surfaceViewLayout = (LinearLayout) activity.findViewById(R.id.live_surfaceview_layout);
        // Every child of the surface container is removed; the views for the couple video are not
        // made here.
        surfaceViewLayout.removeAllViews();

        updateChatBar();

        coupleLayout = (RelativeLayout) activity.findViewById(R.id.rl_live_room_chat_center);
        // An audience member in a room whose mode is "couple" gets the center layout hidden at
        // this point.
        if (isAudience) {
            if (liveView.getRoom().mode.equals("couple")) {
                coupleLayout.setVisibility(View.GONE);
            }
        }

        userLayout.setVisibility(View.GONE);
        bindCoupleView(mainUser, assistantUser);

        if (!isAudience) {
            closeButton.setVisibility(View.GONE);
        }
        contributorsParent.setVisibility(View.GONE);
        bannerImage.setVisibility(View.GONE);
        showChatButton.setVisibility(View.GONE);

        // The "hudong" buttons are the publisher's couple-mode controls and are wired only here;
        // an audience member instead loses the mic button.
        if (this.coupleMode) {
            if (!isAudience) {
                activity.findViewById(R.id.live_chat_show_input_hudong).setOnClickListener(this);
                activity.findViewById(R.id.iv_live_sixin_publisher_hudong).setOnClickListener(this);
                activity.findViewById(R.id.iv_live_chat_camera_switch_hudong).setOnClickListener(this);
            } else {
                micButton.setVisibility(View.GONE);
            }
        }

        animateCoupleView();
    }

    /**
     * Slides the center layout up from the screen's bottom edge to a top offset of half the screen
     * width scaled by the default video aspect, over 2000 ms, and makes it visible when the
     * animation starts.
     */
    private void animateCoupleView() {
        final RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) coupleLayout.getLayoutParams();
        // Integer maths, left to right: a 1080-pixel-wide screen with default height 640 and width
        // 480 gives 1080 / 2 = 540, 540 * 640 = 345600, / 480 = 720.
        final int bottomMargin = UiUtil.getScreenWidth() / 2 * VideoQualityConfig.defaultParams.height / VideoQualityConfig.defaultParams.width;
        // Both Y values are offsets in pixels from the layout's own place, from screen height down
        // to bottomMargin.
        TranslateAnimation appearAnimation = new TranslateAnimation(0, 0, UiUtil.getScreenHeight(), bottomMargin);
        appearAnimation.setDuration(2000);
        coupleLayout.setAnimation(appearAnimation);
        appearAnimation.start();
        // The listener is attached after start, so the visibility and margin change depend on the
        // start callback arriving once the animation runs.
        appearAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                params.setMargins(0, bottomMargin, 0, 0);
                coupleLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    /**
     * Reverse of showCouple for the chrome: restores the toolbar rows through updateChatBar and
     * shows the normal views again. coupleLayout must have been set by an earlier showCouple.
     */
    private void exitCoupleView() {
        updateChatBar();
        coupleLayout.setVisibility(View.GONE);
        userLayout.setVisibility(View.VISIBLE);
        closeButton.setVisibility(View.VISIBLE);
        contributorsParent.setVisibility(View.VISIBLE);
        bannerImage.setVisibility(View.VISIBLE);
        showChatButton.setVisibility(View.VISIBLE);
    }

    /**
     * Host-driven entry into couple mode, same as the socket start event but with the users passed
     * in directly.
     */
    @Override
    public void onCoupleStart(User mainUser, User assistantUser) {
        coupleMode = true;
        showCouple(mainUser, assistantUser);
    }


    /**
     * Opens a personal chat for the tapped row of the sixin pager's current tab, building a User
     * from the row's uid, face, nickname and followed flag.
     */
    @Override
    public void onPositionChanged(int position) {
        User user = new User();
        UserSiXinMessageBean userBean = null;
        // Tab 0 indexes the followed list and tab 1 the unfollowed list; positions count list
        // headers, so row data is found by subtracting them.
        switch (currentPagerPage) {
            case 0:
                // On tab 0, one header plus the family header when it is shown: with
                // familyHeaderShown of 1, position 3 reads followedList index 1.
                if (position >= sixinUserAdapter.listView.getHeaderViewsCount()) {
                    try {
                        userBean = sixinUserAdapter.followedList.get(position - 1 - sixinUserAdapter.familyHeaderShown);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                break;
            case 1:
                // On tab 1 only one header is subtracted, so position 1 is unfollowedList index 0.
                if (position >= 1 && sixinUserAdapter.unfollowedList.size() > 0) {
                    try {
                        userBean = sixinUserAdapter.unfollowedList.get(position - 1);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                break;
        }
        if (userBean != null) {
            user.uid = userBean.uid;
            user.face_s = userBean.face;
            user.nickname = userBean.nickname;
            user.isfollowed = "1".equals(userBean.followed);
        }
        // A row without a uid opens nothing; a personal chat gets a fresh empty Family.
        if (user != null && !TextUtils.isEmpty(user.uid)) {
            openChat(user, new Family());//一次传一个 家族就是空的
        }
    }

    /**
     * Long-press style removal request: finds the row's bean with the same position rules as
     * onPositionChanged and shows the ignore and delete popup for it.
     */
    @Override
    public void onPositionRemoved(int position) {
        UserSiXinMessageBean messageBean = null;
        switch (currentPagerPage) {
            case 0:
                messageBean = sixinUserAdapter.followedList.get(position - 1 - sixinUserAdapter.familyHeaderShown);
                break;
            case 1:
                messageBean = sixinUserAdapter.unfollowedList.get(position - 1);
                break;
        }
        showMessagePopup(messageBean);
    }

    /**
     * A family chat is opened with a fresh User, and loadUserChat relies on that user's uid being
     * "0" to choose the family branch.
     */
    @Override
    public void onFamilySelected(Family family) {
        openChat(new User(), family);
    }

    /**
     * Offers ignore and delete for a whole family conversation.
     */
    @Override
    public void onIdRemoved(final String familyId) {
        showFamilyMessagePopup(familyId);
    }


    /**
     * Showing the row puts pendingText in as hint and gives the input focus; hiding it also clears
     * pendingText, so a mention lasts only as long as one open input.
     */
    private void setInputVisible(Boolean visible) {
        if (visible) {
            activity.findViewById(R.id.live_chat_layout_input).setVisibility(View.VISIBLE);
            // The "@name " prefix appears only as a hint; sendChat adds it to the sent text.
            chatInput.setHint(pendingText);
            chatInput.setFocusable(true);
            chatInput.setFocusableInTouchMode(true);
            chatInput.requestFocus();
        } else {
            pendingText = "";
            activity.findViewById(R.id.live_chat_layout_input).setVisibility(View.GONE);
        }
    }

    /**
     * Passing null is how callers empty the viewer list.
     */
    private void setContributors(ArrayList<User> users) {
        userListAdapter.updateUsers(users);
    }

    /**
     * Watches the root panel's size to guess whether the soft keyboard is open and shows or hides
     * the room input row to match; a tap on the panel hides the keyboard.
     */
    private void initBarrageLayout() {
        ResizeRelativeLayout rootLayout = (ResizeRelativeLayout) activity.findViewById(R.id.row_item_panel);
        rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UiUtil.hideKeyboard(activity);
            }
        });

        // The result works out to open exactly when the new height is below the old: old 1920 and
        // new 1100 means open, old 1100 and new 1920 means closed.
        rootLayout.setOnResizeRelativeListener(new ResizeRelativeLayout.OnResizeRelativeListener() {
            @Override
            public void onResizeRelative(int w, int h, int oldw, int oldh) {
                boolean hasOpen = true;
                LogUtil2.logError("菜单高度", "h = " + h + ",oldh = " + oldh);
                // the layout shrinking means the soft keyboard has opened
                int shrunkHeight;
                // shrunkHeight is set only when the layout shrank from a positive height, and the
                // check below clears hasOpen only when it did not shrink.
                if (h < oldh && oldh > 0) {
                    shrunkHeight = h;
                } else {
                    shrunkHeight = 0;
                }
                if (h >= oldh && (h > shrunkHeight || shrunkHeight == 0)) {
                    hasOpen = false;
                }
                LogUtil2.logError("是否打开", "软键盘  = " + hasOpen);
                // While the host is in its SETTING state the input row stays hidden whatever the
                // keyboard does.
                if (liveView.getActivityState() == BaseLiveActivity.ActivityState.SETTING)
                    setInputVisible(false);
                else
                    setInputVisible(hasOpen);
            }
        });
    }

    /**
     * Sends the trimmed input as a barrage for the room. Empty or whitespace-only input shows the
     * empty-message toast and sends nothing.
     */
    public void sendBarrage(Room room) {
        if (!TextUtils.isEmpty(chatInput.getText().toString()) && !TextUtils.isEmpty(chatInput.getText().toString().trim())) {
            //不能发送全空格字符串
            String text = chatInput.getText().toString().trim();
            LiveBarrageResponse.sendMessageBarrage(room.room, text, new SimpleRequestListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    super.onErrorResponse(error);
                }

                @Override
                public void onResponse(Object response) {
                    super.onResponse(response);
                    LiveBarrageResponse r = (LiveBarrageResponse) response;
                    if (!"0".equalsIgnoreCase(r.error)) {
                        // Error "32" also opens the balance dialog before the server message is
                        // shown.
                        if ("32".equalsIgnoreCase(r.error)) {
                            GiftDialog.showBalanceInsufficient(activity);
                        }
                        ToastUtil.showReusableToast(activity, r.errmsg);
                    }
                }
            });
            // The input is cleared as soon as the request is queued, not when the reply comes.
            chatInput.setText("");
        } else {
            ToastHelper.showToast(activity, R.string.empty_sms);
        }
    }

    /**
     * Posts the trimmed input as a public talk message on EventBus for the socket layer to send;
     * blank input shows a toast instead.
     */
    public void sendChat(Room room) {
        if (chatInput != null) {
            if (!TextUtils.isEmpty(chatInput.getText().toString()) && !TextUtils.isEmpty(chatInput.getText().toString().trim())) {
                //不能发送全空格字符串
                String text = chatInput.getText().toString().trim();
                RequestMessageBody body = new RequestMessageBody(MessageKey.Message_Talk, room.room);
                body.addParam("ispub", "1");
                // With pendingText "@Ann " and input " hi " the content is "@Ann hi".
                body.addParam("content", pendingText + text);
                EventBus.getDefault().post(body);
                chatInput.setText("");
            } else {
                ToastHelper.showToast(activity, R.string.empty_sms);
            }
        }
    }

    /**
     * Room chat IME handler: a send action goes to barrage or chat by the barrage button's state.
     */
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_SEND) {
            if (barrageButton != null && barrageButton.isSelected()) {
                sendBarrage(liveView.getRoom());
            } else {
                sendChat(liveView.getRoom());
            }
        }
        // Returns true for every action, so the IME never runs its own default handling here.
        return true;
    }

    /**
     * Opens the contributors popup over the root panel. The popup and its view are made once, but
     * each opening builds a new list adapter and ranking header and loads the tab that
     * initContributorPopup selects.
     */
    private void showContributors() {
        // The popup's height is the full screen height, fixed when it is first made.
        if (contributorsPopup == null) {
            contributorsPopupView = View.inflate(activity, R.layout.popup_window_contributors, null);
            contributorsPopup = new PopupWindow(contributorsPopupView, ViewGroup.LayoutParams.MATCH_PARENT, UiUtil.getScreenHeight(), true);
        }

        contributorsPopup.setBackgroundDrawable(new ColorDrawable());
        contributorsPopup.setAnimationStyle(R.style.take_photo_anim);
        contributorsPopup.showAtLocation((View) activity.findViewById(R.id.row_item_panel), Gravity.BOTTOM, 0, 0);
        // On close the ranking header is taken off the list and the three faces go back to the
        // placeholder, so the next opening can add a fresh header.
        contributorsPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (contributorsListView != null && contributorsHeaderView != null) {
                    contributorsListView.removeHeaderView(contributorsHeaderView);
                }
                rankOneFace.setImageResource(R.drawable.live_contributors_shafa);
                rankTwoFace.setImageResource(R.drawable.live_contributors_shafa);
                rankThreeFace.setImageResource(R.drawable.live_contributors_shafa);
            }
        });

        // Init must come first: loadContributors reads the tab states and uses the adapter and
        // empty views that init sets up.
        initContributorPopup();
        loadContributors();
    }

    /**
     * Resets the popup to the live tab with the live empty view showing and wires the back button,
     * tabs, pull-to-refresh list and item clicks to this presenter.
     */
    private void initContributorPopup() {
        contributorsPopupView.findViewById(R.id.live_chat_contributors_head_back).setOnClickListener(this);
        noResultContainer = contributorsPopupView.findViewById(R.id.rl_no_result_contributors);
        noResultContainer.setVisibility(View.VISIBLE);

        noResultLiveView = contributorsPopupView.findViewById(R.id.tv_no_result_contributors_live);
        noResultLiveView.setVisibility(View.VISIBLE);

        noResultAllView = contributorsPopupView.findViewById(R.id.tv_no_result_contributors_all);

        liveContributorsTab = (TextView) contributorsPopupView.findViewById(R.id.btn_live_contributors);
        liveContributorsTab.setSelected(true);
        liveContributorsTab.setOnClickListener(this);

        allContributorsTab = (TextView) contributorsPopupView.findViewById(R.id.btn_all_contributors);
        allContributorsTab.setSelected(false);
        allContributorsTab.setOnClickListener(this);

        contributorsRefreshList = (PullToRefreshListView) contributorsPopupView.findViewById(R.id.ptlv_contributors);
        contributorsRefreshList.setOnRefreshListener(this);
        // Only pull-up is enabled, and a pull-up loads the next page through onPullUpToRefresh.
        contributorsRefreshList.setMode(PullToRefreshBase.Mode.PULL_UP_TO_REFRESH);
        contributorsListView = (ListView) contributorsRefreshList.getRefreshableView();
        contributorsAdapter = new BillboardAdapter(activity, R.layout.item_contributors_user);
        contributorsListView.setAdapter(contributorsAdapter);

        // The header must be added before clicks are handled, because onItemClick counts it when
        // mapping positions.
        initContributorHeader();
        contributorsListView.setOnItemClickListener(this);
    }

    /**
     * Inflates a new ranking header and finds its three slots. The header is added only when the
     * list holds exactly one header already, so the ranking header never goes in twice.
     */
    private void initContributorHeader() {
        if (contributorsHeaderView != null) {
            contributorsHeaderView = null;
        }

        contributorsHeaderView = activity.getLayoutInflater().inflate(R.layout.view_head_live_contributors, null);
        // With the list's own header and this one in place, data rows start at position 2, which
        // onItemClick relies on.
        if (contributorsListView.getHeaderViewsCount() == 1) {
            contributorsListView.addHeaderView(contributorsHeaderView);
        }
        rankOneView = contributorsHeaderView.findViewById(R.id.rl_contributors_one);
        rankTwoView = contributorsHeaderView.findViewById(R.id.rl_contributors_two);
        rankThreeView = contributorsHeaderView.findViewById(R.id.rl_contributors_three);
        rankOneFace = (CircularImageView) contributorsHeaderView.findViewById(R.id.iv_contributors_user_face_one);
        rankTwoFace = (CircularImageView) contributorsHeaderView.findViewById(R.id.iv_contributors_user_face_two);
        rankThreeFace = (CircularImageView) contributorsHeaderView.findViewById(R.id.iv_contributors_user_face_three);
        rankOneName = (TextView) contributorsHeaderView.findViewById(R.id.tv_contributors_user_name_one);
        rankTwoName = (TextView) contributorsHeaderView.findViewById(R.id.tv_contributors_user_name_two);
        rankThreeName = (TextView) contributorsHeaderView.findViewById(R.id.tv_contributors_user_name_three);
        rankOneNumber = (TextView) contributorsHeaderView.findViewById(R.id.tv_contributors_number_one);
        rankTwoNumber = (TextView) contributorsHeaderView.findViewById(R.id.tv_contributors_number_two);
        rankThreeNumber = (TextView) contributorsHeaderView.findViewById(R.id.tv_contributors_number_three);

        // Each name and number is capped at 28% of the screen width; on a 1080-pixel screen that
        // is 302 pixels.
        rankOneName.setMaxWidth((int) (UiUtil.getScreenWidth() * 0.28));
        rankTwoName.setMaxWidth((int) (UiUtil.getScreenWidth() * 0.28));
        rankThreeName.setMaxWidth((int) (UiUtil.getScreenWidth() * 0.28));
        rankOneNumber.setMaxWidth((int) (UiUtil.getScreenWidth() * 0.28));
        rankTwoNumber.setMaxWidth((int) (UiUtil.getScreenWidth() * 0.28));
        rankThreeNumber.setMaxWidth((int) (UiUtil.getScreenWidth() * 0.28));
    }

    /**
     * Resets all three podium slots to the placeholder with empty texts, then fills one slot for
     * each of the first three users. With two users, slots one and two are filled and slot three
     * keeps the placeholder.
     */
    private void bindTopContributors(List<User> users) {
        rankOneFace.setDefaultImageResId(R.drawable.live_contributors_shafa);
        rankTwoFace.setDefaultImageResId(R.drawable.live_contributors_shafa);
        rankThreeFace.setDefaultImageResId(R.drawable.live_contributors_shafa);
        rankOneName.setText("");
        rankTwoName.setText("");
        rankThreeName.setText("");
        rankOneNumber.setText("");
        rankTwoNumber.setText("");
        rankThreeNumber.setText("");

        if (users != null) {
            if (users.size() > 0) {
                rankTwoFace.setImageResource(R.drawable.live_contributors_shafa);
                rankThreeFace.setImageResource(R.drawable.live_contributors_shafa);
                // An avatar of "0" shows the local default picture instead of loading face_s;
                // other values load face_s with the placeholder shown on error.
                if ("0".equals(users.get(0).avatar)) {

                    rankOneFace.setDefaultImageResId(R.drawable.default_ovaled);
                    rankOneFace.setImageResource(R.drawable.default_ovaled);
                } else {
                    rankOneFace.setErrorImageResId(R.drawable.live_contributors_shafa);
                    rankOneFace.setImageUrl(users.get(0).face_s, VideoApplication.getInstance().getImageLoader());
                }
                rankOneFace.setTag(users.get(0));
                rankOneFace.setOnClickListener(this);
                rankOneName.setText(users.get(0).nickname);
                rankOneNumber.setText("贡献:" + users.get(0).contribution);
            }
            if (users.size() > 1) {
                rankThreeFace.setImageResource(R.drawable.live_contributors_shafa);
                if ("0".equals(users.get(1).avatar)) {

                    rankTwoFace.setDefaultImageResId(R.drawable.default_ovaled);
                    rankTwoFace.setImageResource(R.drawable.default_ovaled);
                } else {
                    rankTwoFace.setErrorImageResId(R.drawable.live_contributors_shafa);
                    rankTwoFace.setImageUrl(users.get(1).face_s, VideoApplication.getInstance().getImageLoader());
                }
                rankTwoFace.setTag(users.get(1));
                rankTwoFace.setOnClickListener(this);
                rankTwoName.setText(users.get(1).nickname);
                rankTwoNumber.setText("贡献:" + users.get(1).contribution);
            }
            // The third slot sets the image before the default id, in the opposite order to slots
            // one and two.
            if (users.size() > 2) {
                if ("0".equals(users.get(2).avatar)) {
                    rankThreeFace.setImageResource(R.drawable.default_ovaled);
                    rankThreeFace.setDefaultImageResId(R.drawable.default_ovaled);
                } else {
                    rankThreeFace.setErrorImageResId(R.drawable.live_contributors_shafa);
                    rankThreeFace.setImageUrl(users.get(2).face_s, VideoApplication.getInstance().getImageLoader());
                }
                rankThreeFace.setTag(users.get(2));
                rankThreeFace.setOnClickListener(this);
                rankThreeName.setText(users.get(2).nickname);
                rankThreeNumber.setText("贡献:" + users.get(2).contribution);
            }
        }
    }

    /**
     * Loads the list for the selected tab. The live tab fetches one list in a single call; the
     * all-time tab pages by pageSize, replacing on page 0 and appending after. Both show the
     * matching empty view when nothing is listed or the request fails.
     */
    private void loadContributors() {
        if (liveContributorsTab.isSelected()) {
            // Every live load starts from the first page, which also resets paging for the
            // all-time tab.
            contributorsPage = 0;
            ContributorsBillboardResponse.getLiveRoomContributors(liveView.getRoom().room, new SimpleRequestListener() {
                @Override
                public void onResponse(Object response) {
                    super.onResponse(response);
                    contributorsRefreshList.onRefreshComplete();
                    ContributorsBillboardResponse r = (ContributorsBillboardResponse) response;
                    if (!"0".equalsIgnoreCase(r.error)) {
                        ToastUtil.showReusableToast(activity, r.errmsg);
                    } else {
                        bindTopContributors(r.result.user);
                        contributorsAdapter.setUsers(r.result.user);

                        // Empty is judged on the adapter's users after setUsers, so it matches
                        // what the list now shows.
                        if (r.result.user.size() == 0 && contributorsAdapter.users.size() == 0) {
                            noResultContainer.setVisibility(View.VISIBLE);
                            noResultAllView.setVisibility(View.GONE);
                            noResultLiveView.setVisibility(View.VISIBLE);
                        } else {
                            noResultContainer.setVisibility(View.GONE);
                            noResultAllView.setVisibility(View.GONE);
                            noResultLiveView.setVisibility(View.GONE);
                        }
                    }
                }

                @Override
                public void onErrorResponse(VolleyError error) {
                    super.onErrorResponse(error);
                    contributorsRefreshList.onRefreshComplete();
                    noResultContainer.setVisibility(View.VISIBLE);
                    noResultAllView.setVisibility(View.GONE);
                    noResultLiveView.setVisibility(View.VISIBLE);
                }
            });
        } else if (allContributorsTab.isSelected()) {
            // Example: first all-time load uses page 0, replaces the list and the podium, and
            // moves to page 1; a pull-up then fetches page 1 and appends, moving to page 2.
            ContributorsBillboardResponse.getAllContributors(liveView.getRoom().publisher.uid, contributorsPage, pageSize,
                    new SimpleRequestListener() {
                        @Override
                        public void onResponse(Object response) {
                            super.onResponse(response);
                            contributorsRefreshList.onRefreshComplete();
                            ContributorsBillboardResponse r = (ContributorsBillboardResponse) response;
                            if (!"0".equalsIgnoreCase(r.error)) {
                                ToastUtil.showReusableToast(activity, r.errmsg);
                            } else {
                                // Only the first page updates the podium; later pages just extend
                                // the list.
                                if (contributorsPage == 0) {
                                    bindTopContributors(r.result.user);
                                    contributorsAdapter.setUsers(r.result.user);
                                } else {
                                    contributorsAdapter.appendUsers(r.result.user);
                                }
                                // The page advances only on a successful response, so a failed
                                // pull-up asks for the same page again.
                                contributorsPage++;

                                if (r.result.user.size() == 0 && contributorsAdapter.allUsers.size() == 0) {
                                    noResultContainer.setVisibility(View.VISIBLE);
                                    noResultLiveView.setVisibility(View.GONE);
                                    noResultAllView.setVisibility(View.VISIBLE);
                                } else {
                                    noResultContainer.setVisibility(View.GONE);
                                    noResultAllView.setVisibility(View.GONE);
                                    noResultLiveView.setVisibility(View.GONE);
                                }
                            }
                        }

                        @Override
                        public void onErrorResponse(VolleyError error) {
                            super.onErrorResponse(error);
                            contributorsRefreshList.onRefreshComplete();
                            noResultContainer.setVisibility(View.VISIBLE);
                            noResultLiveView.setVisibility(View.GONE);
                            noResultAllView.setVisibility(View.VISIBLE);
                        }
                    });
        }
    }

    /**
     * Pull-down is not enabled, so this only ends any refresh state.
     */
    @Override
    public void onPullDownToRefresh() {
        contributorsRefreshList.onRefreshComplete();
    }

    @Override
    public void onPullUpToRefresh() {
        loadContributors();
    }

    /**
     * Opens the profile of the tapped user. In the contributors list positions 0 and 1 are
     * headers, so position 2 maps to adapter index 0; in either viewer list the position is the
     * adapter index.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        if (parent.equals(contributorsListView)) {
            User user = null;
            // Header taps leave user null and do nothing.
            if (position > 1) {
                user = contributorsAdapter.users.get(position - 2);
            }
            if (user != null) {
                contributorsPopup.dismiss();
                openUserPanel(user);
            }
        } else if (parent.equals(horizontalUserList) || parent.equals(centerUserList)) {
            // Both the top and center lists share userListAdapter, so the same lookup serves both.
            User user = userListAdapter.users.get(position);
            if (user != null) {
                openUserPanel(user);
            }
        }
    }


    /**
     * Profile-popup follow changes matter here only when the user is the publisher, whose top-left
     * background is then redrawn.
     */
    @Override
    public void onFollowChanged(User user) {
        if (liveView.getRoom().publisher.uid.equals(user.uid)) {
            updateTopLift(user.isfollowed);
        }
    }

    @Override
    public void onMessageRequested(String userName) {
        pendingText = "@" + userName + " ";
        showChatInput();
    }

    /**
     * Opening a chat from a profile sets fromReply, so closing it does not bring up the sixin
     * manager.
     */
    @Override
    public void onPrivateMessage(User user) {
        fromReply = true;
        openChat(user, new Family());
    }

    /**
     * Same reuse rule as the room gift button, but the receiver is the chosen user while the room
     * and publisher uid stay those of the current room.
     */
    @Override
    public void onSendGift(User user) {
        toolbarLayout.setVisibility(View.VISIBLE);
        if (giftDialog == null) {
            giftDialog = new GiftDialog(activity, user, liveView.getRoom().room, liveView.getRoom().publisher.uid);
        } else {
            giftDialog.updateReceiver(user, liveView.getRoom().room, liveView.getRoom().publisher.uid);
        }
        giftDialog.show();
    }

    /**
     * Same steps as the show-input click case.
     */
    public void showChatInput() {
        UiUtil.toggleSoftKeyboard(VideoApplication.getContext());
        setInputVisible(true);
    }


    /**
     * Reacts to MessageCenter broadcasts: a new letter redraws the badge and the manager and
     * reloads the open chat; the three gift actions add, confirm or fail the last gift in the open
     * chat by the dialog's sendKey.
     */
    public class SiXinBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Action names are compared ignoring case; the else-if below tests the same action as
            // the if, so only the first branch can run for it.
            if ("action_letter_messsage".equalsIgnoreCase(action)) {
                updateSixinBadge();
                refreshSixinManager();
                if (userChatPopup != null && userChatPopup.isShowing()) {
                    loadUserChat();
                }
            } else if ("action_letter_messsage".equalsIgnoreCase(action)) {

            }
            // Two beans for the sent gift, the same except for the twelfth argument: "1" in the
            // one stored through the binder and "0" in the one shown in the list.
            if ("action_letter_messsage_send_gift_start".equalsIgnoreCase(action)) {
                if (sixinGiftDialog != null) {
                    SixinBean simpleBean = new SixinBean(sixinGiftDialog.sendKey, "personal", "gift", "0",
                            "送了一个" + sixinGiftDialog.lastGift.name, chatUser.uid, chatUser.nickname, chatUser.face_s,
                            chatUser.isfollowed ? "1" : "0", "" + VideoApplication.getCurrentTimeMillis(), "1", "1", "1", sixinGiftDialog.lastGift.id, sixinGiftDialog.lastGift.name, sixinGiftDialog.lastGift.image, sixinGiftDialog.lastGift.price,
                            "", "", "", "", "");

                    SixinBean adapterBean = new SixinBean(sixinGiftDialog.sendKey, "personal", "gift", "0",
                            "送了一个" + sixinGiftDialog.lastGift.name, chatUser.uid, chatUser.nickname, chatUser.face_s,
                            chatUser.isfollowed ? "1" : "0", "" + VideoApplication.getCurrentTimeMillis(), "1", "0", "1", sixinGiftDialog.lastGift.id, sixinGiftDialog.lastGift.name, sixinGiftDialog.lastGift.image, sixinGiftDialog.lastGift.price,
                            "", "", "", "", "");

                    // Needs an open chat, since the beans come from chatUser and are added to the
                    // chat's list.
                    sixinMessageAdapter.addItemBean(adapterBean);
                    messageCenterBinder.setSiXinBean(simpleBean, true);
                    messageListView.setSelection(messageListView.getBottom());
                }
            }
            // Success and error mark the stored bean with "0" or "1" through
            // updataSiXinBean_failure using the same sendKey, then redraw the list.
            if ("action_letter_messsage_send_gift_succeed".equalsIgnoreCase(action)) {
                if (sixinGiftDialog != null) {
                    messageCenterBinder.updataSiXinBean_failure(sixinGiftDialog.sendKey, "0");
                    sixinMessageAdapter.notifyDataSetChanged();
                    messageListView.setSelection(messageListView.getBottom());
                }
            }
            if ("action_letter_messsage_send_gift_error".equalsIgnoreCase(action)) {
                if (sixinGiftDialog != null) {
                    messageCenterBinder.updataSiXinBean_failure(sixinGiftDialog.sendKey, "1");
                    sixinMessageAdapter.notifyDataSetChanged();
                    messageListView.setSelection(messageListView.getBottom());
                }
            }
        }
    }

    /**
     * 初始化私信广播
     */
    public void registerSixinReceiver() {
        // Makes a new receiver each call; unregisterSixinReceiver drops it and sets the field back
        // to null.
        sixinReceiver = new SiXinBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter();
        // Highest priority goes to the filter; the four actions below are the ones the receiver
        // handles.
        intentFilter.setPriority(Integer.MAX_VALUE);
        intentFilter.addAction("action_letter_messsage");//发送私信或家族私信action
        intentFilter.addAction("action_letter_messsage_send_gift_start");//发送 发送礼物私信或家族私信action 开始
        intentFilter.addAction("action_letter_messsage_send_gift_succeed");//成功
        intentFilter.addAction("action_letter_messsage_send_gift_error");//失败
        activity.registerReceiver(sixinReceiver, intentFilter);
    }

    /**
     * 更新底部 Barbage 邮箱小图标 状态
     */
    private void updateSixinBadge() {
        // Sets the role's mailbox icons to no-new first, then to new if any personal letter has
        // isread "0"; without a binder the no-new icon stays.
        if (!isAudience) {
            ((ImageView) activity.findViewById(R.id.iv_live_sixin_publisher)).setImageResource(R.drawable.sixin_live_no_newmessage_fang);
            ((ImageView) activity.findViewById(R.id.iv_live_sixin_publisher_hudong)).setImageResource(R.drawable.sixin_live_no_newmessage_fang);
        } else {
            ((ImageView) activity.findViewById(R.id.iv_live_sixin_people)).setImageResource(R.drawable.sixin_live_no_newmessage_fang);
        }
        // Only the per-user lists from getUserSiXinList are scanned, so the badge follows personal
        // letters.
        if (messageCenterBinder != null) {
            List<UserSiXinMessageBean> allUserSixin = messageCenterBinder.getUserSiXinList();
            if (allUserSixin != null) {
                for (int j = 0; j < allUserSixin.size(); j++) {
                    for (int i = 0; i < allUserSixin.get(j).getSiXinMessageList().size(); i++) {
                        // The scan keeps going after the first unread letter and sets the same
                        // icon again; the result is the same.
                        if ("0".equals(allUserSixin.get(j).getSiXinMessageList().get(i).isread)) {
                            if (!isAudience) {
                                ((ImageView) activity.findViewById(R.id.iv_live_sixin_publisher)).setImageResource(R.drawable.sixin_live_newmessage_fang);
                                ((ImageView) activity.findViewById(R.id.iv_live_sixin_publisher_hudong)).setImageResource(R.drawable.sixin_live_newmessage_fang);
                            } else {
                                ((ImageView) activity.findViewById(R.id.iv_live_sixin_people)).setImageResource(R.drawable.sixin_live_newmessage_fang);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * 注销私信广播
     */
    public void unregisterSixinReceiver() {
        // Safe to call twice, since the second call finds the field null.
        if (sixinReceiver != null) {
            activity.unregisterReceiver(sixinReceiver);
            sixinReceiver = null;
        }
    }

    /**
     * 打开私信箱PopuWindow
     */
    private void openSixinManager() {
        // Rebuilds the manager popup on every opening, keeping only the inflated view. Clearing
        // fromReply makes chats opened from here come back to the manager when closed.
        fromReply = false;
        UiUtil.hideKeyboard(activity);
        if (sixinManagerPopup != null) {
            sixinManagerPopup.dismiss();
            sixinManagerPopup = null;
        }
        // The view is inflated once and reused, so its child views and pager keep their wiring
        // between openings.
        if (sixinManagerView == null) {
            sixinManagerView = LayoutInflater.from(activity).inflate(R.layout.popup_window_live_chat_sixin_user_manager, null);
        }
        // Half the screen height, anchored to the bottom centre of the root panel.
        sixinManagerPopup = new PopupWindow(sixinManagerView, ViewGroup.LayoutParams.MATCH_PARENT, UiUtil.getScreenHeight() / 2, true);
        sixinManagerPopup.setAnimationStyle(R.style.take_photo_anim);
        sixinManagerPopup.setBackgroundDrawable(new ColorDrawable());
        sixinManagerPopup.showAtLocation((View) activity.findViewById(R.id.row_item_panel), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        // Init creates the pager adapter that refreshSixinManager updates, so it must run first.
        initSixinManager();
        refreshSixinManager();
    }

    /**
     * 初始化私信箱PopuWindow tabView pageView
     */
    private void initSixinManager() {
        // Wires the manager's back and ignore-all buttons, redraws the badge on dismiss, and
        // builds a new pager adapter with the followed and unfollowed tabs from the binder's
        // lists, or empty lists if the binder is not connected.
        sixinManagerView.findViewById(R.id.live_chat_sixin_head_back).setOnClickListener(this);
        sixinManagerView.findViewById(R.id.tv_live_chat_ignore).setOnClickListener(this);//忽略所有信
        // Closing the manager is when the badge is redrawn, after any reads done inside it.
        sixinManagerPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                updateSixinBadge();
            }
        });

        sixinIndicator = (MyTabPageIndicator) sixinManagerView.findViewById(R.id.live_chat_indicator_sixin);
        sixinPager = (ViewPager) sixinManagerView.findViewById(R.id.live_chat_pager_sixin);

        // Without a binder the tabs start empty; onServiceConnected refreshes them once it
        // connects while the popup is showing.
        if (messageCenterBinder != null) {
            userSixinList = messageCenterBinder.getUserSiXinList();
            allSixinList = messageCenterBinder.getAllSiXinBeanList();
        } else {
            userSixinList = new ArrayList<UserSiXinMessageBean>();
            allSixinList = new ArrayList<SixinBean>();
        }
        sixinUserAdapter = new LiveChatSiXinUserAllAdapter(activity, this, new String[]{"已关注", "未关注"}, userSixinList, allSixinList);
        // Both tabs stay alive off screen, one page limit per title.
        sixinPager.setOffscreenPageLimit(sixinUserAdapter.titles.length);
        sixinPager.setAdapter(sixinUserAdapter);
        sixinPager.setCurrentItem(currentPagerPage);

        sixinIndicator.setViewPager(sixinPager);
        sixinIndicator.setCurrentItem(currentPagerPage);
        // Tracks the shown tab in currentPagerPage so row callbacks read the right list and the
        // next opening restores it.
        sixinIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int index) {
                currentPagerPage = index;
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }
        });

    }

    /**
     * 更新私信箱TabView，PageView
     */
    public void refreshSixinManager() {
        // Reloads both lists from the binder into the existing adapter, but only while the manager
        // popup is showing; otherwise it does nothing. Without a binder it pushes the lists it
        // already holds.
        if (sixinManagerPopup != null) {
            if (sixinManagerPopup.isShowing()) {
                if (messageCenterBinder != null) {
                    userSixinList = messageCenterBinder.getUserSiXinList();
                    allSixinList = messageCenterBinder.getAllSiXinBeanList();
                }
                sixinUserAdapter.updateData(userSixinList, allSixinList);
            }
        }
    }

    /**
     * 加载与指定用户私信
     */
    public void loadUserChat() {
        // Rebuilds the open chat's list from stored letters and marks them read; without a binder
        // nothing changes. Needs chatUser, chatFamily and the adapter from openChat.
        if (messageCenterBinder != null) {

            // Family mode is chosen by a user uid of "0" with a family id other than "0"; anything
            // else is loaded as a personal chat.
            if ("0".equals(chatUser.uid) && !"0".equals(chatFamily.id)) {
                List<SixinBean> sxList = messageCenterBinder.getAllSiXinBeanList();
                if (sxList == null) {
                    sxList = new ArrayList<SixinBean>();
                }
                sixinMessageAdapter.clearItem();
                familyMessages = new ArrayList<SixinBean>();
                // Keeps family-type letters whose reserve1 equals the open family's id.
                List<SixinBean> list = SixinFilterUtils.filterUserMsgType(sxList, new String[]{"family"});
                for (int i = 0; i < list.size(); i++) {
                    if (chatFamily.id.equals(list.get(i).reserve1)) {
                        familyMessages.add(list.get(i));
                    }
                }
                // Reversed so the list order is flipped before separators go in.
                Collections.reverse(familyMessages);
                // Puts a separator bean before the first letter and before any letter more than 20
                // * 60 = 1200 timestamp units after the previous one. Timestamps 100, 1500, 1600
                // give separator, 100, separator, 1500, 1600.
                for (int i = 0; i < familyMessages.size(); i++) {
                    if (i == 0) {
                        SixinBean timeBean = new SixinBean();
                        timeBean.time = familyMessages.get(0).timestamp;
                        familyMessages.add(0, timeBean);
                        i++;
                    } else {
                        long otherTime = Long.parseLong(familyMessages.get(i - 1).timestamp);
                        long selTime = Long.parseLong(familyMessages.get(i).timestamp);
                        // After an insert the index skips past the separator and the letter, so
                        // the next compare is always between two real letters.
                        if (selTime - otherTime > 20 * 60) {
                            SixinBean timeBean = new SixinBean();
                            timeBean.time = familyMessages.get(i).timestamp;
                            familyMessages.add(i, timeBean);
                            i++;
                        }
                    }
                }
                sixinMessageAdapter.addItem(familyMessages);
                messageListView.setSelection(messageListView.getBottom());
                messageCenterBinder.updataSiXinFamily_isread(chatFamily.id, "1");
            } else {
                // Personal and system letters both show in a user chat.
                List<UserSiXinMessageBean> list = SixinFilterUtils.filterAllUserMsgType(messageCenterBinder.getUserSiXinList(), new String[]{"personal", "system"});
                sixinMessageAdapter.clearItem();
                userChatMessages = new ArrayList<SixinBean>();
                for (int i = 0; i < list.size(); i++) {
                    if (chatUser.uid.equals(list.get(i).uid)) {
                        userChatMessages.addAll(list.get(i).getSiXinMessageList());
                        // Reversal happens inside the match, before separators are added for this
                        // user's letters.
                        Collections.reverse(userChatMessages);
                        // Takes the follow flag from the first letter whose peer_id is the chat
                        // user, then ends the loop by setting j to the size.
                        for (int j = 0; j < list.get(i).getSiXinMessageList().size(); j++) {
                            if (chatUser.uid.equals(list.get(i).getSiXinMessageList().get(j).peer_id)) {
                                chatUser.isfollowed = "1".equals(list.get(i).getSiXinMessageList().get(j).peer_followed);
                                j = list.get(i).getSiXinMessageList().size();
                            }
                        }

                        // Same separator rule as the family branch, with a 1 * 60 = 60 unit gap:
                        // 100 then 170 gets a separator, 100 then 150 does not.
                        for (int k = 0; k < userChatMessages.size(); k++) {
                            if (k == 0) {
                                SixinBean timeBean = new SixinBean();
                                timeBean.time = userChatMessages.get(0).timestamp;
                                userChatMessages.add(0, timeBean);
                                k++;
                            } else {
                                long otherTime = Long.parseLong(userChatMessages.get(k - 1).timestamp);
                                long selTime = Long.parseLong(userChatMessages.get(k).timestamp);
                                // Timestamps are parsed with Long.parseLong, so a letter whose
                                // timestamp is not a number throws here.
                                if (selTime - otherTime > 1 * 60) {
                                    SixinBean timeBean = new SixinBean();
                                    timeBean.time = userChatMessages.get(k).timestamp;
                                    userChatMessages.add(k, timeBean);
                                    k++;
                                }
                            }
                        }
                        sixinMessageAdapter.addItem(userChatMessages);
                        messageListView.setSelection(messageListView.getBottom());
                    }
                }
                messageCenterBinder.updataSiXinUser_isread(chatUser.uid, "1");//我进去这个用户 之前的没有读过的帖都会被置为已读 一波 ~
            }
        }
    }

    /**
     * Shows one conversation full screen: a personal chat for a user with a real uid, or a family
     * chat for a User with uid "0" plus the Family. Sets chatUser and chatFamily first because the
     * view setup, loading and every send path read them.
     */
    public void openChat(User user, Family family) {
        chatUser = user;
        chatFamily = family;

        if (sixinManagerPopup != null) {
            sixinManagerPopup.dismiss();
        }
        // The sixin manager is closed first; its own dismiss listener then redraws the badge.
        if (user != null) {
            if (userChatPopup != null) {
                userChatPopup.dismiss();
                userChatPopup = null;
            }
            if (userChatView == null) {
                userChatView = LayoutInflater.from(activity).inflate(R.layout.live_chat_sixin_userchat, null);
            }
            userChatPopup = new PopupWindow(userChatView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Boolean.TRUE);
            userChatPopup.setBackgroundDrawable(new ColorDrawable());
            userChatPopup.setAnimationStyle(R.style.take_photo_anim);
            userChatPopup.showAtLocation((View) activity.findViewById(R.id.row_item_panel), Gravity.BOTTOM, 0, 0);
            // On close the chat input loses focus and, unless the chat came from a profile reply,
            // the sixin manager opens again.
            userChatPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    if (userChatInput != null) {
                        userChatInput.setFocusable(Boolean.FALSE);
                        userChatInput.setFocusableInTouchMode(Boolean.FALSE);
                    }
                    // Closing a chat that came from the manager reopens it with fresh data through
                    // openSixinManager.
                    if (!fromReply) {
                        openSixinManager();
                    }
                }
            });
            // Order matters: initChatView makes the adapter and list view that loadUserChat fills.
            initChatView(user, family);
            onChatViewReady(user, family);
            loadUserChat();
        }

    }

    /**
     * Wires the reused chat view for this peer: send and more-function buttons, the emoji toggle,
     * the text filter and focus rules, and the message list. Tags on the buttons are 0 for a
     * personal chat and 1 for a valid family chat; the IME handler captures user and family from
     * this call.
     */
    private void initChatView(User user, Family family) {

        // For uid "1000000" the send row is hidden.
        if ("1000000".equals(user.uid)) {
            userChatView.findViewById(R.id.playmusic_send_message).setVisibility(View.GONE);
        } else {
            userChatView.findViewById(R.id.playmusic_send_message).setVisibility(View.VISIBLE);
        }
        ImageView chatSendBut = (ImageView) userChatView.findViewById(R.id.iv_send_btn);
        chatSendBut.setOnClickListener(this);
        moreFunctionButton = (ImageView) userChatView.findViewById(R.id.iv_more_function);
        moreFunctionButton.setOnClickListener(this);
        // A family chat needs a family id that is neither empty nor "0"; otherwise no tag is set.
        if (!"0".equals(user.uid)) {
            chatSendBut.setTag(0);
        } else {
            if (family != null && !TextUtils.isEmpty(family.id) && !"0".equals(family.id)) {
                chatSendBut.setTag(1);
            }
        }

        emotionLayout = (LinearLayout) userChatView.findViewById(R.id.emotion_grid_layout);

        userChatInput = (EditText) userChatView.findViewById(R.id.ed_chat_input);
        // Shows the send button while there is text and the more-function button while the input
        // is empty.
        userChatInput.addTextChangedListener(new TextWatcher() {
            private CharSequence temp;

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                temp = s;
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // temp is the text seen by the last onTextChanged, which runs before
                // afterTextChanged for the same edit.
                if (temp.length() > 0) {
                    moreFunctionButton.setVisibility(View.GONE);
                    chatSendBut.setVisibility(View.VISIBLE);
                } else {
                    moreFunctionButton.setVisibility(View.VISIBLE);
                    chatSendBut.setVisibility(View.GONE);
                }
            }
        });
        userChatInput.setFocusable(true);
        userChatInput.setFocusableInTouchMode(true);
        userChatInput.setOnClickListener(this);

        InputFilter[] filters = new InputFilter[]{new InputFilter.LengthFilter(280) {
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                // Counts the text already in the field, less the span being replaced, plus the
                // incoming text with StringUtil.getCharacterNum and rejects the insertion if the
                // total passes 280. The whole insertion is dropped, not trimmed to fit: with 270
                // counted in the field and 20 pasted, 270 + 20 - 280 = 10 > 0, so nothing is
                // inserted. The toast speaks of 140 characters while the limit checked is 280
                // counted units.
                int rstlt = StringUtil.getCharacterNum(dest.toString())
                        - StringUtil.getCharacterNum(dest.subSequence(dstart, dend).toString())
                        + StringUtil.getCharacterNum(source.toString()) - 280;
                if (rstlt > 0) {
                    ToastHelper.showToast(activity, "最多输入140个字");
                    source = "";
                }
                return source;
            }
        }};
        userChatInput.setFilters(filters);
        // Gaining focus closes any emoji or more-function panel, restores the emoji icon, scrolls
        // to the bottom after 500 ms and toggles the keyboard.
        userChatInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    if (emotionLayout != null && emotionLayout.getVisibility() == View.VISIBLE) {
                        emotionLayout.setVisibility(View.GONE);
                        emotionLayout.removeAllViews();
                    }
                    if (emojiToggleButton != null) {
                        emojiToggleButton.setImageResource(R.drawable.sixin_emoj_icon);
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                messageListView.setSelection(messageListView.getBottom());
                            }
                        }, 500);
                    }
                    UiUtil.toggleSoftKeyboard(VideoApplication.getContext());
                }
            }
        });

        // Routes the IME send action by the captured peer: a real uid sends a personal text, a uid
        // of "0" with a valid family sends a family text.
        userChatInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    if (!"0".equals(user.uid)) {
                        if (messageCenterBinder != null) {
                            sendTextMessage(messageCenterBinder);
                        }
                    } else {
                        if (family != null && !TextUtils.isEmpty(family.id) && !"0".equals(family.id)) {
                            if (messageCenterBinder != null) {
                                sendFamilyMessage(messageCenterBinder);
                            }
                        }
                    }
                }
                return true;
            }
        });
        emojiToggleButton = (ImageView) userChatView.findViewById(R.id.iv_emojicon_sixin_message);
        emojiToggleButton.setOnClickListener(this);
        // Same 0 or 1 tagging as the send button, read by the emoji and more-function click cases.
        if (!"0".equals(user.uid)) {
            moreFunctionButton.setTag(0);
            emojiToggleButton.setTag(0);
        } else {
            if (family != null && !TextUtils.isEmpty(family.id) && !"0".equals(family.id)) {
                moreFunctionButton.setTag(1);
                emojiToggleButton.setTag(1);
            }
        }
        messageListView = (ListView) userChatView.findViewById(R.id.lv_message);
        messageListView.setSelector(android.R.color.transparent);
        userChatView.findViewById(R.id.ll_activity_sixin_userchat_parent).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (userChatPopup != null) {
                    userChatPopup.dismiss();
                }
            }
        });


        sixinMessageAdapter = new SiXinMessageAdapter((FragmentActivity) activity);
        messageListView.setAdapter(sixinMessageAdapter);
        messageListView.setSelection(messageListView.getBottom());


        // Any touch on the list hides the keyboard; returning false lets the list still scroll and
        // take clicks.
        messageListView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                //隐藏软键盘
                UiUtil.hideSoftKeyboard(activity, userChatInput);
                return false;
            }
        });
        messageListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (userChatPopup != null) {
                    userChatPopup.dismiss();
                }
            }
        });

        // SimpleSixinMessage.enabled decides whether the input and all three buttons work; when
        // off, the hint shows the minimum level from SimpleSixinMessage.minlevel.
        if (SimpleSixinMessage.enabled) {
            userChatInput.setTextSize(16);
            userChatInput.setHint("");
            userChatInput.setEnabled(true);
            emojiToggleButton.setEnabled(true);
            moreFunctionButton.setEnabled(true);
            chatSendBut.setEnabled(true);
        } else {
            userChatInput.setTextSize(14);
            userChatInput.setHint("等级达到" + SimpleSixinMessage.minlevel + "级才可以使用私信功能");
            userChatInput.setEnabled(false);
            emojiToggleButton.setEnabled(false);
            moreFunctionButton.setEnabled(false);
            chatSendBut.setEnabled(false);
        }
    }

    /**
     * Does nothing; openChat calls it between initChatView and loadUserChat.
     */
    private void onChatViewReady(User user, Family family) {
    }

    /**
     * Sends the trimmed chat input as a personal text letter to chatUser, shows it in the list,
     * stores it through the binder and clears the input. Needs an active binder; blank input shows
     * the empty-message toast.
     */
    private void sendTextMessage(MessageCenter.MessageCenterBinder messageCenterBinder) {
        // Does nothing at all, not even a toast, when the binder is missing or not active.
        if (userChatInput != null && messageCenterBinder != null && messageCenterBinder.isActive()) {
            if (!TextUtils.isEmpty(userChatInput.getText().toString()) && !TextUtils.isEmpty(userChatInput.getText().toString().trim())) {
                String text = userChatInput.getText().toString().trim();


                // Id is the signed-in uid followed by the current milliseconds, the same scheme as
                // image letters.
                SimpleSixinMessage sixinMessage = new SimpleSixinMessage(SimpleSixinMessage.SimpleType.Message_Ap_Send_Letter);
                sixinMessage.msg_id = AccountManager.getAccount().uid + VideoApplication.getCurrentTimeMillis();
                sixinMessage.touid = chatUser.uid;
                sixinMessage.message_type = "text";
                sixinMessage.content = text;
                messageCenterBinder.sendMessage(sixinMessage);


                // Two beans from the same message: the stored one has "1" and the listed one "0"
                // in the twelfth argument, as in the gift receiver.
                SixinBean simpleBean = new SixinBean(sixinMessage.msg_id, "personal", "text", "0", sixinMessage.content, chatUser.uid, chatUser.nickname, chatUser.face_s,
                        chatUser.isfollowed ? "1" : "0", sixinMessage.timestamp, "1", "1", "1", "", "", "", "", "", "", "", "", "");

                SixinBean tempSiXinBean = new SixinBean(sixinMessage.msg_id, "personal", "text", "0", sixinMessage.content, chatUser.uid, chatUser.nickname, chatUser.face_s,
                        chatUser.isfollowed ? "1" : "0", sixinMessage.timestamp, "1", "0", "1", "", "", "", "", "", "", "", "", "");
                sixinMessageAdapter.addItemBean(tempSiXinBean);
                // Callers pass the messageCenterBinder field itself, so the parameter and
                // this.messageCenterBinder are the same object here.
                this.messageCenterBinder.setSiXinBean(simpleBean, true);

                userChatInput.setText("");
                messageListView.setSelection(messageListView.getBottom());
            } else {
                ToastHelper.showToast(activity, R.string.empty_sms);
            }
        }
    }

    /**
     * Family version of sendTextMessage: the letter is addressed by chatFamily.id, and the beans
     * name the signed-in user as sender with followed "1".
     */
    private void sendFamilyMessage(MessageCenter.MessageCenterBinder messageCenterBinder) {
        if (userChatInput != null && messageCenterBinder != null && messageCenterBinder.isActive()) {
            if (!TextUtils.isEmpty(userChatInput.getText().toString()) && !TextUtils.isEmpty(userChatInput.getText().toString().trim())) {
                String text = userChatInput.getText().toString().trim();


                SimpleSixinMessage sixinMessage = new SimpleSixinMessage(SimpleSixinMessage.SimpleType.Message_Ap_Family_Letter);
                sixinMessage.msg_id = AccountManager.getAccount().uid + VideoApplication.getCurrentTimeMillis();
                sixinMessage.message_type = "text";
                sixinMessage.content = text;
                sixinMessage.fid = chatFamily.id;

                messageCenterBinder.sendMessage(sixinMessage);


                // Family id, name and logo fill the later constructor arguments, as in the family
                // image bean.
                SixinBean simpleBean = new SixinBean(sixinMessage.msg_id, "family", "text", "0", sixinMessage.content, AccountManager.getAccount().uid, AccountManager.getAccount().nickname,
                        AccountManager.getAccount().user.face_s, "1", sixinMessage.timestamp, "1", "1", "1", "", "", "", "", chatFamily.id,
                        chatFamily.name, chatFamily.logo, "", "");

                SixinBean tempSiXinBean = new SixinBean(sixinMessage.msg_id, "family", "text", "0", sixinMessage.content, AccountManager.getAccount().uid, AccountManager.getAccount().nickname,
                        AccountManager.getAccount().user.face_s, "1", sixinMessage.timestamp, "1", "0", "1", "", "", "", "", chatFamily.id,
                        chatFamily.name, chatFamily.logo, "", "");
                sixinMessageAdapter.addItemBean(tempSiXinBean);
                messageCenterBinder.setSiXinBean(simpleBean, true);

                userChatInput.setText("");
                messageListView.setSelection(messageListView.getBottom());
            } else {
                ToastHelper.showToast(activity, R.string.empty_sms);
            }
        }
    }

    /**
     * Shows the ignore and delete popup for one user's conversation and dims the window to 40%
     * until it closes. A null bean shows nothing.
     */
    protected void showMessagePopup(UserSiXinMessageBean messageBean) {
        if (messageBean != null) {
            // The popup and its view are made once and shared with showFamilyMessagePopup.
            if (itemManagerPopup == null) {
                itemManagerView = LayoutInflater.from(activity).inflate(R.layout.popup_window_sixin_user_manager_chat, null);
                itemManagerView.findViewById(R.id.popup_sixin_item_user_parent).setOnClickListener(this);
                itemManagerPopup = new PopupWindow(itemManagerView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Boolean.TRUE);
            }
            // Puts this presenter back as the click listener each time, replacing any family
            // listeners left by showFamilyMessagePopup, and tags both actions with the bean that
            // onClick reads.
            itemManagerView.findViewById(R.id.tv_ignore_message).setOnClickListener(this);
            itemManagerView.findViewById(R.id.tv_delete_message).setOnClickListener(this);
            itemManagerView.findViewById(R.id.tv_ignore_message).setTag(messageBean);
            itemManagerView.findViewById(R.id.tv_delete_message).setTag(messageBean);
            itemManagerPopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // Dim first, then set a dismiss listener that restores full alpha, so every way of
            // closing ends undimmed.
            setWindowAlpha(0.4f);
            itemManagerPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    setWindowAlpha(1);
                }
            });
            itemManagerPopup.setAnimationStyle(R.style.take_photo_anim);
            itemManagerPopup.showAtLocation((View) activity.findViewById(R.id.row_item_panel), Gravity.BOTTOM, 0, 0);
        }
    }

    /**
     * Family version of the action popup: the same shared popup and dimming, but ignore and delete
     * act on familyId through their own listeners.
     */
    protected void showFamilyMessagePopup(final String familyId) {
        if (familyId != null) {
            if (itemManagerPopup == null) {
                itemManagerView = LayoutInflater.from(activity).inflate(R.layout.popup_window_sixin_user_manager_chat, null);
                itemManagerView.findViewById(R.id.popup_sixin_item_user_parent).setOnClickListener(this);
                itemManagerPopup = new PopupWindow(itemManagerView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Boolean.TRUE);
            }
            // These listeners replace the ones set for a user item, acting on the family id
            // captured here; showMessagePopup sets the user item's back.
            itemManagerView.findViewById(R.id.tv_ignore_message).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (messageCenterBinder != null) messageCenterBinder.updataSiXinFamily_isread(familyId, "1");
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            refreshSixinManager();
                        }
                    }, 500);
                    if (itemManagerPopup != null) {
                        itemManagerPopup.dismiss();
                    }
                }
            });
            itemManagerView.findViewById(R.id.tv_delete_message).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (messageCenterBinder != null) messageCenterBinder.deleteSiXinFamily(familyId);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            refreshSixinManager();
                            // After a family delete the pager adapter also drops its family
                            // header, which shifts the followed tab's row positions back by one.
                            sixinUserAdapter.clearFamilyHeader();
                        }
                    }, 500);
                    if (itemManagerPopup != null) {
                        itemManagerPopup.dismiss();
                    }
                }
            });
            itemManagerPopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            setWindowAlpha(0.4f);
            itemManagerPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    setWindowAlpha(1);
                }
            });
            itemManagerPopup.setAnimationStyle(R.style.take_photo_anim);
            itemManagerPopup.showAtLocation((View) activity.findViewById(R.id.row_item_panel), Gravity.BOTTOM, 0, 0);
        }
    }

    /**
     * 窗口透明度
     *
     * @param alpha
     */
    public void setWindowAlpha(float alpha) {
        // Sets the alpha of the whole activity window: 0.4 dims everything behind the action popup
        // and 1 restores it.
        WindowManager.LayoutParams params = activity.getWindow().getAttributes();
        params.alpha = alpha;
        activity.getWindow().setAttributes(params);
    }

    /**
     * Toggles between the emoji grid and the keyboard in the chat. Opening hides the keyboard,
     * switches the icon and fills the emotion layout with a new EmojiPanel; closing goes through
     * switchToKeyboard with the given chat type.
     */
    private void toggleEmoji(final boolean personal) {
        if (emotionLayout != null) {
            EmojiManager.getInstance();
            if (emotionLayout.getVisibility() == View.GONE) {
                UiUtil.hideSoftKeyboard(activity, userChatInput);

                emotionLayout.setVisibility(View.VISIBLE);
                emojiToggleButton.setImageResource(R.drawable.sixin_jianpan_icon);

                final List<String> list = Arrays.asList(EmojiManager.emojiNames);

                final EmojiPanel panel = new EmojiPanel(activity, list, false);
                View content = panel.createView(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {
                        // Finds the tapped name's index in emojiNames and inserts the matching
                        // image span at the cursor; an index outside emojiResIds inserts nothing.
                        int index = list.indexOf(parent.getAdapter().getItem(position));
                        if (index >= 0 && index < EmojiManager.emojiResIds.length) {
                            CharSequence cs = EmojiManager.getInstance().toSpannable(EmojiManager.emojiResIds[index], activity);
                            if (userChatInput != null) {
                                Editable editable = userChatInput.getText();
                                editable.insert(userChatInput.getSelectionStart(), cs);
                            }
                        }
                    }

                }, userChatInput);
                emotionLayout.addView(content);
            } else {
                switchToKeyboard(personal);
            }
        }

    }

    /**
     * Gives the input focus, replaces its IME handler with one that sends a personal or family
     * text by the given flag, toggles the keyboard and clears the emotion layout.
     */
    private void switchToKeyboard(final boolean personal) {
        userChatInput.setFocusable(true);
        userChatInput.requestFocus();
        userChatInput.setFocusableInTouchMode(true);

        // This handler replaces the one from initChatView until the next openChat sets it again.
        userChatInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    if (personal) {
                        if (messageCenterBinder != null) {
                            sendTextMessage(messageCenterBinder);
                        }
                    } else {
                        if (messageCenterBinder != null) {
                            sendFamilyMessage(messageCenterBinder);
                        }
                    }
                }
                return true;
            }
        });
        UiUtil.toggleSoftKeyboard(VideoApplication.getContext());
        emotionLayout.setVisibility(View.GONE);
        emotionLayout.removeAllViews();
        if (emojiToggleButton != null) {
            emojiToggleButton.setImageResource(R.drawable.sixin_emoj_icon);
        }
    }

    /**
     * Holds the MessageCenter binder while bound; every sixin read and send checks it for null.
     */
    public ServiceConnection messageServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            // After a disconnect the send and read paths do nothing until the service connects
            // again.
            messageCenterBinder = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            messageCenterBinder = (MessageCenter.MessageCenterBinder) service;
            // Fills the sixin manager if it is already showing; otherwise the refresh does
            // nothing.
            refreshSixinManager();
        }
    };
}
