/*
 * Camera recorder that builds a preview view and an image-processing filter graph and pushes the
 * processed frames to the recorder of BaseLiveRecorder. The constructor stores the container, size
 * and quality. When capturing, initRecorderView then creates the view, CameraCapture, crop filters
 * and frame reader, and rebuildFilterChain links them. Frames reaching frameReader are sent
 * through pushVideoFrame. refreshFilterChain switches camera and relinks the graph. stopRecording
 * stops the base recorder and then releases the camera and graph through releaseResources.
 */
package cn.gartatia.video.live.room;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import cn.symetix.aichang.rtmpclient.VideoSize;
import cn.gartatia.video.live.filter.MyFilter;
import cn.gartatia.video.live.model.TXArgs;
import cn.gartatia.video.live.qcloud.QCSession;
import cn.gartatia.video.live.util.LogUtil2;
import cn.gartatia.video.live.util.ToastUtil;
import cn.gartatia.video.live.util.UiUtil;
import cn.gartatia.video.live.util.VideoQualityConfig;

import java.util.HashMap;

import project.android.imageprocessing.FastImageProcessingView;
import project.android.imageprocessing.filter.a_2;

public class LiveRecorderFilter extends BaseLiveRecorder implements CameraCapture.CameraCallback {
	/** source图像宽度 */
	public int sourceWidth = VideoQualityConfig.getHeightByLevel();
	/** source图像高度 */
	public int sourceHeight = VideoQualityConfig.getWidthByLevel();
	/** output图像宽度 */
	public int outputWidth = VideoQualityConfig.getHeightByLevel();
	/** output图像高度 */
	public int outputHeight = VideoQualityConfig.getWidthByLevel();
	/** 预览的容器 */
	protected ViewGroup container = null;
	/** 预览 的占位符 */
	protected View placeholderView = null;
	/** 线程控制开关 */
	boolean busy = false;
	/** 滤镜类型与滤镜的对应表 */
	private HashMap<FilterType, a_2> filterMap = null;
	/** 滤镜类型 */
	public static enum FilterType {
		None, LiuNian, RiLuo, NongYu, HeiBai, HuaiJiu, JiaoPian
	};
	
	/** app中涉及到的分辨率 */
	private VideoSize videoSize = new VideoSize(320, 480);

	/** 推流质量 */
	private LiveOutQualityType qualityType = LiveOutQualityType.HIGHR_LOWQ;

	public LiveRecorderFilter(ViewGroup container,Activity activity, String roomId, String streamUrl, boolean capturing,VideoSize videoSize,LiveOutQualityType qualityType,TXArgs txArgs) {
		super(activity, roomId, streamUrl,capturing,txArgs);
		this.container = container;
		this.videoSize = videoSize;
		// A null qualityType keeps the HIGHR_LOWQ default. These fields are set after super
		// returns, so initView below sees them.
		if (qualityType != null) this.qualityType = qualityType;
		this.initView();
	}

	private void initView() {
		// Without capturing or a container, nothing is built and camera stays null, which later
		// makes rebuildFilterChain and refreshFilterChain do nothing.
		if (capturing&& container != null) {
			container.removeAllViews();
			container.setVisibility(View.VISIBLE);
			try {
				this.initRecorderView();
			} catch (Exception e) {
				e.printStackTrace();
				LogUtil2.logErrorWithThrowable(QCSession.TAG, "initView: ", e);
			}
			initFilterMap();
		}
	}

	private void initFilterMap(){
		if (filterMap == null){
			filterMap = new HashMap<FilterType,a_2>();
		}
		
		filterMap.put(FilterType.None,null);
		filterMap.put(FilterType.LiuNian, new MyFilter(activity,2));
		filterMap.put(FilterType.RiLuo, new project.android.imageprocessing.filter.colour.e());
		filterMap.put(FilterType.NongYu, new MyFilter(activity,7));
		filterMap.put(FilterType.HeiBai, new project.android.imageprocessing.filter.colour.b());
		filterMap.put(FilterType.HuaiJiu, new project.android.imageprocessing.filter.colour.d(0.5f));
		filterMap.put(FilterType.JiaoPian, new MyFilter(activity,3));
		
	}
	/**
	 * 根据视频尺寸计算源和输出尺寸
	 */
	private void calculateSize() {
				// Source and output both take the videoSize dimensions, replacing the level-based
				// defaults from the field initializers.
				sourceWidth = videoSize.width;
				sourceHeight = videoSize.height;
				outputWidth = videoSize.width;
				outputHeight = videoSize.height;
		LogUtil2.logDebug("calculateSize", sourceWidth + "x" + sourceHeight
				+ " => " + outputWidth + "x" + outputHeight );
	}
	
