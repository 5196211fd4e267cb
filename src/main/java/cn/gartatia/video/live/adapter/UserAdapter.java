/*
 * Backs a list of user rows, inflating the layout given at construction, loading avatars, and
 * showing either a follow icon or a block/unblock text button depending on the APIKey passed in
 * (only the blacklist key shows the block button). Rows built while the host is a SearchActivity
 * also show gender and signature, cap the name width and are taller. Each tappable child carries
 * its row position as a tag, which onClick reads back to find the User. Follow and block requests
 * go through static User helpers, and on error code "0" the user's flag is flipped and only the
 * clicked view is redrawn.
 */
package cn.gartatia.video.live.adapter;

import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.gartatia.video.live.R;
import cn.gartatia.video.live.account.AccountManager;
import cn.gartatia.video.live.api.APIKey;
import cn.gartatia.video.live.app.VideoApplication;
import cn.gartatia.video.live.login.SimpleRequestListener;
import cn.gartatia.video.live.main.SearchActivity;
import cn.gartatia.video.live.model.BaseResponseResult;
import cn.gartatia.video.live.model.User;
import cn.gartatia.video.live.roundimage.CircularImageView;
import cn.gartatia.video.live.util.Toaster;
import cn.gartatia.video.live.util.Utils;
import cn.gartatia.video.live.util.UiUtil;
import cn.gartatia.video.live.zone.DialogZone;
import cn.gartatia.video.live.zone.UserListActivity;
import cn.gartatia.video.live.zone.ZoneActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 用户列表适配器
 */
public class UserAdapter extends BaseAdapter implements View.OnClickListener {

    private static final String TAG = UserAdapter.class.getName();

    private FragmentActivity activity;

    /**
     * Backing list for every row; the click handlers change the User objects inside it in place
     * rather than replacing them.
     */
    private List<User> mList = new ArrayList<User>();

    private int layoutRes;

    /**
     * Stays null with the two-argument constructor; it is only compared with APIKey_GetBlackList
     * in createHolder, so null gives rows with the follow button.
     */
    private APIKey api_key;

    public UserAdapter(FragmentActivity context, int res) {
        this.activity = context;
        this.layoutRes = res;
    }

    public UserAdapter(FragmentActivity context, APIKey api_key, int res) {
        this.activity = context;
        this.api_key = api_key;
        this.layoutRes = res;
    }

    public void clearItem() {
        this.mList.clear();
        notifyDataSetChanged();
    }

    /**
     * A null or empty page is ignored without a refresh, so appending an empty result leaves the
     * list and view untouched.
     */
    public void addItem(List<User> list) {
        if (list != null && list.size() > 0) {
            this.mList.addAll(list);
            notifyDataSetChanged();
        }
    }

