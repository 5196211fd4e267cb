// Stand-in for the Tencent QQ connect SDK (not served): sign-in hands back an authorisation for a stand-in user (its profile: com.tencent.connect.UserInfo); shares complete and send nothing.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public class Tencent {
    private String openId, accessToken;

    public static Tencent createInstance(String appId, Context context) { return new Tencent(); }

    public int login(Activity activity, String scope, IUiListener listener) {
        JSONObject json = new JSONObject();
        try {
            json.put("ret", 0).put("openid", "qq-standin-user").put("access_token", "qq-standin-token").put("expires_in", 7776000L);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
        openId = "qq-standin-user";
        accessToken = "qq-standin-token";
        complete(listener, json);
        return 0;
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        complete(listener, new JSONObject());
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        complete(listener, new JSONObject());
    }

    /**
     * These result hooks do nothing and return false, since login and shares already answer their
     * listener; the real ones hand the returned intent to the listener.
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) { return false; }

    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) { return false; }

    public static void handleResultData(Intent data, IUiListener listener) {
    }

    /**
     * Only the open id is checked here; the real check also needs a token that has not expired.
     */
    public boolean isSessionValid() { return openId != null; }

    public String getOpenId() { return openId; }

    public com.tencent.connect.auth.QQToken getQQToken() { return new com.tencent.connect.auth.QQToken(openId); }

    public String getAccessToken() { return accessToken; }

    public void setOpenId(String openId) { this.openId = openId; }

    public void setAccessToken(String token, String expiresIn) { this.accessToken = token; }

    public void logout(Context context) {
        openId = null;
        accessToken = null;
    }

    private static void complete(final IUiListener listener, final Object response) {
        if (listener == null) return;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                listener.onComplete(response);
            }
        });
    }
}
