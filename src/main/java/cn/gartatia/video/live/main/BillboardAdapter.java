/*
 * Feeds a ranking list with user rows from the fourth place down, because the top three users are
 * dropped when the list is set. setUsers replaces the rows and redraws. getView inflates or
 * recycles a row, caches its subviews in a BillboardViewHolder, and binds the avatar, level badge,
 * name, subtitle, gender, rank number and rank change. The follow button carries its row position
 * as a tag, so the shared onClick can find the user. A user already followed opens a zone screen;
 * otherwise a follow request is sent, and on success the user's flag and the button icon are
 * flipped in place.
 */
package cn.gartatia.video.live.main;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v4.app.FragmentActivity;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.gartatia.video.live.R;
import cn.gartatia.video.live.account.AccountManager;
import cn.gartatia.video.live.api.APIKey;
import cn.gartatia.video.live.app.VideoApplication;
import cn.gartatia.video.live.login.SimpleRequestListener;
import cn.gartatia.video.live.model.BaseResponseResult;
import cn.gartatia.video.live.model.User;
import cn.gartatia.video.live.roundimage.CircularImageView;
import cn.gartatia.video.live.util.AppHelper;
import cn.gartatia.video.live.util.ToastUtil;
import cn.gartatia.video.live.util.UiUtil;
import cn.gartatia.video.live.zone.ZoneActivity;

import com.android.volley.toolbox.NetworkImageView;

import java.util.ArrayList;
import java.util.List;

public class BillboardAdapter extends BaseAdapter implements View.OnClickListener {
    /**
     * Holds only the users after the top three, so index 0 here is rank 4.
     */
    private List<User> items = new ArrayList<User>();
    /**
     * Used to inflate rows, for the login check, for toasts and to start other screens.
     */
    private Activity activity;
    private int layoutId;
    private APIKey apiKey;

    public BillboardAdapter(FragmentActivity activity, int layoutId, APIKey apiKey) {
        this.activity = activity;
        this.layoutId = layoutId;
        this.apiKey = apiKey;
    }

