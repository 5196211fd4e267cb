/*
 * Shows a bottom-sheet share panel over an Activity for one live room and sends the room to the
 * platform the user picks. The constructor builds the share text from the room's publisher and
 * title and wraps it in a ShareObject. show() builds a translucent full-screen overlay holding a
 * sheet with an optional title, a PlatformGridView and a cancel button, then slides the sheet up.
 * The grid gets this object through setParent and calls share(Platform), which hides the panel and
 * then sends the content by platform type. setShowTitle must be called before show(), because
 * initPageView reads mShowTitle while building the sheet.
 */
package cn.gartatia.video.live.share;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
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
import cn.gartatia.video.live.model.Room;
import cn.gartatia.video.live.util.Toaster;
import cn.gartatia.video.live.util.ViewUtill;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

public class OnekeyShare implements View.OnClickListener {

    public static final int SHARE_TYPE_ROOM = 1;
    public static final int SHARE_TYPE_WEIBO = 2;
    public static final int SHARE_TYPE_RANK = 3;
    public static final int SHARE_TYPE_PK = 4;


    /**
     * Static, so each new instance overwrites the title for all others.
     */
    public static String shareTitle = "快鱼直播";
    /**
     * Format template for the share text; it is formatted once in the constructor and then
     * extended.
     */
    public String share_room_content = "快看%s正在用快鱼直播";

    private HashMap<String, Object> reqMap;
    private boolean silent;
    private boolean finishing;

    private String TAG = OnekeyShare.class.getName();
    public boolean isShareScreenshoot = false;

    private FrameLayout flPage;
    private Animation animShow;
    private PlatformGridView grid;
    private Button btnCancel;
    private Activity activity;
    private boolean hasAichang = false;
    private boolean mFinish = false;

    private boolean mShowTitle = false;

    private ShareObject mShareObject;

    /**
     * For example, if the nickname is A and the title is "A正在直播", the titles match and the content
     * becomes "快看A正在用快鱼直播,每天都是一场直播". Any other title is appended in quotes instead.
     */
    public OnekeyShare(Room room, Activity activity) {
        this.activity = activity;
        shareTitle = "\"" + room.publisher.nickname + "\"" + "的快鱼直播";
        String defaultTitle = room.publisher.nickname + "正在直播";
        share_room_content = String.format(share_room_content,
                room.publisher.nickname);
        if (defaultTitle.equalsIgnoreCase(room.title)) {
            share_room_content += ",每天都是一场直播";
        } else
            share_room_content += ",\"" + room.title + "\"";
        mShareObject = new ShareObject(room, share_room_content);

    }

    public void setShowTitle(boolean showTitle) {
        this.mShowTitle = showTitle;
    }

    public void show() {
        onCreate();
    }

    public void onCreate() {

        // A new empty map is created on each show and handed to the grid below.
        reqMap = new HashMap<String, Object>();
        // Resetting this lets finish() work again after an earlier dismiss.
        finishing = false;

        initPageView();
        initAnim();

        // 填充弹出页面
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        // The overlay is added on top of the activity's content. Each call adds another view,
        // because finish only hides it.
        activity.addContentView(flPage, params);

        grid.setData(reqMap, silent);
        grid.setParent(this);

        // 监听取消按钮点击事件
        btnCancel.setOnClickListener(this);

        // 弹出页面展开
        flPage.getChildAt(0).clearAnimation();
        // Child 0 is the sheet built in initPageView. It slides up while the whole overlay fades
        // in.
        flPage.getChildAt(0).startAnimation(animShow);
        flPage.clearAnimation();
        flPage.startAnimation(AnimationUtils.loadAnimation(activity,
                R.anim.alpha_in));

    }

    @SuppressLint("ResourceAsColor")
    private void initPageView() {
        flPage = new FrameLayout(activity);
        flPage.setBackgroundResource(R.color.translucent);
        // A tap on the translucent backdrop reaches onClick and dismisses the panel.
        flPage.setOnClickListener(this);

        // The sheet consumes every touch, so taps inside it never reach the backdrop's click
        // listener and do not close the panel.
        LinearLayout llPage = new LinearLayout(activity) {
            public boolean onTouchEvent(MotionEvent event) {
                // 在触摸本区域时返回，不响应触摸离开(onClick)事件
                return true;
            }
        };
        llPage.setOrientation(LinearLayout.VERTICAL);
        llPage.setBackgroundResource(R.color.white_translucent_95);
        FrameLayout.LayoutParams lpLl = new FrameLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        lpLl.gravity = Gravity.BOTTOM;
        llPage.setLayoutParams(lpLl);
        flPage.addView(llPage);
        int dp_10 = ViewUtill.dipToPixel(10);
        // 添加 标题
        if (mShowTitle) {
            TextView titleView = new TextView(activity);
            titleView.setTextColor(activity.getResources().getColor(
                    R.color.color_main_text));
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
            titleView.setText("分享直播");
            titleView.setGravity(Gravity.CENTER);
            LinearLayout.LayoutParams lpBtn01 = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            // Top margin of 5dp, half of dp_10.
            lpBtn01.setMargins(0, dp_10 / 2, 0, 0);
            titleView.setLayoutParams(lpBtn01);
            llPage.addView(titleView);
        }

        int marginWidth = ViewUtill.dipToPixel(32);
        // 添加 九宫格控件
        grid = new PlatformGridView(activity, hasAichang);
        LinearLayout.LayoutParams lpWg = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        lpWg.setMargins(0, dp_10 , 0, 0);
        grid.setLayoutParams(lpWg);
        llPage.addView(grid);

        // 添加 取消 按钮
        btnCancel = new Button(activity);
        btnCancel
                .setTextColor(activity.getResources().getColor(R.color.black));
        btnCancel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        btnCancel.setText(R.string.cancel);
        btnCancel.setPadding(0, 0, 0, ViewUtill.dipToPixel(5));
        btnCancel.setBackgroundResource(R.drawable.bg_share_cancel);
        LinearLayout.LayoutParams lpBtn = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, ViewUtill.dipToPixel(45));

