/*
 * Shows a live camera preview inside the activity's preview layout and forwards each preview frame
 * to a QCRecorder. The constructor binds the switch buttons and calls initPreview, which finds the
 * layout and calls startCameraPreview. That opens the camera chosen by cameraId, sets the display
 * orientation and parameters, and adds a CameraSurfaceView whose surface callbacks start the
 * preview and register it as the frame callback. onPreviewFrame derives a rotation and hands the
 * data to sendFrame, which reaches the recorder only after initRecorder has created it.
 * switchCamera and onStop both go through release, which detaches the callback and frees the
 * camera.
 */
package cn.gartatia.video.live.room;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Message;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import cn.gartatia.video.live.R;
import cn.gartatia.video.live.model.TXArgs;
import cn.gartatia.video.live.qcloud.QCRecorder;
import cn.gartatia.video.live.room.message.RtmpParam;
import cn.gartatia.video.live.util.LogUtil2;
import cn.gartatia.video.live.util.ToastUtil;
import cn.gartatia.video.live.util.UiUtil;

import java.util.List;

@SuppressLint("ValidFragment")
public class CameraPreviewRoom implements View.OnClickListener {
	/**
	 * Used only as the threshold in configureCameraParameters' scan of supported preview sizes.
	 */
	private static int maxPreviewSize = 320;
	protected LinearLayout previewLayout = null;
	public View switchButton;
	public boolean liveEnabled = false;
	public boolean micMuted = false;
	private boolean cameraReady = true;
	/**
	 * Set while switchCamera runs so that a nested call returns without doing anything.
	 */
	public boolean switching;
	protected Activity activity;
	protected QCRecorder recorder = null;

	protected boolean released = false;
	protected RtmpParam rtmpParam = null;
	private boolean publishing = false;
	private Camera camera = null;
	private final int msgNotAllowed = 5002;
	private final int msgExitError = 5003;
	private final int msgInitError = 5004;

	int cameraOrientation = 0;
	/**
	 * cameraId is the camera requested; currentCameraId is updated only after Camera.open returns,
	 * so it names the camera actually opened.
	 */
	int cameraId = 1; // 摄像头id。0是后置，1是前置。
	int currentCameraId = 1; // 摄像头id。0是后置，1是前置。
	/**
	 * Reset to 0 by initPreview when outside 0..43, and forced to 21 when debug logging is on.
	 */
	private long videoMode = 0;

