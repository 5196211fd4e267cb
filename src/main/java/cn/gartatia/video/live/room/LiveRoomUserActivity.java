/*
 * Runs the audience side of a live room: onCreate reads the Room passed by launch, refuses to open
 * without a room id, then builds six presenters that all get this activity as their view or host
 * and asks the message presenter to update the room state. The presenters call back into the
 * activity to add views to the item panel, to move the ActivityState field and to show or drop the
 * video cover. onResume and onPause attach and detach the presenters, the wake lock and the home
 * watcher as pairs. Sending an image is two steps: a camera or photo request stores the target,
 * and onActivityResult decodes the chosen file, uploads it and sends the link to that target.
 */
package cn.gartatia.video.live.room;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import cn.gartatia.video.live.R;
import cn.gartatia.video.live.account.AccountManager;
import cn.gartatia.video.live.app.VideoApplication;
import cn.gartatia.video.live.camera.utils.CameraUtil;
import cn.gartatia.video.live.login.SimpleRequestListener;
import cn.gartatia.video.live.model.Room;
import cn.gartatia.video.live.model.SiXinUpLoadImageResponse;
import cn.gartatia.video.live.model.User;
import cn.gartatia.video.live.permission.PermissionChecker;
import cn.gartatia.video.live.room.gift.GiftCache;
import cn.gartatia.video.live.room.message.MessageKey;
import cn.gartatia.video.live.room.presenter.CoupleContract;
import cn.gartatia.video.live.room.presenter.CouplePresenter;
import cn.gartatia.video.live.room.presenter.GamePresenter;
import cn.gartatia.video.live.room.presenter.LiveRoomContract;
import cn.gartatia.video.live.room.presenter.LiveRoomContract2;
import cn.gartatia.video.live.room.presenter.LiveRoomContract3;
import cn.gartatia.video.live.room.presenter.LiveRoomPresenter;
import cn.gartatia.video.live.room.presenter.MessagePresenter;
import cn.gartatia.video.live.room.presenter.MicContract;
import cn.gartatia.video.live.room.presenter.MicPresenter;
import cn.gartatia.video.live.room.presenter.ViewStatePresenter;
import cn.gartatia.video.live.room.presenter.ZoneContract;
import cn.gartatia.video.live.socket.request.RequestMessageBody;
import cn.gartatia.video.live.socket.response.couple.SocketStartCoupleResponse;
import cn.gartatia.video.live.socket.response.couple.SocketStopCoupleResponse;
import cn.gartatia.video.live.util.BlurUtil;
import cn.gartatia.video.live.util.NetworkUtil;
import cn.gartatia.video.live.util.ToastHelper;
import cn.gartatia.video.live.util.UiUtil;
import cn.gartatia.video.live.util.VideoQualityConfig;
import cn.gartatia.video.live.widget.HomeWatcher;
import cn.gartatia.video.live.widget.MyNetworkImageViewOperability;

import com.android.volley.VolleyError;

import java.io.File;
import java.util.List;

