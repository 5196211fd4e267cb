/*
 * Backs a feed of rooms, binding each Room to a row with a square cover, the publisher's face and
 * name, a title, an optional location, a like count, and a type-dependent counter and badge. Row
 * clicks map the list position back to a room, using an offset of two for the live and new show
 * feeds named by apiKey and one otherwise. The chosen room then opens the live room, event or
 * history screen according to its type. Taps on the face or the info strip open the publisher's
 * zone screen, using the User that getView stores in the view's tag.
 */
package cn.gartatia.video.live.adapter;

import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.gartatia.video.live.R;
import cn.gartatia.video.live.api.APIKey;
import cn.gartatia.video.live.app.VideoApplication;
import cn.gartatia.video.live.main.EventActivity;
import cn.gartatia.video.live.model.Room;
import cn.gartatia.video.live.model.User;
import cn.gartatia.video.live.room.HistoryRoomActivity;
import cn.gartatia.video.live.room.LiveRoomUserActivity;
import cn.gartatia.video.live.roundimage.CircularImageView;
import cn.gartatia.video.live.util.LogUtil2;
import cn.gartatia.video.live.util.UiUtil;
import cn.gartatia.video.live.widget.MyNetworkImageView;
import cn.gartatia.video.live.zone.ZoneActivity;

import java.util.ArrayList;
import java.util.List;

public class RoomListAdapter extends BaseAdapter implements View.OnClickListener, AdapterView.OnItemClickListener {

	private static final String TAG = RoomListAdapter.class.getName();

	private FragmentActivity activity;
	public List<Room> rooms = new ArrayList<Room>();
	/**
	 * Names the feed this adapter serves and decides the position offset in onItemClick; it stays
	 * null with the one-argument constructor, which then uses an offset of one.
	 */
	private APIKey apiKey;

	public RoomListAdapter(FragmentActivity activity) {
		this.activity = activity;
	}

	public RoomListAdapter(FragmentActivity activity, APIKey apiKey) {
		this.activity = activity;
		this.apiKey = apiKey;
	}

	/**
	 * Empties the list and refreshes the view immediately, unlike setRooms, which needs a non-null
	 * list.
	 */
	public void clearRooms() {
		this.rooms.clear();
		this.notifyDataSetChanged();
	}

	/**
	 * Null or empty input is ignored and triggers no refresh.
	 */
	public void addRooms(List<Room> temp_rooms) {
		if (temp_rooms != null && temp_rooms.size() > 0) {
			rooms.addAll(temp_rooms);
			notifyDataSetChanged();
		}
	}

	/**
	 * Null leaves the current rooms in place; an empty list clears them.
	 */
	public void setRooms(List<Room> temp_rooms) {
		if (temp_rooms == null)
			return;
		rooms.clear();
		rooms.addAll(temp_rooms);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return rooms.size();
	}

