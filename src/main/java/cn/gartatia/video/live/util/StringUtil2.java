/*
 * String helpers for decoding JSON fields, checking names, counting Chinese characters and reading
 * text files.
 */
package cn.gartatia.video.live.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class StringUtil2 {

    public static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    /**
     * Reads the field and URL-decodes it as UTF-8, so "a%20b" and "a+b" both come back as "a b".
     * If decoding throws, the raw text is returned. A null object returns the fallback unchanged.
     */
    public static String optDecodedString(JSONObject jsonObject, String key,
            String fallback) {
        if (jsonObject != null) {
            String tmpStr = "";
            try {
                tmpStr = jsonObject.optString(key, fallback);
                String result = URLDecoder.decode(tmpStr, "UTF-8");
                return result;

            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return tmpStr;
        }
        return fallback;

    }


    public static int countChineseChars(String str) {
        int count = 0;
        // The range covers the common CJK ideograph block. The pattern has no groups, so
        // groupCount is 0 and each match adds exactly one; for example, "ab中文" gives 2.
        Pattern p = Pattern.compile("[\\u4e00-\\u9fa5]");
        Matcher m = p.matcher(str);
        while (m.find()) {
            for (int i = 0; i <= m.groupCount(); i++) {
                count = count + 1;
            }
        }

        return count;
    }

    /**
     * 判断名称是否合法，只支持中文、字母、数字和下划线
     *
     * @param name 需要判断的名称
     * @return true，表示合法，false表示不合法
     */
    public static boolean isValidName(String name) {
        // Trimming first lets " 张三_1 " pass. The anchored "+" rejects an empty name and any inner
        // space or symbol.
        name = name.trim();
        String pattern = "^[a-zA-Z0-9_\u4e00-\u9fa5]+$";
        Pattern p = Pattern.compile(pattern);
        Matcher m = p.matcher(name);
        return m.find();
    }

    /**
     * Each line is followed by '\n', so non-empty text ends in one. A read error returns whatever
     * was gathered up to that point.
     */
    public static String readFileToString(File file) {
        StringBuilder text = new StringBuilder();
        try {
            BufferedReader br = new BufferedReader(new FileReader(file));
            String line;
            while ((line = br.readLine()) != null) {
                text.append(line);
                text.append('\n');
            }
            br.close();
        } catch (IOException e) {
        }
        return text.toString();
    }
}
