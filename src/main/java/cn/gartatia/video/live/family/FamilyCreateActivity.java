/*
 * Hosts the new-family form. CreateFamilyPresenter handles the inputs and calls back here when a
 * logo is to be chosen. The logo comes from a two-item dialog (gallery or camera) and passes
 * through CameraUtil's result handling. It reaches the presenter only when a later result with
 * request code 4 finds a non-empty file.
 */
package cn.gartatia.video.live.family;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import cn.gartatia.video.live.R;
import cn.gartatia.video.live.camera.utils.CameraUtil;
import cn.gartatia.video.live.family.presenter.CreateFamilyContract;
import cn.gartatia.video.live.family.presenter.CreateFamilyPresenter;
import cn.gartatia.video.live.util.DialogUtil;

import java.io.File;

/**
 * Create-family form; CreateFamilyPresenter owns the inputs, this screen picks and crops the logo
 * the same way FamilySettingActivity does.
 */
public class FamilyCreateActivity extends FragmentActivity implements CreateFamilyContract.CreateFamilyCallback {

    private CreateFamilyPresenter presenter;
    /**
     * Set only when the camera item is chosen, and handed to CameraUtil when that result returns.
     */
    private File cameraFile;
    /**
     * Holds the file CameraUtil returned for the last picked or captured image, until a code 4
     * result delivers it to the presenter.
     */
    private File croppedFile;

    public static void launch(Activity activity) {
        activity.startActivity(new Intent(activity, FamilyCreateActivity.class));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_family_create);
        presenter = new CreateFamilyPresenter(this, this);
    }

    @Override
    public void onBack() {
        finish();
    }

    @Override
    public void onSelectLogo() {
        DialogUtil.showListDialog(this, null, getResources().getStringArray(R.array.alert_upload_face_pic_item1), null, true, new DialogUtil.DialogCallback() {
            @Override
            public void onResult(int which) {
                // Item 0 opens the picker, item 1 starts the camera and remembers its target file,
                // and any other index does nothing.
                if (which == 0) {
                    CameraUtil.pickImage(FamilyCreateActivity.this);
                } else if (which == 1) {
                    cameraFile = CameraUtil.captureImage(FamilyCreateActivity.this);
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results leave both files as they were.
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == 100 || requestCode == 101) {
            File file = CameraUtil.handleActivityResult(requestCode, resultCode, data, cameraFile, this);
            // A null from CameraUtil keeps the previous file rather than clearing it.
            if (file != null) {
                croppedFile = file;
            }
        } else if (requestCode == 4 && croppedFile != null && croppedFile.length() > 0) {
            presenter.setLogo(croppedFile);
        }
    }
}
