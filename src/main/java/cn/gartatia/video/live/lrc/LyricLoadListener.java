/*
 * Receives a parsed lyric result, or null when no file is given.
 */
package cn.gartatia.video.live.lrc;

/**
 * 歌词返回接口
 */
public interface LyricLoadListener {
    void onLyricsLoaded(LyricResult res);
}
