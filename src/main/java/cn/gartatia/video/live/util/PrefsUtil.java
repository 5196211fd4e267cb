/*
 * Reads and writes values in the app's default SharedPreferences. The preferences and a single
 * Editor are cached in static fields on first use, and after that the context argument is ignored.
 */
package cn.gartatia.video.live.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class PrefsUtil {
	private static SharedPreferences prefs = null;
	private static SharedPreferences.Editor prefsEditor = null;

	public static long getLong(Context context, String key, long defaultVal) {
		// Any Context works here, since the default preferences file belongs to the application.
		if (null == prefs) {
			prefs = PreferenceManager.getDefaultSharedPreferences(context);
		}
		return prefs.getLong(key, defaultVal);

	}
	
	public static void putLong(Context context, String key, long value) {
		if (null == prefs) {
			prefs = PreferenceManager.getDefaultSharedPreferences(context);
		}
		if (null == prefsEditor) {
			prefsEditor = prefs.edit();
		}
		prefsEditor.putLong(key, value);
		// commit writes synchronously on the calling thread, and its success result is discarded.
		prefsEditor.commit();
	}

	public static boolean getBoolean(Context context, String key,
			boolean defaultVal) {
		if (null == prefs) {
			prefs = PreferenceManager.getDefaultSharedPreferences(context);
		}
		return prefs.getBoolean(key, defaultVal);
	}

	public static boolean hasKey(Context context, String key) {
		if (null == prefs) {
			prefs = PreferenceManager.getDefaultSharedPreferences(context);
		}
		// Tells a stored value apart from the default value that the getters would return.
		return prefs.contains(key);
	}

	public static void putBoolean(Context context, String key, boolean value) {
		if (null == prefs) {
			prefs = PreferenceManager.getDefaultSharedPreferences(context);
		}
		if (null == prefsEditor) {
			prefsEditor = prefs.edit();
		}
		prefsEditor.putBoolean(key, value);
		prefsEditor.commit();
	}

}