	public CameraPreviewRoom(Activity activity) {
		this.activity = activity;
		bindSwitchButtons(activity);
		try {
			// A failed first preview, for example when no camera can be opened, is printed and
			// swallowed so construction still completes.
			initPreview(false);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The recorder is created only on the first call, so later calls keep the first txArgs;
	 * rtmpParam is replaced only when a non-null param is given.
	 */
	public void initRecorder(String acc, RtmpParam param, TXArgs txArgs) {
		if (recorder == null) {
			recorder = new QCRecorder(txArgs, true);
		}

		if (param != null) {
			rtmpParam = param;
		}
	}

	/**
	 * The no-argument Handler handles messages on the looper of the thread that created this
	 * object, and maps each message code to a toast or to showErrorMessage.
	 */
	private Handler messageHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case msgNotAllowed:
				ToastUtil.showToast(activity,
						R.string.record_not_allow_alert_info);
				break;
			case msgInitError:
				showErrorMessage(R.string.record_exception_error_init);
				break;
			case msgExitError:
				showErrorMessage(R.string.record_exception_exit_alert_info);
				break;
			}
		}

	};

	/**
	 * 打开当前选择的摄像头，打开失败时返回 null
	 */
	@SuppressLint("NewApi")
	public Camera openCamera() {
		Camera camera = null;
		try {
			// With several cameras the requested id is opened; with exactly one, cameraId is
			// forced to 0 first so later switches start from it; with none, camera stays null.
			int numberCameras = Camera.getNumberOfCameras();
			if (numberCameras > 1) {
				camera = Camera.open(cameraId);
				currentCameraId = cameraId;
			} else if (numberCameras == 1) {
				cameraId = 0;
				camera = Camera.open(cameraId);
				currentCameraId = cameraId;
			}
		} catch (Exception ex) {
			// An open failure shows a short toast and falls through to return null.
			ToastUtil.showShortToast(activity, "摄像头无法打开");
		}

		return camera;
	}
	
	public void startCameraPreview(boolean publishing) throws Exception {
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // The layout gets the full screen width and a 16:9 height, e.g. a 1080 px wide screen
        // gives 1920 px.
        int cameraHeight = UiUtil.getScreenWidth() * 16 / 9;
        int cameraWidth = UiUtil.getScreenWidth();
        ViewGroup.LayoutParams parentParams = previewLayout.getLayoutParams();
        parentParams.height = cameraHeight;
        parentParams.width = cameraWidth;
        previewLayout.setLayoutParams(parentParams);
        // Removes any previous CameraSurfaceView before a new camera is opened.
        previewLayout.removeAllViews();
        camera = openCamera();
        if (camera == null) {
            // Turns a failed open into an exception that reaches initPreview's callers.
            throw new Exception();
        }
        // Uses currentCameraId so the orientation matches the camera really opened; the stored
        // value is reused by onPreviewFrame.
        cameraOrientation = calculateDisplayOrientation(activity, currentCameraId, camera);
        configureCameraParameters(cameraOrientation);
        // The preview itself starts only when this view's surface callbacks fire after it is
        // added.
        CameraSurfaceView cameraView = new CameraSurfaceView(activity, camera);
        previewLayout.addView(cameraView, params);
	}

	/** 设置旋转角度 */
	@SuppressLint("NewApi")
	public static int calculateDisplayOrientation(Activity activity,
			int cameraId, android.hardware.Camera camera) {
		android.hardware.Camera.CameraInfo info =
				new android.hardware.Camera.CameraInfo();
		android.hardware.Camera.getCameraInfo(cameraId, info);
		int orientation = activity.getWindowManager().getDefaultDisplay()
				.getRotation();
		int degrees = 0;
		switch (orientation) {
		case Surface.ROTATION_0:
			degrees = 0;
			break;
		case Surface.ROTATION_90:
			degrees = 90;
			break;
		case Surface.ROTATION_180:
			degrees = 180;
			break;
		case Surface.ROTATION_270:
			degrees = 270;
			break;
		}
		int result;
		// Front camera: e.g. sensor orientation 270 on a display rotated 90 gives (270 + 90) % 360
		// = 0, then (360 - 0) % 360 = 0 to undo the mirror. Back camera: sensor 90 at rotation 0
		// gives (90 - 0 + 360) % 360 = 90.
		if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
			result = (info.orientation + degrees) % 360;
			result = (360 - result) % 360; // compensate the mirror
		} else { // back-facing
			result = (info.orientation - degrees + 360) % 360;
		}
		cn.gartatia.video.live.util.LogUtil2.logDebug("RecordMusicActivity",
				"initCamera camera orientation: " + result);
		// Applies the value to the camera as well as returning it.
		camera.setDisplayOrientation(result);
		return result;
	}

	@SuppressLint("NewApi")
	private void configureCameraParameters(int result) {
		//设置相机参数
		//调整预览的宽度和高度和帧率
		List<Camera.Size> list = camera.getParameters().getSupportedPreviewSizes();
		Camera.Size size = null;
		int length = 0;
		// Walks the supported sizes remembering the previous width in length, stopping at the
		// first size whose width crosses maxPreviewSize; the preview size applied below is fixed
		// at 640x480 whatever this scan finds.
		for (int i = 0; i < list.size(); i++) {
			size = list.get(i);
			LogUtil2.logInfo("RecordMusicActivityinitCamera",
					"PreviewSize,width: " + size.width
							+ " height" + size.height);
			if (length > 0) {
				if ((length > size.width && (size.width <= maxPreviewSize
						|| size.height <= maxPreviewSize)) ||
				(length < size.width && (size.width >= maxPreviewSize
						|| size.height >= maxPreviewSize))) {
					break;
				}
			}
			length = size.width;
		}
		size.width = 640;
		size.height = 480;
		// getParameters returns a copy, so the frame rate and size take effect only at
		// setParameters at the end.
		Camera.Parameters parameters = camera.getParameters();
		parameters.setPreviewFrameRate(20);
		parameters.setPreviewSize(640, 480);

		List<Camera.Size> pictureSize = camera.getParameters()
				.getSupportedPictureSizes();
		List<Integer> mFormat = camera.getParameters()
				.getSupportedPreviewFormats();
		List<Integer> mframeRates = camera.getParameters()
				.getSupportedPreviewFrameRates();
		List<int[]> mfpsRates = camera.getParameters()
				.getSupportedPreviewFpsRange();
		// These loops only log the supported fps ranges, picture sizes, preview sizes, formats and
		// frame rates.
		for (int i1 = 0; i1 < mfpsRates.size(); i1++) {
			int[] info = mfpsRates.get(i1);
			for (int j = 0; j < info.length; j++) {
				cn.gartatia.video.live.util.LogUtil2.logInfo("RecordMusicActivity",
						"initCamera  " + i1 + ": fpsRates: " + info[j]);
			}
		}

		LogUtil2.logInfo("RecordMusicActivityinitCamera",
				"cyy support parameters is ");

		for (int i1 = 0; i1 < pictureSize.size(); i1++) {
			Camera.Size size2 = pictureSize.get(i1);
			LogUtil2.logInfo("RecordMusicActivityinitCamera",
					"PictrueSize,width: " + size2.width
							+ " height" + size2.height);
		}
		for (int i1 = 0; i1 < list.size(); i1++) {
			Camera.Size size2 = list.get(i1);
			LogUtil2.logInfo("RecordMusicActivityinitCamera",
					"PreviewSize,width: " + size2.width
							+ " height" + size2.height);

		}
		for (int i1 = 0; i1 < mFormat.size(); i1++) {
			Integer temp_format = mFormat.get(i1);
			LogUtil2.logInfo("RecordMusicActivityinitCamera",
					"previewformates:" + temp_format);
		}
		for (int i1 = 0; i1 < mframeRates.size(); i1++) {
			Integer temp_format = mframeRates.get(i1);
			LogUtil2.logInfo("RecordMusicActivity",
					"previewFrameRates: " + temp_format);
		}
		camera.setParameters(parameters);
	}

	/**
	 * Passes the frame, its byte length, the given height, width and rotation, plus fixed 0 and 1,
	 * to the recorder; frames are dropped while recorder is null.
	 */
	public void sendFrame(byte[] mPhoto, int cameraHeight,
			int cameraWidth, int result, long videoMode, boolean flip) {
		if (recorder != null) {
			recorder.fillExternalCaptureFrame(mPhoto, mPhoto.length, cameraHeight,
					cameraWidth, result, 0, 1);
		}
	}

	public void release() {
		if (camera != null) {
			// Clears the preview callback before stopping so no further frames reach sendFrame
			// after release.
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
		// Marked released even when no camera was open.
		released = true;
	}

    public void initPreview(boolean publishing) throws Exception {
		// Stored so switchCamera can rebuild the preview in the same mode.
		this.publishing = publishing;
		released = false;
		// The layout is looked up once and reused on every rebuild.
		if (previewLayout == null) {
			previewLayout = (LinearLayout) activity
					.findViewById(R.id.live_surfaceview_layout);
		}
		previewLayout.setVisibility(View.VISIBLE);
		previewLayout.removeAllViews();
		if (this.videoMode < 0 || this.videoMode > 43) {
			this.videoMode = 0;
		}
		if (LogUtil2.debugEnabled) {
			this.videoMode = 21;
		}

		startCameraPreview(publishing);
	}

	class CameraSurfaceView extends SurfaceView implements Camera.PreviewCallback, SurfaceHolder.Callback {

        // SurfaceHolder
        private SurfaceHolder holder;

        // Camera类
        private android.hardware.Camera camera;
        
        private int previewWidth = 0;
        private int previewHeight = 0;

        public CameraSurfaceView(Context context, Camera camera) {
            super(context);
            this.camera = camera;
            // 添加Surface的回调函数
            holder = this.getHolder();
            holder.addCallback(this);
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        	LogUtil2.logDebug("RecordMusicActivity", "surfaceChanged: " + width + " x " + height + "; format: " + format);
        	previewWidth = width;
        	previewHeight = height;
            if (this.holder.getSurface() == null || this.camera == null) {
                return;
            }
            try {
                this.camera.stopPreview();
            } catch (Exception e) {
                // ignore: tried to stop a non-existent preview
            }
            try {
                camera.setPreviewCallback(this);
                camera.setPreviewDisplay(this.holder);
                camera.startPreview();
            } catch (Exception e) {
            	cn.gartatia.video.live.util.LogUtil2.logDebug("RecordMusicActivity", "Error starting camera preview: " + e.getMessage());
            }
        }

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
        	cn.gartatia.video.live.util.LogUtil2.logDebug("RecordMusicActivity", "surfaceCread");
            if (this.camera != null) {
                try {
                    this.camera.startPreview();
                } catch (Exception e) {
                	cn.gartatia.video.live.util.LogUtil2.logDebug("RecordMusicActivity", "Error setting camera preview: " + e.getMessage());
                }
            }
        }

		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {

		}

		@Override
		public void onPreviewFrame(byte[] data, Camera camera) {
			// The defaults are used only if camera is null; otherwise height gets the preview
			// width, e.g. 640x480 sends height 640 and weight 480.
			int height = 640, weight = 480;
            int result = cameraOrientation;
            // For camera id 1 the rotation is negated, e.g. cameraOrientation 270 becomes (360 -
            // 270) % 360 = 90.
            if (currentCameraId == 1) {
                result = (360 - cameraOrientation) % 360;
            }
            if (camera != null) {
                Camera.Size size = camera.getParameters().getPreviewSize();
                height = size.width;
                weight = size.height;
            }
            sendFrame(data, height, weight, result, videoMode, false);
		}

    }

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.live_crop_camera_switch:
		case R.id.live_camera_switch:
			switchCamera();
			break;
		case R.id.live_camera_zoom:
			// The zoom button's selected state is whatever isZoomSupported returns, which is false
			// here and overridden by the subclass.
			activity.findViewById(R.id.live_camera_zoom).setSelected(isZoomSupported());
			break;
		}
	}

	public boolean isZoomSupported() {
		return false;
	}

	private void bindSwitchButtons(Activity activity) {
		switchButton = activity.findViewById(R.id.live_camera_switch);
		switchButton.setOnClickListener(this);
		activity.findViewById(R.id.live_crop_camera_switch)
				.setOnClickListener(this);
	}

	/**
	 * Releases the camera, flips cameraId between 0 and 1 and rebuilds the preview with the stored
	 * publishing flag; a failed rebuild is ignored and switching is still cleared.
	 */
	public void switchCamera() {
		if (switching == false) {
			switching = true;
			release();
			if (cameraId == 0)
				cameraId = 1;
			else
				cameraId = 0;
			try {
				initPreview(publishing);
			} catch (Exception e1) {
			}
			switching = false;
		}
	}

	/**
	 * Does nothing until initRecorder has created the recorder.
	 */
	public void startRecording(QCRecorder.RecorderVideoCallback callback) {
		if (recorder != null) {
			recorder.begin(true, callback);
		}
	}

	public void onStop() {
		cn.gartatia.video.live.util.LogUtil2.logDebug("RecordMusicActivity",
				"RecordMusicActivity onStop");
		// publishing is cleared and the camera freed before the recorder is stopped.
		publishing = false;
		release();
		LogUtil2.logDebug("luolei", "RecordMusicActivity onStop stop");
		if (recorder != null) {
			recorder.stop();
		}
	}

	private void showErrorMessage(int resId) {
	}

}
