/*
 * Parses lyric files into a shared LyricResult and reports each load attempt to a single listener.
 * Every call to load notifies the listener, even for a null file, and the loaded flag tells
 * whether the last parse produced at least one line.
 */
package cn.gartatia.video.live.lrc;

import java.io.File;

/**
 * LyricLoader The lyric data loader..
 */
public class LyricLoader {

    private static LyricLoader instance = null;

    public synchronized static LyricLoader getInstance() {
        if (instance == null) {
            instance = new LyricLoader();
        }
        return instance;
    }

    private File file = null;
    private String path = null;
    private LyricResult lyricResult = null;
    private boolean loaded = false;
    private LyricLoadListener listener = null;


    public void setListener(LyricLoadListener l) {
        listener = l;
    }

    /**
     * 加载文件
     */
    public boolean load(File f) {
        // Cleared first, so a failed or null load leaves isLoaded false.
        loaded = false;
        this.file = f;
        if (f == null) {
            System.out.println("file is null");
            if (listener != null) {
                listener.onLyricsLoaded(null);
            }
            return loaded;
        }

        LrcParser parser = new LrcParser();
        lyricResult = parser.parseFile(f);

        // Only a result with at least one line counts as loaded, although the listener also
        // receives results with no lines.
        if (lyricResult != null && lyricResult.getLines() != null && lyricResult.getLines().size() > 0) {
            loaded = true;
        }

        if (listener != null) {
            listener.onLyricsLoaded(lyricResult);
        }

        return loaded;
    }

    public LyricResult getLyricResult() {
        return lyricResult;
    }

    public boolean isLoaded() {
        return loaded;
    }
}
