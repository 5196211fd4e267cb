/*
 * Forwards activity toasts to ToastUtil's shared toast. The resource-id overload resolves the text
 * first and ignores a null activity.
 */
package cn.gartatia.video.live.util;

import android.app.Activity;

public class ToastHelper {
	public static void showToast(Activity activity, String msg) {
	    ToastUtil.showReusableToast(activity, msg);
	}

	public static void showToast(Activity activity, int msgId) {
		if (activity != null) {
			showToast(activity, activity.getString(msgId));
		}
	}
}
