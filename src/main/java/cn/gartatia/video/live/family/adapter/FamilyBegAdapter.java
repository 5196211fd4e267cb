/*
 * Renders a list of users, each row showing avatar, level badge, nickname and a tappable state
 * icon, and drops a user from the list once the server accepts the tap's request. Callers append
 * pages through appendUsers into the shared users list, and getView binds rows from it. Each state
 * icon carries its User as a tag and sends taps to this adapter's onClick, which hands the user's
 * aid to FamilyBegResponce.acceptFamilyBegList. On an error code of "0" the user is removed and
 * the list refreshes; any other code shows the server's errmsg as a toast.
 */
package cn.gartatia.video.live.family.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.gartatia.video.live.R;
import cn.gartatia.video.live.app.VideoApplication;
import cn.gartatia.video.live.login.SimpleRequestListener;
import cn.gartatia.video.live.model.FamilyBegResponce;
import cn.gartatia.video.live.model.User;
import cn.gartatia.video.live.roundimage.CircularImageView;
import cn.gartatia.video.live.util.ToastUtil;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.NetworkImageView;

import java.util.ArrayList;
import java.util.List;

public class FamilyBegAdapter extends BaseAdapter implements View.OnClickListener {

    /**
     * Serves as the inflater context for rows and as the host for error toasts.
     */
    private Activity activity;
    /**
     * Public and read by callers; rows index into it by position, and onClick removes from it.
     */
    public List<User> users = new ArrayList<>();

    public FamilyBegAdapter(Activity activity) {
        this.activity = activity;
    }

    /**
     * Null or empty input is ignored without a refresh; otherwise the page goes on the end, so 10
     * rows plus a page of 5 gives 15.
     */
    public void appendUsers(List<User> users) {
        if (users != null && users.size() > 0) {
            this.users.addAll(users);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return users.size();
    }

    @Override
    public Object getItem(int position) {
        return users == null ? null : users.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final User user = (User) getItem(position);
        ViewHolder viewHolder;
        // A recycled row carries its ViewHolder as its tag; a view with no tag was not built here,
        // so a fresh row is inflated instead.
        if (convertView != null && convertView.getTag() != null) {
            viewHolder = (ViewHolder) convertView.getTag();
        } else {
            View view = LayoutInflater.from(activity).inflate(R.layout.item_family_beg, null);
            viewHolder = createViewHolder(view);
            view.setTag(viewHolder);
            convertView = view;
        }
        viewHolder.nameText.setText(user.nickname);
        viewHolder.avatar.setDefaultImageResId(R.drawable.default_ovaled);
        viewHolder.avatar.loadImage(user.face_s, VideoApplication.getInstance().getImageLoader());
        viewHolder.levelIcon.setDefaultImageResId(R.drawable.default_ovaled);
        viewHolder.levelIcon.setImageUrl(user.lvlimg, VideoApplication.getInstance().getImageLoader());
        // Listener and tag are reset on every bind, so a recycled icon always points at the user
        // now shown in that row.
        viewHolder.stateIcon.setOnClickListener(this);
        viewHolder.stateIcon.setTag(user);
        return convertView;
    }

    private ViewHolder createViewHolder(View convertView) {
        ViewHolder viewHolder = new ViewHolder();
        viewHolder.avatar = (CircularImageView) convertView.findViewById(R.id.iv_user_face);
        viewHolder.levelIcon = (NetworkImageView) convertView.findViewById(R.id.iv_user_level);
        viewHolder.stateIcon = (ImageView) convertView.findViewById(R.id.iv_family_brg_state);
        viewHolder.nameText = (TextView) convertView.findViewById(R.id.tv_user_name);
        return viewHolder;
    }

    /**
     * Only the state icon's id is handled; taps from any other view fall through the switch.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_family_brg_state:
                // The tag was set in getView, so this is the User of the row that was tapped.
                final User user = (User) v.getTag();
                FamilyBegResponce.acceptFamilyBegList(user.aid, new SimpleRequestListener() {
                    @Override
                    public void onResponse(Object response) {
                        super.onResponse(response);
                        FamilyBegResponce familyBegResponce = (FamilyBegResponce) response;
                        // "0" marks success; the case-insensitive compare changes nothing for a
                        // digit.
                        if ("0".equalsIgnoreCase(familyBegResponce.error)) {
                            // List.remove(Object) drops the first element equal to this tagged
                            // User.
                            users.remove(user);
                            notifyDataSetChanged();
                        } else {
                            ToastUtil.showReusableToast(activity, familyBegResponce.errmsg);
                        }
                    }

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Network failures go only to the base listener; no toast is shown here.
                        super.onErrorResponse(error);
                    }
                });
                break;
        }
    }

    /**
     * Caches the row's child views so rebinding skips findViewById.
     */
    private static class ViewHolder {
        public CircularImageView avatar;
        public NetworkImageView levelIcon;
        public ImageView stateIcon;
        public TextView nameText;
    }
}
