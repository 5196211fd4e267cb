/*
 * Bottom dialog listing users queued to join the mic, shared by the host and by players and
 * switched by isPlayer. a() supplies the layout, and b() binds micButton, emptyText and listView,
 * so b() must run before showUserList, showMicClosed, enableRequest or resetMicState use them. One
 * micOpen flag drives onMicButtonClicked, which flips it and reports to
 * MicContract.MicUserActions: the host confirms closing in a NormalDialog before enableMic(false),
 * while a player's press is followed by applyMic or cancelMic. The inner adapter draws each User
 * and, for the host, a per-row button that calls startMic or stopMic and dismisses the dialog.
 */
package cn.gartatia.video.live.room;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.gartatia.video.live.R;
import cn.gartatia.video.live.account.AccountManager;
import cn.gartatia.video.live.app.VideoApplication;
import cn.gartatia.video.live.model.User;
import cn.gartatia.video.live.room.presenter.MicContract;
import cn.gartatia.video.live.roundimage.CircularImageView;

import com.flyco.a.a_2;
import com.flyco.dialog.widget.NormalDialog;
import com.flyco.dialog.widget.base.BottomBaseDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 上麦排队列表
 */
public class MicListDialog extends BottomBaseDialog<MicListDialog> implements
        View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Null until b() binds it, to open_upmic_btn for the host or leave_mic_list_btn for a player.
     */
    private TextView micButton;     // 关闭、排队
    /**
     * Starts true; onMicButtonClicked flips it, and resetMicState and showMicClosed set it back to
     * true for players only.
     */
    private boolean micOpen = true; // 排麦是否开放
    final private boolean isPlayer; // 是否是玩家、主播 （主播：关闭连线 玩家：申请连线）

    /**
     * Created on the first showUserList call and reused afterwards.
     */
    private MicListAdapter adapter;
    private ListView listView;
    private TextView emptyText;

    /**
     * Must be a FragmentActivity: the adapter casts it when a row is tapped, and another Activity
     * type would throw ClassCastException there.
     */
    private Activity activity;
    public String title;
    private MicContract.MicUserActions callback;

    public MicListDialog(Activity activity, boolean isPlayer,
                         MicContract.MicUserActions callback) {
        super(activity);
        this.isPlayer = isPlayer;
        this.callback = callback;
        this.activity = activity;
    }

    /**
     * Builds the dialog content from layout_upmic_list, with the inherited e as the inflation
     * context.
     */
    @Override
    public View a() {
        a((a_2) null);
        b((a_2) null);
        b(.5f);
        return View.inflate(e, R.layout.layout_upmic_list, null);
    }

    /**
     * The host gets open_upmic_btn inside open_upmic_layout and a player gets leave_mic_list_btn
     * inside open_upmic_layout1. When callback.canGetMic() is false the button gets no click
     * listener, shows the level notice and the closed background, so onMicButtonClicked can't be
     * reached from it.
     */
    @Override
    public void b() {
        findViewById(R.id.layout_upmic_list).setVisibility(View.VISIBLE);
        if (!isPlayer) {
            micButton = (TextView) findViewById(R.id.open_upmic_btn);
            findViewById(R.id.open_upmic_layout).setVisibility(View.VISIBLE);
        } else {
            micButton = (TextView) findViewById(R.id.leave_mic_list_btn);
            findViewById(R.id.open_upmic_layout1).setVisibility(View.VISIBLE);
        }
        emptyText = (TextView) findViewById(R.id.list_no_result);
        micButton.setVisibility(View.VISIBLE);
        listView = (ListView) findViewById(R.id.miclist_items_listview);
        if (callback.canGetMic()) {
            micButton.setOnClickListener(this);
        } else {
            micButton.setText("5级以上才能连麦");
            micButton.setBackgroundResource(R.drawable.mic_list_closemic_btn_bg);
            micButton.setClickable(false);
        }
    }

    /**
     * Both action-button ids reach the same handler. Row buttons are given this listener too, but
     * getView replaces it at once with a per-row listener.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.open_upmic_btn:
            case R.id.leave_mic_list_btn:
                // 关闭主播、关闭排麦、清空排麦列表按钮
                onMicButtonClicked();
                break;
        }

    }

    /**
     * 显示排麦用户列表
     *
     * @param users
     */
    public void showUserList(List<User> users) {
        // A null list and an empty list both show no_result_layout.
        if (users == null || users.size() == 0) {
            this.findViewById(R.id.no_result_layout).setVisibility(View.VISIBLE);
            emptyText.setText("目前没有人在排队");
        } else {
            this.findViewById(R.id.no_result_layout).setVisibility(View.GONE);
        }
        ((TextView)this.findViewById(R.id.tv_user_number)).setText("" + (users == null ? 0 : users.size()) + "");
        // The adapter is also the row click listener, so both are attached once, together with the
        // adapter.
        if (adapter == null) {
            adapter = new MicListAdapter();
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(adapter);
        }
        // A null list becomes a new empty list so getCount never sees null. A non-null list is
        // kept by reference, so later changes to it show after the next notify.
        adapter.setUsers(users == null ? new ArrayList<User>() : users);
        adapter.notifyDataSetChanged();
    }

    /**
     * Affects players only: micOpen goes back to true, so the next press takes the leave/apply
     * branch again. The host's state is left alone.
     */
    public void resetMicState() {
        if (isPlayer) {
            micOpen = true;
            micButton.setText("");
        }
    }

    /**
     * 排麦关闭时更新界面
     */
    public void showMicClosed() {
        // A player's button is disabled and given the closed background, and micOpen goes back to
        // true. The host only gets a different empty-list message.
        if (isPlayer) {
            micOpen = true;
            micButton.setText("");
            micButton.setEnabled(false);
            micButton
                    .setBackgroundResource(R.drawable.mic_list_closemic_btn_bg);
            emptyText.setText(R.string.mic_list_close_player_toast);
        } else {
            emptyText.setText(R.string.mic_list_close_publisher_toast);
        }

    }

    /**
     * 用户开放排麦
     */
    public void enableRequest() {
        // Re-enables the request background only for a player who passes canGetMic; everyone else
        // only has the empty-queue text reset.
        if (isPlayer && callback.canGetMic()) {
            micButton.setEnabled(true);
            micButton
                    .setBackgroundResource(R.drawable.mic_list_qingqiu_mic);
            emptyText.setText("目前没有人在排队");
        } else {
            emptyText.setText("目前没有人在排队");
        }
    }

    /**
     * 关闭主播、关闭排麦、清空排麦列表 按钮监听
     */
    private void onMicButtonClicked() {
        final NormalDialog dialog;
        // micOpen true means this press closes or leaves. The host must confirm first, and micOpen
        // turns false only when the confirm button is pressed. A player's flag flips at once.
        if (micOpen) {
            if (!isPlayer) {
                dialog = new NormalDialog(getContext());
                dialog.b("确定要关闭连线吗?")
                        .e(Color.BLACK)
                        .e(18.0f)
                        .a(1)
                        .d(18.0f)
                        .c(Color.BLACK)
                        .a("")
                        .f(2)
                        .a(new int[]{Color.BLACK, Color.GREEN}).a(new String[]{"取消", "确定"})
                        .show();
                // The button listeners are set after show(). Index 0 (cancel) only dismisses;
                // index 1 (confirm) dismisses, clears micOpen and reports false through enableMic.
                dialog.a(new com.flyco.dialog.a.a[]{() -> dialog.dismiss(), () -> {
                    dialog.dismiss();
                    micOpen = false;
                    callback.enableMic(micOpen);
                }});

            } else {
                micOpen = false;
                micButton.setText("");
                micButton
                        .setBackgroundResource(R.drawable.mic_list_duankai_mic);
            }
        } else {
            // The opposite press sets micOpen back to true, and the host reports enableMic(true)
            // with no confirmation.
            micOpen = true;
            if (!isPlayer) {
                micButton.setText("");
                emptyText.setText("目前没有人在排队");
                callback.enableMic(micOpen); // 排麦事件传递出去
                micButton
                        .setBackgroundResource(R.drawable.mic_list_duankai_mic);
            } else {
                micButton.setText("");
                micButton
                        .setBackgroundResource(R.drawable.mic_list_qingqiu_mic);
            }
        }

        // Runs after the toggle above, so the new value decides. For a player, a press that just
        // made micOpen false calls applyMic and one that made it true calls cancelMic. The host
        // never reaches these calls.
        if (isPlayer) {
            if (micOpen) {
                //清空排麦列表
                callback.cancelMic();
            } else {
                //申请/关闭 排麦列表
                callback.applyMic();
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (adapter == null) {
            return;
        }
    }

    /**
     * Holds one row's child views so a recycled row skips findViewById; it is stored as the row
     * view's tag.
     */
    private static class MicItemHolder {
        CircularImageView face;
        TextView nickname;
        ImageView liveIcon; //一条连麦中的线
        ImageView myIcon; //有连线 连麦中
        ImageView processButton;//主播开关
    }

    private MicItemHolder createHolder(View view) {
        MicItemHolder h = new MicItemHolder();
        h.face = (CircularImageView) view.findViewById(R.id.user_face);
        h.nickname = (TextView) view.findViewById(R.id.user_nickname);
        h.liveIcon = (ImageView) view.findViewById(R.id.user_live_icon);
        h.myIcon = (ImageView) view.findViewById(R.id.user_my_icon);
        h.processButton = (ImageView) view.findViewById(R.id.user_process_btn);
        return h;
    }

    /**
     * A recycled row may still carry the previous user's icons and name colour, so each row is
     * first reset to hidden icons and black text before getView applies its own user.
     */
    private void resetItemIcons(MicItemHolder holder) {
        if (null != holder) {
            holder.liveIcon.setVisibility(View.GONE);
            holder.myIcon.setVisibility(View.GONE);
            holder.processButton.setVisibility(View.GONE);
            holder.nickname.setTextColor(e.getResources().getColor(R.color.black));
        }
    }

    // 排麦列表适配器
    private class MicListAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {

        /**
         * setUsers replaces it whole. It starts empty so getCount works before the first setUsers.
         */
        public List<User> users = new ArrayList<User>();

        public MicListAdapter() {
        }

        public void setUsers(List<User> users) {
            this.users = users;
        }

        public int getCount() {
            return users.size();
        }

        public User getUser(int position) {
            return users.get(position);
        }

        public Object getItem(int position) {
            return getUser(position);
        }

        public long getItemId(int position) {
            // Parses the user's uid as a long, so a uid that is not numeric throws
            // NumberFormatException.
            return Long.valueOf(users.get(position).uid);
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            User user = getUser(position);
            MicItemHolder holder;
            // A convertView with no holder tag is treated as fresh and inflated again.
            if (convertView != null && convertView.getTag() != null) {
                holder = (MicItemHolder) convertView.getTag();
            } else {
                //Android:重用Convertview、确保高效的ListView使用
                convertView = LayoutInflater.from(e).inflate(
                        R.layout.item_small_mic_user, null);
                holder = createHolder(convertView);
                convertView.setTag(holder);
            }
            resetItemIcons(holder);
            // 加载小头像
            holder.face.loadImage(user.face_s, VideoApplication.getInstance().getImageLoader());
            holder.nickname.setText(user.nickname);
            // 设置连麦中图标
            if (user.getMicStat() == User.MicStat.OnMic) {
                holder.liveIcon.setVisibility(View.VISIBLE);
                holder.liveIcon.setImageResource(R.anim.room_upmic_list_item_anim);
                ((AnimationDrawable)holder.liveIcon.getDrawable()).start();
            } else {
                holder.liveIcon.setVisibility(View.GONE);
            }

            // 设置主播按钮
            if (!isPlayer) {
                holder.processButton.setVisibility(View.VISIBLE);
                holder.processButton
                        .setOnClickListener(MicListDialog.this);
                if (user.getMicStat() == User.MicStat.OnMic) {
                    holder.processButton.setBackgroundResource(R.drawable.live_upmic_no);
                } else {
                    holder.processButton.setBackgroundResource(R.drawable.live_upmic_yes);
                }

                holder.processButton.setTag(Integer.valueOf(position));
                holder.processButton
                        .setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                // Looks the row up at click time by the captured position in the
                                // adapter's current list, then stops or starts that user's mic and
                                // closes the dialog.
                                User user = adapter.getUser(position);
                                if (user != null) {
                                    if (user.getMicStat() == User.MicStat.OnMic) {
                                        callback.stopMic(user); // 关闭排麦
                                    } else {
                                        callback.startMic(user); // 开启排麦
                                    }
                                    dismiss();
                                }
                            }
                        });
            } else {
                holder.processButton.setVisibility(View.GONE);
            }

            // Marks the signed-in user's own row by a case-insensitive uid match. The name turns
            // color_main except at position 0, which stays black.
            if (AccountManager.getAccount().uid
                    .equalsIgnoreCase(user.uid)) {
                holder.myIcon.setVisibility(View.VISIBLE);
                // 头一个不设为红色
                if (position != 0) {
                    holder.nickname.setTextColor(e.getResources().getColor(R.color.color_main));
                }
            }
            return convertView;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Opens the tapped user's profile, anchored on row_item_panel in the hosting activity.
            User user = users.get(position);
            if (user != null) {
                // 点击连麦用户 展示用户信息
                new UserProfilePopup((FragmentActivity) activity, activity.findViewById(R.id.row_item_panel), user).show();
            }
        }
    }
}
