/*
 * Runs the publisher side of a live room. It first lays a settings panel over the content panel,
 * then builds a set of presenters, held through contract interfaces, that get this activity back
 * as their host and callback. The activityState field moves from SETTING to LIVING, LIVING_COUPLE,
 * LIVING_BACK and EXIT, and it decides how the back and home keys and the stop-live dialog end the
 * broadcast. Photos taken or picked go one of two ways: with no pendingTarget they become the room
 * cover, otherwise they are uploaded and sent as an image message to that target.
 */
package cn.gartatia.video.live.room;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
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
import cn.gartatia.video.live.camera.utils.CameraUtil;
import cn.gartatia.video.live.login.SimpleRequestListener;
import cn.gartatia.video.live.model.LiveRoomUpLoadCoverResponse;
import cn.gartatia.video.live.model.Room;
import cn.gartatia.video.live.model.SiXinUpLoadImageResponse;
import cn.gartatia.video.live.model.User;
import cn.gartatia.video.live.permission.PermissionChecker;
import cn.gartatia.video.live.room.gift.GiftCache;
import cn.gartatia.video.live.room.message.MessageKey;
import cn.gartatia.video.live.room.presenter.CouplePresenter;
import cn.gartatia.video.live.room.presenter.CoupleContract;
import cn.gartatia.video.live.room.presenter.GameContract;
import cn.gartatia.video.live.room.presenter.GamePresenter;
import cn.gartatia.video.live.room.presenter.KaraokePresenter;
import cn.gartatia.video.live.room.presenter.LiveRoomContract;
import cn.gartatia.video.live.room.presenter.LiveRoomContract2;
import cn.gartatia.video.live.room.presenter.LiveRoomContract3;
import cn.gartatia.video.live.room.presenter.LiveRoomPresenter;
import cn.gartatia.video.live.room.presenter.LiveSetupPresenter;
import cn.gartatia.video.live.room.presenter.MessagePresenter;
import cn.gartatia.video.live.room.presenter.MicContract;
import cn.gartatia.video.live.room.presenter.MicPresenter;
import cn.gartatia.video.live.room.presenter.MusicContract;
import cn.gartatia.video.live.room.presenter.ViewStatePresenter;
import cn.gartatia.video.live.room.presenter.ZoneContract;
import cn.gartatia.video.live.socket.request.RequestMessageBody;
import cn.gartatia.video.live.socket.response.couple.SocketStartCoupleResponse;
import cn.gartatia.video.live.socket.response.couple.SocketStopCoupleResponse;
import cn.gartatia.video.live.util.DialogUtil;
import cn.gartatia.video.live.util.LogUtil2;
import cn.gartatia.video.live.util.NetworkUtil;
import cn.gartatia.video.live.util.PrefsUtil;
import cn.gartatia.video.live.util.ToastHelper;
import cn.gartatia.video.live.util.ToastUtil;
import cn.gartatia.video.live.util.UiUtil;
import cn.gartatia.video.live.util.VideoQualityConfig;
import cn.gartatia.video.live.widget.HomeWatcher;

import com.android.volley.VolleyError;
import com.flyco.dialog.widget.NormalDialog;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Implements every presenter callback interface itself, so each presenter created in
 * initPresenters and initSettingView is handed this same activity as its view or host.
 */
