// Stand-in for the Getui push SDK (not served): no pushes arrive; the client id is empty.
package com.igexin.sdk;

import android.content.Context;

public class PushManager {
    private static final PushManager INSTANCE = new PushManager();

    public static PushManager getInstance() { return INSTANCE; }

    /**
     * Starts no push service, unlike Getui's.
     */
    public void initialize(Context context) {
    }

    public String getClientid(Context context) { return ""; }
}
