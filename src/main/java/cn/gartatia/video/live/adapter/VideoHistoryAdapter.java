/*
 * Feeds a two-column grid of watched-room cards, with a normal mode and an edit mode (mode 1) that
 * shows a check box on each card. In normal mode an item click opens LiveRoomActivity for rooms of
 * type "live" and HistoryRoomActivity for the rest. In edit mode a click toggles the card's box,
 * and the box listener writes the Room's isRemove flag using the position tag set in getView.
 * removeList gathers the flagged rooms, sends their ids comma-joined in one signed GET, and drops
 * them from the list only when the reply carries error code "0".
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
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;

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
import cn.gartatia.video.live.util.DateUtil;
import cn.gartatia.video.live.util.Toaster;
import cn.gartatia.video.live.util.LogUtil2;
import cn.gartatia.video.live.util.UiUtil;
import cn.gartatia.video.live.widget.MyNetworkImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * 观看记录列表适配器
 */
public class VideoHistoryAdapter extends BaseAdapter implements AdapterView.OnItemClickListener, CompoundButton.OnCheckedChangeListener, View.OnClickListener {

    private static final String TAG = VideoHistoryAdapter.class.getName();

    private FragmentActivity activity;
    /**
     * Public, so callers can read or change the rows directly; getView and the listeners all index
     * into it by position.
     */
    public List<Room> mList = new ArrayList<Room>();

    /**
     * getView reads this on each bind, so changing it shows on screen only after the host triggers
     * a refresh.
     */
    public int mode = 0;    //0默认状态   1编辑状态

    /**
     * Filled by removeList and emptied only after a successful delete response.
     */
    public List<Room> needRemoveList = new ArrayList<Room>();

    public VideoHistoryAdapter(FragmentActivity context) {
        this.activity = context;
    }

    /**
     * Unlike the other mutators this does not call notifyDataSetChanged, so the view keeps showing
     * old rows until the next refresh.
     */
    public void clearItem() {
        this.mList.clear();
    }

    public void addItem(List<Room> list) {
        if (list != null && list.size() > 0) {
            this.mList.addAll(list);
            notifyDataSetChanged();
        }
    }

