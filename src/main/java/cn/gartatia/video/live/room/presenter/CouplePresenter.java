/*
 * Drives the two-anchor couple mode of a live room. Click handlers open an invite dialog or a quit
 * dialog. Each outgoing action is built as a RequestMessageBody keyed by the current room id and
 * posted to the default EventBus, and socket responses come back through @Subscribe handlers on
 * the main thread. The latest SocketStartCoupleResponse is kept in coupleStart and read later by
 * quitCouple, setupCoupleView and the wait dialog's dismiss listener. register must run before any
 * response can arrive, and the invite dialog must be opened before room lists or sendInvite can
 * reach it.
 */
package cn.gartatia.video.live.room.presenter;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.gartatia.video.live.R;
import cn.gartatia.video.live.account.AccountManager;
import cn.gartatia.video.live.app.VideoApplication;
import cn.gartatia.video.live.model.Room;
import cn.gartatia.video.live.model.User;
import cn.gartatia.video.live.room.hudong.InviteDialog;
import cn.gartatia.video.live.room.hudong.MultiRoomDialog;
import cn.gartatia.video.live.room.hudong.WaitInviteDialog;
import cn.gartatia.video.live.room.message.MessageKey;
import cn.gartatia.video.live.roundimage.CircularImageView;
import cn.gartatia.video.live.socket.event.MessageErrorEvent;
import cn.gartatia.video.live.socket.request.RequestMessageBody;
import cn.gartatia.video.live.socket.response.SocketErrorResponse;
import cn.gartatia.video.live.socket.response.couple.SocketCoupleDeniedResponse;
import cn.gartatia.video.live.socket.response.couple.SocketCoupleGetRoomResponse;
import cn.gartatia.video.live.socket.response.couple.SocketCoupleInviteResponse;
import cn.gartatia.video.live.socket.response.couple.SocketInviteCoupleResponse;
import cn.gartatia.video.live.socket.response.couple.SocketStartCoupleResponse;
import cn.gartatia.video.live.socket.response.couple.SocketStopCoupleResponse;
import cn.gartatia.video.live.util.BlurUtil;
import cn.gartatia.video.live.util.ToastUtil;
import cn.gartatia.video.live.util.UiUtil;

import com.flyco.dialog.widget.NormalDialog;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 房间连麦Presenter
 */
public class CouplePresenter implements View.OnClickListener, CoupleContract.CoupleLifecycle, CoupleContract.InviteCallback {

    private CoupleContract.CoupleView view;

    private final Activity activity;

    /**
     * Created anew on each invite click. onGetSingleRoom and sendInvite both dereference it, so
     * neither may run before the first showInviteDialog.
     */
    private MultiRoomDialog inviteDialog;

    /**
     * Null until onAcceptCouple stores a start response. The wait dialog's dismiss listener checks
     * it to decide whether to show its busy toast.
     */
    private SocketStartCoupleResponse coupleStart;

    /**
     * Fixed at construction. When true, setupCoupleView inflates a loading overlay showing the
     * partner anchor and hands it to the view.
     */
    private boolean showLoadingView;

    /**
     * Wait-dialog timeout in milliseconds. It starts at 5000 and is replaced whenever an invite
     * response carries a positive timeout in seconds, so a later response without one reuses the
     * last value.
     */
    private int waitTimeout = 5000;

    private WaitInviteDialog waitDialog;

    /**
     * Latest inflated loading overlay; hideLoadingView, unregister and onStopCouple hide it if
     * present.
     */
    private View loadingView;

    public CouplePresenter(CoupleContract.CoupleView view, Activity activity, boolean showLoadingView) {
        this.view = view;
        this.activity = activity;
        this.showLoadingView = showLoadingView;
        // Either button may be missing from the activity's layout, so each listener is attached
        // only when findViewById finds the view.
        if (activity.findViewById(R.id.iv_live_chat_multi) != null) {
            activity.findViewById(R.id.iv_live_chat_multi).setOnClickListener(this);
        }
        if (activity.findViewById(R.id.iv_live_chat_multi_hudong) != null) {
            activity.findViewById(R.id.iv_live_chat_multi_hudong).setOnClickListener(this);
        }
    }

