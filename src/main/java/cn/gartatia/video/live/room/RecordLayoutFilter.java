/*
 * Drives a live camera preview through a GPU image pipeline with switchable colour filters. Each
 * frame goes to the screen, to a periodic bitmap capture, and to a YUV output whose frames go to
 * pushVideoData. initCamera builds the pipeline once, and addTarget rebuilds the graph: camera,
 * then an optional colour filter, then the crop filter, then the three outputs, with a flip stage
 * before the YUV output when the camera needs it. Filter taps pass through onClick, changeFilter
 * and changeTarget, which rebuild the graph under the camera's lock. stopVideo releases the
 * camera, after which addTarget does nothing.
 */
package cn.gartatia.video.live.room;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;

import cn.symetix.aichang.rtmpclient.VideoSize;
import cn.gartatia.video.live.R;
import cn.gartatia.video.live.filter.BitmapCapture;
import cn.gartatia.video.live.filter.MyFilter;
import cn.gartatia.video.live.model.Room;
import cn.gartatia.video.live.util.Toaster;
import cn.gartatia.video.live.util.LogUtil2;
import cn.gartatia.video.live.util.VideoUtils;
import cn.gartatia.video.live.util.UiUtil;

import java.util.ArrayList;

import project.android.imageprocessing.FastImageProcessingPipeline;
import project.android.imageprocessing.FastImageProcessingView;
import project.android.imageprocessing.filter.BasicFilter;
import project.android.imageprocessing.filter.colour.GreyScaleFilter;
import project.android.imageprocessing.filter.colour.SaturationFilter;
import project.android.imageprocessing.filter.colour.SepiaFilter;
import project.android.imageprocessing.filter.processing.CropFilter;
import project.android.imageprocessing.filter.processing.FlipFilter;
import project.android.imageprocessing.output.ScreenEndpoint;
import project.android.imageprocessing.output.YUVOutput;

@SuppressLint("NewApi")
public class RecordLayoutFilter extends RecordLayoutNoFilter implements CameraCapture.CameraCallback
{
    /**
     * Message codes for mHander, posted from onZoomSupportChanged to show or hide the zoom button.
     */
    private static final int SHOW_ZOOM = 101;
    private static final int HIDE_ZOOM = 102;

    
    /**
     * Read once at class load and shared by all instances; record overwrites its rate, so a later
     * initCamera also uses that bitrate.
     */
    private static final VideoUtils.VideoQuality mVideoQuality = VideoUtils.getLiveVideoQuality();
    /**
     * Input and output sizes both start at the quality's size; they are public, static and not
     * final, so a change affects every instance.
     */
    public static int IN_VIDEO_WIDTH = mVideoQuality.width;
    public static int IN_VIDEO_HEIGHT = mVideoQuality.height;
    public static int OUT_VIDEO_WIDTH = mVideoQuality.width;
    public static int OUT_VIDEO_HEIGHT = mVideoQuality.height;

	private CameraCapture input;
	private ScreenEndpoint screen;
	private YUVOutput mYUVOutput;
	private BitmapCapture mBitmapOutput;
	private CropFilter cFilter;
	private FlipFilter flipFilter;
	/**
	 * Time of the last accepted filter change, used to drop taps that come within 100 ms of it.
	 */
	private long changeTime = 0;
	private boolean isChanging = false;
	/**
	 * Colour filter currently feeding the crop filter; null means the camera feeds the crop filter
	 * directly.
	 */
	private BasicFilter lastfilter;

	public RecordLayoutFilter(Activity activity) {
		super(activity);
	}
	
	private ArrayList<BasicFilter> filterList;
	/**
	 * The list order matters because onClick picks entries by index, so reordering changes which
	 * layout applies which filter.
	 */
	private void initFilter(){
		filterList = new ArrayList<BasicFilter>();
		filterList.add(new MyFilter(activity, 2));
		filterList.add(new SepiaFilter());
		filterList.add(new MyFilter(activity, 7));
		filterList.add(new GreyScaleFilter());
		filterList.add(new SaturationFilter(0.5f));
		filterList.add(new MyFilter(activity, 3));
	}

