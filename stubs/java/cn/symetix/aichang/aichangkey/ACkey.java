// Stand-in for cn.symetix.aichang.aichangkey.ACkey (not served): it hides strings; here every method passes its input through unchanged.
package cn.symetix.aichang.aichangkey;

import android.net.Uri;

public class ACkey {
    public static String encode(String s) { return s; }

    public static String decode(String s) { return s; }

    public static String decodestr(String s) { return s; }

    public static String httpencode(Uri uri) { return uri.toString(); }
}