	private CameraCapture camera;
	private project.android.imageprocessing.c.b cameraInput;
	private project.android.imageprocessing.c.c frameReader;

	private project.android.imageprocessing.filter.b.b outputFilter;
	private project.android.imageprocessing.filter.b.a cropFilter, previewCropFilter;

	public void initRecorderView() {

		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);

		container.setVisibility(View.VISIBLE); //desc:控件显示
		container.removeAllViews(); //desc:清除控件所有内容

		FastImageProcessingView recorderView = new FastImageProcessingView(
				activity);
		recorderView.setZOrderMediaOverlay(true);

		project.android.imageprocessing.a_2 chain = new project.android.imageprocessing.a_2();

		recorderView.setPipeline(chain);

		calculateSize(); //desc:计算尺寸

		camera = new CameraCapture(recorderView, this, true);  //desc:连接camera对象与view视图

		cameraInput = new project.android.imageprocessing.c.b(chain);

		// Each frame given to this callback is pushed with sourceHeight and sourceWidth in the
		// same order as setRenderSize below, with angle 1 and timestamp 0.
		frameReader = new project.android.imageprocessing.c.c(new project.android.imageprocessing.c.c.a() {

			@Override
			public void a(final byte[] bytes) {
				pushVideoFrame( bytes,sourceHeight,sourceWidth,1,0,true);
			}
		});
		frameReader.setRenderSize(sourceHeight, sourceWidth);

		cropFilter = createOutputCrop();

		outputFilter = new project.android.imageprocessing.filter.b.b(0);

		previewCropFilter = createPreviewCrop();

		// Called with null, so the camera first feeds both crop filters directly, with no effect
		// filter.
		rebuildFilterChain(null);

		// Reports the computed sizes and quality to the hook from BaseLiveRecorder, which does
		// nothing unless overridden.
		onVideoSizeChanged(sourceWidth, sourceHeight, outputWidth, outputHeight,
				qualityType);
		chain.a(camera);
		chain.c();

		// Integer division happens first: a 1080-pixel screen gives 1080 / 100 = 10, times 37 =
		// 370, so the preview is a square of about 37% of the width, always a multiple of 37.
		int size = UiUtil.getScreenWidth() / 100 * 37;
		params.width = size;
		params.height = size;

		LogUtil2.logDebug(QCSession.TAG, "recorder add view: " + container);

		// The container's own layout params are resized too so it matches the square preview; this
		// needs the container to already have layout params.
		ViewGroup.LayoutParams ppp = this.container.getLayoutParams();
		ppp.height = size;
		ppp.width = size;
		this.container.setLayoutParams(ppp);
		
		container.addView(recorderView, params);