	private View record_horizontal_scrollview;
	/**
	 * Only hooks up click handlers and marks the first, unfiltered entry as selected;
	 * showOrDismissFilter calls it lazily.
	 */
	public void initFilterView(){
		activity.findViewById(R.id.record_filter1_layout).setOnClickListener(this);
		activity.findViewById(R.id.record_filter2_layout).setOnClickListener(this);
		activity.findViewById(R.id.record_filter3_layout).setOnClickListener(this);
		activity.findViewById(R.id.record_filter4_layout).setOnClickListener(this);
		activity.findViewById(R.id.record_filter5_layout).setOnClickListener(this);
		activity.findViewById(R.id.record_filter6_layout).setOnClickListener(this);
		activity.findViewById(R.id.record_filter7_layout).setOnClickListener(this);
		record_horizontal_scrollview = activity.findViewById(R.id.record_horizontal_scrollview);
		
		activity.findViewById(R.id.record_filter1_name).setSelected(true);
	}
	
	/**
	 * 计算裁剪因子，适配3:4，默认按 600 x 800 的大小，对获取的宽高进行等比例放大，
	 * 比例为 width:height
	 */
	private CropFilter calculateCropFilter(final VideoSize size) {
		// A null size falls back to 320 x 480. With a 600-wide reference, 480 x 480 gives
		// 480*600/480 = 600 < 800, so cropSize is 100 and X runs 0.125 to 0.875. For 720 x 1280
		// the height is 1066.7 > 800, so the 1350 x 1800 reference gives cropSize (1350 -
		// 1012.5)/2 = 168.75 and Y runs 0.125 to 0.875. A size already at 3:4, such as 600 x 800,
		// keeps the full 0 to 1 range.
		VideoSize mSize = size;
		if (size == null)
			mSize = new VideoSize(320, 480);
		float minX = 0, minY = 0, maxX = 1, maxY = 1;
		float rateWidth = 600;
		float rateHeight = 800;
		if (mSize.height * rateWidth / mSize.width < rateHeight) {// 高度上出现黑边裁剪上下
			float cropSize = (rateHeight - mSize.height * rateWidth / mSize.width) / 2;
			minX = cropSize / rateHeight;
			minY = 0;
			maxX = (rateHeight - cropSize) / rateHeight;
			maxY = 1;
		}
		if (mSize.height * rateWidth / mSize.width > rateHeight) {// 宽度上出现黑边，裁剪左右
			rateWidth = 1350;
			rateHeight = 1800;
			float cropSize = (rateWidth - mSize.width * rateHeight / mSize.height) / 2;
			minX = 0;
			minY = cropSize / rateWidth;
			maxX = 1;
			maxY = (rateWidth - cropSize) / rateWidth;
		}
		return new CropFilter(minX, minY, maxX, maxY);
	}

