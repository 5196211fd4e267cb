/*
 * Parses LRC and lrcx lyric files into a LyricResult of time-sorted LrcLine objects, each carrying
 * word-level timings. parseFile reads the file as UTF-8 lines, and parseLines strips metadata tags
 * and reads a [kuwo header into the unitX/unitY divisors. It hands each timed line to
 * parseTimeTags, which calls parseTimeTag once per bracket and parseTimestamp for the time. For
 * lrcx files parseEnhancedWords takes word timings from inline angle-bracket tags, while for plain
 * LRC splitIntoChars spreads the line's duration over its characters. The fields lrcxFormat,
 * unitX, unitY and kuwoHeader carry state between these calls, so parseFile must run first and set
 * them for each file.
 */
package cn.gartatia.video.live.lrc;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.regex.Pattern;

public class LrcParser {

    /**
     * Accepts only strings made of digits, colons, dots, hyphens and '|' characters, including the
     * empty string, so a bracket such as [ti:...] is rejected as a time.
     */
    public static final Pattern TIME_PATTERN = Pattern.compile("([0-9|\\:|\\.|\\-])*");
    /**
     * True when the current file name ends in lrcx; it picks word parsing from inline tags over
     * even splitting, and the summed rather than fixed last-line duration.
     */
    private boolean lrcxFormat = true;
    /**
     * Divisors read from the [kuwo header: unitX scales word start times and unitY word durations
     * in parseEnhancedWords.
     */
    private int unitX;
    private int unitY;
    /**
     * Set once a [kuwo header line has been parsed; until then each lrcx timed line empties the
     * lines collected before it.
     */
    private boolean kuwoHeader = false;

