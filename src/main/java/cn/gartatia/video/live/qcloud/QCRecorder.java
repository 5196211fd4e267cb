/*
 * Pushes externally captured camera frames into the AV SDK's video control and, when enabled,
 * starts server-side recording and HLS publishing for the room in TXArgs. begin() and stop() only
 * request a capture state change; the SDK answers through mEnableExternalCaptureCompleteCallback,
 * which sets mIsEnableExternalCapture, starts or stops the push thread, and starts or stops
 * recording and publishing. Callers feed frames through fillExternalCaptureFrame into the bounded
 * mQueueBuffer, which the push thread drains, converts to I420 and hands to the video control. The
 * result reaches RecorderVideoCallback either from the capture callback or, when publishing, from
 * the publish result.
 */
package cn.gartatia.video.live.qcloud;

import android.text.TextUtils;

import cn.gartatia.video.live.app.VideoApplication;
import cn.gartatia.video.live.model.TXArgs;
import cn.gartatia.video.live.util.LogUtil2;

import com.gartatia.gartatiaMedia.AudioDecoder;
import com.tencent.TIMCallBack;
import com.tencent.TIMValueCallBack;
import com.tencent.av.TIMAvManager;
import com.tencent.av.sdk.AVAudioCtrl;
import com.tencent.av.sdk.AVContext;
import com.tencent.av.sdk.AVVideoCtrl;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

public class QCRecorder {
    private static final String TAG = QCRecorder.class.getSimpleName();

    /**
     * Supplies the room id, replay file name and user identifier read by the record and publish
     * requests.
     */
    private TXArgs mTXArgs = null;
    /**
     * Set only when the SDK reports result 0 for a capture change, and checked by both the
     * producer and the push thread, so frames are dropped while capture is off.
     */
    private boolean mIsEnableExternalCapture = false;
    /**
     * When true, a successful capture enable also starts recording and HLS publishing, and a
     * disable stops both.
     */
    private boolean mEnableRecorder = false;
    Thread mPushThread;

    /**
     * One queued frame; the caller's array is stored as passed, not copied, together with its
     * size, dimensions and rotation.
     */
    private class DataHolder{
        public byte[] data;
        public int width;
        public int height;
        public int degrees;
        public int dataLen;
        public DataHolder(byte[] data,int dataLen, int width, int height, int degrees){
            this.data = data;
            this.width = width;
            this.height = height;
            this.degrees = degrees;
            this.dataLen = dataLen;
        }

        @Override
        public String toString() {
            // Used only in log lines, e.g. "460800; 640x480".
            return dataLen + "; " + width + "x" + height;
        }
    }
    /**
     * Shared by fillExternalCaptureFrame (producer) and the push thread (consumer); every access
     * to it in those two places synchronizes on the queue itself, and it is capped at 10 frames.
     */
    Queue<DataHolder> mQueueBuffer = new LinkedList<>();
    /**
     * isRunning keeps startNode from spawning a second thread; shouldStop is the loop's exit flag
     * and is reset by stopNode after the join.
     */
    boolean shouldStop = false, isRunning = false;

