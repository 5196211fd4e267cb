/*
 * Holds the signed-in user's identity and session signature, and issues the account-related server
 * calls. Each request method builds a URL from AppConfig's endpoint for its APIKey, adds query
 * parameters and queues the request on the application's queue. Most also post UrlBuilder's shared
 * base parameters as form parameters and report to the listener set through setListener. exchange,
 * chechName, updateInfo and updateFace store their APIKey in api_key before queuing, so a listener
 * shared across calls can ask getTag which call it is hearing from. loginSuccess and updateAccount
 * persist the object through AccountDatabase; loginOut notifies the server, deletes the stored
 * copy and resets the fields to the logged-out state.
 */
package cn.gartatia.video.live.model;

import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;

import cn.gartatia.video.live.account.AccountManager;
import cn.gartatia.video.live.api.APIKey;
import cn.gartatia.video.live.api.UrlBuilder;
import cn.gartatia.video.live.app.VideoApplication;
import cn.gartatia.video.live.config.AppConfig;
import cn.gartatia.video.live.db.AccountDatabase;
import cn.gartatia.video.live.http.GsonRequest;
import cn.gartatia.video.live.http.HeaderJsonRequest;
import cn.gartatia.video.live.http.MultipartRequest;
import cn.gartatia.video.live.login.OAuthUserInfo;
import cn.gartatia.video.live.login.SimpleRequestListener;
import cn.gartatia.video.live.login.SnsService;
import cn.gartatia.video.live.util.ImageUtil;

import com.google.gson.Gson;
import com.igexin.sdk.PushManager;

import java.io.File;
import java.io.Serializable;
import java.util.Map;

/**
 * 用户基本信息
 */
public class Account implements Serializable {

    private static final long serialVersionUID = 1111111L;
    /**
     * "0" marks the logged-out state; isLogin tests for it and loginOut restores it.
     */
    public String uid = "0";// 用户uid
    public int isnew = 0;
    public int need_profile = 0;
    public int need_rebind = 0;
    public String nickname = "";
    public User user = new User();//用户个人信息
    public String sig = "";
    public TXArgs txargs = null;
    public OAuthUserInfo mOAuthUserInfo;
    public OAuthUserInfo sinaOAuthUserInfo;

    /**
     * Key of the last call that tagged itself; read through getTag.
     */
    public APIKey api_key = APIKey.APIKey_Default;
    /**
     * Serves as both the success and the error listener for the instance request methods, so
     * setListener must be called before them.
     */
    private SimpleRequestListener requestListener;

    public APIKey getTag() {
        return api_key;
    }

    /**
     * Logs in by trading third-party OAuth details (open id, nickname, gender, union id, face URL)
     * plus the push client id for a server session.
     */
    public void exchange(OAuthUserInfo weixinUserInfo, String token, String type, String gtid) {
        String url;
        url = AppConfig.getApiUrl(APIKey.APIKey_Login);
        Uri.Builder builder = Uri.parse(url).buildUpon();
        builder.appendQueryParameter("type", type);
        builder.appendQueryParameter("open_key", weixinUserInfo.getOpenId());
        builder.appendQueryParameter("token", token);
        builder.appendQueryParameter("nickname", weixinUserInfo.getNickname());
        builder.appendQueryParameter("gender", "" + weixinUserInfo.getGender());
        builder.appendQueryParameter("gtid", gtid);
        builder.appendQueryParameter("unionid", weixinUserInfo.unionid);
        builder.appendQueryParameter("face",weixinUserInfo.getFace_url());
        // The static OAuthUserInfo fields below are one-shot: each is sent only if set and is then
        // nulled, so a later exchange does not send it again.
        if (!TextUtils.isEmpty(OAuthUserInfo.weixin_exchange)) {
            builder.appendQueryParameter("weixin_exchange", OAuthUserInfo.weixin_exchange);
            OAuthUserInfo.weixin_exchange = null;
            // A pending weixin_exchange also rewrites SnsService's static app id, secret and
            // platform to the wechat settings.
            SnsService.appId="YOUR_WECHAT_APP_ID";//微信换绑
            SnsService.appSecret = "YOUR_WECHAT_APP_SECRET";
            SnsService.platform = "wechat";

        }
        if (!TextUtils.isEmpty(OAuthUserInfo.new_nickname)) {
            builder.appendQueryParameter("new_nickname", OAuthUserInfo.new_nickname);
            OAuthUserInfo.new_nickname = null;
        }

        if (!TextUtils.isEmpty(OAuthUserInfo.new_open_key)) {
            builder.appendQueryParameter("new_open_key", OAuthUserInfo.new_open_key);
            OAuthUserInfo.new_open_key = null;
        }

        if (!TextUtils.isEmpty(OAuthUserInfo.new_token)) {
            builder.appendQueryParameter("new_token", OAuthUserInfo.new_token);
            OAuthUserInfo.new_token = null;
        }
        HeaderJsonRequest jsonRequest = new HeaderJsonRequest(1, UrlBuilder.encodeUri(builder), null, requestListener, requestListener) {
            @Override
            protected Map<String, String> getParams() {
                return UrlBuilder.getBaseParameters();
            }
        };
        api_key = APIKey.APIKey_Login;
        VideoApplication.getInstance().addToRequestQueue(jsonRequest);
    }

