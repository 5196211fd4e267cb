// Stand-in for the gartatiaMedia PCM player (not served): keeps its play state and plays no sound.
package com.gartatia.gartatiaMedia;

import android.content.Context;
import android.media.AudioTrack;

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

    public void play() { playing = true; }

    public void pause() { playing = false; }

    public void resume() { playing = true; }

    public void stop() { playing = false; }

    public boolean isPlaying() { return playing; }
}
