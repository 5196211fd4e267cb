// Stand-in for the Tencent IM SDK (not served): callback of an IM request.
package com.tencent;

public interface TIMCallBack {
    void onError(int code, String desc);

    void onSuccess();
}
