/*
 * Runs a background loop that polls frame sources for video data, crops each frame to the player
 * view's aspect ratio and passes it to the view, reporting loading, playing and finish to an
 * optional listener. startChannel starts the loop on its own thread, and stopChannel sets the
 * inherited stop flag that ends it. The stream ids come from the inherited mFinger map. When an
 * audio channel is attached, its play time is passed along with each request to the second frame
 * source.
 */
package cn.symetix.aichang.rtmpclient;

import android.text.TextUtils;

import cn.gartatia.video.live.util.LogUtil2;

import com.camundo.media.AudioSubscriber;

public class VideoPlayChannel extends Channel implements Runnable{
	
	Thread mThread;
	private VideoPlayerInterface mPlayView = null;
	/**
	 * Set to true when run starts and back to false after the loop ends and the finish callback
	 * has run.
	 */
	boolean isRunning = false;

	/**
	 * Every callback receives null. Loading and playing are reported only when the state changes.
	 */
	public AudioSubscriber.OnSubscriberListener mListener = null;
	public void setListener(AudioSubscriber.OnSubscriberListener listener) {
		this.mListener = listener;
	}

	private AudioChannel mAudio = null;

	public VideoPlayChannel(String name, String[] headers) {
		super(name, headers);
	}

	public VideoPlayChannel(String name, String[] headers, int sid, int cid, VideoPlayerInterface playview) {
		super(name, headers);
		this.setSid(sid);
		this.setCid(cid);
		attachPlayView(playview);
	}
	
	/**
	 * Only the first non-null view is kept, and later calls are ignored while a view is attached.
	 */
	public void attachPlayView(VideoPlayerInterface playview) {
		if (mPlayView == null)
			mPlayView = playview;
	}

	public void setAudioChannel(AudioChannel audio) {
		mAudio = audio;
	}

	// Cuts the frame down to the new size by keeping the leading part of the Y plane and of the chroma data.
	private byte[] processYuvData(int width, int height, int nwidth, int nheight, byte[] data) {
		byte[] processdata = data;
		
		// Example: a 320x240 frame cropped to 320x180 gives length 57600 and a new buffer of 86400
		// bytes. That is 57600 luma bytes, then 28800 bytes copied from offset 76800. When the
		// sizes match, the same array is returned.
		if (nwidth != width || nheight != height) {
			int ydatalenth = width * height;

			int length = (nwidth > width ? width : nwidth) * (nheight > height ? height : nheight);
			// A 4:2:0 frame holds one luma byte per pixel plus half as many chroma bytes, hence
			// 1.5.
			byte[] newdata = new byte[(int) (length * 1.5)];
			System.arraycopy(processdata, 0, newdata, 0, length);
			System.arraycopy(processdata, ydatalenth, newdata, length, (int) (length * 0.5));
			processdata = newdata;

		}
		
		return processdata;
	}
	
	/**
	 * A value of zero means no height has been cached yet.
	 */
	private int mUpdateHeight = 0;
	private int mViewHeight = 0;
	private int mViewWidth = 0;
	private int mHeight = 0;
	private int mWidth = 0;
	
	// Returns the frame height that matches the view's aspect ratio, cached until the view or frame size changes.
	private int updateNewHeight(int width, int height) {
		int nheight = height;
		// Without a view, the height comes back unchanged and nothing is cached.
		if (mPlayView != null) {
			int vwidth = mPlayView.getwidth();
			int vheight = mPlayView.getheight();

			// The cached height is reused only while the view size and the frame size all equal
			// the stored values.
			if (mUpdateHeight != 0)
			{
				if (!(mViewHeight == vheight && mViewWidth == vwidth && mHeight == height && mWidth == width))
				{
					mViewHeight = vheight;
					mViewWidth = vwidth;
					mHeight = height;
					mWidth = width;
				}
				else
					return mUpdateHeight;
			}else
			{
				mViewHeight = vheight;
				mViewWidth = vwidth;
				mHeight = height;
				mWidth = width;
			}
			
			int nwidht = width;
			nheight = height;
			// If the view has no size yet, the frame height is kept, and it is still cached.
			if (vwidth > 0 && vheight > 0) {
				// Example: a 1280x720 view gives 0.5625, so a 320-wide frame gets height
				// (int)(320*0.5625) = 180.
				float scrol = (float)vheight / vwidth;
				float nscrol = (float)nheight / nheight;
				if (scrol != nscrol)
					nheight = (int)(nwidht * scrol);
			}
			mUpdateHeight = nheight;
		}
		
		return nheight;
	}
	
