/*
 * Asks the server whether the current account may start a live broadcast. checkLiveAuth posts the
 * account's uid and sig with the base parameters. The reply is parsed into a new
 * AuthCheckLiveResponse and handed to the listener; its result says whether GPS must be switched
 * on and carries auth_request.
 */
package cn.gartatia.video.live.model;

import android.net.Uri;

import cn.gartatia.video.live.account.AccountManager;
import cn.gartatia.video.live.api.APIKey;
import cn.gartatia.video.live.api.UrlBuilder;
import cn.gartatia.video.live.app.VideoApplication;
import cn.gartatia.video.live.config.AppConfig;
import cn.gartatia.video.live.http.GsonRequest;
import cn.gartatia.video.live.login.SimpleRequestListener;

import java.util.Map;

public class AuthCheckLiveResponse extends BaseResponseResult {
    public AuthInfoResult result = new AuthInfoResult();

    public class AuthInfoResult{
        /**
         * Stays false when the reply omits it.
         */
        public boolean need_open_gps = false;
        public String auth_request;
    }

    /**
     * The same listener receives both the success and the error callbacks.
     */
    public static void checkLiveAuth(SimpleRequestListener requestListener) {

        String url;
        url = AppConfig.getApiUrl(APIKey.APIKEY_CHECK_LIVE_AUTH);
        Uri.Builder builder = Uri.parse(url).buildUpon();
        builder.appendQueryParameter("uid", AccountManager.getAccount().uid);
        builder.appendQueryParameter("sig", AccountManager.getAccount().sig);

        GsonRequest<AuthCheckLiveResponse> listGsonRequest = new GsonRequest<AuthCheckLiveResponse>(
                1, UrlBuilder.encodeUri(builder), AuthCheckLiveResponse.class,
                null, requestListener, requestListener) {
            @Override
            protected Map<String, String> getParams() {
                return UrlBuilder.getBaseParameters();
            }
        };
        VideoApplication.getInstance().addToRequestQueue(listGsonRequest);
    }
}
