/*
 * Replaces the parent's plain camera view with an image-processing pipeline: startCameraPreview
 * builds a FastImageProcessingView, a CameraCapture controller as frame source and the filter
 * nodes, and rebuildFilterChain wires them. Frames from yuvReader go to the inherited sendFrame at
 * the render size, while captureFilter hands bitmaps to a RoomPicUploader thread for upload.
 * Camera switching, the filter toggle and the colour filter loaded from a raw point file all go
 * through rebuildFilterChain, which clears each node's targets under its lock before reconnecting.
 * release drops the controller and node references, so setCoupleMode pairs it with initPreview to
 * rebuild everything. Zoom support reported by the controller is posted to zoomHandler, which
 * shows or hides the zoom button.
 */
package cn.gartatia.video.live.room;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;

import cn.symetix.aichang.rtmpclient.VideoSize;
import cn.gartatia.video.live.R;
import cn.gartatia.video.live.filter.BitmapCapture;
import cn.gartatia.video.live.filter.MyFilter;
import cn.gartatia.video.live.model.Room;
import cn.gartatia.video.live.model.TXArgs;
import cn.gartatia.video.live.qcloud.QCRecorder;
import cn.gartatia.video.live.qcloud.QCSession;
import cn.gartatia.video.live.room.message.RtmpParam;
import cn.gartatia.video.live.util.LogUtil2;
import cn.gartatia.video.live.util.ToastUtil;
import cn.gartatia.video.live.util.UiUtil;
import cn.gartatia.video.live.util.VideoQualityConfig;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import project.android.imageprocessing.FastImageProcessingPipeline;
import project.android.imageprocessing.FastImageProcessingView;
import project.android.imageprocessing.filter.a_2;

/**
 * 美颜视频预览界面
 */
@SuppressLint("NewApi")
public class FilterPreviewRoom extends CameraPreviewRoom implements CameraCapture.CameraCallback {
    /**
     * Static and shared by all instances; startRecording writes the RTMP bitrate into it, so the
     * change lasts beyond one room.
     */
    private static final VideoQualityConfig.QualityParams defaultSize = VideoQualityConfig.getQualityParams();
    /**
     * Supplies the render size used for recording, capture and display.
     */
    private static final VideoQualityConfig.QualityParams presetSize = VideoQualityConfig.defaultParams;
    private ArrayList<a_2> filterList;
    private project.android.imageprocessing.filter.b.b beautyFilter;
    private project.android.imageprocessing.filter.b.a rotateFilter;
    private project.android.imageprocessing.filter.b.a cropFilter;
    private project.android.imageprocessing.filter.colour.f colourFilter;     // 滤镜处理 简称 亮白
    private project.android.imageprocessing.c.b frameSource;
    private project.android.imageprocessing.c.c yuvReader;
    private BitmapCapture captureFilter;

    public CameraCapture controller;
    /**
     * Field initializers run after the super constructor, which has already built the preview
     * through the overridden startCameraPreview; this and the other initialized fields are set
     * again afterwards, while fields without initializers, such as controller, keep what that
     * first build assigned.
     */
    private boolean filtersEnabled = true;

    /**
     * Static, so the chosen camera survives a rebuilt preview or a new instance: when false,
     * startCameraPreview switches the new controller straight away.
     */
    private static boolean mirrorEnabled = true;
    boolean previewReady = true;
    int retryCount = 0;
    int frameCount = 0;
    private long lastFpsTime;

    private int renderWidth;
    private int renderHeight;
    public static int defaultWidth = defaultSize.width;
    public static int defaultHeight = defaultSize.height;
    public static int fallbackWidth = defaultSize.width;
    public static int fallbackHeight = defaultSize.height;
    private long startTime = 0;
    private int lastViewId;
    private boolean paused = false;

    public FilterPreviewRoom(Activity activity) {
        super(activity);
    }

