/*
 * Plays a live room's RTMP audio stream, and its video when a usable video URL is given and the
 * device reports OpenGL ES 2.0, inside a layout that replaces the children of the given root view
 * group. open() checks and stores the URLs, picks the live type and calls
 * startSubscribeRtmpClient. That method builds channels, streams and clients to match the layout
 * RtmpClientManager2 reports, then starts the shared manager. Channel listeners only post messages
 * to mHander, so loading views, retries and stops run on the looper thread that created the
 * player. The connection ids put into use are remembered so that stopSubscribe can disconnect them
 * later.
 */
package cn.gartatia.video.live.room;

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
import android.widget.ImageView;
import android.widget.TextView;

import cn.symetix.aichang.rtmpclient.AudioChannel;
import cn.symetix.aichang.rtmpclient.Client;
import cn.symetix.aichang.rtmpclient.GLVideoPlayView;
import cn.symetix.aichang.rtmpclient.NetStream;
import cn.symetix.aichang.rtmpclient.RtmpClientManager2;
import cn.symetix.aichang.rtmpclient.VideoPlayChannel;
import cn.symetix.aichang.rtmpclient.VideoPlayerInterface;
import cn.symetix.aichang.rtmpclient.VideoSize;
import cn.gartatia.video.live.R;
import cn.gartatia.video.live.api.UrlUtill;
import cn.gartatia.video.live.model.User;
import cn.gartatia.video.live.util.Toaster;
import cn.gartatia.video.live.util.LogUtil2;
import cn.gartatia.video.live.widget.LoadingImageView;

import com.camundo.media.AudioSubscriber;

import java.util.ArrayList;
import java.util.List;

public class LivePlayer implements View.OnClickListener {

	private static final String TAG = "LivePlayer";

	/** 播放器状态变量 */
	private static final int HIDE_PROGRESS = 101;// 结束loading，隐藏进度条。
	/**
	 * Message codes handled by mHander; listeners and stop paths post these codes instead of
	 * touching views themselves.
	 */
	private static final int SHOW_PROGRESS = 102;// 显示进度条
	private static final int BEGIN_SHOW_PIC = 103;// 显示图片
	private static final int VIDEO_LOADING = 104;// 加载视频
	private static final int VIDEO_PLAYING = 105;// 播放视频
	private static final int RETRY_PLAYING = 106;// 重新播放
	private static final int STOP_PLAYING = 107;// 停止播放
	private static final int HIDE_VIDEO_PROGRESS = 108;// 结束VIDEO中的loading。
	private static final int SHOW_ERROR_PLAY_AUDIO = 109;// 显示音频设备错误
	private static final int BEGIN_PLAYING = 110;// 开始播放
	private static List<PlayClient> CurrentPlayClients = new ArrayList<PlayClient>();
	private Activity mContext;
	private ViewGroup mRootView;
	private LoadingImageView mLoadingImageView = null;
	private TextView mLoadingText = null;

	/**
	 * AUDIO is used when there is no usable video URL; VIDEO_OPEN and VIDEO_CLOSE mean a video URL
	 * exists and video is being shown or has been dropped.
	 */
	enum LIVE_TYPE {
		AUDIO, VIDEO_CLOSE, VIDEO_OPEN
	}

	/** 当前直播类型 */
	private LIVE_TYPE mLiveType = LIVE_TYPE.AUDIO;
	/** 当前直播音频流地址 */
	private String mAudioUrl = null;
	/** 当前直播视频流地址 */
	private String mVideoUrl = null;
	/** 当前用户 */
	private User mUser = null;
	/** 直播视频的尺寸 */
	private VideoSize mVideoSize = new VideoSize(320, 240);
	/** 直播视频的显示宽度 */
	private int mViewWidth = 0;
	/** 直播视频的显示高度 */
	private int mViewHeight = 0;
	/**
	 * Connection ids from the constructor: cid0 carries audio, and video too when it shares that
	 * connection; cid1 is used only for a separate video connection in the TWO_CLIENT layout.
	 */
	private int mClientID0 = 0;
	private int mClientID1 = 1;
	/**
	 * -1 means no connection under that id has been added; stopSubscribe disconnects only ids
	 * above -1.
	 */
	private int mUseClientID0 = -1;
	private int mUseClientID1 = -1;
	/**
	 * Buffer length given to each audio channel; it stays -1 until setBufferTime is called.
	 */
	private int mBufferTime = -1;
	private View mView;
	private ViewGroup mViewGroup;
	/**
	 * When true, the GL view becomes a media overlay and the loading text is not used.
	 */
	private boolean isTop = false;
	private AudioChannel mAudioChannel = null;
	private VideoPlayChannel mVideoChannel = null;
	/**
	 * While true, BEGIN_PLAYING and RETRY_PLAYING do not reopen the streams.
	 */
	private boolean isRecording = false;

