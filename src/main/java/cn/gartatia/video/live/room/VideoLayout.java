/*
 * Plays a live room's audio and optional video by subscribing to RTMP URLs through the shared
 * RtmpClientManager2, and mirrors playback state in the loading spinner, loading text and video
 * container. openVideoAudio parses the URL, picks a PLAY_STATUS and calls
 * startSubscribeRtmpClient. That method wires channels, streams and clients according to the URL
 * layout reported by processURLS, then starts the manager. Listener callbacks post message codes
 * to a Handler, which does every view update and also restarts playback after errors. closeVideo
 * and openVideo detach or reattach only the video part while audio keeps running, using the client
 * and stream ids set up at subscribe time.
 */
package cn.gartatia.video.live.room;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.symetix.aichang.rtmpclient.AudioChannel;
import cn.symetix.aichang.rtmpclient.Client;
import cn.symetix.aichang.rtmpclient.GLVideoPlayView;
import cn.symetix.aichang.rtmpclient.NetStream;
import cn.symetix.aichang.rtmpclient.RtmpClientManager2;
import cn.symetix.aichang.rtmpclient.VideoPlayChannel;
import cn.symetix.aichang.rtmpclient.VideoPlayerInterface;
import cn.gartatia.video.live.R;
import cn.gartatia.video.live.api.UrlUtill;
import cn.gartatia.video.live.util.Toaster;
import cn.gartatia.video.live.util.LogUtil2;
import cn.gartatia.video.live.util.UiUtil;
import cn.gartatia.video.live.widget.LoadingImageView;

import com.camundo.media.AudioSubscriber;

/**
 * Holds a single subscription at a time: mAudioChannel and mVideoChannel keep the running channels
 * so that a new subscription stops the old ones first.
 */
@SuppressLint("HandlerLeak")
public class VideoLayout implements View.OnClickListener {

	private static final String TAG = VideoLayout.class.getName();

	/**
	 * Message codes for mHander; subscriber callbacks send them instead of touching views
	 * directly.
	 */
	private static final int HIDE_PROGRESS = 101;
	private static final int SHOW_PROGRESS = 102;
	private static final int BEGIN_SHOW_PIC = 103;
	private static final int VIDEO_LOADING = 104;
	private static final int VIDEO_PLAYING = 105;
	private static final int RETRY_PLAYING = 106;
	private static final int STOP_PLAYING = 107;
	private static final int HIDE_VIDEO_PROGRESS = 108;
	private static final int SHOW_ERROR_PLAY_AUDIO = 109;


	private LoadingImageView mLoadingImageView = null;
	private TextView mLoadingText = null;

	private LinearLayout mVideoViewLayout = null;
	View mOpenVideo;
	View mCloseVideo;

	public boolean isClickedVideoBtn = false;

	volatile boolean runAudioThread = true;

	private boolean isRecording = false;
	private String uid = null;

	private Activity activity;

	/**
	 * Current channels, replaced and stopped whenever a new subscription or a reopened video
	 * creates new ones.
	 */
	private AudioChannel mAudioChannel = null;
	private VideoPlayChannel mVideoChannel = null;

	/**
	 * Built with the no-argument Handler constructor, so it runs on the looper of the thread that
	 * creates this object, and every view change below happens there.
	 */
	private Handler mHander = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case HIDE_PROGRESS:
				if (mLoadingImageView != null) {
					mLoadingImageView.hide();
				}
				if (mLoadingText != null) {
					mLoadingText.setVisibility(View.GONE);
				}
				LogUtil2.logDebug(TAG, "HIDE_PROGRESS mLoadingText GONe");

				break;

			case SHOW_PROGRESS:
				if (mLoadingImageView != null) {
					mLoadingImageView.show();
				}
				if (mLoadingText != null) {
					mLoadingText.setVisibility(View.VISIBLE);
				}
				LogUtil2.logDebug(TAG, "SHOW_PROGRESS mLoadingText Visible");

				break;