public class LiveRoomPublisherActivity extends BaseLiveActivity implements CoupleContract.CoupleView, ZoneContract.ZoneView,
		GameContract.GameControl, LiveRoomContract.LiveSetupView, MicContract.MicView, MusicContract.MusicMarker,
		LiveRoomContract2.RoomHost, LiveRoomContract3.RoomEvents, LiveRoomContract3.RoomHost {

	private String emptyText = "";

	/**
	 * Set to SETTING in initSettingView, LIVING in startGame, LIVING_COUPLE and LIVING_BACK on
	 * couple events, and EXIT whenever the room is left.
	 */
	private BaseLiveActivity.ActivityState activityState;

	/**
	 * Created in onCreate but only held between onResume and onPause, so each acquire has a
	 * release.
	 */
	private PowerManager.WakeLock wakeLock;
	private HomeWatcher homeWatcher;
	/**
	 * The panel that receives the settings view, mic layouts, the couple loading view and top
	 * views; startGame relies on the settings view being its last child.
	 */
	private ViewGroup contentContainer;

	private String activityTag;
	private String activityId;

	public boolean flag = false;

	/** set true when the cover pic is updated by the publisher */
	private boolean coverChanged = false;

	/**
	 * Sets the static hideVideoCover flag before starting the activity. Both extras are Strings,
	 * which onCreate reads back with getSerializable.
	 */
	public static void launch(Activity activity, boolean showCover, String actTag, String acticityId) {
		LogUtil2.logDebug("zhangsan", "launch LiveRoomPublisherActivity");
		LiveRoomActivity.hideVideoCover = showCover;

		Intent intent = new Intent(activity, LiveRoomPublisherActivity.class);
		intent.putExtra("acttag", actTag);
		intent.putExtra("actid", acticityId);
		activity.startActivity(intent);
	}

	/**
	 * Starts the activity only when the camera and audio check passes; the empty tag means
	 * sendMessage will not prefix the title.
	 */
	public static void launchIfAllowed(Activity activity) {
		if (PermissionChecker.checkCameraAndAudioPermission(activity)) {
			LiveRoomPublisherActivity.launch(activity, false, "", "");
		}
	}

	/**
	 * All presenter fields below except settingPresenter are assigned in initPresenters during
	 * onCreate, before onResume first uses them.
	 */
	private LiveRoomContract.RoomPresenterView messagePresenter;
	private LiveRoomContract2.RoomView chatPresenter;
	private LiveRoomContract3.RoomViewActions viewStatePresenter;
	private ZoneContract.ZoneLifecycle streamPresenter;
	private MicContract.MicController userPresenter;
	private CoupleContract.CoupleLifecycle audienceLivePresenter;
	private MusicContract.MusicPlayerControls couplePresenter;

	private GameContract.GameViewCallback settingPresenter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Order matters here: contentContainer must be found before initSettingView adds to it,
		// and initPresenters runs first so initSettingView can reach viewStatePresenter.
		super.onCreate(savedInstanceState);
		if (NetworkUtil.isMobileNetwork(this)) {
			ToastHelper.showToast(this, "");
		}
		GiftCache.fetchGifts(this);

		setContentView(R.layout.activity_live_room_publisher);
		// The extras come from launch, which always puts both keys; a missing key reads back as
		// null.
		activityTag = (String) getIntent().getExtras().getSerializable("acttag");
		activityId = (String) getIntent().getExtras().getSerializable("actid");
		contentContainer = (RelativeLayout) findViewById(R.id.row_item_panel);

		// 初始化通用Presenter
		initPresenters();
		initSettingView();
		PowerManager pManager = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
		// Only created here; it is taken in onResume, so the screen stays on only while the
		// activity is in the foreground.
		wakeLock = pManager.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "");

		// Both home callbacks do nothing; watching is started and stopped together with resume and
		// pause.
		homeWatcher = new HomeWatcher(this);
		homeWatcher.setOnHomePressedListener(new HomeWatcher.OnHomePressedListener() {

			@Override
			public void onHomePressed() {
			}

			@Override
			public void onHomeLongPressed() {
			}
		});
	}

	@Override
	protected void onStart() {
		super.onStart();

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Each call here has a matching call in onPause (register and unregister, load and
		// release, attach and detach), so presenters hold listeners only while resumed.
		messagePresenter.onRoomExit();
		viewStatePresenter.registerListeners();
		streamPresenter.load();
		userPresenter.attach();
		audienceLivePresenter.register();
		couplePresenter.onPauseMusic();
		// 保持屏幕常亮，每次onResume都要再设置一遍
		wakeLock.acquire();
		homeWatcher.startWatch();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Releases the lock taken in the matching onResume, keeping the acquire count balanced.
		wakeLock.release();
		messagePresenter.onLiveStart();
		viewStatePresenter.unregisterListeners();
		streamPresenter.release();
		userPresenter.detach();
		audienceLivePresenter.unregister();
		couplePresenter.onNextMusic();
		homeWatcher.stopWatch();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only successful results are handled; a cancelled camera or gallery leaves cameraFile and
		// coverFile as they were.
		if (resultCode == RESULT_OK) {
			// An empty pendingTarget means the image is for the cover; otherwise it goes as a
			// message to pendingTarget.
			if (TextUtils.isEmpty(pendingTarget)) {
				switch (requestCode) {
				case 4:
					chatPresenter.onGiftShow();
					if (coverFile != null && coverFile.length() > 0 && resultCode == RESULT_OK) {
						// Waits 1000 ms, then posts the upload to the UI thread. The timer is
						// cancelled after that one run so its thread ends.
						final Timer timer = new Timer();
						timer.schedule(new TimerTask() {
							@Override
							public void run() {
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										uploadCover(coverFile);
										timer.cancel();
									}
								});
							}
						}, 1000);
					}
					break;
				case 100:
				case 101:
					// CameraUtil turns the capture or pick result into a file. coverFile changes
					// only when a file comes back, so a failed result keeps the earlier cover.
					File file = CameraUtil.handleActivityResult(requestCode, resultCode, data, cameraFile, this);
					if (file != null) {
						coverFile = file;
					}
					break;
				default:
					break;
				}
			} else {
				switch (requestCode) {
				case 100:
					chatPresenter.onGiftShow();
					if (cameraFile != null && cameraFile.length() > 0 && resultCode == RESULT_OK) {
						// The captured file is uploaded by its path string.
						uploadImage(cameraFile.toString());
					}
					break;
				case 101:
					if (data != null) {
						Uri uri = data.getData();
						// Resolves the picked content Uri to a file path through the MediaStore
						// DATA column, then uploads that path.
						String[] proj = { MediaStore.Images.Media.DATA };
						Cursor cursor = getContentResolver().query(uri, proj, null, null, null);
						cursor.moveToFirst();
						int column_index = cursor.getColumnIndex(proj[0]);
						uploadImage(cursor.getString(column_index));
						cursor.close();
					}
					break;
				default:
					break;
				}
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// Returning false without calling super leaves the menu key unhandled here.
		case KeyEvent.KEYCODE_MENU:
			return false;
		case KeyEvent.KEYCODE_BACK:
		case KeyEvent.KEYCODE_HOME:
			// While LIVING, setZoneEnabled(false) always asks for confirmation. In any other state
			// setZoneEnabled(true) asks only during LIVING_COUPLE; in SETTING or LIVING_BACK it
			// ends the room at once.
			if (activityState == ActivityState.LIVING) {
				setZoneEnabled(false);
			} else {
				setZoneEnabled(true);
			}
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

	/** 启动设置界面 */
	private void initSettingView() {
		// The settings layout fills the container and sits on top of whatever is already there
		// until startGame removes it.
		View view = View.inflate(this, R.layout.layout_publish_setting, null);
		ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		contentContainer.addView(view, lp);
		activityState = ActivityState.SETTING;
		// The presenter is built only once, even if this method runs again.
		if (settingPresenter == null) {
			settingPresenter = new LiveSetupPresenter(view, this, activityTag);
		}
		if (viewStatePresenter != null) {
			viewStatePresenter.hideLiveLayouts();
		}
	}

	private void initPresenters() {
		messagePresenter = new MessagePresenter(this, this);
		// Marks the room state right after the message presenter exists, before the other
		// presenters are built.
		messagePresenter.updateRoomState(true, null);
		chatPresenter = new LiveRoomPresenter(this, this, true);
		viewStatePresenter = new ViewStatePresenter(this, this, false);
		streamPresenter = new GamePresenter(this, this, this, false);
		userPresenter = new MicPresenter(this, this, false);
		audienceLivePresenter = new CouplePresenter(this, this, true);
		couplePresenter = new KaraokePresenter(this, this);
	}

	private void resetStreamPresenter() {
		// Only dismisses the mic presenter's dialog; setZoneEnabled calls it first so no mic
		// dialog stays open behind the stop flow.
		userPresenter.dismissDialog();
	}

	/** 退出房间 */
	private void exitRoom() {
		// The null checks let this run even if presenters were never built. The close request
		// carries the room id of the current Room.
		activityState = ActivityState.EXIT;
		if (chatPresenter != null) {
			chatPresenter.onRoomEnter();
			chatPresenter.onRoomReset();
		}
		if (messagePresenter != null) {
			RequestMessageBody body = new RequestMessageBody(MessageKey.Message_CloseRoom, messagePresenter.getRoom().room);
			messagePresenter.sendRequest(body);
		}
	}

	// 发送房间更新信息
	@Override
	public void sendMessage(String title) {
		// Builds an update request from the current room. The title falls back to the publisher's
		// nickname when the given title is empty. With a tag, the tag is prefixed: tag "#A", title
		// "" and nickname "Bo" give "#ABo".
		Room room = messagePresenter.getRoom();
		RequestMessageBody body = new RequestMessageBody(MessageKey.Message_Update,
				room.room);
		if (TextUtils.isEmpty(activityTag)) {
			room.title = TextUtils.isEmpty(title) ? getRoom().publisher.nickname + "" : title;
		} else {
			room.title = activityTag
					+ (TextUtils.isEmpty(title) ? getRoom().publisher.nickname + "" : title);
		}
		body.addParam("activityid", activityId);
		body.addParam("title", room.title);
		// Sends "1" once uploadCover has succeeded, otherwise "0".
		body.addParam("cover", String.valueOf(coverChanged ? 1 : 0));
		// Both location fields are sent empty unless the room has location turned on.
		body.addParam("location", room.isOpenLocation ? room.location : "");
		body.addParam("location_short", room.isOpenLocation ? room.location_short : "");
		messagePresenter.sendRequest(body);
	}

	@Override
	public void startGame() {
		// Removes the topmost child, which is the settings view as long as nothing was added to
		// the container after initSettingView.
		activityState = ActivityState.LIVING;
		settingPresenter.onClose();
		contentContainer.removeViewAt(contentContainer.getChildCount() - 1);
		messagePresenter.onRoomEnter();
		chatPresenter.onRoomClose();
		viewStatePresenter.showInputLayout();
		settingPresenter.onReset();
	}

	@Override
	public boolean isGameRunning() {
		// Opens the cover photo chooser and always answers false.
		showFacePicDialog();
		return false;
	}

	@Override
	public Room getRoom() {
		return messagePresenter.getRoom();
	}

	@Override
	public void updateRoom(Room newRoom) {
		messagePresenter.setRoom(newRoom);
	}

	@Override
	public void onShowDialogZone(User user) {
		viewStatePresenter.onUserClicked(user);
	}

	@Override
	public ActivityState getActivityState() {
		return activityState;
	}

	@Override
	public void onEnterRoom() {
		audienceLivePresenter.hideLoadingView();
	}

	@Override
	public void onHostUpdate(User user) {
		userPresenter.stopMic(user);
	}

	@Override
	public boolean isLiveActive() {
		return false;
	}

	@Override
	public void setZoneEnabled(boolean active) {
		resetStreamPresenter();
		// active=true during LIVING_COUPLE asks for confirmation. active=true in any other state
		// tears down at once. active=false always asks. Every path ends in the same EXIT,
		// exitRoom, onLiveStop and finish-view sequence.
		if (active) {
			if (activityState == ActivityState.LIVING_COUPLE) {
				final NormalDialog dialog = new NormalDialog(this);
				dialog.b("确定要停止直播吗?").e(Color.BLACK).e(18.0F).a(1).d(18.0F).c(Color.BLACK).a("")
						.f(2).a(new int[] { Color.BLACK, Color.GREEN }).a(new String[] { "取消", "确定" }).show();
				// The dialog is already shown when the listeners are set. The first button has no
				// listener and the second runs the stop sequence.
				dialog.a(new com.flyco.dialog.a.a[] { null, stopLiveListener(dialog) });
			} else {
				activityState = ActivityState.EXIT;
				exitRoom();
				messagePresenter.onLiveStop();
				viewStatePresenter.createFinishView();
			}
		} else {
			final NormalDialog dialog = new NormalDialog(this);
			dialog.b("确定要停止直播吗?").e(Color.BLACK).e(18.0F).a(1).d(18.0F).c(Color.BLACK).a("")
					.f(2).a(new int[] { Color.BLACK, Color.GREEN }).a(new String[] { "取消", "确定" }).show();
			dialog.a(new com.flyco.dialog.a.a[] { null, stopLiveListener(dialog) });
		}
	}

	/**
	 * Dismisses the dialog first, then runs the same teardown as the direct exit path in
	 * setZoneEnabled.
	 */
	private com.flyco.dialog.a.a stopLiveListener(final NormalDialog dialog) {
		return new com.flyco.dialog.a.a() {
			@Override
			public void a() {
				dialog.dismiss();
				activityState = ActivityState.EXIT;
				exitRoom();
				messagePresenter.onLiveStop();
				viewStatePresenter.createFinishView();
			}
		};
	}

	@Override
	public void onFilterToggle() {
		chatPresenter.onRefresh();
	}

	@Override
	public void switchCamera() {
		chatPresenter.onReconnect();
	}

	public void onRoomUpdated(Room room) {
	}

	@Override
	public void stopGame() {
		chatPresenter.onReconnect();
	}

	@Override
	public void release() {
		// Sends the close request before finishing, so the room is closed while the presenters
		// still exist.
		exitRoom();
		finish();
	}

	@Override
	public void setCurrentRoom(Room newRoom) {
		// Needs newRoom.txargs to be set; only its room id and role type are passed on.
		chatPresenter.onCoupleError(newRoom.txargs.getRoom_id(), newRoom.txargs.getRole_type());
	}

	@Override
	public void addMicVideo(String name, ViewGroup micParent) {
		chatPresenter.showMessage(name, micParent);
	}

	@Override
	public void addMicUser(String userId) {
		chatPresenter.onMessage(userId);
	}

	@Override
	public void addMicLayout(RelativeLayout view) {
		if (contentContainer != null) {
			// The mic layout is a square whose side is the preview width.
			int screenWidth = VideoQualityConfig.getPreviewWidth();
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(screenWidth, screenWidth);
			contentContainer.addView(view, lp);
		}
	}

	@Override
	public void markMicUserOn(String userId) {
		chatPresenter.onUserJoin(userId);
	}

	@Override
	public void removeMicUser(String userId) {
		chatPresenter.onUserLeave(userId);
	}

	@Override
	public void setRecorderFrame(FrameLayout video) {
		chatPresenter.attachView(video);
	}

	@Override
	public void clearMicView() {
		chatPresenter.onBackPressed();
	}

	@Override
	public void refreshMicView() {
		messagePresenter.onAudienceJoin();
	}

	@Override
	public void onStartLive() {
		settingPresenter.onGameStarted();
	}

	@Override
	public void onStopLive() {
	}

	@Override
	public void onHideLiveChrome() {
		streamPresenter.reset();
	}

	@Override
	public void onShowLiveChrome() {
		streamPresenter.refresh();
	}

	private File cameraFile;
	private File coverFile;
	private String pendingTarget;

	@Override
	public void onMoreFunctionCamera(String targetId) {
		pendingTarget = targetId;
		cameraFile = CameraUtil.captureImage(this);
	}

	@Override
	public void onMoreFunctionPhoto(String targetId) {
		pendingTarget = targetId;
		CameraUtil.pickImage(this);
	}

	@Override
	public void onCoupleStarted(SocketStartCoupleResponse response) {
		// In LIVING_COUPLE, a later setZoneEnabled(true) asks for confirmation instead of exiting
		// at once.
		activityState = ActivityState.LIVING_COUPLE;
		chatPresenter.onCoupleStart(response);
	}

	@Override
	public void onCoupleStopped(SocketStopCoupleResponse response) {
		// LIVING_BACK is not LIVING, so the back key then takes the setZoneEnabled(true) path and
		// exits without a dialog.
		activityState = ActivityState.LIVING_BACK;
		chatPresenter.onCoupleStop(response);
	}

	@Override
	public void addCoupleLoadingView(View loadingView) {
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		int screenWidth = UiUtil.getScreenWidth();
		// The loading view is placed over a right-aligned pane half the screen wide, with its
		// height scaled by the default video aspect. Multiplying before dividing avoids truncating
		// the ratio. For example, a 1080 px screen with 360x640 params gives 540 wide and 960
		// high, so the top margin is 480 minus 60 dp and the right margin is 270 minus 60 dp.
		int progressWidth = screenWidth / 2;
		VideoQualityConfig.QualityParams defaultParams = VideoQualityConfig.defaultParams;
		int progressHeight = defaultParams.height * progressWidth / defaultParams.width;
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
		params.setMargins(0, progressHeight / 2 - UiUtil.dpToPx(60), progressWidth / 2 - UiUtil.dpToPx(60), 0);
		contentContainer.addView(loadingView, params);
	}

	@Override
	public void addTopView(View layout) {
		if (contentContainer != null) {
			contentContainer.addView(layout);
		}
	}

	private void showFacePicDialog() {
		// Item 0 opens the gallery and item 1 opens the camera, keeping the captured file in
		// cameraFile. pendingTarget is left unchanged here.
		DialogUtil.showListDialog(this, null, getResources().getStringArray(R.array.alert_upload_face_pic_item1), null, true,
				new DialogUtil.DialogCallback() {
					@Override
					public void onResult(int val) {
						switch (val) {
						case 0:
							CameraUtil.pickImage(LiveRoomPublisherActivity.this);
							break;
						case 1:
							chatPresenter.onMicOn();
							cameraFile = CameraUtil.captureImage(LiveRoomPublisherActivity.this);
							break;
						default:
							break;
						}
					}
				});
	}

	private void uploadCover(File file) {
		LiveRoomUpLoadCoverResponse.upLoadImageCover(file, null, getRoom().room, new SimpleRequestListener() {
			@Override
			public void onResponse(Object obj) {
				super.onResponse(obj);
				LiveRoomUpLoadCoverResponse liveRoomUpLoadCoverResponse = (LiveRoomUpLoadCoverResponse) obj;
				// An error code of "0" means success. Any other code shows the server's errmsg.
				if ("0".equalsIgnoreCase(liveRoomUpLoadCoverResponse.error)) {
					coverChanged = true;
					ToastHelper.showToast(LiveRoomPublisherActivity.this, "封面更换成功");
					long millis = System.currentTimeMillis();
					// Saves the upload time under "cover_time" and adds the same millis to the
					// small cover URL, so each upload produces a new string for the settings view.
					PrefsUtil.putLong(LiveRoomPublisherActivity.this, "cover_time", millis);
					settingPresenter.onMessage(liveRoomUpLoadCoverResponse.result.cover_s + "" + millis);
				} else {
					ToastUtil.showReusableToast(LiveRoomPublisherActivity.this, liveRoomUpLoadCoverResponse.errmsg);
				}
			}

			@Override
			public void onErrorResponse(VolleyError error) {
				super.onErrorResponse(error);
				// A failed request clears the flag, so the next sendMessage reports "0" for cover.
				coverChanged = false;
			}
		});
	}

	private void uploadImage(String path) {
		// A file that cannot be decoded makes decodeFile return null, and the upload is then
		// skipped without any message.
		Bitmap bitmap = BitmapFactory.decodeFile(path);
		if (bitmap == null) {
			return;
		}
		// The decoded size is captured before uploading, so the message carries the image's pixel
		// dimensions along with its link.
		final int width = bitmap.getWidth();
		final int height = bitmap.getHeight();
		SiXinUpLoadImageResponse.upLoadImage(null, bitmap, new SimpleRequestListener() {
			@Override
			public void onResponse(Object obj) {
				super.onResponse(obj);
				SiXinUpLoadImageResponse siXinUpLoadImageResponse = (SiXinUpLoadImageResponse) obj;
				if ("0".equalsIgnoreCase(siXinUpLoadImageResponse.error)) {
					// pendingTarget is read when the response arrives, so it is the target held at
					// that moment.
					viewStatePresenter.sendImageMessage(pendingTarget, siXinUpLoadImageResponse.result.image_link, width, height);
				} else {
					ToastHelper.showToast(LiveRoomPublisherActivity.this, siXinUpLoadImageResponse.errmsg);
				}
			}

			@Override
			public void onErrorResponse(VolleyError error) {
				super.onErrorResponse(error);
			}
		});
	}
}
