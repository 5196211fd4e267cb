/*
 * Backs a grid of a user's rooms, binding each Room's cover, publisher, location, counts and
 * type-dependent labels into recycled item views whose subviews are cached in a ViewHolder. The
 * same adapter handles clicks. Item taps open a live, event or history screen by room type. The
 * love, share and delete controls are told apart by view id and read their room or index from view
 * tags set in getView. Deleting runs a confirmation dialog, then a server request, then an
 * animation over the grid's visible children, and only the animation's end removes the room from
 * the list and refreshes the grid.
 */
package cn.gartatia.video.live.adapter;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.gartatia.video.live.R;
import cn.gartatia.video.live.account.AccountManager;
import cn.gartatia.video.live.api.APIKey;
import cn.gartatia.video.live.api.UrlBuilder;
import cn.gartatia.video.live.app.VideoApplication;
import cn.gartatia.video.live.config.AppConfig;
import cn.gartatia.video.live.http.GsonRequest;
import cn.gartatia.video.live.login.SimpleRequestListener;
import cn.gartatia.video.live.main.EventActivity;
import cn.gartatia.video.live.model.BaseResponseResult;
import cn.gartatia.video.live.model.LikeShowResponse;
import cn.gartatia.video.live.model.Room;
import cn.gartatia.video.live.pulltorefresh.GridViewWithHeaderAndFooter;
import cn.gartatia.video.live.room.HistoryRoomActivity;
import cn.gartatia.video.live.room.LiveRoomUserActivity;
import cn.gartatia.video.live.roundimage.CircularImageView;
import cn.gartatia.video.live.share.ShareDialog;
import cn.gartatia.video.live.util.DateUtil;
import cn.gartatia.video.live.util.LogUtil2;
import cn.gartatia.video.live.util.ToastUtil;
import cn.gartatia.video.live.util.UiUtil;
import cn.gartatia.video.live.widget.MyNetworkImageView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.flyco.dialog.widget.NormalDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Grid adapter for a user's videos, with like, share and optional delete actions.
 */
