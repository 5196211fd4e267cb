/*
 * Reads the daily and weekly task prize lists and claims a task's prize. getPrizeList and
 * addPrizeTask both put uid and sig in the query string and send UrlBuilder's base parameters as
 * the POST body. Each queues the request on the application-wide queue and hands the reply, parsed
 * into this class, to the listener. Each PrizeItem carries display text, progress, a status code
 * and an Award with coupon, money and experience strings.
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
import cn.gartatia.video.live.util.SystemDevice;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PrizeResponce extends BaseResponseResult {

    public class Award {
        public String coupon;

        public String money;

        public String experience;
    }

    public class PrizeItem {
        public String type; // 四种签到/任务类型标识,[sign,live,pn,guard]=>[签到,开播,评论,守护]

        public String icon; // 任务图标URL地址

        public String color; // 任务字体显示颜色RGB.("#000000")

        public String name; // 任务名称

        public String desc; // 任务描述

        public String process; // 任务执行进度等级或描述.（2/3）

        /**
         * Left null when a PrizeItem is built here; only a reply fills it, so code reading award
         * checks for null.
         */
        public Award award;

        public int status; // 任务状态码=>[-1=>已失败,0=>未开始,1=>进行中]

    }

    public class PrizeResponceResult {
        public List<PrizeItem> daily_prize = new ArrayList<PrizeItem>();
        public List<PrizeItem> weekly_prize = new ArrayList<PrizeItem>();
    }

    /**
     * Both prize lists start empty on a freshly built result.
     */
    public PrizeResponceResult result = new PrizeResponceResult();

    public static void getPrizeList(SimpleRequestListener listener) {
        Builder buider = Uri.parse(AppConfig.getApiUrl(APIKey.APIKEY_GET_PRIZE_STATUS)).buildUpon();
        buider.appendQueryParameter("uid", AccountManager.getAccount().uid);
        buider.appendQueryParameter("sig", AccountManager.getAccount().sig);
        GsonRequest<PrizeResponce> request = new GsonRequest<PrizeResponce>(1 /* POST */,
                UrlBuilder.encodeUri(buider), PrizeResponce.class, null, listener, listener) {

            @Override
            protected Map<String, String> getParams() {
                return UrlBuilder.getBaseParameters();
            }
        };
        VideoApplication.getInstance().addToRequestQueue(request);
    }

    /**
     * type picks the task whose prize is claimed, using the identifiers listed on PrizeItem.type;
     * the device id from SystemDevice is also added to the query.
     */
    public static void addPrizeTask(String type, SimpleRequestListener listener) {
        Builder buider = Uri.parse(AppConfig.getApiUrl(APIKey.APIKEY_DRAW_TASK_PRIZE)).buildUpon();
        buider.appendQueryParameter("uid", AccountManager.getAccount().uid);
        buider.appendQueryParameter("sig", AccountManager.getAccount().sig);
        buider.appendQueryParameter("type", type);
        buider.appendQueryParameter("device", SystemDevice.getInstance().deviceId); // device，设备id
        GsonRequest<PrizeResponce> request = new GsonRequest<PrizeResponce>(1 /* POST */,
                UrlBuilder.encodeUri(buider), PrizeResponce.class, null, listener, listener) {

            @Override
            protected Map<String, String> getParams() {
                return UrlBuilder.getBaseParameters();
            }
        };
        VideoApplication.getInstance().addToRequestQueue(request);
    }
}
