/*
 * Shows a bottom share panel over an activity and passes the chosen platform to SnsService.
 * showDialog builds a full-screen translucent overlay holding a popup with PlatformGridView and a
 * cancel button, adds it to the activity content and animates it in. A tap on the overlay or on
 * cancel calls dismiss, which hides the overlay. A tapped grid cell comes back through
 * onShareItemSelected, which dismisses, maps the item to a SharePlatformType and calls shareTo.
 * WeChat shares first load the picture through Volley's ImageLoader and share from its callback.
 */
package cn.gartatia.video.live.share;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.gartatia.video.live.R;
import cn.gartatia.video.live.app.VideoApplication;
import cn.gartatia.video.live.login.SnsService;
import cn.gartatia.video.live.model.BannerResponseResult;
import cn.gartatia.video.live.model.Room;
import cn.gartatia.video.live.util.ToastUtil;
import cn.gartatia.video.live.util.UiUtil;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

public class ShareDialog implements View.OnClickListener {
	private FrameLayout overlay;
	private PlatformGridView gridView;
	private Button cancelButton;
	private boolean showTitle;
	private Activity activity;
	private Animation slideAnim;
	private ShareObject shareObject;
	private boolean extraMode;
	/**
	 * It is static so ShareObject can read it as the title for room and URL shares.
	 */
	public static String shareTitle = "看直播，上示例直播，快来和喜欢的主播连线吧!";
	/**
	 * Format template with one %s, which the room constructor fills with the publisher's nickname.
	 */
	public String shareText = "快看%s正在直播,快来和TA连线吧，你的好友们都在围观呢!";
	
	private boolean finishOnShare;
	private HashMap<String, Object> extras;
	private boolean useExtras;
	private boolean dismissed;
	private String uid;
	public boolean shared = false;
	private Room room;
	private String statusText;
	private String  tag = ShareDialog.class.getName();
	
	public ShareDialog(Activity activity, BannerResponseResult.BannerItem banner) {
		this.showTitle = false;
		this.activity = activity;
		this.shareObject = new ShareObject(banner);
	}
	
	/*
	 * 直播分享
	 */
	public ShareDialog(Room room, Activity activity,String uid) {
		this.showTitle = false;
		this.room = room;
		this.activity = activity;
		this.uid = uid;
		// 如果主播id和当前用户id 相等 说明是查看自己，所以title改成我正在直播.否则说某某正在直播
		if (!TextUtils.isEmpty(room.publisher.uid) && room.publisher.uid.equals(uid)) {
			// Both branches format shareText the same way; only statusText differs, taking the
			// first-person form or the nickname form.
			this.statusText = "我正在直播";
			this.shareText = String.format(shareText, room.publisher.nickname);
		} else {
			this.statusText = room.publisher.nickname + "正在直播";
			this.shareText = String.format(shareText, room.publisher.nickname);
		}
		// Built after shareText is formatted, so the share content includes the nickname; for
		// example, nickname X gives text starting 快看X正在直播.
		this.shareObject = new ShareObject(room,shareText);
		
		
	}

	public void show() {
		showDialog();
	}