	/**
	 * Applies at once to the running audio channel, and startSubscribeRtmpClient also gives it to
	 * every audio channel created later.
	 */
	public void setBufferTime(int time) {
		mBufferTime = time;
		if (null != mAudioChannel) {
			mAudioChannel.setBuffer(mBufferTime);
		}
	}

	/**
	 * Must run on a thread with a Looper, because mHander is created during field initialization
	 * with the no-argument Handler constructor. The inflated layout replaces every child of
	 * viewgroup.
	 */
	public LivePlayer(Activity context, ViewGroup viewgroup, VideoSize size,
			int viewwidth, int viewheight, int cid0, int cid1, User mUser) {
		mRootView = viewgroup;
		mContext = context;
		mVideoSize = size;
		mViewWidth = viewwidth;
		mViewHeight = viewheight;
		mClientID0 = cid0;
		mClientID1 = cid1;
		initUser(mUser);
		initView();
	}

	private void initUser(User user) {

	}

	private void initView() {
		// Inflated with no parent; initView and getInstanceVideoView attach it to mRootView with
		// match-parent params after clearing the root.
		mView = ViewGroup.inflate(mContext, R.layout.view_live_player, null);
		mViewGroup = (ViewGroup) mView.findViewById(R.id.live_player_view_group);
		mLoadingImageView = (LoadingImageView) mView.findViewById(R.id.room_live_loading);
		mLoadingImageView.setVisibility(View.GONE);
		mLoadingText = (TextView) mView.findViewById(R.id.live_play_loading_text);
		mLoadingText.setVisibility(View.GONE);
		// A top player keeps no loading text, so every handler branch that uses mLoadingText skips
		// it.
		if (isTop()) {
			mLoadingText = null;
		}
		
		mRootView.removeAllViews();
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		mRootView.addView(mView, params);
	}

	/**
	 * The button is not kept; the call only sets the current live type again.
	 */
	public void setVideoButton(ImageView bt) {
		setLiveType(mLiveType);
	}

	/*************************************
	 * rtmp 播放直播流 public
	 **************************************/

