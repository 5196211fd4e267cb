/*
 * Holds one timed lyric line: its start time in milliseconds, how long it lasts, its position in
 * the time-sorted line list, its plain text and its word-level timings.
 */
package cn.gartatia.video.live.lrc;

import java.util.Collection;

public class LrcLine {

    private long time;
    private int duration;
    private int index;
    private String text = "";
    private Collection<LrcWord> words;

    public Collection<LrcWord> getWords() {
        return words;
    }

    public void setWords(Collection<LrcWord> words) {
        this.words = words;
    }

    public String getText() {
        return text;
    }

    public void setText(String txt) {
        this.text = txt;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public long getTime() {
        return time;
    }

    /**
     * Takes a boxed Long and unboxes it, so passing null throws a NullPointerException.
     */
    public void setTime(Long time) {
        this.time = time;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }
}