    /**
     * An empty list clears the rows, but null leaves the current rows as they are.
     */
    public void refreshUI(List<User> list) {
        if (list != null) {
            this.mList.clear();
            this.mList.addAll(list);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList == null ? null : mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        User user = (User) getItem(position);
        ViewHolder holder = null;

        // A recycled view is reused only when it already carries a holder; otherwise a fresh row
        // is inflated and its holder is attached as the tag.
        if (convertView == null || convertView.getTag() == null) {
            convertView = LayoutInflater.from(activity).inflate(layoutRes, null);
            holder = createHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        processTopBottom(position, holder);

        holder.mName.setText(user.nickname);
        // The placeholder is set before the new URL so a recycled row does not keep showing the
        // previous user's face while loading.
        holder.mFace.setDefaultImageResId(R.drawable.default_ovaled);
        holder.mFace.setErrorImageResId(R.drawable.default_ovaled);
        holder.mFace.setImageResource(R.drawable.default_ovaled);
        holder.mFace.setImageUrl(user.face_s, VideoApplication.getInstance().getImageLoader());
        // Positions are re-tagged on every bind because recycled views move between rows; onClick
        // relies on these tags to find the User.
        holder.mFace.setTag(position);
        holder.mFace.setOnClickListener(this);

        holder.mAttention.setTag(position);
        holder.mAttention.setOnClickListener(this);

        holder.mShield.setTag(position);
        holder.mShield.setOnClickListener(this);

        // Both states are applied on every bind even though createHolder hides one of the two
        // buttons.
        setFollowState(holder.mAttention, user);

        setShieldState(holder.mShield, user);


        // For other hosts the signature and gender views are left as the layout defines them.
        if (activity instanceof SearchActivity) {
            if (TextUtils.isEmpty(user.signature)) {
                holder.tv_signature.setVisibility(View.GONE);
            } else {
                holder.tv_signature.setVisibility(View.VISIBLE);
                holder.tv_signature.setText(user.signature);
            }
            // Only gender 1 gets the boy icon; any other value, including 0, shows the girl icon.
            if (user.gender == 1) {
                holder.iv_gender_icon.setImageResource(R.drawable.gender_boy_big);
            } else {
                holder.iv_gender_icon.setImageResource(R.drawable.gender_girl_big);
            }
        }
        return convertView;
    }

    /**
     * With 3 rows: position 0 hides the top view and shows the bottom, position 1 shows both,
     * position 2 shows the top and hides the bottom. With a single row, position 0 equals
     * getCount() - 1, so the first branch runs and both views are hidden. Nothing happens when the
     * layout lacks either view.
     */
    private void processTopBottom(int postion, ViewHolder holder) {
        if (holder.mBottomView != null && holder.mTopView != null) {
            if (postion == getCount() - 1) {
                holder.mTopView.setVisibility(View.VISIBLE);
                holder.mBottomView.setVisibility(View.GONE);
                if (getCount() == 1) {
                    holder.mTopView.setVisibility(View.GONE);
                }

            } else if (postion == 0) {
                holder.mTopView.setVisibility(View.GONE);
                holder.mBottomView.setVisibility(View.VISIBLE);
                if (getCount() == 1) {
                    holder.mBottomView.setVisibility(View.GONE);
                }
            } else {
                holder.mTopView.setVisibility(View.VISIBLE);
                holder.mBottomView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Builds the holder once per inflated view, so the host-specific sizing and the button choice
     * made here stay with that view through all later rebinds.
     */
    private ViewHolder createHolder(View convertView) {
        ViewHolder holder = new ViewHolder();
        holder.mFace = (CircularImageView) convertView.findViewById(R.id.user_face);
        holder.mName = (TextView) convertView.findViewById(R.id.user_nickname);
        holder.mShield = (TextView) convertView.findViewById(R.id.user_shield_btn);
        holder.mAttention = (ImageView) convertView.findViewById(R.id.user_attention_btn);

        holder.item_user_parent = (RelativeLayout) convertView.findViewById(R.id.item_user_parent);
        holder.iv_gender_icon = (ImageView) convertView.findViewById(R.id.iv_gender_icon);
        holder.tv_signature = (TextView) convertView.findViewById(R.id.tv_signature);

        if (activity instanceof SearchActivity) {
            holder.iv_gender_icon.setVisibility(View.VISIBLE);
            holder.tv_signature.setVisibility(View.VISIBLE);
            holder.mName.getLayoutParams();
            // On a 1080 px wide screen the nickname is capped at 702 px.
            int name_width = (int) (UiUtil.getScreenWidth() * 0.65);
            holder.mName.setMaxWidth(name_width);
            final ViewGroup.LayoutParams layoutParams2 = holder.item_user_parent.getLayoutParams();
            layoutParams2.height = UiUtil.dpToPx(68);
            holder.item_user_parent.setLayoutParams(layoutParams2);
        }

        // The blacklist screen swaps the follow icon for the block text button; every other key,
        // or none, shows the follow icon.
        if (api_key == APIKey.APIKey_GetBlackList) {
            holder.mAttention.setVisibility(View.GONE);
            holder.mShield.setVisibility(View.VISIBLE);
        } else {
            holder.mAttention.setVisibility(View.VISIBLE);
            holder.mShield.setVisibility(View.GONE);
        }

        holder.mTopView = convertView.findViewById(R.id.item_top_view);
        holder.mBottomView = convertView.findViewById(R.id.item_bottom_view);

        return holder;
    }

    private static class ViewHolder {
        public CircularImageView mFace;
        public TextView mName;
        public ImageView mAttention;
        public TextView mShield;

        public RelativeLayout item_user_parent;
        public TextView tv_signature;
        public ImageView iv_gender_icon;

        View mTopView;
        View mBottomView;
    }

    /**
     * Picks the icon from isfollowed; called on bind and again after a successful follow toggle.
     */
    private void setFollowState(ImageView v, User user) {
        if (user.isfollowed) {
            v.setImageResource(R.drawable.btn_has_attention_big);
        } else {
            v.setImageResource(R.drawable.btn_attention_big);
        }
    }

    /**
     * Label reads unblock when the user is already blocked and block otherwise.
     */
    private void setShieldState(TextView v, User user) {
        if (user.ishate) {
            v.setText("解除屏蔽");
        } else {
            v.setText("屏蔽");
        }
    }

    @Override
    public void onClick(final View v) {

        switch (v.getId()) {

            // UserListActivity and SearchActivity hosts open the full zone screen; any other host
            // shows the zone dialog instead.
            case R.id.user_face:
                // 头像
                if (activity instanceof UserListActivity || activity instanceof SearchActivity) {
                    final User user = (User) getItem((Integer) v.getTag());
                    if (user != null) {
                        ZoneActivity.start(activity, user);
                    }
                } else {
                    final User user = mList.get((Integer) v.getTag());
                    if (user != null)
                        DialogZone.show(activity, user).show(activity.getSupportFragmentManager(), "");

                }

                break;

            case R.id.user_attention_btn:
                // 关注/取消
                if (Utils.loginCheckTip(activity)) {
                    final User user = (User) mList.get((Integer) v.getTag());
                    if (user != null) {
                        // The uid is compared case-insensitively with the signed-in account, and
                        // break leaves the switch before any request is sent.
                        if (user.uid.equalsIgnoreCase(AccountManager.getAccount().uid)) {
                            Toaster.showLong(activity, "不能关注自己");
                            break;
                        }
                        // The current isfollowed value picks the call: delete when following, add
                        // when not.
                        User.addOrDelAttention(
                                user.uid,
                                user.isfollowed ? APIKey.APIKey_DelAttention : APIKey.APIKey_AddAttention,
                                new SimpleRequestListener() {

                                    @Override
                                    public void onResponse(Object response) {
                                        BaseResponseResult result = (BaseResponseResult) response;
                                        // Any error code other than "0" shows the server message
                                        // and leaves the local state unchanged.
                                        if (!"0".equalsIgnoreCase(result.error)) {
                                            Toaster.showLong(activity, result.errmsg);
                                        } else {
                                            // The captured User is updated and the clicked button
                                            // redrawn directly, without notifyDataSetChanged.
                                            user.isfollowed = !user.isfollowed;
                                            setFollowState((ImageView) v, user);
                                        }
                                    }

                                });

                    }
                }

                break;

            case R.id.user_shield_btn:
                // 屏蔽/解除
                if (Utils.loginCheckTip(activity)) {
                    final User user = mList.get((Integer) v.getTag());
                    if (user != null) {
                        // Same pattern as follow: ishate chooses delete or add, and only a "0"
                        // response flips the flag and relabels the button.
                        User.addOrDelShield(
                                user.uid,
                                user.ishate ? APIKey.APIKey_DelShield : APIKey.APIKey_AddShield,
                                new SimpleRequestListener() {

                                    @Override
                                    public void onResponse(Object response) {
                                        BaseResponseResult result = (BaseResponseResult) response;
                                        if (!"0".equalsIgnoreCase(result.error)) {
                                            Toaster.showLong(activity, result.errmsg);
                                        } else {
                                            user.ishate = !user.ishate;
                                            setShieldState((TextView) v, user);
                                        }
                                    }

                                });
                    }
                }

                break;

            default:
                break;
        }

    }

}
