/*
 * Static helpers that show the recharge screen's dialogs: a message dialog with only an OK button,
 * and a progress dialog.
 */
package cn.gartatia.video.live.alipay;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;

/**
 * Message and progress dialogs of the recharge screen.
 */
public class PayDialogHelper {

	public static AlertDialog showMessageDialog(Activity activity, String title, String message, int iconResId) {
		// On a missing or finishing activity this returns null instead of showing a dialog, so
		// callers must allow a null result.
		if (activity == null || activity.isFinishing()) {
			return null;
		}
		return new AlertDialog.Builder(activity).setIcon(iconResId).setTitle(title).setMessage(message)
				.setPositiveButton(android.R.string.ok, null).show();
	}

	public static ProgressDialog showProgressDialog(Activity activity, String title, String message,
			boolean indeterminate, boolean cancelable) {
		return ProgressDialog.show(activity, title, message, indeterminate, cancelable);
	}
}