    /**
     * Asks the server about a nickname; the answer reaches requestListener while getTag reports
     * APIKey_CheckName.
     */
    public void chechName(String nick) {
        String url;
        url = AppConfig.getApiUrl(APIKey.APIKey_CheckName);
        Uri.Builder builder = Uri.parse(url).buildUpon();
        builder.appendQueryParameter("nickname", nick);
        builder.build();
        HeaderJsonRequest jsonRequest = new HeaderJsonRequest(1, UrlBuilder.encodeUri(builder), null, requestListener, requestListener) {
            @Override
            protected Map<String, String> getParams() {
                return UrlBuilder.getBaseParameters();
            }
        };
        api_key = APIKey.APIKey_CheckName;
        VideoApplication.getInstance().addToRequestQueue(jsonRequest);
    }

    /**
     * Sends only what differs from the current values. nickname is sent when it differs from
     * this.nickname, and signature when it differs from user.signature. gender is sent only when
     * it is 0 or more, so a negative value leaves it unchanged. Both strings must be non-null
     * because equals is called on them. Local fields stay as they are; updateAccount changes them.
     */
    public void updateInfo(String nickname, String signature, int gender) {
        String url;
        url = AppConfig.getApiUrl(APIKey.APIKey_UpdateInfo);
        Uri.Builder builder = Uri.parse(url).buildUpon();
        builder.appendQueryParameter("uid", uid);
        if (!nickname.equals(this.nickname))
            builder.appendQueryParameter("nickname", nickname);
        builder.appendQueryParameter("sig", sig);
        if (!nickname.equals(this.nickname))
            builder.appendQueryParameter("nickname", nickname);
        if (!signature.equals(user.signature))
            builder.appendQueryParameter("signature", signature);
        if (gender >= 0)
            builder.appendQueryParameter("gender", "" + gender);
        HeaderJsonRequest jsonRequest = new HeaderJsonRequest(1, UrlBuilder.encodeUri(builder), null, requestListener, requestListener) {
            @Override
            protected Map<String, String> getParams() {
                return UrlBuilder.getBaseParameters();
            }
        };
        api_key = APIKey.APIKey_UpdateInfo;
        VideoApplication.getInstance().addToRequestQueue(jsonRequest);
    }

    public void updateFace(File file, Bitmap bitmap) {
        String url;
        url = AppConfig.getApiUrl(APIKey.APIKey_UpdateFace);
        Uri.Builder builder = Uri.parse(url).buildUpon();
        builder.appendQueryParameter("uid", uid);
        builder.appendQueryParameter("sig", sig);
        MultipartRequest jsonRequest;
        // A bitmap takes precedence over the file; it is turned into bytes and sent under the same
        // "user_face" part name.
        if (bitmap != null) {
            byte[] bytes = ImageUtil.bitmapToBytes(bitmap);
            jsonRequest = new MultipartRequest<>(UrlBuilder.encodeUri(builder), BaseResponseResult.class, requestListener, requestListener, "user_face", bytes, null);
        } else {
            jsonRequest = new MultipartRequest<>(UrlBuilder.encodeUri(builder), BaseResponseResult.class, requestListener, requestListener, "user_face", file, null);
        }
        api_key = APIKey.APIKey_UpdateFace;
        VideoApplication.getInstance().addToRequestQueue(jsonRequest);
    }

