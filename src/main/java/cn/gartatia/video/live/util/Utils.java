/*
 * Collects app-wide helpers: choosing the root folder for saved files, ending the process, gating
 * actions on login, and creating a started location client. The root folder is "kshare" under
 * external storage when that is mounted, else under the app cache directory, and getSavePicPath
 * builds on it.
 */
package cn.gartatia.video.live.util;

import android.content.Context;
import android.os.Environment;
import android.os.Process;

import cn.gartatia.video.live.account.AccountManager;
import cn.gartatia.video.live.app.VideoApplication;
import cn.gartatia.video.live.login.LoginByThirdActivity;
import com.baidu.location.BDLocationListener;

import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.umeng.analytics.MobclickAgent;

public class Utils {
	
	public static String getKshareRootPath() {
		String path;

		// Only the mounted state is checked. Example: with storage mounted the result is the
		// external storage root plus "/kshare"; otherwise it is the cache dir plus "/kshare".
		if (checkSdCard()) {
			path = Environment.getExternalStorageDirectory().getPath()
					+ "/kshare";
		} else {
			path = VideoApplication.getInstance().getCacheDir()
					.getPath()
					+ "/kshare";
		}
		LogUtil2.logDebug("path", "path=" + path);
		return path;
	}
	
	public static boolean checkSdCard() {
		return Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState());
	}
	
	/**
	 * 杀死当前进程
	 * 
	 * @param context
	 */
	public static void killProcess(Context context) {

		// Analytics must be told before killProcess, which ends this process; a null context only
		// skips that step.
		if (context != null) {
			MobclickAgent.onKillProcess(context);
		}
		Process.killProcess(Process.myPid());
		System.exit(0);
	}
	
	/**
	 * Returns true only when the account reports logged in; otherwise it shows a toast, starts
	 * LoginByThirdActivity and returns false, so the caller can stop.
	 */
	public static boolean loginCheckTip(Context c) {
        boolean isLogin = false;
        if (AccountManager.getAccount().isLogin()) {
        	isLogin = true;
        } else {
            Toaster.showLongToast("请先登录！");
            LoginByThirdActivity.start(c);
        }
        return isLogin;
    }
	
	/**
	 * The listener and options are set before start(), so updates go to llistener with address
	 * details requested; the returned client is already running.
	 */
	public static LocationClient creatLocationClient(Context c,BDLocationListener llistener){
		LocationClient mLocationClient = new LocationClient(c);
		mLocationClient.registerLocationListener(llistener);
		LocationClientOption option = new LocationClientOption();
        option.setIsNeedAddress(true);
        mLocationClient.setLocOption (option);
        mLocationClient.start();
        return mLocationClient;
	}

    /**
     * The trailing slash lets callers append a file name directly.
     */
    public static String getSavePicPath() {
        return getKshareRootPath() + "/picture/";
    }
}
