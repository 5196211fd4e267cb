/*
 * Requests the private-message server settings for the logged-in account and hands the reply to
 * one shared listener. A caller first stores a listener through setListener, then calls
 * getSixinConfig. That call adds the account uid and sig to the configured API URL and queues a
 * POST request typed as BaseResponseSixinResult. The reply's result field is again an instance of
 * this class, holding sig, host and port.
 */
package cn.gartatia.video.live.sixin;

import android.net.Uri;
import android.text.TextUtils;

import cn.gartatia.video.live.api.APIKey;
import cn.gartatia.video.live.api.UrlBuilder;
import cn.gartatia.video.live.account.AccountManager;
import cn.gartatia.video.live.app.VideoApplication;
import cn.gartatia.video.live.config.AppConfig;
import cn.gartatia.video.live.http.GsonRequest;
import cn.gartatia.video.live.login.SimpleRequestListener;

import java.util.Map;

public class GlobalSixinConfig {
    public String sig = "";
    public String server_host;
    public int server_port;
    /**
     * Static, so every instance and every later request share the last listener set; it serves as
     * both the success and the error callback.
     */
    public static SimpleRequestListener mLiveConfigListener;

    public GlobalSixinConfig() {
    }

    public GlobalSixinConfig(String s) {
    }

    public void setListener(SimpleRequestListener listener) {
        GlobalSixinConfig.mLiveConfigListener = listener;
    }

    public static void getSixinConfig() {
        String url = AppConfig.getApiUrl(APIKey.APIKEY_GETMSGSVR);
        Uri.Builder build = Uri.parse(url).buildUpon();
        // With no uid or no sig nothing is queued, so the listener is never called for this
        // attempt.
        if (TextUtils.isEmpty(AccountManager.getAccount().uid) || TextUtils.isEmpty(AccountManager.getAccount().sig)) {
            return;
        }
        build.appendQueryParameter("uid", AccountManager.getAccount().uid);
        build.appendQueryParameter("sig", AccountManager.getAccount().sig);
        // method 1 = POST
        GsonRequest<BaseResponseSixinResult> request =
                new GsonRequest<BaseResponseSixinResult>(1, UrlBuilder.encodeUri(build), BaseResponseSixinResult.class,
                        null, mLiveConfigListener, mLiveConfigListener) {
                    @Override
                    protected Map<String, String> getParams() {
                        return UrlBuilder.getBaseParameters();
                    }
                };
        VideoApplication.getInstance().addToRequestQueue(request);

    }
}