    private AVAudioCtrl mAudioCtrl;
    private AVVideoCtrl mVideoCtrl;
    /**
     * The controls are taken from the session's AVContext once, here; if the context is null at
     * construction they stay null and begin, stop, setRotation and getQualityTips skip them.
     */
    public QCRecorder(TXArgs txArgs, boolean enableRecorder) {
        AVContext avContext = VideoApplication.getInstance().getQcSession().getAVContext();
        if(avContext != null){
            mAudioCtrl = avContext.getAudioCtrl();
            mVideoCtrl = avContext.getVideoCtrl();
        }
        mTXArgs = txArgs;
        mEnableRecorder = enableRecorder;
    }
    /**
     * Called from the capture callback on a successful enable; a repeated enable while the thread
     * runs does nothing.
     */
    public void startNode(){
        if(!isRunning) {
            mPushThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    while (!shouldStop) {
                        DataHolder data = null;
                        try {
                            synchronized (mQueueBuffer) {
                                data = mQueueBuffer.poll();
                            }
                        } catch (Exception e) {
                            LogUtil2.logErrorWithThrowable("devpushvideodata", "holder: " + data + "Exception: ", e);
                        }
                        // An empty queue makes the thread sleep 50 ms before polling again, so an
                        // idle thread checks at most about 20 times a second.
                        if (data == null) {
                            try {
                                Thread.sleep(50);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                        LogUtil2.logDebug(TAG, "push thread mIsEnableExternalCapture: " + mIsEnableExternalCapture + "; holder: " + data);
                        // Frames dequeued after capture has been switched off are discarded rather
                        // than pushed.
                        if (mIsEnableExternalCapture && data != null) {
                            if (data.data == null) {
                                LogUtil2.logDebug("yuvDataCreated", "holder data = null");
                            }
                            // The converted buffer is pushed with its own length, not the queued
                            // dataLen.
                            byte[] res = AudioDecoder.yuv444toI420(data.data, data.width, data.height);
                            mVideoCtrl.fillExternalCaptureFrame(res, res.length, data.width, data.height, data.degrees, 0, 1);
                        }
                    }
                }
            });
            mPushThread.setPriority(Thread.MAX_PRIORITY);
            mPushThread.start();
            isRunning = true;
        }
    }
    /**
     * Sets the exit flag and joins, so the call blocks until the loop finishes its current frame
     * or 50 ms sleep; clearing the queue afterwards keeps stale frames from being pushed after a
     * restart, and resetting both flags lets startNode run again.
     */
    public void stopNode(){
        if(isRunning) {
            try {
                shouldStop = true;
                if (mPushThread != null) {
                    mPushThread.join();
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            mQueueBuffer.clear();
            shouldStop = false;
            isRunning = false;
        }
    }
    /**
     * 开始录制
     *
     * @param callback 回调
     */
    public void begin(boolean streaming, RecorderVideoCallback callback) {
        // Only stores the callback and requests the change; thread start, recording and publishing
        // follow asynchronously in mEnableExternalCaptureCompleteCallback, and if mVideoCtrl is
        // null nothing in this class ever calls the callback.
        LogUtil2.logDebug(TAG, "begin");
        mRecorderVideoCallback = callback;
        if(mAudioCtrl != null) {
            mAudioCtrl.enableMic(true);
        }
        if (mVideoCtrl != null) {
            mVideoCtrl.enableExternalCapture(true, mEnableExternalCaptureCompleteCallback);
        }
    }

    /**
     * 停止录制
     */
    public void stop() {
        // The same completion callback receives enable=false and stops the push thread, and with
        // recording enabled also stops recording and publishing.
        LogUtil2.logDebug(TAG, "stop");
        if(mAudioCtrl != null) {
            mAudioCtrl.enableMic(false);
        }
        if (mVideoCtrl != null) {
            mVideoCtrl.enableExternalCapture(false, mEnableExternalCaptureCompleteCallback);
        }
    }
    public void startRecord(){
        // The room id is used as both relation id and room id in every request this class makes.
        final int roomid = mTXArgs.getRoom_id();
        LogUtil2.logInfo(TAG, "roomid: " + roomid + "; filename: " + mTXArgs.getReplay_file());
        TIMAvManager.RoomInfo roomInfo = TIMAvManager.getInstance().new RoomInfo();
        roomInfo.setRelationId(roomid);
        roomInfo.setRoomId(roomid);

        TIMAvManager.RecordParam avParam = TIMAvManager.getInstance().new RecordParam();
        // With no replay file name in TXArgs the fixed name "123" is sent.
        if(TextUtils.isEmpty(mTXArgs.getReplay_file())){
            avParam.setFilename("123");
        } else {
            avParam.setFilename(mTXArgs.getReplay_file());
        }
        avParam.setTransCode(false);
        avParam.setSreenShot(false);
        avParam.setWaterMark(false);

        // The outcome is only logged; a recording failure does not reach mRecorderVideoCallback.
        TIMAvManager.getInstance().requestMultiVideoRecorderStart(roomInfo, avParam, new TIMCallBack() {
            @Override
            public void onError(int code, String errInfo){
                LogUtil2.logError(TAG, "Record error" + code + " : " + errInfo);
            }
            @Override
            public void onSuccess(){
                LogUtil2.logInfo(TAG, "begin to record");
            }
        });
    }
    /**
     * Called only from the capture callback on a successful disable; the URLs of the recorded
     * files returned on success are only logged.
     */
    private void stopRecord(){

        final int roomid = mTXArgs.getRoom_id();

        TIMAvManager.RoomInfo roomInfo = TIMAvManager.getInstance().new RoomInfo();
        roomInfo.setRelationId(roomid);
        roomInfo.setRoomId(roomid);

        TIMAvManager.getInstance().requestMultiVideoRecorderStop(roomInfo, new TIMValueCallBack<List<String>>() {
            @Override
            public void onError(int i, String s) {
                LogUtil2.logError(TAG, "stop record error " + i + " : " + s);
            }

            @Override
            public void onSuccess(List<String> strings) {
                for(String url : strings){
                    LogUtil2.logDebug(TAG, "stopRecord onSuccess file  " + url);
                }
            }
        });
        LogUtil2.logDebug(TAG, "success");

    }
    /**
     * Holds the channel id from the last successful publish; stopPublish sends it back to stop
     * that channel.
     */
    long streamChannelID = -1;
    /**
     * True from publish success until a stop succeeds; stopPublish does nothing while it is false.
     */
    boolean mPush = false;
    /**
     * The channel name joins user identifier and room id, e.g. user "u1" in room 42 gives
     * "stream_u1_42".
     */
    public void startPublish(TIMAvManager.StreamEncode encode){
        final int roomid = mTXArgs.getRoom_id();
        TIMAvManager.RoomInfo roomInfo = TIMAvManager.getInstance().new RoomInfo();
        roomInfo.setRelationId(roomid);
        roomInfo.setRoomId(roomid);

        TIMAvManager.StreamParam streamParam = TIMAvManager.getInstance().new StreamParam();
        streamParam.setChannelName("stream_" + mTXArgs.getUser_identifier() + "_" + mTXArgs.getRoom_id());
        streamParam.setEncode(encode);
        streamParam.setChannelDescr("testinfo");
        TIMAvManager.getInstance().requestMultiVideoStreamerStart(roomInfo, streamParam, new TIMValueCallBack<TIMAvManager.StreamRes>() {
            @Override
            public void onError(int i, String s) {
                LogUtil2.logError(TAG, "url error " + i + " : " +s);
                // Failure is reported as enable=true, result 0 with a null URL, so callers can
                // tell it apart from success only by the missing URL.
                if(mRecorderVideoCallback != null) mRecorderVideoCallback.onComplete(true, 0, null);
            }

            @Override
            public void onSuccess(TIMAvManager.StreamRes streamRes) {
                List<TIMAvManager.LiveUrl> urls = streamRes.getUrls();
                String playUrl = null;
                streamChannelID = streamRes.getChnlId();
                mPush = true;
                LogUtil2.logError(TAG,urls.toString());
                // Each URL is logged and the last one wins, e.g. with two URLs the second is
                // passed on.
                for(int i = 0,Sum = urls.size();i < Sum;i++){
                    TIMAvManager.LiveUrl tmp = urls.get(i);
                    LogUtil2.logError(TAG,"url success  : "+tmp.getUrl());
                    playUrl = tmp.getUrl();
                }
                // With recording enabled this is the only completion the caller receives for
                // begin, because the capture callback suppresses its own notification in that
                // case.
                if(mRecorderVideoCallback != null) mRecorderVideoCallback.onComplete(true, 0, playUrl);
            }
        });

    }
    public void stopPublish(){
        if(mPush) {
            LogUtil2.logDebug(TAG, "Push stop Id " + streamChannelID);
            List<Long> id = new ArrayList<Long>();
            id.add(streamChannelID);
            final int roomid = mTXArgs.getRoom_id();
            TIMAvManager.RoomInfo roomInfo = TIMAvManager.getInstance().new RoomInfo();
            roomInfo.setRelationId(roomid);
            roomInfo.setRoomId(roomid);
            TIMAvManager.getInstance().requestMultiVideoStreamerStop(roomInfo, id, new TIMCallBack() {
                @Override
                public void onError(int code, String errInfo) {
                    LogUtil2.logError(TAG, "url stop error " + code + " : " + errInfo);
                }

                @Override
                public void onSuccess() {
                    // mPush is cleared only on success, so after a failed stop a later stopPublish
                    // retries with the same channel id.
                    mPush = false;
                    LogUtil2.logDebug(TAG, "stop push ok");
                }
            });
        }

    }
    
    /**
     * Receives the SDK's answer to enableExternalCapture and drives everything that depends on it;
     * a non-zero result changes no state and is only forwarded to the caller.
     */
    private AVVideoCtrl.EnableExternalCaptureCompleteCallback mEnableExternalCaptureCompleteCallback = new AVVideoCtrl.EnableExternalCaptureCompleteCallback() {
        @Override
        protected void onComplete(final boolean enable, final int result) {
        
            super.onComplete(enable, result);
            LogUtil2.logDebug(TAG, "WL_DEBUG mEnableExternalCaptureCompleteCallback.onComplete enable = " + enable);
            LogUtil2.logDebug(TAG, "WL_DEBUG mEnableExternalCaptureCompleteCallback.onComplete result = " + result);
            boolean notifyCallback = true;
            if (result == 0) {
                mIsEnableExternalCapture = enable;
                if(enable){
                    startNode();
                } else {
                    stopNode();
                }
                // When enabling with recording on, the notification is left to startPublish's
                // callback; disabling always notifies here with a null URL.
                if(mEnableRecorder){
                    if(enable){
                        notifyCallback = false;
                        startRecord();
                        startPublish(TIMAvManager.StreamEncode.HLS);
                    } else {
                        stopRecord();
                        stopPublish();
                    }
                }
            }

            if (notifyCallback && mRecorderVideoCallback != null) {
                mRecorderVideoCallback.onComplete(enable, result, null);
            }
        }
    };
    /**
     * The unlocked check skips the lock while capture is off, and the check under the lock covers
     * a disable in between; with 10 frames queued new frames are dropped, not queued.
     */
    public void fillExternalCaptureFrame(byte [] data,int dataLen,int width, int height, int degree, int fmt, int srcType){
        if(mIsEnableExternalCapture) {
            synchronized (mQueueBuffer) {
                if (mIsEnableExternalCapture && mQueueBuffer.size() < 10) {
                    mQueueBuffer.offer(new DataHolder(data, dataLen, width, height, degree));
                } else {
                    LogUtil2.logDebug("devpushvideodata", "pubchannel == null || queue.size > 10");
                }
            }
        }
    }
    /**
     * Set by begin and invoked by the capture callback or by the publish result.
     */
    private RecorderVideoCallback mRecorderVideoCallback = null;

    public void setRotation(int orientation){
        if(mVideoCtrl != null){
            mVideoCtrl.setRotation(orientation);
        }
    }

    /**
     * Returns "" when no video control was obtained at construction.
     */
    public String getQualityTips(){
        if(mVideoCtrl != null){
            return mVideoCtrl.getQualityTips();
        } else {
            return "";
        }
    }

    /**
     * result follows the capture callback's rule that 0 means success; url is non-null only after
     * a successful publish.
     */
    public interface RecorderVideoCallback {
        void onComplete(boolean enable, int result, String url);
    }
}