	/**
	 * Rebuilds the layout and creates a new empty extras map on every call, then hands both to the
	 * grid.
	 */
	public void showDialog() {
		extras = new HashMap<String, Object>();
		buildLayout();
		createAnimation();

		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		// Each call adds a new overlay, and dismiss only hides it. The dismissed flag is reset
		// here so that every shown overlay can be dismissed.
		dismissed = false;
		activity.addContentView(overlay, lp);

		gridView.setExtras(extras, useExtras);
		// Required before any cell tap, since PlatformGridView.onClick calls back through this
		// reference.
		gridView.setParent(this);

		cancelButton.setOnClickListener(this);

		// Child 0 is the popup: it slides up while the overlay itself fades in with alpha_in.
		overlay.getChildAt(0).clearAnimation();
		overlay.getChildAt(0).startAnimation(slideAnim);
		overlay.clearAnimation();
		overlay.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.alpha_in));
	}

	@SuppressLint("ResourceAsColor") 
	private void buildLayout() {
		// The overlay's own click listener turns taps outside the popup into dismiss.
		overlay = new FrameLayout(activity);
		overlay.setBackgroundResource(R.color.translucent);
		overlay.setOnClickListener(this);
		LinearLayout.LayoutParams lp;

		// 主窗口
		LinearLayout llPopup = new LinearLayout(activity){
			// Consumes every touch on the popup, so taps on its background do not fall through to
			// the overlay and dismiss it.
			public boolean onTouchEvent(MotionEvent event) {
				return true;
			};
		};
		llPopup.setOrientation(LinearLayout.VERTICAL);
		llPopup.setBackgroundResource(R.color.white_translucent_95);
		FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// Pins the popup to the bottom of the overlay.
		flp.gravity = Gravity.BOTTOM;
		llPopup.setLayoutParams(flp);
		overlay.addView(llPopup);

		int spacing = UiUtil.dpToPx(10);
		if (showTitle) {
			// 标题
			TextView titleTv = new TextView(activity);
			titleTv.setTextColor(activity.getResources().getColor(R.color.color_main_text));
			titleTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
			titleTv.setText("分享直播");
			titleTv.setGravity(Gravity.CENTER);
			lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
			lp.setMargins(0, (spacing / 2), 0, 0);
			titleTv.setLayoutParams(lp);
			llPopup.addView(titleTv);
		}

		int padding = UiUtil.dpToPx(32);
		// 平台列表
		this.gridView = new PlatformGridView(activity, extraMode);
		lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
		lp.setMargins(0, spacing, 0, 0);
		gridView.setLayoutParams(lp);
		llPopup.addView(gridView);

		// 取消按钮
		cancelButton = new Button(activity);
		cancelButton.setTextColor(activity.getResources().getColor(R.color.black));
		cancelButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
		cancelButton.setText(R.string.cancel);
		cancelButton.setPadding(0, 0, 0, UiUtil.dpToPx(5));
		cancelButton.setBackgroundResource(R.drawable.bg_share_cancel);
		lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,UiUtil.dpToPx(45));
		// The 32dp value is reused here as the cancel button's side and bottom margins.
		lp.setMargins(padding, 0, padding, padding);
		cancelButton.setLayoutParams(lp);
		llPopup.addView(cancelButton);

	}

	private void createAnimation() {
		// Starts one full popup height below its place and slides to its laid-out position over
		// 300 ms.
		slideAnim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
				1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
		slideAnim.setDuration(300);
	}

	@Override
	public void onClick(View v) {
		// Grid cells use PlatformGridView as their listener, so only the overlay and the cancel
		// button arrive here.
		if (v.equals(overlay) || v.equals(cancelButton)) {
			dismiss();
		}
	}

	/**
	 * Hides the overlay rather than removing it. The dismissed flag makes repeat calls do nothing
	 * until showDialog resets it.
	 */
	public void dismiss() {
		if (!dismissed) {
			dismissed = true;
			overlay.getChildAt(0).clearAnimation();
			overlay.clearAnimation();
			overlay.setVisibility(View.GONE);
		}
	}

	public void onShareItemSelected(ShareItem item) {
		// The panel is hidden before the share call starts.
		dismiss();
		if (item != null) {
			String name = item.getName();
			// getPlatformType never returns null, because unknown names map to SheJiao, so the
			// switch in shareTo always gets a value.
			shareTo(item.getPlatformType());
		}
		// When finishOnShare is set, the host activity is closed after the share call returns.
		if (finishOnShare && activity != null) {
			activity.finish();
		}
	}
	
	public void shareTo(PlatformGridView.SharePlatformType type){
		
		// Sina and AiChang reach the default branch and share nothing. The two QQ targets differ
		// only in the number passed to SnsService.shareToQq.
		switch (type) {
		case QQSSO:
			// 分享到QQ
			SnsService.shareToQq(room, shareObject, activity,100001);
			MobclickAgent.onEvent(activity, "shareroomtoqq");
			break;
		case WeChat:
			// 分享到微信好友
			shareToWeChat(0);
			break;
		case WeChatMoments:
			// 分享到微信朋友圈
			shareToWeChat(1);
			break;
		case QQ_QZONE:
			// 分享到空间
			SnsService.shareToQq(room, shareObject, activity,100000);
			MobclickAgent.onEvent(activity, "shareroomtoqq");
			break;
		case SheJiao:
			// 分享到社交广场
			SnsService.loadImageAndShareWeibo(room, null, shareObject, activity);
			MobclickAgent.onEvent(activity, "shareroomtosina");
			break;
		default:
			
			break;
		}
	}
	
	/**
	 * 微信分享
	 */
	public void shareToWeChat(final int scene) {
		// The final true asks the WeChat SDK to check the app signature.
		final IWXAPI api = WXAPIFactory.createWXAPI(activity, SnsService.wxAppId, true);
		api.registerApp(SnsService.wxAppId);
		// The toast does not stop the flow: the picture load and share call below still run.
		if (!api.isWXAppInstalled()) {
			ToastUtil.showReusableToast(activity, "请安装微信，再邀请");
		}
		ImageLoader imageLoader = VideoApplication.getInstance().getImageLoader();
		// Loads picDefaultUrl and passes the resulting bitmap to shareRoomToWechat.
		imageLoader.get(shareObject.picDefaultUrl, new ImageLoader.ImageListener() {
			
			@Override
			public void onErrorResponse(VolleyError arg0) {
				// If loading fails, the share still goes out with a null bitmap.
				SnsService.shareRoomToWechat(activity,shareObject,api, null, scene,shareObject.shareContent);
			}
			
			@Override
			public void onResponse(ImageLoader.ImageContainer container, boolean isInCache) {
				// Volley's ImageLoader calls back at once with a null bitmap when the image is not
				// cached. That call is skipped, so the share runs once, on the later callback that
				// carries the loaded bitmap.
				if (isInCache && container.getBitmap() == null) {
					return;
				}
				SnsService.shareRoomToWechat(activity,shareObject,api, container.getBitmap(), scene,shareObject.shareContent);
			}
		});
	}
}
