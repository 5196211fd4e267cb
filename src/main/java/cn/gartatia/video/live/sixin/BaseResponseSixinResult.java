/*
 * Carries the config reply: an error code, error text and the parsed config result.
 */
package cn.gartatia.video.live.sixin;

public class BaseResponseSixinResult {
    public String error;
    public String errmsg;
    public GlobalSixinConfig result = new GlobalSixinConfig();
}
