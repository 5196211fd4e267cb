// Stand-in for the Tencent AV SDK (not served): result callback.
package com.tencent.av.sdk;

public interface AVCallback {
    void onComplete(int result, String errMsg);
}