	public void startSubscribeRtmpClient(String audiourl, String videourl,
			boolean openvideo) {
		// Index 0 of each split URL goes to a Client and index 1 to the channel and NetStream; if
		// the audio URL does not split into at least two parts, nothing is subscribed.
		boolean needopenvideo = openvideo;
		String[] maudiourls = UrlUtill.UrlProgress(audiourl);
		String[] mvideourls = UrlUtill.UrlProgress(videourl);
		if (maudiourls == null || maudiourls.length < 2) {
			return;
		}
		// The audio channel is always tied to client mClientID0.
		AudioChannel audiochannel = new AudioChannel(maudiourls[1], null, 0,
				mClientID0);
		audiochannel.setBuffer(mBufferTime);
		VideoPlayChannel videochannel = null;
		NetStream videostream = null;
		Client audioclient = null, videoclient = null;

		// The layout comes from both URL sets: ONE_STREAM carries audio and video in one
		// NetStream, ONE_CLIENT puts video on stream id 1 of the same client, TWO_CLIENT gives
		// video its own client mClientID1, and ERROR builds audio only.
		RtmpClientManager2.RTMP_TYPE type = RtmpClientManager2.processURLS(maudiourls, mvideourls);

		switch (type) {
		case ONE_STREAM:
			if (needopenvideo) {
				videochannel = new VideoPlayChannel(mvideourls[1], null, 0,
						mClientID0, getInstanceVideoView());
			}
			NetStream audiostream = new NetStream(maudiourls[1], audiochannel,
					videochannel, 0);

			audioclient = new Client(maudiourls[0], null, mClientID0);

			audioclient.addStream(audiostream);
			mUseClientID0 = mClientID0;

			break;
		case ONE_CLIENT:
			if (needopenvideo) {
				videochannel = new VideoPlayChannel(mvideourls[1], null, 1,
						mClientID0, getInstanceVideoView());
				videostream = new NetStream(mvideourls[1], null, videochannel,
						1);
			}
			NetStream audiostream2 = new NetStream(maudiourls[1], audiochannel,
					null, 0);

			audioclient = new Client(maudiourls[0], null, mClientID0);

			audioclient.addStream(audiostream2);
			audioclient.addStream(videostream);
			mUseClientID0 = mClientID0;
			break;

		case TWO_CLIENT:
			if (needopenvideo) {
				videochannel = new VideoPlayChannel(mvideourls[1], null, 0,
						mClientID1, getInstanceVideoView());
				NetStream videostream1 = new NetStream(mvideourls[1], null,
						videochannel, 0);
				videoclient = new Client(mvideourls[0], null, mClientID1);
				videoclient.addStream(videostream1);
				mUseClientID1 = mClientID1;
			}
			NetStream audiostream3 = new NetStream(maudiourls[1], audiochannel,
					null, 0);
			audioclient = new Client(maudiourls[0], null, mClientID0);
			audioclient.addStream(audiostream3);
			mUseClientID0 = mClientID0;
			break;

		// Audio-only path using the setter-based constructors; no video channel is built here even
		// when needopenvideo is true.
		case ERROR:
			NetStream audiostream4 = new NetStream(maudiourls[1], audiochannel,
					null);
			audiostream4.setSid(0);
			audioclient = new Client(maudiourls[0], null);
			audioclient.setCid(mClientID0);
			audioclient.addStream(audiostream4);
			mUseClientID0 = mClientID0;
			break;
		}

		// A recording player drops its current subscription and video views before the new clients
		// are registered.
		if (isRecording()) {
			stopSubscribe(true);
		}
		RtmpClientManager2 mClientManager = RtmpClientManager2.getInstance();
		if (audioclient != null) {
			LogUtil2.logDebug(TAG, "audio client cid: " + audioclient.cid);
			LogUtil2.logDebug(TAG, "audio url 0: " + maudiourls[0]);
			LogUtil2.logDebug(TAG, "audio url 1: " + maudiourls[1]);
			mClientManager.addClient(audioclient);
		}
		if (videoclient != null) {
			LogUtil2.logDebug(TAG, "video client cid: " + videoclient.cid);
			LogUtil2.logDebug(TAG, "video url 0: " + mvideourls[0]);
			LogUtil2.logDebug(TAG, "video url 1: " + mvideourls[1]);
			mClientManager.addClient(videoclient);
		}

		// Each old channel is stopped before its replacement is stored, so this player keeps one
		// audio and one video channel at most.
		if (audiochannel != null) {
			if (mAudioChannel != null) {
				mAudioChannel.stopChannel();
				mAudioChannel = null;
			}
			mAudioChannel = audiochannel;
			audiochannel.startChannel(true);
			mAudioChannel.setListener(new SubscribeListener());

		}

		if (videochannel != null) {
			if (mVideoChannel != null) {
				mVideoChannel.stopChannel();
				mVideoChannel = null;
			}
			mVideoChannel = videochannel;
			// Links video to the audio channel that was just stored, so this must follow the audio
			// swap above.
			mVideoChannel.setAudioChannel(mAudioChannel);
			mVideoChannel.setListener(new VideoPlayListener());
			videochannel.startChannel();
		}
		// The manager starts only after every client has been added and every channel started.
		mClientManager.startManager();
	}

	public boolean isRecording() {
		return isRecording;
	}

	/**
	 * Setting the flag, whether to true or false, always stops the current subscription.
	 */
	public void setRecording(boolean isRecording) {
		this.isRecording = isRecording;
		stopSubscribe();
	}

	/*
	 * 停止播放，包含关闭播放器进程，清除视频渲染画面
	 */
	public void stopSubscribe() {
		stopSubscribe(true);
	}

