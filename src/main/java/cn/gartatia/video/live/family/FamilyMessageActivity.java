/*
 * Chat screen for one family's group messages, backed by the MessageCenter service. onCreate reads
 * the Family extra, starts and binds the service, registers a broadcast receiver and builds the
 * views. Once the binder arrives, loadFamilyMessages fills the list from the binder's stored
 * beans, and each "action_letter_messsage" broadcast reloads it. Text and images are sent through
 * the binder, shown in the adapter and stored via setSiXinBean. Most handlers need messageBinder,
 * which is null until onServiceConnected and is cleared on disconnect. They also need family,
 * which onCreate must set before any view or send code runs.
 */
package cn.gartatia.video.live.family;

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
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.gartatia.video.live.R;
import cn.gartatia.video.live.account.AccountManager;
import cn.gartatia.video.live.app.VideoApplication;
import cn.gartatia.video.live.camera.utils.CameraUtil;
import cn.gartatia.video.live.emoji.EmojiManager;
import cn.gartatia.video.live.login.SimpleRequestListener;
import cn.gartatia.video.live.model.Family;
import cn.gartatia.video.live.model.SiXinUpLoadImageResponse;
import cn.gartatia.video.live.room.message.StringUtil;
import cn.gartatia.video.live.sixin.MessageCenter;
import cn.gartatia.video.live.sixin.SimpleSixinMessage;
import cn.gartatia.video.live.sixin.db.SixinBean;
import cn.gartatia.video.live.sixin.filterutlis.SixinFilterUtils;
import cn.gartatia.video.live.sixin.ui.SiXinMessageAdapter;
import cn.gartatia.video.live.util.ToastHelper;
import cn.gartatia.video.live.util.UiUtil;
import cn.gartatia.video.live.widget.EmojiPanel;