			case VIDEO_LOADING:
				if (mVideoViewLayout != null) {
					mVideoViewLayout.setVisibility(View.INVISIBLE);
				}
				LogUtil2.logDebug(TAG, "VIDEO_LOADING mLoadingText Visible");

				break;

			case VIDEO_PLAYING:
				if (mVideoViewLayout != null) {
					mVideoViewLayout.setVisibility(View.VISIBLE);
				}
				if (mLoadingText != null) {
					mLoadingText.setText("正在加载");
				}
				LogUtil2.logDebug(TAG, "VIDEO_PLAYING mLoadingText Gone");

				break;

			// Tears down every connection, then subscribes again with isRetry true, so the play
			// view stored in the layout tag is reused rather than rebuilt; video is requested
			// again only if the status was VIDEO_OPEN.
			case RETRY_PLAYING:
				stopSubscribe();
				if (!isRecording()) {
					startSubscribeRtmpClient(uid, mAudioUrl, mVideoUrl, mPlayStatus == PLAY_STATUS.VIDEO_OPEN, true);
				}
				if (mLoadingText != null) {
					mLoadingText.setText("连接中断\n正在尝试重新连接");
				}
				break;

			case STOP_PLAYING:
				stopSubscribe();
				break;

			case HIDE_VIDEO_PROGRESS:
				LogUtil2.logDebug(TAG, "HIDE_VIDEO_PROGRESS mLoadingText Gone");

				if (mLoadingImageView != null) {
					mLoadingImageView.hide();
				}
				break;

			case SHOW_ERROR_PLAY_AUDIO:
				Toaster.showShortToast("无法初始化音频设备");
				break;

