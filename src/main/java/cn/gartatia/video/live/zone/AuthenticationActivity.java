/*
 * Lets the user fill one of two photo slots of an AuthenticationView with a picture from the
 * gallery or the camera. The view calls onPhotoClick with a slot number, which is stored before a
 * two-item picker opens. Result codes 100 and 101 go through CameraUtil and keep the returned
 * file, and a later code 4 hands that file to the stored slot.
 */
package cn.gartatia.video.live.zone;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import cn.gartatia.video.live.R;
import cn.gartatia.video.live.camera.utils.CameraUtil;
import cn.gartatia.video.live.util.DialogUtil;
import cn.gartatia.video.live.zone.authentication.AuthCallbacks;
import cn.gartatia.video.live.zone.authentication.AuthenticationView;

import java.io.File;

public class AuthenticationActivity extends FragmentActivity implements AuthCallbacks.AuthListener {

	/** Which photo slot the picked picture fills: 1 or 2 */
	private int uploadType;
	/**
	 * Holds the last file returned by CameraUtil until the code 4 result uploads it.
	 */
	private File pictureFile;
	/**
	 * Set when capture starts and passed back to CameraUtil.handleActivityResult with the result.
	 */
	private File cameraFile;
	private AuthenticationView uploader;

	public static void start(Context context) {
		Intent starter = new Intent(context, AuthenticationActivity.class);
		context.startActivity(starter);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_authentication);

		initUploader();
	}

	private void initUploader() {
		uploader = new AuthenticationView(this, this);
	}

	@Override
	public void onBack() {
		finish();
	}

	@Override
	public void onPhotoClick(int type) {
		this.uploadType = type;
		showPicker();
	}

	// ****************************************************************************************
	// ************************************* for takePhoto ************************************
	// ****************************************************************************************
	private void showPicker() {
		DialogUtil.showListDialog(AuthenticationActivity.this, null,
				getResources().getStringArray(R.array.alert_upload_face_pic_item1),
				null, true,
				new DialogUtil.DialogCallback() {

					@Override
					public void onResult(int which) {
						switch ( which ) {
							case 0:
								CameraUtil.pickImage(AuthenticationActivity.this);
								break;

							case 1:
								cameraFile = CameraUtil
										.captureImage(AuthenticationActivity.this);
								break;
						}
					}

				});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);

		// Cancelled or failed results stop here and leave earlier files as they were.
		if ( resultCode != RESULT_OK ) {
			return;
		}
		switch ( requestCode ) {
			case 100:
			case 101:
				File camerFile = CameraUtil.handleActivityResult(requestCode, resultCode, intent,
						cameraFile, this);
				// A null result keeps the previous pictureFile rather than clearing it.
				if ( camerFile != null ) {
					pictureFile = camerFile;
				}
				break;
			case 4:
				// A missing or zero-length file is skipped, so a slot is only filled with a
				// non-empty picture.
				if ( pictureFile != null && pictureFile.length() > 0 && resultCode == RESULT_OK ) {
					upload(pictureFile);
				}
				break;
		}
	}

	private void upload(File picFile) {
		// Any type other than 1 or 2 changes neither slot; the slot not being filled gets null.
		if ( uploadType == 1 ) {
			uploader.setPhotos(picFile, null);
		} else if ( uploadType == 2 ) {
			uploader.setPhotos(null, picFile);
		}
	}

}
