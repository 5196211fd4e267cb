/*
 * Starts the system camera, gallery picker and crop activities from an Activity or a support
 * Fragment, and routes their results. captureImage and cropImage return the file the other app
 * will write to, so the caller must keep the captured file and pass it back to
 * handleActivityResult. A result with request code 100 (capture) or 101 (pick) becomes a square
 * crop request with code 4, and the crop output file is returned to the caller.
 */
package cn.gartatia.video.live.camera.utils;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Debug;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;

import cn.gartatia.video.live.util.AppHelper;
import cn.gartatia.video.live.util.LogUtil2;

import java.io.File;

public class CameraUtil {

    /**
     * 拍照获取图片
     *
     * @param object
     */
    public static File captureImage(Object object) {

        /**
         * 可用内存不足2MB时不启动拍照
         */
        if (!(Runtime.getRuntime().maxMemory() / (1024 * 1024) - Debug.getNativeHeapAllocatedSize() / (1024 * 1024) >= 2)) {
            // The check uses whole megabytes. Example: a 256 MB max heap with 255.5 MB of native
            // heap allocated gives 256 - 255 = 1, which is below 2, so nothing starts and null is
            // returned.
            return null;
        }

        File file = null;
        Intent intent;
        intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // 保存原始图片
        file = new File(AppHelper.getCachePath(), "camera.jpg");
        // The fixed camera.jpg is deleted first, so a stale earlier capture cannot pass the
        // non-empty check in handleActivityResult.
        if (file.exists()) {
            file.delete();
        }
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
        try {
            // If object is neither an Activity nor a Fragment, nothing starts but the file is
            // still returned; an exception while launching returns null.
            if (object instanceof Activity) {
                ((Activity) object).startActivityForResult(intent, 100);
            } else if (object instanceof Fragment) {
                ((Fragment) object).startActivityForResult(intent, 100);
            }
        } catch (Exception e) {
            return null;
        }
        return file;
    }

    /**
     * 从相册选择图片
     *
     * @param object
     */
    public static void pickImage(Object object) {
        try {
            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            if (object instanceof Activity) {
                ((Activity) object).startActivityForResult(intent, 101);
            } else if (object instanceof Fragment) {
                ((Fragment) object).startActivityForResult(intent, 101);
            }
        } catch (Exception e) {

        }
    }

    /**
     * 裁切图片
     *
     * @param object
     * @param uri
     * @return 裁切结果文件，启动失败时为null
     */
    public static File cropImage(Object object, Uri uri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        // aspectX aspectY 是宽高的比例
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);

        // The crop is requested at 600 by 600 pixels, and smaller images are scaled up if needed.
        intent.putExtra("outputX", 600);
        intent.putExtra("outputY", 600);
        intent.putExtra("scale", true);
        intent.putExtra("scaleUpIfNeeded", true);
        // The timestamp prefix gives each crop its own output file, unlike the fixed capture file.
        File file = new File(AppHelper.getCachePath(), System.currentTimeMillis() + "crop.jpg");
        if (file.exists()) {
            file.delete();
        }
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        try {
            if (object instanceof Activity) {
                ((Activity) object).startActivityForResult(intent, 4);
            } else if (object instanceof Fragment) {
                ((Fragment) object).startActivityForResult(intent, 4);
            }
        } catch (Exception e) {
            file = null;
        }
        return file;
    }

    /**
     * 处理拍照或选图结果，并发起裁切
     */
    public static File handleActivityResult(int requestCode, int resultCode, Intent data, File fileCapture,
            Object object) {
        switch (requestCode) {
            case 100:
                // A capture counts only when the file has content and the result is OK, so
                // cancelling the camera leads to null.
                if (fileCapture != null && fileCapture.length() > 0 && resultCode == Activity.RESULT_OK) {
                    LogUtil2.logInfo("CameraUtil", Uri.fromFile(fileCapture).toString());
                    return cropImage(object, Uri.fromFile(fileCapture));
                }
                break;
            case 101:
                if (data != null && resultCode == Activity.RESULT_OK) {
                    LogUtil2.logInfo("CameraUtil", data.getData().toString());
                    return cropImage(object, data.getData());
                }
                break;
        }
        return null;
    }
}
