/*
 * Answers whether the device has a front or back camera by asking a CameraProvider about that
 * facing. The provider is always a new CameraHelperImpl, and the activity argument is not kept.
 */
package cn.gartatia.video.live.camera.utils;

import android.app.Activity;
import android.hardware.Camera;

/**
 * Tells which cameras the device has, through a CameraProvider (CameraHelperImpl).
 */
public class CameraHelper {

    private final CameraProvider provider;
    public CameraHelper(Activity activity) {
        this.provider = new CameraHelperImpl();
    }

    public boolean hasFrontCamera() {
        return provider.hasCamera(Camera.CameraInfo.CAMERA_FACING_FRONT);
    }

    public boolean hasBackCamera() {
        return provider.hasCamera(Camera.CameraInfo.CAMERA_FACING_BACK);
    }

    public interface CameraProvider {
        int getNumberOfCameras();

        Camera openCamera(int index);

        boolean hasCamera(int facing);

        void readCameraInfo(int index, CameraDescriptor descriptor);
    }

    /**
     * readCameraInfo fills this in with a camera's facing and orientation.
     */
    public static class CameraDescriptor {
        public int facing;
        public int orientation;
    }
}
