/*
 * Binds a list of Room objects to grid cells and handles taps on them. addRooms and setRooms feed
 * the shared rooms list and refresh the grid, and getView fills each cell from a reused
 * ViewHolder. The same adapter object listens for taps on whole cells and on each cell's publisher
 * area. A cell tap opens a screen chosen by the room's type. A publisher tap opens that
 * publisher's zone, using the User that getView stored in the view's tag.
 */
package cn.gartatia.video.live.main;

import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.gartatia.video.live.R;
import cn.gartatia.video.live.api.APIKey;
import cn.gartatia.video.live.app.VideoApplication;
import cn.gartatia.video.live.model.Room;
import cn.gartatia.video.live.model.User;
import cn.gartatia.video.live.room.HistoryRoomActivity;
import cn.gartatia.video.live.room.LiveRoomUserActivity;
import cn.gartatia.video.live.util.UiUtil;
import cn.gartatia.video.live.widget.MyNetworkImageView;
import cn.gartatia.video.live.zone.ZoneActivity;

import java.util.ArrayList;
import java.util.List;

public class VideoGridAdapter extends BaseAdapter implements View.OnClickListener, AdapterView.OnItemClickListener {

    private FragmentActivity activity;
    /**
     * Backing list for getCount, getItem and onItemClick; grid positions index straight into it.
     */
    public List<Room> rooms = new ArrayList<Room>();//视频列表
    private APIKey apiKey;

    public VideoGridAdapter(FragmentActivity activity, APIKey apiKey) {
        this.activity = activity;
        this.apiKey = apiKey;
    }

    public void addRooms(List<Room> rooms) {
        // Null or empty input is ignored, so nothing is appended and no refresh is triggered.
        if (rooms != null && rooms.size() > 0) {
            this.rooms.addAll(rooms);
            notifyDataSetChanged();
        }
    }

    public void setRooms(List<Room> rooms) {
        // Only null is ignored; an empty list clears the grid.
        if (rooms != null) {
            this.rooms.clear();
            this.rooms.addAll(rooms);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return rooms.size();
    }

    @Override
    public Object getItem(int i) {
        return rooms.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so an id follows the slot, not the room, after setRooms
        // or addRooms.
        return (long) i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        Room room = (Room) getItem(i);
        ViewHolder holder;
        // A recycled view without a ViewHolder tag is treated as fresh and inflated again.
        if (view == null || view.getTag() == null) {
            view = LayoutInflater.from(activity).inflate(R.layout.item_grid_video, null);
            holder = createViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        ViewGroup.LayoutParams params = holder.coverView.getLayoutParams();
        // Cover height is half the screen width, e.g. 540 px on a 1080 px wide screen, and is set
        // on every bind because the cell may be reused.
        params.height = UiUtil.getScreenWidth() / 2;
        holder.coverView.setLayoutParams(params);
        holder.coverView.setBackgroundResource(R.drawable.video_bg);
        holder.coverView.loadImage(room.screenshot, VideoApplication.getInstance().getSmallImageLoader());
        holder.titleView.setText(room.title);
        // The publisher rides on the view's tag so onClick can find it without knowing the
        // position.
        holder.liveInfoView.setTag(room.publisher);
        holder.liveInfoView.setOnClickListener(this);

        // The count shown depends on type, compared without case: user count for "live", show
        // count for "activity", view count for anything else.
        if ("live".equalsIgnoreCase(room.type)) {
            holder.peopleNumView.setText(room.usercnt);
        } else if ("activity".equalsIgnoreCase(room.type)) {
            holder.peopleNumView.setText(room.showcnt + "");
        } else {
            holder.peopleNumView.setText(room.viewcnt + "");
        }
        return view;
    }

    private ViewHolder createViewHolder(View view) {
        ViewHolder holder = new ViewHolder();
        holder.titleView = (TextView) view.findViewById(R.id.video_title);
        holder.coverView = (MyNetworkImageView) view.findViewById(R.id.video_cover);
        holder.coverView.displayMode = 1;
        holder.peopleNumView = (TextView) view.findViewById(R.id.video_people_num);
        holder.liveInfoView = (RelativeLayout) view.findViewById(R.id.live_info);
        return holder;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // The same case-insensitive type check as getView picks the target screen, so a cell's
        // count and its destination agree.
        Room room = rooms.get(i);
        if (room != null) {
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
    public void onClick(View view) {
        // Only the publisher area is handled; other ids do nothing.
        switch (view.getId()) {
            case R.id.live_info:

                final User user = (User) view.getTag();
                ZoneActivity.start(activity, user);
                break;
        }
    }


    private static class ViewHolder {
        public MyNetworkImageView coverView;
        public RelativeLayout liveInfoView;
        public TextView titleView;
        public TextView peopleNumView;
    }

}
