/*
 * Backs a list of rooms, binding each Room to a recycled item whose width is half the screen minus
 * a margin. In normal mode a tap opens the live viewer for rooms of type "live" and the playback
 * screen for any other type. In edit mode (mode == 1) each item shows a checkbox, a tap toggles
 * it, and every checkbox change writes the room's isRemove flag through the position stored in the
 * checkbox tag. DeleteResponseListener handles a delete reply: on error code "0" it drops the
 * rooms held in selectedRooms and refreshes, otherwise it toasts the server message.
 */
package cn.gartatia.video.live.adapter;

import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.gartatia.video.live.R;
import cn.gartatia.video.live.app.VideoApplication;
import cn.gartatia.video.live.login.SimpleRequestListener;
import cn.gartatia.video.live.model.BaseResponseResult;
import cn.gartatia.video.live.model.Room;
import cn.gartatia.video.live.room.HistoryRoomActivity;
import cn.gartatia.video.live.room.LiveRoomUserActivity;
import cn.gartatia.video.live.util.DateUtil;
import cn.gartatia.video.live.util.LogUtil2;
import cn.gartatia.video.live.util.ToastUtil;
import cn.gartatia.video.live.util.UiUtil;
import cn.gartatia.video.live.widget.MyNetworkImageView;

import java.util.ArrayList;
import java.util.List;

