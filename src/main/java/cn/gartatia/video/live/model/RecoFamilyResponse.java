/*
 * Fetches recommended families with a banner's title, link and image and the min_create_level
 * value, all returned in result. getRecommendFamily posts only uid and sig in the query string,
 * with UrlBuilder's base parameters as the body. It queues the request on the application-wide
 * queue and passes the same listener in both slots.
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

import java.util.ArrayList;
import java.util.Map;

public class RecoFamilyResponse extends BaseResponseResult {

    public class RecoFamilyResponseResult {
        public String banner_title;
        public String banner_link;
        public String banner_image;
        public int min_create_level;
        /**
         * Starts empty, so a freshly built result reports no families instead of null.
         */
        public ArrayList<Family> family = new ArrayList<Family>();
    }

    /**
     * Pre-built so result is non-null before any reply has been parsed.
     */
    public RecoFamilyResponseResult result = new RecoFamilyResponseResult();

    public static void getRecommendFamily(SimpleRequestListener listener) {
        Builder builder = Uri.parse(AppConfig.getApiUrl(APIKey.APIKEY_GET_RECO_FAMILY)).buildUpon();
        builder.appendQueryParameter("uid", AccountManager.getAccount().uid);
        builder.appendQueryParameter("sig", AccountManager.getAccount().sig);

        GsonRequest<RecoFamilyResponse> request = new GsonRequest<RecoFamilyResponse>(1 /* POST */,
                UrlBuilder.encodeUri(builder), RecoFamilyResponse.class, null, listener, listener) {

            @Override
            protected Map<String, String> getParams() {
                return UrlBuilder.getBaseParameters();
            }
        };

        VideoApplication.getInstance().addToRequestQueue(request);
    }
}
