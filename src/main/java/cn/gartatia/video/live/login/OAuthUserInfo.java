/*
 * Holds one sign-in's identity and profile for any platform. Three setters also copy their value
 * into a static field, so the last open id, token and nickname set anywhere stay readable without
 * the instance. Those static copies are not part of the serialized form.
 */
package cn.gartatia.video.live.login;

import java.io.Serializable;

/**
 * A third-party sign-in result (open id, token, profile). The static fields keep the last signed-in
 * WeChat identity and the values to send once with the next exchange (see Account.exchange).
 */
public class OAuthUserInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    public static String weixin_exchange;
    public static String new_nickname;
    public static String new_open_key;
    public static String new_token;
    public static String nickname;
    public static String token_cache;
    public static String openId;

    private String mOpenId;
    private String mToken;
    private long expire_in;
    private String mNickname;
    private int gender;
    public String face_url;
    public String unionid;

    public String getOpenId() {
        return mOpenId;
    }

    public void setOpenId(String openId) {
        this.mOpenId = openId;
        // Overwrites the shared copy on every call, from any platform, so the last caller wins.
        OAuthUserInfo.openId = openId;
    }

    public String getToken() {
        return mToken;
    }

    public void setToken(String token) {
        this.mToken = token;
        token_cache = token;
    }

    public long getExpire_in() {
        return expire_in;
    }

    public void setExpire_in(long expire_in) {
        // Stored as given: Weibo passes the token's expiry time and QQ its expires_in field.
        this.expire_in = expire_in;
    }

    public String getNickname() {
        return mNickname;
    }

    public void setNickname(String nickname) {
        this.mNickname = nickname;
        OAuthUserInfo.nickname = nickname;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public String getFace_url() {
        return face_url;
    }

    @Override
    public String toString() {
        // The token is left out of this text, unlike the other fields.
        return "OAuthUserInfo{openId=" + mOpenId + ", nickname=" + mNickname + ", gender=" + gender
                + ", face_url=" + face_url + ", unionid=" + unionid + ", expire_in=" + expire_in + "}";
    }
}
