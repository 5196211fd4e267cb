/*
 * Backs a list of a user's past rooms, binding each Room to a row with a title, a cover image,
 * like and view counts, and a check box. When editMode is 1 the check boxes are shown, and ticking
 * one sets that Room's isRemove flag through onCheckedChanged. deleteSelected then gathers the
 * flagged rooms and sends their ids in one request, dropping them from the list only when the
 * reply's error is "0". Outside edit mode, a row click opens the live or history room screen. The
 * rooms, selectedRooms and editMode fields are public and shared with the host screen.
 */
package cn.gartatia.video.live.adapter;

import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import cn.gartatia.video.live.R;
import cn.gartatia.video.live.account.AccountManager;
import cn.gartatia.video.live.api.APIKey;
import cn.gartatia.video.live.api.UrlBuilder;
import cn.gartatia.video.live.app.VideoApplication;
import cn.gartatia.video.live.config.AppConfig;
import cn.gartatia.video.live.http.GsonRequest;
import cn.gartatia.video.live.login.SimpleRequestListener;
import cn.gartatia.video.live.model.BaseResponseResult;
import cn.gartatia.video.live.model.Room;
import cn.gartatia.video.live.room.HistoryRoomActivity;
import cn.gartatia.video.live.room.LiveRoomUserActivity;
import cn.gartatia.video.live.roundimage.RoundedImageView;
import cn.gartatia.video.live.util.LogUtil2;
import cn.gartatia.video.live.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class HistoryRoomAdapter2 extends BaseAdapter implements View.OnClickListener,
		AdapterView.OnItemClickListener, CompoundButton.OnCheckedChangeListener {

	private static final String TAG = HistoryRoomAdapter2.class.getName();

	private FragmentActivity activity;
	/**
	 * Backing list for every getView and click lookup; addRooms appends to it, and setRooms
	 * replaces its contents in place rather than swapping the reference.
	 */
	public List<Room> rooms = new ArrayList<Room>();

	/**
	 * Filled by deleteSelected and emptied only after a successful delete reply, when its rooms
	 * are also removed from rooms.
	 */
	public List<Room> selectedRooms = new ArrayList<Room>();

	/**
	 * A value of 1 turns on selection; any other value hides the check boxes and makes row clicks
	 * open rooms.
	 */
	public int editMode = 0;

	public HistoryRoomAdapter2(FragmentActivity activity) {
		this.activity = activity;
	}

	/**
	 * Null or empty input is ignored, so the list is not refreshed for nothing.
	 */
	public void addRooms(List<Room> temp_rooms) {
		if (temp_rooms != null && temp_rooms.size() > 0) {
			rooms.addAll(temp_rooms);
			notifyDataSetChanged();
		}
	}

	/**
	 * Null leaves the current rooms untouched, while an empty list clears them.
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
		// A recycled view without a holder tag is inflated afresh instead of being cast.
		if (convertView == null || convertView.getTag() == null) {
			convertView = LayoutInflater.from(activity).inflate(R.layout.item_my_history_video, null);
			viewHolder = createViewHolder(convertView);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.titleText.setText(room.title);
		viewHolder.coverImage.setDefaultImageResId(R.drawable.bg_cover);
		viewHolder.coverImage.setErrorImageResId(R.drawable.bg_cover);
		viewHolder.coverImage.setImageUrl(room.screenshot, VideoApplication.getInstance().getSmallImageLoader());

		viewHolder.loveNumText.setText("" + room.likecnt);
		viewHolder.viewNumText.setText("" + room.viewcnt);

		if (this.editMode == 1) { // 编辑模式
			viewHolder.selectBox.setVisibility(View.VISIBLE);
			// The tag carries the position so onCheckedChanged can find the Room, and it is set
			// before setChecked so any callback from a recycled box writes to the room now shown.
			viewHolder.selectBox.setTag(position);
			if (room.isRemove)
				viewHolder.selectBox.setChecked(true);
			else
				viewHolder.selectBox.setChecked(false);
		} else {
			viewHolder.selectBox.setVisibility(View.GONE);
			viewHolder.selectBox.setTag(null);
		}
		viewHolder.selectBox.setOnCheckedChangeListener(this);
		return convertView;
	}

	private static class ViewHolder {
		public CheckBox selectBox;
		public TextView titleText;
		public RoundedImageView coverImage;
		public TextView loveNumText;
		public TextView viewNumText;
	}

	private ViewHolder createViewHolder(View view) {
		ViewHolder holder = new ViewHolder();
		holder.titleText = (TextView) view.findViewById(R.id.live_title);
		holder.coverImage = (RoundedImageView) view.findViewById(R.id.live_cover);
		holder.loveNumText = (TextView) view.findViewById(R.id.live_love_num);
		holder.viewNumText = (TextView) view.findViewById(R.id.live_view_num);
		holder.selectBox = (CheckBox) view.findViewById(R.id.live_select);
		return holder;
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		LogUtil2.logDebug(TAG, "POSITION:" + position + ",id:" + id);
		Room room = null;
		// Positions are shifted by one: position 1 maps to rooms[0] and position rooms.size() to
		// the last room, while 0 or anything beyond gives no room and the click is ignored.
		if (position >= 1 && position <= rooms.size()) {
			room = rooms.get(position - 1);
		}

		if (room != null) {
			if (this.editMode == 1) { // 编辑模式
				// Toggling the box fires onCheckedChanged, which records the choice on the Room.
				CheckBox checkBox = (CheckBox) view.findViewById(R.id.live_select);
				if (checkBox.isChecked()) {
					checkBox.setChecked(false);
				} else {
					checkBox.setChecked(true);
				}
			} else {
				if ("live".equalsIgnoreCase(room.type)) {
					LiveRoomUserActivity.launch(activity, room);
				} else {
					HistoryRoomActivity.launch(activity, room);
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (isChecked) {
			rooms.get((Integer) buttonView.getTag()).isRemove = true;
		} else {
			rooms.get((Integer) buttonView.getTag()).isRemove = false;
		}
	}

	/**
	 * Adds flagged rooms to selectedRooms and joins their ids; for example, flagged rooms "a" and
	 * "c" give "a,c," trimmed to "a,c". With nothing flagged, no request is made.
	 */
	public void deleteSelected() {
		String room = "";

		for (Room temp : rooms) {
			if (temp.isRemove) {
				selectedRooms.add(temp);
				room = room + temp.room + ",";
			}
		}

		if (!TextUtils.isEmpty(room)) {
			room = room.substring(0, room.length() - 1);

			Uri.Builder builder = Uri.parse(AppConfig.getApiUrl(APIKey.APIKey_DelShow)).buildUpon();
			// The request carries the current account's uid and sig alongside the rids list.
			builder.appendQueryParameter("uid", AccountManager.getAccount().uid);
			builder.appendQueryParameter("sig", AccountManager.getAccount().sig);
			builder.appendQueryParameter("rids", room);

			GsonRequest<BaseResponseResult> gsonRequest = new GsonRequest<BaseResponseResult>(0,
					UrlBuilder.encodeUri(builder), BaseResponseResult.class, null, new SimpleRequestListener() {
						@Override
						public void onResponse(Object o) {
							BaseResponseResult t = (BaseResponseResult) o;
							// Any error code other than "0" only shows errmsg and leaves the list
							// unchanged.
							if (!"0".equalsIgnoreCase(t.error)) {
								ToastUtil.showReusableToast(activity, t.errmsg);
							} else {
								// Removes the rooms gathered above, then empties selectedRooms for
								// the next deletion.
								rooms.removeAll(selectedRooms);
								selectedRooms.clear();
								notifyDataSetChanged();
							}
						}
					}, new SimpleRequestListener());
			VideoApplication.getInstance().addToRequestQueue(gsonRequest);

		}
	}

}
