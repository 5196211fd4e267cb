/*
 * Formats durations and dates as short strings with SimpleDateFormat, which applies the default
 * locale and time zone.
 */
package cn.gartatia.video.live.util;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtil {
    private static DateFormat dateTimeFormat = new SimpleDateFormat(
            "yyyy-MM-dd HH:mm");
    private static DateFormat shortDateTimeFormat = new SimpleDateFormat(
            "MM-dd HH:mm");
    private static DateFormat timeFormat = new SimpleDateFormat("HH:mm");
    private static DateFormat yearFormat = new SimpleDateFormat("yyyy");
    private static DateFormat shortDateFormat = new SimpleDateFormat("yy-MM-dd");
    private static DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

    /*
     * 毫秒转为 HH:mm:ss
     */
    public static String formatDuration(long milliseconds) {
        // Example: 3725000 ms is 3725 s, giving 62 minutes and 5 s, then 1 hour and 2 minutes, so
        // "01:02:05". %02d pads but never truncates, so 100 hours prints as "100".
        long totalSeconds = milliseconds / 1000;
        long minute = totalSeconds / 60;
        long second = totalSeconds % 60;
        long hours = minute / 60;
        minute = minute % 60;
        if (hours > 0)
            return String
                    .format("%02d:%02d:%02d", hours, minute, second);
        else
            return String
                    .format("%02d:%02d:%02d", hours, minute, second);
    }

    // 时间
    public static String formatTime(Date d) {
        // A new formatter on each call means no SimpleDateFormat instance is shared between
        // threads.
        return new SimpleDateFormat("HH:mm").format(d);
    }

    // 日期+时间
    public static String formatDateTime(Date d) {
        return new SimpleDateFormat("MM-dd HH:mm").format(d);
    }

    public static Date toDate(long time) {
        return new Date(time);
    }

}
