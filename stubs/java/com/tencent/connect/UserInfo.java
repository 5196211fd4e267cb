// Stand-in for the Tencent QQ connect SDK (not served): the signed-in user's profile, answered on the main looper with the stand-in user's name and an avatar URL that the local server serves.
package com.tencent.connect;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo {
    private final QQToken token;

    public UserInfo(Context context, QQToken token) { this.token = token; }

    public void getUserInfo(final IUiListener listener) {
        final JSONObject json = new JSONObject();
        try {
            // The nickname is the open id itself, and no request is made; the real call fetches
            // the profile from QQ.
            json.put("ret", 0).put("nickname", token.getOpenId())
                    .put("figureurl_qq_2", "http://localserver.example/live/face/" + token.getOpenId() + ".png");
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                listener.onComplete(json);
            }
        });
    }
}
