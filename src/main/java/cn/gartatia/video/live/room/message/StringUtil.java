/*
 * Measures message length with non-ASCII characters weighted double.
 */
package cn.gartatia.video.live.room.message;

public class StringUtil {

    /** Length of a message in counted units: an ASCII character is 1, any other character 2. */
    public static int getCharacterNum(String content) {
        if (content == null) return 0;
        int num = 0;
        for (int i = 0; i < content.length(); i++) {
            // Counts per UTF-16 char, so a surrogate pair counts 4; "ab中" gives 1 + 1 + 2 = 4.
            num += content.charAt(i) < 0x80 ? 1 : 2;
        }
        return num;
    }
}
