/*
 * Holds one timed word of a lyric line: its text, start time, duration in milliseconds and
 * position within the line's word list.
 */
package cn.gartatia.video.live.lrc;

public class LrcWord {
    private String text;
    private long startTime;
    private int duration;
    private int index;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public long getStartTime() {
        return startTime;
    }

    /**
     * Takes a boxed Long and unboxes it, so passing null throws a NullPointerException.
     */
    public void setStartTime(Long startTime) {
        this.startTime = startTime;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }
}
