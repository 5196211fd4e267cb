/*
 * Settings screen for one family, passed in as the "family" extra. A FamilyDetailPresenter is
 * rebuilt on every resume, and its logo click opens a dialog to pick or capture a photo.
 * CameraUtil turns results for request codes 100 and 101 into a file, and an OK result for request
 * code 4 uploads that file through the presenter.
 */
package cn.gartatia.video.live.family;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import cn.gartatia.video.live.R;
import cn.gartatia.video.live.camera.utils.CameraUtil;
import cn.gartatia.video.live.family.presenter.FamilyDetailContract;
import cn.gartatia.video.live.family.presenter.FamilyDetailPresenter;
import cn.gartatia.video.live.model.Family;
import cn.gartatia.video.live.util.DialogUtil;

import java.io.File;

public class FamilySettingActivity extends FragmentActivity implements FamilyDetailContract.DetailCallback {

    /**
     * File the camera writes to, handed back to CameraUtil.handleActivityResult.
     */
    private File cameraFile;
    /**
     * Last file produced by CameraUtil.handleActivityResult; it is uploaded when request code 4
     * returns OK.
     */
    private File uploadedFile;
    private FamilyDetailPresenter presenter;
    private Family family;

    public static void launch(Context context, Family family) {
        Intent intent = new Intent(context, FamilySettingActivity.class);
        intent.putExtra("family", family);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_family_setting);
        family = (Family) getIntent().getExtras().getSerializable("family");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Built in onResume, so a new presenter replaces the old one each time the screen returns,
        // including after the photo screens close.
        initPresenter();
    }

    private void initPresenter() {
        presenter = new FamilyDetailPresenter(this, this, family);
    }

    @Override
    public void onBack() {
        finish();
    }

    @Override
    public void onLogoClick() {
        showPhotoSourceDialog();
    }

    private void showPhotoSourceDialog() {
        DialogUtil.DialogCallback callback = new DialogUtil.DialogCallback() {

            @Override
            public void onResult(int which) {
                // Dialog index 0 opens the gallery picker, and 1 opens the camera and keeps its
                // output file in cameraFile.
                switch (which) {
                    case 0:
                        CameraUtil.pickImage(FamilySettingActivity.this);
                        break;
                    case 1:
                        cameraFile = CameraUtil.captureImage(FamilySettingActivity.this);
                        break;
                    default:
                        break;
                }
            }
        };
        DialogUtil.showListDialog(this, null, getResources().getStringArray(R.array.alert_upload_face_pic_item1), null, true, callback);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 4:
                    if (uploadedFile != null && uploadedFile.length() > 0 && resultCode == RESULT_OK) {
                        uploadFace(uploadedFile);
                    }
                    break;
                case 100:
                case 101:
                    File file = CameraUtil.handleActivityResult(requestCode, resultCode, data, cameraFile, this);
                    // A null result leaves uploadedFile at its previous value.
                    if (file != null) {
                        uploadedFile = file;
                    }
                    break;
                default:
                    break;
            }

        }
    }

    /**
     * Android delivers onActivityResult before onResume, so this uses the presenter built at the
     * previous resume.
     */
    private void uploadFace(File fileToUpload) {
        presenter.uploadLogo(fileToUpload);
    }
}
