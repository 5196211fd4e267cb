/*
 * Turns emoji names and code points into text. The three arrays share their indexes, and
 * emojiCodes is built once from emojiResIds in the static block. codeOf maps a bracketed name to
 * its emoji. The toSpannable methods wrap a code point or an emoji string in a SpannableString
 * without adding any spans.
 */
package cn.gartatia.video.live.emoji;

import android.content.Context;
import android.text.SpannableString;

/**
 * The emoji set. emojiNames, emojiCodes and emojiResIds are index-aligned: a name, the text sent
 * for it and its Unicode code point. The emojis are drawn by the system font, so an emoji in text
 * is just its characters.
 */
public class EmojiManager {

    /**
     * Must keep the same length and order as emojiResIds, because codeOf relies on matching
     * indexes.
     */
    public static final String[] emojiNames = {
            "[微笑]", "[大笑]", "[眨眼]", "[爱心眼]", "[亲亲]", "[吐舌]", "[害羞]", "[酷]",
            "[思考]", "[流泪]", "[大哭]", "[生气]", "[惊讶]", "[睡觉]", "[呕吐]", "[晕]",
            "[赞]", "[鼓掌]", "[握手]", "[OK]", "[爱心]", "[心碎]", "[玫瑰]", "[礼物]",
            "[蛋糕]", "[啤酒]", "[咖啡]", "[太阳]", "[月亮]", "[星星]", "[火]", "[庆祝]"
    };

    public static final int[] emojiResIds = {
            0x1F642, 0x1F604, 0x1F609, 0x1F60D, 0x1F618, 0x1F61B, 0x1F60A, 0x1F60E,
            0x1F914, 0x1F622, 0x1F62D, 0x1F620, 0x1F632, 0x1F634, 0x1F92E, 0x1F635,
            0x1F44D, 0x1F44F, 0x1F91D, 0x1F44C, 0x2764, 0x1F494, 0x1F339, 0x1F381,
            0x1F382, 0x1F37A, 0x2615, 0x2600, 0x1F319, 0x2B50, 0x1F525, 0x1F389
    };

    /**
     * Filled in by the static block below, one entry per code point.
     */
    public static final String[] emojiCodes = new String[emojiResIds.length];

    static {
        for (int i = 0; i < emojiResIds.length; i++) {
            // Character.toChars gives two chars for a code point above 0xFFFF and one for a code
            // point below it, so an entry is one or two UTF-16 units long.
            emojiCodes[i] = new String(Character.toChars(emojiResIds[i]));
        }
    }

    private static EmojiManager instance;

    /**
     * Created on the first call; every later call returns the same object.
     */
    public static synchronized EmojiManager getInstance() {
        if (instance == null) {
            instance = new EmojiManager();
        }
        return instance;
    }

    public CharSequence toSpannable(int emojiResId, Context context) {
        // An invalid code point makes Character.toChars throw IllegalArgumentException.
        return new SpannableString(new String(Character.toChars(emojiResId)));
    }

    public CharSequence toSpannable(String emojiCode, Context context) {
        return new SpannableString(emojiCode);
    }

    public CharSequence getEmojiText(String emojiCode, Context context) {
        return toSpannable(emojiCode, context);
    }

    /** The emoji text of a name in emojiNames, or the name itself when it is none. */
    public String codeOf(String name) {
        // This is a linear search over the names. A null name matches nothing and comes back as
        // null.
        for (int i = 0; i < emojiNames.length; i++) {
            if (emojiNames[i].equals(name)) {
                return emojiCodes[i];
            }
        }
        return name;
    }
}
