/*
 * Shows a bottom popup with a user's profile over a room activity, and sends the follow, block,
 * report, private-message, gift and reply actions either to the server or to the host. show()
 * builds the popup, looks up its views, then fills them at once from the given User and again when
 * the server returns fresh data. The public user field is the one shared state: server replies
 * replace it, and follow and block results flip its flags in place. Host activities receive
 * results through UserActionListener and learn of the close through DismissCallback. The popup
 * dims the activity window while it is open.
 */
package cn.gartatia.video.live.room;

import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.gartatia.video.live.R;
import cn.gartatia.video.live.account.AccountManager;
import cn.gartatia.video.live.api.APIKey;
import cn.gartatia.video.live.app.VideoApplication;
import cn.gartatia.video.live.dialog.MyDialogFragment;
import cn.gartatia.video.live.login.SimpleRequestListener;
import cn.gartatia.video.live.model.BaseResponseResult;
import cn.gartatia.video.live.model.BaseResponseUserResult;
import cn.gartatia.video.live.model.User;
import cn.gartatia.video.live.roundimage.CircularImageView;
import cn.gartatia.video.live.util.DialogUtil;
import cn.gartatia.video.live.util.RoomReportUtil;
import cn.gartatia.video.live.util.ToastHelper;
import cn.gartatia.video.live.util.ToastUtil;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.NetworkImageView;

import eu.inmite.android.lib.dialogs.ISimpleDialogListener;

public class UserProfilePopup implements View.OnClickListener{

    /**
     * Every view reads this object. loadUserInfo replaces it with the server's copy, so a listener
     * gets whichever object is current at the time of the callback.
     */
    public User user;

    /**
     * Callbacks for the host. The popup only calls them when a listener has been set.
     */
    public interface UserActionListener {
        void onFollowChanged(User user);

        void onSendGift(User user);

        void onPrivateMessage(User user);

        void onMessageRequested(String mentionName);
    }

    /**
     * Called from the popup's dismiss listener, after the window's alpha has been set back to 1.0.
     */
    public interface DismissCallback {
        void onDismiss2();
    }

    private FragmentActivity activity;
    private View anchorView;
    private UserActionListener listener;
    private DismissCallback dismissCallback;
    private PopupWindow popupWindow;
    private View popupView;
    private CircularImageView userFace;

    private CircularImageView guardFace;

    private TextView userName;
    private ImageView genderIcon;

    private NetworkImageView levelImage;
    private TextView userId;
    private TextView signature;
    private TextView fansCount;
    private TextView attentionCount;
    private TextView giftReceivedCount;
    private TextView giftSentCount;

    public UserProfilePopup(FragmentActivity activity, View anchorView, User user) {
        this.activity = activity;
        this.anchorView = anchorView;
        this.user = user;
    }

    public void setListener(UserActionListener listener) {
        this.listener = listener;
    }

    public void setDismissCallback(DismissCallback dismissCallback) {
        this.dismissCallback = dismissCallback;
    }

    /**
     * Dismissing a popup that is already showing runs its dismiss listener first, which restores
     * alpha and notifies dismissCallback. The order of the three calls matters: bindViews needs
     * popupView from showPopupWindow, and loadUserInfo's refreshViews needs the fields that
     * bindViews sets.
     */
    public void show() {
        if (popupWindow != null) {
            popupWindow.dismiss();
        }

        // With a null user nothing is shown, so the later handlers never see a null user.
        if (user != null) {
            showPopupWindow();
            bindViews();
            loadUserInfo();
        }
    }

    public void dismiss() {
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
    }

