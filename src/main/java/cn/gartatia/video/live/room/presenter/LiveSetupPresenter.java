/*
 * Drives the setup screen shown before a broadcast. The constructor finds its widgets in rootView,
 * preloads the account avatar as the cover, wires the click handling and registers with EventBus
 * for location updates, so onClose must be called to unregister. Most clicks go straight to the
 * GameControl callback. The share and location buttons instead keep local state: at most one
 * selected share button with its platform, and the room's isOpenLocation flag. onReset later turns
 * the share selection into a ShareDialog, onMessage swaps the cover image, and onGameStarted
 * reveals the start button.
 */
package cn.gartatia.video.live.room.presenter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.gartatia.video.live.R;
import cn.gartatia.video.live.account.AccountManager;
import cn.gartatia.video.live.app.VideoApplication;
import cn.gartatia.video.live.event.LocationEvent;
import cn.gartatia.video.live.model.Room;
import cn.gartatia.video.live.share.PlatformGridView;
import cn.gartatia.video.live.share.ShareDialog;
import cn.gartatia.video.live.widget.MyNetworkImageView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LiveSetupPresenter implements View.OnClickListener, GameContract.GameViewCallback {
    private GameContract.GameControl callback;
    private View rootView;
    private TextView locationLabel;
    /**
     * Applied as the title field's hint only when non-empty; otherwise the layout's own hint
     * stays.
     */
    private String titleHint;
    private ImageView coverCameraIcon;
    private MyNetworkImageView coverImage;
    private Button startLiveButton;
    private TextView startLiveTip;
    private View weixinMomentsButton;
    private View weixinButton;
    private View qqZoneButton;
    private View qqButton;
    private View weiboButton;
    private ImageView locationToggle;
    private TextView locationText;
    /**
     * Last address received in a LocationEvent, shown again when location is switched back on; it
     * stays null until the first event arrives.
     */
    private String location;
    /**
     * Taken from callback.getRoom() on the first share click and refetched on every location
     * toggle; this is the room handed to ShareDialog.
     */
    private Room room;
    /**
     * Platform of the share button clicked most recently. It stays set even after that button is
     * toggled off, because onReset clears it only when no share button is selected.
     */
    private PlatformGridView.SharePlatformType sharePlatform;
    private EditText titleInput;

    public LiveSetupPresenter(View rootView, GameContract.GameControl view, String titleHint) {
        this.titleHint = titleHint;
        // Registration is balanced only by onClose; without that call this presenter keeps
        // receiving LocationEvent.
        EventBus.getDefault().register(this);
        this.rootView = rootView;
        callback = view;
        locationLabel = (TextView) rootView.findViewById(R.id.tv_live_location);
        titleInput = (EditText) rootView.findViewById(R.id.room_publish_title);
        if (!TextUtils.isEmpty(titleHint)) {
            titleInput.setHint(titleHint);
        }
        coverCameraIcon = (ImageView) rootView.findViewById(R.id.iv_setting_cover_camera_icon);
        coverImage = (MyNetworkImageView) rootView.findViewById(R.id.iv_setting_cover);
        coverImage.loadImage(AccountManager.getAccount().user.face_s, VideoApplication.getInstance()
                .getImageLoader());
        startLiveButton = (Button) rootView.findViewById(R.id.room_start_live);
        startLiveTip = (TextView) rootView.findViewById(R.id.room_start_live_tip);
        startLiveButton.setOnClickListener(this);
        initListener();
    }

    @Override
    public void onClose() {
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_setting_cover_camera_icon:
                callback.isGameRunning();
                break;
            case R.id.iv_setting_cover:
                callback.isGameRunning();
                break;
            case R.id.room_start_live:
                // Sends the typed text, not the hint, so an untouched field sends an empty string.
                callback.sendMessage(titleInput.getText().toString());
                callback.startGame();
                break;
            case R.id.live_close_setting:
                callback.release();
                break;
            case R.id.live_camera_switch_first:
                callback.stopGame();
                break;
            case R.id.live_share_to_weixin_quan:
                // Fetched once; later share clicks reuse this cached room.
                if (room == null) {
                    room = callback.getRoom();
                }
                shareSetting(v);
                // Recorded after the toggle whether the click selected or deselected the button;
                // onReset decides from the real selection state.
                sharePlatform = PlatformGridView.SharePlatformType.WeChatMoments;
                break;
            case R.id.live_share_to_weixin:
                if (room == null) {
                    room = callback.getRoom();
                }
                shareSetting(v);
                sharePlatform = PlatformGridView.SharePlatformType.WeChat;
                break;
            case R.id.live_share_to_weibo:
                if (room == null) {
                    room = callback.getRoom();
                }
                shareSetting(v);
                sharePlatform = PlatformGridView.SharePlatformType.SheJiao;
                break;
            case R.id.live_share_to_qq:
                if (room == null) {
                    room = callback.getRoom();
                }
                shareSetting(v);
                sharePlatform = PlatformGridView.SharePlatformType.QQSSO;
                break;
            case R.id.live_share_to_qq_zone:
                if (room == null) {
                    room = callback.getRoom();
                }
                shareSetting(v);
                sharePlatform = PlatformGridView.SharePlatformType.QQ_QZONE;
                break;
            case R.id.live_location_open:
                room = callback.getRoom();
                // The toggle's selected state is the inverse of the flag, so the view is selected
                // while location is off. Turning location on again shows the last address from
                // onEventLocation.
                if (room.isOpenLocation) {
                    room.isOpenLocation = false;
                    locationText.setText("定位服务未开启");
                    v.setSelected(true);
                } else {
                    room.isOpenLocation = true;
                    locationText.setText(location);
                    v.setSelected(false);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Makes the five share buttons act as a radio group that can also be left empty: every other
     * share button is deselected, then the clicked one flips. Example: with WeChat selected,
     * clicking QQ deselects WeChat and selects QQ, and clicking QQ again leaves none selected.
     */
    private void shareSetting(View v) {
        if (v.getId() != R.id.live_share_to_weixin_quan) {
            weixinMomentsButton.setSelected(false);
        }
        if (v.getId() != R.id.live_share_to_weixin) {
            weixinButton.setSelected(false);
        }
        if (v.getId() != R.id.live_share_to_weibo) {
            weiboButton.setSelected(false);
        }
        if (v.getId() != R.id.live_share_to_qq) {
            qqButton.setSelected(false);
        }
        if (v.getId() != R.id.live_share_to_qq_zone) {
            qqZoneButton.setSelected(false);
        }
        if (v != null) {
            if (v.isSelected())
                v.setSelected(false);
            else
                v.setSelected(true);
        }
    }

    @Override
    public void onReset() {
        // Only a button that is actually selected counts. If the last click deselected its button,
        // sharePlatform is cleared here, so no dialog opens.
        if (weixinMomentsButton.isSelected() || weixinButton.isSelected()
                || qqZoneButton.isSelected() || qqButton.isSelected() || weiboButton.isSelected()) {

        } else {
            sharePlatform = null;
        }
        if (sharePlatform != null) {
            // The root view's context is cast to Activity, so rootView must be hosted by an
            // Activity.
            Activity activity = (Activity) rootView.getContext();
            ShareDialog shareDialog = new ShareDialog(room, activity, AccountManager.getAccount().uid);
            shareDialog.shareTo(sharePlatform);
        }
    }

    /**
     * Fills the share-button fields that shareSetting and onReset use, so it has to finish before
     * any click arrives; the constructor calls it last.
     */
    private void initListener() {
        coverCameraIcon.setOnClickListener(this);
        coverImage.setOnClickListener(this);

        View live_camera_switch_first = rootView.findViewById(R.id.live_camera_switch_first);
        live_camera_switch_first.setOnClickListener(this);

        rootView.findViewById(R.id.live_close_setting).setOnClickListener(this);

        weixinMomentsButton = rootView.findViewById(R.id.live_share_to_weixin_quan);
        weixinMomentsButton.setOnClickListener(this);
        weixinButton = rootView.findViewById(R.id.live_share_to_weixin);
        weixinButton.setOnClickListener(this);
        qqZoneButton = rootView.findViewById(R.id.live_share_to_qq_zone);
        qqZoneButton.setOnClickListener(this);
        qqButton = rootView.findViewById(R.id.live_share_to_qq);
        qqButton.setOnClickListener(this);
        weiboButton = rootView.findViewById(R.id.live_share_to_weibo);
        weiboButton.setOnClickListener(this);

        locationToggle = (ImageView) rootView.findViewById(R.id.live_location_open);
        locationToggle.setOnClickListener(this);
        // Uses the same id as locationLabel in the constructor, so both fields refer to one view;
        // location text is written through this field.
        locationText = (TextView) rootView.findViewById(R.id.tv_live_location);
    }

    @Override
    public void onMessage(String url) {
        coverImage.loadImage(url, VideoApplication.getInstance().getImageLoader());
    }

    @Override
    public void onGameStarted() {
        startLiveButton.setVisibility(View.VISIBLE);
        startLiveTip.setVisibility(View.GONE);
    }

    /**
     * Delivered on the main thread, so the label can be set directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventLocation(LocationEvent event) {
        location = event.address;
        locationText.setText(location);
    }
}
