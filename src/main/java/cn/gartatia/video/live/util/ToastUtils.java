/*
 * Routes every message to Toaster.showLong(Activity, String), first resolving a string resource or
 * an exception's message. The resource and exception overloads do nothing for a null activity, and
 * an exception with an empty message falls back to the defaultMessage resource.
 */
package cn.gartatia.video.live.util;

import android.app.Activity;
import android.text.TextUtils;

public class ToastUtils {

    public static void show(Activity activity, String message) {
        Toaster.showLong(activity, message);
    }

    public static void show(Activity activity, int resId) {
        if (activity != null) {
            ToastUtils.show(activity, activity.getString(resId));
        }
    }

    public static void show(Activity activity, Exception e, int defaultMessage) {
        if (activity != null) {
            String message = e.getMessage();

            if (TextUtils.isEmpty(message)) {
                message = activity.getString(defaultMessage);
            }
            ToastUtils.show(activity, message);
        }
    }
}
