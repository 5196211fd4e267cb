/*
 * Feeds a ListView with billboard rows for users ranked fourth and below. setUsers keeps the full
 * list in allUsers but drops its first three entries from users, and users alone backs getCount,
 * getItem and the rows. getView reuses rows through a ViewHolder stored as the view tag. It binds
 * avatar, level badge, name, contribution and gender icon, and labels each row with rank position
 * + 4, styling ranks 4 to 10 apart from the rest. Divider visibility depends on where the row
 * sits, and appendUsers extends the shown rows without touching allUsers.
 */
package cn.gartatia.video.live.room;

import android.app.Activity;
import android.graphics.Color;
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
import cn.gartatia.video.live.app.VideoApplication;
import cn.gartatia.video.live.model.User;
import cn.gartatia.video.live.roundimage.CircularImageView;
import cn.gartatia.video.live.util.UiUtil;

import com.android.volley.toolbox.NetworkImageView;

import java.util.ArrayList;
import java.util.List;

public class BillboardAdapter extends BaseAdapter implements View.OnClickListener {

    private Activity activity;
    private int layoutRes;

    /**
     * The rows actually shown; getCount, getUser and updateDividers all read this list, not
     * allUsers.
     */
    public List<User> users = new ArrayList<User>();
    /**
     * Holds every user passed to setUsers, including the three that are not shown as rows.
     */
    public List<User> allUsers = new ArrayList<User>();

    public BillboardAdapter(Activity activity, int layoutRes) {
        this.activity = activity;
        this.layoutRes = layoutRes;
    }

    /**
     * Null or empty input is ignored and triggers no refresh; otherwise users are added after the
     * current rows, so their ranks continue from the last one.
     */
    public void appendUsers(List<User> users) {
        if (users != null && users.size() > 0) {
            this.users.addAll(users);
            notifyDataSetChanged();
        }
    }

