/*
 * Holds live room settings, mostly for gift display, and requests them from the server.
 * getLiveConfig posts room, owner, role, location and gift ids, and hands the reply to the
 * listener as BaseResponseLiveConfigResult, not as this class. parseParam copies values from a
 * JSON object into these fields and keeps each current value when its key is absent.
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
import cn.gartatia.video.live.util.LogUtil2;

import java.util.Map;

import org.json.JSONObject;

public class LiveConfig {
    public String mRid = "";
    public String server_host = ""; // 接入服务器ip地址
    public int server_port = 0; // 接入服务器端口号
    public String sig = "";
    // gift for LiveRoomActivity
    public String giftMode = "0";
    public int send_flower_fre_time = 0;
    /**
     * parseParam overwrites this with the server's gift time multiplied by 1000.
     */
    public int giftPlayTime = 2;
    public long giftPlayMinMoney = 2000;
    public String latitude = "";
    public String longtitude = "";

    public LiveConfig(String rid) {
        this.mRid = rid;
    }

    public LiveConfig() {
    };

    public void getLiveHallConfig() {

    }

    /**
     * A null argument leaves every field unchanged. Each opt call falls back to the field's
     * current value, so a partial object only updates the keys it holds; for example
     * {"freegift_freq":5} sets send_flower_fre_time to 5 and leaves the gift fields as they were.
     */
    public void parseParam(JSONObject jsonValue) {
        if (jsonValue != null) {
            LogUtil2.logDebug("LiveRoomActivity", "jsonValue = " + jsonValue.toString());
            send_flower_fre_time = jsonValue.optInt("freegift_freq", send_flower_fre_time);
            JSONObject gift = jsonValue.optJSONObject("gift");
            LogUtil2.logDebug("LiveRoomActivity", "this.send_flower_fre_time = " + send_flower_fre_time);
            if (gift != null) {
                giftMode = gift.optString("mode", giftMode);
                // Integer.MIN_VALUE marks a missing or non-numeric time, and then giftPlayTime
                // keeps its value; a time of 3 becomes 3000.
                int time = gift.optInt("time", Integer.MIN_VALUE);
                if (time != Integer.MIN_VALUE) {
                    giftPlayTime = time * 1000;
                }
                giftPlayMinMoney = gift.optLong("minmoney", giftPlayMinMoney);
            }
        }
    }
    public void getRoomparam(){
    }

    /**
     * mLiveRoom and its publisher must be non-null, since room and publisher.uid are read from
     * them. action is "play" for the publisher and "view" otherwise. latitude and longtitude come
     * from this object and are empty strings unless set beforehand.
     */
    public void getLiveConfig(SimpleRequestListener listener, Room mLiveRoom, boolean isPublisher, String gifIds) {
        Builder builder = Uri.parse(AppConfig.getApiUrl(APIKey.APIKey_GetLiveConfig)).buildUpon();
        builder.appendQueryParameter("uid", AccountManager.getAccount().uid);
        builder.appendQueryParameter("sig", AccountManager.getAccount().sig);
        builder.appendQueryParameter("room", mLiveRoom.room);
        builder.appendQueryParameter("ownerid", mLiveRoom.publisher.uid);
        builder.appendQueryParameter("action", isPublisher ? "play" : "view");
        builder.appendQueryParameter("latitude", latitude);
        builder.appendQueryParameter("longtitude", longtitude);
        builder.appendQueryParameter("gtid", gifIds);
        GsonRequest<BaseResponseLiveConfigResult> request = new GsonRequest<BaseResponseLiveConfigResult>(1 /* POST */,
                UrlBuilder.encodeUri(builder), BaseResponseLiveConfigResult.class, null, listener, listener) {

            @Override
            protected Map<String, String> getParams() {
                return UrlBuilder.getBaseParameters();
            }
        };

        VideoApplication.getInstance().addToRequestQueue(request);
    }
}
