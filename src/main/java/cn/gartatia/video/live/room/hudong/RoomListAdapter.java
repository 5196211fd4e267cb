/*
 * Supplies RecyclerView rows for a list of rooms, each with the publisher's avatar, nickname and
 * an enter button that sends an invite through a CoupleContract.InviteCallback. onCreateViewHolder
 * and onBindViewHolder delegate to createRoomHolder and bindRoom. The list is held by reference:
 * setRooms replaces it and clearRooms empties it in place, and each is followed by a full refresh.
 */
package cn.gartatia.video.live.room.hudong;

import android.app.Activity;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.gartatia.video.live.R;
import cn.gartatia.video.live.http.BitmapLruCache;
import cn.gartatia.video.live.room.presenter.CoupleContract;
import cn.gartatia.video.live.socket.response.couple.SocketCoupleGetRoomResponse;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.List;

public class RoomListAdapter extends RecyclerView.Adapter
{
    private List<SocketCoupleGetRoomResponse.RoomInfo> rooms;
    /**
     * Built in the constructor with its own Volley request queue and bitmap cache; the rows load
     * covers through the Universal loader below.
     */
    private ImageLoader volleyLoader;
    private com.nostra13.universalimageloader.core.ImageLoader imageLoader = com.nostra13.universalimageloader.core.ImageLoader.getInstance();
    /**
     * Covers show video_bg while loading, for empty URLs and on failure, are cached in memory and
     * on disk, decoded as RGB_565 and drawn with corners rounded by 10.
     */
    private DisplayImageOptions displayOptions = new DisplayImageOptions.Builder()
            .showImageForEmptyUri(R.drawable.video_bg).showImageOnLoading(R.drawable.video_bg).showImageOnFail(R.drawable.video_bg)
            .resetViewBeforeLoading(false).cacheInMemory(true).cacheOnDisk(true)
            .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .considerExifParams(true)
            .displayer(new com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer(10))
            .build();
    private Activity activity;
    private CoupleContract.InviteCallback presenter;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        // The cast holds because onCreateViewHolder only returns RoomViewHolder instances.
        RoomViewHolder roomHolder = (RoomViewHolder) holder;
        bindRoom(roomHolder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        return createRoomHolder(parent, viewType);
    }

    public RoomListAdapter(Activity activity,
                           CoupleContract.InviteCallback callback)
    {
        // Each adapter creates a new request queue and calls init on the Universal loader
        // singleton with a default configuration for this activity.
        BitmapLruCache cache = new BitmapLruCache();
        volleyLoader = new ImageLoader(Volley.newRequestQueue(activity), cache);
        //Universal
        imageLoader.init(ImageLoaderConfiguration.createDefault(activity));
        this.activity = activity;
        this.presenter = callback;
    }

    public void setRooms(List<SocketCoupleGetRoomResponse.RoomInfo> rooms)
    {
        this.rooms = rooms;
        notifyDataSetChanged();
    }

    /**
     * rooms must already be set, because clear is called on it directly. The list is shared with
     * the caller of setRooms, so that caller's list is emptied too.
     */
    public void clearRooms()
    {
        rooms.clear();
        notifyDataSetChanged();
    }

    public RoomViewHolder createRoomHolder(ViewGroup parent, int viewType)
    {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_select_room, parent, false);
        return new RoomViewHolder(itemView);
    }

    public void bindRoom(RoomViewHolder holder, final int position)
    {
        // RecyclerView passes positions below getItemCount, which is the list size.
        final SocketCoupleGetRoomResponse.RoomInfo room = rooms.get(position);
        if (room != null)
        {
            if (room.publisher != null
                    && !TextUtils.isEmpty(room.publisher.face_b))
            {
                imageLoader.displayImage(
                        room.publisher.face_b,
                        holder.coverView, displayOptions);
            }
            if (room.publisher != null
                    && !TextUtils.isEmpty(room.publisher.nickname))
            {
                holder.nameView.setText(room.publisher.nickname);
            }
            // Rooms with a number of zero or below get no listener.
            if (room.room > 0)
            {
                holder.enterButton.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        // No invite is sent for a room without a publisher.
                        if (room.publisher == null)
                        {
                            return;
                        }
                        // The publisher uid is sent as text with the room number; for example, uid
                        // 42 and room 7 become sendInvite("42", 7).
                        presenter.sendInvite(String.valueOf(room.publisher.uid)
                                , room.room);
                    }
                });
            }
            else
            {
                // Clearing the listener matters because holders are recycled: without it, a reused
                // row whose room number is zero or less would still invite for the earlier room.
                holder.enterButton.setOnClickListener(null);
            }
        }
    }

    @Override
    public int getItemCount()
    {
        // A null list, before the first setRooms, counts as empty.
        return rooms == null ? 0 : rooms.size();
    }

    protected class RoomViewHolder extends RecyclerView.ViewHolder
    {
        /**
         * rootView refers to the same view passed to the base ViewHolder.
         */
        public View rootView;
        public ImageView coverView;
        public TextView nameView;
        public Button enterButton;

        public RoomViewHolder(View itemView)
        {
            super(itemView);
            this.rootView = itemView;
            coverView = itemView.findViewById(R.id.iv_room_cover);
            nameView = itemView.findViewById(R.id.tv_room_name);
            enterButton = itemView.findViewById(R.id.btn_enter_room);
        }
    }
}
