/*
 * Fetches meta data for an anchor and serves as the parsed reply: result holds anchor_charm and a
 * live_banner with an on switch, image, link and title. getLiveMeta puts uid, sig and the anchor
 * id in the query string and sends UrlBuilder's base parameters as the POST body. It queues the
 * request with one listener in both slots.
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

public class LiveMetaResponse extends BaseResponseResult {

    public class LiveMetaBannerResponse {
        public boolean on;
        public String image;
        public String link;
        public String title;

    }

    public class LiveMetaResult {
        public String anchor_charm;
        /**
         * Built up front so live_banner is non-null on a freshly constructed result; on starts as
         * false.
         */
        public LiveMetaBannerResponse live_banner = new LiveMetaBannerResponse();
    }

    public LiveMetaResult result = new LiveMetaResult();

    public static void getLiveMeta(String anchor, SimpleRequestListener listener) {
        Builder builder = Uri.parse(AppConfig.getApiUrl(APIKey.APIKEY_LIVE_META)).buildUpon();
        builder.appendQueryParameter("uid", AccountManager.getAccount().uid);
        builder.appendQueryParameter("sig", AccountManager.getAccount().sig);
        builder.appendQueryParameter("anchor", anchor);
        GsonRequest<LiveMetaResponse> request = new GsonRequest<LiveMetaResponse>(1 /* POST */,
                UrlBuilder.encodeUri(builder), LiveMetaResponse.class, null, listener, listener) {

            @Override
            protected Map<String, String> getParams() {
                return UrlBuilder.getBaseParameters();
            }
        };

        VideoApplication.getInstance().addToRequestQueue(request);
    }

}
