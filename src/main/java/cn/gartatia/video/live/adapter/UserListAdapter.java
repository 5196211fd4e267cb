/*
 * Feeds a horizontal strip of viewer faces from a public list of users. Callers either insert one
 * user at an index or replace the whole list, and each call refreshes the view. Each cell is a
 * round image view 36 dp square with 2 dp of side padding, loaded through the application's
 * small-image loader.
 */
package cn.gartatia.video.live.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import cn.gartatia.video.live.app.VideoApplication;
import cn.gartatia.video.live.model.User;
import cn.gartatia.video.live.roundimage.CircularImageView;
import cn.gartatia.video.live.util.UiUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The faces of the viewers in a live room, in a horizontal strip.
 */
public class UserListAdapter extends BaseAdapter {
    private final Activity activity;
    /**
     * This list is public and mutable; a change made to it directly shows only after
     * notifyDataSetChanged.
     */
    public List<User> users = new ArrayList<User>();

    public UserListAdapter(Activity activity) {
        this.activity = activity;
    }

    public void insertUser(int index, User user) {
        // index must be between 0 and the list size, or List.add throws.
        users.add(index, user);
        notifyDataSetChanged();
    }

    /** A null list empties the strip. */
    public void updateUsers(List<User> users) {
        this.users.clear();
        // The entries are copied, so later changes to the caller's list don't reach the strip.
        if (users != null) this.users.addAll(users);
        notifyDataSetChanged();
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
        CircularImageView face = (CircularImageView) convertView;
        if (face == null) {
            face = new CircularImageView(activity);
            // The dp values are converted to pixels only when a cell is first made; recycled cells
            // keep their size and padding.
            int size = UiUtil.dpToPx(36);
            face.setLayoutParams(new AbsListView.LayoutParams(size, size));
            face.setPadding(UiUtil.dpToPx(2), 0, UiUtil.dpToPx(2), 0);
        }
        face.setImageUrl(users.get(position).face_s, VideoApplication.getInstance().getSmallImageLoader());
        return face;
    }
}
