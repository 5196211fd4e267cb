/*
 * Shows toasts from the application context in several styles: plain, centered, and one shared
 * instance whose text is swapped. The private helpers that take an Activity return early for a
 * null activity, and the text helpers also for an empty message. They then build and show the
 * toast inside runOnUiThread, so callers may be on any thread.
 */
package cn.gartatia.video.live.util;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.Toast;

import cn.gartatia.video.live.app.VideoApplication;

public class ToastUtil {

    /**
     * One Toast shared across calls, made with the application context of the first caller.
     */
    private static Toast currentToast;

    private static void showToastOnUiThread(final Activity activity, final int resId,
            final int duration) {
        if (activity == null) {
            return;
        }

        // The application context is captured before posting, so the toast is not tied to the
        // activity.
        final Context context = activity.getApplication();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, resId, duration).show();
            }
        });
    }

    public static void showToast(int resId) {
        // These overloads use the application singleton directly and do not switch threads.
        Toast.makeText(VideoApplication.getInstance(), resId, 1000).show();
    }

    public static void showToast(String msg) {
        Toast.makeText(VideoApplication.getInstance(), msg, 1000).show();
    }

    public static void showCenteredLongToast(String msg) {
        Toast toast = Toast.makeText(VideoApplication.getInstance(), msg, 3500);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    private static void showCenteredToastWithDuration(final Activity activity, final String msg,
            final int duration) {
        if (activity == null) {
            return;
        }

        if (TextUtils.isEmpty(msg)) {
            return;
        }

        final Context context = activity.getApplication();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast toast = Toast.makeText(context, msg, duration);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        });
    }

    private static void showReusableCenteredToast(final Activity activity, final String msg,
            final int duration) {
        if (activity == null) {
            return;
        }

        if (TextUtils.isEmpty(msg)) {
            return;
        }

        final Context context = activity.getApplication();
        activity.runOnUiThread(new Runnable() {
            // This field lives in a Runnable that is made fresh for each call and runs once, so
            // each call builds its own Toast.
            private Toast toast;

            @Override
            public void run() {
                if (toast == null) {
                    toast = Toast.makeText(context, msg, duration);
                }

                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        });
    }

    public static void showToast(final Activity activity, int resId) {
        showToastOnUiThread(activity, resId, Toast.LENGTH_LONG);
    }

    /**
     * Text overloads that take an Activity go through the centered path, long or short. The
     * resource-id overload is not centered.
     */
    public static void showToast(Activity activity, final String msg) {
        showReusableCenteredToast(activity, msg, Toast.LENGTH_LONG);
    }

    public static void showShortToast(Activity activity, String msg) {
        showReusableCenteredToast(activity, msg, Toast.LENGTH_SHORT);
    }

    /**
     * Only the first call reads the activity, to create the shared Toast. Each later call replaces
     * its text and shows it again, so rapid calls update one toast.
     */
    public static void showReusableToast(Activity activity, String msg) {
        // 如果不为空，则直接改变提示文字
        if (null == currentToast) {
            // 为空，则创建新的Toast
            currentToast = Toast.makeText(activity.getApplicationContext(), msg, Toast.LENGTH_LONG);
        }
        // 改变文字
        currentToast.setText(msg);
        currentToast.show();
    }

    public static void showCenteredToast(Activity activity, final String msg) {
        showCenteredToastWithDuration(activity, msg, Toast.LENGTH_SHORT);
    }
}
