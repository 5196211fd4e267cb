/*
 * Hosts a user's profile page and handles its image upload flow. Either static starter puts the
 * User into the intent, and onCreate builds a ZoneFragment from it inside a container created in
 * code. The avatar picker offers gallery or camera. The picked or captured file is processed in
 * onActivityResult under request codes 100 and 101, then uploaded when code 4 returns OK. On a
 * successful upload the fragment is refreshed. A denied camera permission leads to a dialog that
 * opens the app's system settings page.
 */
package cn.gartatia.video.live.zone;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.gartatia.video.live.R;
import cn.gartatia.video.live.account.AccountManager;
import cn.gartatia.video.live.app.VideoApplication;
import cn.gartatia.video.live.camera.utils.CameraUtil;
import cn.gartatia.video.live.permission.PermissionChecker;
import cn.gartatia.video.live.login.SimpleRequestListener;
import cn.gartatia.video.live.model.BaseResponseResult;
import cn.gartatia.video.live.model.User;
import cn.gartatia.video.live.util.AnalyticsUtil;
import cn.gartatia.video.live.util.DialogUtil;
import cn.gartatia.video.live.util.ToastHelper;
import cn.gartatia.video.live.util.ToastUtil;
import cn.gartatia.video.live.util.UiUtil;

import java.io.File;

public class ZoneActivity extends FragmentActivity {

    /**
     * Public class name, available to other code as a tag or identifier for this screen.
     */
    public final static String CLASS_NAME = ZoneActivity.class.getName();

    /**
     * Target file for a camera capture, kept between launching the camera and handling its result.
     */
    private File cameraFile;
    /**
     * Last prepared image; it survives between result callbacks until request code 4 uploads it.
     */
    private File imageFile;

    private boolean isFromChat = false;
    /**
     * Does nothing for a null user, because onCreate needs the "user" extra.
     */
    public static void start(Context context, User user) {
        if (user != null) {
            Intent intent = new Intent(context, ZoneActivity.class);
            intent.putExtra("user", user);
            context.startActivity(intent);
        }
    }
    /**
     * Same as start, plus a flag the fragment uses to finish instead of opening a second chat
     * screen.
     */
    public static void startFromChat(Context context, User user, boolean isSiXinUserChatActiity) {
        if (user != null) {
            Intent intent = new Intent(context, ZoneActivity.class);
            intent.putExtra("user", user);
            intent.putExtra("isSiXinUserChatActiity", isSiXinUserChatActiity);
            context.startActivity(intent);
        }
    }

    ZoneFragment zoneFragment = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The fragment is built again from the intent on every create; its saved state is not
        // restored, as ZoneFragment keeps its user only in fields.
        super.onCreate(null);

        FrameLayout frameLayout = new FrameLayout(this);
        // Id 1 must match the container id passed to replaceFragment below.
        frameLayout.setId(1);
        setContentView(frameLayout, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // Requires intent extras; both starters always supply them, so launching this activity any
        // other way with no extras fails here.
        User user = (User) this.getIntent().getExtras().getSerializable("user");

        // The flag is read as a Serializable because putExtra boxed it; when start() was used the
        // key is absent and isFromChat stays false.
        if(this.getIntent().getExtras().getSerializable("isSiXinUserChatActiity")!=null){
            isFromChat = (Boolean)this.getIntent().getExtras().getSerializable("isSiXinUserChatActiity");
        }

        zoneFragment = new ZoneFragment(user, isFromChat);
        UiUtil.replaceFragment(this, zoneFragment, 1);
    }

    /**
     * Index 0 opens the gallery. Index 1 opens the camera only if the permission check passes, and
     * only then is cameraFile replaced.
     */
    public void showAvatarPicker() {
        DialogUtil.showListDialog(this, null,
                getResources().getStringArray(R.array.alert_upload_face_pic_item1),
                null, true, new DialogUtil.DialogCallback() {

                    @Override
                    public void onResult(int index) {
                        switch (index) {
                            case 0:
                                CameraUtil.pickImage(ZoneActivity.this);
                                break;
                            case 1:
                                if (PermissionChecker.checkCameraPermission(ZoneActivity.this)) {
                                    cameraFile = CameraUtil.captureImage(ZoneActivity.this);
                                }
                                break;
                        }
                    }
                });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Any single denied entry clears the flag; an empty result array leaves it true, so no
        // dialog is shown.
        boolean isAllGranted = true;
        for (int i : grantResults) {
            if (i == PackageManager.PERMISSION_DENIED) {
                isAllGranted = false;
            }
        }

        switch (requestCode) {
            // camera permission request
            case 1123:
                if (!isAllGranted) {
                    showPermissionDialog("相机");
                }
                break;
        }
    }

    private void showPermissionDialog(String needPermission) {
        View rootView = View.inflate(this, R.layout.dialog_permission_tip, null);

        // The custom view is set on the window after show(), so it replaces the content the
        // AlertDialog installs when it is first shown.
        final Dialog dialog = new AlertDialog.Builder(this).create();
        dialog.show();

        dialog.getWindow().setContentView(rootView);
        ((TextView) rootView.findViewById(R.id.tv_tip_content)).setText(getString(R.string.tip_permission_media, needPermission));

        rootView.findViewById(R.id.tv_bind).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens this app's details page in system settings so the user can grant the
                // permission there, then closes the tip.
                Uri packageURI = Uri.parse("package:" + VideoApplication.getAppPackageName());
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
                startActivity(intent);
                dialog.dismiss();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled or failed results are ignored for all request codes.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 100:
                case 101:
                    // Passes cameraFile, which is null if the camera was never launched; a null
                    // return keeps the previously prepared image.
                    File handledImage = CameraUtil.handleActivityResult(requestCode, resultCode, data, cameraFile, this);
                    if (handledImage != null) {
                        imageFile = handledImage;
                    }
                    break;
                case 4:
                    // upload the image prepared from the camera or gallery result
                    if (imageFile != null && imageFile.length() > 0 && resultCode == RESULT_OK) {
                        uploadImage(imageFile);
                    }
                    break;
            }
        }
    }

    private void uploadImage(File file) {
        // The listener is set on the shared account object just before each upload, so it replaces
        // any listener another screen left there.
        AccountManager.getAccount().setListener(new UploadImageListener());
        AccountManager.getAccount().upLoadImage(file, null);
    }

    /**
     * The server marks success with error "0"; any other code shows the server's message and
     * leaves the page as it is.
     */
    private class UploadImageListener extends SimpleRequestListener {
        @Override
        public void onResponse(Object result) {
            BaseResponseResult imageResult = (BaseResponseResult) result;
            if (!"0".equalsIgnoreCase(imageResult.error)) {
                ToastUtil.showReusableToast(ZoneActivity.this,imageResult.errmsg);
            } else {
                ToastHelper.showToast(ZoneActivity.this, "上传成功");
                AnalyticsUtil.onEvent(ZoneActivity.this, "addimage");
                // zoneFragment is created in onCreate.
                zoneFragment.refresh();
            }
        }
    }
}