    /**
     * A null list is ignored and the old rows stay; any other list replaces them, so an empty list
     * clears the view. Example: 10 users in gives 7 rows, ranks 4 to 10; 2 users in gives 0 rows.
     */
    public void setUsers(List<User> users) {
        if (users != null) {
            items.clear();
            items.addAll(users);
            // the first three users are left out of this list
            if (items.size() > 0) {
                items.remove(0);
            }
            if (items.size() > 0) {
                items.remove(0);
            }
            if (items.size() > 0) {
                items.remove(0);
            }
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return getUser(position);
    }

    /**
     * Returns null instead of throwing for a position at or past the end, and getView treats that
     * as a row with nothing to bind; a negative position still throws from the list.
     */
    public User getUser(int position) {
        User result = null;
        if (position < items.size()) {
            result = items.get(position);
        }
        return result;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        User user = (User) getItem(position);
        BillboardViewHolder holder = null;
        // A recycled view without a holder tag is inflated anew rather than cast; inflating with a
        // null parent means the ListView does not supply the root's layout params.
        if (convertView == null || convertView.getTag() == null) {
            convertView = LayoutInflater.from(activity).inflate(layoutId, null);
            holder = createHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (BillboardViewHolder) convertView.getTag();
        }

        // Each branch below sets visibility, image and color again, since a recycled row still
        // shows the previous user's values.
        if (user != null) {
            updateDividers(position, holder);

            // The position tag is how onClick finds this row's user later.
            holder.attentionBtn.setTag(position);
            updateAttentionIcon(holder.attentionBtn, user);
            holder.attentionBtn.setOnClickListener(this);

            holder.faceView.loadImage(user.face_s, VideoApplication.getInstance().getImageLoader());
            holder.levelView.setImageUrl(user.lvlimg, VideoApplication.getInstance().getImageLoader());

            holder.nameView.setText(user.nickname);
            holder.fansView.setText(user.subtitle);

            // rankup is the signed change in place: 0 hides both views, a positive value shows the
            // up arrow in red, and a negative value shows the down arrow in green. The text shows
            // the magnitude, e.g. rankup -3 shows a down arrow and "3".
            if (user.rankup == 0) {
                holder.rankChangeIcon.setVisibility(View.GONE);
                holder.rankChangeText.setVisibility(View.GONE);
            } else if (user.rankup > 0) {
                holder.rankChangeIcon.setVisibility(View.VISIBLE);
                holder.rankChangeText.setVisibility(View.VISIBLE);
                holder.rankChangeIcon.setImageResource(R.drawable.billboard_ranking_up);
                holder.rankChangeText.setTextColor(Color.parseColor("#f56378"));
            } else {
                holder.rankChangeIcon.setVisibility(View.VISIBLE);
                holder.rankChangeText.setVisibility(View.VISIBLE);
                holder.rankChangeIcon.setImageResource(R.drawable.billboard_ranking_down);
                holder.rankChangeText.setTextColor(Color.parseColor("#44ccb7"));
            }
            holder.rankChangeText.setText(Math.abs(user.rankup) + "");
            holder.genderView.setImageResource(genderIconRes(user.gender));
            // Positions 0 to 2 are ranks 4 to 6 because setUsers dropped three users, so position
            // + 4 is the rank; these rows get larger red text. The span covers only the first
            // character, which is the whole text while the rank has one digit.
            if (position < 3) {
                SpannableString ss = new SpannableString((position + 4) + "");
                StyleSpan styleSpan = new StyleSpan(Typeface.BOLD_ITALIC);
                ss.setSpan(styleSpan, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                holder.rankingView.setTextColor(Color.parseColor("#ff0000"));
                holder.rankingView.setTextSize(20);
                holder.rankingView.setText(ss);
            } else {
                holder.rankingView.setTextColor(Color.parseColor("#66000000"));
                holder.rankingView.setTextSize(15);
                holder.rankingView.setText((position + 4) + "");
            }
        }
        return convertView;
    }

    /**
     * Hides the top divider on the first row and the bottom divider on the last, so lines only
     * separate rows. With one row, position 0 is also the last row, so the first branch runs and
     * both end up hidden. Returns early if the layout lacks either view.
     */
    private void updateDividers(int position, BillboardViewHolder holder) {
        if (holder.bottomView == null || holder.topView == null) return;
        if (position == getCount() - 1) {
            holder.topView.setVisibility(View.VISIBLE);
            holder.bottomView.setVisibility(View.GONE);
            if (getCount() == 1) {
                holder.topView.setVisibility(View.GONE);
            }
        } else if (position == 0) {
            holder.topView.setVisibility(View.GONE);
            holder.bottomView.setVisibility(View.VISIBLE);
            if (getCount() == 1) {
                holder.bottomView.setVisibility(View.GONE);
            }
        } else {
            holder.topView.setVisibility(View.VISIBLE);
            holder.bottomView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Maps a gender code to an icon: 1 gives the boy icon, 0 and 3 the girl icon, and any other
     * code gives 0, which leaves the gender view without an image.
     */
    private int genderIconRes(int gender) {
        int result = 0;
        switch (gender) {
            case 1:
                result = R.drawable.gender_boy_big;
                break;

            case 0:
            case 3:
                result = R.drawable.gender_girl_big;
                break;

            default:
                break;
        }
        return result;
    }

    /**
     * isfollowed picks the icon; onClick calls this again after a successful follow so the button
     * changes without a full redraw.
     */
    private void updateAttentionIcon(ImageView imageView, User user) {
        if (user.isfollowed) {
            imageView.setImageResource(R.drawable.btn_join_zone);
        } else {
            imageView.setImageResource(R.drawable.btn_attention_big);
        }
    }

    /**
     * Holds the row's subviews, found once in createHolder and stored as the row view's tag.
     */
    public static class BillboardViewHolder {
        public View topView;
        public View bottomView;
        public ImageView attentionBtn;
        public TextView nameView;
        public CircularImageView faceView;
        public ImageView genderView;
        public TextView fansView;
        public TextView rankingView;
        public NetworkImageView levelView;
        public ImageView rankChangeIcon;
        public TextView rankChangeText;
    }

    private BillboardViewHolder createHolder(View convertView) {
        BillboardViewHolder holder = new BillboardViewHolder();
        holder.bottomView = convertView.findViewById(R.id.item_bottom_view);
        holder.topView = convertView.findViewById(R.id.item_top_view);
        holder.attentionBtn = (ImageView) convertView.findViewById(R.id.user_attention_btn);
        holder.rankingView = (TextView) convertView.findViewById(R.id.tv_billboard_ranking);
        holder.nameView = (TextView) convertView.findViewById(R.id.tv_user_name);
        // Names are capped at 40% of screen width, e.g. 432 px on a 1080 px wide screen, so a long
        // name does not push the other views off the row.
        int maxWidth = (int) ((UiUtil.getScreenWidth() * 0.4));
        holder.nameView.setMaxWidth(maxWidth);
        holder.genderView = (ImageView) convertView.findViewById(R.id.iv_user_sex);
        holder.fansView = (TextView) convertView.findViewById(R.id.tv_user_fans);
        holder.faceView = (CircularImageView) convertView.findViewById(R.id.iv_billboard_user_face);
        // Shows the default oval avatar while loading and when the load fails.
        holder.faceView.setErrorImageResId(R.drawable.default_ovaled_my);
        holder.faceView.setDefaultImageResId(R.drawable.default_ovaled_my);
        holder.levelView = (NetworkImageView) convertView.findViewById(R.id.iv_user_level);
        holder.levelView.setErrorImageResId(R.drawable.masonry_gray);
        holder.levelView.setDefaultImageResId(R.drawable.masonry_gray);
        holder.rankChangeIcon = (ImageView)convertView.findViewById(R.id.iv_ranking_change);
        holder.rankChangeText = (TextView)convertView.findViewById(R.id.tv_ranking_change);

        return holder;
    }

    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.user_attention_btn:
                if (AppHelper.checkLogin(activity)) {
                    // The tag was set to the row position in getView, and it is looked up in items
                    // as they stand at click time.
                    int position = (Integer) v.getTag();
                    final User user = items.get(position);
                    if (user != null) {
                        if (user.isfollowed) {
                            ZoneActivity.start(activity, user);
                        } else {
                            // The logged-in account's own uid is compared case-insensitively, and
                            // a follow of oneself is refused with a toast.
                            if (user.uid.equalsIgnoreCase(AccountManager.getAccount().uid)) {
                                ToastUtil.showReusableToast(activity, "不能关注自己");
                                return;
                            }
                            APIKey key = APIKey.APIKey_AddAttention;
                            // On a response whose error is "0", isfollowed is flipped and the
                            // clicked button v, captured as final, is redrawn. Any other error
                            // shows errmsg and leaves the state as it was, and failures go to
                            // SimpleRequestListener's own handling.
                            User.addOrDelAttention(user.uid, key, new SimpleRequestListener() {
                                @Override
                                public void onResponse(Object obj) {
                                    BaseResponseResult result = (BaseResponseResult) obj;
                                    if (!"0".equalsIgnoreCase(result.error)) {
                                        ToastUtil.showReusableToast(activity, result.errmsg);
                                    } else {
                                        user.isfollowed = !user.isfollowed;
                                        updateAttentionIcon((ImageView) v, user);
                                    }
                                }
                            });
                        }
                    }
                }
                break;

            default:
                break;
        }
    }
}
