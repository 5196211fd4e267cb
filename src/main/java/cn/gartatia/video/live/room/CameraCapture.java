/*
 * Opens a device camera through the legacy Camera API and feeds each preview frame into a
 * SurfaceTexture; every new frame notifies all downstream targets while the renderer's lock is
 * held. The constructor opens the camera at once. switchCamera, pause and release close the camera
 * and texture, and open and resume reopen them, keeping the chosen facing between openings. The
 * rotation getters combine the current facing's sensor orientation with the display rotation. Zoom
 * state resets on each successful open, and zoom support is then reported through the callback on
 * the main looper.
 */
package cn.gartatia.video.live.room;

import android.app.Activity;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;

import cn.gartatia.video.live.util.LogUtil2;

import project.android.imageprocessing.FastImageProcessingView;
import project.android.imageprocessing.input.GLTextureOutputRenderer;
import project.android.imageprocessing.output.GLTextureInputRenderer;

/**
 * Camera input at the root of a filter pipeline: opens the device camera (front first) into the
 * texture the pipeline renders from, and keeps the switch, zoom and beauty state.
 */
public class CameraCapture extends GLTextureOutputRenderer {

    /**
     * Both methods have empty defaults, so an implementer overrides only the events it handles.
     */
    public interface CameraCallback {
        default void onCameraChanged(boolean isBack) {
        }

        default void onZoomSupportChanged(boolean supported) {
        }
    }

