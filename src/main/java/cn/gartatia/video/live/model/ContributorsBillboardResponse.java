/*
 * Three static queries share one reply shape: send and receive strings plus a user list.
 * getPublisherGiftFlow keys on a fuid, getLiveRoomContributors on a room, and getAllContributors
 * on a fuid with paging. Each appends the current account's uid and sig first, then its own keys.
 * It then adds the base parameters through getParams and queues the request on the application,
 * and the results reach the caller only through the listener.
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

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ContributorsBillboardResponse extends BaseResponseResult {

    public ContributorsBillboardResult result = new ContributorsBillboardResult();

    public class ContributorsBillboardResult{
        public String send;
        public String receive;
        /**
         * Starts empty rather than null, so iterating result.user on an unparsed object yields
         * nothing.
         */
        public List<User> user = new ArrayList<>();
    }


    /**
     * fuid is sent alongside, and distinct from, the caller's own uid.
     */
    public static void getPublisherGiftFlow(String fuid, SimpleRequestListener listener) {
        Uri.Builder builder = Uri.parse(AppConfig.getApiUrl(APIKey.APIKEY_GET_GIFT_FLOW)).buildUpon();
        builder.appendQueryParameter("uid", AccountManager.getAccount().uid);
        builder.appendQueryParameter("sig", AccountManager.getAccount().sig);
        builder.appendQueryParameter("fuid", fuid);

        GsonRequest<ContributorsBillboardResponse> request = new GsonRequest<ContributorsBillboardResponse>(1, UrlBuilder.encodeUri(builder), ContributorsBillboardResponse.class, null, listener, listener) {
            @Override
            protected Map<String, String> getParams() {
                return UrlBuilder.getBaseParameters();
            }
        };
        VideoApplication.getInstance().addToRequestQueue(request);
    }

    /**
     * room is appended as given; this is the only method here that sends no fuid.
     */
    public static void getLiveRoomContributors(String room, SimpleRequestListener listener) {
        Uri.Builder builder = Uri.parse(AppConfig.getApiUrl(APIKey.APIKEY_GET_LIVE_CONTRIBUTORS)).buildUpon();
        builder.appendQueryParameter("uid", AccountManager.getAccount().uid);
        builder.appendQueryParameter("sig", AccountManager.getAccount().sig);
        builder.appendQueryParameter("room", room);

        GsonRequest<ContributorsBillboardResponse> request = new GsonRequest<ContributorsBillboardResponse>(1, UrlBuilder.encodeUri(builder), ContributorsBillboardResponse.class, null, listener, listener) {
            @Override
            protected Map<String, String> getParams() {
                return UrlBuilder.getBaseParameters();
            }
        };
        VideoApplication.getInstance().addToRequestQueue(request);
    }

    /**
     * pageNum and pageSize become pn and rn through string concatenation, so pageNum 3 and
     * pageSize 20 give pn=3 and rn=20. No range check is made, so zero or negative values are sent
     * as they are.
     */
    public static void getAllContributors(String fuid,int pageNum, int pageSize, SimpleRequestListener listener) {
        Uri.Builder builder = Uri.parse(AppConfig.getApiUrl(APIKey.APIKEY_GET_ALL_CONTRIBUTORS)).buildUpon();
        builder.appendQueryParameter("uid", AccountManager.getAccount().uid);
        builder.appendQueryParameter("sig", AccountManager.getAccount().sig);
        builder.appendQueryParameter("fuid", fuid);
        builder.appendQueryParameter("pn", ""+pageNum);
        builder.appendQueryParameter("rn", ""+pageSize);

        GsonRequest<ContributorsBillboardResponse> request = new GsonRequest<ContributorsBillboardResponse>(1, UrlBuilder.encodeUri(builder), ContributorsBillboardResponse.class, null, listener, listener) {
            @Override
            protected Map<String, String> getParams() {
                return UrlBuilder.getBaseParameters();
            }
        };
        VideoApplication.getInstance().addToRequestQueue(request);
    }
}
