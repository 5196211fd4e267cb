/*
 * start builds a MediaPlayer lazily and prepares it asynchronously. Until onPrepared runs,
 * startRequested and pendingSeek hold what the caller asked for; onPrepared then applies the seek
 * and starts. While a MediaPlayer exists, progressTask reposts itself on the main-thread handler.
 * release stops that task, drops the player and sets released, and the next start opens a fresh
 * player. setDataSource only affects the next open, while setDisplay also applies at once to an
 * existing player.
 */
package cn.gartatia.video.live.player;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;

/**
 * A plain player over MediaPlayer: opens its data source on the first start (or the first start
 * after a release), reports progress twice a second while playing, and tells its PlayerListener
 * about each change.
 */
public class VideoPlayer implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener {
    /**
     * Milliseconds between progress reports.
     */
    private static final int PROGRESS_INTERVAL = 500;

    private MediaPlayer mediaPlayer;
    private PlayerListener listener;
    private String dataSource;
    private SurfaceHolder display;
    private boolean prepared = false;
    private boolean startRequested = false;
    private boolean released = false;
    /**
     * -1 means no seek is waiting.
     */
    private int pendingSeek = -1;
    private final Handler handler = new Handler(Looper.getMainLooper());

    private final Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            // While paused the loop keeps running but reports nothing. It reposts as long as a
            // MediaPlayer exists; release and onCompletion remove it.
            if (isPlaying() && listener != null) {
                listener.onProgress(getCurrentPosition());
            }
            if (mediaPlayer != null) {
                handler.postDelayed(this, PROGRESS_INTERVAL);
            }
        }
    };

    public void setListener(PlayerListener listener) {
        this.listener = listener;
    }

    public void setDataSource(String url) {
        this.dataSource = url;
    }

    public void setDisplay(SurfaceHolder holder) {
        this.display = holder;
        if (mediaPlayer != null) {
            mediaPlayer.setDisplay(holder);
        }
    }

    private void open() {
        released = false;
        prepared = false;
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnErrorListener(this);
        // A failing setDataSource or prepareAsync goes through onError, so the listener sees
        // onError then onFailed. The MediaPlayer stays set, so a later start does not open a new
        // one until release.
        try {
            mediaPlayer.setDataSource(dataSource);
            if (display != null) {
                mediaPlayer.setDisplay(display);
            }
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            onError(mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        }
    }

    public void start() {
        startRequested = true;
        if (mediaPlayer == null) {
            open();
        } else if (prepared && !mediaPlayer.isPlaying()) {
            doStart();
        }
    }

    private void doStart() {
        // A listener may veto the start. Playback then stays paused, but startRequested remains
        // true.
        if (listener != null && !listener.onStarted()) {
            return;
        }
        mediaPlayer.start();
        // Removing the task before posting keeps repeated starts from running two progress loops.
        handler.removeCallbacks(progressTask);
        handler.post(progressTask);
        stateChanged();
    }

    public void pause() {
        // Clearing the flag also cancels a start that was waiting for preparation.
        startRequested = false;
        if (prepared && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            if (listener != null) listener.onPaused();
            stateChanged();
        }
    }

    public void seekTo(int millisecond) {
        // Before preparation only the last requested position is kept, and onPrepared applies it.
        if (prepared) {
            mediaPlayer.seekTo(millisecond);
        } else {
            pendingSeek = millisecond;
        }
    }

    public boolean isPlaying() {
        // Checks prepared first, so it never touches a null or unprepared MediaPlayer.
        return prepared && mediaPlayer.isPlaying();
    }

    public int getDuration() {
        return prepared ? mediaPlayer.getDuration() : 0;
    }

    public int getCurrentPosition() {
        return prepared ? mediaPlayer.getCurrentPosition() : 0;
    }

    public boolean isReleased() {
        return released;
    }

    public void release() {
        if (mediaPlayer != null) {
            handler.removeCallbacks(progressTask);
            mediaPlayer.release();
            mediaPlayer = null;
            prepared = false;
            startRequested = false;
            released = true;
            if (listener != null) listener.onStopped();
        }
    }

    private void stateChanged() {
        if (listener != null) listener.onStateChanged(this);
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        prepared = true;
        // The seek runs before doStart, so playback begins at the requested position.
        if (pendingSeek >= 0) {
            mp.seekTo(pendingSeek);
            pendingSeek = -1;
        }
        if (listener != null) listener.onPrepared();
        if (startRequested) {
            doStart();
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // prepared stays true and isPlaying becomes false, so a later start plays again through
        // doStart and restarts progress.
        handler.removeCallbacks(progressTask);
        if (listener != null) listener.onCompleted();
        stateChanged();
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        if (listener != null) {
            listener.onError(what);
            listener.onFailed();
        }
        // Returning true marks the error as handled, so MediaPlayer does not also call
        // onCompletion.
        return true;
    }
}
