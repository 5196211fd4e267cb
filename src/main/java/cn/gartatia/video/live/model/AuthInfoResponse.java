/*
 * Fetches the current account's verification state. getAuthInfo posts the uid and sig from
 * AccountManager plus the base parameters. The reply is parsed into a new AuthInfoResponse and
 * delivered to the given listener; its result holds an identity-number status and a phone-binding
 * status.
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

public class AuthInfoResponse extends BaseResponseResult {
    /**
     * Created up front so callers see zeros rather than null when the reply lacks a result.
     */
    public AuthInfoResult result = new AuthInfoResult();

    public class AuthInfoResult{
        public int idnum_auth_status;
        public int phone_bind_status;
    }

    public static void getAuthInfo(SimpleRequestListener requestListener) {

        String url;
        url = AppConfig.getApiUrl(APIKey.APIKEY_GET_AUTH_INFO);
        Uri.Builder builder = Uri.parse(url).buildUpon();
        builder.appendQueryParameter("uid", AccountManager.getAccount().uid);
        builder.appendQueryParameter("sig", AccountManager.getAccount().sig);

        // The listener is passed twice, serving as both the success and the error callback.
        GsonRequest<AuthInfoResponse> listGsonRequest = new GsonRequest<AuthInfoResponse>(
                1, UrlBuilder.encodeUri(builder), AuthInfoResponse.class,
                null, requestListener, requestListener) {
            @Override
            protected Map<String, String> getParams() {
                return UrlBuilder.getBaseParameters();
            }
        };
        VideoApplication.getInstance().addToRequestQueue(listGsonRequest);
    }
}
