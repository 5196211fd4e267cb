/*
 * Checks through ConnectivityManager whether the active network is a mobile one.
 */
package cn.gartatia.video.live.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtil {

	public static int connectionType = 1;

	public static NetworkInfo getActiveNetworkInfo2(Context context) {
		ConnectivityManager connectivity = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Returns null when no network is active.
		return connectivity.getActiveNetworkInfo();
	}

	public static boolean isMobileNetwork(Context c) {
		boolean result = false;
		NetworkInfo info = getActiveNetworkInfo2(c);
		if (info != null && info.isAvailable()) {
			// Type 0 is ConnectivityManager.TYPE_MOBILE. Wi-Fi and other types give false, and so
			// does having no network, which is logged.
			if (info.getType() == 0) {
				result = true;
			}
		} else {
			LogUtil2.logDebug("NetApnChangeReceiver",
					"has no Connectivity--not is available");
		}
		return result;
	}
}