    private final FastImageProcessingView view;
    private final CameraCallback callback;
    /** A small tile (mic guest) asks for the smaller preview size. */
    private final boolean compact;
    /**
     * Null until an open succeeds and again after release; resume treats null as closed.
     */
    private Camera camera;
    private SurfaceTexture previewTexture;
    /**
     * Starts on the front camera, and switchCamera flips it before reopening. It is also the
     * facing used by sensorOrientation and the two rotation getters.
     */
    private int facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
    /**
     * A positive level turns beauty on, so a new capture starts with beauty enabled.
     */
    private float beautyLevel = 0.5f;
    private boolean zoomed = false;
    /**
     * Bound to the main looper, so the zoom-support callback always runs on the UI thread,
     * whatever thread called open.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    public CameraCapture(FastImageProcessingView view, CameraCallback callback) {
        this(view, callback, false);
    }

    public CameraCapture(FastImageProcessingView view, CameraCallback callback, boolean compact) {
        this.view = view;
        this.callback = callback;
        this.compact = compact;
        open();
    }

    /**
     * Returns the first camera id with the wanted facing. If none matches, it falls back to camera
     * 0 when any camera exists, so a device with only a back camera still opens when front is
     * asked for; it returns -1 only when there are no cameras.
     */
    private int findCameraId(int facing) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == facing) return i;
        }
        return Camera.getNumberOfCameras() > 0 ? 0 : -1;
    }

    private void open() {
        int id = findCameraId(facing);
        // With no camera at all, nothing is opened, zoom is left as it was and no support callback
        // is posted.
        if (id < 0) return;
        // Any failure from here on is only logged. The method still resets zoom and posts the
        // support check.
        try {
            camera = Camera.open(id);
            Camera.Parameters parameters = camera.getParameters();
            if (compact) parameters.setPreviewSize(320, 240);
            else parameters.setPreviewSize(640, 480);
            camera.setParameters(parameters);
            previewTexture = new SurfaceTexture(0);
            previewTexture.setOnFrameAvailableListener(new SurfaceTexture.OnFrameAvailableListener() {
                @Override
                public void onFrameAvailable(SurfaceTexture surfaceTexture) {
                    // The texture is latched before targets are told, so they render the frame
                    // that just arrived.
                    surfaceTexture.updateTexImage();
                    // The target list is walked under the renderer's lock so it cannot change
                    // during the loop.
                    synchronized (getLockObject()) {
                        for (GLTextureInputRenderer target : getTargets()) target.newTextureReady(0, CameraCapture.this, true);
                    }
                }
            });
            camera.setPreviewTexture(previewTexture);
            camera.startPreview();
        } catch (Exception e) {
            LogUtil2.logDebug("CameraCapture", "open camera failed: " + e);
        }
        zoomed = false;
        // Reported after the open, as a camera thread would, not from inside the constructor.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) callback.onZoomSupportChanged(isZoomSupported());
            }
        });
    }

    /**
     * Maps the display's Surface rotation constant to degrees; ROTATION_0 and any other value give
     * 0.
     */
    private int displayDegrees(Activity activity) {
        switch (activity.getWindowManager().getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_90: return 90;
            case Surface.ROTATION_180: return 180;
            case Surface.ROTATION_270: return 270;
        }
        return 0;
    }

    /**
     * Reads the orientation of the camera for the current facing, with 90 used when the device has
     * no camera.
     */
    private int sensorOrientation() {
        int id = findCameraId(facing);
        if (id < 0) return 90;
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(id, info);
        return info.orientation;
    }

    /** Rotation of the on-screen preview; front cameras turn the other way (may be negative). */
    public int getPreviewRotation(Activity activity) {
        if (facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            return -((sensorOrientation() + displayDegrees(activity)) % 360);
        }
        return sensorOrientation() - displayDegrees(activity);
    }

    /** Rotation of the frames sent to the encoder, 0..359. */
    public int getOutputRotation(Activity activity) {
        if (facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            return (sensorOrientation() + displayDegrees(activity)) % 360;
        }
        return (sensorOrientation() - displayDegrees(activity) + 360) % 360;
    }

    public boolean isCanSwitchCamera() {
        return Camera.getNumberOfCameras() > 1;
    }

    /**
     * True exactly when beauty is on, that is when the level is above 0.
     */
    public boolean needsOutputFilter() {
        return isBeautyEnabled();
    }

    public boolean isBeautyEnabled() {
        return beautyLevel > 0;
    }

    /**
     * The level is stored as given; 0 or any negative value turns beauty off.
     */
    public void setBeautyLevel(float level) {
        beautyLevel = level;
    }

    public boolean isZoomSupported() {
        // Null camera and any exception from reading parameters both count as unsupported.
        try {
            return camera != null && camera.getParameters().isZoomSupported();
        } catch (Exception e) {
            return false;
        }
    }

    /** Zooms to half the maximum, or back out; returns whether the camera is now zoomed. */
    public boolean toggleZoom() {
        if (!isZoomSupported()) return false;
        Camera.Parameters parameters = camera.getParameters();
        zoomed = !zoomed;
        parameters.setZoom(zoomed ? parameters.getMaxZoom() / 2 : 0);
        camera.setParameters(parameters);
        return zoomed;
    }

    public void switchCamera() {
        // The old device is released before facing flips, so the new camera is opened with nothing
        // else held.
        release();
        facing = facing == Camera.CameraInfo.CAMERA_FACING_FRONT
                ? Camera.CameraInfo.CAMERA_FACING_BACK : Camera.CameraInfo.CAMERA_FACING_FRONT;
        open();
        // Fired synchronously after open, whether or not the open succeeded, unlike the zoom
        // callback, which is posted.
        if (callback != null) callback.onCameraChanged(facing == Camera.CameraInfo.CAMERA_FACING_BACK);
    }

    /** Frees the camera, e.g. while the system camera takes a cover picture. */
    public void pause() {
        release();
    }

    public void resume() {
        // Reopens only when the camera field is null, so calling resume again while open does
        // nothing.
        if (camera == null) open();
    }

    /**
     * Can be called repeatedly. Nulling both fields is what lets resume and open tell the camera
     * is closed.
     */
    public void release() {
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
        if (previewTexture != null) {
            previewTexture.release();
            previewTexture = null;
        }
    }
}
