/*
 * Wraps two barrage calls that share one reply type. getBarrageTips asks for a tip text, which
 * comes back in result.tips, and sendMessageBarrage posts a content string to a room. Both put uid
 * and sig from the current account in the query string, along with any call-specific values. They
 * send UrlBuilder's base parameters as the POST body and queue the request on the application-wide
 * queue.
 */
package cn.gartatia.video.live.model;

import android.net.Uri;
import android.net.Uri.Builder;

import cn.gartatia.video.live.account.AccountManager;
import cn.gartatia.video.live.api.APIKey;
import cn.gartatia.video.live.api.UrlBuilder;
import cn.gartatia.video.live.app.VideoApplication;
import cn.gartatia.video.live.config.AppConfig;
import cn.gartatia.video.live.http.GsonRequest;
import cn.gartatia.video.live.login.SimpleRequestListener;

import java.util.Map;

public class LiveBarrageResponse extends BaseResponseResult {

    public class BarrageResponse {
        public String tips;
    }

    /**
     * Starts as an empty object, so result.tips can be read without first checking result for
     * null.
     */
    public BarrageResponse result = new BarrageResponse();

    /**
     * Sends only uid and sig; the listener receives the reply as LiveBarrageResponse with the tip
     * text in result.tips.
     */
    public static void getBarrageTips(SimpleRequestListener listener) {
        Builder builder = Uri.parse(AppConfig.getApiUrl(APIKey.APIKEY_BARRAGE_TIOS)).buildUpon();
        builder.appendQueryParameter("uid", AccountManager.getAccount().uid);
        builder.appendQueryParameter("sig", AccountManager.getAccount().sig);
        GsonRequest<LiveBarrageResponse> request = new GsonRequest<LiveBarrageResponse>(1 /* POST */,
                UrlBuilder.encodeUri(builder), LiveBarrageResponse.class, null, listener, listener) {

            @Override
            protected Map<String, String> getParams() {
                return UrlBuilder.getBaseParameters();
            }
        };

        VideoApplication.getInstance().addToRequestQueue(request);

    }

    /**
     * Room and content are appended as query parameters, which Uri.Builder percent-encodes, rather
     * than being put in the body.
     */
    public static void sendMessageBarrage(String room, String content, SimpleRequestListener listener) {
        Builder builder = Uri.parse(AppConfig.getApiUrl(APIKey.APIKEY_BARRAGE)).buildUpon();
        builder.appendQueryParameter("uid", AccountManager.getAccount().uid);
        builder.appendQueryParameter("sig", AccountManager.getAccount().sig);
        builder.appendQueryParameter("room", room);
        builder.appendQueryParameter("content", content);
        GsonRequest<LiveBarrageResponse> request = new GsonRequest<LiveBarrageResponse>(1 /* POST */,
                UrlBuilder.encodeUri(builder), LiveBarrageResponse.class, null, listener, listener) {

            @Override
            protected Map<String, String> getParams() {
                return UrlBuilder.getBaseParameters();
            }
        };

        VideoApplication.getInstance().addToRequestQueue(request);
    }
}
