/*
 * Thin wrappers over Android's Log that write only while the static debugEnabled flag is true, and
 * that flag starts false. Each gated call also passes its tag and message to logToFile.
 */
package cn.gartatia.video.live.util;

import android.util.Log;

public class LogUtil2 {


    public static boolean debugEnabled = false;
    public static boolean verboseEnabled = false;

    public static void logDebug(String tag, String msg) {
        if (debugEnabled) {
            Log.d(tag, msg);
            logToFile(tag, msg);
        }
    }

    public static void logError(String tag, String msg) {
        if (debugEnabled) {
            Log.e(tag, msg);
            logToFile(tag, msg);
        }
    }


    /**
     * Unlike the other methods, this one ignores debugEnabled and always writes the error together
     * with its stack trace.
     */
    public static void logErrorWithThrowable(String tag,String info,Throwable tr) {
            Log.e(tag,info,tr);
    }

    public static void logInfo(String tag, String msg) {
        if (debugEnabled) {
            Log.i(tag, msg);
            logToFile(tag, msg);
        }
    }


    public static void logDebugWithThrowable(String tag, String info, Throwable excp) {
        if (debugEnabled) {
            Log.d(tag, info, excp);
            logToFile(tag, info);
        }
    }

    public static void logToFile(String tag, String msg) {
    }
}
