/*
 * Breaks each lyric line into display rows that fit a pixel width without splitting words. A line
 * is cut after the last word that fits, and the rest is cut again the same way. When a line yields
 * several rows, its last two rows are merged and split at the middle word, so they hold roughly
 * equal word counts. Each row keeps its source line's index, and after splitting each row is
 * numbered by its position in the flat list.
 */
package cn.gartatia.video.live.lrc;

import android.graphics.Paint;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * 歌词分行
 */
public class LyricSplitter {
    private static String TAG = "LyricHelper";


    public List<LyricLine> splitLyrics(LyricProgress lyricData, int width, Paint p) {
        List<LyricLine> ret = new ArrayList<>();

        for (LrcLine line : lyricData.getLines()) {
            List<LyricLine> splitedLines = new ArrayList<>();

            splitLine(line, splitedLines, width, p);
            // The rebalancing is by word count: 7 combined words give 3 on the first row and 4 on
            // the second.
            if (splitedLines.size() > 1) {
                LyricLine lastSplited1 = splitedLines.remove(splitedLines.size() - 2);
                LyricLine lastSplited2 = splitedLines.remove(splitedLines.size() - 1);
                List<LrcWord> combined = new ArrayList<>();

                combined.addAll(lastSplited1.getWords());
                combined.addAll(lastSplited2.getWords());

                LyricLine reSplited1 = subLyric(combined, 0, combined.size() / 2);
                reSplited1.setIndex(lastSplited1.getIndex());
                LyricLine reSplited2 = subLyric(combined, combined.size() / 2, combined.size());
                reSplited2.setIndex(lastSplited2.getIndex());
                splitedLines.add(reSplited1);
                splitedLines.add(reSplited2);
            }
            ret.addAll(splitedLines);
        }

        // index2 is the row's position in the returned list, which the view uses to locate a
        // line's first row.
        for (int i = 0; i < ret.size(); i++) {
            LyricLine line = ret.get(i);
            line.setIndex2(i);
        }

        return ret;
    }


    /**
     * fitWidthIndex is the last word of the first row. A value of 0 or below keeps the whole line
     * as one row, which happens when the line already fits and when only the first word would fit.
     */
    private void splitLine(LrcLine src, List<LyricLine> dest, int width, Paint paint) {
        int fitWidthIndex = findBreakIndex(src, width, paint);
        if (fitWidthIndex > 0) {
            List<LrcWord> words = (List<LrcWord>) src.getWords();
            LyricLine partialSrc = subLyric(words, 0, fitWidthIndex + 1);
            partialSrc.setIndex(src.getIndex());
            if (partialSrc != null && !TextUtils.isEmpty(partialSrc.getText()) && partialSrc.getWords().size() > 0) {
                dest.add(partialSrc);
            }

            // The remaining words are split recursively with the same width.
            LyricLine remainSrc = subLyric(words, fitWidthIndex + 1, words.size());
            if (remainSrc != null && !TextUtils.isEmpty(remainSrc.getText()) && remainSrc.getWords().size() > 0) {
                remainSrc.setIndex(src.getIndex());
                splitLine(remainSrc, dest, width, paint);
            }
        } else {
            dest.add(new LyricLine(src));
        }
    }


    /**
     * Builds a row from words [from, end) and their joined text; an empty range gives null, and
     * the row's words are a subList view of the given list.
     */
    private LyricLine subLyric(List<LrcWord> words, int from, int end) {
        if (from == end) {
            return null;
        }

        List<LrcWord> partialWords = words.subList(from, end);
        LyricLine l = new LyricLine();
        l.setWords(partialWords);
        StringBuffer sb = new StringBuffer();

        for (int i = 0; i < partialWords.size(); i++) {
            sb.append(partialWords.get(i).getText());
        }

        l.setText(sb.toString());
        return l;
    }

    /**
     * Maps the character limit to a word by adding word lengths until they pass maxIndex + 1, then
     * returning the word before. With words "ab", "cd", "ef" and 4 fitting characters, maxIndex is
     * 3, the sum reaches 6 at word 2, and word 1 is returned, giving rows "abcd" and "ef". When
     * the whole text fits, maxIndex + 1 equals the text length, so word lengths summing to that
     * length do not pass it and -1 is returned.
     */
    private int findBreakIndex(LrcLine src, int width, Paint paint) {
        int maxIndex = findMaxFitIndex(src.getText(), width, paint);
        int cc = 0;

        if (maxIndex > 0) {
            for (int i = 0; i < src.getWords().size(); i++) {
                cc += ((List<LrcWord>) src.getWords()).get(i).getText().length();
                if (cc > maxIndex + 1) {
                    return i - 1;
                }
            }
        }

        return -1;
    }

    /**
     * Returns one less than the number of characters breakText fits, or -1 when none fit.
     */
    private int findMaxFitIndex(final String text,
                                final int maxWidth,
                                final Paint paint) {
        int index = paint.breakText(text, true, maxWidth, null);
        if (index <= 0) {
            return -1;
        }
        int maxFitIndex = index - 1;
        // Measures the text before the last character that fits.
        String sub = text.substring(0, index - 1);
        float width = paint.measureText(sub);

        // When even that shorter prefix reaches the width, the method steps back over Latin
        // letters and hyphens from the last fitting character, so the index lands on another
        // character or at 0.
        if (width < maxWidth) {
            return index - 1;
        } else if (index > 0 && index <= text.length()) {
            char c = text.charAt(index - 1);
            maxFitIndex = index - 1;
            while (isLatinLetter(c) && maxFitIndex > 0) {
                maxFitIndex--;
                c = text.charAt(maxFitIndex);
            }
        } else {
            return -1;
        }

        return maxFitIndex;
    }


    /**
     * Matches a single ASCII letter or a hyphen.
     */
    public static boolean isLatinLetter(char input) {
        return Pattern.matches("[a-zA-Z\\-]", input + "");
    }

    /**
     * 分割歌词
     */
    public static class LyricLine extends LrcLine {
        private int index2 = 0;

        public LyricLine() {
        }

        public LyricLine(LrcLine lrcLine) {
            super();
            this.setIndex(lrcLine.getIndex());
            this.setWords(lrcLine.getWords());
            this.setText(lrcLine.getText());
        }

        public int getIndex2() {
            return index2;
        }

        public void setIndex2(int index2) {
            this.index2 = index2;
        }

    }
}