	@Override
	public void initCamera() throws Exception
	{
		
		// Filters are created anew on every initCamera call, replacing any earlier list.
		initFilter();
		
	    ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

		mVideoShowView.removeAllViews();
		FastImageProcessingView pview = new FastImageProcessingView(activity);
		FastImageProcessingPipeline pipeline = new FastImageProcessingPipeline();
		pview.setPipeline(pipeline);

		input = new CameraCapture(pview,this);

		screen = new ScreenEndpoint(pipeline);

		mYUVOutput = new YUVOutput(new YUVOutput.YUVOutputCallback()
		{
			@Override
			public void yuvDataCreated(byte[] yuvdata)
			{
				// Each rendered YUV frame is passed to pushVideoData with the input width and
				// height.
				pushVideoData(yuvdata, IN_VIDEO_WIDTH, IN_VIDEO_HEIGHT, 0, 0L, true);
			}
		});
		
		mBitmapOutput = new BitmapCapture(new BitmapCapture.CaptureCallback(){

			@Override
			public void onBitmapCaptured(Bitmap bitmap) {
				// The upload runs on its own thread, not on the one that delivers the bitmap.
				new ImageThread(bitmap).start();
			}
			
			
		});
		// The default bitmap interval is 10 s; setIntervalTime can change it later.
		mBitmapOutput.setCaptureInterval(10000L);

		mBitmapOutput.setRenderSize(IN_VIDEO_WIDTH, IN_VIDEO_HEIGHT);
		mYUVOutput.setRenderSize(IN_VIDEO_WIDTH, IN_VIDEO_HEIGHT);

		// cFilter and flipFilter must exist before addTarget, which clears their targets before it
		// replaces cFilter.
		cFilter = calculateCropFilter(new VideoSize(IN_VIDEO_WIDTH, IN_VIDEO_HEIGHT));
		
		flipFilter = new FlipFilter(0);
		
		// A null filter makes the camera feed the crop filter directly; the graph is wired before
		// rendering starts.
		addTarget(null);
				
		initInOutVideo(IN_VIDEO_WIDTH, IN_VIDEO_HEIGHT, OUT_VIDEO_WIDTH, OUT_VIDEO_HEIGHT, mVideoQuality.rate);

		pipeline.addRootRenderer(input);

		pipeline.startRendering();

		int displayHeight = UiUtil.getContentHeight(activity);
		int width = UiUtil.getScreenWidth();
		// The preview keeps the input aspect ratio with integer math. For input 480 x 640 at
		// screen width 1080, the height is 1440; if the content area is 1800 tall, the width
		// becomes 480*1800/640 = 1350 and the height 1800, so the view is wider than the screen
		// rather than shorter than the content area.
		int height = IN_VIDEO_HEIGHT * width / IN_VIDEO_WIDTH;
		// 预览高度不足时按显示高度等比放大
		if (height < displayHeight) {
			width = IN_VIDEO_WIDTH * displayHeight / IN_VIDEO_HEIGHT;
			height = displayHeight;
		}
		
		LogUtil2.logDebug("luolei getDisplayWindowsHeight", "displayHeight: "+displayHeight+"; "+width+"x"+height+"; screen: "+UiUtil.getScreenWidth()+"x"+UiUtil.getScreenHeight());
		
		params.width = width;
		params.height = height;
		mVideoShowView.addView(pview, params);

		// The camera switch button is shown only when the camera reports that it can switch.
		if (input.isCanSwitchCamera()) {
			activity.findViewById(R.id.live_camera_switch).setVisibility(View.VISIBLE);
		}
		
		showVideoSize();
	}
	
	/**
	 * time is in seconds; a value of 3 or less, or a call before initCamera, leaves the interval
	 * unchanged.
	 */
	public void setIntervalTime(int time){
		if(mBitmapOutput != null && time > 3)
			mBitmapOutput.setCaptureInterval(time * 1000);
	}
	
	@Override
	public void record()
	{
		// A positive bitrate from the RTMP parameters replaces the static quality rate before the
		// encoder sizes are set again.
		if (mRtmpParam != null && mRtmpParam.bitrate > 0) {
			mVideoQuality.rate = mRtmpParam.bitrate;
		}
		initInOutVideo(IN_VIDEO_WIDTH, IN_VIDEO_HEIGHT, OUT_VIDEO_WIDTH, OUT_VIDEO_HEIGHT, mVideoQuality.rate);

		super.record();
	}

	private void showVideoSize()
	{
		if (LogUtil2.debugEnabled)
		{
			Toaster.showLongAtCenter(activity, "video: " + OUT_VIDEO_WIDTH + " x " +OUT_VIDEO_HEIGHT);
		}
	}

	private void addTarget(BasicFilter filter)
	{
		// After stopVideo, input is null and the graph is left alone.
		if(input == null)
			return;
		
		// Detaches each node from its old targets so the rebuilt graph keeps no stale branches.
		synchronized (input.getLockObject())
		{
			input.getTargets().clear();
		}
		synchronized (cFilter.getLockObject())
		{
			cFilter.getTargets().clear();
		}
		
		synchronized (flipFilter.getLockObject())
		{
			flipFilter.getTargets().clear();
		}
		// A fresh crop filter is built each time so its rotation matches the camera's current
		// output rotation, which may differ after switchCamera.
		cFilter = null;
		cFilter = calculateCropFilter(new VideoSize(IN_VIDEO_WIDTH, IN_VIDEO_HEIGHT));
		// Rotation is applied in 90-degree steps, so 270 becomes 3 clockwise turns.
		cFilter.rotateClockwise90Degrees(input.getOutputRotation(activity) / 90);
		
		// Preview and bitmap capture always take the crop output; only the YUV path may pass
		// through the flip stage.
		cFilter.addTarget(screen);// 预览
		cFilter.addTarget(mBitmapOutput);
		if (input.needsOutputFilter())
		{// 针对宽屏旋转90度，在编码时进行翻转操作
			flipFilter.addTarget(mYUVOutput);
			cFilter.addTarget(flipFilter);
		} else
		{
			cFilter.addTarget(mYUVOutput);// 用于视频编码
		}
		
		// The colour filter sits between the camera and the crop filter, so preview, captures and
		// encoded frames all show it.
		if(filter != null){
			filter.addTarget(cFilter);
			input.addTarget(filter);
		}
		else{
			input.addTarget(cFilter);
		}
	}
	
