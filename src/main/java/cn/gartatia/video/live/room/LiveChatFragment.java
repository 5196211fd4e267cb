/*
 * Builds one view tree in onCreate and keeps it for the fragment's life, so the room activity can
 * call its methods whether or not the view is attached. Chat text goes into an in-memory list
 * shown by a simple adapter. The mic users, room list and game status each have a panel, and
 * collapsePanels hides them all so each show call opens one at a time. Which listener interfaces
 * the host implements decides where clicks and input go and whether replay controls appear.
 */
package cn.gartatia.video.live.room;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.gartatia.video.live.R;
import cn.gartatia.video.live.adapter.MicUserAdapter;
import cn.gartatia.video.live.login.SimpleRequestListener;
import cn.gartatia.video.live.model.BaseResponseResult;
import cn.gartatia.video.live.model.Gift;
import cn.gartatia.video.live.model.LiveBarrageResponse;
import cn.gartatia.video.live.model.Room;
import cn.gartatia.video.live.model.User;
import cn.gartatia.video.live.room.message.ChatMessage;
import cn.gartatia.video.live.room.message.GameMessage;
import cn.gartatia.video.live.room.message.MessageKey;
import cn.gartatia.video.live.room.message.MicMessage;
import cn.gartatia.video.live.room.message.RoomListModel;
import cn.gartatia.video.live.sixin.ui.SiXinUserChatActiity;
import cn.gartatia.video.live.util.ToastUtil;
import cn.gartatia.video.live.util.UiUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The chat page of a live or replay room: chat lines, the publisher badge, likes, the chat input,
 * the mic lists, the game status and, for replays, the play button and seek bar. Clicks on its
 * buttons, the seek bar and the input's send action go to the hosting activity.
 */
public class LiveChatFragment extends Fragment implements View.OnClickListener {
    /**
     * Inflated in onCreate rather than onCreateView, so it exists as soon as the fragment is
     * created and outlives detachments.
     */
    public View rootView;
    public View normalLayout;
    public View coupleLayout;
    public View chatInputLayout;
    public View barrageSwitch;
    public View topLeftView;
    /** The background the room picked for topLeftView, also for a view made after the pick. */
    private int topLeftBackground;
    public TextView charmText;
    public ViewGroup effectLayout;
    public MicUsersView micUserView;
    /**
     * Prefilled into the input by showReplyInput; sendChat clears it after sending.
     */
    public String replyText = "";
    public boolean privateChatFromZone = false;

    /**
     * Set only by newInstance; an instance made any other way has false.
     */
    private boolean isHost;
    /**
     * Kept across view changes and read directly by lineAdapter, so lines added before onCreate
     * show once the adapter exists.
     */
    private final List<CharSequence> lines = new ArrayList<CharSequence>();
    private ArrayAdapter<CharSequence> lineAdapter;
    private ListView messageList;
    private Room room;
    /**
     * Likes counted locally; showRoomCount adds them to room.likecnt when the count is shown.
     */
    private int likes = 0;
    private TextView publisherName, roomCount, gameTitle, gameStatus, timeText;
    private View gameLayout, playLayout;
    private ListView micerList, roomList;
    private MicUserAdapter micerAdapter;
    private SeekBar seekBar;
    private ImageView playButton;
    private EditText input;

