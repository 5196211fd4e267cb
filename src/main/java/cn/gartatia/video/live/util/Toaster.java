/*
 * Shows Android toasts in several styles: text or string-resource toasts, centered toasts, and
 * custom-view toasts at the top right. The private Activity-based helpers skip a null activity,
 * build the Toast from the application context and post it through runOnUiThread, so their callers
 * may run off the UI thread. showShortToast and showLongToast instead use the VideoApplication
 * instance and show on the calling thread. The formatting overloads pass the message through
 * MessageFormat first, and showLong(Activity, String) reuses one static Toast across calls.
 */
package cn.gartatia.video.live.util;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import cn.gartatia.video.live.app.VideoApplication;

import java.text.MessageFormat;

public class Toaster {

	/**
	 * Used only by showLong(Activity, String): created on first use, then kept so that later calls
	 * change the text of the same Toast.
	 */
	private static Toast toast;

	private final static int LONG_DELAY = 3500;

	private final static int SHORT_DELAY = 2000;

	private final static int SHORT_SHORT_DELAY = 1000;

	/**
	 * resId is resolved inside the posted Runnable, and the Runnable holds the application context
	 * rather than the activity.
	 */
	private static void show(final Activity activity, final int resId,
			final int duration) {

		if (activity != null) {
			final Context context = activity.getApplication();
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(context, resId, duration).show();
				}

			});
		}
	}

	public static void showShortToast(int resId) {
		Context context = VideoApplication.getInstance();
		Toast.makeText(context, resId, SHORT_SHORT_DELAY).show();
	}
	public static void showShortToast(String res) {
		Context context = VideoApplication.getInstance();
		Toast.makeText(context, res, SHORT_SHORT_DELAY).show();
	}
	public static void showLongToast(String res) {
		Toast  toast =Toast.makeText(VideoApplication.getInstance(), res, LONG_DELAY);
		toast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 0, 0);
		toast.show();
	}
	public static void showLongToast(int res) {
		Toast  toast =Toast.makeText(VideoApplication.getInstance(), res, LONG_DELAY);
		toast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 0, 0);
		toast.show();
	}
	
	
	
	/**
	 * Wraps a caller-built view in a new Toast at the top-right corner, offset 12 px from the
	 * right edge and 40 px from the top.
	 */
	private static void showLayout(final Activity activity, final int duration,
			final View layout) {

		if (activity != null) {
			final Context context = activity.getApplication();
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast toast = new Toast(context);
					toast.setGravity(Gravity.TOP | Gravity.RIGHT, 12, 40);
					toast.setDuration(duration);
					toast.setView(layout);
					toast.show();
				}
			});
		}
	}

	private static void show(final Activity activity, final String message,
			final int duration) {
		// A null or empty message shows nothing; otherwise the toast is centered on screen.
		if (activity != null && !TextUtils.isEmpty(message)) {
			final Context context = activity.getApplication();
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast toast = Toast.makeText(context, message, duration);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				}
			});
		}
	}

	private static void showAtCenter(final Activity activity, final String message,
			final int duration) {
		if (activity != null && !TextUtils.isEmpty(message)) {
			final Context context = activity.getApplication();
			activity.runOnUiThread(new Runnable() {
				// Each showAtCenter call posts its own Runnable, so this field starts null and a
				// new Toast is built for every call.
				private Toast toast;
				@Override
				public void run() {
					if(toast == null){
						toast = Toast.makeText(context, message, duration);
					}
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				}
			});
		}
	}

	public static void showLong(Activity activity, int resId) {
		Toaster.show(activity, resId, Toast.LENGTH_LONG);
	}

	public static void showLongAtCenter(Activity activity, String message) {
		Toaster.showAtCenter(activity, message, Toast.LENGTH_LONG);
	}

	public static void showShortAtCenter(Activity activity, String message) {
		Toaster.showAtCenter(activity, message, Toast.LENGTH_SHORT);
	}
	
	public static void showLayoutLong(Activity activity, View layout) {
		Toaster.showLayout(activity, Toast.LENGTH_LONG, layout);
	}

	public static void showLayoutShort(Activity activity, View layout) {
		Toaster.showLayout(activity, Toast.LENGTH_SHORT, layout);
	}

	public static void showShort(Activity activity, int resId) {
		Toaster.show(activity, resId, Toast.LENGTH_SHORT);
	}

	/**
	 * The shared Toast is created with the first caller's application context and kept for later
	 * calls. This path does not check for null and does not post to the UI thread.
	 */
	public static void showLong(Activity activity, String message) {
		if (toast == null) {
			toast = Toast.makeText(activity.getApplicationContext(), message, Toast.LENGTH_LONG);
		}
		// setText is needed on reuse, because makeText set only the first caller's text.
		toast.setText(message);
		toast.show();
	}

	public static void showShort(Activity activity, String message) {
		Toaster.show(activity, message, Toast.LENGTH_SHORT);
	}

	public static void showLong(Activity activity, String message,
			Object... args) {
        // MessageFormat treats {0}, {1} and so on as placeholders and single quotes as escapes, so
        // a literal apostrophe must be written as two. Example: "Hi {0}" with 3 gives "Hi 3".
        String formatted = MessageFormat.format(message, args);
		Toaster.show(activity, formatted, Toast.LENGTH_LONG);
	}

	public static void showShort(Activity activity, String message,
			Object... args) {
        String formatted = MessageFormat.format(message, args);
		Toaster.show(activity, formatted, Toast.LENGTH_SHORT);
	}

	/**
	 * The string is looked up on the activity, so the null check must come first.
	 */
	public static void showLong(Activity activity, int resId, Object... args) {
        if (activity != null) {
            String message = activity.getString(resId);
			Toaster.showLong(activity, message, args);
		}
	}

	public static void showShort(Activity activity, int resId, Object... args) {
        if (activity != null) {
            String message = activity.getString(resId);
			Toaster.showShort(activity, message, args);
		}
	}

}
