/*
 * Runtime permission checks for an activity: each method asks ContextCompat whether the needed
 * permissions are granted and returns true when all are. Otherwise it requests only the missing
 * ones and returns false. The request is asynchronous, so a false result means the caller must
 * wait for the activity's permission result callback, matched by the request code, and try again.
 */
package cn.gartatia.video.live.permission;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

public class PermissionChecker {
	/**
	 * 权限检查
	 * @param activity
	 * @return true:满足权限可以执行成功,false:正在请求权限
	 */
	public static boolean checkCameraAndAudioPermission(Activity activity) {

		boolean cameraPer = false;
		int cameraPermission = ContextCompat.checkSelfPermission(activity,
				Manifest.permission.CAMERA);
		// Any result other than PERMISSION_GRANTED, including unexpected values, counts as not
		// granted.
		switch (cameraPermission) {
			case PackageManager.PERMISSION_GRANTED:
				cameraPer = true;
				break;
			case PackageManager.PERMISSION_DENIED:
				cameraPer = false;
				break;
			default:
				cameraPer = false;
				break;
		}

		boolean record = false;
		int recordPermission = ContextCompat.checkSelfPermission(activity,
				Manifest.permission.RECORD_AUDIO);
		switch (recordPermission) {
			case PackageManager.PERMISSION_GRANTED:
				record = true;
				break;
			case PackageManager.PERMISSION_DENIED:
				record = false;
				break;
			default:
				record = false;
				break;
		}

		if (!record || !cameraPer) {
			String[] permissions = null;
			// When both are missing they go into one request, with audio listed first; otherwise
			// the array holds only the single missing permission.
			if (!cameraPer && !record) {
				permissions = new String[]{
						Manifest.permission.RECORD_AUDIO,
						Manifest.permission.CAMERA
				};
			} else if (!cameraPer) {
				permissions = new String[]{
						Manifest.permission.CAMERA
				};
			} else if (!record) {
				permissions = new String[]{
						Manifest.permission.RECORD_AUDIO
				};
			}
			if (permissions != null) {
				// Request code 1120 is what the activity's onRequestPermissionsResult receives to
				// recognise this camera and audio request.
				ActivityCompat.requestPermissions(activity, permissions, 1120);
			}
			// Returns false even though the dialog may still grant everything, because the answer
			// arrives later.
			return false;
		}
		return true;
	}


	public static boolean checkCameraPermission(Activity activity) {

		boolean cameraPer = false;
		int cameraPermission = ContextCompat.checkSelfPermission(activity,
				Manifest.permission.CAMERA);
		switch (cameraPermission) {
			case PackageManager.PERMISSION_GRANTED:
				cameraPer = true;
				break;
			case PackageManager.PERMISSION_DENIED:
				cameraPer = false;
				break;
			default:
				cameraPer = false;
				break;
		}
		if (!cameraPer) {
			String[] permissions = null;
			if (!cameraPer) {
				permissions = new String[]{
						Manifest.permission.CAMERA
				};
			}
			if (permissions != null) {
				// Code 1123 marks the camera-only request, separate from the combined one.
				ActivityCompat.requestPermissions(activity, permissions, 1123);
			}
			return false;
		}
		return true;
	}

	public static boolean checkLocationPermission(Activity activity) {

		boolean coarse = false;
		int coarseLocation = ContextCompat.checkSelfPermission(activity,
				Manifest.permission.ACCESS_COARSE_LOCATION);
		switch (coarseLocation) {
			case PackageManager.PERMISSION_GRANTED:
				coarse = true;
				break;
			case PackageManager.PERMISSION_DENIED:
				coarse = false;
				break;
			default:
				coarse = false;
				break;
		}

		boolean fine = false;
		int fineLocation = ContextCompat.checkSelfPermission(activity,
				Manifest.permission.ACCESS_FINE_LOCATION);
		switch (fineLocation) {
			case PackageManager.PERMISSION_GRANTED:
				fine = true;
				break;
			case PackageManager.PERMISSION_DENIED:
				fine = false;
				break;
			default:
				fine = false;
				break;
		}

		// Both coarse and fine location are required; having only one still triggers a request for
		// the other.
		if (!fine || !coarse) {
			String[] permissions = null;
			if (!fine && !coarse) {
				permissions = new String[]{
						Manifest.permission.ACCESS_COARSE_LOCATION,
						Manifest.permission.ACCESS_FINE_LOCATION
				};
			} else if (!fine) {
				permissions = new String[]{
						Manifest.permission.ACCESS_FINE_LOCATION
				};
			} else if (!coarse) {
				permissions = new String[]{
						Manifest.permission.ACCESS_COARSE_LOCATION
				};
			}
			if (permissions != null) {
				// Code 1121 marks the location request in the result callback.
				ActivityCompat.requestPermissions(activity, permissions, 1121);
			}
			return false;
		}
		return true;
	}
}
