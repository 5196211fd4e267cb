/*
 * Backs a list of the user's own past videos in two modes: normal, where tapping a row opens the
 * live or history room, and delete mode, where each row shows a checkbox. Selection lives on each
 * Room's isRemove flag. onCheckedChanged writes it using the checkbox's position tag, and getView
 * reads it back so recycled rows show the right state. removeList gathers the flagged rooms, sends
 * their room ids in one GET request, and drops them from the list only after the server reports
 * success. Changing mode takes effect on the next getView, so the owner must refresh the list
 * after switching it.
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
import cn.gartatia.video.live.api.UrlUtill;
import cn.gartatia.video.live.app.VideoApplication;
import cn.gartatia.video.live.config.UrlConfig;
import cn.gartatia.video.live.http.GsonRequest;
import cn.gartatia.video.live.login.SimpleRequestListener;
import cn.gartatia.video.live.model.BaseResponseResult;
import cn.gartatia.video.live.model.Room;
import cn.gartatia.video.live.room.HistoryRoomActivity;
import cn.gartatia.video.live.room.LiveRoomActivity;
import cn.gartatia.video.live.roundimage.RoundedImageView;
import cn.gartatia.video.live.util.Toaster;
import cn.gartatia.video.live.util.LogUtil2;

import java.util.ArrayList;
import java.util.List;

public class VideoMyHistoryAdapter extends BaseAdapter implements AdapterView.OnItemClickListener, CompoundButton.OnCheckedChangeListener, View.OnClickListener{
    private static final String TAG = VideoMyHistoryAdapter.class.getName();
    /**
     * Backing list where adapter position p is index p, while click positions arrive shifted by
     * one.
     */
    public List<Room> mList = new ArrayList<Room>();
    /**
     * Rooms sent for deletion are kept here until the server answers, so the success callback
     * knows which ones to drop from mList.
     */
    public List<Room> needRemoveList = new ArrayList<Room>();  //需要删除的对象
    private FragmentActivity activity;
    /**
     * Read on every getView and onItemClick; any value other than 1 behaves as normal mode.
     */
    public int mode = 0;   //0表示普通状态  1表示删除状态

    public VideoMyHistoryAdapter(FragmentActivity c) {
        this.activity = c;
    }

    /**
     * No refresh is triggered here; the list catches up on the next notifyDataSetChanged, for
     * example from addItem with a non-empty list.
     */
    public void clearItem() {
        mList.clear();
    }

    /**
     * Appends rather than replaces; null or empty input is ignored and no refresh happens.
     */
    public void addItem(List<Room> items) {
        if (items != null && items.size() > 0) {
            mList.addAll(items);
            notifyDataSetChanged();
        }
    }

    /**
     * Replaces the contents: an empty list clears the rows, but null leaves the current rows
     * untouched.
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
        // The id is just the position, so ids shift after any insert or removal.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Room video = (Room) getItem(position);
        ViewHolder holder;
        // A recycled view without a holder tag is treated like no view and inflated fresh.
        if (convertView == null || convertView.getTag() == null) {
            LayoutInflater inflater = LayoutInflater.from(activity);
            convertView = inflater.inflate(R.layout.item_my_history_video, null);
            holder = createHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.mTitle.setText(video.title);
        holder.videoCover.setDefaultImageResId(R.drawable.bg_cover);
        holder.videoCover.setErrorImageResId(R.drawable.bg_cover);
        holder.videoCover.setImageUrl(video.screenshot, VideoApplication.getInstance().getSmallImageLoader());
        holder.mLoveNum.setText(video.likecnt + "");
        holder.mPeopleNum.setText(video.viewcnt + "");
        if(mode == 1){         //如果是删除状态
            holder.liveSelect.setVisibility(View.VISIBLE);
            // The position tag lets onCheckedChanged find the Room behind this checkbox, since one
            // listener serves every row.
            holder.liveSelect.setTag(position);
            // Checked state is restored from the model because a recycled checkbox still shows
            // whatever the previous row had.
            if(video.isRemove){
                holder.liveSelect.setChecked(true);
            }else {
                holder.liveSelect.setChecked(false);
            }

        }else {
            holder.liveSelect.setVisibility(View.GONE);
            holder.liveSelect.setTag(null);
        }
        // The same adapter already listens on a recycled checkbox, so setChecked above fires
        // onCheckedChanged; the tag already holds the new position, so it only writes back the
        // value just read from isRemove.
        holder.liveSelect.setOnCheckedChangeListener(this);
        return convertView;
    }

    private ViewHolder createHolder(View convertView) {
        ViewHolder holder = new ViewHolder();
        holder.mTitle = (TextView) convertView.findViewById(R.id.live_title);
        holder.videoCover = (RoundedImageView) convertView.findViewById(R.id.live_cover);
        holder.mLoveNum = (TextView) convertView.findViewById(R.id.live_love_num);
        holder.mPeopleNum = (TextView) convertView.findViewById(R.id.live_view_num);
        holder.liveSelect = (CheckBox) convertView.findViewById(R.id.live_select);
        return holder;
    }

    private static class ViewHolder {
        public TextView mTitle;
        public RoundedImageView videoCover;
        public TextView mLoveNum;
        public TextView mPeopleNum;
        public CheckBox liveSelect;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        LogUtil2.logDebug(TAG, "POSITION:" + position + ",id:" + id);
        Room video = mList.get(position - 1); //必须减1 因为ListView多了一个adapter
        if(mode == 1){
            // Toggling the checkbox fires onCheckedChanged, which updates isRemove, so row taps
            // and checkbox taps share one path.
            CheckBox liveSelect = (CheckBox) view.findViewById(R.id.live_select);
            liveSelect.setChecked(!liveSelect.isChecked());
        }else {
            Room room = video;
            // The type match ignores case; any other value, including null, opens the history
            // room.
            if ("live".equalsIgnoreCase(room.type)) {
                LiveRoomActivity.launch(activity, room);
            } else {
                HistoryRoomActivity.launch(activity, room);
            }
        }

    }

    @Override
    public void onClick(View v) {
        v.getId();
    }

    /**
     * Mirrors the checkbox into Room.isRemove; the tag must be the Integer position set by getView
     * in delete mode.
     */
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if(isChecked){
            mList.get((Integer)buttonView.getTag()).isRemove = true;
        }else {
            mList.get((Integer)buttonView.getTag()).isRemove = false;
        }
    }

    public void removeList(){

        // Collects every flagged room into needRemoveList and a comma-joined id string, then sends
        // one request for all of them.
        String rids = "";
        for(Room room : mList){
            if(room.isRemove){
                needRemoveList.add(room);
                // Example: flagged rooms 12 and 34 give "12,34,", and the trailing comma is cut
                // below to "12,34".
                rids +=room.room+",";
            }
        }
        // An empty string means nothing is flagged, so no request is sent.
        if(!TextUtils.isEmpty(rids)){
            rids = rids.substring(0,rids.length()-1);
            String url = UrlConfig.urlForApiKey(APIKey.APIKey_DelShow);
            Uri.Builder uriBuilder = Uri.parse(url).buildUpon();
            // uid and sig come from the current account, and the whole URL is then signed by
            // UrlUtill.signUrl.
            uriBuilder.appendQueryParameter("uid", AccountManager.getAccount().uid);
            uriBuilder.appendQueryParameter("sig", AccountManager.getAccount().sig);
            uriBuilder.appendQueryParameter("rids", rids);
            // 0 = GET
            GsonRequest<BaseResponseResult> gsonObjRequest = new GsonRequest(0, UrlUtill.signUrl(uriBuilder), BaseResponseResult.class,
                    null, new SimpleRequestListener() {
                @Override
                public void onResponse(Object arg0) {
                    BaseResponseResult result = (BaseResponseResult) arg0;
                    // Only error "0" counts as success; any other value shows errmsg and leaves
                    // the rows and flags as they are.
                    if("0".equalsIgnoreCase(result.error)){
                        // needRemoveList holds the same objects taken from mList, so removeAll
                        // matches them.
                        mList.removeAll(needRemoveList);
                        needRemoveList.clear();
                        notifyDataSetChanged();
                    }else {
                        Toaster.showLong(activity,result.errmsg);
                    }
                }
            }, new SimpleRequestListener());

            // removeList returns at once; the list changes only when the response callback runs.
            VideoApplication.getInstance().addToRequestQueue(gsonObjRequest);
        }
    }
}