	/**
	 * true hides the loading views and false shows them; hasMessages stops a second message of the
	 * same kind from being queued while one is still pending.
	 */
	private void showOrHideLoading(boolean isopen) {
		if (mHander != null) {
			if (isopen) {
				if (!mHander.hasMessages(HIDE_PROGRESS)) {
					mHander.obtainMessage(HIDE_PROGRESS).sendToTarget();
				}
			} else {
				if (!mHander.hasMessages(SHOW_PROGRESS)) {
					mHander.obtainMessage(SHOW_PROGRESS).sendToTarget();
				}
			}
		}
	}

	/**
	 * When ischannel is true, the video group is also hidden and emptied. Connections are then
	 * stopped by id, and the loading views are hidden.
	 */
	public void stopSubscribe(boolean ischannel) {
		if (ischannel) {
			if (mViewGroup != null) {
				mViewGroup.setVisibility(View.GONE);
				mViewGroup.removeAllViews();
			}
		}
		LogUtil2.logDebug("luolei stopSubscribe", "cid0 = " + mUseClientID0 + "; cid1 = "
				+ mUseClientID1);
		if (mUseClientID0 > -1) {
			RtmpClientManager2.getInstance().stopConnect(mUseClientID0);
		}
		if (mUseClientID1 > -1) {
			RtmpClientManager2.getInstance().stopConnect(mUseClientID1);
		}
		showOrHideLoading(true);
		if (mHander != null) {
			mHander.obtainMessage(HIDE_VIDEO_PROGRESS).sendToTarget();
		}
	}

	/**
	 * Always true, so open and updateVideoSize always treat video as wanted.
	 */
	public boolean isPlayVideo() {
		return true;
	}

	/**
	 * Results for isSupportGLView; isSupport stays false when there is no context.
	 */
	boolean isSupport = false, isCheck = false;

	/**
	 * reqGlEsVersion keeps the major version in its upper 16 bits, so values from 0x20000 up mean
	 * OpenGL ES 2.0 or later, which the GL view needs.
	 */
	private boolean isSupportGLView() {
		if (isCheck) {
			return isSupport;
		}
		if (mContext != null) {
			final ActivityManager activityManager = (ActivityManager) mContext
					.getSystemService(Context.ACTIVITY_SERVICE);
			final ConfigurationInfo configurationInfo = activityManager
					.getDeviceConfigurationInfo();
			final boolean supportsEs2 = configurationInfo.reqGlEsVersion >= 0x20000;
			isSupport = supportsEs2;
		}
		return isSupport;
	}