import com.android.volley.VolleyError;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class FamilyMessageActivity extends FragmentActivity implements View.OnClickListener, TextView.OnEditorActionListener {
    /**
     * Created in the constructor so it exists before onCreate binds with it. A connect loads the
     * messages, and a disconnect nulls the binder so the send paths skip their work.
     */
    public ServiceConnection serviceConnection;
    /**
     * Set by registerMessageReceiver and nulled by unregisterMessageReceiver, so the null check
     * there prevents a second unregister.
     */
    public SiXinBroadcastReceiver messageReceiver;
    private ImageView sendButton;
    private ImageView emojiButton;
    private EditText chatInput;
    private ListView messageListView;
    private ImageView moreFunctionButton;
    private LinearLayout emotionGridLayout;
    private RelativeLayout chatParentLayout;
    private SiXinMessageAdapter messageAdapter;
    /**
     * Output file handed to the camera and read back in onActivityResult for request code 100, so
     * it must survive until the camera returns.
     */
    private File cameraPhotoFile;
    /**
     * Null until onServiceConnected and again after onServiceDisconnected.
     */
    private MessageCenter.MessageCenterBinder messageBinder;
    /**
     * Display list rebuilt by loadFamilyMessages, holding message beans with time-divider beans
     * interleaved.
     */
    private List<SixinBean> messageList = new ArrayList<>();
    private Family family;

    /**
     * Passes the Family as a serializable extra under "family", the key onCreate reads back.
     */
    public static void launch(Context context, Family family) {
        Intent homeIntent = new Intent(context, FamilyMessageActivity.class);
        homeIntent.putExtra("family", family);
        context.startActivity(homeIntent);
    }

    public FamilyMessageActivity() {
        serviceConnection = new ServiceConnection() {

            @Override
            public void onServiceDisconnected(ComponentName name) {
                messageBinder = null;
            }

            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                messageBinder = (MessageCenter.MessageCenterBinder) binder;
                // Messages are loaded here rather than in onCreate because they come from the
                // binder, which only exists after the connection.
                loadFamilyMessages();
            }
        };
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_family_message);
        family = (Family) getIntent().getExtras().getSerializable("family");
        // Starting the service as well as binding it keeps it running after onDestroy unbinds,
        // since a started service outlives its bindings until stopped.
        startService(new Intent(this, MessageCenter.class));
        bindService(new Intent(this, MessageCenter.class), serviceConnection, Context.BIND_AUTO_CREATE);
        // Registered before the binder connects; onReceive ignores broadcasts until messageBinder
        // is set.
        registerMessageReceiver();
        initViews();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only unbinds; the service was started separately, so it is not stopped here.
        unbindService(serviceConnection);
        unregisterMessageReceiver();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.head_back:
                finish();
                break;
            // Tapping the input closes the emoji or more-function panel and restores the emoji
            // icon. After a 500 ms delay it scrolls the list toward its end; the focus listener in
            // initViews does the same when focus arrives.
            case R.id.ed_chat_input:
                if (emotionGridLayout != null && emotionGridLayout.getVisibility() == View.VISIBLE) {
                    emotionGridLayout.setVisibility(View.GONE);
                    emotionGridLayout.removeAllViews();
                }
                if (emojiButton != null) {
                    emojiButton.setImageResource(R.drawable.sixin_emoj_icon);
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            messageListView.setSelection(messageListView.getBottom());
                        }
                    }, 500);
                }
                break;
            case R.id.iv_emojicon_sixin_message:
                toggleEmotionPanel();
                break;
            // Hides the keyboard first so it does not cover the panel that showMoreFunctionPanel
            // then fills.
            case R.id.iv_more_function:
                UiUtil.hideKeyboard(this);
                showMoreFunctionPanel();
                break;
            case R.id.iv_send_btn:
                if (messageBinder != null) {
                    sendTextMessage(messageBinder);
                }
                break;
            case R.id.tv_more_function_photo:
                CameraUtil.pickImage(this);
                break;
            case R.id.tv_more_function_camera:
                // The returned file is kept so onActivityResult can upload it when the camera
                // returns.
                cameraPhotoFile = CameraUtil.captureImage(this);
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only the send action sends, but returning true consumes every editor action, including
        // the ones not handled.
        if (actionId == EditorInfo.IME_ACTION_SEND) {
            if (messageBinder != null) {
                sendTextMessage(messageBinder);
            }
        }
        return true;
    }

    private void showMoreFunctionPanel() {
        // The emoji grid and this panel share one layout, so old content is removed first. The
        // gift entry is hidden in this screen.
        emotionGridLayout.removeAllViews();
        View tabOne = View.inflate(this, R.layout.view_sixin_more_function, null);
        tabOne.findViewById(R.id.tv_more_function_photo).setOnClickListener(this);
        tabOne.findViewById(R.id.tv_more_function_camera).setOnClickListener(this);
        tabOne.findViewById(R.id.tv_more_function_gift).setVisibility(View.GONE);
        emotionGridLayout.setVisibility(View.VISIBLE);
        emotionGridLayout.addView(tabOne);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // Request 100 is the camera branch, which reads the file saved in cameraPhotoFile; an
            // empty file (length 0) is skipped.
            if (requestCode == 100) {
                if (cameraPhotoFile != null && cameraPhotoFile.length() > 0 && resultCode == RESULT_OK) {
                    uploadImage(cameraPhotoFile.toString());
                }
            } else if (requestCode == 101) {
                if (data != null) {
                    Uri uri = data.getData();
                    String[] filePathColumns = {MediaStore.Images.Media.DATA};
                    Cursor c = this.getContentResolver().query(uri, filePathColumns, null, null, null);
                    c.moveToFirst();
                    int columnIndex = c.getColumnIndex(filePathColumns[0]);
                    String imagePath = c.getString(columnIndex);
                    uploadImage(imagePath);
                    // The cursor is closed only after uploadImage returns, which decodes the file
                    // before starting the request.
                    c.close();
                }
            }
        }
    }

    /**
     * Decodes the file at the given path (a local path, despite the parameter name), uploads the
     * bitmap and, on success, sends and shows an image message. A path that cannot be decoded
     * returns with nothing sent or shown.
     */
    private void uploadImage(String url) {
        Bitmap bmp = BitmapFactory.decodeFile(url);
        if (bmp == null) {
            return;
        }
        // Width and height are captured as finals so the response listener can append them to the
        // link.
        final int width = bmp.getWidth();
        final int height = bmp.getHeight();
        SiXinUpLoadImageResponse.upLoadImage(null, bmp, new SimpleRequestListener() {
            @Override
            public void onResponse(Object response) {
                super.onResponse(response);
                SiXinUpLoadImageResponse resp = (SiXinUpLoadImageResponse) response;
                // An error of "0" in any case is success; any other code shows the server's errmsg
                // as a toast.
                if ("0".equalsIgnoreCase(resp.error)) {
                    // Content is the image link plus "/////{w, h}"; for a 640x480 picture it ends
                    // in "/////{640, 480}". The timestamp field is in seconds, the current millis
                    // divided by 1000.
                    final SixinBean letter = new SixinBean(AccountManager.getAccount().uid + VideoApplication.getCurrentTimeMillis(),
                            "family", "image", "0",
                            resp.result.image_link + "/////{" + width + ", " + height + "}",
                            AccountManager.getAccount().user.uid,
                            AccountManager.getAccount().user.nickname,
                            AccountManager.getAccount().user.face_s,
                            AccountManager.getAccount().user.isfollowed ? "1" : "0",
                            "" + VideoApplication.getCurrentTimeMillis() / 1000,
                            "1", "0", "1", "", "", "", "",
                            family.id, family.name, family.logo, "", "");
                    // The network message carries the same content format as the local bean,
                    // tagged with the family id as fid.
                    final SimpleSixinMessage sim = new SimpleSixinMessage(SimpleSixinMessage.SimpleType.Message_Ap_Family_Letter);
                    sim.msg_id = AccountManager.getAccount().uid + VideoApplication.getCurrentTimeMillis();
                    sim.message_type = "image";
                    sim.content = resp.result.image_link + "/////{" + width + ", " + height + "}";
                    sim.fid = family.id;
                    // Sends through the binder, shows the bean in the adapter and saves it via
                    // setSiXinBean, in that order, then scrolls toward the end. messageBinder is
                    // read when the response arrives, not when the upload starts.
                    messageBinder.sendMessage(sim);
                    messageAdapter.addItemBean(letter);
                    messageBinder.setSiXinBean(letter, true);
                    messageListView.setSelection(messageListView.getBottom());
                } else {
                    ToastHelper.showToast(FamilyMessageActivity.this, resp.errmsg);
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
            }
        });
    }

    public void registerMessageReceiver() {
        messageReceiver = new SiXinBroadcastReceiver();
        IntentFilter filter = new IntentFilter();
        // Highest priority so this receiver comes first among ordered receivers for the same
        // action.
        filter.setPriority(Integer.MAX_VALUE);
        // The action string must match the sender's exactly, spelling included.
        filter.addAction("action_letter_messsage");
        registerReceiver(messageReceiver, filter);
    }

    public void unregisterMessageReceiver() {
        if (messageReceiver != null) {
            unregisterReceiver(messageReceiver);
            messageReceiver = null;
        }
    }

    /**
     * Wires every control and the list adapter. It must run after family is set, because the title
     * reads family.name.
     */
    private void initViews() {
        chatParentLayout = (RelativeLayout) findViewById(R.id.ll_activity_sixin_userchat_parent);
        findViewById(R.id.head_back).setOnClickListener(this);
        sendButton = (ImageView) findViewById(R.id.iv_send_btn);
        sendButton.setOnClickListener(this);
        moreFunctionButton = (ImageView) findViewById(R.id.iv_more_function);
        moreFunctionButton.setOnClickListener(this);
        emotionGridLayout = (LinearLayout) findViewById(R.id.emotion_grid_layout);
        ((TextView) findViewById(R.id.head_title)).setText(family.name);
        chatInput = (EditText) findViewById(R.id.ed_chat_input);
        chatInput.addTextChangedListener(new TextWatcher() {
            // Last text seen in onTextChanged. afterTextChanged reads it, and the watcher always
            // calls onTextChanged before afterTextChanged, so it is set before first use.
            private CharSequence lastText;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                lastText = s;
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Non-empty input swaps the more-function button for the send button; clearing the
                // input swaps them back.
                if (lastText.length() > 0) {
                    moreFunctionButton.setVisibility(View.GONE);
                    sendButton.setVisibility(View.VISIBLE);
                } else {
                    moreFunctionButton.setVisibility(View.VISIBLE);
                    sendButton.setVisibility(View.GONE);
                }
            }
        });
        InputFilter[] filterArray = new InputFilter[1];
        // Replaces the LengthFilter's own check. The count is the current text, minus the range
        // being replaced, plus the new text, each measured by StringUtil.getCharacterNum. Example:
        // counts of 270, 0 and 20 total 290, which exceeds 280, so the whole insertion is rejected
        // rather than truncated and a toast is shown.
        filterArray[0] = new InputFilter.LengthFilter(280) {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {

                int dValue = StringUtil.getCharacterNum(dest.toString())
                        - StringUtil.getCharacterNum(dest.subSequence(dstart, dend).toString())
                        + StringUtil.getCharacterNum(source.toString());
                if (dValue > 280) {
                    ToastHelper.showToast(FamilyMessageActivity.this, "最多输入140个字");
                    source = "";
                }
                // Returning the unchanged source keeps the edit as typed.
                return source;
            }
        };
        chatInput.setFilters(filterArray);
        // Same reset as tapping the input, triggered when focus arrives from elsewhere.
        chatInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    if (emotionGridLayout != null && emotionGridLayout.getVisibility() == View.VISIBLE) {
                        emotionGridLayout.setVisibility(View.GONE);
                        emotionGridLayout.removeAllViews();
                    }
                    if (emojiButton != null) {
                        emojiButton.setImageResource(R.drawable.sixin_emoj_icon);
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                messageListView.setSelection(messageListView.getBottom());
                            }
                        }, 500);
                    }
                }
            }
        });
        chatInput.setOnEditorActionListener(this);
        chatInput.setOnClickListener(this);
        emojiButton = (ImageView) findViewById(R.id.iv_emojicon_sixin_message);
        emojiButton.setOnClickListener(this);
        messageListView = (ListView) findViewById(R.id.lv_message);
        messageListView.setSelector(android.R.color.transparent);
        messageAdapter = new SiXinMessageAdapter(this);
        messageListView.setAdapter(messageAdapter);
        // Any touch on the list hides the keyboard and the emoji panel. Returning false lets the
        // list still scroll and handle clicks.
        messageListView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                UiUtil.hideSoftKeyboard(FamilyMessageActivity.this, chatInput);
                hideEmotionPanel();
                return false;
            }
        });
        // A static flag decides whether sending is allowed at all. When it is off, every input
        // control is disabled and the hint shows the required level from
        // SimpleSixinMessage.minlevel.
        if (SimpleSixinMessage.enabled) {
            chatInput.setTextSize(16);
            chatInput.setHint("");
            chatInput.setEnabled(true);
            emojiButton.setEnabled(true);
            moreFunctionButton.setEnabled(true);
            sendButton.setEnabled(true);
        } else {
            chatInput.setTextSize(14);
            chatInput.setHint("等级达到" + SimpleSixinMessage.minlevel + "级才可以使用私信功能");
            chatInput.setEnabled(false);
            emojiButton.setEnabled(false);
            moreFunctionButton.setEnabled(false);
            sendButton.setEnabled(false);
        }
    }

    /**
     * Rebuilds the list from every bean the binder holds. It keeps "family"-type beans whose
     * reserve1 equals this family's id, reverses their order, inserts time dividers and marks the
     * family's messages read. Both callers reach it only after messageBinder is set.
     */
    public void loadFamilyMessages() {
        List<SixinBean> tmps = messageBinder.getAllSiXinBeanList();
        // A null result is treated as empty; an empty list gives an empty adapter but still marks
        // the messages read.
        if (tmps == null) {
            tmps = new ArrayList<SixinBean>();
        }
        messageAdapter.clearItem();
        messageList = new ArrayList<>();
        tmps = SixinFilterUtils.filterUserMsgType(tmps, new String[]{"family"});
        for (int i = 0; i < tmps.size(); i++) {
            if (family.id.equals(tmps.get(i).reserve1))
                messageList.add(tmps.get(i));
        }
        // Reversed before dividers are placed, since the gap check compares neighbours in display
        // order.
        Collections.reverse(messageList);
        // Insert a time divider before the first message and wherever two messages are more than 1200 s apart
        for (int i = 0; i < messageList.size(); i++) {

            // Trace for timestamps 1000, 1500, 3000. A divider goes in at 0 and i skips past it to
            // 2. 1500-1000 is 500, so no divider. 3000-1500 is 1500 > 1200, so a divider is
            // inserted before 3000 and i skips past it. Each insert bumps i so the next comparison
            // is always between two real messages.
            if (i == 0) {
                SixinBean chaBean = new SixinBean();
                chaBean.time = messageList.get(0).timestamp;
                messageList.add(0, chaBean);
                i++;
            } else {
                // Timestamps must be numeric strings; Long.parseLong throws NumberFormatException
                // otherwise.
                long lastTime = Long.parseLong(messageList.get(i - 1).timestamp);
                long nowTime = Long.parseLong(messageList.get(i).timestamp);
                if (nowTime - lastTime > 1200) {
                    SixinBean chaBean = new SixinBean();
                    chaBean.time = messageList.get(i).timestamp;
                    messageList.add(i, chaBean);
                    i++;
                }
            }

        }
        messageAdapter.addItem(messageList);
        messageListView.setSelection(messageListView.getBottom());
        // Marks this family's stored messages as read with "1" after they are shown.
        messageBinder.updataSiXinFamily_isread(family.id, "1");
    }

    /**
     * Sends the trimmed input as a text message when the binder is active; whitespace-only input
     * shows a toast instead.
     */
    private void sendTextMessage(MessageCenter.MessageCenterBinder messageCenterBinder) {
        if (chatInput != null && messageCenterBinder != null && messageCenterBinder.isActive()) {
            if (!TextUtils.isEmpty(chatInput.getText().toString())
                    && !TextUtils.isEmpty(chatInput.getText().toString().trim())) {
                final String letter = chatInput.getText().toString().trim();
                SimpleSixinMessage sim = new SimpleSixinMessage(SimpleSixinMessage.SimpleType.Message_Ap_Family_Letter);
                sim.msg_id = AccountManager.getAccount().uid + VideoApplication.getCurrentTimeMillis();
                sim.message_type = "text";
                sim.content = letter;
                sim.fid = family.id;
                messageCenterBinder.sendMessage(sim);
                SixinBean letterItem = new SixinBean(sim.msg_id, "family", "text",
                        "0", sim.content, AccountManager.getAccount().uid,
                        AccountManager.getAccount().nickname,
                        AccountManager.getAccount().user.face_s, "1",
                        sim.timestamp, "1", "1", "1", "", "", "", "",
                        family.id, family.name, family.logo, "", "");

                // Same as letterItem except the twelfth argument, "0" here and "1" there. This
                // copy goes to the adapter, while letterItem is stored through setSiXinBean.
                SixinBean sixitItem1 = new SixinBean(sim.msg_id, "family", "text",
                        "0", sim.content, AccountManager.getAccount().uid,
                        AccountManager.getAccount().nickname,
                        AccountManager.getAccount().user.face_s, "1",
                        sim.timestamp, "1", "0", "1", "", "", "", "",
                        family.id, family.name, family.logo, "", "");

                messageAdapter.addItemBean(sixitItem1);
                // Stored through the messageBinder field rather than the parameter; both callers
                // pass that same field.
                messageBinder.setSiXinBean(letterItem, true);
                // Clearing the input also fires the text watcher, which swaps back to the
                // more-function button.
                chatInput.setText("");
                messageListView.setSelection(messageListView.getBottom());
            } else {
                ToastHelper.showToast(this, R.string.empty_sms);
            }
        }
    }

    /**
     * Opens the emoji panel when it is hidden; otherwise returns to the keyboard, which hides the
     * panel. The panel is rebuilt on each opening because hideEmotionPanel removes its views.
     */
    private void toggleEmotionPanel() {
        if (emotionGridLayout != null) {
            EmojiManager emojiMgr = EmojiManager.getInstance();
            if (emotionGridLayout.getVisibility() == View.GONE) {
                UiUtil.hideKeyboard(this);
                emotionGridLayout.setVisibility(View.VISIBLE);
                emojiButton.setImageResource(R.drawable.sixin_jianpan_icon);
                final List<String> emj_datas = Arrays.asList(emojiMgr.emojiNames);
                View view = new EmojiPanel(this, emj_datas, false).createView(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        ListAdapter adapter = (ListAdapter) parent.getAdapter();

                        Object key = adapter.getItem(position);
                        // The clicked item is mapped back to its index in emojiNames, and the code
                        // at the same index in emojiCodes is inserted. The bounds check skips
                        // names with no code at that index.
                        int index = emj_datas.indexOf(key);
                        if (index >= 0 && index < EmojiManager.emojiCodes.length) {
                            EmojiManager mgr = EmojiManager.getInstance();
                            CharSequence text = mgr.toSpannable(EmojiManager.emojiCodes[index], FamilyMessageActivity.this);
                            if (chatInput != null) {
                                // Inserts at the selection start, so a selected range is kept
                                // rather than replaced.
                                chatInput.getText().insert(chatInput.getSelectionStart(), text);
                            }
                        }
                    }
                }, chatInput);
                emotionGridLayout.addView(view);
            } else {
                showKeyboard();
            }
        }
    }

    /**
     * Restores focus and the editor listener, opens the soft keyboard, then closes the emoji
     * panel.
     */
    private void showKeyboard() {
        chatInput.setFocusable(true);
        chatInput.requestFocus();
        chatInput.setFocusableInTouchMode(true);
        chatInput.setOnEditorActionListener(this);
        UiUtil.showSoftKeyboard(this, chatInput);
        hideEmotionPanel();
    }

    public void hideEmotionPanel() {
        if (emotionGridLayout != null) {
            emotionGridLayout.setVisibility(View.GONE);
            emotionGridLayout.removeAllViews();
        }
        if (emojiButton != null) {
            emojiButton.setImageResource(R.drawable.sixin_emoj_icon);
        }
    }

    /**
     * Reloads the list on each matching broadcast once the binder is connected; earlier broadcasts
     * change nothing.
     */
    public class SiXinBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if ("action_letter_messsage".equalsIgnoreCase(intent.getAction()) && messageBinder != null) {
                loadFamilyMessages();
            }
        }
    }
}