    public static LiveChatFragment newInstance(boolean isHost) {
        LiveChatFragment f = new LiveChatFragment();
        f.isHost = isHost;
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FragmentActivity activity = getActivity();
        // No parent is given, so the tree can be added wherever onCreateView's caller places it.
        rootView = LayoutInflater.from(activity).inflate(R.layout.fragment_live_chat, null);
        normalLayout = rootView.findViewById(R.id.live_chat_normal_layout);
        coupleLayout = rootView.findViewById(R.id.live_chat_couple_layout);
        chatInputLayout = rootView.findViewById(R.id.live_chat_input_layout);
        barrageSwitch = rootView.findViewById(R.id.live_chat_barrage_switch);
        topLeftView = rootView.findViewById(R.id.live_chat_top_left);
        // Applies a background chosen before the view existed; until one is chosen the field is 0,
        // which clears the background.
        topLeftView.setBackgroundResource(topLeftBackground);
        charmText = (TextView) rootView.findViewById(R.id.live_chat_charm);
        effectLayout = (ViewGroup) rootView.findViewById(R.id.live_chat_effect_layout);
        publisherName = (TextView) rootView.findViewById(R.id.live_chat_publisher_name);
        roomCount = (TextView) rootView.findViewById(R.id.live_chat_room_count);
        gameLayout = rootView.findViewById(R.id.live_chat_game_layout);
        gameTitle = (TextView) rootView.findViewById(R.id.live_chat_game_title);
        gameStatus = (TextView) rootView.findViewById(R.id.live_chat_game_status);
        playLayout = rootView.findViewById(R.id.live_chat_play_layout);
        playButton = (ImageView) rootView.findViewById(R.id.player_play);
        seekBar = (SeekBar) rootView.findViewById(R.id.live_chat_seekbar);
        timeText = (TextView) rootView.findViewById(R.id.live_chat_time);
        input = (EditText) rootView.findViewById(R.id.live_chat_input);

        messageList = (ListView) rootView.findViewById(R.id.live_message_listView);
        lineAdapter = new ArrayAdapter<CharSequence>(activity, android.R.layout.simple_list_item_1, lines);
        messageList.setAdapter(lineAdapter);
        micerList = (ListView) rootView.findViewById(R.id.live_chat_micer_list);
        // The SwitchMic tag reaches the host's click listener along with the view.
        rootView.findViewById(R.id.leave_mic_list_btn).setTag(MicMessage.MicType.SwitchMic);
        micerAdapter = new MicUserAdapter(activity);
        micerList.setAdapter(micerAdapter);
        micUserView = new MicUsersView((ListView) rootView.findViewById(R.id.live_chat_mic_users));
        roomList = (ListView) rootView.findViewById(R.id.live_chat_room_list);

        rootView.findViewById(R.id.live_chat_show_input).setOnClickListener(this);
        barrageSwitch.setOnClickListener(this);
        // Falls back to this fragment, whose onClick reacts to none of these ids, so they do
        // nothing without a listening activity.
        View.OnClickListener host = activity instanceof View.OnClickListener ? (View.OnClickListener) activity : this;
        for (int id : new int[]{R.id.live_chat_send_btn, R.id.live_chat_upmic_btn, R.id.live_chat_show_game,
                R.id.live_anim_layout, R.id.player_play, R.id.leave_mic_list_btn}) {
            rootView.findViewById(id).setOnClickListener(host);
        }
        if (activity instanceof TextView.OnEditorActionListener) {
            input.setOnEditorActionListener((TextView.OnEditorActionListener) activity);
        }
        // A host that handles seek bar changes is treated as a replay: the play controls show and
        // the live button row hides.
        if (activity instanceof SeekBar.OnSeekBarChangeListener) {
            seekBar.setOnSeekBarChangeListener((SeekBar.OnSeekBarChangeListener) activity);
            playLayout.setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.live_chat_button_layout).setVisibility(View.GONE);
        }
        // A room set before this fragment existed is shown at once.
        if (BaseLiveActivity.mRoom != null) {
            updateRoom(BaseLiveActivity.mRoom);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The same rootView is returned every time, so it is detached from its old parent first;
        // Android refuses to add a view that already has one.
        if (rootView.getParent() != null) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }
        return rootView;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.live_chat_show_input) {
            showReplyInput();
        } else if (v == barrageSwitch) {
            // Flipping the selected state is the switch's only effect here.
            barrageSwitch.setSelected(!barrageSwitch.isSelected());
        }
    }

    public boolean isActive() {
        return isResumed();
    }

    /**
     * Appends the line and scrolls to the new last row, e.g. index 2 after a third line. Before
     * onCreate the line is only stored.
     */
    private void addLine(CharSequence line) {
        lines.add(line);
        if (lineAdapter != null) {
            lineAdapter.notifyDataSetChanged();
            messageList.setSelection(lines.size() - 1);
        }
    }

    private static String name(User user) {
        // Null users and empty nicknames get the same fallback label.
        return user == null || TextUtils.isEmpty(user.nickname) ? "观众" : user.nickname;
    }

    public void addChatMessage(User from, String message) {
        addLine(name(from) + ": " + message);
    }

    public void addBarrage(User from, String content) {
        addLine("[弹幕] " + name(from) + ": " + content);
    }

    public void addNotice(String notice) {
        addLine(notice);
    }

    public void addSystemMessage(String message, MessageKey key) {
        addLine("系统消息: " + message);
    }

    public void addUserMessage(User user, MessageKey key) {
        // Keys not listed here show the name alone.
        switch (key) {
            case Message_UserIn:
                addLine(name(user) + " 进入直播间");
                break;
            case Message_Newfans:
                addLine(name(user) + " 关注了播主");
                break;
            case Message_Usershare:
                addLine(name(user) + " 分享了直播");
                break;
            case Message_UserKicked:
                addLine(name(user) + " 被屏蔽");
                break;
            default:
                addLine(name(user));
                break;
        }
    }

    public void addGift(User from, User to, Gift gift, int count, String giftType) {
        // A null gift falls back to a generic word; otherwise the count is followed by the gift's
        // name.
        addLine(name(from) + " 送给 " + name(to) + " " + count + "个" + (gift == null ? "礼物" : gift.name));
    }

    public void addLikes(int count) {
        // Accumulates across calls and is never reset here; showRoomCount adds it to the room's
        // like count.
        likes += count;
        showRoomCount();
    }

    public void playLikeAnimation() {
        addLikes(1);
        // The same view also forwards clicks to the host.
        rootView.findViewById(R.id.live_anim_layout).startAnimation(
                AnimationUtils.loadAnimation(getActivity(), R.anim.alpha_in));
    }

    public void setTopLeftBackground(int resId) {
        // Stored so onCreate can apply it when the view is not built yet.
        topLeftBackground = resId;
        if (topLeftView != null) {
            topLeftView.setBackgroundResource(resId);
        }
    }

    public void updateRoom(Room room) {
        this.room = room;
        // The room is kept even when the views are not built; a null room shows nothing.
        if (publisherName != null && room != null) {
            publisherName.setText(name(room.publisher));
            showRoomCount();
        }
    }

    private void showRoomCount() {
        if (roomCount != null && room != null) {
            // E.g. usercnt 5, likecnt 10 and 2 local likes show 5, the person suffix, the heart
            // and 12.
            roomCount.setText(room.usercnt + "人 ♥" + (room.likecnt + likes));
        }
    }

    // ---- replay controls ----

    public void setPlayState(boolean playing) {
        playButton.setImageResource(playing ? R.drawable.video_playing : R.drawable.video_has_pause);
    }

    public void setDuration(int duration) {
        // Max and progress use whatever unit the host passes; nothing is converted here.
        seekBar.setMax(duration);
    }

    public void setProgress(int progress) {
        seekBar.setProgress(progress);
    }

    public void setTimeText(String current, String total) {
        timeText.setText(current + "/" + total);
    }

    // ---- input ----

    public void showReplyInput() {
        chatInputLayout.setVisibility(View.VISIBLE);
        input.setText(replyText);
        // Puts the cursor after the prefilled text before the keyboard opens.
        input.setSelection(input.getText().length());
        input.requestFocus();
        UiUtil.showKeyboard(getActivity());
    }

    public void hideInputPanel() {
        chatInputLayout.setVisibility(View.GONE);
        UiUtil.hideKeyboard(getActivity());
    }

    public void sendChat(SocketClient client, Room room) {
        // Text that trims to empty sends nothing and leaves the input as it was.
        String text = input.getText().toString().trim();
        if (TextUtils.isEmpty(text)) {
            return;
        }
        ChatMessage message = new ChatMessage(ChatMessage.ChatType.Chat_Public, room);
        message.mMessage = text;
        // The message takes the room passed in, not this fragment's room field.
        client.send(message.getSocketMessage(), false);
        // Cleared right after the send call, without waiting for any reply.
        input.setText("");
        replyText = "";
    }

    public void sendBarrage(Room room) {
        String text = input.getText().toString().trim();
        if (TextUtils.isEmpty(text)) {
            return;
        }
        LiveBarrageResponse.sendMessageBarrage(room.room, text, new SimpleRequestListener() {
            @Override
            public void onResponse(Object response) {
                BaseResponseResult result = (BaseResponseResult) response;
                // Any error other than "0" shows the result's errmsg. The activity check covers a
                // reply that arrives after the fragment is detached.
                if (!"0".equals(result.error) && getActivity() != null) {
                    ToastUtil.showReusableToast(getActivity(), result.errmsg);
                }
            }
        });
        // Clears at once, before the request answers; replyText is left as it was.
        input.setText("");
    }

    public void openPrivateChat(User user) {
        SiXinUserChatActiity.launch(getActivity(), user);
    }

    // ---- room states ----

    public void onRoomJoined() {
        normalLayout.setVisibility(View.VISIBLE);
        // Refreshes the publisher and count from the shared room, which may have changed since
        // onCreate.
        if (BaseLiveActivity.mRoom != null) {
            updateRoom(BaseLiveActivity.mRoom);
        }
    }

    public void hideLiveViews() {
        collapsePanels();
        normalLayout.setVisibility(View.GONE);
    }

    public void onFinishLayoutShown() {
        hideInputPanel();
    }

    public void collapsePanels() {
        // Hides every panel, so each show method starts with at most one panel open.
        hideInputPanel();
        stopGame();
        micerList.setVisibility(View.GONE);
        rootView.findViewById(R.id.leave_mic_list_btn).setVisibility(View.GONE);
        roomList.setVisibility(View.GONE);
    }

    public void toggleCropLayout() {
        // The crop layout belongs to the activity's view, so this needs an attached fragment.
        View crop = getActivity().findViewById(R.id.live_crop_image_layout);
        boolean show = crop.getVisibility() != View.VISIBLE;
        // The crop and normal layouts swap visibility, so exactly one of them shows after each
        // call.
        crop.setVisibility(show ? View.VISIBLE : View.GONE);
        normalLayout.setVisibility(show ? View.GONE : View.VISIBLE);
    }

    public void enterCoupleMode() {
        normalLayout.setVisibility(View.GONE);
        coupleLayout.setVisibility(View.VISIBLE);
    }

    public void exitCoupleMode() {
        normalLayout.setVisibility(View.VISIBLE);
        coupleLayout.setVisibility(View.GONE);
    }

    public void onCoupleStarted() {
        collapsePanels();
        addNotice("双人直播开始");
    }

    public void setRoomList(List<RoomListModel.RoomInfo> rooms) {
        List<String> titles = new ArrayList<String>();
        for (RoomListModel.RoomInfo info : rooms) {
            // E.g. publisher "A" with title "T" lists "A: T"; a null publisher lists the title
            // alone.
            titles.add((info.publisher == null ? "" : info.publisher.nickname + ": ") + info.title);
        }
        roomList.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, titles));
        roomList.setVisibility(View.VISIBLE);
    }

    // ---- mic ----

    private List<User> roomMicUsers() {
        // Only LiveRoomActivity supplies mic users; any other host gives an empty list.
        return getActivity() instanceof LiveRoomActivity ? ((LiveRoomActivity) getActivity()).micUsers : new ArrayList<User>();
    }

    public void refreshMicUsers() {
        micUserView.refresh(isHost);
    }

    public void refreshMicLayout() {
        rootView.findViewById(R.id.live_chat_upmic_btn).setVisibility(
                isHost || room == null || room.micison == 1 ? View.VISIBLE : View.GONE);
    }

    public void showMicerPanel(boolean onMic, boolean applying) {
        collapsePanels();
        micerList.setVisibility(View.VISIBLE);
        // The host gets no leave button. The label checks onMic first, so a user on the mic who is
        // also applying gets the on-mic label.
        rootView.findViewById(R.id.leave_mic_list_btn).setVisibility(isHost ? View.GONE : View.VISIBLE);
        ((TextView) rootView.findViewById(R.id.live_chat_upmic_btn)).setText(onMic ? "下麦" : applying ? "申请中" : "连线");
    }

    public void updateMicPanel(boolean onMic, boolean applying, List<User> users, boolean refresh) {
        ((TextView) rootView.findViewById(R.id.live_chat_upmic_btn)).setText(onMic ? "下麦" : applying ? "申请中" : "连线");
        // A null list keeps the current users; refresh also reruns refreshMicLayout.
        if (users != null) {
            setMicerList(users);
        }
        if (refresh) {
            refreshMicLayout();
        }
    }

    public void setMicerList(List<User> users) {
        // Replaces the adapter's users rather than merging with them.
        micerAdapter.clearUsers();
        micerAdapter.appendUsers(users);
        micerAdapter.notifyDataSetChanged();
    }

    /** The users on the mic, shown while there are any. */
    public class MicUsersView {
        private final ListView list;
        private final MicUserAdapter adapter;

        MicUsersView(ListView list) {
            this.list = list;
            // getActivity is available here because this view is made in onCreate, after attach.
            adapter = new MicUserAdapter(getActivity());
            list.setAdapter(adapter);
        }

        public void refresh(boolean isHost) {
            adapter.clearUsers();
            adapter.appendUsers(roomMicUsers());
            adapter.notifyDataSetChanged();
            // The list hides while no one is on the mic.
            list.setVisibility(adapter.users.isEmpty() ? View.GONE : View.VISIBLE);
        }
    }

    // ---- games ----

    public void showGamePanel() {
        // The generic panel; the named games open through showGame with their own titles.
        collapsePanels();
        gameTitle.setText("游戏");
        gameStatus.setText("");
        gameLayout.setVisibility(View.VISIBLE);
    }

    private void showGame(String title) {
        collapsePanels();
        gameTitle.setText(title);
        gameStatus.setText("");
        gameLayout.setVisibility(View.VISIBLE);
    }

    private void showGameStatus(GameMessage message) {
        // E.g. text "x" with 2 of 5 players paid shows "x (2/5)"; with total_player 0 no count is
        // added.
        String status = message.message == null ? "" : message.message;
        if (message.total_player > 0) {
            status += " (" + message.payed_player + "/" + message.total_player + ")";
        }
        gameStatus.setText(status);
    }

    private void stopGame() {
        gameLayout.setVisibility(View.GONE);
        // Every stop also restores live_chat_layout1.
        rootView.findViewById(R.id.live_chat_layout1).setVisibility(View.VISIBLE);
    }

    public void showDicePanel() {
        showGame("掷骰子");
    }

    public void startDice(GameMessage message) {
        showGameStatus(message);
    }

    public void updateDice(GameMessage message) {
        showGameStatus(message);
    }

    public void stopDice() {
        stopGame();
    }

    public void showTruthPanel() {
        showGame("真心话");
    }

    public void startTruth(GameMessage message) {
        showGameStatus(message);
    }

    public void updateTruth(GameMessage message) {
        showGameStatus(message);
    }

    public void stopTruth() {
        stopGame();
    }

    public void showGamblePanel() {
        showGame("猜单双");
    }

    public void startGamble(GameMessage message) {
        showGameStatus(message);
    }

    public void updateGamble(GameMessage message) {
        showGameStatus(message);
    }

    public void showGambleResult(GameMessage message) {
        // The award part appears only when award is above 0; e.g. score 7 with award 0 shows just
        // the score.
        gameStatus.setText("结果: " + message.score + (message.award > 0 ? " 奖励 " + message.award : ""));
    }

    public void stopGamble() {
        stopGame();
    }
}