    /**
     * Rebuilt on each startCameraPreview with six filter instances.
     */
    private void initFilterList() {
        filterList = new ArrayList<a_2>();
        filterList.add(new MyFilter(activity, 2));
        filterList.add(new project.android.imageprocessing.filter.colour.e());
        filterList.add(new MyFilter(activity, 7));
        filterList.add(new project.android.imageprocessing.filter.colour.b());
        filterList.add(new project.android.imageprocessing.filter.colour.d(0.5f));
        filterList.add(new MyFilter(activity, 3));
    }

    @Override
    public void initRecorder(String url, RtmpParam param, TXArgs args) {
        super.initRecorder(url, param, args);
    }

    /**
     * Derives the four values passed to b.a from the aspect ratio 600*h/w compared with 800. For
     * 640x480, 450 < 800 gives x = (800 - 450) / 2 / 800 = 0.21875 and w = 0.78125. For 720x1280,
     * 1066.7 > 800 gives y = (1350 - 1012.5) / 2 / 1350 = 0.125 and h = 0.875. Exactly 800 keeps
     * 0, 0, 1, 1.
     */
    private project.android.imageprocessing.filter.b.a buildCropFilter(VideoSize videoSize) {
        float x = 0;
        float y = 0;
        float w = 1;
        float h = 1;
        if (videoSize == null) {
            videoSize = new VideoSize(320, 480);
        }

        if (600f * videoSize.height / videoSize.width < 800) {
            x = (800 - ((float) videoSize.height) * 600 / videoSize.width) / 2 / 800;
            w = (800 - ((float) videoSize.height) * 600 / videoSize.width) / 2 / 800;
            w = 1 - w;
        }
        if (600f * videoSize.height / videoSize.width > 800) {
            //裁剪更多
            x = 0;
            w = 1;
            y = (1350 - 1800 * ((float) videoSize.width) / videoSize.height) / 2 / 1350;
            h = 1 - y;
        }
        return new project.android.imageprocessing.filter.b.a(x, y, w, h);
    }

