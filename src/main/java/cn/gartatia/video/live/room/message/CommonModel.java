/*
 * Plain field holder for a server reply's error code, message, type and flag.
 */
package cn.gartatia.video.live.room.message;

public class CommonModel {

    public int error;
    public String errmsg;
    public String type;
    public String flag;
}
