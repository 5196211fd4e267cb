// Stand-in for the Tencent IM SDK (not served): an IM login that always succeeds, on the main looper.
package com.tencent;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class TIMManager {
    private static final TIMManager INSTANCE = new TIMManager();
    private String loginUser = "";

    public static TIMManager getInstance() { return INSTANCE; }

    public void init(Context context) {
    }

    public void setLogLevel(TIMLogLevel level) {
    }

    public String getLoginUser() { return loginUser; }

    public void login(int sdkAppId, final TIMUser user, String userSig, final TIMCallBack cb) {
        // Always succeeds with no server check, unlike the Tencent IM SDK.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                loginUser = user.getIdentifier() == null ? "" : user.getIdentifier();
                if (cb != null) cb.onSuccess();
            }
        });
    }

    public void logout() {
        loginUser = "";
    }
}
