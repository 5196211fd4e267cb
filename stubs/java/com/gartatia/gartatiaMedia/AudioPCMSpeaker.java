// Stand-in for the gartatiaMedia PCM player (not served): keeps its play state and plays no sound; while playing it
// reports its position from the clock to the listener every 100 ms, through an AudioTrack whose head follows that clock.
package com.gartatia.gartatiaMedia;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import cn.symetix.aceffect.AudioEffect;

public class AudioPCMSpeaker {
    private final AudioTrack.OnPlaybackPositionUpdateListener listener;
    private AudioEffect effect;
    private String file;
    private StreamDescription format;
    private boolean playing;

    public AudioPCMSpeaker(Context context, AudioTrack.OnPlaybackPositionUpdateListener listener) {
        this.listener = listener;
    }

    public void setAudioEffect(AudioEffect effect) { this.effect = effect; }

    public void setFileAndFormat(String file, StreamDescription format) {
        this.file = file;
        this.format = format;
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private long playedMs, since = -1;
    private AudioTrack track;
    private final Runnable tick = new Runnable() {
        public void run() {
            if (playing && listener != null) {
                listener.onPeriodicNotification(track());
                handler.postDelayed(this, 100);
            }
        }
    };

    private long position() { return playedMs + (since >= 0 ? SystemClock.uptimeMillis() - since : 0); }

    private AudioTrack track() {
        if (track == null) {
            final int rate = format != null ? format.getSampleRate() : 44100;
            track = new AudioTrack(AudioManager.STREAM_MUSIC, rate, AudioFormat.CHANNEL_OUT_STEREO,
                    AudioFormat.ENCODING_PCM_16BIT, 4096, AudioTrack.MODE_STREAM) {
                // Unlike a real AudioTrack, whose head counts the frames the hardware has played,
                // this head is play time times the sample rate: 1500 ms of playing at 44100 Hz
                // reads 66150 frames.
                @Override
                public int getPlaybackHeadPosition() { return (int) (position() * rate / 1000); }
            };
        }
        return track;
    }

    public void play() { playedMs = 0; resume(); }

    public void pause() { playedMs = position(); since = -1; playing = false; }

    public void resume() {
        since = SystemClock.uptimeMillis();
        playing = true;
        handler.removeCallbacks(tick);
        handler.post(tick);
    }

    public void stop() { pause(); playedMs = 0; }

    public boolean isPlaying() { return playing; }
}