    /**
     * A null list leaves both lists as they were but still refreshes. Example: ten users give
     * allUsers all ten and users the last seven, shown as ranks 4 to 10; with two users both are
     * dropped and no rows remain.
     */
    public void setUsers(List<User> users) {
        if (users != null) {
            this.users.clear();
            this.users.addAll(users);
            this.allUsers.clear();
            this.allUsers.addAll(users);
            // Each removal is guarded separately, so lists shorter than three are emptied without
            // an IndexOutOfBoundsException.
            if (this.users.size() > 0) {
                this.users.remove(0);
            }
            if (this.users.size() > 0) {
                this.users.remove(0);
            }
            if (this.users.size() > 0) {
                this.users.remove(0);
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return users.size();
    }

    public User getUser(int position) {
        // Out-of-range positions give null instead of throwing; getView then returns the row
        // without binding any data.
        return position < users.size() ? users.get(position) : null;
    }

    @Override
    public Object getItem(int position) {
        return getUser(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id names a slot rather than a particular user.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final User user = getUser(position);
        ViewHolder holder;
        View v;
        // A recycled view is reused only if it carries a holder tag; otherwise a new row is
        // inflated without a parent, and its holder is built once and stored as the tag.
        if (convertView != null && convertView.getTag() != null) {
            v = convertView;
            holder = (ViewHolder) convertView.getTag();
        } else {
            v = LayoutInflater.from(activity).inflate(layoutRes, null);
            holder = createHolder(v);
            v.setTag(holder);
        }

        if (user != null) {
            // Needs getCount, so it reflects the current size of users at bind time.
            updateDividers(position, holder);

            // 用户头像
            holder.faceView.loadImage(user.face_s, VideoApplication.getInstance().getImageLoader());
            //  用户等级
            holder.levelView.setImageUrl(user.lvlimg, VideoApplication.getInstance().getImageLoader());
            // 用户姓名
            holder.nameView.setText(user.nickname);
            // 贡献值
            holder.contributionView.setText("贡献:" + user.contribution);
            // 用户性别
            int gender = getGenderIcon(user.gender);
            holder.sexView.setImageResource(gender);
            // 用户排名
            if (position < 7) {
                holder.topIconView.setVisibility(View.VISIBLE);
                StringBuffer sbf = new StringBuffer();
                // The + 4 accounts for the three users removed in setUsers: position 0 shows 4 and
                // position 6 shows 10.
                sbf.append(position + 4);
                SpannableString stringSpan = new SpannableString(sbf);
                // The span covers only the first character, so for rank 10 only the 1 is bold
                // italic.
                stringSpan.setSpan(new StyleSpan(android.graphics.Typeface.BOLD_ITALIC), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                holder.rankView.setTextColor(Color.parseColor("#ff0000"));
                holder.rankView.setTextSize(20);
                holder.rankView.setText(stringSpan);
            } else {
                // Recycled rows may come from the top positions, so the icon, color and size are
                // reset here every time.
                holder.topIconView.setVisibility(View.GONE);
                holder.rankView.setTextColor(Color.parseColor("#66000000"));
                holder.rankView.setTextSize(15);
                holder.rankView.setText(position + 4 + "");
            }
        }
        return v;
    }

    /**
     * Maps 0 and 3 to the girl icon and 1 to the boy icon; 2 or any other value gives 0, meaning
     * no resource.
     */
    private int getGenderIcon(int gender) {
        int sexIcon = 0;
        switch (gender) {
            case 0:
                sexIcon = R.drawable.gender_girl_big;
                break;
            case 1:
                sexIcon = R.drawable.gender_boy_big;
                break;
            case 2:
                sexIcon = 0;
                break;
            case 3:
                sexIcon = R.drawable.gender_girl_big;
                break;
        }
        return sexIcon;
    }

    private void updateDividers(int position, ViewHolder holder) {
        // Skipped when the row layout lacks either divider. Otherwise the last row shows only its
        // top divider, the first row only its bottom one, and middle rows both. The last-row test
        // runs first, so a single row takes that branch and then hides its top divider too,
        // leaving none.
        if (holder.bottomDivider != null && holder.topDivider != null) {
            if (position == getCount() - 1) {
                holder.topDivider.setVisibility(View.VISIBLE);
                holder.bottomDivider.setVisibility(View.GONE);
                if (getCount() == 1) {
                    holder.topDivider.setVisibility(View.GONE);
                }
            } else if (position == 0) {
                holder.topDivider.setVisibility(View.GONE);
                holder.bottomDivider.setVisibility(View.VISIBLE);
                if (getCount() == 1) {
                    holder.bottomDivider.setVisibility(View.GONE);
                }
            } else {
                holder.topDivider.setVisibility(View.VISIBLE);
                holder.bottomDivider.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Caches a row's child views so that binding a recycled row needs no findViewById lookups.
     */
    public static class ViewHolder {
        public NetworkImageView levelView;
        public CircularImageView faceView;
        public View bottomDivider;
        public View topDivider;
        public ImageView topIconView;
        public ImageView sexView;
        public TextView nameView;
        public TextView rankView;
        public TextView contributionView;

    }

    private ViewHolder createHolder(View v) {
        ViewHolder holder = new ViewHolder();
        holder.bottomDivider = v.findViewById(R.id.item_bottom_view);
        holder.topDivider = v.findViewById(R.id.item_top_view);
        holder.rankView = (TextView) v.findViewById(R.id.tv_billboard_ranking);
        holder.nameView = (TextView) v.findViewById(R.id.tv_user_name);
        // Caps the name at 35% of the screen width, for example 378 px on a 1080 px wide screen.
        holder.nameView.setMaxWidth((int) (UiUtil.getScreenWidth() * 0.35));
        holder.sexView = (ImageView) v.findViewById(R.id.iv_user_sex);
        holder.faceView = (CircularImageView ) v.findViewById(R.id.iv_billboard_user_face);
        // The same default avatar serves as placeholder while loading and as fallback when loading
        // fails.
        holder.faceView.setErrorImageResId(R.drawable.default_ovaled_my);
        holder.faceView.setDefaultImageResId(R.drawable.default_ovaled_my);
        holder.levelView = (NetworkImageView) v.findViewById(R.id.iv_user_level);
        holder.levelView.setErrorImageResId(R.drawable.masonry_gray);
        holder.levelView.setDefaultImageResId(R.drawable.masonry_gray);
        holder.contributionView = (TextView) v.findViewById(R.id.tv_contributors);
        holder.topIconView = (ImageView) v.findViewById(R.id.iv_top_icon);
        return holder;
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {

        }
    }
}