	@Override
	public Object getItem(int position) {
		return rooms.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Room room = (Room) getItem(position);
		ViewHolder viewHolder;
		if (convertView == null || convertView.getTag() == null) {
			convertView = LayoutInflater.from(activity).inflate(R.layout.item_video2, null);
			viewHolder = createViewHolder(convertView);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// Sets the cover height to the screen width so the cover is square on a full-width row;
		// this is reapplied on each bind because rows are recycled.
		ViewGroup.LayoutParams params = viewHolder.coverLayout.getLayoutParams();
		params.height = UiUtil.getScreenWidth();
		viewHolder.coverLayout.setLayoutParams(params);

		viewHolder.coverImage.setBackgroundResource(R.drawable.video_bg);
		viewHolder.coverImage.loadImageUrl(room.screenshot, VideoApplication.getInstance().getSmallImageLoader());

		viewHolder.userFace.setDefaultImageResId(R.drawable.default_ovaled);
		viewHolder.userFace.setErrorImageResId(R.drawable.default_ovaled);
		viewHolder.userFace.loadImageUrl(room.publisher.face_s, VideoApplication.getInstance().getImageLoader());
		// The publisher travels in the tag so onClick can open that user's zone without looking up
		// the position.
		viewHolder.userFace.setTag(room.publisher);
		viewHolder.userFace.setOnClickListener(this);
		viewHolder.userName.setText(room.publisher.nickname);
		viewHolder.title.setText(room.title);

		// Location is hidden when empty or null and made visible otherwise, because a recycled row
		// may still carry the previous row's visibility.
		if (TextUtils.isEmpty(room.location_short)) {
			viewHolder.location.setVisibility(View.GONE);
		} else {
			viewHolder.location.setVisibility(View.VISIBLE);
			viewHolder.location.setText(room.location_short);
		}

		viewHolder.loveNum.setText("" + room.likecnt);

		viewHolder.liveInfo.setTag(room.publisher);
		viewHolder.liveInfo.setOnClickListener(this);

		// The type picks the counter: "live" shows usercnt as watchers with a badge chosen by
		// anchor_mode (1 picks the interactive icon), "activity" shows showcnt as works, and any
		// other type shows viewcnt as views.
		if ("live".equalsIgnoreCase(room.type)) {
			viewHolder.countLabel.setText("在看");
			viewHolder.peopleNum.setText(room.usercnt);
			if (room.anchor_mode == 1)
				viewHolder.videoIcon.setImageResource(R.drawable.main_live_icon_hudong_white_chinese);
			else
				viewHolder.videoIcon.setImageResource(R.drawable.main_live_icon_pink_white_chinese);
		} else if ("activity".equalsIgnoreCase(room.type)) {
			viewHolder.countLabel.setText("个作品");
			viewHolder.peopleNum.setText("" + room.showcnt);
			viewHolder.videoIcon.setImageResource(R.drawable.activity_icon_white_chinese);
		} else {
			viewHolder.countLabel.setText("看过");
			viewHolder.peopleNum.setText("" + room.viewcnt);
			viewHolder.videoIcon.setImageResource(R.drawable.history_icon_green_white_chinese);
		}
		return convertView;
	}

	private static class ViewHolder {
		public View coverLayout;
		public ImageView videoIcon;
		public CircularImageView userFace;
		public TextView title;
		public MyNetworkImageView coverImage;
		public TextView userName;
		public TextView location;
		public TextView peopleNum;
		public TextView loveNum;
		public TextView countLabel;
		public RelativeLayout liveInfo;
	}

	private ViewHolder createViewHolder(View view) {
		ViewHolder holder = new ViewHolder();
		holder.title = (TextView) view.findViewById(R.id.video_title);
		holder.coverImage = (MyNetworkImageView) view.findViewById(R.id.video_cover);
		// displayMode is set once per holder, so every row that reuses this holder keeps it.
		holder.coverImage.displayMode = 1;
		holder.userFace = (CircularImageView) view.findViewById(R.id.video_user_face);
		holder.userName = (TextView) view.findViewById(R.id.video_user_name);
		holder.location = (TextView) view.findViewById(R.id.video_location);
		holder.peopleNum = (TextView) view.findViewById(R.id.video_people_num);
		holder.videoIcon = (ImageView) view.findViewById(R.id.video_icon);
		holder.loveNum = (TextView) view.findViewById(R.id.love_num);
		holder.liveInfo = (RelativeLayout) view.findViewById(R.id.live_info);
		holder.countLabel = (TextView) view.findViewById(R.id.tv_islive);
		holder.coverLayout = view.findViewById(R.id.video_cover_relativelayout);
		return holder;
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		LogUtil2.logDebug(TAG, "POSITION:" + position + ",id:" + id);
		Room room = null;

		// For the live and new show feeds the first room sits at position 2: position 2 gives
		// rooms[0] and rooms.size()+1 gives the last room, while lower or higher positions give no
		// room.
		if (APIKey.APIKey_GetLiveShow.equals(apiKey) || APIKey.APIKey_GetNewShow.equals(apiKey)) {
			int index = position - 2;
			if (index >= 0 && position <= rooms.size() + 1) {
				room = rooms.get(position - 2);
			}
		} else {
			// Every other feed, including a null apiKey, starts at position 1.
			if (position >= 1 && position <= rooms.size()) {
				room = rooms.get(position - 1);
			}
		}

		if (room != null) {
			// "activity" rooms open the event screen, and any type other than "live" or "activity"
			// opens the history room screen.
			if ("live".equalsIgnoreCase(room.type)) {
				LiveRoomUserActivity.launch(activity, room);
			} else if ("activity".equalsIgnoreCase(room.type)) {
				EventActivity.start(activity, room);
			} else {
				HistoryRoomActivity.launch(activity, room);
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Both the face and the info strip carry the publisher as their tag, so either one opens
		// the same zone screen.
		int id = v.getId();
		switch (id) {
		case R.id.video_user_face:
		case R.id.live_info:
			ZoneActivity.start(activity, (User) v.getTag());
			break;

		}
	}

}