	private void drawFrame(int width, int height, byte[] yuv420data) {
		if (mPlayView != null) {
			int nwidth = width;
			int nheight = updateNewHeight(width, height); 
			// A taller view ratio can yield more rows than the frame has, such as 568 for a
			// 720x1280 view. Clamping keeps the crop within the source, and the width never
			// changes.
			if (nheight > height)
				nheight = height;
			byte[] data = processYuvData(width, height, nwidth, nheight, yuv420data);
			mPlayView.drawFrame(nwidth, nheight, data);
		}
	}

	public void beginShow() {
	}

	@Override
	public void run() {
		isRunning = true;

		int sid = 0;
		int cid = 0;
		// A missing or unparsable id leaves it at 0.
		if (!TextUtils.isEmpty(mFinger.get("sid"))) {
			try {
				sid = Integer.parseInt(mFinger.get("sid"));
			} catch (Exception e) {

			}
		}
		if (!TextUtils.isEmpty(mFinger.get("cid"))) {
			try {
				cid = Integer.parseInt(mFinger.get("cid"));
			} catch (Exception e) {

			}
		}

		AudioChannel.Status status;

		status = AudioChannel.Status.NORMAL;
		if (mListener != null && status != AudioChannel.Status.Load)
			mListener.OnLoading(null);

		status = AudioChannel.Status.Load;
		try {
			// Waits briefly before the first poll.
			Thread.sleep(500);
		} catch (Exception e) {

		}
		// Counts consecutive empty polls. It starts at -1, and any frame resets it to 0.
		int readSizeCount = -1;

		int num = 0;
		while (!shouldStop) {
			long timebegin = System.currentTimeMillis();

			byte[] data = null;
			if (num == 0)
				LogUtil2.logDebug("devlog", "video channel run data null " + shouldStop + "; cid = " + cid + "; sid: " + sid);
			if (manager != null) {
				// When manager2 is also set, its result replaces this one.
				data = manager.getdata(sid);
			}

			// manager2 may fill this in, and otherwise the frame is assumed to be 320x240.
			VideoSize outsize = new VideoSize();
			long playtime = 0;
			if (manager2 != null) {
				
				if (mAudio != null) {
					playtime = mAudio.getPlayTime();
				}
				
				data = manager2.getdata(cid, sid, false, playtime,  outsize);
			}
			
			if (num == 0)
				if (data == null)
					LogUtil2.logDebug("devlog", "video channel run data null");
				else
					LogUtil2.logDebug("devlog", "video channel run datasize: " + data.length);
			
			// Post-increment lets num run from 0 to 121, so the debug logs fire about once every
			// 122 polls.
			if (num++ > 120)
				num = 0;
			
			if (data != null && data.length > 0)
			{
				if (mListener != null && status != AudioChannel.Status.PLAY)
					mListener.OnPlaying(null);
				readSizeCount = 0;
				status = AudioChannel.Status.PLAY;
				
				if (num == 0)
					LogUtil2.logDebug("devlog", "video channel run datasize: " + data.length + "; " + outsize.getWidth() + " x " + outsize.getHeight() + "; cid: " + cid + "; sid: " + sid);
				int width = 320;
				int height = 240;
				if (outsize.getWidth() > 0 && outsize.getHeight() > 0)
				{
					width = outsize.getWidth();
					height = outsize.getHeight();
				}
				drawFrame(width, height, data);

				// Paces drawing to at least 30 ms per frame. A frame that took longer to draw gets
				// no sleep.
				long sleeptime = 30 - (System.currentTimeMillis() - timebegin);
				if (sleeptime > 0)
				{
					try {
						Thread.sleep(sleeptime);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				continue;
			}

			readSizeCount += 1;
			// After a frame, the sixth consecutive empty poll switches the state back to loading.
			if (readSizeCount > 5 || readSizeCount == -1) {
				if (mListener != null && status != AudioChannel.Status.Load)
					mListener.OnLoading(null);
				status = AudioChannel.Status.Load;
			}
			try {
				Thread.sleep(5);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

		if (mListener != null)
			mListener.OnFinish(null);
		isRunning = false;
	}

	@Override
	public void stopChannel() {
		LogUtil2.logDebug("devlog", "stop channel: " + shouldStop);
		// The loop checks the flag only at the top, so it exits after the current poll and its
		// sleep.
		shouldStop = true;

	}

	@Override
	public void startChannel() {
		mThread = new Thread(this);
		// Each call creates and starts a new thread that runs this same object.
		mThread.setPriority(Thread.MAX_PRIORITY);
		mThread.start();
	}

}
