package cn.gartatia.video.live.lrc;

/**
 * LyricRenderer The interface of lyric renderer..
 */
public interface LyricRenderer {

    /**
     * 歌词数据获取成功
     */
    void onLyricData(LyricProgress lyricData);
}
