/*
 * Shared app helpers that pick the on-device cache folder, gate actions behind login, and start
 * location updates. The cache path prefers external storage and falls back to the app's private
 * cache directory, and both end in a "kshare" folder.
 */
package cn.gartatia.video.live.util;

import android.content.Context;
import android.os.Environment;

import cn.gartatia.video.live.account.AccountManager;
import cn.gartatia.video.live.app.VideoApplication;
import cn.gartatia.video.live.login.LoginByThirdActivity;
import cn.gartatia.video.live.room.LiveRoomActivity;

import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

public class AppHelper {
	
	/**
	 * Returns only the path string. No folder is created here, so code that writes files must
	 * create it first.
	 */
	public static String getCachePath() {
		String path;
		if (isExternalStorageMounted()) {
			path = Environment.getExternalStorageDirectory().getPath() + "/kshare";
		} else {
			path = VideoApplication.getInstance().getCacheDir().getPath() + "/kshare";
		}
		
		LogUtil2.logDebug("path","path="+path);
		
		return path;
	}

    // 获取照片保存路径 .../kshare/picture/
    public static String getPicturePath() {
        return AppHelper.getCachePath() + "/picture" + "/";
    }

	public static boolean isExternalStorageMounted() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * When the user is not logged in, shows a centered toast, opens the third-party login screen
	 * and returns false so the caller can stop its action.
	 */
	public static boolean checkLogin(Context context) {
		if (AccountManager.getAccount().isLogin()) {
			return true;
		}
		ToastUtil.showCenteredLongToast("请先登录！");
        LoginByThirdActivity.start(context);
		return false;
	}
	
	 /**
     * 开启定位
     * 
     */
    public static LocationClient startLocation(Context context, LiveRoomActivity.LocationReceiver receiver) {
        // Registers the receiver, asks for address details, starts the client and returns it; no
        // reference to the client is kept here.
        LocationClient mLocationClient = new LocationClient(context);
        mLocationClient.registerLocationListener(receiver);

        LocationClientOption option = new LocationClientOption();
        option.setIsNeedAddress(true);
        mLocationClient.setLocOption(option);
        mLocationClient.start();

        return mLocationClient;
    }

}