public class LiveRoomUserActivity extends BaseLiveActivity implements
        CoupleContract.CoupleView, ZoneContract.ZoneView, LiveRoomContract.LiveSetupView,
        MicContract.MicView, LiveRoomContract2.RoomHost, LiveRoomContract3.RoomEvents, LiveRoomContract3.RoomHost {

    /**
     * Its listener has empty callbacks; it is started in onResume and stopped in onPause.
     */
    private HomeWatcher homeWatcher;

    /**
     * Created in onCreate but only held between onResume and onPause, so each acquire is matched
     * by the release in onPause.
     */
    private PowerManager.WakeLock wakeLock;
    /**
     * The declared types differ from the names: this field holds a MessagePresenter, and each
     * field below holds the presenter built for it in initPresenters.
     */
    private LiveRoomContract.RoomPresenterView messagePresenter;
    private LiveRoomContract2.RoomView livePresenter;
    private LiveRoomContract3.RoomViewActions viewStatePresenter;
    private ZoneContract.ZoneLifecycle couplePresenter;
    private MicContract.MicController playerPresenter;
    private CoupleContract.CoupleLifecycle mediaPresenter;
    private ViewGroup itemPanel;

    /**
     * Room from the launch intent; getRoom falls back to it only while the message presenter has
     * no room.
     */
    private Room room = null;
    /**
     * Target saved by the camera or photo request and read only when the upload response arrives,
     * so a later request changes where a pending upload is sent.
     */
    private String pendingTarget;
    private String text="";
    /**
     * Set once onStopLive hides the cover; while true, onStartLive does not show the cover again.
     * onDestroy clears it.
     */
    private boolean coverDismissed;
    private RelativeLayout coverLayout;
    /**
     * File returned by the capture request, checked for content when the result with request code
     * 100 comes back.
     */
    private File captureFile;
    /**
     * Null until setCurrentRoom or another callback below sets it, so getActivityState can return
     * null early on.
     */
    private ActivityState state;

    // ============= Launch & LifeCycle ============

    public static void launch(Activity activity, Room room) {
        // Without camera and audio permission nothing starts; a null room starts the activity
        // without the extra, and onCreate then closes it.
        if (!PermissionChecker.checkCameraAndAudioPermission(activity)) return;

        Intent intent = new Intent(activity, LiveRoomUserActivity.class);
        if (room != null) {
            intent.putExtra("room", room);
        }

        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A missing extra or an empty room id shows a toast and finishes; because finish is called
        // in onCreate, Android skips onStart, onResume and onPause, so their unchecked presenter
        // calls are never reached here.
        Room room = (Room) getIntent().getSerializableExtra("room");
        mRoom = null;
        if (room == null || TextUtils.isEmpty(room.room)) {
            ToastHelper.showToast(this, "无法获取房间信息");
            finish();
            return;
        }

        this.room = room;

        // Only a warning; loading goes on over mobile data.
        if (NetworkUtil.isMobileNetwork(this)) {
            ToastHelper.showToast(this, "在2G/3G网络环境下, 播放视频可能会产生额外费用，土豪请忽略。");
        }
        // Gifts are fetched before the layout is set, independent of the presenters.
        GiftCache.fetchGifts(this);

        setContentView(R.layout.activity_live_room_user);

        PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
        // The lock is only created here; acquiring waits for onResume.
        wakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "VideoLive");

        // Cast to RelativeLayout but stored as a ViewGroup; the add methods below still check it
        // for null.
        itemPanel = (RelativeLayout) findViewById(R.id.row_item_panel);

        // Presenters must exist first, since enterRoom uses the message presenter.
        initPresenters();
        enterRoom();

        homeWatcher = new HomeWatcher(this);
        homeWatcher.setListener(new HomeWatcher.OnHomeListener() {
            @Override
            public void onHome() {
            }

            @Override
            public void onRecent() {
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        // Contributor data is cleared when the activity comes back from the stopped state.
        viewStatePresenter.clearContributorList();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // These two presenters are called without null checks, relying on onCreate having built
        // them.
        playerPresenter.attach();
        messagePresenter.onRoomExit();
        if (viewStatePresenter != null) {
            viewStatePresenter.registerListeners();
        }
        if (couplePresenter != null) {
            couplePresenter.load();
        }
        if (mediaPresenter != null) {
            mediaPresenter.register();
        }

        wakeLock.acquire();
        homeWatcher.start();
    }

    @Override
    protected void onPause() {
        super.onPause();

        playerPresenter.detach();
        messagePresenter.onLiveStart();
        if (viewStatePresenter != null) {
            viewStatePresenter.unregisterListeners();
        }
        if (couplePresenter != null) {
            couplePresenter.release();
        }
        if (mediaPresenter != null) {
            mediaPresenter.unregister();
        }

        wakeLock.release();
        homeWatcher.stop();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
    }

    @Override
    public void onDestroy() {
        // Cleared so a new instance starts with the cover allowed.
        coverDismissed = false;
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back runs the leave path (leave message, stop, finish) before the default key handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            setZoneEnabled(false);
        }
        return super.onKeyDown(keyCode, event);
    }

    // ================= Business Logic ==============
    private void enterRoom() {
        // The false flag and the launch room are passed to the message presenter, which drives the
        // later callbacks.
        messagePresenter.updateRoomState(false, room);
    }

    /**
     * Flags differ per presenter: the live and couple presenters get false, the others true; the
     * game presenter also gets this activity as a third argument.
     */
    private void initPresenters() {
        messagePresenter = new MessagePresenter(this, this);
        livePresenter = new LiveRoomPresenter(this, this, false);
        playerPresenter = new MicPresenter(this, this, true);
        viewStatePresenter = new ViewStatePresenter(this, this, true);
        couplePresenter = new GamePresenter(this, this, this, true);
        mediaPresenter = new CouplePresenter(this, this, false);

    }

    /**
     * Dialogs and popups are closed before either leave path so none outlive the room.
     */
    private void resetPresenters() {
        playerPresenter.dismissDialog();
        viewStatePresenter.dismissPopups();
    }


    // ============== MessageView Method ============
    @Override
    public void setCurrentRoom(Room room) {
        // The mode decides the state: "couple" gives LIVING_COUPLE and shows the couple view;
        // otherwise a non-empty onmic_clients list gives LIVING_MIC, and an empty or null list
        // gives LIVING. The room id and role type from txargs are then passed on in every case.
        if (room.mode.equals("couple")) {
            state = ActivityState.LIVING_COUPLE;
            mediaPresenter.showCouple();
            viewStatePresenter.onCoupleStart(room.publisher, room.couple_anchor);
        } else if (room.onmic_clients != null && room.onmic_clients.size() > 0) {
            state = ActivityState.LIVING_MIC;
        } else {
            state = ActivityState.LIVING;
        }
        livePresenter.onCoupleError(room.txargs.getRoom_id(), room.txargs.getRole_type());
    }

    @Override
    public void setZoneEnabled(boolean isPublisherAvailable) {
        resetPresenters();
        // Both branches set EXIT, cancel the mic when on it and reset the live presenter; true
        // shows the finish view and leaves the activity open.
        if (isPublisherAvailable) {
            state = ActivityState.EXIT;
            if (playerPresenter.isOnMic()) {
                playerPresenter.cancelMic();
            }
            livePresenter.onRoomReset();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    viewStatePresenter.createFinishView();
                }
            });
        } else {
            state = ActivityState.EXIT;
            if (playerPresenter.isOnMic()) {
                playerPresenter.cancelMic();
            }
            livePresenter.onRoomReset();
            // The leave message uses the message presenter's room id, not the launch room, then
            // the activity closes.
            RequestMessageBody body = new RequestMessageBody(MessageKey.Message_Leave, messagePresenter.getRoom().room);
            messagePresenter.sendRequest(body);
            messagePresenter.onLiveStop();
            finish();
        }
    }

    public void onRoomClose() {
    }

    @Override
    public void onStartLive() {
        // Only acts before the cover has been dismissed; the cover lookup is kept in the field so
        // onStopLive can hide it.
        if (!coverDismissed) {
            coverLayout = (RelativeLayout) findViewById(R.id.rl_video_cover);
            coverLayout.setOnClickListener(this);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    coverLayout.setVisibility(room == null ? View.GONE : View.VISIBLE);
                    MyNetworkImageViewOperability coverImage = (MyNetworkImageViewOperability) coverLayout.findViewById(R.id.iv_live_cover);
                    // Without a screenshot URL a blurred copy of the bundled background is used;
                    // otherwise the screenshot is loaded with the small image loader.
                    if (TextUtils.isEmpty(room.screenshot)) {
                        coverImage.setBackgroundDrawable(BlurUtil.blurBitmap(BitmapFactory.decodeResource(LiveRoomUserActivity.this.getResources(), R.drawable.video_bg)));
                    } else {
                        coverImage.displayImage(room.screenshot, VideoApplication.getInstance().getSmallImageLoader());
                    }
                }
            });
        }
    }

    @Override
    public void onStopLive() {
        // A null cover means onStartLive never found it, so nothing is hidden; otherwise the cover
        // is emptied, hidden and marked dismissed so it cannot return.
        if (coverLayout != null) {
            coverLayout.removeAllViews();
            coverLayout.setVisibility(View.INVISIBLE);
            viewStatePresenter.showCoupleView();
            coverDismissed = true;
        }
    }

    // ================ Zone Callback ==========================
    @Override
    public void onHideLiveChrome() {
        // Hiding the live chrome resets the presenter held in couplePresenter; showing it
        // refreshes that presenter.
        couplePresenter.reset();
    }

    @Override
    public void onShowLiveChrome() {
        couplePresenter.refresh();
    }

    // ================ LiveSetup Controllers ====================

    @Override
    public void onMoreFunctionCamera(String target) {
        // Request for capture
        pendingTarget = target;
        // The capture result comes back through onActivityResult, which reads this file.
        captureFile = CameraUtil.captureImage(this);
    }

    @Override
    public void onMoreFunctionPhoto(String target) {
        // Request for picking an image
        pendingTarget = target;
        // The chosen image comes back through onActivityResult as a content Uri.
        CameraUtil.pickImage(this);
    }

    @Override
    public Room getRoom() {
        // The message presenter's room wins once set, so the launch room only serves until then.
        return messagePresenter.getRoom() != null ? messagePresenter.getRoom(): room;
    }

    @Override
    public void updateRoom(Room room) {
        // Only the presenter's copy changes; the launch room field stays as it was, but getRoom
        // already prefers the presenter's copy.
        messagePresenter.setRoom(room);
    }

    // ===================== Dialog Callback ==================
    @Override
    public void onShowDialogZone(User audience) {
        viewStatePresenter.onUserClicked(audience);
    }

    // ================= Couple View Callback =================
    @Override
    public void onCoupleStarted(SocketStartCoupleResponse response) {
        // Start and stop responses move the state to LIVING_COUPLE or LIVING_BACK before the live
        // presenter handles them.
        state = ActivityState.LIVING_COUPLE;
        livePresenter.onCoupleStart(response);
    }

    @Override
    public void onCoupleStopped(SocketStopCoupleResponse response) {
        state = ActivityState.LIVING_BACK;
        livePresenter.onCoupleStop(response);
    }

    @Override
    public void addCoupleLoadingView(View view) {
        RelativeLayout.LayoutParams layoutParams=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);//这里要注意了,宽高可以为你期望显示的大小
        // Multiplying before dividing keeps integer precision; for a 1080 px screen and, for
        // instance, quality params of width 360 and height 640: width 540, height 540*640/360 =
        // 960, top margin 480, right margin 540/2-20 = 250.
        int screenWidth= UiUtil.getScreenWidth()/2;
        VideoQualityConfig.QualityParams params=VideoQualityConfig.defaultParams;
        int screenHeight= screenWidth*params.height / params.width;
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT,RelativeLayout.TRUE);
        layoutParams.setMargins(0, screenHeight/2, screenWidth/2-20, 0);
        itemPanel.addView(view,layoutParams);
    }

    // ===================== Mic View Callback ===================
    @Override
    public void addTopView(View view) {
        // Without the panel the view is dropped.
        if (itemPanel != null)
            itemPanel.addView(view);
    }

    public void addLoadingView(RelativeLayout view) {
        if (itemPanel != null)
            itemPanel.addView(view);
    }

    @Override
    public ActivityState getActivityState() {
        return state;
    }

    @Override
    public void onEnterRoom() {
        mediaPresenter.hideLoadingView();
    }

    @Override
    public void onHostUpdate(User user) {
        playerPresenter.stopMic(user);
    }

    @Override
    public boolean isLiveActive() {
        // True only when the current account's uid appears in the room's onmic_clients; an empty
        // list gives false.
        boolean onmic = false;
        List<User> micUsers = getRoom().onmic_clients;
        User currentUser = AccountManager.getAccount().user;
        for (User u : micUsers) {
            if (u.uid.equals(currentUser.uid)) {
                onmic = true;
                break;
            }
        }
        return onmic;
    }

    @Override
    public void addMicVideo(String message, ViewGroup container) {
        // Forwarded with its container to the live presenter's showMessage.
        livePresenter.showMessage(message,container);
    }

    @Override
    public void addMicUser(String uid) {
    }

    @Override
    public void addMicLayout(RelativeLayout container) {
        // The state becomes LIVING_MIC even if the panel is missing and the layout is not added.
        state = ActivityState.LIVING_MIC;
        if (itemPanel != null) {
            itemPanel.addView(container);
            container.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void markMicUserOn(String uid) {
        // The mic calls below forward to the live and message presenters without keeping state
        // here.
        livePresenter.onUserJoin(uid);
    }

    @Override
    public void removeMicUser(String uid) {
        livePresenter.onUserLeave(uid);
    }

    @Override
    public void setRecorderFrame(FrameLayout frameLayout) {
        livePresenter.attachView(frameLayout);
    }

    @Override
    public void clearMicView() {
        livePresenter.onBackPressed();
    }

    @Override
    public void refreshMicView() {
        messagePresenter.onAudienceJoin();
    }

    // ===================== Gallery & Camera Callback ==================
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Cancelled or failed results stop here, for both request codes.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case 100:
                // Capture only uploads when the file exists and is non-empty, since a cancelled
                // capture can leave it empty.
                if (captureFile != null && captureFile.length() > 0 && resultCode == Activity.RESULT_OK) {
                    // Capture Image From Camera
                    uploadImage(captureFile.toString());
                }

                break;
            case 101:
                // Resolves the picked Uri to a file path through the first row of the MediaStore
                // DATA column, uploads that path, then closes the cursor.
                if (intent != null) {
                    // Get Image From Album
                    Uri selectedImage = intent.getData();
                    String[] filePathColumns = {MediaStore.Images.Media.DATA};
                    Cursor c = getContentResolver().query(selectedImage, filePathColumns, null, null, null);
                    c.moveToFirst();
                    int columnIndex = c.getColumnIndex(filePathColumns[0]);
                    String imagePath = c.getString(columnIndex);
                    uploadImage(imagePath);
                    c.close();
                }
                break;
            default:
                break;
        }
    }

    private void uploadImage(String imagePath) {
        Bitmap bmp = BitmapFactory.decodeFile(imagePath);
        if (bmp == null) {
            return;
        }
        // The size is taken from the decoded bitmap before upload so the image message can carry
        // it. If the path cannot be decoded, decodeFile returns null and nothing is uploaded.
        final int width = bmp.getWidth();
        final int height = bmp.getHeight();
        // On a response whose error is "0" the link and the decoded size go to the saved target;
        // any other error shows the server's errmsg; a network error is only passed to the base
        // listener.
        SiXinUpLoadImageResponse.upLoadImage(null, bmp, new SimpleRequestListener() {
            @Override
            public void onResponse(Object response) {
                super.onResponse(response);
                SiXinUpLoadImageResponse uploadFileResponse = (SiXinUpLoadImageResponse) response;
                if ("0".equalsIgnoreCase(uploadFileResponse.error)) {
                    viewStatePresenter.sendImageMessage(pendingTarget, uploadFileResponse.result.image_link, width, height);
                } else {
                    ToastHelper.showToast(LiveRoomUserActivity.this, uploadFileResponse.errmsg);
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
            }
        });

    }

    /**
     * Both are no-ops in this audience view.
     */
    @Override
    public void onFilterToggle() {
    }

    @Override
    public void switchCamera() {
    }

}
