/*
 * Implements the camera provider on top of the android.hardware.Camera API, whose multi-camera
 * calls need API level 9. hasCamera scans the cameras in index order through findCameraId, and
 * readCameraInfo copies facing and orientation into the caller's descriptor.
 */
package cn.gartatia.video.live.camera.utils;

import android.annotation.TargetApi;
import android.hardware.Camera;

@TargetApi(9)
public class CameraHelperImpl implements CameraHelper.CameraProvider {

    @Override
    public int getNumberOfCameras() {
        return Camera.getNumberOfCameras();
    }

    @Override
    public Camera openCamera(int index) {
        return Camera.open(index);
    }

    @Override
    public boolean hasCamera(int facing) {
        int index = findCameraId(facing);
        return index != -1;
    }

    @Override
    public void readCameraInfo(int index, CameraHelper.CameraDescriptor descriptor) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(index, info);
        descriptor.facing = info.facing;
        descriptor.orientation = info.orientation;
    }

    private int findCameraId(int facing) {
        int cameras = Camera.getNumberOfCameras();
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        for (int i = 0; i < cameras; i++) {
            Camera.getCameraInfo(i, cameraInfo);
            // Returns the first index whose facing matches; -1 means no match, which hasCamera
            // turns into false.
            if (cameraInfo.facing == facing) {
                return i;
            }
        }
        return -1;
    }

}
