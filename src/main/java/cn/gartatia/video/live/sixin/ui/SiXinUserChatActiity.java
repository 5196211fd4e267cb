/*
 * Shows a private-message conversation with one user, whose User object launch stores in a static
 * field before starting the activity. onCreate starts and binds the MessageCenter service. Once it
 * connects, initAdapterData pulls that user's messages from the binder, reverses and filters them,
 * inserts time headers and fills the list adapter, and a broadcast receiver reruns that sync
 * whenever a new-message broadcast arrives. Text, emoji, gallery or camera images and gift events
 * are added to the adapter and handed to the binder through setSiXinBean. One container below the
 * input swaps between the emoji panel and the photo/camera panel, and it is emptied whenever the
 * keyboard takes over.
 */
package cn.gartatia.video.live.sixin.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.gartatia.video.live.R;
import cn.gartatia.video.live.account.AccountManager;
import cn.gartatia.video.live.app.VideoApplication;
import cn.gartatia.video.live.camera.utils.CameraUtil;
import cn.gartatia.video.live.emoji.EmojiManager;
import cn.gartatia.video.live.login.SimpleRequestListener;
import cn.gartatia.video.live.model.SiXinUpLoadImageResponse;
import cn.gartatia.video.live.model.User;
import cn.gartatia.video.live.room.gift.GiftDialog;
import cn.gartatia.video.live.room.message.StringUtil;
import cn.gartatia.video.live.sixin.MessageCenter;
import cn.gartatia.video.live.sixin.SimpleSixinMessage;
import cn.gartatia.video.live.sixin.db.SixinBean;
import cn.gartatia.video.live.sixin.db.UserSiXinMessageBean;
import cn.gartatia.video.live.sixin.filterutlis.SixinFilterUtils;
import cn.gartatia.video.live.util.ToastHelper;
import cn.gartatia.video.live.util.UiUtil;
import cn.gartatia.video.live.widget.EmojiPanel;