        // The 32dp side and bottom margins inset the cancel button from the sheet edges.
        lpBtn.setMargins(marginWidth, 0, marginWidth, marginWidth);
        btnCancel.setLayoutParams(lpBtn);
        llPage.addView(btnCancel);

    }

    private void initAnim() {
        // The y offset starts at 1 (one sheet height below its place) and ends at 0, so over 300ms
        // the sheet rises from below the screen.
        animShow = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1,
                Animation.RELATIVE_TO_SELF, 0);
        animShow.setDuration(300);
    }

    public void onClick(View v) {
        // Only the backdrop and the cancel button dismiss the panel. Touches on the sheet itself
        // are consumed before they get here.
        if (v.equals(flPage) || v.equals(btnCancel)) {
            finish();
        }
    }

    public void finish() {
        // The flag turns repeated calls into no-ops. The overlay is set to GONE but stays in the
        // view tree.
        if (!finishing) {
            finishing = true;
            flPage.getChildAt(0).clearAnimation();

            // 弹出页面收回
            flPage.clearAnimation();
            flPage.setVisibility(View.GONE);
        }
    }


    public void share(Platform plat) {
        // The panel hides first, so it closes even when plat is null or its type matches no case.
        finish();
        if (plat != null) {
            plat.getName();
            PlatformGridView.SharePlatformType sharePlatformType = plat.getType();
            switch (sharePlatformType) {
                case QQSSO: {
                    SnsService.doShareShareObjectToQQSso(mShareObject, activity, 100001);
                    // QQ and QZone both log the same analytics event and differ only in the last
                    // argument.
                    MobclickAgent.onEvent(activity, "shareroomtoqq");
                }
                break;
                case QQ_QZONE: {
                    SnsService.doShareShareObjectToQQSso(mShareObject, activity, 100000);
                    MobclickAgent.onEvent(activity, "shareroomtoqq");
                }
                break;
                case WeChat:
                    // 0: 微信会话
                    shareToWechat(0);
                    break;
                case WeChatMoments:
                    // 1: 朋友圈
                    shareToWechat(1);
                    break;
                case SheJiao:
                    SnsService.doRoomShareToSina(null, mShareObject, activity);
                    MobclickAgent.onEvent(activity, "shareroomtosina");
                    break;
            }
        }
        // The host activity closes after sharing only when mFinish is set.
        if (mFinish && activity != null) {
            activity.finish();
        }

    }

    public void shareToWechat(final int type) {
        // The WeChat API is created and registered on every call. If WeChat is missing, only a
        // toast is shown.
        final IWXAPI api = WXAPIFactory.createWXAPI(activity, "YOUR_WECHAT_APP_ID", true);
        api.registerApp("YOUR_WECHAT_APP_ID");

        if (!api.isWXAppInstalled()) {
            Toaster.showLong(activity, "请安装微信，再邀请");
        }

        // The room's default picture is fetched as the share thumbnail. On a load error, the room
        // is shared with no bitmap.
        VideoApplication.getInstance().getImageLoader()
                .get(mShareObject.picDefaultUrl, new ImageLoader.ImageListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        SnsService.doShareRoomToWeiXin(activity, mShareObject, api, null, type, mShareObject.shareContent);
                    }

                    @Override
                    public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                        // Volley's ImageLoader first calls back immediately with a null bitmap
                        // when the image is not cached, then calls again once it loads. Skipping
                        // that first call stops the room from being shared twice.
                        if (isImmediate && response.getBitmap() == null) {
                            return;
                        }
                        SnsService.doShareRoomToWeiXin(activity, mShareObject, api, response.getBitmap(), type, mShareObject.shareContent);
                    }
                });

    }

    public interface ShareTypeOnClickListener {
        public void onClick(Platform platform, String content);
    }
}