		logVideoSize();

	}

	/**
	 * @return
	 */
	private project.android.imageprocessing.filter.b.a createOutputCrop() {
		// Squaring the size first makes the ratio term always 600, which is below 800. So for any
		// size, e.g. 320x480, the first branch returns left 0.125 and right 0.875 (move 100) with
		// full top and bottom.
		float left = 0.0f;
		float top = 0.0f;
		float right = 1.0f, bottom = 1.0f;
		int dstWidth = videoSize.width;
		int dstHeight = videoSize.height;
		// 宽高都取较小的一边
		if (dstWidth > dstHeight) {
			dstWidth = dstHeight;
		} else {
			dstHeight = dstWidth;
		}
		if (dstHeight * 600f / dstWidth < 800f) {
			float move = (800f - dstHeight * 600f / dstWidth) / 2f;
			left = move / 800f;
			right = (800f - move) / 800f;
		}

		if (600f * dstHeight / dstWidth > 800f) {
			float move = (1350f - 1800f * dstWidth / dstHeight) / 2f;
			left = 0.0f;
			right = 1.0f;
			top = move / 1350f;
			bottom = (1350f - move) / 1350f;
		}
		return new project.android.imageprocessing.filter.b.a(left, top, right, bottom);
	}

	/**
	 * @return
	 */
	private project.android.imageprocessing.filter.b.a createPreviewCrop() {
		float left = 0.0f;
		float top = 0.0f;
		float right = 1.0f, bottom = 1.0f;

		// Uses the unsquared size. 480x320 gives 400 < 800, move 200, left 0.25 and right 0.75;
		// 320x480 gives 900, which skips this branch.
		if (videoSize.height * 600f / videoSize.width < 800f) {
			float move = (800f - videoSize.height * 600f / videoSize.width) / 2f;
			left = move / 800f;
			right = (800 - move) / 800f;
		}

		// For 320x480, 900 > 800 and move = (1350 - 1200) / 2 = 75, so top is about 0.056 and
		// bottom about 0.944, while left and right stay full.
		if (600f * videoSize.height / videoSize.width > 800f) {
			float move = (1350f - 1800f * videoSize.width / videoSize.height) / 2f;
			bottom = (1350f - move) / 1350f;
			top = move / 1350f;
		}
		return new project.android.imageprocessing.filter.b.a(left, top, right, bottom);
	}

	private void logVideoSize() {
		// The size toast appears only when verbose logging is enabled.
		if (LogUtil2.verboseEnabled) {
			ToastUtil.showToast(activity,"video: " + outputWidth + " x " + outputHeight);
		}
	}

	/**
	 * Passed to rebuildFilterChain by refreshFilterChain; while it is null, the graph gets no
	 * effect filter.
	 */
	private a_2 customFilter;

	private void rebuildFilterChain(a_2 filter) {
		if (camera != null) {
			// Each node's targets are cleared under that node's lock object so no link from the
			// previous graph survives the rebuild.
			synchronized (camera.getLockObject()) {
				camera.getTargets().clear();
			}

			synchronized (cropFilter.getLockObject()) {
				cropFilter.getTargets().clear();
			}

			synchronized (outputFilter.getLockObject()) {
				outputFilter.getTargets().clear();
			}

			synchronized (previewCropFilter.getLockObject()) {
				previewCropFilter.getTargets().clear();
			}

			previewCropFilter = null;

			// Fresh crop objects are made before rotating, so each rebuild starts from the
			// unrotated crop instead of adding to an earlier rotation.
			previewCropFilter = createPreviewCrop();

			int angle = camera.getPreviewRotation(activity);
			// Negative rotations are brought into range: -90 becomes 270, and (270 - 90) / 90
			// rotates the preview crop by 2 steps.
			if (angle < 0) {
				angle = 360 + angle;
			}
			previewCropFilter.rotateClockwise90Degrees((angle - 90) / 90);

			cropFilter = null;
			cropFilter = createOutputCrop();
			// The output crop rotates by getOutputRotation / 90 steps, e.g. 270 gives 3.
			cropFilter.rotateClockwise90Degrees(camera.getOutputRotation(activity) / 90);

			cropFilter.addTarget(cameraInput);

			// previewCropFilter always ends in frameReader, passing through outputFilter only when
			// the camera asks for it; cropFilter always ends in cameraInput.
			if (camera.needsOutputFilter()) {
				outputFilter.addTarget(frameReader);

				previewCropFilter.addTarget(outputFilter);
			} else {
				previewCropFilter.addTarget(frameReader);
			}

			// With an effect filter, the camera feeds it and it feeds both crops; without one, the
			// camera feeds both crops directly.
			if (filter != null) {
				filter.addTarget(cropFilter);
				filter.addTarget(previewCropFilter);

				camera.addTarget(filter);
			} else {
				camera.addTarget(previewCropFilter);
				camera.addTarget(cropFilter);
			}
		}
	}

	@Override
	public void onCameraChanged(boolean isBack) {
	}
	@Override
	public void onStartRecording() {
	}

	public void prepare() {
				releaseResources(true);
	}
	
	public void releaseResources(boolean useShapStore) {
		// Nothing is released unless capturing; the camera is released under its lock before the
		// graph references are dropped.
		if (capturing) {
			if (camera != null) {
				synchronized (camera.getLockObject()) {
					camera.release();
				}
				camera = null;

				cameraInput = null;
				frameReader = null;

				cropFilter = null;
				outputFilter = null;
				previewCropFilter = null;
			}

			if (container != null) {
				container.removeAllViews();
				container.setVisibility(View.GONE);
			}
			// The placeholder, if set, is shown again in place of the hidden preview.
			if (placeholderView != null)
				placeholderView.setVisibility(View.VISIBLE);
		}
	}
	
	public void refreshFilterChain() {
		// busy is cleared after the try block, so a thrown exception does not leave it set.
		if (!busy) {
			busy = true;
			try {
				if (camera != null) {
					// The camera is switched before relinking, so the rotations read in
					// rebuildFilterChain come from the camera now in use.
					camera.switchCamera();
					rebuildFilterChain(customFilter);
				}

			} catch (Exception e) {
			}
			busy = false;
		}
	}


	@Override
	public void stopRecording(){
		// Base cleanup runs first (recorder stop, receiver unregistration, activity cleared), then
		// prepare releases the camera and the preview view.
		super.stopRecording();
		this.prepare();
	}
}