	/**
	 * Runs on the looper thread of whoever built the player, so every view change posted by the
	 * listeners happens there.
	 */
	private Handler mHander = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case HIDE_PROGRESS:
				if (mLoadingImageView != null) {
					mLoadingImageView.hide();
				}
				if (mLoadingText != null) {
					mLoadingText.setVisibility(View.GONE);
				}
				break;
			case HIDE_VIDEO_PROGRESS:
				if (mLoadingImageView != null) {
					mLoadingImageView.hide();
				}
				break;
			case SHOW_PROGRESS:
				if (mLoadingImageView != null) {
					mLoadingImageView.show();
					// Each time the spinner is shown, the room activity's static counter goes up
					// by one.
					LiveRoomActivity.UM_block++;
				}
				if (mLoadingText != null) {
					mLoadingText.setVisibility(View.VISIBLE);
				}
				break;
			case VIDEO_LOADING:
				if (mViewGroup != null) {
					mViewGroup.setVisibility(View.INVISIBLE);
				}
				break;
			case VIDEO_PLAYING:
				if (mViewGroup != null) {
					mViewGroup.setVisibility(View.VISIBLE);
				}
				if (mLoadingText != null) {
					mLoadingText.setText("正在加载");
				}
				break;
			// Closing first stops the old connection ids; reopening uses the stored URLs, which is
			// why resetOpen sets them before posting this message.
			case RETRY_PLAYING:
				LogUtil2.logDebug("luoleixxxxxxxxx", "Retry_Playing");
				close();
				if (!isRecording()) {
					LogUtil2.logDebug("luoleixxxxxxxxx", "Retry_Playing open: "
							+ mAudioUrl);
					open(mAudioUrl, mVideoUrl);
				}
				if (mLoadingText != null) {
					mLoadingText.setText("连接中断\n正在尝试重新连接");
				}
				break;
			case STOP_PLAYING:
				LogUtil2.logDebug("luoleixxxxxxxxx", "Stop_Playing");
				stopSubscribe();
				break;
			case SHOW_ERROR_PLAY_AUDIO:
				Toaster.showShortToast("无法初始化音频设备");
				break;
			// Opens the stored URLs unless the player is recording.
			case BEGIN_PLAYING:
				if (!isRecording()) {
					LogUtil2.logDebug("luoleixxxxxxxxx", "Begin_Playing");
					open(mAudioUrl, mVideoUrl);
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Audio channel listener: finish stops playback, error code 100 shows the audio-device toast,
	 * any other error code reconnects, and loading or playing shows or hides the spinner.
	 */
	private class SubscribeListener implements AudioSubscriber.OnSubscriberListener {
		private boolean mHasPlayed = false;

		public SubscribeListener() {

		}

		@Override
		public void OnFinish(AudioSubscriber sub) {
			if (sub != null && mHander != null) {
				mHander.obtainMessage(STOP_PLAYING).sendToTarget();
			}
		}

		@Override
		public void OnError(AudioSubscriber sub, int errorcode) {
			if (errorcode == 100) {
				if (mHander != null) {
					mHander.obtainMessage(SHOW_ERROR_PLAY_AUDIO)
							.sendToTarget();
				}
			} else if (mHander != null) {
				mHander.obtainMessage(RETRY_PLAYING).sendToTarget();
			}
		}

		@Override
		public void OnPlaying(AudioSubscriber sub) {
			// Sets the room activity's static flag to record that audio playback has begun.
			LiveRoomActivity.UM_started = 1;
			showOrHideLoading(true);
			if (!mHasPlayed) {
				mHasPlayed = true;
			}
		}

		@Override
		public void OnLoading(AudioSubscriber sub) {
			showOrHideLoading(false);
		}
	}

	/**
	 * Video channel listener: it only toggles the visibility of the video group, and it ignores
	 * finish and errors.
	 */
	private class VideoPlayListener implements AudioSubscriber.OnSubscriberListener {
		private boolean isLoading = false;

		@Override
		public void OnFinish(AudioSubscriber sub) {
		}

		@Override
		public void OnError(AudioSubscriber sub, int errorcode) {
		}

		@Override
		public void OnPlaying(AudioSubscriber sub) {
			if (mHander != null) {
				mHander.obtainMessage(VIDEO_PLAYING).sendToTarget();
			}

		}

		@Override
		public void OnLoading(AudioSubscriber sub) {
			// isLoading makes each listener post VIDEO_LOADING at most once, so later loading
			// events do not hide the video again.
			if (!isLoading && mHander != null) {
				isLoading = true;
				mHander.obtainMessage(VIDEO_LOADING).sendToTarget();
			}
		}
	}

	private void setLiveType(LIVE_TYPE type) {
		mLiveType = type;
	}

	/**
	 * Removes only the video part of a running subscription, using the same layout rules as
	 * startSubscribeRtmpClient. It acts only when a video URL is set, the type is VIDEO_OPEN and
	 * the manager is running.
	 */
	private void closeVideo() {
		if (!TextUtils.isEmpty(mVideoUrl)) {
			if (mLiveType == LIVE_TYPE.VIDEO_OPEN) {
				String[] maudiourls = UrlUtill.UrlProgress(mAudioUrl);
				String[] mvideourls = UrlUtill.UrlProgress(mVideoUrl);
				if (maudiourls == null || maudiourls.length < 2) {
					return;
				}

				RtmpClientManager2.RTMP_TYPE type = RtmpClientManager2.processURLS(maudiourls,
						mvideourls);

				RtmpClientManager2 mCManager = RtmpClientManager2.getInstance();
				if (mCManager.isRunning()) {
					LogUtil2.logDebug("luolei", "closeVideo processURLS type: " + type);
					switch (type) {
					// Audio and video share one stream here, so video cannot be dropped alone; the
					// type still switches to VIDEO_CLOSE below.
					case ONE_STREAM:
						LogUtil2.logError(TAG, "not support close video: " + mAudioUrl
								+ "; " + mVideoUrl);
						break;
					case ONE_CLIENT:
						mCManager.stopStream(mClientID0, 1);
						break;

					case TWO_CLIENT:
						mCManager.stopConnect(mClientID1);
						break;

					case ERROR:
						LogUtil2.logError(TAG, "not support close video: " + mAudioUrl
								+ "; " + mVideoUrl);
						break;
					}

					setLiveType(LIVE_TYPE.VIDEO_CLOSE);
					if (mViewGroup != null) {
						mViewGroup.removeAllViews();
						mViewGroup.setVisibility(View.GONE);
					}
				}

			}
		}
	}

	private void openPicInfo(String url) {
	}

	private void closePicInfo(String url) {
	}

	/**
	 * Empties the video group and adds a new GL view that fills it; mViewGroup must already have
	 * been inflated by initView.
	 */
	private VideoPlayerInterface getInstanceVideoView() {
		mViewGroup.setVisibility(View.VISIBLE);
		mViewGroup.removeAllViews();
		GLVideoPlayView view = new GLVideoPlayView(mContext);
		if (isTop()) {
			view.setZOrderMediaOverlay(true);
		}
		// With a 320x240 source and a 480-wide view, height = 240*480/320 = 360; if the view is
		// 400 high, width becomes 400*320/480 = 266 and height becomes 400.
		int width = mViewWidth;
		int height = mVideoSize.height * width / mVideoSize.width;
		if (height < mViewHeight) {
			width = mViewHeight * 320 / 480;
			height = mViewHeight;
		}
		ViewGroup.LayoutParams layout = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		mViewGroup.addView(view, layout);

		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(width, height);
		
		params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		
		// The player layout is attached to the root again with match-parent params.
		mRootView.removeAllViews();
		mRootView.addView(mView, params);
		return view;
	}

	/**
	 * Adds video to a running subscription after closeVideo, following startSubscribeRtmpClient's
	 * layouts: ONE_CLIENT adds stream id 1 to client mClientID0, and TWO_CLIENT adds a new client
	 * mClientID1.
	 */
	private void openVideo() {
		if (!TextUtils.isEmpty(mVideoUrl)) {
			if (mLiveType == LIVE_TYPE.VIDEO_CLOSE) {
				String[] maudiourls = UrlUtill.UrlProgress(mAudioUrl);
				String[] mvideourls = UrlUtill.UrlProgress(mVideoUrl);
				if (maudiourls == null || maudiourls.length < 2) {
					return;
				}
				VideoPlayChannel videochannel = null;
				RtmpClientManager2 mCManager = RtmpClientManager2.getInstance();
				if (mCManager.isRunning()) {
					// The type becomes VIDEO_OPEN before the layout is checked, even for
					// ONE_STREAM and ERROR, where no channel is built.
					setLiveType(LIVE_TYPE.VIDEO_OPEN);
					RtmpClientManager2.RTMP_TYPE type = RtmpClientManager2.processURLS(maudiourls,
							mvideourls);
					Log.d("luolei", "openVideo processURLS type: " + type);
					switch (type) {
					case ONE_STREAM:
						LogUtil2.logError(TAG, "not support close video: " + mAudioUrl
								+ "; " + mVideoUrl);
						break;
					case ONE_CLIENT:
						videochannel = new VideoPlayChannel(mvideourls[1],
								null);
						videochannel.attachPlayView(getInstanceVideoView());
						videochannel.setSid(1);
						videochannel.setCid(mClientID0);
						NetStream videostream = new NetStream(mvideourls[1],
								null, videochannel);
						videostream.setSid(1);
						mCManager.addStream(mClientID0, videostream);
						mUseClientID0 = mClientID0;
						break;

					case TWO_CLIENT:
						videochannel = new VideoPlayChannel(mvideourls[1],
								null);
						videochannel.attachPlayView(getInstanceVideoView());
						videochannel.setSid(0);
						videochannel.setCid(mClientID1);
						NetStream videostream1 = new NetStream(mvideourls[1],
								null, videochannel);
						Client videoclient = new Client(mvideourls[0], null);
						videostream1.setSid(0);
						videoclient.setCid(mClientID1);
						videoclient.addStream(videostream1);
						mCManager.addClient(videoclient);
						mUseClientID1 = mClientID1;
						break;

					case ERROR:
						Log.e(TAG, "not support close video: " + mAudioUrl
								+ "; " + mVideoUrl);
						break;
					}

					if (videochannel != null) {
						Log.d("luolei", "videochannel sid: "
								+ videochannel.getSid() + "; cid: "
								+ videochannel.getCid());
						if (mVideoChannel != null) {
							mVideoChannel.stopChannel();
							mVideoChannel = null;
						}
						mVideoChannel = videochannel;
						mVideoChannel.setAudioChannel(mAudioChannel);
						mVideoChannel.setListener(new VideoPlayListener());
						videochannel.startChannel();
					}
				}
			}
		}
	}

	/**
	 * Height follows the source ratio: a 320x240 size at width 720 gives 720*240/320 = 540. mView
	 * must already be attached so it has layout params, and size.width must not be zero.
	 */
	public void updateVideoSize(VideoSize size, int width) {
		mVideoSize = size;
		ViewGroup.LayoutParams params;
		int showwidth = width;
		int showheight = showwidth * size.height / size.width;
		boolean openvideo = isPlayVideo();
		if (openvideo) {
			params = mView
					.getLayoutParams();
			params.height = showheight;
			params.width = showwidth;
			mView.setLayoutParams(params);
		}
		mViewWidth = width;
	}

	/**
	 * Posts a retry instead of reopening directly, so the restart runs on the handler's thread
	 * after any messages already queued.
	 */
	public void resetOpen(String audio, String video) {
		mAudioUrl = audio;
		mVideoUrl = video;
		mHander.obtainMessage(RETRY_PLAYING).sendToTarget();
		LogUtil2.logDebug(TAG, "resetOpen audio: " + audio + "; video: " + video);
	}

	/**
	 * Clears any URL that does not split into at least two parts, stops if no audio URL is left,
	 * and drops video when OpenGL ES 2.0 is missing. It then picks the live type and subscribes.
	 */
	public void open(String audio, String video) {
		mAudioUrl = audio;
		mVideoUrl = video;

		boolean openvideo = isPlayVideo();

		LogUtil2.logDebug(TAG, "choseMessageProcess open 001 + " + openvideo);
		String[] maudios = UrlUtill.UrlProgress(audio);
		String[] mvideos = UrlUtill.UrlProgress(video);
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
		// 打开视频
		LogUtil2.logDebug(TAG, "choseMessageProcess open 002; video: " + mVideoUrl);
		if (!isSupportGLView()) {
			Toaster.showLongAtCenter(mContext,"抱歉，您的设备暂时不支持视频");
			mVideoUrl = null;
		}

		if (TextUtils.isEmpty(mVideoUrl)) {
			// 音频模式
			mLiveType = LIVE_TYPE.AUDIO;
		} else {
			// 视频模式
			if (openvideo) {
				mLiveType = LIVE_TYPE.VIDEO_OPEN;
				closePicInfo("");
			} else {
				mLiveType = LIVE_TYPE.VIDEO_CLOSE;
				openPicInfo("");
			}
		}
		LogUtil2.logDebug(TAG, "choseMessageProcess open 004; livetype: " + mLiveType);
		setLiveType(mLiveType);
		startSubscribeRtmpClient(mAudioUrl, mVideoUrl, openvideo);
		LogUtil2.logDebug("SocketRouter", "choseMessageProcess open 006");
	}

	/**
	 * Same as stopSubscribe(true): it hides the video views and disconnects every client id in
	 * use.
	 */
	public void close() {

		stopSubscribe();
	}

	/*** 开启或关闭视频 */
	public void CloseOrOpenVideo(boolean has) {
		// has false while video is closed reopens it, and has true while video is open closes it;
		// AUDIO and the other combinations do nothing.
		if (mLiveType == LIVE_TYPE.VIDEO_CLOSE) {
			if (!has) {
				closePicInfo("");
				openVideo();
			}
		} else if (mLiveType == LIVE_TYPE.VIDEO_OPEN) {
			if (has) {
				closeVideo();
				openPicInfo("");
			}

		}
	}

	/**
	 * Holds a client URL and the ids and names of its audio and video streams, all as strings.
	 */
	private static class PlayClient {

		public String mClientUrl;

		public String mClientId;

		public String mVideoStreamId;

		public String mVideoStreamName;

		public String mAudioStreamId;

		public String mAudioStreamName;

	}

	@Override
	public void onClick(View v) {

	}

	public boolean isTop() {
		return isTop;
	}

	/**
	 * Read by getInstanceVideoView each time it creates a GL view.
	 */
	public void setTop(boolean isTop) {
		this.isTop = isTop;
	}
}
