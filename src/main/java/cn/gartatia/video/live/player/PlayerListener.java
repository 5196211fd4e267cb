/*
 * Receives every event a VideoPlayer raises. onError and onFailed always arrive together, error
 * first.
 */
package cn.gartatia.video.live.player;

/**
 * Callbacks of a VideoPlayer, all on the main thread.
 */
public interface PlayerListener {
    /**
     * VideoPlayer passes itself, so listeners cast the argument back to read its state.
     */
    void onStateChanged(Object player);

    void onProgress(int millisecond);

    void onError(int errorCode);

    void onStopped();

    /** Called when playback is about to start; returning false keeps it paused. */
    boolean onStarted();

    void onPaused();

    void onFailed();

    void onPrepared();

    void onCompleted();
}