    @Override
    public void startCameraPreview(boolean preview) {
        // Unlike the parent, this override neither opens a camera itself nor sizes the layout to
        // 16:9.
        renderWidth = presetSize.width;
        renderHeight = presetSize.height;

        initFilterList();
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(-1, -1);
        previewLayout.removeAllViews();
        FastImageProcessingView mImageProcessingView = new FastImageProcessingView(activity);
        FastImageProcessingPipeline pipeline = new FastImageProcessingPipeline();
        mImageProcessingView.setPipeline(pipeline);
        controller = new CameraCapture(mImageProcessingView, this);

        if (!FilterPreviewRoom.mirrorEnabled) {
            controller.switchCamera();
        }

        frameSource = new project.android.imageprocessing.c.b(pipeline);
        frameCount = 0;
        // Each frame is sent with renderHeight, renderWidth and rotation 1; frameCount is logged
        // and reset once more than 1000 ms have passed since lastFpsTime, so the first frame logs
        // at once because lastFpsTime starts at 0.
        yuvReader = new project.android.imageprocessing.c.c(new project.android.imageprocessing.c.c.a() {
            @Override
            public void a(byte[] yuvdata) {
                long sysTime = System.currentTimeMillis();
                long startTime = System.currentTimeMillis();
                if (yuvdata == null) {
                    LogUtil2.logDebug("yuvDataCreated", "yuvdatacreated data = " + yuvdata);
                }
                sendFrame(yuvdata, renderHeight, renderWidth, 1, 0, true);
                long endTime = System.currentTimeMillis();
                if (System.currentTimeMillis() - lastFpsTime > 1000) {
                    LogUtil2.logDebug("yuvDataCreated", " i = " + frameCount + "; time: " + (endTime - sysTime) + "; yuvtime: " + (startTime - sysTime));
                    lastFpsTime = System.currentTimeMillis();
                    frameCount = 0;
                } else {
                    frameCount++;
                }
            }
        });

        // Each captured bitmap is uploaded on its own new thread; the interval starts at 10 s and
        // can be changed by setCoverCaptureInterval.
        captureFilter = new BitmapCapture(new BitmapCapture.CaptureCallback() {

            @Override
            public void onBitmapCaptured(Bitmap bitmap) {
                new RoomPicUploader(bitmap).start();
            }
        });
        captureFilter.setCaptureInterval(10 * 1000L);
        captureFilter.setRenderSize(renderWidth, renderHeight);

        // Width and height are swapped here to match the order in which the callback passes them
        // to sendFrame.
        yuvReader.setRenderSize(renderHeight, renderWidth);
        rotateFilter = buildCropFilter(new VideoSize(renderWidth, renderHeight));
        beautyFilter = new project.android.imageprocessing.filter.b.b(0);

        cropFilter = buildCropFilter(new VideoSize(renderWidth, renderHeight));

        InputStream is = activity.getResources().openRawResource(R.raw.white);
        // The colour filter needs at least four point lists, with list 0 passed last; only then is
        // rebuildFilterChain called here, so if reading fails the controller gets no targets until
        // a later rebuild.
        ArrayList<Point[]> lst = readLutPoints(is);
        if (lst != null && lst.size() >= 4) {
            colourFilter = new project.android.imageprocessing.filter.colour.f(lst.get(1), lst.get(2), lst.get(3), lst.get(0));
            rebuildFilterChain(colourFilter);
        }
        pipeline.a(controller);
        pipeline.c();

        // Couple mode uses half the screen width and a height from the render aspect ratio; full
        // mode grows to fill the content height if shorter. E.g. render 360x640 on a 1080 px
        // screen gives 1080x1920, and a 2000 px content height turns it into 1125x2000.
        int contentHeight = UiUtil.getContentHeight(activity);
        int displayWidth = UiUtil.getScreenWidth();
        if (preview) {
            displayWidth /= 2;
        }
        int displayHeight = displayWidth * renderHeight / renderWidth;
        if (preview == false && displayHeight < contentHeight) {
            displayWidth = contentHeight * renderWidth / renderHeight;
            displayHeight = contentHeight;
        }
        cn.gartatia.video.live.util.LogUtil2.logDebug("luolei getDisplayWindowsHeight",
                "displayHeight: " + contentHeight + "; " + displayWidth + "x" + displayHeight
                        + "; screen: " + UiUtil.getScreenWidth() + "x" + UiUtil.getScreenHeight());
        params.width = displayWidth;
        params.height = displayHeight;
        // Only in couple mode does tapping the preview open the publisher's profile popup, which
        // needs the activity to be a LiveRoomPublisherActivity.
        if (preview == true) {
            mImageProcessingView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    UserProfilePopup popup = new UserProfilePopup((FragmentActivity) activity, ((LiveRoomPublisherActivity) activity).findViewById(R.id.row_item_panel), ((LiveRoomPublisherActivity) activity).getRoom().publisher);
                    popup.show();
                }
            });
        }
        previewLayout.addView(mImageProcessingView, params);
        if (controller.isZoomSupported()) {
        }
    }

    /** Rebuilds the preview at half width beside the partner's video (couple mode), or full size. */
    public void setCoupleMode(boolean couple) {
        // Frees the current controller before initPreview builds a new one in the requested mode.
        release();
        try {
            initPreview(couple);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setCoverCaptureInterval(int seconds) {
        // Intervals of 3 seconds or less are ignored.
        if (captureFilter != null && seconds > 3) {
            captureFilter.setCaptureInterval(seconds * 1000);
        }
    }

    @Override
    public void startRecording(QCRecorder.RecorderVideoCallback callback) {
        // A non-positive or missing bitrate keeps whatever value defaultSize already holds.
        if (rtmpParam != null && rtmpParam.bitrate > 0)
            defaultSize.bitrate = rtmpParam.bitrate;
        super.startRecording(callback);
    }

    /**
     * Does nothing when controller is null. Builds controller, then extraFilter if given, then
     * both rotateFilter and cropFilter; rotateFilter feeds frameSource and captureFilter, and
     * cropFilter feeds yuvReader directly or through beautyFilter when beauty is enabled.
     */
    private void rebuildFilterChain(a_2 extraFilter) {
        if (controller != null) {
            // Every old link is cleared under that node's own lock before new nodes are attached,
            // so no node keeps sending to a filter that is being replaced.
            synchronized (controller.getLockObject()) {
                controller.getTargets().clear();
            }

            synchronized (rotateFilter.getLockObject()) {
                rotateFilter.getTargets().clear();
            }

            synchronized (beautyFilter.getLockObject()) {
                beautyFilter.getTargets().clear();
            }

            synchronized (cropFilter.getLockObject()) {
                cropFilter.getTargets().clear();
            }

            cropFilter = null;
            cropFilter = buildCropFilter(new VideoSize(renderWidth, renderHeight));
            // A negative output rotation is brought into 0..359, e.g. -90 becomes 270, giving (270
            // - 90) / 90 = 2 quarter turns for cropFilter.
            int anggo = controller.getOutputRotation(activity);
            if (anggo < 0) {
                anggo = 360 + anggo;
            }
            cropFilter.rotateClockwise90Degrees(((anggo - 90) / 90));
            LogUtil2.logDebug(QCSession.TAG, "rotateClockwise90Degrees: "
                    + (controller.getPreviewRotation(activity) / 90 - 1));

            rotateFilter = null;
            rotateFilter = buildCropFilter(new VideoSize(renderWidth, renderHeight));
            // rotateFilter turns by the preview rotation in quarter turns, e.g. 270 gives 3.
            rotateFilter.rotateClockwise90Degrees(controller.getPreviewRotation(activity) / 90);
            rotateFilter.addTarget(frameSource);
            rotateFilter.addTarget(captureFilter);

            if (controller.isBeautyEnabled()) {
                //美颜功能
                beautyFilter.addTarget(yuvReader);
                cropFilter.addTarget(beautyFilter);
            } else {
                cropFilter.addTarget(yuvReader);
            }

            //滤镜功能
            if (extraFilter != null) {
                // extraFilter's old targets are cleared too, since the same colourFilter instance
                // is reused on every rebuild.
                synchronized (extraFilter.getLockObject()) {
                    extraFilter.getTargets().clear();
                }
                extraFilter.addTarget(rotateFilter);
                extraFilter.addTarget(cropFilter);
                controller.addTarget(extraFilter);
            } else {
                controller.addTarget(cropFilter);
                controller.addTarget(rotateFilter);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The parent handles the camera switch and zoom buttons; lastViewId only records the id of
        // the last clicked view.
        super.onClick(v);
        if (lastViewId != v.getId()) {
            lastViewId = v.getId();
            v.getId();
        }

    }

    public void setCover() {
        if (captureFilter != null) {
            // Sets captureNext on captureFilter and confirms with a toast; nothing happens before
            // the preview has been built.
            captureFilter.captureNext = true;
            ToastUtil.showReusableToast(activity, "设置封面成功");
        }

    }

    /**
     * Runs the upload off the calling thread; a bitmap is uploaded only when the activity is a
     * LiveRoomPublisherActivity, whose room field is copied into a new Room.
     */
    private class RoomPicUploader extends Thread {
        private Bitmap bitmap;

        public RoomPicUploader(Bitmap bitmap) {
            this.bitmap = bitmap;
        }

        @Override
        public void run() {
            Room room = new Room();

            if (activity instanceof LiveRoomPublisherActivity) {
                room.room = (((LiveRoomPublisherActivity) activity).getRoom()).room;
                room.uploadRoomPic(bitmap);
            }

        }
    }

    public void onPreviewReady() {

    }

    @Override
    public void release() {
        // Unlike the parent, frees the camera through controller.release; colourFilter and
        // cropFilter are kept, and the other nodes are recreated by the next startCameraPreview.
        if (controller != null) {
            controller.release();
            controller = null;
            frameSource = null;
            yuvReader = null;
            rotateFilter = null;
            beautyFilter = null;
            captureFilter = null;

        }
        released = true;
    }

    @Override
    public void switchCamera() {
        if (switching == false) {
            switching = true;
            // Flipping the static flag lets a later rebuilt preview start on the same camera.
            mirrorEnabled = !mirrorEnabled;
            try {
                if (controller != null) {
                    // The chain is rebuilt because both rotations depend on which camera is
                    // active; any exception is swallowed so switching is always cleared.
                    controller.switchCamera();
                    // The chain is rebuilt with the colour filter while the filters are on.
                    rebuildFilterChain(filtersEnabled ? colourFilter : null);
                }
            } catch (Exception e) {
            }
            switching = false;
        }
    }

    @Override
    public boolean isZoomSupported() {
        // Returns controller.toggleZoom's result, which the parent's onClick uses as the zoom
        // button's selected state.
        if (controller != null) {
            return controller.toggleZoom();
        }

        return false;
    }

    @Override
    public void onZoomSupportChanged(boolean supported) {
        cn.gartatia.video.live.util.LogUtil2.logDebug("MyCameraPreviewInput", "onSupportZoom: " + supported);
        // Posts to zoomHandler instead of touching views here; that Handler runs on the looper of
        // the thread that created this instance.
        if (supported) {
            zoomHandler.obtainMessage(101).sendToTarget();
        } else {
            zoomHandler.obtainMessage(102).sendToTarget();
        }
    }

    // 101: 支持变焦，显示变焦按钮；102: 不支持变焦，隐藏变焦按钮
    private Handler zoomHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 101:
                    activity.findViewById(R.id.live_camera_zoom).setSelected(false);
                    activity.findViewById(R.id.live_camera_zoom).setVisibility(View.VISIBLE);
                    break;
                case 102:
                    activity.findViewById(R.id.live_camera_zoom).setSelected(false);
                    activity.findViewById(R.id.live_camera_zoom).setVisibility(View.GONE);
                    break;
            }

        }
    };

    /**
     * Reads a 2-byte header that is skipped, then the number of point lists, then each list as a
     * count followed by (y, x) pairs, all as big-endian shorts; an IOException gives null.
     */
    private ArrayList<Point[]> readLutPoints(InputStream is) {
        ArrayList<Point[]> res = null;
        try {
            // 跳过文件头
            readShort(is);
            short len = readShort(is);
            res = new ArrayList<Point[]>(len);

            for (int i = 0; i < len; i++) {
                short s = readShort(is);
                Point[] points = new Point[s];
                int k = 0;
                for (int j = 0; j < s; j++) {
                    short y = readShort(is);
                    short x = readShort(is);
                    points[k++] = new Point(x, y);
                }
                res.add(points);
            }
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
            res = null;
        }
        return res;
    }

    private short readShort(InputStream is) throws IOException {
        int h = is.read();
        int l = is.read();
        // Combines two bytes high byte first, e.g. 0x01 then 0x02 gives 258.
        return (short) ((h << 8) | l);
    }

    /**
     * Turning off sets the beauty level to 0 and rebuilds without the colour filter; turning on
     * sets 0.5 and restores it. The flag is flipped afterwards so switchCamera rebuilds with the
     * matching filter.
     */
    public void toggleFilters() {
        if (filtersEnabled) {
            controller.setBeautyLevel(0f);
            rebuildFilterChain(null);
        } else {
            controller.setBeautyLevel(0.5f);
            rebuildFilterChain(colourFilter);
        }
        filtersEnabled = !filtersEnabled;
    }
}
