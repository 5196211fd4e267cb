/*
 * Holds one snapshot of lyric playback: the time, the current line and word indices and their sung
 * fractions, plus the full lyric result the indices point into. Line and word objects are looked
 * up from the indices on demand, and null is returned when an index is out of range.
 */
package cn.gartatia.video.live.lrc;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * LyricProgress Represents the status of current lyrics..
 */
// 歌词进度封装类
public class LyricProgress {

    // 当前的播放器时间
    private long time = -1;

    // 当前段落ID
    private int lineIndex = -1;

    // 当前字ID
    private int charIndex = -1;

    // 当前段落百分比
    private float lineProgress;

    // 当前字符百分比
    private float charProgress;

    // 整个歌曲的歌词数据
    private LyricResult lyricResult = null;

    private long lastSeekTime = -1;

    /**
     * Indices start at -1, so getCurrentLine and getCurrentChar return null until the indices are
     * set.
     */
    public LyricProgress(LyricResult result) {
        lyricResult = result;
    }

    public void setTime(long t) {
        time = t;
    }

    public long getTime() {
        return time;
    }

    public void setLineIndex(int idx) {
        lineIndex = idx;
    }

    public int getLineIndex() {
        return lineIndex;
    }

    public void setCharIndex(int c) {
        charIndex = c;
    }

    public int getCharIndex() {
        return charIndex;
    }

    public void setLineProgress(float p) {
        lineProgress = p;
    }

    public float getLineProgress() {
        return lineProgress;
    }

    public void setCharProgress(float p) {
        charProgress = p;
    }

    public float getCharProgress() {
        return charProgress;
    }

    /**
     * Bounds-checked against the line list; the cast requires the result's lines to be an
     * ArrayList.
     */
    public LrcLine getCurrentLine() {
        if (lyricResult != null && lineIndex >= 0 && lineIndex < lyricResult.getLines().size())
            return ((ArrayList<LrcLine>) lyricResult.getLines()).get(lineIndex);
        else
            return null;
    }

    /**
     * Returns null unless both indices fall inside the line list and the current line's words; the
     * words must be a List.
     */
    public LrcWord getCurrentChar() {
        if (lyricResult != null) {
            LrcLine curLine = getCurrentLine();
            if (curLine != null) {
                List<LrcWord> words = (List<LrcWord>) curLine.getWords();
                if (charIndex >= 0 && charIndex < words.size()) {
                    return words.get(charIndex);
                }
            }

        }
        return null;
    }

    public Collection<LrcLine> getLines() {
        return lyricResult != null ? lyricResult.getLines() : null;
    }

    /**
     * Returns 0 when there is no result or no line list.
     */
    public int getLineCount() {
        return (lyricResult != null && lyricResult.getLines() != null) ? lyricResult.getLines().size() : 0;
    }
}