public class ZoneVideoAdapter extends BaseAdapter implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Log tag, used in onItemClick.
     */
    private static final String TAG = ZoneVideoAdapter.class.getName();
    /**
     * Backing list for every adapter method; positions passed to getView, onClick and deleteRoom
     * index straight into it.
     */
    public List<Room> rooms = new ArrayList<>();
    private FragmentActivity activity;
    /**
     * Fixed at construction; when true, getView shows and wires the delete button on every item.
     */
    private boolean deleteMode;
    /**
     * Index of the room whose share dialog was opened most recently; stays -1 until the first
     * share.
     */
    private int sharePosition = -1;
    /**
     * Used only by removeRoomWithAnimation to map a list position to a visible child view and read
     * the column and header counts.
     */
    private GridViewWithHeaderAndFooter gridView;

    public ZoneVideoAdapter(FragmentActivity activity, boolean deleteMode, GridViewWithHeaderAndFooter gridView) {
        this.activity = activity;
        this.deleteMode = deleteMode;
        this.gridView = gridView;
    }

    /**
     * Lets callers find which room was last shared, or -1 if none has been.
     */
    public int getSharePosition() {
        return sharePosition;
    }

    /**
     * Appends for paging; a null or empty list is ignored and triggers no refresh.
     */
    public void addRooms(List<Room> courses) {
        if (courses != null && courses.size() > 0) {
            rooms.addAll(courses);
            notifyDataSetChanged();
        }
    }

    /**
     * Replaces the whole list; null is ignored, but an empty list clears it and refreshes the
     * grid.
     */
    public void setRooms(List<Room> courses) {
        if (courses != null) {
            rooms.clear();
            rooms.addAll(courses);
            notifyDataSetChanged();
        }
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
        // The id is the list index, so ids shift when a room is removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Room room = (Room) getItem(position);
        ViewHolder viewHolder = null;
        // A recycled view without a ViewHolder tag is treated like a missing one and re-inflated,
        // so the cast in the else branch only sees views this adapter built.
        if (convertView == null || convertView.getTag() == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.item_zone_video, null);
            viewHolder = buildViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Sets the cover container's height to the screen width on every bind, so the cover is as
        // tall as the screen is wide.
        ViewGroup.LayoutParams params = viewHolder.videoContainer.getLayoutParams();
        params.height = UiUtil.getScreenWidth();
        viewHolder.videoContainer.setLayoutParams(params);
        // The bottom bar gets this adapter as listener, but onClick has no case for its id, so
        // taps on it do nothing here.
        viewHolder.bottomBar.setOnClickListener(this);
        viewHolder.coverImage.setBackgroundResource(R.drawable.video_bg);
        viewHolder.coverImage.loadImage(room.screenshot, VideoApplication.getInstance().getImageLoader());
        viewHolder.userFace.setDefaultImageResId(R.drawable.default_ovaled);
        viewHolder.userFace.setErrorImageResId(R.drawable.default_ovaled);
        viewHolder.userFace.loadImage(room.publisher.face_s, VideoApplication.getInstance().getImageLoader());
        viewHolder.userName.setText(room.publisher.nickname);
        // Location is hidden entirely when empty rather than shown blank, and must be reset to
        // VISIBLE because views are recycled.
        if (TextUtils.isEmpty(room.location_short)) {
            viewHolder.location.setVisibility(View.GONE);
        } else {
            viewHolder.location.setVisibility(View.VISIBLE);
            viewHolder.location.setText(room.location_short);
        }
        viewHolder.loveNum.setText("" + room.likecnt);
        // The heart icon follows islike, and its bounds are set by hand because
        // setCompoundDrawables, unlike the WithIntrinsicBounds variant, draws nothing without
        // bounds.
        Drawable drawable = activity.getResources().getDrawable(
                room.islike ? R.drawable.white_love_icon : R.drawable.red_love_icon);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        viewHolder.loveNum.setCompoundDrawables(drawable, null, null, null);
        viewHolder.loveNum.setOnClickListener(this);
        // onClick casts the love tag to Room but the share and delete tags to Integer; changing
        // either tag type breaks those casts.
        viewHolder.loveNum.setTag(room);
        viewHolder.shareNum.setText("" + room.sharecnt);
        viewHolder.shareNum.setOnClickListener(this);
        viewHolder.shareNum.setTag(position);
        // Both branches set the listener so a recycled view never keeps the other mode's wiring.
        if (deleteMode) {
            viewHolder.deleteButton.setVisibility(View.VISIBLE);
            viewHolder.deleteButton.setOnClickListener(this);
            viewHolder.deleteButton.setTag(position);
        } else {
            viewHolder.deleteButton.setVisibility(View.GONE);
            viewHolder.deleteButton.setOnClickListener(null);
        }
        // Room type is matched case-insensitively: "live" shows the user count, "activity" shows
        // showcnt, and anything else shows the duration multiplied by 1000 and formatted by
        // DateUtil.
        if ("live".equalsIgnoreCase(room.type)) {
            viewHolder.liveLabel.setText("");
            viewHolder.peopleNum.setText(room.usercnt);
            if (room.anchor_mode == 1) {
                viewHolder.videoIcon.setText("");
            } else {
                viewHolder.videoIcon.setText("");
            }
        } else if ("activity".equalsIgnoreCase(room.type)) {
            viewHolder.liveLabel.setText("");
            viewHolder.peopleNum.setText("" + room.showcnt);
            viewHolder.videoIcon.setText("");
        } else {
            viewHolder.liveLabel.setText(DateUtil.formatDuration(room.duration * 1000));
            viewHolder.peopleNum.setText("");
            viewHolder.videoIcon.setText("");
        }
        return convertView;
    }

    /**
     * Looks up all subviews once per inflated view so getView can rebind without repeated
     * findViewById calls.
     */
    private ViewHolder buildViewHolder(View convertView) {
        ViewHolder viewHolder = new ViewHolder();
        viewHolder.coverImage = (MyNetworkImageView) convertView.findViewById(R.id.video_cover);
        viewHolder.coverImage.imageMode = 1;
        viewHolder.userFace = (CircularImageView) convertView.findViewById(R.id.video_user_face);
        viewHolder.userName = (TextView) convertView.findViewById(R.id.video_user_name);
        viewHolder.location = (TextView) convertView.findViewById(R.id.video_location);
        viewHolder.peopleNum = (TextView) convertView.findViewById(R.id.video_people_num);
        viewHolder.videoIcon = (TextView) convertView.findViewById(R.id.video_icon);
        viewHolder.loveNum = (TextView) convertView.findViewById(R.id.love_num);
        viewHolder.shareNum = (TextView) convertView.findViewById(R.id.share_num);
        viewHolder.deleteButton = (ImageView) convertView.findViewById(R.id.iv_delete);
        viewHolder.liveInfo = (RelativeLayout) convertView.findViewById(R.id.live_info);
        viewHolder.liveLabel = (TextView) convertView.findViewById(R.id.tv_islive);
        viewHolder.videoContainer = (View) convertView.findViewById(R.id.video_cover_relativelayout);
        viewHolder.bottomBar = (View) convertView.findViewById(R.id.rl_buttom);
        return viewHolder;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        LogUtil2.logDebug(TAG, "POSITION:" + position + "" + id);
        // The tapped position is used directly as the list index.
        Room room = rooms.get(position);
        if (room != null) {
            // Same case-insensitive type split as getView: live rooms, activities and everything
            // else each open a different screen.
            if ("live".equalsIgnoreCase(room.type)){
                LiveRoomUserActivity.launch(activity, room);
            } else if ("activity".equalsIgnoreCase(room.type)){
                EventActivity.start(activity, room);
            } else {
                HistoryRoomActivity.launch(activity, room);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.love_num:
                // The love tag holds the Room itself, so the callbacks below update that object
                // and then redraw.
                Room room = (Room) v.getTag();
                // A request is sent only when islike is true. On an error code of "0" the count
                // goes up by one and islike becomes false, which flips the icon on the next bind.
                // Any other code shows errmsg in a toast.
                if (null != room && room.islike) {
                    LikeShowResponse.likeShow(room.room, new SimpleRequestListener() {
                        @Override
                        public void onResponse(Object response) {
                            super.onResponse(response);
                            LikeShowResponse likeShowResponse = (LikeShowResponse) response;
                            if (!"0".equalsIgnoreCase(likeShowResponse.error)) {
                                ToastUtil.showReusableToast(activity, likeShowResponse.errmsg);
                            } else {
                                room.likecnt++;
                                room.islike = false;
                                notifyDataSetChanged();
                            }
                        }

                        @Override
                        public void onErrorResponse(VolleyError error) {
                            super.onErrorResponse(error);
                        }
                    });
                }
                break;
            case R.id.share_num:
                // The share tag is the list index set in getView.
                int position = (Integer) v.getTag();
                if (position >= 0 && rooms.get(position) != null) {
                    // The dialog gets the current account's uid, and sharePosition is recorded
                    // only after the dialog is shown.
                    new ShareDialog(rooms.get(position), activity, AccountManager.getAccount().uid).show();
                    sharePosition = position;
                }
                break;
            case R.id.iv_delete:
                // The index is final so the dialog's listener can pass it to deleteRoom after the
                // user confirms.
                final int pos = (Integer) v.getTag();
                if (pos >= 0 && rooms.get(pos) != null) {
                    NormalDialog normalDialog = new NormalDialog(activity);
                    normalDialog.b("确定要删除这个直播吗?").e(Color.BLACK)
                            .e(18.0F)
                            .a(1).d(18.0F).c(Color.BLACK).a("")
                            .f(2).a(new int[]{Color.BLACK, Color.GREEN}).a(new String[]{"取消", "确定"}).show();
                    // Only the second entry of the listener array is non-null; it dismisses the
                    // dialog and then calls deleteRoom with the captured index.
                    normalDialog.a(new com.flyco.dialog.a.a[]{
                            null, new com.flyco.dialog.a.a() {
                                @Override
                                public void a() {
                                    normalDialog.dismiss();
                                    deleteRoom(pos);
                                }
                            }
                    });
                }
                break;
        }
    }

    /**
     * Sends a GET to the DelShow endpoint with the account uid, sig and the room id as rids, and
     * on success hands the same index to removeRoomWithAnimation. The list is left untouched until
     * then.
     */
    public void deleteRoom(final int position) {
        if (position >= 0 && rooms.get(position) != null) {
            String roomId = rooms.get(position).room;
            Uri.Builder url = Uri.parse(AppConfig.getApiUrl(APIKey.APIKey_DelShow)).buildUpon();
            url.appendQueryParameter("uid", AccountManager.getAccount().uid);
            url.appendQueryParameter("sig", AccountManager.getAccount().sig);
            url.appendQueryParameter("rids", roomId);
            // The failure listener is a plain SimpleRequestListener, so a network error changes
            // nothing in the list.
            GsonRequest<BaseResponseResult> gsonRequest = new GsonRequest<BaseResponseResult>(
                    Request.Method.GET,
                    UrlBuilder.encodeUri(url),
                    BaseResponseResult.class, null,
                    new SimpleRequestListener() {
                        @Override
                        public void onResponse(Object response) {
                            BaseResponseResult baseResponseResult = (BaseResponseResult) response;
                            // Only an error code of "0" counts as success; any other code shows
                            // the server's errmsg in a toast and keeps the room.
                            if (!"0".equalsIgnoreCase(baseResponseResult.error)) {
                                ToastUtil.showReusableToast(activity, baseResponseResult.errmsg);
                            } else {
                                removeRoomWithAnimation(position);
                            }
                        }
                    },
                    new SimpleRequestListener());
            // Queued on the application's shared request queue, so the response arrives
            // asynchronously after this method returns.
            VideoApplication.getInstance().addToRequestQueue(gsonRequest);
        }
    }

    /**
     * Fades out the item at the given position and slides the following items up,
     * then removes it from the list once the animation ends.
     */
    public void removeRoomWithAnimation(final int position) {
        ArrayList<com.nineoldandroids.animation.Animator> alphaAnimatorList = new ArrayList<com.nineoldandroids.animation.Animator>();
        // Converts a list position to a child index by adding one full row per header and
        // subtracting the first visible position. For example, position 5 with 1 header, 2 columns
        // and first visible position 3 gives 5 + 2 - 3 = 4.
        int child = position + gridView.getHeaderViewCount() * gridView.getNumColumns() - gridView.getFirstVisiblePosition();
        View view = gridView.getChildAt(child);
        // If the item is off screen, getChildAt returns null and neither the animation nor the
        // removal from the list happens.
        if (null != view) {
            int itemHeight = view.getHeight();
            int dm1px = UiUtil.dpToPx(1);
            com.nineoldandroids.animation.ObjectAnimator alphaAnimator = com.nineoldandroids.animation.ObjectAnimator.ofFloat(view, "alpha", new float[]{1.0f, 0});
            alphaAnimatorList.add(alphaAnimator);
            int bottomItemDelay = 0;
            // Every visible child after the removed one slides up by the removed item's height
            // plus 1dp.
            for (int i = child + 1; i < gridView.getChildCount(); i++) {
                View itemView = gridView.getChildAt(i);
                com.nineoldandroids.animation.ObjectAnimator translationAnimator = com.nineoldandroids.animation.ObjectAnimator.ofFloat(itemView, "translationY", new float[]{0, -(dm1px + itemHeight)});
                translationAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
                // Start delays grow by 100 ms per child, so with the removed item at child 4 of 8,
                // children 5, 6 and 7 start at 0, 100 and 200 ms.
                translationAnimator.setStartDelay(bottomItemDelay);
                bottomItemDelay += 100;
                alphaAnimatorList.add(translationAnimator);
            }
            com.nineoldandroids.animation.AnimatorSet set = new com.nineoldandroids.animation.AnimatorSet();
            set.addListener(new com.nineoldandroids.animation.Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(com.nineoldandroids.animation.Animator animation) {
                }

                @Override
                public void onAnimationEnd(com.nineoldandroids.animation.Animator animation) {
                    // The room is removed only here, after all animators finish, so positions stay
                    // valid while the animation runs.
                    rooms.remove(position);
                    notifyDataSetChanged();
                    // The alpha and translation set by the animators are reset because these child
                    // views are recycled; otherwise rebound items would stay faded or shifted.
                    for (int i = 0; i < gridView.getChildCount(); i++) {
                        View itemView = gridView.getChildAt(i);
                        itemView.setAlpha(1);
                            itemView.setTranslationY(0);
                    }
                }

                @Override
                public void onAnimationCancel(com.nineoldandroids.animation.Animator animation) {
                }

                @Override
                public void onAnimationRepeat(com.nineoldandroids.animation.Animator animation) {
                }
            });
            // All animators start together; the staggering comes only from each one's start delay.
            set.playTogether(alphaAnimatorList);
            set.start();
        }
    }

    /**
     * Holds the subview references found once in buildViewHolder and stored as the item view's
     * tag.
     */
    private static class ViewHolder {
        public RelativeLayout liveInfo;
        public MyNetworkImageView coverImage;
        public CircularImageView userFace;
        public TextView userName;
        public TextView location;
        public TextView peopleNum;
        public ImageView deleteButton;
        public TextView liveLabel;
        public TextView videoIcon;
        public TextView loveNum;
        public TextView shareNum;
        public View videoContainer;
        public View bottomBar;
    }
}
