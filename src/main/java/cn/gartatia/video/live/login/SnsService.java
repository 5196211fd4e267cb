/*
 * Starts third-party sign-in and sharing through the Weibo, QQ and WeChat SDKs, chosen by an int
 * type. For Weibo and QQ, doLoginByThird chains two steps, authorisation and then a profile
 * lookup, filling one OAuthUserInfo before it reports to the listener. Every failure or cancel
 * arrives as onError with the same type. Those two SDKs return through the calling activity's
 * onActivityResult, which must forward here so the stored handler and listener can finish. Shares
 * that complete announce it with an "action_share_success" broadcast.
 */
package cn.gartatia.video.live.login;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;

import cn.gartatia.video.live.model.Room;
import cn.gartatia.video.live.share.ShareObject;
import cn.gartatia.video.live.util.ToastUtil;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.openapi.UsersAPI;
import com.tencent.connect.UserInfo;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sign-in and sharing through the social platforms (1 weibo, 2 qq, 3 weixin). A sign-in goes
 * through the platform's SDK: Weibo and QQ answer to OauthCallbackListener once their SDK has handed
 * out the user's profile (name and avatar); WeChat answers in
 * wxapi.WXEntryActivity, which broadcasts "weixin_login_action" (ThirdLoginHandler listens).
 * A share tells the user it could not be made.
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

    /**
     * Display name used in messages: type 2 gives the QQ name, and an unknown type such as 4 gives
     * the generic one.
     */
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

    public static final String QQ_APP_ID = "YOUR_QQ_APP_ID";
    public static final String WEIBO_APP_KEY = "YOUR_WEIBO_APP_KEY";
    /**
     * Static so onActivityResult can reach the sign-in started last; each new Weibo or QQ sign-in
     * replaces it, and neither is ever cleared.
     */
    private static SsoHandler ssoHandler;
    private static IUiListener qqListener;

    public static void doLoginByThird(final Activity activity, final int type, final OauthCallbackListener listener) {
        switch (type) {
            case 1:
                ssoHandler = new SsoHandler(activity, new AuthInfo(activity, WEIBO_APP_KEY,
                        "https://api.weibo.com/oauth2/default.html", "all"));
                ssoHandler.authorize(new WeiboAuthListener() {
                    public void onComplete(Bundle values) {
                        Oauth2AccessToken token = Oauth2AccessToken.parseAccessToken(values);
                        // An invalid session is reported as an error, and no profile lookup is
                        // made.
                        if (!token.isSessionValid()) {
                            listener.onError("Auth failed", type);
                            return;
                        }
                        final OAuthUserInfo info = new OAuthUserInfo();
                        // These setters also update OAuthUserInfo's shared copies before the
                        // profile is fetched.
                        info.setOpenId(token.getUid());
                        info.setToken(token.getToken());
                        info.setExpire_in(token.getExpiresTime());
                        // The uid string is parsed as a long for the users lookup. The reply fills
                        // the name and the large avatar, and only then does onComplete fire.
                        new UsersAPI(activity, WEIBO_APP_KEY, token).show(Long.parseLong(token.getUid()), new RequestListener() {
                            public void onComplete(String response) {
                                try {
                                    JSONObject user = new JSONObject(response);
                                    info.setNickname(user.optString("screen_name"));
                                    info.face_url = user.optString("avatar_large");
                                    listener.onComplete(info, type);
                                } catch (JSONException e) {
                                    listener.onError(e.getMessage(), type);
                                }
                            }

                            public void onWeiboException(WeiboException e) {
                                listener.onError(e.getMessage(), type);
                            }
                        });
                    }

                    public void onWeiboException(WeiboException e) {
                        listener.onError(e.getMessage(), type);
                    }

                    // Cancelling counts as an error, so callers handle a single failure path.
                    public void onCancel() {
                        listener.onError("Auth cancel", type);
                    }
                });
                break;
            case 2:
                // The profile request below takes its token from this same instance after login.
                final Tencent tencent = Tencent.createInstance(QQ_APP_ID, activity.getApplicationContext());
                qqListener = new IUiListener() {
                    public void onComplete(Object response) {
                        JSONObject json = (JSONObject) response;
                        final OAuthUserInfo info = new OAuthUserInfo();
                        // optString and optLong give an empty string or 0 for a missing field, so
                        // a partial reply still builds an info.
                        info.setOpenId(json.optString("openid"));
                        info.setToken(json.optString("access_token"));
                        info.setExpire_in(json.optLong("expires_in"));
                        new UserInfo(activity, tencent.getQQToken()).getUserInfo(new IUiListener() {
                            public void onComplete(Object response) {
                                JSONObject user = (JSONObject) response;
                                info.setNickname(user.optString("nickname"));
                                // The nickname setter again updates the shared copy before
                                // onComplete fires.
                                info.face_url = user.optString("figureurl_qq_2");
                                listener.onComplete(info, type);
                            }

                            public void onError(UiError e) {
                                listener.onError(e.errorMessage, type);
                            }

                            public void onCancel() {
                                listener.onError("Auth cancel", type);
                            }
                        });
                    }

                    public void onError(UiError e) {
                        listener.onError(e.errorMessage, type);
                    }

                    public void onCancel() {
                        listener.onError("Auth cancel", type);
                    }
                };
                // Results come back through onActivityResult, which hands them to the stored
                // qqListener.
                tencent.login(activity, "all", qqListener);
                break;
            case 3:
                // The app is registered first, then asked for the userinfo scope with state
                // "login"; listener is never called for type 3, because the answer arrives outside
                // this method.
                IWXAPI api = WXAPIFactory.createWXAPI(activity, wxAppId, true);
                api.registerApp(wxAppId);
                SendAuth.Req req = new SendAuth.Req();
                req.scope = "snsapi_userinfo";
                req.state = "login";
                api.sendReq(req);
                break;
            default:
                // Unknown types fail at once; for example, type 4 reports the generic platform
                // name.
                listener.onError(platformName(type) + "登录不可用", type);
                break;
        }
    }

    /** Results of a platform's own sign-in screen, handed to its SDK. */
    public static void onActivityResult(int requestCode, int resultCode, Intent data, Activity activity) {
        // Both are forwarded whenever present, since nothing here says which platform the result
        // belongs to.
        if (ssoHandler != null) {
            ssoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
        if (qqListener != null) {
            Tencent.onActivityResultData(requestCode, resultCode, data, qqListener);
        }
    }

    private static void shareFailed(Activity activity, String platformName) {
        ToastUtil.showReusableToast(activity, "无法分享到" + platformName);
    }

    public static void doShareShareObjectToQQSso(ShareObject shareObject, Activity activity, int type) {
        shareFailed(activity, platformName(2));
    }

    /**
     * Sends a link card built from the share object's title, summary, target URL and image URL;
     * cancelling produces no message.
     */
    public static void shareToQq(Room room, ShareObject shareObject, final Activity activity, int type) {
        Bundle params = new Bundle();
        params.putString("title", shareObject.shareTitle);
        params.putString("summary", shareObject.shareContent);
        params.putString("targetUrl", shareObject.shareUrl);
        params.putString("imageUrl", shareObject.picDefaultUrl);
        IUiListener listener = new IUiListener() {
            public void onComplete(Object response) {
                activity.sendBroadcast(new Intent("action_share_success"));
            }

            public void onError(UiError e) {
                shareFailed(activity, platformName(2));
            }

            public void onCancel() {
            }
        };
        Tencent tencent = Tencent.createInstance(QQ_APP_ID, activity.getApplicationContext());
        // Type 100000 goes to QZone; any other value shares to a QQ chat.
        if (type == 100000) {
            tencent.shareToQzone(activity, params, listener);
        } else {
            tencent.shareToQQ(activity, params, listener);
        }
    }

    public static void doRoomShareToSina(Room room, ShareObject shareObject, Activity activity) {
        shareFailed(activity, platformName(1));
    }

    public static void loadImageAndShareWeibo(Room room, Bitmap bitmap, ShareObject shareObject, final Activity activity) {
        // The message text is the title and the URL joined by one space, and only success is
        // reported.
        new com.sina.weibo.sdk.share.WbShareHandler(activity).shareMessage(shareObject.shareTitle + " " + shareObject.shareUrl,
                new com.sina.weibo.sdk.share.WbShareHandler.Callback() {
                    public void onWbShareSuccess() {
                        activity.sendBroadcast(new Intent("action_share_success"));
                    }
                });
    }

    public static void doShareRoomToWeiXin(Activity activity, ShareObject shareObject, IWXAPI api, Bitmap bitmap, int scene, String content) {
        shareFailed(activity, platformName(3));
    }

    public static void shareRoomToWechat(Activity activity, ShareObject shareObject, IWXAPI api, Bitmap bitmap, int scene, String content) {
        com.tencent.mm.sdk.modelmsg.WXMediaMessage message = new com.tencent.mm.sdk.modelmsg.WXMediaMessage(
                new com.tencent.mm.sdk.modelmsg.WXWebpageObject(shareObject.shareUrl));
        message.title = shareObject.shareTitle;
        message.description = content;
        if (bitmap != null) {
            // A thumbnail is set only when a bitmap is given; otherwise thumbData stays unset.
            message.thumbData = cn.gartatia.video.live.util.ImageUtil.bitmapToBytes(bitmap);
        }
        com.tencent.mm.sdk.modelmsg.SendMessageToWX.Req req = new com.tencent.mm.sdk.modelmsg.SendMessageToWX.Req();
        // The millisecond suffix makes each request's transaction string distinct.
        req.transaction = "webpage" + System.currentTimeMillis();
        req.message = message;
        // The scene value is used exactly as the caller passes it.
        req.scene = scene;
        api.sendReq(req);
    }
}
