/*
 * Loads the price list and the user's order history into one reply shape. After setListener,
 * getTradePriceList and getOrderList each post uid and sig, and getOrderList adds paging values.
 * Each sends base parameters as the body and queues the request. The reply is parsed into a new
 * PayOderInfoList whose result holds promotion, treasure, exchange items and orders, and api_key
 * tracks the last call from this instance.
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

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PayOderInfoList extends BaseResponseResult implements Serializable {
    private static final long serialVersionUID = -9121509006757621122L;

    public class Result {
        public String promotion; // 客服端推广平台/推广简介
        public int treasure;
        /**
         * Both lists start empty on a freshly built Result.
         */
        public List<PayOderInfo> exchange = new ArrayList<PayOderInfo>();
        public List<PayOderInfo> orders = new ArrayList<PayOderInfo>();
    }

    public Result result = new Result();

    public APIKey api_key = APIKey.APIKey_Default;

    public APIKey getTag() {
        return api_key;
    }

    /**
     * Each request captures this as both of its listeners when the call is made, so it is set
     * before calling.
     */
    private SimpleRequestListener requestListener;

    public void setListener(SimpleRequestListener l) {
        requestListener = l;
    }

    public void getTradePriceList() {

        Builder builder = Uri.parse(AppConfig.getApiUrl(APIKey.APIKey_GetPrice_List)).buildUpon();
        builder.appendQueryParameter("uid", AccountManager.getAccount().uid);
        builder.appendQueryParameter("sig", AccountManager.getAccount().sig);

        GsonRequest<PayOderInfoList> request = new GsonRequest<PayOderInfoList>(1 /* POST */,
                UrlBuilder.encodeUri(builder), PayOderInfoList.class, null, requestListener, requestListener) {

            @Override
            protected Map<String, String> getParams() {
                return UrlBuilder.getBaseParameters();
            }
        };
        api_key = APIKey.APIKey_GetPrice_List;
        VideoApplication.getInstance().addToRequestQueue(request);
    }

    /**
     * pn and rn are sent as decimal text, so pn 0 and rn 20 become "0" and "20"; no range check is
     * made.
     */
    public void getOrderList(int pn, int rn) {
        Builder builder = Uri.parse(AppConfig.getApiUrl(APIKey.APIKEY_GETORDER_LIST)).buildUpon();
        builder.appendQueryParameter("uid", AccountManager.getAccount().uid);
        builder.appendQueryParameter("sig", AccountManager.getAccount().sig);
        builder.appendQueryParameter("pn", pn + "");
        builder.appendQueryParameter("rn", rn + "");
        GsonRequest<PayOderInfoList> request = new GsonRequest<PayOderInfoList>(1 /* POST */,
                UrlBuilder.encodeUri(builder), PayOderInfoList.class, null, requestListener, requestListener) {

            @Override
            protected Map<String, String> getParams() {
                return UrlBuilder.getBaseParameters();
            }
        };
        // Set after the request is built and before it is queued, as in getTradePriceList, so
        // getTag names the latest call.
        api_key = APIKey.APIKEY_GETORDER_LIST;
        VideoApplication.getInstance().addToRequestQueue(request);
    }
}
