/*
 * Sends three account-scoped phone requests (bind with an SMS code, unbind, and query the bound
 * number) and also serves as the Gson target type for each reply, whose result.phone starts as an
 * empty string. Each method builds a query string from the API URL for its key plus the current
 * account's uid and sig. It wraps that in a GsonRequest whose getParams returns
 * UrlBuilder.getBaseParameters(), and hands it to the application's request queue. The methods
 * return at once, and the outcome reaches the SimpleRequestListener, which is passed for both
 * listener arguments. None of them read or change the instance they are called on.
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

public class BindPhoneResponseResult extends BaseResponseResult{
    /**
     * Starts as a filled holder, so reading result.phone on a freshly built object gives "" rather
     * than a null holder.
     */
    public BingPhone result = new BingPhone();
    public class BingPhone
    {
        public String phone = "";
    }

    /**
     * Requires a current account from AccountManager, since uid and sig are read from it. phone,
     * smssid and smscode are appended after them as given, and Uri.Builder percent-encodes each
     * value.
     */
    public void setBingPhone(String phone, String smssid, String smscode, SimpleRequestListener listener)
    {
        Uri.Builder builder = Uri.parse(AppConfig.getApiUrl(APIKey.APIKEY_BIND_PHONE)).buildUpon();
        builder.appendQueryParameter("uid", AccountManager.getAccount().uid);
        builder.appendQueryParameter("sig", AccountManager.getAccount().sig);
        builder.appendQueryParameter("phone", phone);
        builder.appendQueryParameter("smssid", smssid);
        builder.appendQueryParameter("smscode", smscode);

        GsonRequest<BindPhoneResponseResult> request = new GsonRequest<BindPhoneResponseResult>(1, UrlBuilder.encodeUri(builder), BindPhoneResponseResult.class, null, listener, listener) {
            @Override
            protected Map<String, String> getParams() {
                return UrlBuilder.getBaseParameters();
            }
        };
        VideoApplication.getInstance().addToRequestQueue(request);
    }

    /**
     * Sends only the account's uid and sig, with no phone number, to the unbind API key.
     */
    public void setUnBingPhone(SimpleRequestListener listener)
    {
        Uri.Builder builder = Uri.parse(AppConfig.getApiUrl(APIKey.APIKEY_UNBIND_PHONE)).buildUpon();
        builder.appendQueryParameter("uid", AccountManager.getAccount().uid);
        builder.appendQueryParameter("sig", AccountManager.getAccount().sig);

        GsonRequest<BindPhoneResponseResult> request = new GsonRequest<BindPhoneResponseResult>(1, UrlBuilder.encodeUri(builder), BindPhoneResponseResult.class, null, listener, listener) {
            @Override
            protected Map<String, String> getParams() {
                return UrlBuilder.getBaseParameters();
            }
        };
        VideoApplication.getInstance().addToRequestQueue(request);
    }

    /**
     * Same keys as setUnBingPhone; only the API key differs, so the reply's result.phone carries
     * the bound number.
     */
    public void getBingPhone(SimpleRequestListener listener)
    {
        Uri.Builder builder = Uri.parse(AppConfig.getApiUrl(APIKey.APIKEY_GET_BIND_PHONE)).buildUpon();
        builder.appendQueryParameter("uid", AccountManager.getAccount().uid);
        builder.appendQueryParameter("sig", AccountManager.getAccount().sig);

        GsonRequest<BindPhoneResponseResult> request = new GsonRequest<BindPhoneResponseResult>(1, UrlBuilder.encodeUri(builder), BindPhoneResponseResult.class, null, listener, listener) {
            @Override
            protected Map<String, String> getParams() {
                return UrlBuilder.getBaseParameters();
            }
        };
        VideoApplication.getInstance().addToRequestQueue(request);
    }
}