    @Override
    public void register() {
        // The handlers below use ThreadMode.MAIN, so once registered they run on the main thread
        // whichever thread posts the response.
        EventBus.getDefault().register(this);
    }

    @Override
    public void unregister() {
        // Stops response delivery and also hides the loading overlay so it does not stay on screen
        // after the presenter detaches.
        EventBus.getDefault().unregister(this);
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }
    }

    @Override
    public void hideLoadingView() {
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // The multi button opens the invite dialog; the hudong button asks whether to leave the
        // current couple.
        switch (v.getId()) {
            case R.id.iv_live_chat_multi:
                showInviteDialog();
                break;
            case R.id.iv_live_chat_multi_hudong:
                showQuitDialog();
                break;
        }
    }

    private void showInviteDialog() {
        inviteDialog = new MultiRoomDialog(activity, view.getRoom().room, this);
        inviteDialog.a(new com.flyco.a.a.a());
        inviteDialog.b(new com.flyco.a.c.a());
        inviteDialog.show();
        // Asks for the room list right after showing; the reply arrives in onGetSingleRoom, which
        // fills this dialog.
        requestSingleRoom();
    }

    private void showQuitDialog() {
        final NormalDialog dialog = new NormalDialog(activity);
        dialog.b("确定退出互动直播? ").a(1).c(false).f(2).a(new String[]{"取消", "确定"});
        // The first button only closes the dialog; the second closes it and then sends the quit
        // request.
        dialog.a(new com.flyco.dialog.a.a[]{() -> dialog.dismiss(), () -> { dialog.dismiss(); quitCouple(); }});
        dialog.show();
    }

    private void quitCouple() {
        // Every outgoing request in this class carries the current room id from the view as part
        // of its body.
        RequestMessageBody body = new RequestMessageBody(MessageKey.Message_Quit_Couple, view.getRoom().room);
        String anchor;
        String room;
        String cpUid = AccountManager.getAccount().user.uid;
        // The partner is whichever show_info entry is not the current account. If the account uid
        // matches entry 0, entry 1's anchor and room are sent; otherwise entry 0's are. This reads
        // coupleStart, so it expects a start response to have arrived.
        if (cpUid.equals(coupleStart.show_info[0].anchor.uid)) {
            anchor = coupleStart.show_info[1].anchor.uid;
            room = coupleStart.show_info[1].room + "";
        } else {
            anchor = coupleStart.show_info[0].anchor.uid;
            room = coupleStart.show_info[0].room + "";
        }
        body.addParam("cpuid", anchor);
        body.addParam("cproom", room);
        EventBus.getDefault().post(body);
    }

    @Override
    public void sendInvite(String userId, long room) {
        RequestMessageBody body = new RequestMessageBody(MessageKey.Message_Invite, view.getRoom().room);
        body.addParam("cpuid", userId);
        body.addParam("cproom", room + "");
        EventBus.getDefault().post(body);
        // Closes the room list once the invite is sent; the wait dialog is opened later, from
        // onReceiveResponse.
        if (inviteDialog.isShowing()) {
            inviteDialog.dismiss();
        }
    }

    @Override
    public void requestSingleRoom() {
        RequestMessageBody body = new RequestMessageBody(MessageKey.Message_Get_Single_Room, view.getRoom().room);
        EventBus.getDefault().post(body);
    }

    @Override
    public void sendCoupleMask(int accept) {
        RequestMessageBody body = new RequestMessageBody(MessageKey.Message_Couple_Mask, view.getRoom().room);
        body.addParam("accept", accept + "");
        EventBus.getDefault().post(body);
    }

    @Override
    public void acceptInvite(SocketCoupleInviteResponse.From from) {
        RequestMessageBody body = new RequestMessageBody(MessageKey.Message_Accept_Invite, view.getRoom().room);
        // Accept and refuse send the same inviter uid and room and differ only in the message key.
        body.addParam("from_uid", from.publisher.uid);
        body.addParam("from_room", from.room);
        EventBus.getDefault().post(body);
    }

    @Override
    public void refuseInvite(SocketCoupleInviteResponse.From from) {
        RequestMessageBody body = new RequestMessageBody(MessageKey.Message_Refuse_Invite, view.getRoom().room);
        body.addParam("from_uid", from.publisher.uid);
        body.addParam("from_room", from.room);
        EventBus.getDefault().post(body);
    }

    @Override
    public void showCouple() {
        setupCoupleView();
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetSingleRoom(SocketCoupleGetRoomResponse response) {
        // Relies on inviteDialog existing, which holds when the request came from
        // showInviteDialog.
        inviteDialog.showRooms(response.rooms);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAcceptCouple(SocketStartCoupleResponse response) {
        // Stored before the wait dialog is dismissed below, so its dismiss listener sees a
        // non-null coupleStart and skips the busy toast.
        coupleStart = response;
        Room room = this.view.getRoom();
        room.mode = "couple";
        // Entry 1 of show_info is recorded as the room's couple anchor before the view is updated.
        room.couple_anchor = response.show_info[1].anchor;
        this.view.updateRoom(room);
        if (waitDialog != null && waitDialog.isShowing()) {
            waitDialog.dismiss();
        }
        this.view.onCoupleStarted(response);
        setupCoupleView();

        //开始连麦时顶部的背景
        int video_width = response.video_width;
        int video_height = response.video_height;
        //计算大窗口宽高
        int viWidth = UiUtil.getScreenWidth();
        // The two videos sit side by side, each half the screen wide, so the banner height is the
        // video height scaled to that half width. With a 1080 px screen and 360x640 video:
        // 1080*640/(360*2) = 960 px. Integer division drops any remainder.
        int viHeight = viWidth * video_height / (video_width * 2);
        final ImageView background = new ImageView(activity);
        background.setImageResource(R.drawable.couple_video_background);
        RelativeLayout.LayoutParams lp_layout = new RelativeLayout.LayoutParams(viWidth, viHeight);
        // -1 equals RelativeLayout.TRUE, which switches the ALIGN_PARENT_TOP rule on.
        lp_layout.addRule(RelativeLayout.ALIGN_PARENT_TOP, -1);
        background.setLayoutParams(lp_layout);
        background.setScaleType(ImageView.ScaleType.FIT_XY);
        this.view.addTopView(background);
        // Slides the banner up by its own height over 2000 ms. Without fillAfter the view would
        // snap back when the animation ends, so the listener hides it at that point.
        TranslateAnimation topAnimation = new TranslateAnimation(0f, 0, 0, -1 * viHeight);
        background.setAnimation(topAnimation);
        topAnimation.setDuration(2000);
        topAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                background.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        topAnimation.start();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDenyCouple(SocketCoupleDeniedResponse response) {
        // Closes the waiting dialog; its dismiss listener then decides whether to show the busy
        // toast.
        if (waitDialog.isShowing()) {
            waitDialog.dismiss();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onStopCouple(SocketStopCoupleResponse response) {
        view.onCoupleStopped(response);
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }
        // Resets the room object in place to single mode, with the response's anchor as publisher
        // and an empty User as couple partner.
        Room room = this.view.getRoom();
        room.mode = "single";
        room.publisher = response.anchor;
        room.cpanchor = new User();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveInvite(SocketCoupleInviteResponse response) {//邀请请求
        // A separate dialog is built for each incoming invite, and its buttons reach acceptInvite
        // or refuseInvite through this presenter. Touching outside does not cancel it, so the user
        // has to answer.
        InviteDialog inviteDialog = new InviteDialog(activity, response.from, this);
        inviteDialog.setCanceledOnTouchOutside(false);
        inviteDialog.show();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveResponse(SocketInviteCoupleResponse response) {//邀请回调
        // A timeout of 10 gives 10000 ms. Zero, a negative value or a null response keeps the
        // previous value.
        if (response != null && response.timeout > 0) {
            waitTimeout = response.timeout * 1000;
        }
        waitDialog = new WaitInviteDialog(activity);
        waitDialog.setCanceledOnTouchOutside(false);
        waitDialog.a(new com.flyco.a.a.d())
                .b(new com.flyco.a.c.a())
                .b(true)
                .a(waitTimeout)
                .show();
        // Set after show, the listener fires on every dismissal, whether from onAcceptCouple,
        // onDenyCouple or onErrorMessage. It shows the busy toast only while coupleStart is null.
        waitDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (coupleStart == null) {
                    ToastUtil.showReusableToast(activity, "可能对方在忙, 试试其他人吧");
                }
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onErrorMessage(SocketErrorResponse response) {
        MessageErrorEvent event = new MessageErrorEvent(response);
        // Code 569 only shows a toast. Codes 572 and 573 close the wait dialog if it is open,
        // which triggers its dismiss listener. Other codes are ignored here.
        switch (event.getErrorCode()) {
            case 569:
                ToastUtil.showReusableToast(activity, "真遗憾, 对方已经取消了邀请");
                break;
            case 572:
            case 573:
                if (waitDialog != null && waitDialog.isShowing()) waitDialog.dismiss();
                break;
        }
    }

    private void setupCoupleView() {
        String avatarUrl;

        if (coupleStart != null && coupleStart.show_info != null) {
            avatarUrl = coupleStart.show_info[0].anchor.face_s;
        } else {
            avatarUrl = view.getRoom().publisher.face_s;
        }
        View surfaceLayout = activity.findViewById(R.id.live_surfaceview_layout);
        // Loads the background bitmap off the main thread; the blurred result is set on the
        // surface layout when the task finishes.
        new CoupleBackgroundTask(surfaceLayout).execute();
        if (showLoadingView) {
            loadingView = View.inflate(activity, R.layout.couple_loading_view, null);
            CircularImageView face = (CircularImageView) loadingView.findViewById(R.id.couple_face);
            TextView coupleName = (TextView) loadingView.findViewById(R.id.couple_name);
            User user;
            String cpUid = AccountManager.getAccount().user.uid;
            // The overlay shows the other anchor: entry 0 unless the current account is entry 0,
            // in which case entry 1. This dereferences coupleStart, so with showLoadingView on it
            // expects a start response first.
            if (!cpUid.equals(coupleStart.show_info[0].anchor.uid)) {
                user = coupleStart.show_info[0].anchor;
            } else {
                user = coupleStart.show_info[1].anchor;
            }
            face.setImageUrl(user.face_s, VideoApplication.getInstance().getImageLoader());
            coupleName.setText(user.nickname);
            view.addCoupleLoadingView(loadingView);
        }
    }

    /**
     * Fetches the drawable's bitmap in doInBackground, then blurs it in onPostExecute, which runs
     * on the main thread, before setting it as the layout background.
     */
    private class CoupleBackgroundTask extends AsyncTask<Void, Integer, Bitmap> {

        View surfaceLayout;

        public CoupleBackgroundTask(View surfaceLayout) {
            this.surfaceLayout = surfaceLayout;
        }

        @Override
        protected Bitmap doInBackground(Void... params) {
            Drawable drawable = activity.getResources().getDrawable(R.drawable.couple_background);
            Bitmap background = ((BitmapDrawable) drawable).getBitmap();
            return background;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            // Skips a null or recycled bitmap, since neither can be blurred.
            if (bitmap != null && !bitmap.isRecycled()) {
                // API 16 and below use blurBitmap; newer versions use blurBitmapRenderScript.
                if (Build.VERSION.SDK_INT <= 16) {
                    Drawable drawable = BlurUtil.blurBitmap(bitmap);
                    surfaceLayout.setBackgroundDrawable(drawable);
                    return;
                }
                surfaceLayout.setBackgroundDrawable(BlurUtil.blurBitmapRenderScript(bitmap));
            }
        }
    }
}