    /**
     * popupView and popupWindow are created once and reused on every later show(). Only the
     * animation, the position and the dismiss listener are set again each time.
     */
    private void showPopupWindow() {
        if (popupView == null) {
            popupView = View.inflate(activity, R.layout.popup_window_zone, null);
        }
        if (popupWindow == null) {
            popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, true);
        }
        popupWindow.setAnimationStyle(R.style.take_photo_anim);
        popupWindow.showAtLocation(anchorView, Gravity.BOTTOM, 0, 0);
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        // Dims the whole activity window behind the popup. Only the dismiss listener below sets it
        // back to 1.0.
        lp.alpha = 0.5f;
        activity.getWindow().setAttributes(lp);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
                lp.alpha = 1.0f;
                activity.getWindow().setAttributes(lp);
                if (dismissCallback != null) {
                    dismissCallback.onDismiss2();
                }
            }
        });
    }

    private void bindViews() {
        // Compares the account's user.uid with the shown uid. When the user views their own
        // profile, the bottom action row and the tv_jubao and tv_lahei views are hidden.
        if (AccountManager.getAccount().user.uid.equals(user.uid)) {
            // 登录账号是当前popup展示的用户，屏蔽私信等按钮
            popupView.findViewById(R.id.ll_buttom_btn_parent).setVisibility(View.GONE);
            popupView.findViewById(R.id.tv_jubao).setVisibility(View.GONE);
            popupView.findViewById(R.id.tv_lahei).setVisibility(View.GONE);
        }

        // The click listeners are attached again on every show; this instance's onClick handles
        // all of them by view id.
        popupView.findViewById(R.id.tv_jubao).setOnClickListener(this);
        popupView.findViewById(R.id.tv_lahei).setOnClickListener(this);
        popupView.findViewById(R.id.tv_attention).setOnClickListener(this);
        popupView.findViewById(R.id.tv_message).setOnClickListener(this);
        popupView.findViewById(R.id.tv_sixin).setOnClickListener(this);
        popupView.findViewById(R.id.tv_send_gift).setOnClickListener(this);

        userFace = (CircularImageView) popupView.findViewById(R.id.iv_user_face);
        userFace.setDefaultImageResId(R.drawable.default_ovaled);
        userFace.setOnClickListener(this);

        guardFace = (CircularImageView) popupView.findViewById(R.id.iv_shouhu_face);
        guardFace.setDefaultImageResId(R.drawable.def_shafa_icon);
        guardFace.setOnClickListener(this);

        userName = (TextView) popupView.findViewById(R.id.tv_user_name);

        genderIcon = (ImageView) popupView.findViewById(R.id.iv_user_sex);

        levelImage = (NetworkImageView) popupView.findViewById(R.id.iv_user_level);

        userId = (TextView) popupView.findViewById(R.id.tv_id);

        signature = (TextView) popupView.findViewById(R.id.tv_signature);

        attentionCount = (TextView) popupView.findViewById(R.id.tv_attention_number);
        fansCount = (TextView) popupView.findViewById(R.id.tv_fans_number);
        giftReceivedCount = (TextView) popupView.findViewById(R.id.tv_gift_number_shou);
        giftSentCount = (TextView) popupView.findViewById(R.id.tv_gift_number_send);
    }

    /**
     * Draws the views straight away from the User passed in, then asks the server for full data.
     * If the reply's error is not "0", a toast shows errmsg and the current data stays on screen.
     */
    private void loadUserInfo() {
        refreshViews();
        User.getUserInfo(user.uid, new SimpleRequestListener() {
            @Override
            public void onResponse(Object response) {
                BaseResponseUserResult result = (BaseResponseUserResult) response;
                if (!("0".equalsIgnoreCase(result.error))) {
                    ToastUtil.showShortToast(activity, result.errmsg);
                } else {
                    // Replaces the whole User object, not single fields, then redraws.
                    user = result.result;
                    refreshViews();
                }
            }
        });
    }

    /**
     * Rebuilds every label and image from user. The follow and block captions depend on isfollowed
     * and ishate.
     */
    private void refreshViews() {
        ((TextView)popupView.findViewById(R.id.tv_attention)).setText(user.isfollowed ? "取消关注" : "+关注");
        ((TextView)popupView.findViewById(R.id.tv_lahei)).setText(user.ishate ? "解除拉黑" : "拉黑");
        userFace.setErrorImageResId(R.drawable.default_ovaled_my);
        userFace.loadImageUrl(user.face_s, VideoApplication.getInstance().getImageLoader());

        // The guard image loads only when the contributor list has entries. The first entry is
        // used.
        if (user.contributor != null && user.contributor.size() > 0) {
            guardFace.setErrorImageResId(R.drawable.default_ovaled_my);
            guardFace.loadImageUrl(user.contributor.get(0).face_s, VideoApplication.getInstance().getImageLoader());
        }

        userName.setText(user.nickname);
        // Only gender 1 picks the boy icon; any other value, such as 0 or 2, gets the girl icon.
        if (user.gender == 1) {
            genderIcon.setImageResource(R.drawable.gender_boy_big);
        } else {
            genderIcon.setImageResource(R.drawable.gender_girl_big);
        }

        // lblimg wins when it is not empty; otherwise lvlimg is loaded.
        if (TextUtils.isEmpty(user.lblimg)) {
            levelImage.setImageUrl(user.lvlimg, VideoApplication.getInstance().getImageLoader());
        } else {
            levelImage.setImageUrl(user.lblimg, VideoApplication.getInstance().getImageLoader());
        }
        userId.setText("ID: " + user.uid);
        // An empty or null signature is shown as a fixed default text.
        if (TextUtils.isEmpty(user.signature)) {
            signature.setText("人生没有彩排,每一天都是现场直播");
        } else {
            signature.setText(user.signature);
        }
        // The counts are turned into strings by concatenating with "". For example, 12 becomes
        // "12".
        fansCount.setText(user.fans + "");
        attentionCount.setText(user.follow + "");
        giftReceivedCount.setText(user.gift_recv + "");
        giftSentCount.setText(user.gift_send + "");
    }

    /**
     * The API key is chosen from the current ishate: true sends DelShield and false sends
     * AddShield.
     */
    public void toggleBlock() {
        User.addOrDelShield(user.uid, user.ishate ? APIKey.APIKey_DelShield : APIKey.APIKey_AddShield, new SimpleRequestListener() {
            @Override
            public void onResponse(Object response) {
                BaseResponseResult result = (BaseResponseResult)response;
                if (! "0".equalsIgnoreCase(result.error)) {
                    ToastUtil.showReusableToast(activity, result.errmsg);
                } else {
                    // The success toast reads ishate before it is flipped, so it describes the
                    // action just done. Only the block caption is updated, not the full view.
                    ToastUtil.showReusableToast(activity, user.ishate ? "解除拉黑成功" : "拉黑成功");
                    user.ishate = !user.ishate;
                    ((TextView)popupView.findViewById(R.id.tv_lahei)).setText(user.ishate ? "解除拉黑" : "拉黑");
                }
            }
        });

    }

    public void report() {
        // Sends the shown uid with null as the second argument. A reply with error "0" gives a
        // success toast; anything else shows errmsg.
        RoomReportUtil.reportRoom(user.uid, null, new SimpleRequestListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
            }

            @Override
            public void onResponse(Object response) {
                super.onResponse(response);
                BaseResponseResult result = (BaseResponseResult)response;
                if (! "0".equalsIgnoreCase(result.error)) {
                    ToastUtil.showReusableToast(activity, result.errmsg);
                } else {
                    ToastHelper.showToast(activity, "举报成功");
                }
            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_attention: {
                // Picks DelAttention when already following and AddAttention otherwise. Nothing
                // changes until the server returns error "0".
                User.addOrDelAttention(user.uid, user.isfollowed ? APIKey.APIKey_DelAttention : APIKey.APIKey_AddAttention, new SimpleRequestListener() {
                    @Override
                    public void onResponse(Object response) {
                        BaseResponseResult result = (BaseResponseResult)response;
                        if (! "0".equalsIgnoreCase(result.error)) {
                            ToastUtil.showReusableToast(activity, result.errmsg);
                        } else {
                            user.isfollowed = !user.isfollowed;
                            if (user.isfollowed) {
                                // The fan count is changed locally rather than fetched again. For
                                // example, 10 fans becomes 11 after a follow and 9 after an
                                // unfollow.
                                user.fans ++;
                            } else {
                                user.fans --;
                            }
                            refreshViews();
                            if (listener != null) {
                                listener.onFollowChanged(user);
                            }
                        }
                    }
                });
                break;
            }
            case R.id.iv_user_face:
                // 查看大图
                if (!TextUtils.isEmpty(user.face_b)) {
                    // The popup closes before the large image opens. With an empty face_b the tap
                    // does nothing.
                    dismiss();
                    DialogUtil.showBigFace(activity, user.face_b);
                }
                break;
            case R.id.iv_shouhu_face:
                // 查看大图
                if (user.contributor != null && user.contributor.size() > 0) {
                    dismiss();
                    // Uses the contributor's face_s, the same URL the small guard image loaded.
                    DialogUtil.showBigFace(activity, user.contributor.get(0).face_s);
                }
                break;
            case R.id.tv_sixin:
                // 发送私信
                if (activity instanceof HistoryRoomActivity) {
                    // History activities open the private chat directly through their chat
                    // fragment, while the live activities hand the user to the listener. In any
                    // other activity the tap does nothing and the popup stays open.
                    popupWindow.dismiss();
                    ((HistoryRoomActivity)activity).mFragmentAdapter.chatFragment.openPrivateChat(user);
                } else if (activity instanceof NewHistoryRoomActivity) {
                    popupWindow.dismiss();
                    ((NewHistoryRoomActivity)activity).mFragmentAdapter.chatFragment.openPrivateChat(user);
                } else if (activity instanceof LiveRoomPublisherActivity || activity instanceof LiveRoomUserActivity) {
                    popupWindow.dismiss();
                    if (listener != null) {
                        listener.onPrivateMessage(user);
                    }
                }

                break;
            case R.id.tv_send_gift:
                // 送礼物
                if (activity instanceof HistoryRoomActivity) {
                    // In the history activities the popup stays open and only a toast is shown.
                    ToastHelper.showToast(activity, "回放不支持送礼");
                } else if (activity instanceof NewHistoryRoomActivity) {
                    ToastHelper.showToast(activity, "回放不支持送礼");
                } else if (activity instanceof LiveRoomPublisherActivity || activity instanceof LiveRoomUserActivity) {
                    popupWindow.dismiss();
                    if (listener != null) {
                        listener.onSendGift(user);
                    }
                }
                break;
            case R.id.tv_message:
                if (activity instanceof HistoryRoomActivity) {
                    ToastHelper.showToast(activity, "回放不支持回复");
                } else if (activity instanceof NewHistoryRoomActivity) {
                    ToastHelper.showToast(activity, "回放不支持回复");
                } else if (activity instanceof LiveRoomPublisherActivity || activity instanceof LiveRoomUserActivity) {

                    // Checks the account's uid field against the shown user. For oneself a toast
                    // is shown and the popup stays open; otherwise the nickname is passed on.
                    if(!user.uid.equals(AccountManager.getAccount().uid)) {
                    popupWindow.dismiss();
                    if (listener != null) {
                        listener.onMessageRequested(user.nickname);
                    }
                    } else {
                        ToastHelper.showToast(activity, "不能回复自己");
                    }
                }
                break;
            case R.id.tv_jubao:
                // 举报
                final MyDialogFragment dialog2 = (MyDialogFragment) MyDialogFragment.createBuilder(activity, activity.getSupportFragmentManager())
                        .setMessage((CharSequence) "确定举报此人？")
                        .setNegativeButtonText(R.string.cancel)
                        .setPositiveButtonText("举报")
                        .show();
                // The report request is sent only from the dialog's positive button; cancel does
                // nothing.
                dialog2.setDialogListener(new ISimpleDialogListener() {
                    @Override
                    public void onPositiveButtonClicked(int fragmentTag) {
                        report();
                    }

                    @Override
                    public void onNegativeButtonClicked(int fragmentTag) {
                    }
                });
                break;
            case R.id.tv_lahei:
                // 拉黑
            {
                // Unblocking runs at once. Blocking first asks for confirmation, and the dialog is
                // closed after toggleBlock has sent its request.
                if (user.ishate) {
                    // 已拉黑，解除拉黑
                    toggleBlock();
                } else {
                    final MyDialogFragment dialog = (MyDialogFragment) MyDialogFragment.createBuilder(activity, activity.getSupportFragmentManager())
                            .setMessage((CharSequence) "确定拉黑此人？")
                            .setNegativeButtonText(R.string.cancel)
                            .setPositiveButtonText("拉黑")
                            .show();
                    dialog.setDialogListener(new ISimpleDialogListener() {
                        @Override
                        public void onPositiveButtonClicked(int fragmentTag) {
                            toggleBlock();
                            dialog.dismiss();
                        }

                        @Override
                        public void onNegativeButtonClicked(int fragmentTag) {

                        }
                    });
                }
            }
            break;
        }
    }

}
