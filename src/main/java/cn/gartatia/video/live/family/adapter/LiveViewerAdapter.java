/*
 * Shows viewers as a list of circular face images, one per User. replaceUsers swaps in the whole
 * list and refreshes. getView reuses tagged rows and passes each one to bindViewer, which loads
 * the face image.
 */
package cn.gartatia.video.live.family.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import cn.gartatia.video.live.R;
import cn.gartatia.video.live.app.VideoApplication;
import cn.gartatia.video.live.model.User;
import cn.gartatia.video.live.roundimage.CircularImageView;

import java.util.ArrayList;
import java.util.List;

public class LiveViewerAdapter extends BaseAdapter implements View.OnClickListener {

    private Activity activity;
    /**
     * Public list read by position in getItem.
     */
    public List<User> users = new ArrayList<>();

    public LiveViewerAdapter(Activity activity) {
        this.activity = activity;
    }

    /**
     * Null keeps the current viewers; an empty list clears them.
     */
    public void replaceUsers(List<User> users) {
        if(users != null) {
            this.users.clear();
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
        // Out-of-range positions return null instead of throwing: with 3 users, position 3 gives
        // null.
        return users.size() > position ? users.get(position) :null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position,  View convertView, ViewGroup parent) {
        final User user = (User) getItem(position);
        ViewHolder viewHolder;
        if (convertView != null && convertView.getTag() != null) {
            viewHolder = (ViewHolder) convertView.getTag();
        } else {
            // Inflates with the parent's context rather than the stored activity.
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_family_user_face, null);
            viewHolder = createViewHolder(convertView, position, user);
            convertView.setTag(viewHolder);
        }

        bindViewer(viewHolder, user);
        return convertView;
    }

    /**
     * Only the face image is loaded; no default image is set here.
     */
    private void bindViewer(ViewHolder viewHolder, User user) {
        viewHolder.face.loadImage(user.face_s, VideoApplication.getInstance().getImageLoader());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){

        }
    }

    private ViewHolder createViewHolder(View convertView, int position, User user) {
        ViewHolder viewHolder = new ViewHolder();
        viewHolder.face = (CircularImageView) convertView.findViewById(R.id.live_viewer_face);
        return viewHolder;
    }

    /**
     * Holds the single face view of a row.
     */
    private static class ViewHolder {
        public CircularImageView face;
    }
}