	private void changeTarget(BasicFilter filter)
	{
		// The old filter must drop its link to the previous crop filter, which addTarget discards.
		if(lastfilter != null){
			synchronized (lastfilter.getLockObject())
			{
				lastfilter.getTargets().clear();
			}
		}
		
		addTarget(filter);
		
		// Remembered so that switchCamera can rebuild with the same filter and the next change can
		// detach it.
		lastfilter = filter;
		
	}
	
	public void changeFilter(BasicFilter filter, View v){
		// Taps within 100 ms of the last accepted change are ignored.
		if(!isChanging && System.currentTimeMillis() - changeTime > 100)
		{
			isChanging = true;	
			changeTime = System.currentTimeMillis();
			
			selectedFilterView((RelativeLayout) v);
			
			// addTarget takes this same lock again, which Java allows because monitors are
			// reentrant.
			synchronized (input.getLockObject())
			{
				changeTarget(filter);
			}
			isChanging = false;
		}
	}
	
	public void freeFilter(){
		// The active filter is kept; only MyFilter entries are freed, and the library filters are
		// left as they are.
		for(BasicFilter filter : filterList){
			if(filter != lastfilter)
				if(filter instanceof MyFilter)
					((MyFilter)filter).free();
		}
	}
	
	/**
	 * Id of the last clicked view. Every click updates it, so tapping the active filter again does
	 * nothing until some other view has been clicked.
	 */
	private int selectedViewId;
	@Override
	public void onClick(View v) {
		super.onClick(v);
		
		if(selectedViewId != v.getId()){
			selectedViewId = v.getId();
			// Layout 1 removes the colour filter; layouts 2 to 7 map to list entries 0 to 5.
			switch(v.getId()){
			case R.id.record_filter1_layout:
				changeFilter(null, v);
				break;
			
			case R.id.record_filter7_layout:
				changeFilter(filterList.get(5), v);
				break;
				
			case R.id.record_filter6_layout:
				changeFilter(filterList.get(4), v);
				break;
				
			case R.id.record_filter2_layout:
				changeFilter(filterList.get(0), v);
				break;
				
			case R.id.record_filter3_layout:
				changeFilter(filterList.get(1), v);
				break;
				
			case R.id.record_filter4_layout:
				changeFilter(filterList.get(2), v);
				break;
				
			case R.id.record_filter5_layout:
				changeFilter(filterList.get(3), v);
				break;
			}
		}
	}

	
	public void cropImage(){
		if(mBitmapOutput != null){
			// Only sets a flag on the capture output and shows a toast; nothing is captured in
			// this method.
			mBitmapOutput.captureNext = true;
			Toaster.showLong(activity, "设置封面成功");
		}
	}
	
	public void showOrDismissFilter(){
		if(record_horizontal_scrollview == null)
			initFilterView();
		// A visible bar is dismissed, and any other state shows it.
		showOrDismissFilter(record_horizontal_scrollview.getVisibility() == View.VISIBLE);
	}
	
	public void showOrDismissFilter(boolean isDismiss){
		
		if(record_horizontal_scrollview == null)
			initFilterView();
		
		// Dismissing an already hidden bar is skipped; showing always replays the slide-in
		// animation.
		if(!isDismiss || record_horizontal_scrollview.getVisibility() != View.GONE){
			if(isDismiss){
				record_horizontal_scrollview.setAnimation(AnimationUtils.loadAnimation(activity, R.anim.slide_out_to_bottom_fast));
				record_horizontal_scrollview.setVisibility(View.GONE);
			}
			else{
				record_horizontal_scrollview.setAnimation(AnimationUtils.loadAnimation(activity, R.anim.slide_in_from_bottom));
				record_horizontal_scrollview.setVisibility(View.VISIBLE);
			}
		}
	}	