    public void refreshUI(List<Room> list) {
        if (list != null) {
            this.mList.clear();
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
        ViewHolder holder = null;

        if (convertView == null || convertView.getTag() == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.item_history_video, null);
            holder = createHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        video = mList.get(position);

        // The type check ignores case; any other type hides the live badge.
        holder.isLive.setVisibility("live".equalsIgnoreCase(video.type) ? View.VISIBLE : View.GONE);
        holder.mTitle.setText(video.title);
        holder.mAgo_time.setText(video.ctimedesc);

        holder.videoCover.setDefaultImageResId(R.drawable.bg_cover);
        holder.videoCover.setErrorImageResId(R.drawable.bg_cover);
        holder.videoCover.setImageUrl(video.screenshot, VideoApplication.getInstance().getSmallImageLoader());

        // Appending "" turns the counts into text, because setText with an int would be read as a
        // string resource id.
        holder.mLoveNum.setText(video.likecnt + "");
        holder.mPeopleNum.setText(video.viewcnt + "");

        // duration is multiplied by 1000 before formatting, so 90 becomes 90000.
        holder.mTime.setText(DateUtil.formatDuration(video.duration * 1000));
        if (mode == 1) {
            holder.liveSelect.setVisibility(View.VISIBLE);
            // The tag is set before setChecked, so the listener left on a recycled box writes
            // isRemove to this row's Room and not the previous one.
            holder.liveSelect.setTag(position);
            if (video.isRemove) {
                holder.liveSelect.setChecked(true);
            } else {
                holder.liveSelect.setChecked(false);
            }

        } else {
            holder.liveSelect.setVisibility(View.GONE);
            // Clears the stale position from a recycled row while the box is hidden.
            holder.liveSelect.setTag(null);
        }
        holder.liveSelect.setOnCheckedChangeListener(this);


        return convertView;
    }

    private ViewHolder createHolder(View convertView) {
        ViewHolder holder = new ViewHolder();
        holder.isLive = (ImageView) convertView.findViewById(R.id.iv_isLive);
        holder.mTitle = (TextView) convertView.findViewById(R.id.live_title);
        holder.mAgo_time = (TextView) convertView.findViewById(R.id.tv_live_ago_time);
        holder.videoCover = (MyNetworkImageView) convertView.findViewById(R.id.live_cover);
        holder.videoCover.cropBitmapType = 1;
        holder.mLoveNum = (TextView) convertView.findViewById(R.id.live_love_num);
        holder.mPeopleNum = (TextView) convertView.findViewById(R.id.live_view_num);
        holder.mTime = (TextView) convertView.findViewById(R.id.live_view_time);
        holder.liveSelect = (CheckBox) convertView.findViewById(R.id.live_select);
        holder.item_all = (RelativeLayout) convertView.findViewById(R.id.item_all);

        // If dpToPx(14) returns 42 on a 1080 px screen, each card is (1080 - 42) / 2 = 519 px wide
        // and 519 + dpToPx(27) tall, and the cover is a 519 px square.
        int padding = UiUtil.dpToPx(14);
        int width = (UiUtil.getScreenWidth() - padding) / 2;  //每个item的宽度
        final ViewGroup.LayoutParams layoutParamsAll = holder.item_all.getLayoutParams();
        layoutParamsAll.width = width;
        layoutParamsAll.height = width + UiUtil.dpToPx(27);
        holder.item_all.setLayoutParams(layoutParamsAll);


        final ViewGroup.LayoutParams layoutParams = holder.videoCover.getLayoutParams();
        layoutParams.width = width;
        layoutParams.height = width;
        holder.videoCover.setLayoutParams(layoutParams);


        return holder;
    }

    /**
     * Viewholder
     */
    private static class ViewHolder {
        public TextView mTime, mLoveNum, mPeopleNum, mTitle, mAgo_time;
        public MyNetworkImageView videoCover;
        public ImageView isLive;
        public CheckBox liveSelect;

        public RelativeLayout item_all;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        LogUtil2.logDebug(TAG, "POSITION:" + position + ",id:" + id);
        Room video = (Room) mList.get(position);
        // 编辑模式下切换选中状态
        if (mode == 1) {
            // Toggling the visible box fires onCheckedChanged, which records the choice on the
            // Room; the flag is not set here directly.
            final CheckBox liveSelect = (CheckBox) view.findViewById(R.id.live_select);
            liveSelect.setChecked(liveSelect.isChecked() ? false : true);

        } else {
            if ("live".equalsIgnoreCase(video.type)) {
                LiveRoomActivity.launch(activity, video);
            } else {
                HistoryRoomActivity.launch(activity, video);
            }
        }

    }

    /**
     * No ids are handled, so every click falls through to default and does nothing.
     */
    @Override
    public void onClick(View v) {
        final int id = v.getId();
        switch (id) {

            default:
                break;
        }
    }

    /**
     * Reads the position tag set in getView and mirrors the box state into isRemove for that Room.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        /**
         * CompoundButton buttonView,表示当前对象
         * buttonView.setTag(position)在getView方法里面定义好的
         */
        if (isChecked) {
            mList.get((Integer) buttonView.getTag()).isRemove = true;
        } else {
            mList.get((Integer) buttonView.getTag()).isRemove = false;
        }
    }

    /**
     * With flagged rooms whose ids are 11 and 12, the loop builds "11,12," and the trailing comma
     * is cut to give "11,12".
     */
    public void removeList() {
        String rids = "";
        for (final Room video : mList) {
            if (video.isRemove) {
                needRemoveList.add(video);
                rids = rids + video.room + ",";
            }
        }

        // If nothing is flagged, rids stays empty and no request is sent.
        if (!TextUtils.isEmpty(rids)) {
            rids = rids.substring(0, rids.length() - 1);

            final String url = UrlConfig.urlForApiKey(APIKey.APIKey_DelShow);

            Uri.Builder builder = Uri.parse(url).buildUpon();
            // Account uid and sig are attached as query parameters, and the whole URL is then
            // passed through signUrl.
            builder.appendQueryParameter("uid", AccountManager.getAccount().uid);
            builder.appendQueryParameter("sig", AccountManager.getAccount().sig);
            builder.appendQueryParameter("rids", rids);

            GsonRequest<BaseResponseResult> gsonObjRequest = new GsonRequest<BaseResponseResult>(
                    Request.Method.GET,
                    UrlUtill.signUrl(builder),
                    BaseResponseResult.class, null, new SimpleRequestListener() {

                        @Override
                        public void onResponse(Object response) {
                            final BaseResponseResult result = (BaseResponseResult) response;
                            if (!"0".equalsIgnoreCase(result.error)) {
                                Toaster.showLong(activity, result.errmsg);
                            } else {

                                // Rows are removed only on success; on failure needRemoveList
                                // keeps its entries and the list is unchanged.
                                mList.removeAll(needRemoveList);
                                needRemoveList.clear();
                                notifyDataSetChanged();
                            }
                        }
                    }, new SimpleRequestListener());

            VideoApplication.getInstance().addToRequestQueue(gsonObjRequest);

        }

    }


}
