// Stand-in for the Sina Weibo SDK (not served): a share completes on the main looper and sends nothing.
package com.sina.weibo.sdk.share;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class WbShareHandler {

    public interface Callback {
        void onWbShareSuccess();
    }

    public WbShareHandler(Activity activity) {
    }

    public void shareMessage(String text, final Callback callback) {
        // Always reports success and sends nothing, unlike Weibo's SDK.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                callback.onWbShareSuccess();
            }
        });
    }
}
