/*
 * Shows the users in a live room's mic-link list, one row per User with avatar, nickname, an
 * animated icon for users on mic and a marker for the signed-in account. Whether host controls
 * appear is decided once at construction from LiveRoomActivity.isHost. Tapping an avatar opens a
 * profile popup anchored to the activity's row_item_panel. For the host, each row's button sends a
 * StopMic or StartMic message for that user through the room and then asks the socket for a fresh
 * mic-user list. Every row is reset before binding because rows are recycled and binding only
 * switches indicators on.
 */
package cn.gartatia.video.live.adapter;

import android.graphics.drawable.AnimationDrawable;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.gartatia.video.live.R;
import cn.gartatia.video.live.account.AccountManager;
import cn.gartatia.video.live.app.VideoApplication;
import cn.gartatia.video.live.model.User;
import cn.gartatia.video.live.room.LiveRoomActivity;
import cn.gartatia.video.live.room.UserProfilePopup;
import cn.gartatia.video.live.room.message.MicMessage;
import cn.gartatia.video.live.room.message.SimpleMessage;
import cn.gartatia.video.live.roundimage.CircularImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * 连麦观众列表的适配器
 */
public class MicUserAdapter extends BaseAdapter implements View.OnClickListener,
        AdapterView.OnItemClickListener {
	private static final String TAG = MicUserAdapter.class.getName();
	public List<User> users = new ArrayList<User>();
	/**
	 * Read once in the constructor; later changes to the activity's isHost are not seen.
	 */
	boolean isAnchor = false;

	private FragmentActivity activity;

	public MicUserAdapter(FragmentActivity activity) {
	    this.activity = activity;
	    if (this.activity instanceof LiveRoomActivity) {
	        isAnchor = ((LiveRoomActivity)this.activity).isHost;
	    }
	}

	/**
	 * No notifyDataSetChanged here, so rows stay stale until a later append, replace or explicit
	 * notify.
	 */
	public void clearUsers() {
		users.clear();
	}

	/**
	 * Null or empty input is ignored without a refresh.
	 */
	public void appendUsers(List<User> users) {
		if (users != null && users.size() > 0) {
			this.users.addAll(users);
			this.notifyDataSetChanged();
		}
	}

	/**
	 * Null is ignored; an empty list clears all users and refreshes.
	 */
	public void replaceUsers(List<User> users) {
		if (users != null) {
			this.users.clear();
			this.users.addAll(users);
			this.notifyDataSetChanged();
		}
	}

	@Override
	public int getCount() {
		return users.size();
	}

	@Override
	public Object getItem(int position) {
		// Positions past the end return null rather than throwing.
		if (users.size() > position) {
			return users.get(position);
		} else {
			return null;
		}
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		User user = (User) getItem(position);
		MicUserViewHolder viewHolder;
		if (convertView != null && convertView.getTag() != null) {
			viewHolder = (MicUserViewHolder) convertView.getTag();
		} else {
			convertView = LayoutInflater.from(activity).inflate(R.layout.item_small_mic_user, null);
			viewHolder = createViewHolder(convertView);
			convertView.setTag(viewHolder);
		}

		// Clears the live icon, own-account icon, host button and name colour left by a previous
		// user, since the code below only turns them on.
		resetItemState(viewHolder);
		viewHolder.nickname.setText(user.nickname);
		viewHolder.face.setDefaultImageResId(R.drawable.default_ovaled);
		viewHolder.face.setErrorImageResId(R.drawable.default_ovaled);
		viewHolder.face.loadImage(user.face_s,
                VideoApplication.getInstance().getImageLoader());
		// The avatar tag holds the User itself so onClick can read it directly, while the host
		// button's tag holds the position.
		viewHolder.face.setTag(getItem(position));
		viewHolder.face.setOnClickListener(this);

		if(user.getMicStat() == User.MicStat.OnMic) {
			viewHolder.liveIcon.setVisibility(View.VISIBLE);
			// The animation resource yields an AnimationDrawable, which must be started explicitly
			// to play.
			viewHolder.liveIcon.setImageResource(R.anim.room_upmic_list_item_anim);
			((AnimationDrawable) viewHolder.liveIcon.getDrawable())
					.start();
		} else {
			viewHolder.liveIcon.setVisibility(View.GONE);
		}
		// A user on mic shows the stop image; any other state shows the accept image.
		if (isAnchor) {
            viewHolder.processButton.setVisibility(View.VISIBLE);
            viewHolder.processButton.setOnClickListener(this);
            if(user.getMicStat() == User.MicStat.OnMic) {
                viewHolder.processButton.setBackgroundResource(R.drawable.live_upmic_no);
            } else {
                viewHolder.processButton.setBackgroundResource(R.drawable.live_upmic_yes);
            }
            viewHolder.processButton.setTag(position);
		}

		// Own row is found by case-insensitive uid match; at position 0 the name stays black from
		// resetItemState, at any other position it takes the main colour.
		if(AccountManager.getAccount().uid.equalsIgnoreCase(user.uid)) {
			viewHolder.myIcon.setVisibility(View.VISIBLE);
			if(position != 0) {
				viewHolder.nickname.setTextColor(activity.getResources().getColor(R.color.color_main));
			}
		}
		return convertView;
	}

	/**
	 * Shows nothing extra by default; getView turns each indicator back on where it applies.
	 */
	private void resetItemState(MicUserViewHolder holder) {
		if (holder != null) {
		    holder.liveIcon.setVisibility(View.GONE);
		    holder.myIcon.setVisibility(View.GONE);
		    holder.processButton.setVisibility(View.GONE);
		    holder.nickname.setTextColor(activity.getResources().getColor(R.color.black));
		}
	}

	private MicUserViewHolder createViewHolder(View convertView) {
		MicUserViewHolder holder = new MicUserViewHolder();
		holder.face = (CircularImageView) convertView
				.findViewById(R.id.user_face);
		holder.nickname = (TextView) convertView
				.findViewById(R.id.user_nickname);
        holder.liveIcon = (ImageView) convertView
				.findViewById(R.id.user_live_icon);
        holder.myIcon = (ImageView) convertView
                .findViewById(R.id.user_my_icon);
        holder.processButton = (ImageView) convertView
                .findViewById(R.id.user_process_btn);
		return holder;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
        case R.id.user_face:
            User user = (User) v.getTag();
            if (user != null) {
                new UserProfilePopup(activity,
                        activity.findViewById(R.id.row_item_panel), user).show();
            }
            break;
         case R.id.user_process_btn:
             // The position is resolved at click time, so if the list shrank getItem returns null
             // and nothing is sent.
             User user1 = (User) getItem((Integer) v.getTag());
             if (user1 != null && activity instanceof LiveRoomActivity) {
                 LiveRoomActivity room =
                         (LiveRoomActivity) activity;
                 // OnMic sends StopMic and WaitMic sends StartMic; any other state sends no mic
                 // message but still triggers the refresh below.
                 if (user1.getMicStat() == User.MicStat.OnMic) {
                     MicMessage msg = new MicMessage(
                             MicMessage.MicType.StopMic, room.mRoom);
                     msg.mUid = user1.uid;
                     room.sendMessage(msg.getSocketMessage());
                 } else if (user1.getMicStat() == User.MicStat.WaitMic) {
                     MicMessage msg = new MicMessage(
                             MicMessage.MicType.StartMic, room.mRoom);
                     msg.mUid = user1.uid;
                     room.sendMessage(msg.getSocketMessage());
                 }
                 //刷新 连麦观众列表
                 SimpleMessage smessage = new SimpleMessage(SimpleMessage.SimpleType.Message_GetMicerList,
                         room.mRoom, room.liveConfig.sig);
                 // The list refresh request is sent straight through socketClient and is skipped
                 // only when that client is null.
                 if (room.socketClient != null) {
                     room.socketClient.send(smessage.getSocketMessage(), false);
                 }
             }
             break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

	}

	private static class MicUserViewHolder {
		CircularImageView face;
		TextView nickname;
        ImageView liveIcon;
        ImageView myIcon;
        ImageView processButton;  //操作按钮（同意连麦或停止连麦）
	}
}
