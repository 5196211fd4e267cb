/*
 * Sends a like for a room. likeShow builds a POST to the like endpoint with the caller's uid, sig
 * and room id in the query string. The listener receives the reply parsed as this class, which
 * adds no fields to BaseResponseResult.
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

public class LikeShowResponse extends BaseResponseResult {

    public static void likeShow(String roomId, SimpleRequestListener listener) {
        Builder builder = Uri.parse(AppConfig.getApiUrl(APIKey.APIKEY_LIKE_SHOW)).buildUpon();
        builder.appendQueryParameter("uid", AccountManager.getAccount().uid);
        builder.appendQueryParameter("sig", AccountManager.getAccount().sig);
        builder.appendQueryParameter("roomid", roomId);
        // The request body carries only UrlBuilder's base parameters, and the same listener is
        // passed in both listener slots.
        GsonRequest<LikeShowResponse> request = new GsonRequest<LikeShowResponse>(1 /* POST */,
                UrlBuilder.encodeUri(builder), LikeShowResponse.class, null, listener, listener) {

            @Override
            protected Map<String, String> getParams() {
                return UrlBuilder.getBaseParameters();
            }
        };

        VideoApplication.getInstance().addToRequestQueue(request);
    }

}
