/*
 * Turns the system's close-system-dialogs broadcast into home and recent-apps callbacks. One
 * InnerReceiver is registered on the given context between start() and stop(). startWatch() and
 * stopWatch() only delegate to those, so both pairs control the same receiver, and either stop
 * ends a watch begun by either start. Each broadcast is sorted by its reason extra and passed to
 * both listener kinds, whichever are set.
 */
package cn.gartatia.video.live.widget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Tells when the user presses Home (or opens the recent apps) while watching, from the system's
 * close-system-dialogs broadcast. Two listener styles are served: OnHomeListener with
 * start()/stop(), and OnHomePressedListener with startWatch()/stopWatch().
 */
public class HomeWatcher {

    private static final String SYSTEM_DIALOG_REASON_KEY = "reason";
    private static final String SYSTEM_DIALOG_REASON_HOME_KEY = "homekey";
    private static final String SYSTEM_DIALOG_REASON_RECENT_APPS = "recentapps";

    private final Context context;
    /**
     * Only this one action is heard. Home and recent apps are told apart by the reason extra, not
     * by the action.
     */
    private final IntentFilter filter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
    private OnHomeListener homeListener;
    private OnHomePressedListener homePressedListener;
    private BroadcastReceiver receiver;

    public HomeWatcher(Context context) {
        this.context = context;
    }

    public void setListener(OnHomeListener listener) {
        this.homeListener = listener;
    }

    public void setOnHomePressedListener(OnHomePressedListener listener) {
        this.homePressedListener = listener;
    }

    public void start() {
        // A second start while registered does nothing, so the receiver is never registered twice.
        if (receiver == null) {
            receiver = new InnerReceiver();
            context.registerReceiver(receiver, filter);
        }
    }

    public void stop() {
        // stop must be called before the context goes away, or the registration outlives it. After
        // stop the field is null, so start can register afresh.
        if (receiver != null) {
            context.unregisterReceiver(receiver);
            receiver = null;
        }
    }

    public void startWatch() {
        start();
    }

    public void stopWatch() {
        stop();
    }

    private class InnerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing extra gives null, which matches neither reason, so such broadcasts are
            // ignored; any other reason is dropped too.
            String reason = intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY);
            if (SYSTEM_DIALOG_REASON_HOME_KEY.equals(reason)) {
                if (homeListener != null) {
                    homeListener.onHome();
                }
                if (homePressedListener != null) {
                    homePressedListener.onHomePressed();
                }
            } else if (SYSTEM_DIALOG_REASON_RECENT_APPS.equals(reason)) {
                if (homeListener != null) {
                    homeListener.onRecent();
                }
                if (homePressedListener != null) {
                    homePressedListener.onHomeLongPressed();
                }
            }
        }
    }

    public interface OnHomeListener {
        void onHome();

        void onRecent();
    }

    public interface OnHomePressedListener {
        void onHomePressed();

        void onHomeLongPressed();
    }
}
