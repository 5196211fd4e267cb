// Stand-in for the Sina Weibo SDK (not served): users/show answers on the main looper with the stand-in user's name and an avatar URL that the local server serves.
package com.sina.weibo.sdk.openapi;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.net.RequestListener;

import org.json.JSONException;
import org.json.JSONObject;

public class UsersAPI {
    public UsersAPI(Context context, String appKey, Oauth2AccessToken token) {
    }

    public void show(long uid, final RequestListener listener) {
        // Builds the reply locally on the main looper; the Weibo SDK requests users/show over the
        // network.
        final JSONObject json = new JSONObject();
        try {
            json.put("id", uid).put("screen_name", "weibo-standin-user")
                    .put("avatar_large", "http://localserver.example/live/face/weibo-" + uid + ".png");
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                listener.onComplete(json.toString());
            }
        });
    }
}
