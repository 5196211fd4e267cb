// Stand-in for the Tencent QQ connect SDK (not served): listener of a sign-in or share request.
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
