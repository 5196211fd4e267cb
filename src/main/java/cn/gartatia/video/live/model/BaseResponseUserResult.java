/*
 * Reply wrapper with error fields and a User result created up front.
 */
package cn.gartatia.video.live.model;

public class BaseResponseUserResult {
    public String error = "";
    public String errmsg = "";
    public User result = new User();
}
