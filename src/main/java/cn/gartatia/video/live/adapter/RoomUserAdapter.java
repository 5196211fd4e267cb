/*
 * Lists a room's viewers as rows with a round face and a nickname, on top of ArrayListAdapter's
 * list. setUsers replaces the whole list and leaves the refresh to addItem.
 */
package cn.gartatia.video.live.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.gartatia.video.live.R;
import cn.gartatia.video.live.app.VideoApplication;
import cn.gartatia.video.live.model.User;
import cn.gartatia.video.live.roundimage.CircularImageView;

import java.util.List;

/**
 * The viewers of a room, one face and nickname a row.
 */
public class RoomUserAdapter extends ArrayListAdapter<User> {

    public RoomUserAdapter(Activity activity) {
        super(activity);
    }

    /** Replaces the rows; a null list empties them. */
    public void setUsers(List<User> users) {
        // The list is cleared before addItem, which only appends and then notifies, so together
        // the two calls replace the rows.
        list.clear();
        addItem(users);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // The row is inflated against the parent without being attached, so its layout params
            // from XML are kept.
            convertView = inflater.inflate(R.layout.item_small_user, parent, false);
        }
        User user = getItem(position);
        CircularImageView face = (CircularImageView) convertView.findViewById(R.id.user_face);
        // The default and error faces are set before each load, on new and recycled rows alike.
        face.setDefaultImageResId(R.drawable.default_ovaled);
        face.setErrorImageResId(R.drawable.default_ovaled);
        face.loadImage(user.face_s, VideoApplication.getInstance().getImageLoader());
        ((TextView) convertView.findViewById(R.id.user_nickname)).setText(user.nickname);
        return convertView;
    }
}
