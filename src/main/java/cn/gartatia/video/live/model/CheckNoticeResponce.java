/*
 * Asks whether the current account has a notice and defines the reply shape: has_notice,
 * notice_image and notice_type under result. getCheckNotice is static and takes only the listener.
 * It appends uid and sig, gets the base parameters through the getParams override, and queues the
 * request, returning before any reply arrives.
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

public class CheckNoticeResponce extends BaseResponseResult{
    public CheckNoticeResult result = new CheckNoticeResult();
    public class CheckNoticeResult
    {
        /**
         * Defaults to 0 on a fresh object, while notice_image and notice_type default to null.
         */
        public int has_notice;
        public String notice_image;
        public String notice_type;
    }

    public static void getCheckNotice(SimpleRequestListener listener)
    {
        Uri.Builder builder = Uri.parse(AppConfig.getApiUrl(APIKey.APIKEY_CHECK_NOTICE)).buildUpon();
        builder.appendQueryParameter("uid", AccountManager.getAccount().uid);
        builder.appendQueryParameter("sig", AccountManager.getAccount().sig);

        GsonRequest<CheckNoticeResponce> request = new GsonRequest<CheckNoticeResponce>(1, UrlBuilder.encodeUri(builder), CheckNoticeResponce.class, null, listener, listener) {
            @Override
            protected Map<String, String> getParams() {
                return UrlBuilder.getBaseParameters();
            }
        };
        VideoApplication.getInstance().addToRequestQueue(request);
    }

}
