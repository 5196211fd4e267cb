// Stand-in for the Tencent AV SDK (not served): video controls that accept frames and send nothing.
package com.tencent.av.sdk;

public class AVVideoCtrl {
    public static class EnableExternalCaptureCompleteCallback {
        protected void onComplete(boolean enable, int result) {
        }
    }

    public int enableExternalCapture(boolean enable, EnableExternalCaptureCompleteCallback cb) {
        if (cb != null) cb.onComplete(enable, 0);
        return 0;
    }

    public int fillExternalCaptureFrame(byte[] data, int dataLen, int width, int height, int rotation, int colorFormat, int srcType) {
        return 0;
    }

    public void setRotation(int rotation) {
    }

    public String getQualityTips() { return ""; }
}
