/*
 * The camera and the push stream are set up by separate calls. initRecorder and initInOutVideo
 * store the address and sizes, initCamera opens the camera and attaches a preview surface, and
 * record starts a new studio that uses the stored values. Preview frames reach the studio only
 * through pushVideoData, which drops them until record has run and whenever mStop is set. The
 * camera, studio and mStop fields are shared between the preview callback and the click and
 * lifecycle calls. onStop ends the push before the camera is released.
 */
package cn.gartatia.video.live.room;

import android.app.Activity;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import cn.gartatia.video.live.R;
import cn.gartatia.video.live.room.message.RtmpParam;
import cn.gartatia.video.live.util.LogUtil2;

import com.garretra.songstudio.BaseSongStudio;
import com.garretra.songstudio.LiveSongStudio;

/**
 * Camera recorder without filters: previews the camera in live_surfaceview_layout and pushes its
 * frames with the mic over RTMP through a LiveSongStudio. RecordLayoutFilter puts a filter chain
 * between the camera and the push.
 */
public class RecordLayoutNoFilter implements RecordLayout, View.OnClickListener {
    /**
     * The camera is asked for this preview size, and the preview callback pushes every frame with
     * these same constants as its width and height.
     */
    private static final int PREVIEW_WIDTH = 640;
    private static final int PREVIEW_HEIGHT = 480;

    protected Activity activity;
    protected ViewGroup mVideoShowView;
    protected RtmpParam mRtmpParam;
    /**
     * Set by stopVideo and cleared by initCamera; while it is true, pushVideoData drops every
     * frame.
     */
    protected boolean mStop = false;
    /**
     * Set while switchCamera runs, so a second switch request is ignored until the first one
     * returns.
     */
    protected boolean switchPress = false;

    private String rtmpUrl;
    private LiveSongStudio studio;
    private BaseSongStudio.OnFinishListener finishListener;
    private BaseSongStudio.OnInterruptListener interruptListener;
    private int inWidth, inHeight, outWidth, outHeight, bitrate;
    private Camera camera;
    private int cameraId = 1; // 0 后置, 1 前置
    private int orientation;
    private boolean zoomed;

    public RecordLayoutNoFilter(Activity activity) {
        this.activity = activity;
        mVideoShowView = (ViewGroup) activity.findViewById(R.id.live_surfaceview_layout);
        activity.findViewById(R.id.live_camera_switch).setOnClickListener(this);
        activity.findViewById(R.id.live_camera_zoom).setOnClickListener(this);
    }

    /** The push address and the encoder parameters of the room. */
    public void initRecorder(String url, RtmpParam param) {
        rtmpUrl = url;
        mRtmpParam = param;
    }

