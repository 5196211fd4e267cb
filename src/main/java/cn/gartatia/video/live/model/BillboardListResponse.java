/*
 * Fetches billboard entries. getBillboardList posts the current account's uid and sig from
 * AccountManager plus the base parameters. The reply is parsed into a new BillboardListResponse
 * and delivered to the listener; its result holds a list of entries, each with a type, name and
 * image.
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

public class BillboardListResponse extends BaseResponseResult {
    private static final long serialVersionUID = 10765384763L;
    /**
     * Created up front so result and its empty list stay non-null when the reply omits them.
     */
    public BillboardListResult result = new BillboardListResult();

    public class BillboardListResult{
        public List<BillboardItem> billboardList = new ArrayList<>();
    }
    public class BillboardItem{
        public String type;
        public String name;
        public String image;
    }

    public static void getBillboardList(SimpleRequestListener requestListener) {

        String url;
        url = AppConfig.getApiUrl(APIKey.APIKey_GetBillboardList);
        Uri.Builder builder = Uri.parse(url).buildUpon();
        builder.appendQueryParameter("uid", AccountManager.getAccount().uid);
        builder.appendQueryParameter("sig", AccountManager.getAccount().sig);

        // The listener is passed twice, once for success and once for errors.
        GsonRequest<BillboardListResponse> listGsonRequest = new GsonRequest<BillboardListResponse>(
                1, UrlBuilder.encodeUri(builder), BillboardListResponse.class,
                null, requestListener, requestListener) {
            @Override
            protected Map<String, String> getParams() {
                return UrlBuilder.getBaseParameters();
            }
        };
        VideoApplication.getInstance().addToRequestQueue(listGsonRequest);

    }

}
