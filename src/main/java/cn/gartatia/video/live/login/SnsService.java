package cn.gartatia.video.live.login;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;

import cn.gartatia.video.live.model.Room;
import cn.gartatia.video.live.share.ShareObject;
import cn.gartatia.video.live.util.ToastUtil;

import com.tencent.mm.sdk.openapi.IWXAPI;

/**
 * Sign-in and sharing through the social platforms (1 weibo, 2 qq, 3 weixin). No platform SDK
 * is part of this build, so a sign-in ends at once in OauthCallbackListener.onError and a share
 * tells the user it could not be made.
 */
public class SnsService {
    public static String wxAppId = "YOUR_WX_APP_ID";
    public static String wxAppSecret = "YOUR_WX_APP_SECRET";
    public static String appId;
    public static String appSecret;
    public static String platform;

    public interface OauthCallbackListener {
        void onComplete(OAuthUserInfo userInfo, int oauthType);

        void onError(String errorMsg, int oauthType);
    }

    private static String platformName(int type) {
        switch (type) {
            case 1:
                return "微博";
            case 2:
                return "QQ";
            case 3:
                return "微信";
            default:
                return "第三方平台";
        }
    }

    public static void doLoginByThird(Activity activity, int type, OauthCallbackListener listener) {
        listener.onError(platformName(type) + "登录不可用", type);
    }

    /** Results of a platform's own sign-in screen; none is ever started here. */
    public static void onActivityResult(int requestCode, int resultCode, Intent data, Activity activity) {
    }

    private static void shareFailed(Activity activity, String platformName) {
        ToastUtil.showReusableToast(activity, "无法分享到" + platformName);
    }

    public static void doShareShareObjectToQQSso(ShareObject shareObject, Activity activity, int type) {
        shareFailed(activity, platformName(2));
    }

    public static void shareToQq(Room room, ShareObject shareObject, Activity activity, int type) {
        shareFailed(activity, platformName(2));
    }

    public static void doRoomShareToSina(Room room, ShareObject shareObject, Activity activity) {
        shareFailed(activity, platformName(1));
    }

    public static void loadImageAndShareWeibo(Room room, Bitmap bitmap, ShareObject shareObject, Activity activity) {
        shareFailed(activity, platformName(1));
    }

    public static void doShareRoomToWeiXin(Activity activity, ShareObject shareObject, IWXAPI api, Bitmap bitmap, int scene, String content) {
        shareFailed(activity, platformName(3));
    }

    public static void shareRoomToWechat(Activity activity, ShareObject shareObject, IWXAPI api, Bitmap bitmap, int scene, String content) {
        shareFailed(activity, platformName(3));
    }
}