    /**
     * 解析歌词文件
     *
     * @param filePath 文件路径
     * @return 歌词解析结果
     */
    public LyricResult parseFile(File filePath) {
        LyricResult result = null;
        // Any exception, including a missing file, is printed and turns into a null result.
        try {
            result = parseFile(filePath.getAbsolutePath());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }


    /**
     * 从lrc文件解析歌词
     *
     * @param filePath lrc文件路径
     * @return 解析结果
     */
    public LyricResult parseFile(String filePath) throws IOException {
        String charset = "utf-8";

        // The suffix check resets the shared flag on every call, so a parser reused for an .lrc
        // file after an .lrcx file goes back to plain parsing.
        lrcxFormat = filePath.endsWith("lrcx");
        FileInputStream fileInputStream = new FileInputStream(filePath);
        InputStreamReader inputStreamReader = new InputStreamReader(fileInputStream, charset);
        BufferedReader bufferedReader = new BufferedReader(inputStreamReader, 1024);
        LyricResult result = null;
        try {
            List<String> lrcContent = new ArrayList<>();

            //读取歌词信息
            String data;
            while ((data = bufferedReader.readLine()) != null) {
                if (lrcxFormat) {
                    String[] children = data.split("]\n");
                    for (int i = 0; i < children.length; i++) {
                        lrcContent.add(children[i]);
                    }
                    // Clears the header flag before parseLines runs, so a header seen in an
                    // earlier file does not carry over.
                    kuwoHeader = false;
                } else {
                    lrcContent.add(data);
                }
            }
            //解析歌词
            result = parseLines(lrcContent);

            if (result != null) {
                // The ready flag is true only for lrcx input.
                result.setReady(lrcxFormat);
            }

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Closing in the finally block releases the file even when parsing fails; an
            // IOException from readLine is printed and leaves result null.
            bufferedReader.close();
            inputStreamReader.close();
            fileInputStream.close();
        }

        return result;
    }

    private LyricResult parseLines(List<String> lines) {
        // Returns null for no input lines; a null result also comes back below when no timed line
        // survives.
        if (lines == null || lines.size() <= 0) {
            return null;
        }

        LyricResult result = new LyricResult();

        Collection<LrcLine> lrcLines = new ArrayList<>();

        int lrcLineNum = lines.size();

        try {
            for (int i = 0; i < lrcLineNum; i++) {
                String s = lines.get(i);

                if (s == null || s.length() == 0) {
                    continue;
                }
                // Lines that do not start with a bracket carry no tag and are ignored.
                if (!s.startsWith("[")) {
                    continue;
                }

                boolean isTimeTag = true;
                // Strips leading metadata tags one by one: "[ar:x][00:01.00]hi" becomes
                // "[00:01.00]hi", while a tag such as "[ti:Song]" that ends the line marks it as
                // not timed and the line is skipped.
                while (true) {
                    if (s.startsWith("[ver")
                            || s.startsWith("[ti")
                            || s.startsWith("[ar")
                            || s.startsWith("[al")
                            || s.startsWith("[by")
                            || s.startsWith("[t_time")
                            || s.startsWith("[offset")) {
                        int index = s.indexOf("]");
                        if (index != -1 && index != s.length() - 1) {
                            s = s.substring(index + 1);
                        } else {
                            isTimeTag = false;
                            break;
                        }
                    } else {
                        break;
                    }
                }
                if (!isTimeTag) {
                    continue;
                }
                // Example: "[kuwo:043]" parses octal 043 as 35, giving unitX 3 and unitY 5; the
                // header line itself yields no lyric line.
                if (s.startsWith("[kuwo")) {
                    // octal value: tens digit and units digit are the word time divisors
                    int mask = Integer.valueOf(s.substring(lines.get(i).indexOf(":") + 1,
                            lines.get(i).lastIndexOf("]")), 8);
                    unitX = mask / 10;
                    unitY = mask % 10;
                    kuwoHeader = true;
                    continue;
                }
                if (lrcxFormat) {
                    // Until the kuwo header has been seen, each timed line first empties lrcLines,
                    // so only the last line before the header and the lines after it are kept.
                    if (lrcxFormat && !kuwoHeader) {
                        lrcLines.clear();
                    }
                    String[] children = s.split("\n");
                    for (int j = 0; j < children.length; j++) {
                        Collection<LrcLine> collection = parseTimeTags(children[j]);
                        if (collection != null) {
                            lrcLines.addAll(collection);
                        }
                    }
                } else {
                    // parseTimeTags cannot return null here, because s starts with a bracket.
                    lrcLines.addAll(parseTimeTags(s));
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        if (lrcLines.size() == 0) {
            return null;
        }

        // Insertion sort by time: each line goes before the first kept line whose time is not
        // smaller, so a line whose time equals an earlier one lands ahead of it; times 1000, 3000,
        // 2000 come out as 1000, 2000, 3000.
        ArrayList<LrcLine> allLrcLines = new ArrayList<>();

        for (LrcLine lrcLine : lrcLines) {

            if (allLrcLines.size() == 0) {
                allLrcLines.add(lrcLine);
                continue;
            }

            int index = 0;
            while (allLrcLines.get(index).getTime() < lrcLine.getTime()) {
                index++;

                if (index == allLrcLines.size()) {
                    break;
                }
            }

            allLrcLines.add(index, lrcLine);
        }

        // Each line except the last lasts until the next one starts (lines at 1000 and 2500 ms
        // give the first 1500 ms); the duration must be set before splitIntoChars, which divides
        // it among the characters.
        for (int i = 0; i < allLrcLines.size() - 1; i++) {
            LrcLine line = allLrcLines.get(i);
            long time = allLrcLines.get(i + 1).getTime();
            line.setDuration((int) (time - line.getTime()));
            line.setIndex(i);
            String text = line.getText();
            if (!lrcxFormat) {
                splitIntoChars(text, line);
            }
        }

        LrcLine lastLrcLine = allLrcLines.get(allLrcLines.size() - 1);
        lastLrcLine.setIndex(allLrcLines.size() - 1);
        // The last line has no successor: lrcx sums its word durations as parsed from the tags,
        // since the loop below has not yet rewritten them, while plain LRC uses a fixed 4000 ms.
        if (lrcxFormat) {
            int duration = sumWordDurations(lastLrcLine);
            lastLrcLine.setDuration(duration);
        } else {
            lastLrcLine.setDuration(4000);
            String text = lastLrcLine.getText();
            splitIntoChars(text, lastLrcLine);
        }

        long endTime = lastLrcLine.getTime();

        // Total length is the last line's start plus its duration, e.g. 180000 + 4000 = 184000 ms.
        int duration = (int) (endTime + lastLrcLine.getDuration());
        result.setDuration(duration);
        result.setLines(allLrcLines);

        // Rewrites each word's duration as the gap to the next word's start, and the last word of
        // a line keeps its earlier duration; the cast relies on words being the ArrayList built by
        // splitIntoChars or parseEnhancedWords.
        for (int i = 0; i < allLrcLines.size(); i++) {
            LrcLine line = allLrcLines.get(i);
            Collection<LrcWord> words = line.getWords();
            List<LrcWord> wList = (List<LrcWord>) words;
            for (int j = 0; j < wList.size(); j++) {
                LrcWord w = wList.get(j);
                if (j + 1 != wList.size()) {
                    LrcWord w2 = wList.get(j + 1);
                    w.setDuration((int) (w2.getStartTime() - w.getStartTime()));
                }
            }
        }

        return result;
    }

    private int sumWordDurations(LrcLine line) {
        int duration = 0;
        Collection<LrcWord> words = line.getWords();
        for (LrcWord word : words) {
            duration += word.getDuration();
        }
        return duration;
    }

    /**
     * Example: "[00:01.00][00:05.00]hello" has two brackets, so the loop below calls parseTimeTag
     * once per tag and yields two lines at 1000 and 5000 ms that both carry "hello".
     */
    private Collection<LrcLine> parseTimeTags(String line) {
        int start = line.indexOf("[");
        int end = line.lastIndexOf("[");
        if (start == -1) {
            // without time-tag
            return null;
        }

        Collection<LrcLine> lrcLines = new ArrayList<LrcLine>();
        if (start == end) {
            // single time
            try {
                LrcLine single = parseTimeTag(line, start + 1, line.indexOf("]"));
                // Lines with empty text are dropped, and a parse exception is printed, returning
                // the collection as built so far.
                if (single != null && !isEmpty(single.getText())) {
                    lrcLines.add(single);
                }
            } catch (Exception e) {
                System.out.println("lyrics invalid, parse failed");
                e.printStackTrace();
            }
            return lrcLines;
        } else {
            // multiple time tags
            try {
                // Visits every '[' up to the last one, pairing each with the next ']' after it.
                while (start != -1 && start <= end) {
                    LrcLine lrcLine = parseTimeTag(line, start + 1, line.indexOf("]", start));
                    if (lrcLine != null && !isEmpty(lrcLine.getText())) {
                        lrcLines.add(lrcLine);
                    }
                    // find next
                    start = line.indexOf("[", start + 1);
                }
            } catch (Exception e) {
                System.out.println("lyrics invalid, parse failed");
                e.printStackTrace();
            }
            return lrcLines;
        }
    }

    /**
     * start and end enclose the time text between '[' and ']'; the method returns null when they
     * are out of order or past the line, when the time fails TIME_PATTERN, or when no text follows
     * the tags.
     */
    private LrcLine parseTimeTag(String line, int start, int end) {
        if (start < 0 || end < 0 || end < start || end >= line.length()) {
            // invalid data
            return null;
        }
        String time = line.substring(start, end);
        if (!(TIME_PATTERN.matcher(time).matches())) {
            // illegal time expression
            return null;
        }
        LrcLine lrcLine = new LrcLine();
        Long timestamp = parseTimestamp(time);
        lrcLine.setTime(timestamp);

        String text = null;
        int innerStart;
        // Walks past adjacent tags to find the text: a '[' right after the current ']', or one
        // separated from it only by blanks, moves end to the next ']'; a non-blank gap before a
        // '[' becomes the text; with no further '[' everything after the last ']' is the text.
        do {
            innerStart = line.indexOf("[", end);
            if (innerStart == -1) {
                // rest is text
                text = line.substring(end + 1);
            } else if (innerStart == end + 1) {
                // next time
                end = line.indexOf("]", innerStart);
            } else {
                String temp = line.substring(end + 1, innerStart);
                if (temp.trim().length() != 0) {
                    // rest is text
                    text = temp;
                    break;
                } else {
                    // next time
                    end = line.indexOf("]", innerStart);
                }
            }
        } while (innerStart != -1 && end != -1);

        // lrcx text goes through parseEnhancedWords, which sets the text itself; if the text holds
        // no '<' tag, it stays empty and parseTimeTags drops the line.
        if (text != null) {
            if (lrcxFormat) {
                parseEnhancedWords(text, lrcLine);
            } else {
                lrcLine.setText(text);
            }
            return lrcLine;
        }
        return null;
    }

    /**
     * Example: "<1000,400>Hel<1400,300>lo" gives the words "Hel" and "lo", and the line text
     * becomes "Hello" once the tags are removed with replace, which removes every identical copy
     * of a tag.
     */
    private void parseEnhancedWords(String text, LrcLine line) {
        int start = text.indexOf("<");
        int end = text.lastIndexOf("<");
        if (start == -1) {
            return;
        }

        List<LrcWord> words = new ArrayList<>();
        line.setWords(words);

        int index = start;
        int wordIndex = 0;

        String lineText = text;

        try {
            // Visits every '<' up to the last one; each tag's numbers sit between '<', ',' and
            // '>'.
            while (index != -1 && index <= end) {
                int close = text.indexOf(">", index);
                int split = text.indexOf(",", index);
                String tag = text.substring(index, close + 1);
                lineText = lineText.replace(tag, "");
                int startTime = 0;
                int duration = 0;
                try {
                    startTime = Integer.valueOf(text.substring(index + 1, split));
                    duration = Integer.valueOf(text.substring(split + 1, close));
                } catch (Exception e) {
                    e.printStackTrace();
                    break;
                }
                // With unitX 3 and unitY 5, the tag <1000,400> gives start (1000+400)/6 = 233 and
                // duration (1000-400)/10 = 60, both by integer division.
                int wordStart = (startTime + duration) / (unitX * 2);
                int wordDuration = (startTime - duration) / (unitY * 2);

                LrcWord word = new LrcWord();
                word.setStartTime((long) wordStart);
                word.setDuration(wordDuration);
                // Word text runs from this tag's '>' to the next '<', or to the end of the text.
                index = text.indexOf("<", close);
                StringBuffer content = new StringBuffer();
                if (index != -1) {
                    content.append(text.substring(close + 1, index));
                } else {
                    content.append(text.substring(close + 1));
                }
                word.setText(content.toString());
                word.setIndex(words.size());
                words.add(word);
                wordIndex++;
            }
            line.setText(lineText);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Spreads the line's duration evenly over its characters, keeping runs of ASCII letters and
     * hyphens together as one word.
     */
    private void splitIntoChars(String text, LrcLine line) {
        if (isEmpty(text)) {
            return;
        }

        List<LrcWord> words = new ArrayList<>();
        line.setWords(words);
        int size = text.length();
        // Integer share per character; e.g. "Hi you" lasting 600 ms gives 100 ms per character.
        int duration = line.getDuration() / size;
        int length;
        try {
            char[] charText = text.toCharArray();
            // Each step advances by length, and a letter run also takes one following whitespace
            // character, so "Hi you" becomes "Hi " at 0 for 300 ms and "you" at 300 for 300 ms;
            // start times count from the line's start, and any other character forms a word by
            // itself.
            for (int i = 0; i < charText.length; i += (length - 1) + 1) {
                length = 1;
                if (isWordChar(charText[i])) {
                    int j = i + 1;
                    while (j < charText.length) {
                        if (isWordChar(charText[j])) {
                            j++;
                            length++;
                        } else {
                            if (Character.isSpace(charText[j])) {
                                length++;
                            }
                            break;
                        }
                    }
                }

                // Keeps the substring below within the text.
                if (i + length > text.length()) {
                    length = 1;
                }
                LrcWord word = new LrcWord();
                word.setStartTime((long) (duration * i));
                word.setDuration(duration * length);
                word.setText(text.substring(i, i + length));
                word.setIndex(words.size());
                words.add(word);
            }

            if (words.size() > 0) {
                LrcWord word = words.get(words.size() - 1);
            }

            line.setText(text);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 转换时间标签为具体的时间毫秒数
     *
     * @param timeString 待解析的时间 [mm:ss.xx]/[mm:ss]
     * @return 时间毫秒
     */
    private long parseTimestamp(String timeString) {
        int postfix = 0;
        int second = 0;
        int minute = 0;
        int milli = 0;
        try {
            // Example: "03:20.77" gives minute 3, second 20 and milli 770, so the result is 200 *
            // 1000 + 770 = 200770.
            int index = timeString.indexOf(":");
            if (index != -1) {
                minute = Integer.parseInt(timeString.substring(0, index));
                int dotIndex = timeString.indexOf(".");
                if (dotIndex != -1) {
                    // [03:20.77]
                    String temp = timeString.substring(dotIndex + 1);
                    // One, two or three fraction digits are read as tenths, hundredths or
                    // milliseconds; any other length counts as zero.
                    switch (temp.length()) {
                        case 3:
                            milli = Integer.parseInt(temp.substring(0, 3));
                            break;
                        case 2:
                            milli = Integer.parseInt(temp.substring(0, 2)) * 10;
                            break;
                        case 1:
                            milli = Integer.parseInt(temp.substring(0, 1)) * 100;
                            break;
                        default:
                            milli = 0;
                            break;
                    }
                    second = Integer.parseInt(timeString.substring(index + 1, dotIndex));
                } else {
                    // [03:20]
                    second = Integer.parseInt(timeString.substring(index + 1));
                    milli = 0;
                }
            } else {
                // Without a colon the time is 0.
                minute = 0;
                milli = 0;
            }
        } catch (NumberFormatException e) {
            // A NumberFormatException is printed, and the parts parsed before it are still used;
            // minute and milli are parsed before second.
            e.printStackTrace();
        }
        postfix = second + minute * 60;
        return postfix * 1000 + milli;
    }

    public static boolean isEmpty(CharSequence str) {
        if (str == null || str.length() == 0)
            return true;
        else
            return false;
    }

    public static boolean isWordChar(char c) {
        // Matches a single ASCII letter or hyphen; splitIntoChars uses it to group letters into
        // words.
        String regex = "[a-zA-Z\\-]";
        String source = "" + c;
        return Pattern.matches(regex, source);
    }
}
