/*
 * Lists recommended users as rows with an avatar, a name and a selection mark, and keeps each
 * user's selection in that user's own recommend_Publisher_state field. addUsers appends to the
 * public users list, and getView binds rows through a cached RecommendViewHolder. When this
 * adapter is set as the list's item click listener, onItemClick toggles a user's state and
 * redraws. Callers read which users are chosen straight from users.
 */
package cn.gartatia.video.live.main;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.gartatia.video.live.R;
import cn.gartatia.video.live.app.VideoApplication;
import cn.gartatia.video.live.model.User;
import cn.gartatia.video.live.roundimage.CircularImageView;

import java.util.ArrayList;
import java.util.List;

public class RecommendPublisherAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {
    /**
     * Public so the screen using it can read the users and their selection state; this class only
     * appends to it and never clears it.
     */
    public List<User> users = new ArrayList<User>();
    private Activity activity;
    private int layoutId;

    public RecommendPublisherAdapter(FragmentActivity activity, int layoutId) {
        this.activity = activity;
        this.layoutId = layoutId;
    }

    /**
     * null and empty lists are ignored and trigger no redraw; otherwise the new users go after the
     * existing ones.
     */
    public void addUsers(List<User> users) {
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
        return users.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RecommendViewHolder holder = null;
        if (convertView == null || convertView.getTag() == null) {
            convertView = LayoutInflater.from(activity).inflate(layoutId, null);
            holder = createHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (RecommendViewHolder) convertView.getTag();
        }
        User user = (User) getItem(position);
        holder.nameView.setText(user.nickname);
        holder.faceView.loadImage(user.face_s, VideoApplication.getInstance().getImageLoader());
        // State 1 means chosen and selects the mark; any other value shows it unselected.
        if (user.recommend_Publisher_state == 1) {
            holder.selectorView.setSelected(true);
        } else {
            holder.selectorView.setSelected(false);
        }
        return convertView;
    }

    public static class RecommendViewHolder {
        public TextView nameView;
        public ImageView selectorView;
        public CircularImageView faceView;
    }

    private RecommendViewHolder createHolder(View convertView) {
        RecommendViewHolder holder = new RecommendViewHolder();
        holder.nameView = (TextView) convertView.findViewById(R.id.tv_user_name);
        holder.faceView = (CircularImageView) convertView.findViewById(R.id.iv_user_face);
        // A layout without the avatar view skips the placeholder setup here.
        if (holder.faceView != null) {
            holder.faceView.setErrorImageResId(R.drawable.default_ovaled_my);
            holder.faceView.setDefaultImageResId(R.drawable.default_ovaled_my);
        }
        holder.selectorView = (ImageView) convertView.findViewById(R.id.iv_user_selector_icon);
        return holder;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        User user = users.get(position);
        if (user != null) {
            // Toggles between 1 and 0, and any value other than 1 becomes 1; notifyDataSetChanged
            // makes getView redraw the mark.
            user.recommend_Publisher_state = user.recommend_Publisher_state == 1 ? 0 : 1;
            notifyDataSetChanged();
        }
    }
}
