/*
 * Declares the shared state and controls of a song studio: its status, the finish, interrupt and
 * record-error listeners, and the abstract recording, playback, delay, volume, effect and pitch
 * operations that subclasses implement.
 */
package com.garretra.songstudio;

/**
 * Base of the song studios (the saving SongStudio and the RTMP LiveSongStudio): the state, the
 * listeners and the controls they share.
 */
public abstract class BaseSongStudio {

    public enum SongStudioStatus {
        Previewing, Recording, Saving, Stopped
    }

    public interface OnFinishListener {
        void onFinished(BaseSongStudio studio);
    }

    public interface OnInterruptListener {
        /**
         * The method name starts with a capital O, unlike onFinished, and implementers must use it
         * as spelled.
         */
        void OnInterrupted(BaseSongStudio studio, AudioNode.InterruptAction action);
    }

    /** Told when the mic cannot record. */
    public interface RecordExceptionListener {
        void onRecordException(Exception e);
    }

    /**
     * Every studio starts as Stopped.
     */
    public SongStudioStatus status = SongStudioStatus.Stopped;
    /** Number of node finishes that end a saving session. */
    public int savingQuitCount = 2;
    public OnFinishListener onFinishListener;
    public OnInterruptListener onInterruptListener;
    public RecordExceptionListener mRecordException;
    /** The voice delay against the song, in milliseconds. */
    protected long totalDelayTime = 0;

    public abstract void setSkipTime(long time);

    public abstract void onValueChanged(String key, Object value);

    public abstract void record();

    public abstract void stop();

    public abstract void retry();

    public abstract void enableEffect(boolean enabled);

    public abstract void setVolume(int busNum, float volume);

    public abstract void setEffectParam(int pname);

    public abstract long getDuration();

    public abstract long getCurrentPlaybackTime();

    public abstract void setDelay(long seekDelayTime, boolean isInitRosPosition);

    public abstract void setPitch(int pitch);
}
