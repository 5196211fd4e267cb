/*
 * Holds parsed lyric lines and the total duration that the controller compares playback positions
 * against.
 */
package cn.gartatia.video.live.lrc;

import java.util.Collection;

/**
 * LyricResult The lyric data result..
 */
public class LyricResult {

    private Collection<LrcLine> lines = null;
    /**
     * Stays -1 until a duration is set.
     */
    private int duration = -1;

    private boolean ready = false;

    public void setLines(Collection<LrcLine> lines) {
        this.lines = lines;
    }

    public Collection<LrcLine> getLines() {
        return this.lines;
    }

    public void setDuration(int d) {
        this.duration = d;
    }

    public int getDuration() {
        return this.duration;
    }

    public void setReady(boolean r) {
        this.ready = r;
    }

}
