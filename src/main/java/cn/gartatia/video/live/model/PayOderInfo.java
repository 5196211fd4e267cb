/*
 * Describes one payable item or order and issues the two order calls on it. A caller sets the
 * listener first. getOrderInfo then posts payType and id to create an order, and getOrderStatus
 * posts out_trade_no to check one. Both replies arrive as new PayOderInfo objects, and api_key
 * records which call this instance sent last, which getTag reports.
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
import java.util.Map;

public class PayOderInfo extends BaseResponseResult implements Serializable {
    private static final long serialVersionUID = 2684030268962541021L;

    public String id = "";

    // 用于服务器记录支付请求,同时用来校验产品的唯一性.String(64)
    public String out_trade_no = "";
    // 支付金额,单位分,最小金额为1分,Integer
    public String total_fee;
    public String title = "";
    public String promotion = "";

    public long time;

    public String timestr;
    // 推广平台
    public String platform;
    public String pay_patform;
    public String money = "1";
    // 二次签名时的逗号连接串
    public String orderStr = "";
    // 存款余额
    public int balance = -1;
    // 1表示未支付，2表示已支付，3表示不存在
    public int payStatus = 1;

    public boolean isSelected = false;
    public String payType = "";

    public GetPrepayIdResult result = new GetPrepayIdResult();

    /**
     * Stays APIKey_Default until a call is made. Each call sets it just before queueing, so it
     * names the latest call even while an earlier reply is still pending.
     */
    public APIKey api_key = APIKey.APIKey_Default;

    public APIKey getTag() {
        return api_key;
    }

    /**
     * Each request captures this as both of its listeners when the call is made, so it is set
     * through setListener before either call.
     */
    private SimpleRequestListener requestListener;

    public void setListener(SimpleRequestListener l) {
        requestListener = l;
    }

    /**
     * Reads payType and id from this object, so both are filled first; with the defaults both go
     * out as empty strings.
     */
    public void getOrderInfo() {
        Builder builder = Uri.parse(AppConfig.getApiUrl(APIKey.APIKey_GetPay_Order)).buildUpon();
        builder.appendQueryParameter("uid", AccountManager.getAccount().uid);
        builder.appendQueryParameter("sig", AccountManager.getAccount().sig);
        builder.appendQueryParameter("type", payType);
        builder.appendQueryParameter("subjectid", id);
        GsonRequest<PayOderInfo> request = new GsonRequest<PayOderInfo>(1 /* POST */, UrlBuilder.encodeUri(builder),
                PayOderInfo.class, null, requestListener, requestListener) {

            @Override
            protected Map<String, String> getParams() {
                return UrlBuilder.getBaseParameters();
            }
        };
        api_key = APIKey.APIKey_GetPay_Order;
        VideoApplication.getInstance().addToRequestQueue(request);
    }

    /**
     * Checks the order named by out_trade_no, which defaults to an empty string. The reply becomes
     * a new PayOderInfo whose payStatus uses the codes noted on that field.
     */
    public void getOrderStatus() {
        Builder builder = Uri.parse(AppConfig.getApiUrl(APIKey.APIKey_GetCheck_Order)).buildUpon();
        builder.appendQueryParameter("uid", AccountManager.getAccount().uid);
        builder.appendQueryParameter("sig", AccountManager.getAccount().sig);
        builder.appendQueryParameter("order_id", out_trade_no);
        GsonRequest<PayOderInfo> request = new GsonRequest<PayOderInfo>(1 /* POST */, UrlBuilder.encodeUri(builder),
                PayOderInfo.class, null, requestListener, requestListener) {

            @Override
            protected Map<String, String> getParams() {
                return UrlBuilder.getBaseParameters();
            }
        };
        api_key = APIKey.APIKey_GetCheck_Order;
        VideoApplication.getInstance().addToRequestQueue(request);
    }

}
