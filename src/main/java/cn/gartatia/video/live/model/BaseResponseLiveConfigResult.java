/*
 * Reply wrapper with error fields and a LiveConfig result that is never null by default.
 */
package cn.gartatia.video.live.model;

public class BaseResponseLiveConfigResult {
    public String error = "";
    public String errmsg = "";
    public LiveConfig result = new LiveConfig();
}
