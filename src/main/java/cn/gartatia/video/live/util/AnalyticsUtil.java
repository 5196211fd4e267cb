/*
 * Reports player-related analytics events through Umeng's MobclickAgent. Each event has a fixed
 * event id and a small map of string parameters, and integers are turned into text before they are
 * sent.
 */
package cn.gartatia.video.live.util;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

public class AnalyticsUtil {
    /******* player start ******/
    public static void onPlayShow(Context context, String error, String ctitle, String cImgUrl) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("error", error);
        params.put("ctitle", ctitle);
        params.put("cimage", cImgUrl);
        MobclickAgent.onEvent(context, "playshow", params);
    }

    /**
     * The int arguments are sent as decimal strings, so block 3 and hasViewed 1 become "3" and
     * "1". hasViewed goes under the key "started".
     */
    public static void onViewShow(Context context, String error, int block, int hasViewed) {
        Map params = new HashMap();
        params.put("error", error);
        params.put("block", block + "");
        params.put("started", hasViewed + "");
        MobclickAgent.onEvent(context, "viewshow", params);

    }

    /**
     * Uses the same keys and conversions as onViewShow; only the event id differs.
     */
    public static void onViewReplay(Context context, String error, int block, int hasViewed) {
        Map params = new HashMap();
        params.put("error", error);
        params.put("block", block + "");
        params.put("started", hasViewed + "");
        MobclickAgent.onEvent(context, "viewreplay", params);
    }

    public static void onEvent(Context context, String umengEvent) {
        MobclickAgent.onEvent(context, umengEvent);

    }
    /******* player end ******/
}
