/*
 * Feeds a list of rooms where each row shows a square cover, the publisher's avatar and name, and
 * a counter whose label, number and badge depend on the room type. The type is live, activity, or
 * anything else, which is treated as a past show. Row taps route by the same type to the live
 * room, the event screen or the history room. Taps on the avatar or info bar open the publisher's
 * zone, using the User stored in that view's tag. refreshUI and addItem load the data, and each
 * refreshes the list.
 */
package cn.gartatia.video.live.adapter;

import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.gartatia.video.live.R;
import cn.gartatia.video.live.app.VideoApplication;
import cn.gartatia.video.live.main.EventActivity;
import cn.gartatia.video.live.model.Room;
import cn.gartatia.video.live.model.User;
import cn.gartatia.video.live.room.HistoryRoomActivity;
import cn.gartatia.video.live.room.LiveRoomActivity;
import cn.gartatia.video.live.roundimage.CircularImageView;
import cn.gartatia.video.live.util.LogUtil2;
import cn.gartatia.video.live.util.UiUtil;
import cn.gartatia.video.live.widget.MyNetworkImageView;
import cn.gartatia.video.live.zone.ZoneActivity;

import java.util.ArrayList;
import java.util.List;

public class VideoRecommendAdapter extends BaseAdapter implements AdapterView.OnItemClickListener, View.OnClickListener {
    private static final String TAG = VideoRecommendAdapter.class.getName();
    public List<Room> mList = new ArrayList<Room>();
    private FragmentActivity activity;

    public VideoRecommendAdapter(FragmentActivity c) {
        this.activity = c;
    }

    public void clearItem() {
        mList.clear();
        // Notifies at once, so the list shows empty immediately.
        notifyDataSetChanged();
    }

    /**
     * Appends a page of rooms; null or empty input is ignored and no refresh happens.
     */
    public void addItem(List<Room> items) {
        if (items != null && items.size() > 0) {
            mList.addAll(items);
            notifyDataSetChanged();
        }
    }

    /**
     * Replaces the contents; an empty list clears the rows, while null changes nothing.
     */
    public void refreshUI(List<Room> list) {
        if (list != null) {
            mList.clear();
            this.mList.addAll(list);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Room video = (Room) getItem(position);
        ViewHolder holder;
        // A recycled view without a holder tag is inflated fresh.
        if (convertView == null || convertView.getTag() == null) {
            LayoutInflater inflater = LayoutInflater.from(activity);
            convertView = inflater.inflate(R.layout.item_video2, null);
            holder = createHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The cover height equals the screen width, so the cover is square only when the row fills
        // the screen width; it is reapplied on every bind.
        ViewGroup.LayoutParams params = holder.videoCoverBg.getLayoutParams(); // 取封面容器当前的布局参数
        int width = UiUtil.getScreenWidth();
        params.height = width; //宽高一样
        holder.videoCoverBg.setLayoutParams(params);
        holder.videoCover.setBackgroundResource(R.drawable.video_bg);
        holder.videoCover.setImageUrl(video.screenshot, VideoApplication.getInstance().getSmallImageLoader());
        holder.mFace.setDefaultImageResId(R.drawable.default_ovaled);
        holder.mFace.setErrorImageResId(R.drawable.default_ovaled);
        // The publisher must be non-null here. The avatar uses the full image loader, while the
        // cover above uses the small one.
        holder.mFace.setImageUrl(video.publisher.face_s, VideoApplication.getInstance().getImageLoader());
        // The tag carries the User to onClick, since one listener serves every avatar and info
        // bar.
        holder.mFace.setTag(video.publisher);
        holder.mFace.setOnClickListener(this);
        holder.mName.setText(video.publisher.nickname);
        holder.mTitle.setText(video.title);
        holder.mLocation.setText(video.location_short);
        holder.mLoveNum.setText(video.likecnt + "");
        holder.liveInfo.setTag(video.publisher);   //设置点击事件
        holder.liveInfo.setOnClickListener(this);
        // The type chooses the label, the count field and the badge; matching ignores case, so
        // "LIVE" also takes the live branch.
        if ("live".equalsIgnoreCase(video.type)) {
            holder.isLive.setText("在看");
            holder.mPeopleNum.setText(video.usercnt);
            holder.videoIcon.setImageResource(R.drawable.main_live_icon_pink_white_chinese);
        } else if ("activity".equalsIgnoreCase(video.type)) {
            holder.isLive.setText("个作品");
            holder.mPeopleNum.setText("" + video.showcnt);
            holder.videoIcon.setImageResource(R.drawable.activity_icon_white_chinese);
        } else {
            holder.isLive.setText("看过");
            holder.mPeopleNum.setText(video.viewcnt + "");
            holder.videoIcon.setImageResource(R.drawable.history_icon_green_white_chinese);
        }
        return convertView;
    }

    private ViewHolder createHolder(View convertView) {
        ViewHolder holder = new ViewHolder();
        holder.mTitle = (TextView) convertView.findViewById(R.id.video_title);
        holder.videoCover = (MyNetworkImageView) convertView.findViewById(R.id.video_cover);
        // Set once when the holder is built, so recycled views keep it.
        holder.videoCover.cropBitmapType = 1;   //cropBitmap
        holder.mFace = (CircularImageView) convertView.findViewById(R.id.video_user_face);
        holder.mName = (TextView) convertView.findViewById(R.id.video_user_name);
        holder.mLocation = (TextView) convertView.findViewById(R.id.video_user_location);
        holder.mPeopleNum = (TextView) convertView.findViewById(R.id.video_people_num);
        holder.videoIcon = (ImageView) convertView.findViewById(R.id.video_icon);
        holder.mLoveNum = (TextView) convertView.findViewById(R.id.love_num);
        holder.liveInfo = (RelativeLayout) convertView.findViewById(R.id.live_info);
        holder.isLive = (TextView) convertView.findViewById(R.id.tv_islive);
        holder.videoCoverBg = (View) convertView.findViewById(R.id.video_cover_relativelayout);
        return holder;
    }

    private static class ViewHolder {
        public TextView mTitle;
        public MyNetworkImageView videoCover;
        public CircularImageView mFace;
        public TextView mName;
        public TextView mLocation;
        public TextView mLoveNum;
        public TextView mPeopleNum;
        public RelativeLayout liveInfo;
        public TextView isLive;
        public ImageView videoIcon;
        public View videoCoverBg;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        LogUtil2.logDebug(TAG, "POSITION:" + position + ",id:" + id);
        Room video = mList.get(position - 1); //必须减1 因为ListView多了一个adapter
        Room room = video;
        // Routing mirrors the type branches in getView; a null or unknown type opens the history
        // room.
        if ("live".equalsIgnoreCase(room.type)) {
            LiveRoomActivity.launch(activity, room);
        } else if ("activity".equalsIgnoreCase(room.type)) {
            EventActivity.start(activity, room);
        } else {
            HistoryRoomActivity.launch(activity, room);
        }
    }

    @Override
    public void onClick(View v) {
        // Both ids share one branch because getView tags both views with the publisher User.
        int id = v.getId();
        // Clicks on any other id fall through and do nothing.
        switch (id) {
            case R.id.live_info:
            case R.id.video_user_face:
                User user = (User) v.getTag();
                ZoneActivity.start(activity, user);
                break;
        }
    }
}
