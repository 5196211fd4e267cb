// Stand-in for the Tencent IM SDK (not served): callback of an IM request that returns a value.
package com.tencent;

public interface TIMValueCallBack<T> {
    void onError(int code, String desc);

    void onSuccess(T value);
}