    public void upLoadImage(File file, Bitmap bitmap) {
        String url;
        url = AppConfig.getApiUrl(APIKey.APIKey_USER_UPLOADIMAGE);
        Uri.Builder builder = Uri.parse(url).buildUpon();
        // Unlike updateFace, uid and sig come from AccountManager's current account rather than
        // from this object.
        builder.appendQueryParameter("uid", AccountManager.getAccount().uid);
        builder.appendQueryParameter("sig", AccountManager.getAccount().sig);
        MultipartRequest jsonRequest;
        if (bitmap != null) {
            byte[] bytes = ImageUtil.bitmapToBytes(bitmap);
            jsonRequest = new MultipartRequest<>(UrlBuilder.encodeUri(builder), BaseResponseResult.class, requestListener, requestListener, "image", bytes, null);
        } else {
            jsonRequest = new MultipartRequest<>(UrlBuilder.encodeUri(builder), BaseResponseResult.class, requestListener, requestListener, "image", file, null);
        }
        VideoApplication.getInstance().addToRequestQueue(jsonRequest);
    }

    /**
     * Reports to the listener passed in, not the stored one, and leaves api_key untouched.
     */
    public void delImage(String imgid, SimpleRequestListener requestListener) {
        String url;
        url = AppConfig.getApiUrl(APIKey.APIKey_USER_DELIMAGE);
        Uri.Builder builder = Uri.parse(url).buildUpon();
        builder.appendQueryParameter("uid", AccountManager.getAccount().uid);
        builder.appendQueryParameter("sig", AccountManager.getAccount().sig);
        builder.appendQueryParameter("imageid", imgid);
        GsonRequest<BaseResponseResult> listGsonRequest = new GsonRequest<BaseResponseResult>(
                1, UrlBuilder.encodeUri(builder), BaseResponseResult.class,
                null, requestListener, requestListener) {
            @Override
            protected Map<String, String> getParams() {
                return UrlBuilder.getBaseParameters();
            }
        };
        VideoApplication.getInstance().addToRequestQueue(listGsonRequest);
    }




    public void setTXArgs(TXArgs txargs) {
        this.txargs = txargs;
    }

    public void setSig(String sig) {
        this.sig = sig;
    }

    /**
     * 登录成功
     */
    public void  loginSuccess(User user) {
        // A null user, or one without a uid, is ignored, so a failed login cannot overwrite the
        // current account.
        if (user == null || TextUtils.isEmpty(user.uid)) {
            return;
        }
        this.user = user;
        uid = user.uid;
        this.nickname = user.nickname;
        // Saved only after uid and nickname are copied from the user, so the stored record matches
        // the new login; after that, the QcSession is told the user changed.
        AccountDatabase.getInstance(VideoApplication.getInstance()).saveAccount(this);
        VideoApplication.getInstance().getQcSession().changeUser();
    }

    /**
     * Unlike updateInfo, this changes local state: the new sig, nickname and signature are copied
     * in and persisted.
     */
    public void updateAccount(String name, String signature, String sig) {

        this.sig = sig;
        user.nickname = name;
        user.signature = signature;
        this.nickname = user.nickname;
        AccountDatabase.getInstance(VideoApplication.getInstance()).saveAccount(this);

    }

    /**
     * 登出,并清空account
     */
    public void loginOut() {
        // Both steps read uid and sig, so they must run before the fields are reset below.
        // Resetting first would send "0" and an empty sig to the server.
        loginOutResqust();
        AccountDatabase.getInstance(VideoApplication.getInstance()).deleteAccount(uid);
        user = new User();
        uid = "0";
        nickname = "";
        sig = "";
    }

    private void loginOutResqust() {
        String url = AppConfig.getApiUrl(APIKey.APIKey_Out);
        Uri.Builder builder = Uri.parse(url).buildUpon();
        builder.appendQueryParameter("uid", uid);
        builder.appendQueryParameter("sig", sig);
        builder.appendQueryParameter("gtid", PushManager.getInstance().getClientid(VideoApplication.getInstance()));
        // Responses go to fresh SimpleRequestListener instances, not to the account's listener.
        HeaderJsonRequest jsonRequest = new HeaderJsonRequest(1, UrlBuilder.encodeUri(builder), null,
                new SimpleRequestListener(), new SimpleRequestListener()) {
            @Override
            protected Map<String, String> getParams() {
                return UrlBuilder.getBaseParameters();
            }
        };
        VideoApplication.getInstance().addToRequestQueue(jsonRequest);
    }

    public void setListener(SimpleRequestListener requestListener) {
        this.requestListener = requestListener;
    }

    public SimpleRequestListener getListener() {
        return requestListener;
    }

    public boolean isLogin() {
        if ("0".equals(uid)) {
            return false;
        } else {
            return true;
        }
    }

    @Override
    public String toString() {
        // Gson writes the object's fields, so the string includes uid, sig and the nested user.
        Gson gson = new Gson();
        return gson.toJson(this);
    }

}