			default:
				break;
			}
		};
	};
	/**
	 * Cache for isSupportGLView; isSupport holds the last computed answer.
	 */
	boolean isCheck = false;
	boolean isSupport = false;

	/**
	 * AUDIO means there is no usable video URL; VIDEO_CLOSE and VIDEO_OPEN track whether the video
	 * part is currently attached, and closeVideo/openVideo switch between them.
	 */
	private PLAY_STATUS mPlayStatus = PLAY_STATUS.AUDIO;
	enum PLAY_STATUS {
		AUDIO,
		VIDEO_CLOSE,
		VIDEO_OPEN
	}
	private String mAudioUrl = null;
	private String mVideoUrl = null;

	/**
	 * 推流时停止播放
	 */
	public boolean isRecording() {
		return isRecording;
	}

	/**
	 * @param isRecording
	 */
	public void setRecording(boolean isRecording) {
		this.isRecording = isRecording;
		// Stops any current playback whether recording is being turned on or off.
		stopSubscribe();
	}

	public VideoLayout(Activity activity) {
		this.activity = activity;
		initLayout(activity);
	}

	/**
	 * Looks up only the loading views; the video container is looked up on first use in
	 * getInstanceVideoView.
	 */
	private void initLayout(Activity activity) {
		mLoadingImageView = (LoadingImageView) activity
				.findViewById(R.id.room_live_loading);
		mLoadingText = (TextView) activity
				.findViewById(R.id.live_play_loading_text);
	}

	private VideoPlayerInterface getInstanceVideoView(){
		return getInstanceVideoView(false);
	}

	/**
	 * Returns a play view inside the video container: on retry, the one saved in the container's
	 * tag if present, otherwise a fresh GLVideoPlayView that replaces whatever the container held.
	 */
	@SuppressWarnings("rawtypes")
	@SuppressLint("ResourceAsColor")
	private VideoPlayerInterface getInstanceVideoView(boolean isRetry){
	    VideoPlayerInterface video = null;

		if (isRetry && mVideoViewLayout != null && mVideoViewLayout.getTag() != null
				&& mVideoViewLayout.getTag() instanceof VideoPlayerInterface) {
			video = (VideoPlayerInterface)mVideoViewLayout.getTag();
		} else {
			if (mVideoViewLayout == null) {
				mVideoViewLayout = (LinearLayout) activity
						.findViewById(R.id.live_surfaceview_layout);
			}

			mVideoViewLayout.setVisibility(View.VISIBLE);
			// Clears the container so only the new play view is shown.
			mVideoViewLayout.removeAllViews();

			// 视频界面
			video = new GLVideoPlayView(activity);

			int displayHeight = UiUtil.getContentHeight(activity);

			int width = (UiUtil.getScreenWidth());
			int ratioWidth = 320;
			int ratioHeight = 480;
			// 按 320:480 比例计算，高度不足屏幕时以屏幕高度为准
			int height = width * ratioHeight / ratioWidth;
			// If a 320:480 frame at full screen width is shorter than the content area, the frame
			// is scaled to the content height instead, for example width 720 and height 1280 give
			// 1080 < 1280, so the view becomes 853 x 1280; width 1080 and height 1500 give 1620
			// and stay 1080 x 1620.
			if (height < displayHeight) {
				width = displayHeight * ratioWidth / ratioHeight;
				height = displayHeight;
			}

			ViewGroup.LayoutParams layout = new ViewGroup.LayoutParams(
					width, height);

			mVideoViewLayout.addView((View)video, layout);
			
			// Saved in the tag so that a retry can find and reattach this same view.
			mVideoViewLayout.setTag(video);
		    
		}

		return video;
	}
	
	/**
	 * 配置所有对应的audio/video url
	 */
	public void startSubscribeRtmpClient(String uid, String audiourl, String videourl, boolean openvideo) {
		startSubscribeRtmpClient(uid, audiourl, videourl, openvideo, false);
	}
	
	/**
	 * 配置所有对应的audio/video url
	 */
	public void startSubscribeRtmpClient(String uid, String audiourl, String videourl, boolean openvideo, boolean isRetry) {
		this.uid = uid;
		// Element 0 of each parsed URL goes to Client and element 1 to the channels and NetStream
		// objects.
		String[] maudiourls = UrlUtill.UrlProgress(audiourl);
		String[] mvideourls = UrlUtill.UrlProgress(videourl);
		// Without a usable audio URL nothing is built and the previous channels keep running.
		if (maudiourls == null || maudiourls.length < 2) {
			return;
		}
		// The audio channel is always stream 0 on client 0, whatever the URL layout.
		final AudioChannel audiochannel = new AudioChannel(maudiourls[1], null);
		VideoPlayChannel videochannel;
		NetStream videostream;
		Client audioclient;
		Client videoclient;
		videochannel = null;
		videostream = null;
		audioclient = null;
		videoclient = null;
		audiochannel.setSid(0);
		audiochannel.setCid(0);

		RtmpClientManager2.RTMP_TYPE type = RtmpClientManager2.processURLS(maudiourls, mvideourls);
		LogUtil2.logDebug("jdoe", "processURLS type: " + type);
		switch (type) {
		// Audio-only setup: one client carrying one audio stream, with no video even if it was
		// requested.
		case ERROR:
		    audioclient = new Client(maudiourls[0], null);
			NetStream audiostream = new NetStream(maudiourls[1], audiochannel, null);
            audiostream.setSid(0);
            audioclient.setCid(0);
            audioclient.addStream(audiostream);
			
			break;
		// Audio and video share one NetStream on client 0, so video cannot later be detached
		// separately.
		case ONE_STREAM:
			if (openvideo) {
				videochannel = new VideoPlayChannel(mvideourls[1], null);
				videochannel.attachPlayView(getInstanceVideoView(isRetry));
				videochannel.setSid(0);
				videochannel.setCid(0);
			}

			audiostream = new NetStream(maudiourls[1], audiochannel, videochannel);
			audiostream.setSid(0);

			audioclient = new Client(maudiourls[0], null);
			audioclient.setCid(0);
			audioclient.addStream(audiostream);

			break;
		// Video is a second stream with sid 1 on the same client 0, which is why closeVideo stops
		// stream (0, 1) and openVideo adds a stream to client 0.
		case ONE_CLIENT:
			if (openvideo) {
				videochannel = new VideoPlayChannel(mvideourls[1], null);
				videochannel.attachPlayView(getInstanceVideoView(isRetry));
			}

			if (openvideo) {
				videochannel.setSid(1);
				videochannel.setCid(0);
				videostream = new NetStream(mvideourls[1], null, videochannel);
				videostream.setSid(1);
			}

			audiostream = new NetStream(maudiourls[1], audiochannel, null);
			audioclient = new Client(maudiourls[0], null);
			audiostream.setSid(0);
			audioclient.setCid(0);
			audioclient.addStream(audiostream);
			audioclient.addStream(videostream);

			break;
		// Video gets its own client with cid 1, which is why closeVideo can drop it with
		// stopConnect(1).
		case TWO_CLIENT:
			if (openvideo) {
				videochannel = new VideoPlayChannel(mvideourls[1], null);
				videochannel.attachPlayView(getInstanceVideoView(isRetry));
				videochannel.setSid(0);
				videochannel.setCid(1);
				videostream = new NetStream(mvideourls[1], null,
						videochannel);

				videoclient = new Client(mvideourls[0], null);
				videostream.setSid(0);
				videoclient.setCid(1);
				videoclient.addStream(videostream);
			}

			audiostream = new NetStream(maudiourls[1], audiochannel, null);
			audioclient = new Client(maudiourls[0], null);
			audiostream.setSid(0);
			audioclient.setCid(0);
			audioclient.addStream(audiostream);
			
			break;

		default:
			break;
		}

		// Clients are registered with the shared manager before the channels start; the manager is
		// started last, after all wiring is done.
		final RtmpClientManager2 rtmp = RtmpClientManager2.getInstance();
		if (audioclient != null) {
		    LogUtil2.logDebug("jdoe", "audio client cid: " + audioclient.cid);
		    LogUtil2.logDebug("jdoe", "audio url 0: " + maudiourls[0]);
		    LogUtil2.logDebug("jdoe", "audio url 1: " + maudiourls[1]);
			rtmp.addClient(audioclient);
		}

		if (videoclient != null) {
            LogUtil2.logDebug("jdoe", "video client cid: " + videoclient.cid);
            LogUtil2.logDebug("jdoe", "video url 0: " + mvideourls[0]);
            LogUtil2.logDebug("jdoe", "video url 1: " + mvideourls[1]);
			rtmp.addClient(videoclient);
		}
		
		if (audiochannel != null) {
			LogUtil2.logDebug("jdoe", "audiochannel sid: " + audiochannel.getSid() + "; cid: " + audiochannel.getCid());
			// Stops the previous audio channel before the new one takes its place, so two audio
			// channels never play at once.
			if (mAudioChannel != null) {
			    mAudioChannel.stopChannel();
			    mAudioChannel = null;
			}
			mAudioChannel = audiochannel;
			mAudioChannel.startChannel(true);
			mAudioChannel.setListener(new SubscribeListener(uid));
		}
		
		if (videochannel != null) {
		    LogUtil2.logDebug("jdoe", "videochannel sid: " + videochannel.getSid() + "; cid: " + videochannel.getCid());
            if (mVideoChannel != null) {
                mVideoChannel.stopChannel();
                mVideoChannel = null;
            }
		    mVideoChannel = videochannel;
			mVideoChannel.setListener(new VideoPlayListener());
			videochannel.startChannel();
		}
		
		rtmp.startManager();
	}

	/**
	 * Forwards audio subscriber events to mHander; the uid is captured per subscription for the
	 * first-play message.
	 */
	private class SubscribeListener implements AudioSubscriber.OnSubscriberListener {
		private String mUid = "";
		private boolean mHasPlayed = false;

		public SubscribeListener (String uid) {
			mUid = uid;
		}

		public void OnFinish(AudioSubscriber sub) {
			if (sub != null) {
				if (mHander != null) {
					mHander.obtainMessage(STOP_PLAYING).sendToTarget();
				}
			}
		}

		public void OnError(AudioSubscriber sub, int errorcode) {
			// Code 100 shows the audio-device toast and does not retry; any other code triggers a
			// full reconnect through RETRY_PLAYING.
			if (errorcode == 100) {
				if (mHander != null) {
					mHander.obtainMessage(SHOW_ERROR_PLAY_AUDIO).sendToTarget();
				}
			} else {
				if (mHander != null) {
					mHander.obtainMessage(RETRY_PLAYING).sendToTarget();
				}
			}
		}

		@Override
		public void OnLoading(AudioSubscriber sub) {
			showOrHideLoading(false);
		}

		@Override
		public void OnPlaying(AudioSubscriber sub) {
			showOrHideLoading(true);

			// mHasPlayed is set before parsing, so BEGIN_SHOW_PIC is attempted only once per
			// listener even if parsing fails.
			if (!mHasPlayed) {
				mHasPlayed = true;

				if (mHander != null){
					Message msg = mHander.obtainMessage(BEGIN_SHOW_PIC);
					msg.what = BEGIN_SHOW_PIC;
					// A uid that is not an integer, for example null or "abc", makes parseInt
					// throw, and the message is then dropped.
					try {
						msg.arg1 = Integer.parseInt(mUid);
					} catch (Exception e) {
						return;
					}
					mHander.sendMessage(msg);
				}

			}
		}

	}

	/**
	 * Drives only the video container's visibility; its error and finish callbacks do nothing, so
	 * reconnects come only from the audio listener.
	 */
	private class VideoPlayListener implements AudioSubscriber.OnSubscriberListener {

		private boolean isLoading = false;

		@Override
		public void OnLoading(AudioSubscriber sub) {
			// isLoading makes each listener send VIDEO_LOADING at most once; a new listener is
			// created for each video channel start.
			if( !isLoading && mHander!=null){
				isLoading = true;
				mHander.obtainMessage(VIDEO_LOADING).sendToTarget();
			}
		}

		@Override
		public void OnPlaying(AudioSubscriber sub) {
			if(mHander!=null){
				mHander.obtainMessage(VIDEO_PLAYING).sendToTarget();
			}
		}

		@Override
		public void OnError(AudioSubscriber sub, int errorcode) {

		}

		@Override
		public void OnFinish(AudioSubscriber sub) {

		}

	}

	/**
	 * Skips posting when the same message is already queued, so repeated loading or playing
	 * callbacks do not pile up messages.
	 */
	private void showOrHideLoading(boolean hide){
		if (null != mHander) {
			if (hide) {
				if (!mHander.hasMessages(HIDE_PROGRESS)) {
					mHander.obtainMessage(HIDE_PROGRESS).sendToTarget();
				}
			}else{
				if(!mHander.hasMessages(SHOW_PROGRESS)){
					mHander.obtainMessage(SHOW_PROGRESS).sendToTarget();
				}
			}
		}
	}

	public void stopSubscribe(){
		stopSubscribe(true);
	}
	
	/**
	 * Stops connections with -1 as the client id, unlike closeVideo, which passes a specific id,
	 * then queues messages to hide the spinner and loading text.
	 */
	public void stopSubscribe(boolean cleanVideo) {
		if (cleanVideo && mVideoViewLayout != null) {
		}
		
		final RtmpClientManager2 rtmp = RtmpClientManager2.getInstance();
		rtmp.stopConnect(-1);

		showOrHideLoading(true);// 隐藏 loading
		
		if (null != mHander) {
			mHander.obtainMessage(HIDE_VIDEO_PROGRESS).sendToTarget();
		}
	}

	/**
	 * 停止订阅流
	 * 
	 * @param audio
	 */
	private void stopSubscribe(AudioSubscriber audio) {
		// Exceptions from shutdown are caught so the connection is still stopped and the video
		// container cleared.
		try {
			if (null != audio) {
				audio.shutdown();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		final RtmpClientManager2 rtmp = RtmpClientManager2.getInstance();
		rtmp.stopConnect(-1);

		if (mVideoViewLayout != null) {
			mVideoViewLayout.setVisibility(View.GONE);
			mVideoViewLayout.removeAllViews();
		}
		
	}

	private boolean isSupportGLView() {
		// Returns isSupport from the last computation when isCheck is set; otherwise reads the
		// device configuration.
		if (isCheck) {
			return isSupport;
		}
		if (activity != null) {
			ActivityManager am = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
			ConfigurationInfo info = am.getDeviceConfigurationInfo();
			// reqGlEsVersion packs the major version into the high 16 bits, so this requires
			// OpenGL ES 2.0 or later.
			boolean isSupport = info.reqGlEsVersion >= 0x00020000;
			this.isSupport = isSupport;
			return this.isSupport;
		}

		return false;
	}

    /**
     * Only stops playback when stop is true; otherwise it just logs.
     */
    private void closePlayPic(boolean stop) {
		LogUtil2.logDebug(TAG, "showPicView cancelTimer");
		if (stop) {
			stopSubscribe();
		}
	}

	public void openVideoAudio(String uid, String url, boolean openvideo){
		this.uid = uid;
		// One URL serves as both the audio and the video source; each is set to null below if it
		// cannot be parsed.
		mAudioUrl = mVideoUrl = url;
		LogUtil2.logDebug(TAG, "openvideo = : " + openvideo + "; url: " + url);

		// Playback never runs while pushing a stream, so any existing subscription is stopped
		// and nothing is started.
		if (isRecording()) {
			stopSubscribe(true);
			return;
		}

		String[] maudios = UrlUtill.UrlProgress(url);
		String[] mvideos = UrlUtill.UrlProgress(url);

		if (mvideos == null || mvideos.length < 2) {
			mVideoUrl = null;
		}
		if (maudios == null || maudios.length < 2) {
			mAudioUrl = null;
		}

		if (TextUtils.isEmpty(mAudioUrl)) {
			LogUtil2.logError(TAG, "audio url null");
			return;
		}

		// Without GL ES 2 support video is dropped, so the status becomes AUDIO, while the audio
		// URL still plays.
		if (!isSupportGLView()) {
			Toaster.showLongAtCenter(activity, "抱歉，您的设备暂时不支持视频");
			mVideoUrl = null;
		}
		// For example, a parsable URL on a GL-capable device with openvideo false gives
		// VIDEO_CLOSE; openvideo true gives VIDEO_OPEN.
		mPlayStatus = TextUtils.isEmpty(mVideoUrl) ? PLAY_STATUS.AUDIO
				: (openvideo ? PLAY_STATUS.VIDEO_OPEN : PLAY_STATUS.VIDEO_CLOSE);
		startSubscribeRtmpClient(uid, mAudioUrl, mVideoUrl, openvideo);
	}
	
	public void closeVideo() {
	    // Acts only while video is open and the manager is running; ERROR and ONE_STREAM layouts
	    // just log and keep the status as VIDEO_OPEN.
	    if (!TextUtils.isEmpty(mVideoUrl) && mPlayStatus == PLAY_STATUS.VIDEO_OPEN) {
            String[] maudiourls = UrlUtill.UrlProgress(mAudioUrl);
            String[] mvideourls = UrlUtill.UrlProgress(mVideoUrl);
            if (maudiourls != null && maudiourls.length >= 2) {
                RtmpClientManager2.RTMP_TYPE type = RtmpClientManager2.processURLS(maudiourls, mvideourls);
                final RtmpClientManager2 rtmp = RtmpClientManager2.getInstance();
                if (rtmp.isRunning()) {
                    LogUtil2.logDebug("jdoe", "processURLS type: " + type);
                    switch (type) {
                    case ERROR:
                        LogUtil2.logError(TAG, "not support close video: " + mAudioUrl + "; " + mVideoUrl);
                        break;
                    case ONE_STREAM:
                        LogUtil2.logError(TAG, "not support close video: " + mAudioUrl + "; " + mVideoUrl);
                        break;
                        
                    case ONE_CLIENT:
                        rtmp.stopStream(0, 1);
                        mPlayStatus = PLAY_STATUS.VIDEO_CLOSE;
                        break;
                    case TWO_CLIENT:
                        rtmp.stopConnect(1);
                        mPlayStatus = PLAY_STATUS.VIDEO_CLOSE;
                        break;
                        
                    default:
                        break;
                    }
                    
                    // The play view is removed for every layout reached here, including those
                    // whose stream stays connected.
                    if (mVideoViewLayout != null) {
                        mVideoViewLayout.removeAllViews();
                        mVideoViewLayout.setVisibility(View.GONE);
                    }
                }
                
            }
        }
	}
	
	public void openVideo() {
        // Reverses closeVideo: only from VIDEO_CLOSE with the manager running, re-creating the
        // video part with the same sid/cid numbering as startSubscribeRtmpClient.
        if (!TextUtils.isEmpty(mVideoUrl) && mPlayStatus == PLAY_STATUS.VIDEO_CLOSE) {
            String[] maudiourls = UrlUtill.UrlProgress(mAudioUrl);
            String[] mvideourls = UrlUtill.UrlProgress(mVideoUrl);
            if (maudiourls != null && maudiourls.length >= 2) {
                final RtmpClientManager2 rtmp = RtmpClientManager2.getInstance();
                VideoPlayChannel videochannel;
                NetStream videostream;
                Client videoclient;
                videochannel = null;
                videostream = null;
                videoclient = null;
                if (rtmp.isRunning()) {
                    RtmpClientManager2.RTMP_TYPE type = RtmpClientManager2.processURLS(maudiourls, mvideourls);
                    Log.d("jdoe", "processURLS type: " + type);
                    switch (type) {
                        case ERROR:
                            Log.e(TAG, "not support close video: " + mAudioUrl + "; " + mVideoUrl);
                            break;
                        case TWO_CLIENT:
                            {
                                videochannel = new VideoPlayChannel(mvideourls[1], null);
                                videochannel.attachPlayView(getInstanceVideoView());
                                videochannel.setSid(0);
                                videochannel.setCid(1);
                                videostream = new NetStream(mvideourls[1], null,
                                        videochannel);

                                videoclient = new Client(mvideourls[0], null);
                                videostream.setSid(0);
                                videoclient.setCid(1);
                                videoclient.addStream(videostream);

                                rtmp.addClient(videoclient);
                            }
                            break;
                        // Here the video stream is added to the already running client 0 instead
                        // of creating a new client.
                        case ONE_CLIENT:
                            videochannel = new VideoPlayChannel(mvideourls[1], null);
                            videochannel.attachPlayView(getInstanceVideoView());
                            videochannel.setSid(1);
                            videochannel.setCid(0);
                            videostream = new NetStream(mvideourls[1], null, videochannel);
                            videostream.setSid(1);

                            rtmp.addStream(0, videostream);
                            break;
                        case ONE_STREAM:
                            LogUtil2.logError(TAG, "not support close video: " + mAudioUrl + "; " + mVideoUrl);
                            break;
                        default:
                            break;
                    }
                    // The status moves to VIDEO_OPEN only when a video channel was actually built,
                    // so ERROR and ONE_STREAM leave it at VIDEO_CLOSE.
                    if (videochannel != null) {
                        Log.d("jdoe", "videochannel sid: " + videochannel.getSid()
                                + "; cid: " + videochannel.getCid());
                        
                        if (mVideoChannel != null) {
                            mVideoChannel.stopChannel();
                            mVideoChannel = null;
                        }
                        mVideoChannel = videochannel;
                        mVideoChannel.setListener(new VideoPlayListener());
                        videochannel.startChannel();
                        mPlayStatus = PLAY_STATUS.VIDEO_OPEN;
                    }
                    
                }
                
            }
        }
    }
	
	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		default:
			break;
		}
	}

	// 关闭音视频
	public void closeVedioOrAudio() {
		// Clearing the URLs and resetting the status means closeVideo and openVideo do nothing
		// until openVideoAudio is called again.
		mAudioUrl = null;
		mVideoUrl = null;
		mPlayStatus = PLAY_STATUS.AUDIO;
		closePlayPic(true);
	}

	public void onDestroy() {
	}
}
