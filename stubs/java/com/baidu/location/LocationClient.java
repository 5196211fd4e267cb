// Stand-in for the Baidu location SDK (not served): when started, hands each listener one fixed fix (Beijing) on the main looper.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * start posts one fixed fix to the main looper, and nothing is posted if stop comes first; address
 * and city are filled only after setIsNeedAddress(true).
 */
public class LocationClient {
    private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
    private LocationClientOption option = new LocationClientOption();
    private boolean started;

    public LocationClient(Context context) {
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    public void setLocOption(LocationClientOption option) { this.option = option; }

    public boolean isStarted() { return started; }

    public void start() {
        started = true;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                if (!started) return;
                BDLocation fix = option.needAddress
                        ? new BDLocation(39.9087, 116.3975, "北京市东城区东长安街", "北京市")
                        : new BDLocation(39.9087, 116.3975, null, null);
                for (BDLocationListener l : new ArrayList<BDLocationListener>(listeners)) l.onReceiveLocation(fix);
            }
        });
    }

    public void stop() { started = false; }
}
