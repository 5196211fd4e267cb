/*
 * Turns player positions into lyric progress snapshots and pushes them to every registered
 * renderer. A single instance listens to the loader; a newly loaded result resets the
 * extrapolation state and triggers an immediate update. For each position it finds the current
 * line and word, computes how far through each it is, and wraps the results in a new
 * LyricProgress. Between distinct positions it extrapolates time from the system clock, so
 * repeated calls with the same position still advance.
 */
package cn.gartatia.video.live.lrc;

import cn.gartatia.video.live.util.LogUtil2;

import java.util.ArrayList;
import java.util.Vector;

/**
 * 歌词控制
 */
public class LyricController implements LyricLoadListener {
    private static LyricController instance = null;


    /**
     * Field initializers run before the constructor body, so loader is already set. Taking the
     * loader's current result means lyrics loaded before the first getInstance call are still
     * used.
     */
    private LyricController() {
        loader.setListener(this);
        lyricResult = loader.getLyricResult();
        loaded = loader.isLoaded();
    }

    public static LyricController getInstance() {
        if (instance == null) {
            synchronized (LyricController.class) {
                if (instance == null)
                    instance = new LyricController();
            }
        }
        LogUtil2.logDebug("mingliang", "LyricController instance hash id:" + instance.hashCode());
        return instance;
    }

    /**
     * Static, so the registered renderers belong to the class rather than to the instance.
     */
    private static Vector<LyricRenderer> renderers = new Vector<>();

    private LyricLoader loader = LyricLoader.getInstance();
    private LyricResult lyricResult;

    private LyricProgress currentData;      // 返回给绘制的数据源

    private boolean loaded = false;

    /**
     * Wall-clock time when lastPosition was first seen; both are -1 until the first position
     * arrives and after each new lyric load.
     */
    private long lastSystemTime = -1;   // 上次系统时间
    private long lastPosition = -1;     // 上次播放进度
    /**
     * Extrapolated time used for progress, while the line and word lookup uses the shifted
     * position itself.
     */
    private long playbackTime;                // 当前的时间

    /**
     * 添加（kalaoke）歌词数据渲染器
     */
    public synchronized void addRenderer(LyricRenderer renderer) {
        // Duplicates are ignored, so each renderer is notified once per update.
        if (!renderers.contains(renderer)) {
            renderers.add(renderer);
            LogUtil2.logDebug("mingliang", "lyric render size:" + renderers.size());
        }
    }

    /**
     * 删除（kalaoke）歌词数据渲染器
     */
    public synchronized void removeRenderer(LyricRenderer renderer) {
        if (renderers.contains(renderer)) {
            renderers.remove(renderer);
        }
    }

    /**
     * 清理（kalaoke）歌词数据渲染器
     */
    public synchronized void clearRenderers() {
        renderers.clear();
    }