    /**
     * Any earlier preview view is removed first, so only one surface is ever in the layout. The
     * preview starts later, only when the new surface is created.
     */
    public void initCamera() throws Exception {
        mVideoShowView.removeAllViews();
        // A device with fewer than two cameras always opens camera 0, even after a switch asked
        // for 1.
        if (Camera.getNumberOfCameras() < 2) {
            cameraId = 0;
        }
        camera = Camera.open(cameraId);
        Camera.Parameters parameters = camera.getParameters();
        parameters.setPreviewSize(PREVIEW_WIDTH, PREVIEW_HEIGHT);
        camera.setParameters(parameters);
        // Computed once for each open and sent with every frame as its rotation in degrees.
        orientation = CameraPreviewRoom.calculateDisplayOrientation(activity, cameraId, camera);
        zoomed = false;
        mStop = false;

        SurfaceView view = new SurfaceView(activity);
        view.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                // The surface can be created after stopVideo has already released the camera; in
                // that case the preview is not started.
                if (camera == null) return;
                try {
                    camera.setPreviewDisplay(holder);
                    camera.setPreviewCallback(new Camera.PreviewCallback() {
                        @Override
                        public void onPreviewFrame(byte[] data, Camera c) {
                            pushVideoData(data, PREVIEW_WIDTH, PREVIEW_HEIGHT, orientation, 0L, false);
                        }
                    });
                    camera.startPreview();
                } catch (Exception e) {
                    LogUtil2.logDebug("RecordLayoutNoFilter", "start preview failed: " + e);
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
            }
        });
        mVideoShowView.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void pushVideoData(byte[] data, int width, int height, int degrees, long cut, boolean shouldConvert) {
        // Frames that arrive before record() or after onStop() find studio null and are dropped.
        if (studio != null && !mStop) {
            studio.pushVideoData(data, data.length, width, height, degrees, cut, shouldConvert);
        }
    }

    public void initInOutVideo(int inWidth, int inHeight, int outWidth, int outHeight, int bitrate) {
        this.inWidth = inWidth;
        this.inHeight = inHeight;
        this.outWidth = outWidth;
        this.outHeight = outHeight;
        this.bitrate = bitrate;
        // Before record() the values are only kept, and record() hands them to the new studio;
        // during a push they are also applied to the running studio.
        if (studio != null) {
            studio.updateInOutVideo(inWidth, inHeight, outWidth, outHeight, bitrate, quality());
        }
    }

    private int quality() {
        // When initRecorder has not run, quality 0 is used.
        return mRtmpParam == null ? 0 : mRtmpParam.quality;
    }

    @Override
    public void setOnFinishListener(BaseSongStudio.OnFinishListener listener) {
        finishListener = listener;
        // The listener is kept so that a studio created later by record() gets it too.
        if (studio != null) studio.onFinishListener = listener;
    }

    @Override
    public void setOnInterruptListener(BaseSongStudio.OnInterruptListener listener) {
        interruptListener = listener;
        if (studio != null) studio.onInterruptListener = listener;
    }

    @Override
    public void record() {
        // Each call creates a new studio from rtmpUrl, which stays null until initRecorder has
        // run.
        studio = new LiveSongStudio(true, rtmpUrl, rtmpUrl, LiveSongStudio.SongStudioMod.Normal, true);
        studio.onFinishListener = finishListener;
        studio.onInterruptListener = interruptListener;
        // Uses the last values given to initInOutVideo, which are all 0 if it was never called.
        studio.initInOutVideo(inWidth, inHeight, outWidth, outHeight, bitrate, quality());
        studio.record();
    }

    @Override
    public void onStop() {
        if (studio != null) {
            studio.stop();
            // Clearing studio before the camera is stopped makes any frame still arriving be
            // dropped by pushVideoData.
            studio = null;
        }
        stopVideo();
    }

    public void stopVideo() {
        if (camera != null) {
            // The frame callback is removed before stopPreview and release, so no frame is
            // delivered for a released camera.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
        mStop = true;
    }

    public void switchCamera() {
        if (!switchPress) {
            switchPress = true;
            stopVideo();
            // Toggles between 0 and 1; initCamera changes this back to 0 on a device with a single
            // camera.
            cameraId = cameraId == 0 ? 1 : 0;
            try {
                initCamera();
            } catch (Exception e) {
                LogUtil2.logDebug("RecordLayoutNoFilter", "switch camera failed: " + e);
            }
            // Cleared even when initCamera fails, so a later switch can be tried again.
            switchPress = false;
        }
    }

    /** Zooms to half the maximum, or back out; returns whether the camera is now zoomed. */
    public boolean Zoom() {
        if (camera == null || !camera.getParameters().isZoomSupported()) {
            return false;
        }
        Camera.Parameters parameters = camera.getParameters();
        zoomed = !zoomed;
        // Example: with getMaxZoom() of 30, the first call sets zoom 15 and returns true, and the
        // next call sets 0 and returns false.
        parameters.setZoom(zoomed ? parameters.getMaxZoom() / 2 : 0);
        camera.setParameters(parameters);
        return zoomed;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.live_camera_switch:
                switchCamera();
                break;
            case R.id.live_camera_zoom:
                // The button's selected state follows the return value, so it is cleared when
                // there is no camera or zoom is unsupported.
                v.setSelected(Zoom());
                break;
        }
    }
}
