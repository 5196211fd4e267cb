/*
 * Wraps a QCRecorder for pushing camera frames. Construction stores the activity, room, URL and
 * capture flag and creates the recorder. startRecording begins the recorder and then registers a
 * headset-plug receiver, pushVideoFrame forwards raw frames to it, and stopRecording stops it,
 * unregisters the receiver and drops the activity. Subclasses supply onStartRecording, which runs
 * after the recorder has begun, and may override onVideoSizeChanged. LiveOutQualityType pairs a
 * push bitrate with a 0/1 quality flag.
 */
package cn.gartatia.video.live.room;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;

import cn.gartatia.video.live.model.TXArgs;
import cn.gartatia.video.live.qcloud.QCRecorder;
import cn.gartatia.video.live.util.LogUtil2;

public abstract class BaseLiveRecorder {

	private MediaPlayer mediaPlayer;

	protected QCRecorder recorder = null;

	
	public BaseLiveRecorder(Activity activity, String roomId, String streamUrl,
			boolean capturing, TXArgs txArgs) {
		initialize(activity, roomId, streamUrl, capturing,
				LiveOutQualityType.HIGHR_LOWQ,txArgs);
	}
	private long lastTimestamp = 0;
	
	
	private static boolean enabled = true;

	private HeadsetReceiver headsetReceiver;

	protected boolean capturing = false;

	
	protected Activity activity = null;

	private String roomId;

	private String streamUrl;

	private void initialize(Activity activity, String roomId, String streamUrl,
			boolean capturing, LiveOutQualityType qualityType,TXArgs txArgs) {
		this.activity = activity;
		this.roomId = roomId;
		this.streamUrl = streamUrl;
		this.capturing = capturing;

		// Instance field initializers, including recorder = null, run before this constructor
		// body, so when called from the constructor this check always succeeds and a new
		// QCRecorder is created from the given txArgs.
		if (recorder == null) {
			
			recorder = new QCRecorder(txArgs, false);
		}

	}

	
	private class HeadsetReceiver extends BroadcastReceiver {
		public void onReceive(Context context, Intent intent) {

		};
	}

	private void registerHeadsetReceiver() {
		// The null check means a receiver is registered only while none is held, so repeated
		// startRecording calls register a single receiver; stopRecording clears it so the next
		// start registers again.
		if (headsetReceiver == null) {
			headsetReceiver = new HeadsetReceiver();
			IntentFilter filter = new IntentFilter();
			filter.addAction(Intent.ACTION_HEADSET_PLUG);
			activity.registerReceiver(headsetReceiver, filter);

			LogUtil2.logDebug("BaseLiveRecorder", "registerReceiver");
		}
	}

	private LiveOutQualityType outQualityType = LiveOutQualityType.HIGHR_LOWQ;

	/**
	 *推流质量
	 * 
	 */
	public enum LiveOutQualityType {
		/** 低帧率low 低质量 low */
		LOWR_LOWQ(150000, 0),
		/** 低帧率low 高质量high */
		LOWR_HIGHQ(150000, 1),
		/** 高帧率high 低质量low */
		HIGHR_LOWQ(300000, 0),
		/** 高帧率high 高质量high */
		HIGHR_HIGHQ(300000, 1),
		/** 100kbps */
		SECOND_LIVEQ(100000, 0);

		/** 推流码率 */
		private int mBitrate = -1;
		/** 推流质量，0低质量，1高质量 */
		private int mQuality = 0;

		LiveOutQualityType(int bitrate, int quality) {
			mBitrate = bitrate;
			mQuality = quality;
		}

		public int getBitrate() {
			return mBitrate;
		}

		public int getQuality() {
			return mQuality;
		}
	}

	public void startRecording(QCRecorder.RecorderVideoCallback videoCallback){
		prepareRecording();
		
				// begin runs before onStartRecording, so subclass hooks see a started recorder;
				// with no recorder, the hook and the receiver registration still run.
				if (recorder != null) {
					recorder.begin(true, videoCallback);
				}

		this.onStartRecording();
		registerHeadsetReceiver();
	}
	
	public abstract void onStartRecording();

	private void prepareRecording() {
	}

	public void pushVideoFrame( byte[] data,int width,int height, int angle,long timestamp,boolean isGLES){
		if (recorder != null) {
			// data must be non-null because its length is read here; width, height and angle are
			// forwarded as given.
			recorder.fillExternalCaptureFrame(data, data.length,width,height, angle, 0, 1);
			
		}
	
	}
	
	public void stopRecording(){
		if (recorder!=null){
			recorder.stop();
		}
		// Only a held receiver is unregistered, and nulling it keeps a second stopRecording from
		// unregistering it again.
		if (headsetReceiver != null) {
			activity.unregisterReceiver(headsetReceiver);
			headsetReceiver = null;
		}
		
		activity = null;
		mediaPlayer = null;
	}

	
	/**
	 * 推流尺寸改变时调用，默认不做处理
	 */
	public void onVideoSizeChanged(int realWidth,int realHeight,int width,int height,LiveOutQualityType qualityType){
		
	}
}
