/*
 * Key strings for extended data and its error entry.
 */
package cn.gartatia.video.live.sixin;

public class MessageCenterConstants {
    public static final String MessageCenter_ExtendData = "extends";
    public static final String MessageCenter_ExtendError = "extend_error";
}
