// Stand-in for the Tencent QQ connect SDK (not served): the signed-in user's token, as Tencent.getQQToken() hands it out.
package com.tencent.connect.auth;

public class QQToken {
    private final String openId;

    /**
     * Takes the open id here, while the real QQToken constructor takes the app id.
     */
    public QQToken(String openId) { this.openId = openId; }

    public String getOpenId() { return openId; }
}