    /**
     * 更新当前位置，更新的粒度和歌词的绘制效果有关
     */
    public synchronized void updatePosition(long time) {
        // The given time is shifted 290 ms earlier before any lookup.
        long position = time - 290L;

        // With no result, every renderer receives null, which clears its display.
        if (lyricResult == null) {
            for (LyricRenderer renderer : renderers) {
                renderer.onLyricData(null);
            }
            return;
        } else {
            loaded = loader.isLoaded();
            // Nothing is dispatched until the loader reports success, or while no renderer is
            // registered.
            if (!loaded || renderers.size() == 0) {
                return;
            }

            // More than five seconds past the lyric duration, renderers are cleared.
            if (position > (lyricResult.getDuration() + 5 * 1000)) {
                for (LyricRenderer renderer : renderers) {
                    renderer.onLyricData(null);
                }
                return;
            }

            // A repeated position means the player has reported no new progress, so time is
            // extrapolated: the same position seen again 200 ms later gives position + 200.
            if (position == lastPosition) { // 没有进行下一条
                this.playbackTime = System.currentTimeMillis() - lastSystemTime + position;
            } else {                        // 播放下一条
                this.lastPosition = position;
                this.lastSystemTime = System.currentTimeMillis();
                this.playbackTime = position;
            }

            // A shifted position of exactly 0 with a positive extrapolated time dispatches
            // nothing.
            if (position == 0 && playbackTime > 0) {    // 如果没有设置播放时间，但是系统有设置
                return;
            }
        }

        // 查找歌词行和歌词字

        int lineIndex = 0, charIndex = 0;

        ArrayList<LrcLine> lyrics = (ArrayList<LrcLine>) lyricResult.getLines();

        // 行歌词数据

        if (playbackTime != 0) {

            int lineCount = lyrics.size();

            // 行查询，这里可以用二分法
            int lineIndexTmp = -1;
            // Picks the first line that ends at or after the position: with lines ending at 5000
            // and 13000, position 11500 selects the second line.
            for (int i = 0; i < lineCount; i++) {
                if (lyrics.get(i).getTime() + lyrics.get(i).getDuration() >= position) {
                    lineIndexTmp = i;
                    break;
                }
            }

            // Past every line, the last line is shown, with the time set to the full duration and
            // the word index marked -1, which is later shown as word 0.
            if (lineIndexTmp == -1) {
                lineIndex = lyrics.size() - 1;                      // 行位置
                charIndex = -1;                                     // 字位置
                playbackTime = lyricResult.getDuration();         // 设置播放时间
            } else {
                LrcLine currentLine = lyrics.get(lineIndexTmp);
                int charIndexTmp = -1;
                Object[] lrcWords = currentLine.getWords().toArray();   // 获取到歌词字

                // 没有找到时停在最后一个字
                for (int i = 0, j = lrcWords.length; i < j; i++) {
                    // A word ends at the line start plus the word's offset and duration, and the
                    // loop stops at the first word ending at or after the position. With a line at
                    // 10000 whose words end at 11000 and 12000, position 11500 selects word 1; if
                    // none qualifies, the last word stays selected.
                    LrcWord word = (LrcWord) lrcWords[i];
                    long wordEndTime = currentLine.getTime() + word.getStartTime() + word.getDuration();
                    charIndexTmp = i;
                    if (wordEndTime >= position) {
                        break;
                    }
                }

                lineIndex = lineIndexTmp; // 行
                charIndex = charIndexTmp; // 字

            }
        }

        if (charIndex == -1) {
            charIndex = 0;
        }

        // 更新显示数据

        if (renderers != null && lineIndex != -1) {

            // A new snapshot object is built for every update and sent to each renderer in
            // registration order.
            currentData = new LyricProgress(lyricResult);
            currentData.setTime(playbackTime);
            currentData.setLineIndex(lineIndex);
            currentData.setCharIndex(charIndex);
            // 计算两个移动进度
            currentData.setCharProgress(calcCharProgress(playbackTime, lyricResult, currentData));
            currentData.setLineProgress(calcLineProgress(playbackTime, lyricResult, currentData));

            // 传递数据给回调
            for (LyricRenderer renderer : renderers) {
                renderer.onLyricData(currentData);
            }
        }
    }

    /**
     * 计算字进度
     *
     * @param position 播放器进度
     * @param lyricR   总数据
     * @param lyricP   当前数据
     */
    private float calcCharProgress(long position, LyricResult lyricR, LyricProgress lyricP) {
        // Fraction of the current word that is sung: time elapsed in the line minus the word's
        // start, over the word's duration, clamped to 0..1. With line start 10000, word start
        // 1000, duration 1000 and time 11500, (1500 - 1000) / 1000 = 0.5.
        if (loaded) {
            if (position == 0) {
                return 0f;
            }

            ArrayList<LrcLine> lines = (ArrayList<LrcLine>) lyricR.getLines();
            LrcLine currentLine = lines.get(lyricP.getLineIndex());
            LrcWord currentWord = (LrcWord) currentLine.getWords().toArray()[lyricP.getCharIndex()];
            long currentTimeLine = position - currentLine.getTime();
            float currentLinePlayingTime = currentTimeLine - currentWord.getStartTime();

            try {
                float percentage = currentLinePlayingTime / currentWord.getDuration();
                if (percentage < 0) {
                    percentage = 0;
                }
                if (percentage > 1f) {
                    percentage = 1f;
                }

                return percentage;
            } catch (Exception e) {
                e.printStackTrace();

                return 0f;
            }
        } else {
            return 0f;
        }

    }

    /**
     * 计算行进度
     */
    private float calcLineProgress(long position, LyricResult lyricR, LyricProgress lyricP) {
        // Time elapsed since the line started over its duration, clamped to 0..1, and 0 before the
        // line starts: a 3000 ms line at 10000 gives 0.5 at time 11500.
        if (loaded) {
            if (position == 0) {
                return 0f;
            }

            LrcLine currentLine = lyricP.getCurrentLine();
            long currentLinePlayingTime = position - currentLine.getTime();

            if (currentLinePlayingTime < 0)
                return 0f;

            float percentage = (float) currentLinePlayingTime / currentLine.getDuration();
            if (percentage < 0)
                percentage = 0;
            if (percentage > 1)
                percentage = 1;

            return percentage;
        } else {
            return 0f;
        }
    }

    @Override
    public synchronized void onLyricsLoaded(LyricResult lyricResult) {

        this.lyricResult = lyricResult;

        // Resetting both markers makes the next position start a fresh extrapolation;
        // updatePosition(0) then pushes either null or a snapshot for the new result.
        lastPosition = -1;
        lastSystemTime = -1;

        updatePosition(0);

    }
}
