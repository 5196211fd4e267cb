// Stand-in for the Tencent AV SDK (not served): audio controls that keep their settings and play nothing.
package com.tencent.av.sdk;

import java.util.HashMap;
import java.util.Map;

public class AVAudioCtrl {
    private final Map<Integer, Float> volumes = new HashMap<Integer, Float>();
    /**
     * Stored but never called here; the AV SDK calls them with audio frames.
     */
    private final Map<Integer, RegistAudioDataCompleteCallback> callbacks = new HashMap<Integer, RegistAudioDataCompleteCallback>();

    public static class AudioFrame {
        public byte[] data;
        public int dataLen;
        public int srcTye;
    }

    public abstract static class RegistAudioDataCompleteCallback {
        protected int onComplete(AudioFrame frame, int srcType) { return 0; }
    }

    public boolean enableMic(boolean enable) { return true; }

    public boolean enableSpeaker(boolean enable) { return true; }

    public boolean setAudioOutputMode(int mode) { return true; }

    public float getAudioDataVolume(int srcType) {
        Float v = volumes.get(srcType);
        return v == null ? 1f : v;
    }

    public int setAudioDataVolume(int srcType, float volume) {
        volumes.put(srcType, volume);
        return 0;
    }

    public int registAudioDataCallback(int srcType, RegistAudioDataCompleteCallback cb) {
        callbacks.put(srcType, cb);
        return 0;
    }

    public int unregistAudioDataCallback(int srcType) {
        callbacks.remove(srcType);
        return 0;
    }

    public String getQualityTips() { return ""; }
}