public class HistoryRoomAdapter extends BaseAdapter implements View.OnClickListener,
        AdapterView.OnItemClickListener, CompoundButton.OnCheckedChangeListener {
	private static final String TAG = HistoryRoomAdapter.class.getName();
	/**
	 * Public and edited directly by DeleteResponseListener; getView, onItemClick and
	 * onCheckedChanged all index it by adapter position, so it must match what the list view is
	 * showing.
	 */
	public List<Room> rooms = new ArrayList<Room>();

	/**
	 * Emptied after a successful delete so a later delete starts from an empty selection.
	 */
	public List<Room> selectedRooms = new ArrayList<Room>();  //选中的房间

	/**
	 * Checkboxes are only shown or hidden in getView, so a change of mode needs
	 * notifyDataSetChanged before the rows reflect it.
	 */
	public int mode = 0;  //0表示普通模式，1表示编辑模式

	FragmentActivity activity;

	public HistoryRoomAdapter(FragmentActivity activity) {
		this.activity = activity;
	}

	public void clearRooms() {
		rooms.clear();
		notifyDataSetChanged();
	}

	/**
	 * A null list is ignored and keeps the current rooms, while an empty list clears them;
	 * elements are copied into the adapter's own list, so later edits to the caller's list do not
	 * show up.
	 */
	public void setRooms(List<Room> rooms) {
		if(rooms == null ) {
            return;
        }
        this.rooms.clear();
		this.rooms.addAll(rooms);
		this.notifyDataSetChanged();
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
	public View getView(int position, View convertView, ViewGroup parent) {
		Room item = (Room) getItem(position);
		HistoryRoomViewHolder viewHolder;
		// A recycled view is reused only if its tag holds a holder; otherwise the item layout is
		// inflated and its holder is cached in the tag.
		if (convertView != null && convertView.getTag() != null) {
			viewHolder = (HistoryRoomViewHolder) convertView.getTag();
		} else {
			convertView = LayoutInflater.from(activity).inflate(R.layout.item_history_video, null);
			viewHolder = createViewHolder(convertView);
			convertView.setTag(viewHolder);
		}

        Room room = rooms.get(position);

        // 是否是直播
		viewHolder.liveIcon.setVisibility("live".equalsIgnoreCase(room.type) ? View.VISIBLE
                : View.GONE);

        viewHolder.title.setText(item.title);
        viewHolder.agoTime.setText(item.ctimedesc);
        viewHolder.cover.setDefaultImageResId(R.drawable.bg_cover);
        viewHolder.cover.setErrorImageResId(R.drawable.bg_cover);
        viewHolder.cover.loadImage(item.screenshot,
                VideoApplication.getInstance().getSmallImageLoader());
		viewHolder.loveNum.setText("" + item.likecnt);
        viewHolder.viewNum.setText("" + item.viewcnt);
		// Duration arrives in seconds; for example 90 becomes 90000 ms before formatting.
		viewHolder.viewTime.setText(DateUtil.formatDuration(item.duration * 1000));   //把秒转成毫秒

        // The tag is updated before setChecked, so if a recycled checkbox still has this adapter
        // as its listener, the callback writes the flag back to the room now shown, not to the one
        // shown before.
        if(mode == 1) {
            viewHolder.selectBox.setVisibility(View.VISIBLE);
			viewHolder.selectBox.setTag(position);
            if(item.isRemove) {
                viewHolder.selectBox.setChecked(true);
            } else {
                viewHolder.selectBox.setChecked(false);
            }
        } else {
            viewHolder.selectBox.setVisibility(View.GONE);
            viewHolder.selectBox.setTag(null);
        }
        // Registered on every bind; it also fires on the programmatic setChecked calls above when
        // the state changes.
        viewHolder.selectBox.setOnCheckedChangeListener(this);

		return convertView;
	}

	private HistoryRoomViewHolder createViewHolder(View convertView) {
		HistoryRoomViewHolder holder = new HistoryRoomViewHolder();

        holder.liveIcon = (ImageView) convertView.findViewById(R.id.iv_isLive);
        holder.title = (TextView) convertView.findViewById(R.id.live_title);
        holder.agoTime = (TextView) convertView.findViewById(R.id.tv_live_ago_time);
        holder.cover = (MyNetworkImageView) convertView.findViewById(R.id.live_cover);
        holder.cover.ratio = 1; //宽和高等比例

        holder.loveNum = (TextView) convertView.findViewById(R.id.live_love_num);
        holder.viewNum = (TextView) convertView.findViewById(R.id.live_view_num);
        holder.viewTime = (TextView) convertView.findViewById(R.id.live_view_time);
        holder.selectBox = (CheckBox) convertView.findViewById(R.id.live_select);
		holder.itemAll = (RelativeLayout) convertView.findViewById(R.id.item_all);

		//根据屏幕大小重新定义
		int itemWidth = (UiUtil.getScreenWidth() - UiUtil.dpToPx(14)) / 2;
		ViewGroup.LayoutParams lp = holder.itemAll.getLayoutParams();
		lp.width = itemWidth;
		lp.height = UiUtil.dpToPx(27) + itemWidth;
		holder.itemAll.setLayoutParams(lp);

		lp = holder.cover.getLayoutParams();
		lp.width = itemWidth;
		lp.height = itemWidth;
		holder.cover.setLayoutParams(lp);
		return holder;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        LogUtil2.logDebug(TAG, "POSITION:" + position + ",id:" + id);
        Room room = null;
        // Positions outside the list are ignored, so the click does nothing.
        if (position >= 0 && position < rooms.size()) {
            room = rooms.get(position);
        }
		if(room != null) {
			if (mode == 1) {
				// Toggling the checkbox fires onCheckedChanged, which updates the room's isRemove
				// flag.
				CheckBox box = (CheckBox) view.findViewById(R.id.live_select);
				box.setChecked(!box.isChecked());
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
        // The tag is the Integer position set in getView, mapping the checkbox back to its room.
        if(isChecked) {
            //选中为true
            rooms.get((Integer) buttonView.getTag()).isRemove = true;
        } else {
            rooms.get((Integer) buttonView.getTag()).isRemove = false;
        }
	}

	private static class HistoryRoomViewHolder {
        public ImageView liveIcon;   //是否在直播

        MyNetworkImageView cover;
        TextView title;
        TextView agoTime;  //创建时间描述
        TextView loveNum;
        TextView viewNum;
        TextView viewTime;  //时长

        CheckBox selectBox;

		public RelativeLayout itemAll;
	}

	/**
	 * Both branches read the adapter field, so it must be set before a response arrives.
	 */
	static class DeleteResponseListener extends SimpleRequestListener {
		HistoryRoomAdapter adapter;

		@Override
		public void onResponse(Object o) {
			BaseResponseResult result = (BaseResponseResult) o;
			// Any error code other than "0" (compared ignoring case) is treated as a failure and
			// shown as a toast.
			if (!"0".equalsIgnoreCase(result.error)) {
				ToastUtil.showReusableToast(adapter.activity, result.errmsg);
			} else {
				adapter.rooms.removeAll(adapter.selectedRooms); //从数据中删除
				adapter.selectedRooms.clear();
				adapter.notifyDataSetChanged();
			}
		}
	}
}
