// Stand-in for the Sina Weibo SDK (not served): a sign-in token read from the result bundle.
package com.sina.weibo.sdk.auth;

import android.os.Bundle;

public class Oauth2AccessToken {
    private String uid, token;
    private long expiresTime;

    public static Oauth2AccessToken parseAccessToken(Bundle values) {
        Oauth2AccessToken t = new Oauth2AccessToken();
        if (values != null) {
            t.uid = values.getString("uid");
            t.token = values.getString("access_token");
            String expires = values.getString("expires_in");
            t.expiresTime = System.currentTimeMillis() + (expires == null ? 0L : Long.parseLong(expires) * 1000L);
        }
        return t;
    }

    public boolean isSessionValid() { return token != null && token.length() > 0; }

    public String getUid() { return uid; }

    public String getToken() { return token; }

    public long getExpiresTime() { return expiresTime; }
}
