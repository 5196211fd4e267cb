/*
 * String constants: content-type values for live, replay and activity items, plus account and
 * login-action keys.
 */
package cn.gartatia.video.live.util;

public class Constants {
    /**
     * 内容类型
     */
    public static final String TYPE_LIVE = "live";
    public static final String TYPE_REPLAY = "replay";
    public static final String TYPE_ACTIVITY= "activity";
    public static final String ACCOUNT = "account";
    public static final String ACTION_LOGIN = "action_login";

}