	/**
	 * Ids of the currently highlighted icon and name views, starting with the first, unfiltered
	 * entry.
	 */
	private int selectedFilterViewId = R.id.record_filter1; 
	private int selectedFilterNameId = R.id.record_filter1_name; 
	private void selectedFilterView(RelativeLayout view){
		// Returns without change if the view is null or a stored id is not found in the activity.
		if(view == null || activity.findViewById(selectedFilterViewId) == null 
				|| activity.findViewById(selectedFilterNameId) == null)
			return;
		
		activity.findViewById(selectedFilterViewId).setBackgroundDrawable(null);
		
		// Expects the tapped layout's first child to be the icon and its second child the name;
		// their ids are stored so the highlight can be cleared next time.
		View view1 = view.getChildAt(0);
		view1.setBackgroundResource(R.drawable.filter_selected_bg);
		selectedFilterViewId = view1.getId();
		
		view1 = view.getChildAt(1);
		view1.setSelected(true);
		activity.findViewById(selectedFilterNameId).setSelected(false);
		selectedFilterNameId = view1.getId();
	}
	
	@Override
	public void stopVideo() {
		if(input != null)
		{
			// Releases the camera and drops every graph node; addTarget and Zoom then do nothing.
			input.release();
			input = null;
			screen = null;
			mYUVOutput = null;
			cFilter = null;
			flipFilter = null;
			mBitmapOutput = null;
			
		}
		mStop = true;
	}
	
	@Override
	public void switchCamera()
	{
		// switchPress blocks a nested call while a switch runs; any exception is discarded and the
		// flag is still cleared.
		if(!switchPress)
		{
			switchPress = true;
			try
			{
				if(input != null){
					input.switchCamera();
					// Rebuilds the graph with the current filter, because the new camera's
					// rotation and flip need can differ.
					changeTarget(lastfilter);
				}
			} catch (Exception e)
			{
			}
			switchPress = false;
		}
	}
	
	@Override
	public boolean Zoom()
	{
		// Returns false when the camera is released or not yet created.
		return input != null ? input.toggleZoom() : false;
	}
	
    private class ImageThread extends Thread {

    	private Bitmap bitmap;
    	public ImageThread(Bitmap bitmap) {
    		this.bitmap = bitmap;
    	}
    	
    	@Override
    	public void run() {
    		// Uploads only when the activity has a room with a non-empty id; a new Room carrying
    		// just that id does the upload.
    		if(LiveRoomActivity.mRoom != null && !TextUtils.isEmpty(LiveRoomActivity.mRoom.room))
    		{
        		Room room =  new Room();
        		room.room = LiveRoomActivity.mRoom.room;
    			room.uploadRoomPic(bitmap);
    		}
    	}
    }
	
	/**
	 * Bound to the looper of the thread that builds this object, so zoom-button changes posted
	 * from other threads run there.
	 */
	private Handler mHander = new Handler(){
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			switch(msg.what)
			{
			case SHOW_ZOOM:
				activity.findViewById(R.id.live_camera_zoom).setSelected(false);
				activity.findViewById(R.id.live_camera_zoom).setVisibility(View.VISIBLE);
				break;
			case HIDE_ZOOM:
				activity.findViewById(R.id.live_camera_zoom).setSelected(false);
				activity.findViewById(R.id.live_camera_zoom).setVisibility(View.GONE);
				break;
			}
		}
	};

	@Override
	public void onZoomSupportChanged(boolean issupport)
	{
		LogUtil2.logDebug("MyCameraPreviewInput", "onSupportZoom: "+issupport);
		// Posts a message instead of touching the view, so the thread this callback arrives on
		// does not matter.
		if(issupport)
		{
			mHander.obtainMessage(SHOW_ZOOM).sendToTarget();
		}else
		{
			mHander.obtainMessage(HIDE_ZOOM).sendToTarget();
		}
	}
}
