/*
 * Draws a two-row karaoke lyric display from LyricProgress snapshots received through onLyricData.
 * Each accepted snapshot is copied into fields. When the line list changes, the lines are split
 * into display rows no wider than the view minus its margins. The sung width and the current row
 * are then derived from the time, the word index and the word progress. onDraw shows either an
 * error message or the lyrics: rows alternate between a left-aligned top slot and a right-aligned
 * bottom slot, the current row is split by clipping into sung and unsung colors, and the following
 * row is drawn unsung in the other slot.
 */
package cn.gartatia.video.live.lrc;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Region;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import cn.gartatia.video.live.util.LogUtil2;
import cn.gartatia.video.live.util.UiUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class KalaOKLyricView extends View implements LyricRenderer {

    /**
     * View配置参数
     */
    private int viewWidth = 0;
    /**
     * Set together with viewWidth in onSizeChanged; centered messages use half of it as their
     * baseline.
     */
    private int viewHeight = 0;
    private int visibleLines = 0;
    /**
     * Becomes true once a snapshot has been accepted and is not reset by null data; onDraw also
     * requires lyricData to be non-null before drawing lyrics.
     */
    private boolean hasLyric = false;
    /**
     * Any non-empty value takes precedence over lyrics in onDraw and is drawn centered in the sung
     * color.
     */
    public String errorMessage;

    // 歌词---------------------------------------------------------

    // 歌词数据用于绘制
    private LyricProgress lyricData;

    // 控制变量
    private boolean drawing = false;
    /**
     * Playback time of the last accepted snapshot, used to decide whether the current line has
     * ended.
     */
    private long currentTime = 0;                       // 当前时间


    /**
     * Same list object as the snapshot's lines; the cast requires the lyric result to hold an
     * ArrayList.
     */
    private ArrayList<LrcLine> lyricLines = null;   // 当前的歌词行列表

    private int sentenceCount = 0;                      // 总共有多少
    /**
     * Index of the current source lyric line; it is compared with each row's index to find that
     * line's rows.
     */
    private int currentLineIndex = 0;                   // 当前是第几行
    private LrcLine currentLine = null;                 // 当前行
    private float currentProgress = 0;


    private String currentText = "";  // 当前行文本
    /**
     * Equals the number of words in the current line before the word being sung, so getLineText
     * joins exactly that many words.
     */
    private int charIndex = 0;                          // 当前第几个字
    private float charProgress = 0;                     // 当前字的动画进度
    private LrcWord currentChar = null;                 // 当前字


    //--------------------------------------------------------------

    // 逻辑内容用于绘制
    private List<LyricSplitter.LyricLine> renderLines = null;   // 逻辑行
    /**
     * Position in renderLines of the row being sung; drawLyric draws nothing when it falls outside
     * 0 to renderLineCount - 1.
     */
    private int currentRenderIndex = 0;                 // 当前逻辑行
    private int renderLineCount = 0;                    // 最大逻辑行


    //--------------------------------------------------------------

    // 渲染参数

    /**
     * 滚动模式
     */
    private boolean seeking = false;
    /**
     * Sung width of the whole current lyric line in pixels, measured with unsungPaint across all
     * of its rows.
     */
    private float scrollX = 0;
    /**
     * Sung width within the current row only, that is scrollX minus the widths of the line's
     * earlier rows; drawLyric splits sung from unsung text at this offset.
     */
    private float realScrollX = 0;

    private boolean locked = false;
    /**
     * Last line list that was split; linesChanged compares against it so rows are rebuilt only
     * when the list contents differ.
     */
    private List<LrcLine> cachedLines = null;
    /**
     * Starts at -1 so the first drawn row always computes its visible range.
     */
    private int lastRenderIndex = -1;

    int firstVisible = 0;   // 第一行
    int lastVisible = 0;    // 最后一行
    final int paddingTop = 0;   // 顶部距离

    Paint unsungPaint; // 未播放的歌词
    Paint sungPaint;    // 已经播放的歌词
    Paint emptyPaint;    // 缺省文字
    Paint shadowPaint;  // 阴影

    boolean isLastLine = false;
    /**
     * Even rows sit in the top slot and odd rows in the bottom slot; the next row is drawn in the
     * opposite slot.
     */
    boolean isEvenLine = true;

    final float textSpacing = 25f;      // 歌词两端空白的大小

    /**
     * 将要开始的时间（传入进来的初始时间）
     */
    long startTime = 0;

    /**
     * Static style values shared by every instance; initSizes overwrites the size fields with
     * pixel values each time a view is constructed.
     */
    public static class LyricStyle {
        public static int displayMode = LyricConfig.scaleFactor;    // 模式
        // 文字
        public static int normalTextSize = LyricConfig.normalTextSize;
        static int shadowTextSize = LyricConfig.normalTextSize;// 阴影文字大小
        public static boolean scrollEnabled = LyricConfig.scrollEnabled;    // 是否开启滚动效果
        // 颜色
        public static int unsungColor = android.graphics.Color.WHITE;//播放前画笔颜色
        public static int normalShadowColor = 0x0fff00ff;
        public static int sungColor = 0xfffd466e;   //播放后画笔颜色
        public static int highlightShadowColor = 0x0fff0fff;
        public static int lineColor = android.graphics.Color.WHITE;
        public static int activeColor = android.graphics.Color.WHITE;
        static int lineHeight = LyricConfig.normalTextSize;
        /**
         * Height above the baseline used as the top edge of the clip rectangles; initSizes
         * recomputes it after converting sizes.
         */
        static int lineBottom = lineHeight + normalTextSize;
        static int leftMargin = 40;         // 两端的间隔距离
        static int rightMargin = 40;
        static boolean enableFade = true;
    }

    /**
     * Sizes are converted before the paints are set up because initPaint reads the pixel text size
     * from LyricStyle.
     */
    public KalaOKLyricView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initSizes();

        unsungPaint = new Paint();
        sungPaint = new Paint();
        emptyPaint = new Paint();
        shadowPaint = new Paint();

        initPaint(unsungPaint, android.graphics.Color.WHITE, LyricStyle.normalTextSize);
        initPaint(sungPaint, 0xfffd466e, LyricStyle.normalTextSize);
        initPaint(emptyPaint, android.graphics.Color.GRAY, LyricStyle.normalTextSize);
        initPaint(shadowPaint, android.graphics.Color.BLACK, LyricStyle.normalTextSize);
    }

    /**
     * All four paints share a bold monospace face and a black shadow layer and differ only in
     * color.
     */
    private void initPaint(Paint p, int color, int textSize) {
        p.setTypeface(Typeface.create(Typeface.MONOSPACE, Typeface.BOLD));
        p.setFakeBoldText(true);
        p.setAntiAlias(true);
        p.setShadowLayer(1.2f, 0, 1, Color.BLACK);
        p.setColor(color);
        p.setTextSize(textSize);
    }

    /**
     * Only stores the snapshot; unlike onLyricData it derives no rows or widths and requests no
     * redraw.
     */
    public void setLyricData(LyricProgress data) {
        lyricData = data;

    }

    public void setError(String error) {
        errorMessage = error;
    }

    // 绘制部分

    @Override
    protected void onDraw(Canvas canvas) {
        // The error text wins over lyrics. x centers the measured text: a view 1080 wide with text
        // 300 wide gives (1080 - 300) >> 1 = 390, and the baseline sits at half the height.
        if (!"".equals(errorMessage) && errorMessage != null) {
            float tw = sungPaint.measureText(errorMessage);
            int x = (int) (viewWidth - tw) >> 1;
            int y = viewHeight >> 1;
            canvas.drawText(errorMessage, x, y, sungPaint);
        } else if (hasLyric && lyricData != null) {
            drawLyric(canvas);
        } else if (lyricData == null) {
            String tip = "";
            float tw = emptyPaint.measureText(tip);
            int x = (int) (viewWidth - tw) >> 1;
            int y = viewHeight >> 1;
            canvas.drawText(tip, x, y, emptyPaint);
        }
    }

    // 发生变化
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Used for centering, for the split width and as the right edge of the sung clip.
        viewWidth = w;
        viewHeight = h;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Exceptions thrown by the default measurement are discarded and not propagated.
        try {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } catch (Exception e) {

        }
    }

    // 事件
    @Override
    public void onLyricData(LyricProgress lyricDat) {
        // Data is ignored while the view is narrower than the two margins combined, including
        // before the first size change when the width is still 0.
        if (viewWidth - (LyricStyle.leftMargin + LyricStyle.rightMargin) >= 0) {

            // 获取到歌词数据

            if (lyricDat == null) {
                // 空
                lyricData = null;
                // A null snapshot clears lyricData; postInvalidate schedules the redraw through
                // the view's message queue.
                this.postInvalidate();
            } else {
                // 是否处于其他状态中
                if (!seeking && !drawing && !locked) {
                    // 更新数据
                    lyricData = lyricDat;


                    // 获取初始时间戳
                    LrcLine lrcLine = lyricDat.getLines().iterator().next();
                    // The first line's time becomes the countdown target; this requires the
                    // snapshot to have at least one line.
                    startTime = lrcLine.getTime();

                    // updateData runs before the redraw request so onDraw sees the rows and widths
                    // for this snapshot.
                    updateData();
                    hasLyric = true;

                    invalidate();
                }
            }
        }
    }

    // 计算数据
    private void updateData() {
        // 当前数据
        getCurrentData();

        // 实时数据
        getRealCurrentData();

    }

    /**
     * Copies the snapshot into fields only when it has a line list; otherwise the previous values
     * stay. currentText also keeps its previous value when there is no current line.
     */
    private void getCurrentData() {
        if (lyricData.getLines() != null) {
            lyricLines = (ArrayList<LrcLine>) lyricData.getLines();
            currentTime = lyricData.getTime();
            sentenceCount = lyricData.getLineCount();
            currentLineIndex = lyricData.getLineIndex();
            currentProgress = lyricData.getLineProgress();
            currentLine = lyricData.getCurrentLine();
            currentChar = lyricData.getCurrentChar();
            charProgress = lyricData.getCharProgress();
            if (currentLine != null) {
                currentText = currentLine.getText();
            }

            charIndex = lyricData.getCharIndex();
        }
    }

    /**
     * Uses List.equals, so a list with the same lines in the same order counts as unchanged; the
     * first call always reports a change because nothing is cached yet.
     */
    private boolean linesChanged(List<LrcLine> newPage) {
        // 如果两个列表是同一个则不需要继续
        if (cachedLines != null && newPage.equals(cachedLines)) {
            return false;
        }

        cachedLines = newPage;
        return true;
    }

    /**
     * Relies on getCurrentData having run for the same snapshot. Rows are rebuilt only for a
     * changed line list and replaced only when the split is non-empty. scrollX is always
     * recomputed, while realScrollX keeps its old value when scrolling is disabled or a seek is in
     * progress.
     */
    private void getRealCurrentData() {
        if (linesChanged(lyricLines)) {

            // 重新分行
            List<LyricSplitter.LyricLine> splines = splitLines(lyricLines);
            if (splines != null && splines.size() != 0) {
                renderLines = splines;
                renderLineCount = renderLines.size();
            }
        }

        // 实时计算出当前X坐标
        scrollX = getLyricScrollX();

        if (renderLines != null && renderLines.size() != 0) {
            currentRenderIndex = getRealCurrentSentenceIndex();

            // 实时计算当前字的X坐标
            if (LyricStyle.scrollEnabled) {
                if (!seeking) {
                    realScrollX = getRealScrollX();
                }
            }

        }

    }

    /**
     * Acts only within the five seconds before the first line starts; a negative remainder means
     * the lyrics have already begun.
     */
    private void drawCountdown(Canvas canvas, long startTime, long currentTime) {

        long countDownRange = 5 * 1000;     // 倒计时范围
        long countDownTime = startTime - currentTime;    // 倒计时剩余时间

        if (countDownTime > countDownRange || countDownTime < 0) {
            return;
        }

        // Whole seconds left, rounded up: 3200 ms gives 4 and 800 ms gives 1.
        int number = (int) (countDownTime / 1000) + 1;

        for (int i = 0; i < number; i++) {

        }

    }

    /**
     * Draws only the current row and the row after it. Rows alternate between two fixed baselines,
     * so the next row always takes the slot the current row does not use.
     */
    private void drawLyric(Canvas canvas) {
        // drawing is cleared at the end of the normal path and on the early return, so
        // onLyricData accepts later data.
        drawing = true;

        // 显示逻辑
        if (renderLines == null || (currentRenderIndex < 0) || (currentRenderIndex > renderLineCount - 1)) {
            // 异常情况
            LogUtil2.logDebug("luolei", "null  null");
            drawing = false;
            return;
        } else {
            // 正常情况
            if (currentRenderIndex != lastRenderIndex) {
                // 不同需要更新
                firstVisible = currentRenderIndex - visibleLines - 2;
                lastVisible = currentRenderIndex + visibleLines + 1;
                // Remembering the row means redraws of the same row skip recomputing the range.
                lastRenderIndex = currentRenderIndex;
            }

            if ((currentRenderIndex - currentLineIndex) > visibleLines) {
                lastVisible = renderLineCount - 1;
            }

            // 开始绘制倒计时
            drawCountdown(canvas, startTime, lyricData.getTime());

            // The last row has no following row to draw.
            if (currentRenderIndex == renderLines.size() - 1) {
                isLastLine = true;
            } else {
                isLastLine = false;
            }

            LyricSplitter.LyricLine currentLine = renderLines.get(currentRenderIndex);

            // 当前行
            int textWidth = (int) unsungPaint.measureText(currentLine.getText());
            // Baselines of the two slots in pixels: with a 54 px text size, a 54 px line height
            // and density 3, line1Top = 54 + 5 + 18 = 77 and line2Top = 54 + 54 + 15 + 18 = 141.
            float left = 0, top = 0, line1Top = LyricStyle.normalTextSize + 5 + 6 * UiUtil.getScreenDensity(), line2Top = LyricStyle.normalTextSize + LyricStyle.lineHeight + 15 + 6 * UiUtil.getScreenDensity();

            // Even rows are left-aligned in the top slot; odd rows are right-aligned against the
            // screen width in the bottom slot.
            if (currentRenderIndex % 2 == 0) {
                isEvenLine = true;
                left = 0;
                top = line1Top;
            } else {
                isEvenLine = false;
                left = UiUtil.getScreenWidth() - textWidth + 0;
                top = line2Top;
            }

            // 播放部分歌词
            if (android.os.Build.VERSION.SDK_INT > 20) {
                // 阴影层
                canvas.drawText(currentLine.getText(), left + 2, top + 5 + 2f, shadowPaint);
                // 上层
                canvas.save();
                // The clip removes the sung part of the line, so the unsung text is drawn
                // outside it.
                canvas.clipRect(left, top - LyricStyle.lineBottom, left + realScrollX, top + LyricStyle.lineHeight, Region.Op.DIFFERENCE);
                canvas.drawText(currentLine.getText(), left, top + 5, unsungPaint);
                canvas.restore();
                // 下层
                canvas.save();
                // This clip excludes everything to the right of the sung width, leaving only the
                // sung part for sungPaint; the rectangle spans from lineBottom above the baseline
                // to lineHeight below it.
                canvas.clipRect(left + realScrollX, top - LyricStyle.lineBottom, viewWidth, top + LyricStyle.lineHeight, Region.Op.DIFFERENCE);
                canvas.drawText(currentLine.getText(), left, top + 5, sungPaint);
                canvas.restore();
            } else {
                // 阴影层
                canvas.save();
                // On API 20 and below only intersecting clips are used: the shadow and sung text
                // are drawn inside the sung rectangle, then the shadow and unsung text inside the
                // rest of the row.
                canvas.clipRect(left, top - LyricStyle.lineBottom, left + realScrollX, top + LyricStyle.lineHeight);
                canvas.drawText(currentLine.getText(), left + 2, top + 5 + 2f, shadowPaint);
                canvas.restore();
                // 上层
                canvas.save();
                canvas.clipRect(left, top - LyricStyle.lineBottom, left + realScrollX, top + LyricStyle.lineHeight);
                canvas.drawText(currentLine.getText(), left, top + 5, sungPaint);
                canvas.restore();
                // 下层
                canvas.save();
                canvas.clipRect(left + realScrollX, top - LyricStyle.lineBottom, viewWidth, top + LyricStyle.lineHeight);
                canvas.drawText(currentLine.getText(), left + 2, top + 5 + 2f, shadowPaint);
                canvas.restore();
                // 下层
                canvas.save();
                canvas.clipRect(left + realScrollX, top - LyricStyle.lineBottom, viewWidth, top + LyricStyle.lineHeight);
                canvas.drawText(currentLine.getText(), left, top + 5, unsungPaint);
                canvas.restore();
            }

            // 绘制下一句文字
            if (!isLastLine) {
                // Because isLastLine is false, currentRenderIndex + 1 is within renderLines.
                LyricSplitter.LyricLine nextLine = renderLines.get(currentRenderIndex + 1);
                int nextText = (int) unsungPaint.measureText(nextLine.getText());
                // After a top-slot row the next row is right-aligned at the bottom; otherwise it
                // is left-aligned at the top.
                if (isEvenLine) {
                    left = UiUtil.getScreenWidth() - nextText + 0;
                    top = line2Top;
                } else {
                    left = 0;
                    top = line1Top;
                }

                // Uses the same +5 baseline offset as the current row, with the shadow shifted 2
                // px in both directions.
                top = top + 5;

                canvas.drawText(nextLine.getText(), left + 2, top + 2f, shadowPaint);
                canvas.drawText(nextLine.getText(), left, top, unsungPaint);
            }

            drawing = false;
        }
    }

    /**
     * 获取当前行歌词已经播放的文字
     */
    private float getLyricScrollX() {
        // Returns a sung width of 0 unless there is a current line and a current word with text.
        if (currentLine == null || "".equals(currentLine) || currentChar == null || "".equals(currentChar.getText())) {
            return 0f;
        } else {
            // Within 10 ms of the line's end, or past it, the whole line counts as sung. Otherwise
            // the width is the joined text of the words before charIndex plus the sung fraction of
            // the current word: 120 px of earlier words, a 40 px word and progress 0.5 give 140
            // px.
            if (((currentLine.getTime() + currentLine.getDuration()) - currentTime) < 10) {
                return unsungPaint.measureText(currentLine.getText());
            } else {
                String playedLine = getLineText(currentLine, charIndex);
                return unsungPaint.measureText(playedLine) + unsungPaint.measureText(currentChar.getText()) * charProgress;
            }
        }
    }

    /**
     * Joins the first `to` words of the line: words "Hel", "lo", " you" with to = 2 give "Hello",
     * and to = 0 gives an empty string.
     */
    public String getLineText(LrcLine line, int to) {
        String text = "";
        int count = 0;
        for (LrcWord word : line.getWords()) {
            count++;
            if (count > to) {
                return text;
            }
            text = text + word.getText();
        }
        return text;
    }

    /**
     * 获取真实的ScrollX
     */
    private float getRealScrollX() {
        // Subtracts the widths of the current line's rows that come before the current row: with a
        // first row 300 px wide and scrollX 350, the second row gets 50.
        float baseScrollX = scrollX;    // 这里是当前行歌词滚动了宽度
        int startIndex = getRealStartIndex();
        for (int i = 0; i < currentRenderIndex - startIndex; i++) {
            // The loop measures rows only up to the second-to-last row in the list.
            if ((i + startIndex) >= renderLineCount - 1) {
                break;
            }

            float w = unsungPaint.measureText(renderLines.get(i + startIndex).getText());
            baseScrollX -= w;
        }

        return baseScrollX;
    }

    /**
     * 计算这句歌词有多少行
     */
    private int countLinesWithIndex(List<LyricSplitter.LyricLine> lines, int index) {
        // Counts rows whose source index matches and stops at the first larger index, so it
        // assumes rows are ordered by source index.
        int count = 0;
        for (int i = 0; i < lines.size(); i++) {
            if (lines.get(i).getIndex() == index) {
                count++;
            }

            if (lines.get(i).getIndex() > index) {

                break;
            }
        }
        return count;
    }

    /**
     * 计算开始点
     */
    private int getRealStartIndex() {
        // Returns the flat position (index2) of the first row of the current source line, or 0
        // when no row matches.
        for (LyricSplitter.LyricLine line : renderLines) {
            if (line.getIndex() == currentLineIndex) {
                return line.getIndex2();
            }
        }
        return 0;
    }

    private SeekListener seekListener = null;

    public void setSeekToCallback(SeekListener cb) {
        seekListener = cb;
    }

    public interface SeekListener {

    }

    private void initSizes() {
        // Converts the configured size to pixels and derives line height and lineBottom from it;
        // if the conversion yields 54, lineHeight is 54 and lineBottom is 108.
        float textSize = UiUtil.dpToPx(getContext(), LyricConfig.normalTextSize);
        LyricStyle.normalTextSize = (int) textSize;
        LyricStyle.lineHeight = (int) (LyricStyle.normalTextSize * 1f);
        LyricStyle.shadowTextSize = (int) UiUtil.dpToPx(getContext(), LyricConfig.normalTextSize);
        LyricStyle.lineBottom = LyricStyle.lineHeight + LyricStyle.normalTextSize;
    }

    /**
     * 歌词分行
     */
    private List<LyricSplitter.LyricLine> splitLines(Collection<LrcLine> lines) {
        LyricSplitter helper = new LyricSplitter();
        // Rows may be at most the view width minus both margins, for example 1080 - 40 - 40 = 1000
        // px.
        int width = viewWidth - LyricStyle.leftMargin - LyricStyle.rightMargin;

        return helper.splitLyrics(lyricData, width, unsungPaint);
    }

    /**
     * 计算当前行
     */
    private int getRealCurrentSentenceIndex() {
        // 当前行之前有多少行
        int baseCount = getRealStartIndex();
        int count = countLinesWithIndex(renderLines, currentLineIndex);

        // When a line fits on one row, that row is the current row.
        if (count == 1) {
            return baseCount;
        }

        // Once the sung width exceeds the full line width, the method returns the row after the
        // line's last row.
        if (scrollX > unsungPaint.measureText(currentText)) {
            return baseCount + count;
        }

        // Falls back to row 0 when the line's rows would extend past the end of the row list.
        if (baseCount + count > renderLineCount) {
            return 0;
        }
        // Returns the first row whose cumulative width reaches scrollX: with rows 300 and 200 px
        // wide and scrollX 350, the sum reaches 500 at the second row, giving baseCount + 1. If
        // the sum never reaches scrollX, the result is baseCount + count.
        float w = 0;
        int i = 0;
        for (i = 0; i < count; i++) {
            w += unsungPaint.measureText(renderLines.get(baseCount + i).getText());
            if (w >= scrollX) {
                break;
            }
        }
        return baseCount + i;
    }

}
