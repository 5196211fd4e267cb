// Stand-in for the camundo media library (not served): an audio subscriber that plays nothing; its listener is the playback callback.
package com.camundo.media;

public class AudioSubscriber {
    public interface OnSubscriberListener {
        void OnLoading(AudioSubscriber sub);

        void OnPlaying(AudioSubscriber sub);

        void OnFinish(AudioSubscriber sub);

        void OnError(AudioSubscriber sub, int errorCode);
    }

    private boolean shutdown;

    public void shutdown() { shutdown = true; }

    public boolean isShutdown() { return shutdown; }
}