import com.android.volley.VolleyError;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class SiXinUserChatActiity extends FragmentActivity implements View.OnClickListener, TextView.OnEditorActionListener {

    /**
     * Shared container for either the emoji panel or the more-function panel; each opener removes
     * the old child views before adding its own, and closing hides and empties it.
     */
    private LinearLayout                emotion_grid_layout;
    /**
     * Set when the camera option starts a capture, and read back in onActivityResult under request
     * code 100, where the file must have a length above zero before it is uploaded.
     */
    private File                        cameraFile;
    private RelativeLayout              ll_activity_sixin_userchat_parent;
    /**
     * Rebuilt from scratch on each sync in initAdapterData, and after that it holds header entries
     * as well as messages.
     */
    private List<SixinBean>             mSiXinMessageList;
    private EditText                    ed_chat_input;
    private ImageView                   iv_emojicon_sixin_message;
    private ImageView                   iv_send_btn;
    private ImageView                   iv_more_function;
    private ListView                    lv_message;
    /**
     * Static so that launch can hand the chat partner to the new activity without putting it in
     * the Intent; each launch overwrites it, and onCreate finishes at once while it is still null.
     */
    private static User                 user;
    private GiftDialog                  mSendDialog;

    private SiXinMessageAdapter         mSiXinMessageAdapter;
    /**
     * Null until onServiceConnected runs, and null again after onServiceDisconnected; both send
     * paths check it before use.
     */
    private MessageCenter.MessageCenterBinder mMessageCenterBinder;
    /**
     * Whether this is non-null also decides, in onDestroy, whether the service is unbound.
     */
    public SiXinBroadcastReceiver       mBroadcastReceiver;

    /**
     * The partner must be passed here rather than by starting the activity directly, because
     * onCreate reads only the static field.
     */
    public static void launch(Context context, User user) {
        SiXinUserChatActiity.user = user;
        context.startActivity(new Intent(context, SiXinUserChatActiity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sixin_userchat);
        // The layout is already set at this point, so a missing user still inflates the screen
        // before the activity finishes.
        if (user == null) {
            finish();
            return;
        }

        mSiXinMessageList = new ArrayList<SixinBean>();

        // The service is started as well as bound, so it keeps running after this activity unbinds
        // in onDestroy; the message list fills only later, in onServiceConnected.
        startService(new Intent(this, MessageCenter.class));
        bindService(new Intent(this, MessageCenter.class), mServiceConnection, Context.BIND_AUTO_CREATE);
        // Broadcasts are delivered on the main thread, so onReceive cannot run until onCreate has
        // returned and initView has assigned the views.
        registerBroadcastReceiver();

        initView();
        initData();
    }

    private void initView() {

        // For this one fixed uid the playmusic_send_message view is hidden; every other uid shows
        // it.
        if("1000000".equals(user.uid)) {
            findViewById(R.id.playmusic_send_message).setVisibility(View.GONE);
        }else {
            findViewById(R.id.playmusic_send_message).setVisibility(View.VISIBLE);
        }

        ll_activity_sixin_userchat_parent = (RelativeLayout) findViewById(R.id.ll_activity_sixin_userchat_parent);
        findViewById(R.id.head_back).setOnClickListener(this);
        iv_send_btn = (ImageView) findViewById(R.id.iv_send_btn);
        iv_send_btn.setOnClickListener(this);
        iv_more_function = (ImageView) findViewById(R.id.iv_more_function);
        iv_more_function.setOnClickListener(this);
        emotion_grid_layout = (LinearLayout) findViewById(R.id.emotion_grid_layout);
        ((TextView) findViewById(R.id.head_title)).setText(user.nickname);
        ed_chat_input = (EditText) findViewById(R.id.ed_chat_input);
        // Swaps the more-function button for the send button while the field holds any text, so
        // only one of the two is visible at a time.
        ed_chat_input.addTextChangedListener(new TextWatcher() {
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
                // temp is the whole text passed to onTextChanged, so this checks the field's
                // length after the edit.
                if (temp.length() > 0) {
                    iv_more_function.setVisibility(View.GONE);
                    iv_send_btn.setVisibility(View.VISIBLE);
                } else {
                    iv_more_function.setVisibility(View.VISIBLE);
                    iv_send_btn.setVisibility(View.GONE);
                }
            }
        });
        InputFilter[] filter = { new InputFilter.LengthFilter(280) {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                // Counts are taken with StringUtil.getCharacterNum over the existing text, less the
                // span being replaced, plus the insertion, against a limit of 280, while the toast
                // announces 140 characters.
                // Rejected input returns "" so nothing is inserted. The LengthFilter(280) base
                // check is not called, so only this count applies.
                int num = StringUtil.getCharacterNum(dest.toString())
                        - StringUtil.getCharacterNum(dest.subSequence(dstart, dend).toString())
                        + StringUtil.getCharacterNum(source.toString());
                if (num > 280) {
                    ToastHelper.showToast(SiXinUserChatActiity.this, "最多输入140个字");
                    return "";
                }
                return source;
            }
        } };

        ed_chat_input.setFilters(filter);
        ed_chat_input.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                // Gaining focus closes the emoji or more-function panel and restores the emoji
                // icon, matching what onClick does for a tap on the field.
                if (hasFocus) {
                    if (emotion_grid_layout != null && emotion_grid_layout.getVisibility() == View.VISIBLE) {
                        emotion_grid_layout.setVisibility(View.GONE);
                        emotion_grid_layout.removeAllViews();
                    }
                    // This null check matters because the listener is attached before
                    // iv_emojicon_sixin_message is looked up further down in initView.
                    if (iv_emojicon_sixin_message != null) {
                        iv_emojicon_sixin_message.setImageResource(R.drawable.sixin_emoj_icon);
                        Handler handler = new Handler();
                        // The scroll to the end runs 500 ms later rather than now, so it happens
                        // after the panel removal has been laid out.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                lv_message.setSelection(lv_message.getBottom());
                            }
                        }, 500);
                    }
                }
            }
        });

        ed_chat_input.setOnEditorActionListener(this);
        ed_chat_input.setOnClickListener(this);
        iv_emojicon_sixin_message = (ImageView) findViewById(R.id.iv_emojicon_sixin_message);
        iv_emojicon_sixin_message.setOnClickListener(this);

        lv_message = (ListView) findViewById(R.id.lv_message);
        lv_message.setSelector(android.R.color.transparent);
        mSiXinMessageAdapter = new SiXinMessageAdapter(this);
        lv_message.setAdapter(mSiXinMessageAdapter);
        // Touching the list hides the keyboard and the panel; returning false leaves the touch to
        // the list, so scrolling still works.
        lv_message.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                UiUtil.hideSoftKeyboard(SiXinUserChatActiity.this, ed_chat_input);
                closeEmotionLayout();
                return false;
            }
        });

        // When the level gate in SimpleSixinMessage is closed, the input, emoji, more and send
        // controls are disabled, and the hint shows the required level instead.
        if (SimpleSixinMessage.enabled) {
            ed_chat_input.setTextSize(16);
            ed_chat_input.setHint("");
            ed_chat_input.setEnabled(true);
            iv_emojicon_sixin_message.setEnabled(true);
            iv_more_function.setEnabled(true);
            iv_send_btn.setEnabled(true);
        } else {
            ed_chat_input.setTextSize(14);
            ed_chat_input.setHint("等级达到" + SimpleSixinMessage.minlevel + "级才可以使用私信功能");
            ed_chat_input.setEnabled(false);
            iv_emojicon_sixin_message.setEnabled(false);
            iv_more_function.setEnabled(false);
            iv_send_btn.setEnabled(false);
        }

    }

    private void initData() {

    }

    /**
     * Runs on service connection and on each new-message broadcast. It clears the adapter first,
     * so each call redraws the whole conversation, and a null list from the binder simply leaves
     * it empty. Because of the break, only the first conversation whose uid matches the partner is
     * used. The partner is marked as read afterwards even when no conversation matched.
     */
    public void initAdapterData() {
        List<UserSiXinMessageBean> letters = mMessageCenterBinder.getUserSiXinList();
        if (letters == null)
            letters = new ArrayList<UserSiXinMessageBean>();

        mSiXinMessageAdapter.clearItem();
        mSiXinMessageList = new ArrayList<SixinBean>();
        for (int i = 0; i < letters.size(); i++) {
            if (user.uid.equals(letters.get(i).uid)) {
                // Copies the follow flag from the first message whose peer_id is the partner;
                // setting j to the list size ends the loop after that match.
                for (int j = 0; j < letters.get(i).getSiXinMessageList().size(); j++) {
                    if (user.uid.equals(letters.get(i).getSiXinMessageList().get(j).peer_id)) {
                        user.isfollowed = "1".equals(letters.get(i).getSiXinMessageList().get(j).peer_followed);
                        j = letters.get(i).getSiXinMessageList().size();
                    }
                }

                mSiXinMessageList.addAll(letters.get(i).getSiXinMessageList());

                // The reversal comes before filtering and before the header pass, whose gap test
                // fires only when a later entry's timestamp exceeds the earlier one by the
                // threshold, so the headers depend on this order. The filter call passes the types
                // personal and system, and its returned list replaces the field.
                Collections.reverse(mSiXinMessageList);
                mSiXinMessageList = SixinFilterUtils.filterUserMsgType(mSiXinMessageList, new String[]{"personal", "system"});

                // insert a time header before the first message and wherever two messages are more than 20 minutes apart
                for (int j = 0; j < mSiXinMessageList.size(); j++) {
                    // Timestamps are in seconds, so the threshold is 1200. For messages at 1000,
                    // 1500 and 3000, the list becomes: header, 1000, 1500, header, 3000. The first
                    // header is added here, the gap of 500 adds nothing, and the gap of 1500 adds
                    // a header before 3000.
                    if (j == 0) {
                        SixinBean messageBean = new SixinBean();
                        messageBean.time = mSiXinMessageList.get(0).timestamp;
                        mSiXinMessageList.add(0, messageBean);
                        // After an insert, j moves onto the message that was just shifted right,
                        // so the loop's own increment compares that message with the next one, and
                        // a header is never compared.
                        j++;
                    } else {
                        // Long.parseLong throws NumberFormatException for a timestamp that is not
                        // a whole number.
                        long time = Long.parseLong(mSiXinMessageList.get(j - 1).timestamp);
                        long time2 = Long.parseLong(mSiXinMessageList.get(j).timestamp);
                        if ((time2 - time) > 20 * 60) {
                            SixinBean messageBean = new SixinBean();
                            messageBean.time = mSiXinMessageList.get(j).timestamp;
                            mSiXinMessageList.add(j, messageBean);
                            j++;
                        }
                    }
                }

                mSiXinMessageAdapter.addItem(mSiXinMessageList);
                lv_message.setSelection(lv_message.getBottom());
                break;
            }
        }
        mMessageCenterBinder.updataSiXinUser_isread(user.uid, "1");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.head_back:
            finish();
            break;
        // A tap on the field does the same panel close and delayed scroll as gaining focus, which
        // covers taps while the field already has focus.
        case R.id.ed_chat_input:
            if (emotion_grid_layout != null && emotion_grid_layout.getVisibility() == View.VISIBLE) {
                emotion_grid_layout.setVisibility(View.GONE);
                emotion_grid_layout.removeAllViews();
            }
            if (iv_emojicon_sixin_message != null) {
                iv_emojicon_sixin_message.setImageResource(R.drawable.sixin_emoj_icon);
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        lv_message.setSelection(lv_message.getBottom());
                    }
                }, 500);
            }
            break;
        case R.id.iv_emojicon_sixin_message:
            showAndHideEmojiDialog();
            break;
        case R.id.iv_more_function:
            showMoreFunctionView();
            break;
        // Sending needs a connected binder; until onServiceConnected runs, this tap does nothing.
        case R.id.iv_send_btn:
            if (mMessageCenterBinder != null) {
                sendMessage(mMessageCenterBinder);
            }
            break;
        // The photo and camera entries live in the view inflated by showMoreFunctionView, which
        // registers this activity as their click listener; their results come back in
        // onActivityResult.
        case R.id.tv_more_function_photo:
            CameraUtil.pickImage(SiXinUserChatActiity.this);
            break;
        case R.id.tv_more_function_camera:
            cameraFile = CameraUtil.captureImage(SiXinUserChatActiity.this);
            break;
        // While the gift dialog is open, the chat layout gets a 205 dp bottom margin, and the
        // close listener sets it back to zero; the dialog is created once and later only
        // retargeted to the current user.
        case R.id.tv_more_function_gift:
            UiUtil.hideKeyboard(SiXinUserChatActiity.this);
            closeEmotionLayout();
            if (mSendDialog == null) {
                mSendDialog = new GiftDialog(SiXinUserChatActiity.this, user, null, null);
            }else {
                mSendDialog.updateReceiver(user, null, null);
            }
            mSendDialog.show();
            mSendDialog.setCloseListener(new GiftDialog.CloseListener() {
                @Override
                public void closeDialog() {
                    ViewGroup.LayoutParams params = ll_activity_sixin_userchat_parent.getLayoutParams();
                    ((ViewGroup.MarginLayoutParams) params).setMargins(0, 0, 0, 0);
                    ll_activity_sixin_userchat_parent.setLayoutParams(params);
                }
            });
            ViewGroup.LayoutParams params = ll_activity_sixin_userchat_parent.getLayoutParams();
            ((ViewGroup.MarginLayoutParams) params).setMargins(0, 0, 0, UiUtil.dpToPx(205));
            ll_activity_sixin_userchat_parent.setLayoutParams(params);
            break;

        default:
            break;
        }

    }

    /**
     * Fills the shared panel with the photo and camera options after hiding the keyboard and
     * removing any earlier panel content; the gift option in that layout is hidden.
     */
    private void showMoreFunctionView() {
        UiUtil.hideKeyboard(this);
        emotion_grid_layout.removeAllViews();
        View view = View.inflate(this, R.layout.view_sixin_more_function, null);
        view.findViewById(R.id.tv_more_function_photo).setOnClickListener(this);
        view.findViewById(R.id.tv_more_function_camera).setOnClickListener(this);
        view.findViewById(R.id.tv_more_function_gift).setVisibility(View.GONE);
        emotion_grid_layout.setVisibility(View.VISIBLE);
        emotion_grid_layout.addView(view);
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Returning true consumes every editor action, but only IME_ACTION_SEND with a bound
        // service leads to a send.
        if (actionId == EditorInfo.IME_ACTION_SEND && mMessageCenterBinder != null) {
            sendMessage(mMessageCenterBinder);
        }
        return true;
    }

    /**
     * Does nothing unless the binder reports isActive. Text that is empty or only whitespace gives
     * a toast; otherwise the trimmed text is sent, shown in the list and stored.
     */
    private void sendMessage(MessageCenter.MessageCenterBinder mMessageCenterBinder) {
        if (ed_chat_input != null && mMessageCenterBinder != null && mMessageCenterBinder.isActive()) {
            if (!TextUtils.isEmpty(ed_chat_input.getText().toString()) && !TextUtils.isEmpty(ed_chat_input.getText().toString().trim())) {
                String content = ed_chat_input.getText().toString().trim();
                SimpleSixinMessage msg = new SimpleSixinMessage(SimpleSixinMessage.SimpleType.Message_Ap_Send_Letter);
                // The id is built from the account uid and the current time in milliseconds, and
                // the same id goes into both local beans.
                msg.msg_id = AccountManager.getAccount().uid + VideoApplication.getCurrentTimeMillis();
                msg.touid = user.uid;
                msg.message_type = "text";
                msg.content = content;
                mMessageCenterBinder.sendMessage(msg);

                String strIsfollow = user.isfollowed ? "1" : "0";
                // The two beans differ only in the twelfth argument: "1" in the one stored through
                // setSiXinBean, and "0" in the one shown by the adapter.
                SixinBean messageSend = new SixinBean(msg.msg_id, "personal", "text",
                        "0", msg.content, user.uid, user.nickname, user.face_s,
                        strIsfollow, msg.timestamp, "1", "1", "1", "",
                        "", "", "", "", "", "", "", "");

                SixinBean messageAdapter = new SixinBean(msg.msg_id, "personal", "text",
                        "0", msg.content, user.uid, user.nickname, user.face_s,
                        strIsfollow, msg.timestamp, "1", "0", "1", "",
                        "", "", "", "", "", "", "", "");

                mSiXinMessageAdapter.addItemBean(messageAdapter);
                mMessageCenterBinder.setSiXinBean(messageSend, true);

                // Clearing the field also fires the TextWatcher, which brings the more-function
                // button back in place of the send button.
                ed_chat_input.setText("");
                lv_message.setSelection(lv_message.getBottom());

            } else {
                ToastHelper.showToast(this, R.string.empty_sms);
            }
        }
    }

    /**
     * Connecting stores the binder and runs the first sync; disconnecting only clears the binder.
     */
    public ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mMessageCenterBinder = ((MessageCenter.MessageCenterBinder) service);
            initAdapterData();// 获开始绑定的时候就去同步私信信息
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mMessageCenterBinder = null;
        }
    };

    public void registerBroadcastReceiver() {
        mBroadcastReceiver = new SiXinBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter();
        // Maximum priority puts this receiver first when any of these actions arrive as ordered
        // broadcasts.
        intentFilter.setPriority(Integer.MAX_VALUE);
        intentFilter.addAction("action_letter_messsage");
        intentFilter.addAction("action_letter_messsage_send_gift_start");
        intentFilter.addAction("action_letter_messsage_send_gift_succeed");
        intentFilter.addAction("action_letter_messsage_send_gift_error");
        registerReceiver(mBroadcastReceiver, intentFilter);
    }

    public void unregisterUpdateUIReceiver() {
        if (mBroadcastReceiver != null) {
            unregisterReceiver(mBroadcastReceiver);
            mBroadcastReceiver = null;
        }
    }

    /**
     * Each action is tested separately and case-insensitively. A new message resyncs the whole
     * list, and gift start adds a gift entry keyed by the dialog's sendKey. Gift success and gift
     * error update that entry through updataSiXinBean_failure, with "0" and "1" respectively, then
     * refresh the list.
     */
    public class SiXinBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();
            if ("action_letter_messsage".equalsIgnoreCase(action)) {
                initAdapterData();// 获取到私信广播推送的时候去同步页面。
            }
            if ("action_letter_messsage_send_gift_start".equalsIgnoreCase(action)) {
                // The gift entry needs the dialog, because its sendKey and lastGift supply the id,
                // name, image and price; the timestamp is the current time in seconds, matching
                // the 1200-second header spacing.
                if (mSendDialog != null) {
                    String strIsfollow = user.isfollowed ? "1" : "0";
                    SixinBean messageSend = new SixinBean(mSendDialog.sendKey, "personal", "gift",
                            "0", "送了一个" + mSendDialog.lastGift.name, user.uid, user.nickname, user.face_s,
                            strIsfollow, "" + (VideoApplication.getCurrentTimeMillis() / 1000),
                            "1", "1", "1", mSendDialog.lastGift.id, mSendDialog.lastGift.name,
                            mSendDialog.lastGift.image, mSendDialog.lastGift.price, "", "", "", "", "");

                    SixinBean message = new SixinBean(mSendDialog.sendKey, "personal", "gift",
                            "0", "送了一个" + mSendDialog.lastGift.name, user.uid, user.nickname, user.face_s, strIsfollow,
                            "" + (VideoApplication.getCurrentTimeMillis() / 1000), "1", "0", "1", mSendDialog.lastGift.id,
                            mSendDialog.lastGift.name, mSendDialog.lastGift.image, mSendDialog.lastGift.price, "", "", "", "", "");

                    mSiXinMessageAdapter.addItemBean(message);
                    mMessageCenterBinder.setSiXinBean(messageSend, true);
                    lv_message.setSelection(lv_message.getBottom());
                }
            }

            if ("action_letter_messsage_send_gift_succeed".equalsIgnoreCase(action)) {
                // The status update is looked up by the sendKey of the most recent gift, which is
                // the key used for the entry added at gift start.
                mMessageCenterBinder.updataSiXinBean_failure(mSendDialog.sendKey, "0");
                mSiXinMessageAdapter.notifyDataSetChanged();
                lv_message.setSelection(lv_message.getBottom());
            }

            if ("action_letter_messsage_send_gift_error".equalsIgnoreCase(action)) {
                mMessageCenterBinder.updataSiXinBean_failure(mSendDialog.sendKey, "1");
                mSiXinMessageAdapter.notifyDataSetChanged();
                lv_message.setSelection(lv_message.getBottom());
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // This check must come before unregisterUpdateUIReceiver, which sets mBroadcastReceiver to
        // null.
        if (mBroadcastReceiver != null) {
            unbindService(mServiceConnection);
        }
        unregisterUpdateUIReceiver();
    }

    /**
     * Works as a toggle. While the panel is hidden, it hides the keyboard, shows the panel, swaps
     * the icon to the keyboard icon and builds an EmojiPanel from the emoji names. While the panel
     * shows either emoji or more-function content, it calls showInput instead.
     */
    private void showAndHideEmojiDialog() {
        if (emotion_grid_layout != null) {
            EmojiManager.getInstance();
            if (emotion_grid_layout.getVisibility() == View.GONE) {
                UiUtil.hideKeyboard(this);
                emotion_grid_layout.setVisibility(View.VISIBLE);
                iv_emojicon_sixin_message.setImageResource(R.drawable.sixin_jianpan_icon);
                final List<String> itemLists = Arrays.asList(EmojiManager.emojiNames);
                EmojiPanel emojiPanel = new EmojiPanel(this, itemLists, false);
                View emojiView = emojiPanel.createView(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // The tapped item is mapped back to its position in emojiNames, and that
                        // index picks the matching entry in emojiCodes; for example, the third
                        // name gives emojiCodes[2]. An index outside emojiCodes inserts nothing.
                        int index = itemLists.indexOf(parent.getAdapter().getItem(position));
                        if (index >= 0 && index < EmojiManager.emojiCodes.length) {
                            CharSequence resultEmoji = EmojiManager.getInstance().toSpannable(EmojiManager.emojiCodes[index], SiXinUserChatActiity.this);
                            if (ed_chat_input != null) {
                                // The emoji is inserted at the selection start, so any selected
                                // text is kept rather than replaced.
                                ed_chat_input.getText().insert(ed_chat_input.getSelectionStart(), resultEmoji);
                            }
                        }
                    }
                }, ed_chat_input);
                emotion_grid_layout.addView(emojiView);
            } else {
                showInput();
            }
        }
    }

    /**
     * Makes the field focusable, focuses it and opens the keyboard, then closes the panel;
     * focusing also triggers the field's focus listener.
     */
    private void showInput() {
        ed_chat_input.setFocusable(true);
        ed_chat_input.requestFocus();
        ed_chat_input.setFocusableInTouchMode(true);
        ed_chat_input.setOnEditorActionListener(this);
        UiUtil.showSoftKeyboard(this, ed_chat_input);

        closeEmotionLayout();
    }

    /**
     * Used by list touches, the gift option and showInput; it hides and empties the shared panel
     * and restores the emoji icon.
     */
    public void closeEmotionLayout() {
        if (emotion_grid_layout != null) {
            emotion_grid_layout.setVisibility(View.GONE);
            emotion_grid_layout.removeAllViews();
        }
        if (iv_emojicon_sixin_message != null) {
            iv_emojicon_sixin_message.setImageResource(R.drawable.sixin_emoj_icon);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 100 handles the file that captureImage returned into cameraFile, and 101
        // handles a gallery pick; these codes must match the ones CameraUtil starts its intents
        // with.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
            case 100:
                if (cameraFile != null && cameraFile.length() > 0 && resultCode == Activity.RESULT_OK) {
                    setFile(cameraFile.toString());
                }
                break;
            case 101:
                if (data != null) {
                    Uri selectedImage = data.getData();
                    String[] filePathColumn = { MediaStore.Images.Media.DATA };
                    // The picked Uri is turned into a file path by querying the MediaStore DATA
                    // column and reading it from the first row.
                    Cursor cursor = getContentResolver().query(selectedImage, filePathColumn, null, null, null);
                    cursor.moveToFirst();
                    int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                    String picturePath = cursor.getString(columnIndex);
                    setFile(picturePath);
                    cursor.close();
                }
                break;
            default:
                break;
            }

        }

    }
    /**
     * Decodes the whole file into a bitmap; a null path or a file that does not decode ends here
     * without uploading.
     */
    private void setFile(String path) {
        Bitmap bitmap = path == null ? null : BitmapFactory.decodeFile(path);
        if (bitmap == null) {
            return;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // The image's size travels in the content string: a 640 by 480 picture gives the returned
        // link followed by "/////{640, 480}".
        SiXinUpLoadImageResponse.upLoadImage(null, bitmap, new SimpleRequestListener() {
            @Override
            public void onResponse(Object response) {
                super.onResponse(response);
                SiXinUpLoadImageResponse imageResponse = (SiXinUpLoadImageResponse) response;
                // Any error value other than "0" shows the server's message, and nothing is added.
                if (!"0".equalsIgnoreCase(imageResponse.error)) {
                    ToastHelper.showToast(SiXinUserChatActiity.this, imageResponse.errmsg);
                } else {
                    // Unlike the text path, the same bean goes to both the adapter and
                    // setSiXinBean, with "0" as its twelfth argument.
                    SixinBean messageitem = new SixinBean(AccountManager.getAccount().uid + VideoApplication.getCurrentTimeMillis(), "personal", "image",
                            "0", imageResponse.result.image_link + "/////{" + width + ", " + height + "}", user.uid, user.nickname,
                            user.face_s, user.isfollowed ? "1" : "0", "" + (VideoApplication.getCurrentTimeMillis()/1000), "1", "0", "1", "", "",
                            "", "", "", "", "", "", "");

                    SimpleSixinMessage msg = new SimpleSixinMessage(SimpleSixinMessage.SimpleType.Message_Ap_Send_Letter);
                    msg.msg_id = AccountManager.getAccount().uid + VideoApplication.getCurrentTimeMillis();
                    msg.touid = user.uid;
                    msg.message_type = "image";
                    msg.content = imageResponse.result.image_link + "/////{" + width + ", " + height + "}";
                    mMessageCenterBinder.sendMessage(msg);
                    mSiXinMessageAdapter.addItemBean(messageitem);
                    mMessageCenterBinder.setSiXinBean(messageitem, true);
                    lv_message.setSelection(lv_message.getBottom());
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
            }
        });
    }
}
