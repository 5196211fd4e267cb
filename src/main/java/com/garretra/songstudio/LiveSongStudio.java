/*
 * Runs a live karaoke session: a decoder and the microphone feed mixer1, which drives the speaker,
 * and mixer1's render callback copies each input bus into its own ring buffer (fifo for the song,
 * fifo1 for the mic). A second mixer pulls both buffers back through mixCallbackRT and feeds the
 * RTMP audio encoder, while camera frames can be cropped, rotated and pushed to a video encoder
 * stamped with the speaker's playback time. The constructors wire the nodes through
 * configRealTime; record() then opens the RTMP channels, attaches the sources and starts the
 * nodes, and stop() tears them down according to the status held before the call. The shared
 * status field gates every callback, and flistener counts finished nodes to move the status to
 * Stopped.
 */
package com.garretra.songstudio;

import cn.symetix.aichang.rtmpclient.AudioPubChannel;
import cn.symetix.aichang.rtmpclient.Client;
import cn.symetix.aichang.rtmpclient.NetStream;
import cn.symetix.aichang.rtmpclient.PubInterface;
import cn.symetix.aichang.rtmpclient.RtmpClientManager2;
import cn.symetix.aichang.rtmpclient.VideoPlayerInterface;
import cn.symetix.aichang.rtmpclient.VideoPubChannel;
import cn.symetix.aichang.rtmpclient.VideoSize;
import cn.gartatia.video.live.api.UrlUtill;
import cn.gartatia.video.live.util.LogUtil2;

import com.camundo.media.pipe.FFMPEGWrapper;

import java.io.FileOutputStream;
import java.io.IOException;

public class LiveSongStudio extends BaseSongStudio{
	public final static String TAG = "SongStudio";
    /**
     * Passed to the decoder by record(); a null mode in either constructor keeps Normal.
     */
    public static enum SongStudioMod {Normal, Perform};
    /**
     * Bus indices shared by both mixers: bus 0 carries the decoded song and fills fifo, bus 1
     * carries the mic and fills fifo1.
     */
    public final static int songBus = 0;
    public final static int recordBus = 1;
    private static long MIN_DELAY_TIME = 30;

    /**
     * Each node is built once per studio and reused across record, retry and play; configRealTime
     * attaches the listeners and formats.
     */
    private FFAudioDecoder decoder = new FFAudioDecoder();
    private RtmpClientAudioEncoder encoder = new RtmpClientAudioEncoder();
    private RtmpClientVideoEncoder videoencoder = new RtmpClientVideoEncoder();
    private AudioNodeSpeaker speaker = new AudioNodeSpeaker();
    /**
     * mixer feeds the encoder and reads its buses from the fifos, while mixer1 feeds the speaker
     * and pulls the decoder and mic directly.
     */
    private AudioNodeMixer mixer = new AudioNodeMixer();
    private AudioNodeMixer mixer1 = new AudioNodeMixer();
    private AudioNodeMic mic = new AudioNodeMic();
    /**
     * Effect target used by enableEffect while previewing or saving, when the mic is not the
     * processing node.
     */
    private AudioNodeStub stub = new AudioNodeStub();

    /**
     * Updated only through onValueChanged during recording; decides whether mixer1 keeps the mic
     * bus.
     */
    boolean isHeadPhone = false;
    boolean isRealTime = false;
    /**
     * Sign selects the handling in record(): a positive value drops that much leading mic audio, a
     * negative value pre-fills fifo1 with zero bytes.
     */
    long skipTime = 0;
    boolean isTimeAdjusted = false;
    /**
     * Mic frames seen by mix1Callback while the mic runs and isReady is set, skipped frames
     * included; reset by record() and used by getDuration().
     */
    long totalFrame = 0;
    long savedFrame = 0;
    long skipFrame = 0;
    boolean imStop = true;
    /**
     * Set only after the mic is attached to mixer1, so mix1Callback ignores mic frames rendered
     * before that point.
     */
    boolean isReady = false;

    private VideoPlayerInterface mPlayView = null;
    /**
     * mBitRate starts at -1 and is handed unchanged to setOutQuality if initInOutVideo was never
     * called.
     */
    private int mWidth, mHeight, mOutWidth, mOutHeight, mBitRate = -1, mQuality = 0;
    public SongStudioMod mMod = SongStudioMod.Normal;

    static {
        System.loadLibrary("ffmpeg_jni");
    }

    /**
     * Stores the audio and video publish URLs read later by initRtmpClient; openvideo decides
     * whether a video channel is built.
     */
    public LiveSongStudio(boolean isRealTime, String audio, String video, SongStudioMod mod, boolean openvideo) {
        this.isRealTime = isRealTime;
        mAudioUrl = audio;
        mVideoUrl = video;
        if(mod != null) {
            this.mMod = mod;
        }
        mPushVideo = openvideo;
        configRealTime();
    }

    /**
     * Leaves mAudioUrl and mVideoUrl null and mPushVideo false; only the record URL, params and
     * checksum are stored.
     */
    public LiveSongStudio(boolean isRealTime, String url, String params, String checksum, SongStudioMod mod) {
        this.isRealTime = isRealTime;
        mRecordUrl = url;
        mParams = params;
        mChecksum = checksum;
        if(mod != null) {
            this.mMod = mod;
        }
        configRealTime();
    }

    public void attachPlayView(VideoPlayerInterface playview) {
        mPlayView = playview;
    }

    /**
     * Only stores the sizes; they reach a VideoPubChannel when initRtmpClient next builds one.
     */
    public void initInOutVideo(int width, int height, int outwidth, int outheight, int bitrate, int quality) {
        mWidth = width;
        mHeight = height;
        mOutWidth = outwidth;
        mOutHeight = outheight;
        mBitRate = bitrate;
        mQuality = quality;
    }

    /**
     * Unlike initInOutVideo, also resizes the running video channel when one exists.
     */
    public void updateInOutVideo(int width, int height, int outwidth, int outheight, int bitrate, int quality) {
        mWidth = width;
        mHeight = height;
        mOutWidth = outwidth;
        mOutHeight = outheight;
        mBitRate = bitrate;
        mQuality = quality;
        if (mVideoInput != null) {
            mVideoInput.updateVideoSize(new VideoSize(width, height), new VideoSize(outwidth, outheight), bitrate, quality);
        }
    }

    /**
     * All four must be positive; with an output width of 0 this returns false and initRtmpClient
     * skips setInOutSize on the channel.
     */
    public boolean isSetInOutSize() {
        return mWidth > 0 && mHeight > 0 && mOutWidth > 0 && mOutHeight > 0;
    }

    @Override
    public void setSkipTime(long time) {
        skipTime = time;
    }

    /**
     * Acts only on a "headphone" key while recording; the mic bus stays enabled only in real-time
     * mode with headphones, and is disabled in the other three combinations. A null value throws
     * when unboxed.
     */
    @Override
    public void onValueChanged(String key, Object value) {
        if (status == SongStudioStatus.Recording && key.equals("headphone")) {
            isHeadPhone = (Boolean)value;
            if (!isRealTime) {
                mixer1.disableBus(recordBus, true);
            } else if (!isHeadPhone) {
                mixer1.disableBus(recordBus, true);
            } else {
                mixer1.disableBus(recordBus, false);
            }
        }
    }

    /**
     * Each holds one bus's bytes between the two mixers; both are sized to twice latency in
     * configRealTime and cleared on every record().
     */
    AudioWrapBuffer fifo;
    AudioWrapBuffer fifo1;
    /**
     * Bytes per frame of mixer's output format, read in configRealTime after that format is set.
     */
    int mixerFrameSize = 0;
    /**
     * Reads one bus of mixer's input from its fifo. While recording it sleeps half a block's
     * duration at a time until the fifo holds a full block, the status leaves Recording, or the
     * decoder reports status 6 with less than a block buffered. For example, with a frame size of
     * 4 and 1024 frames it waits for 4096 bytes.
     */
    AudioNode.RenderCallback mixCallbackRT = new AudioNode.RenderCallback() {
        @Override
        public int renderCallback(int busNum, byte[] outputData, int frames) {
            AudioWrapBuffer ff = null;
            if (busNum == 0) {
                ff = fifo;
            } else {
                ff = fifo1;
            }
            if (status == SongStudioStatus.Recording) {
                while((decoder.getStatus() != 6 || decoder.getBufferUsedSize() >= (mixerFrameSize * frames)) &&
                        ff.contentSize() < (mixerFrameSize * frames) && status == SongStudioStatus.Recording) {
                    long millsByFrame = mixer.getOutputStreamFormat().getMillsByFrame(frames);
                    try {
                        Thread.sleep(millsByFrame / 2);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                // A short read means the data ran out, so the mic and speaker are stopped and the
                // shorter frame count is returned to the mixer.
                int f = ff.read(outputData, frames * mixerFrameSize) / mixerFrameSize;
                if(f < frames && status == SongStudioStatus.Recording) {
                    if (mic.isRunning) {
                        mic.syncStop();
                    }
                    speaker.syncStop();
                }
                frames = f;
            }
            return frames;
        }
    };

    protected boolean recordBufferBus1 = true;
    protected boolean songBufferBus1 = true;
    /**
     * Called by mixer1 for each rendered bus, copying the frames into the matching fifo for
     * mixCallbackRT to replay. The returned count shrinks when the fifo has less free room than
     * the block.
     */
    AudioNode.RenderCallback mix1Callback = new AudioNode.RenderCallback() {
        @Override
        public int renderCallback(int busNum, byte[] outputData, int frames) {
            if (status == SongStudioStatus.Recording) {
                AudioWrapBuffer ff = null;
                if (busNum == 0) {
                    ff = fifo;
                } else {
                    ff = fifo1;
                }
                if (busNum == recordBus) {
                    if (mic.isRunning && isReady) {
                        totalFrame += frames;
                        // skipFrame counts down a whole block at a time, so blocks are dropped
                        // until it reaches zero or below. With skipFrame 2400 and 1024-frame
                        // blocks it goes 1376, 352, -672, dropping three blocks (3072 frames)
                        // before the fourth is stored.
                        if (skipFrame > 0) {
                            skipFrame -= frames;
                        } else {
                            frames = ff.write(outputData, frames * mixer1.getSampleSize()) / mixer1.getSampleSize();
                        }
                    }
                } else if (busNum == songBus) {
                    frames = ff.write(outputData, frames * mixer1.getSampleSize()) / mixer1.getSampleSize();
                }
            }
            return frames;
        }
    };

    /**
     * Returns the frame count unchanged in every state; no mic data is copied here.
     */
    AudioNode.RenderCallback micCallback = new AudioNode.RenderCallback() {
        @Override
        public int renderCallback(int busNum, byte[] outputData, int frames) {
            if (status == SongStudioStatus.Recording) {
                if (isReady) {
                }
            }
            return frames;
        }
    };

	/**
	 * Number of finished speaker, decoder, mic or encoder nodes since the last reset; flistener
	 * compares it to a per-status quit count.
	 */
	int finishFlag = 0;
    /**
     * Registered on the encoder only; forwards its interruptions to the studio's listener when one
     * is set.
     */
    AudioNode.InterruptListener interruptlistener = new AudioNode.InterruptListener() {
        @Override
        public void onInterrupted(AudioNode node, AudioNode.InterruptAction action) {
            if(onInterruptListener != null) {
                onInterruptListener.OnInterrupted(LiveSongStudio.this, action);
            }
        }
    };
    /**
     * The quit count depends on the current status: 2 while previewing, savingQuitCount while
     * saving, and 4 otherwise. Only nodes of the four listed types advance the counter, even
     * though the mixer also reports here. Reaching the count resets it, sets Stopped and notifies
     * onFinishListener.
     */
    AudioNode.FinishListener flistener = new AudioNode.FinishListener() {
        @Override
        public void onFinished(AudioNode node) {
			LogUtil2.logDebug(TAG, "onFinished status = " + status + " :" + node.getClass());
			int quitCount = 0;
			switch (status) {
			case Previewing:
				quitCount = 2;
				break;
			case Saving:
				quitCount = savingQuitCount;
				break;
			default:
				quitCount = 4;
				break;
			}
			AudioNode.AudioNodeType type = node.getType();
			switch(type) {
			case AudioNodeType_Speaker:
			case AudioNodeType_Decoder:
			case AudioNodeType_Mic:
			case AudioNodeType_Encoder:
				++finishFlag;
				break;
			}
			if (finishFlag == quitCount) {
				finishFlag = 0;
				status = SongStudioStatus.Stopped;
				if (onFinishListener!=null) {
			        LogUtil2.logDebug(TAG, "Saving onFinishListener status = " + status);
					onFinishListener.onFinished(LiveSongStudio.this);
				}
			}
        }
    };
	FFAudioDecoder.DecodeListener decodeListener = new FFAudioDecoder.DecodeListener() {
		@Override
		public void onStatusChanged(FFAudioDecoder decoder) {

		}
	};

    /**
     * Format shared by the mic, speaker, both mixers and the decoder, and used for all time and
     * byte conversions in this class.
     */
    StreamDescription sd_24K = new StreamDescription(24000, 2, 1);
	StreamDescription sd_44K = new StreamDescription(44100, 2, 1);

    public String mRecordUrl = null;
    public String mParams = null;
    public String mChecksum = null;
    /**
     * Parsed by UrlUtill.UrlProgress: element 0 builds the Client connection and element 1 the
     * NetStream, so at least two parts are needed.
     */
    public String mAudioUrl = null;
    public String mVideoUrl = null;
    private boolean mPushVideo = false;
    /**
     * Channels started by the latest initRtmpClient; a new call stops the previous ones before
     * replacing them.
     */
    private PubInterface mAudioInput = null;
    private PubInterface mVideoInput = null;

    /**
     * Wires the fixed graph: mixer1 (two buses, both through mix1Callback) drives the speaker, and
     * mixer drives the encoder, with bus 1 read through mixCallbackRT and bus 0 set up later in
     * record(). mixerFrameSize must be read after mixer's format is set.
     */
    void configRealTime() {
        decoder.setFinishListener(flistener);
        decoder.setDecodeListener(decodeListener);
        mixer.setFinishListener(flistener);
        speaker.setFinishListener(flistener);
        encoder.setFinishListener(flistener);
        encoder.setInterruptListener(interruptlistener);
        mic.setFinishListener(flistener);

        // effect is the reverb applied to the mic or stub; soundEffect carries the pitch shift
        // that record() attaches to the decoder.
        effect.attachEffect("reverb");
        effect.setEffectParam(1);
        soundEffect.attachEffect("pitch");
        soundEffect.setPitch(0);
        mic.setRenderCallback(0, micCallback);
        mic.setRecordException(mRecordException);

        mixer1.setOutputStreamFormat(sd_24K);
        mixer1.setInputBusNumber(2);
        mixer1.setRenderCallback(0, mix1Callback);
        mixer1.setRenderCallback(1, mix1Callback);


        mixer.setOutputStreamFormat(sd_24K);
        mixer.setInputBusNumber(2);
        mixer.setRenderCallback(1, mixCallbackRT);
        mixerFrameSize = mixer.getOutputStreamFormat().getSampleSize();

        mic.setOutputStreamFormat(sd_24K);
        speaker.setOutputStreamFormat(sd_24K);
        speaker.setInputNode(0,mixer1);
        encoder.setInputNode(0, mixer);

        latency = sd_24K.getByteSize(speaker.getLatency() + mic.getLatency());
        // This value replaces the latency-based sum above, so each fifo is sized to twice the byte
        // count of getByteSize(1000).
        latency = sd_24K.getByteSize(1000);
        fifo = new AudioWrapBuffer(latency * 2);
        fifo1 = new AudioWrapBuffer(latency * 2);
    }

    /**
     * Real-time Normal-mode studio built from the record URL, params and checksum.
     */
    public LiveSongStudio(String url, String params, String checksum) {
        this(true, url, params, checksum, SongStudioMod.Normal);
    }

    /**
     * Replaced in record() by the empty-sound path from FFMPEGWrapper; the decoder's source
     * changes only when that path is non-null.
     */
    private String fileURL = "file:///android_asset/1.mp4";
    /**
     * Last value given to enableEffect; record() applies it again to the mic.
     */
    private boolean EffectEnable = false;
    FileOutputStream fos = null;
	/**
	 * Closed together by closeFile() at the start of every stop.
	 */
	FileOutputStream mFile = null;
    FileOutputStream mFile2 = null;
    FileOutputStream mFile3 = null;

    /**
     * Throws when the audio URL yields fewer than two parts. processURLS picks the layout:
     * TWO_CLIENT gives audio (cid 2) and video (cid 3) separate clients, ONE_CLIENT carries both
     * streams on client 2 with sids 2 and 3, ONE_STREAM puts both channels on one NetStream, and
     * ERROR publishes audio only. With video enabled, mVideoUrl must also parse to two parts.
     */
    public void initRtmpClient() throws Exception {
        String[] maudiourls = UrlUtill.UrlProgress(mAudioUrl);
        String[] mvideourls = UrlUtill.UrlProgress(mVideoUrl);
        if (maudiourls == null || maudiourls.length < 2) {
            throw new Exception();
        }

        AudioPubChannel audiochannel = new AudioPubChannel(maudiourls[0], null);
        VideoPubChannel videochannel = null;
        NetStream videostream = null;
        Client audioclient = null;
        Client videoclient = null;
        audiochannel.setSid(2);
        audiochannel.setCid(2);

        RtmpClientManager2.RTMP_TYPE type = RtmpClientManager2.processURLS(maudiourls, mvideourls);
        LogUtil2.logDebug("luolei", "processURLS type: " + type);
        boolean openvideo = mPushVideo;
        switch (type) {
        case TWO_CLIENT:
            if (openvideo) {
                videochannel = new VideoPubChannel(mvideourls[1], null);
                videochannel.setSid(2);
                videochannel.setCid(3);
                videochannel.setOutQuality(mBitRate, mQuality);
                if (isSetInOutSize()) {
                    videochannel.setInOutSize(mWidth, mHeight, mOutWidth, mOutHeight);
                }
                NetStream videostream1 = new NetStream(mvideourls[1], null, videochannel, true);
                videoclient = new Client(mvideourls[0], null);
                videostream1.setSid(2);
                videoclient.setCid(3);
                videoclient.addStream(videostream1);
            }
            NetStream audiostream = new NetStream(maudiourls[1], audiochannel, null, true);
            audioclient = new Client(maudiourls[0], null);
            audiostream.setSid(2);
            audioclient.setCid(2);
            audioclient.addStream(audiostream);
            break;
        case ONE_CLIENT:
            if (openvideo) {
                videochannel = new VideoPubChannel(mvideourls[1], null);
                videochannel.setSid(3);
                videochannel.setCid(2);
                videochannel.setOutQuality(mBitRate, mQuality);
                if (isSetInOutSize()) {
                    videochannel.setInOutSize(mWidth, mHeight, mOutWidth, mOutHeight);
                }
                videostream = new NetStream(mvideourls[1], null, videochannel, true);
                videostream.setSid(3);
            }
            audiostream = new NetStream(maudiourls[1], audiochannel, null, true);
            audioclient = new Client(maudiourls[0], null);
            audiostream.setSid(2);
            audioclient.setCid(2);
            audioclient.addStream(audiostream);
            audioclient.addStream(videostream);
            break;
        case ONE_STREAM:
            if (openvideo) {
                videochannel = new VideoPubChannel(mvideourls[1], null);
                videochannel.setSid(2);
                videochannel.setCid(2);
                videochannel.setOutQuality(mBitRate, mQuality);
                if (isSetInOutSize()) {
                    videochannel.setInOutSize(mWidth, mHeight, mOutWidth, mOutHeight);
                }
            }
            // In ONE_STREAM mode videochannel is still null when video is off, so this stream
            // carries audio only.
            audiostream = new NetStream(maudiourls[1], audiochannel, videochannel, true);
            audiostream.setSid(2);
            audioclient = new Client(maudiourls[0], null);
            audioclient.setCid(2);
            audioclient.addStream(audiostream);
            break;
        case ERROR:
            audiostream = new NetStream(maudiourls[1], audiochannel, null, true);
            audiostream.setSid(2);
            audioclient = new Client(maudiourls[0], null);
            audioclient.setCid(2);
            audioclient.addStream(audiostream);
            break;
        }

        RtmpClientManager2 manager = RtmpClientManager2.getInstance();

        if (audioclient != null) {
            LogUtil2.logDebug("luolei", "audio client cid: " + audioclient.cid);
            LogUtil2.logDebug("luolei", "audio url 0: " + maudiourls[0]);
            LogUtil2.logDebug("luolei", "audio url 1: " + maudiourls[1]);
            manager.addClient(audioclient);
        }
        if (videoclient != null) {
            LogUtil2.logDebug("luolei", "video client cid: " + videoclient.cid);
            LogUtil2.logDebug("luolei", "video url 0: " + mvideourls[0]);
            LogUtil2.logDebug("luolei", "video url 1: " + mvideourls[1]);
            manager.addClient(videoclient);
        }
        // Previous channels are stopped before the new ones are stored and started, so only the
        // channels from the latest call stay running.
        if (audiochannel != null) {
            LogUtil2.logDebug("luolei", "audiochannel sid: " + audiochannel.getSid() + "; cid: " + audiochannel.getCid());
            if (mAudioInput != null) {
                mAudioInput.stop();
                mAudioInput = null;
            }
            mAudioInput = audiochannel;
            audiochannel.startChannel();
        }
        if (videochannel != null) {
            LogUtil2.logDebug("luolei", "videochannel sid: " + videochannel.getSid() + "; cid: " + videochannel.getCid());
            if (mVideoInput != null) {
                mVideoInput.stop();
                mVideoInput = null;
            }
            mVideoInput = videochannel;
            videochannel.startChannel();
        }
        // Started only after the clients are added and the channels started.
        manager.startManager();

    }

    /**
     * Stops connections 2 and 3, the client ids assigned in initRtmpClient. The channel references
     * stay set; stop() clears mAudioInput afterwards.
     */
    public void stopRtmpClient() {
        if (mAudioInput != null) {
            mAudioInput.stop();
        }
        if (mVideoInput != null) {
            mVideoInput.stop();
        }
        RtmpClientManager2.getInstance().stopConnect(2);
        RtmpClientManager2.getInstance().stopConnect(3);
        LogUtil2.logDebug("luolei", "stopRtmpClient");
    }

	/**
	 * The order matters: the RTMP channels must exist before the encoders receive them, and the
	 * mic joins mixer1 only after the decoder and fifos are reset. The audio encoder is not
	 * started here but when the speaker reports its first marker.
	 */
	@Override
	public void record() {
	    // Reset so that pushVideoData accepts frames again from the start of the new speaker
	    // timeline.
	    lastPlayTime = 0;
	    // A connection failure is logged and recording does not start, so the status stays as it
	    // was.
	    try {
            initRtmpClient();
        }  catch(Exception e){
            e.printStackTrace();
            return;
        }
	    status = SongStudioStatus.Recording;
        if (!isRealTime) {
            mixer1.disableBus(recordBus, true);
        }
        fifo.clear();
        fifo1.clear();
		effect.reset();
		totalFrame = 0;
        mixer1.setInputNode(songBus, decoder);
        // mixer's bus 0 stops pulling from a node and reads the song fifo through mixCallbackRT
        // instead, mirroring bus 1.
        mixer.setInputNode(0, null);
        mixer.setRenderCallback(0, mixCallbackRT);

        decoder.setMod(mMod);
		fileURL = FFMPEGWrapper.getEmptySound();
		if(fileURL != null) {
			decoder.setDataSource(fileURL, sd_24K);
		}
		decoder.reset();
        decoder.attachEffect(soundEffect);
		decoder.startNode();
        encoder.setPubChannel(mAudioInput);
        if (mVideoInput != null) {
            videoencoder.setPubChannel(mVideoInput);
            videoencoder.stopNode();
            videoencoder.startNode();
        }

        mic.setRecordException(mRecordException);
		mic.reset();
		enableEffect(EffectEnable);
        stub.attachEffect(null);
        if (status == SongStudioStatus.Previewing ||
                status == SongStudioStatus.Stopped) {
            return;
        }
        mixer1.setInputNode(recordBus, mic);
        // A positive skipTime becomes a sample count that mix1Callback drops from the start of the
        // mic. A negative one writes that many zero bytes into fifo1 first, so the mic reaches the
        // encoder later by that amount.
        if (skipTime > 0) {
            skipFrame = sd_24K.getSamples(skipTime);
        } else if(skipTime < 0) {
            byte []fillData = new byte[sd_24K.getByteSize(-skipTime)];
            fifo1.write(fillData, fillData.length);
        }
        LogUtil2.logDebug(TAG, "skipTime: " + skipTime);
        // From here on mix1Callback counts and stores mic frames.
        isReady = true;
        speaker.prepare();
		mic.prepare();
		speaker.startNode();
		mic.startNode();
        // The listener is set after the speaker starts. On the first marker it trims the mic
        // buffer and starts the encoder, unless the status has moved to Previewing or Stopped.
        speaker.setOnMarkerListen(new AudioNodeSpeaker.onMarkerListen() {
            @Override
            public void onMarkerFirst() {
                if (status != SongStudioStatus.Previewing
                    && status != SongStudioStatus.Stopped) {
                    LogUtil2.logDebug(TAG, "setOnMarkerListen: status " + status);
                    mic.cutBuffer();
                    encoder.startNode();
                }
            }
        });
	}

    public boolean isPlaying() {
        return speaker.isPlaying();
    }

    /**
     * A null stream is ignored, and close failures are only printed.
     */
    private void closeFile(FileOutputStream file) {
        if (file != null) {
            try {
            file.close();
            }catch(IOException e) {
                e.printStackTrace();
            }
        }
    }

    private void closeFile() {
        closeFile(mFile);
        closeFile(mFile2);
        closeFile(mFile3);
    }

	/**
	 * Closes the files, then stops the nodes according to the status held before the call:
	 * previewing stops the speaker and decoder, recording also stops RTMP, the mic and both
	 * encoders. The encoder gets 1 when imStop is false and 0 when true. Only imStop sets Stopped
	 * here; otherwise the status is left for flistener, the only other place in this class that
	 * sets Stopped.
	 */
	private void stop(boolean imStop) {
	    LogUtil2.logDebug(TAG, "status " + status + " imstop " + imStop);
	    SongStudioStatus prevStatus = status;
        closeFile();
	    switch (prevStatus) {
	    case Previewing:
	        speaker.stopNode();
	        decoder.stopNode();
	        break;
	    case Recording:
            stopRtmpClient();
            speaker.stopNode();
            decoder.stopNode();
            mic.stopNode();
            if (!imStop) {
                encoder.stop(1);
            }else{
                encoder.stop(0);
            }
            videoencoder.stopNode();
            mAudioInput = null;
	        break;
	    case Stopped:
	    default:
	        break;
	    }

	    if(imStop) {
	        status = SongStudioStatus.Stopped;
	    }
	}

	@Override
	public void stop() {
		stop(false);
	}

	/**
	 * Stops at once with status Stopped, builds a fresh reverb effect with its default parameters,
	 * then runs the whole record() sequence again, including a new RTMP connection.
	 */
	@Override
	public void retry() {
        stop(true);
        effect = new AudioEffect();
        effect.attachEffect("reverb");

		record();
	}
    /**
     * Prepares only the speaker and decoder; the mixers, mic and RTMP are untouched.
     */
    public void prepareForPlay() {
        speaker.prepare();
        decoder.prepare();
    }
	/**
	 * Preview path: the decoder feeds the speaker directly, bypassing both mixers. In Previewing,
	 * flistener ends after two finished nodes.
	 */
	public void play(String path) {
		this.status = SongStudioStatus.Previewing;

		decoder.prepare();
		decoder.setDataSource(path, sd_24K);
        speaker.setOutputStreamFormat(sd_24K);
		speaker.setInputNode(0, decoder);
		speaker.prepare();
		decoder.startNode();
		speaker.startNode();
	}

    /**
     * Both are set up in configRealTime; retry() replaces effect but keeps soundEffect.
     */
    AudioEffect effect = new AudioEffect();
    AudioEffect soundEffect = new AudioEffect();
	/**
	 * Byte count set in configRealTime and used to size the fifos.
	 */
	int latency = 0;

	/**
	 * Attaches or detaches the reverb on the stub while previewing or saving and on the mic in
	 * every other status, and remembers the flag for the next record().
	 */
	@Override
	public void enableEffect(boolean enabled) {
	    AudioNode node = null;
	    switch(status) {
	    case Previewing:
	    case Saving:
	        node = stub;
	        break;
        default:
            node = mic;
            break;

	    }
		EffectEnable = enabled;
		if(enabled) {
	        node.attachEffect(effect);
		} else {
	        node.attachEffect(null);
		}
	}

	/**
	 * The same bus index is applied to both mixers and to the mic, so bus 0 and bus 1 keep the
	 * same levels before and after the fifos.
	 */
	@Override
	public void setVolume(int busNum, float volume) {
		mixer.setInputVolume(busNum, volume);
        mixer1.setInputVolume(busNum, volume);
        mic.setInputVolume(busNum, volume);
	}

	/**
	 * A value of 4 turns the reverb off; any other value turns it on and is passed through to the
	 * effect.
	 */
	@Override
	public void setEffectParam(int pname) {
		if(pname == 4) {
			enableEffect(false);
		}else{
			enableEffect(true);
			effect.setEffectParam(pname);
		}
	}

	/**
	 * Before any mic frames are counted, returns the decoder duration multiplied by 1000.
	 * Afterwards it converts totalFrame with sd_24K, so skipped mic frames are included.
	 */
	@Override
	public long getDuration() {
        if (totalFrame == 0) {
            return (long)(decoder.getDuration() * 1000);
        } else {
    		return sd_24K.getMillsByFrame(totalFrame);
        }
	}


    /**
     * Crops an nwidth by nheight window from a semi-planar YUV420 frame: nheight luma rows, then
     * nheight/2 chroma rows of nwidth bytes from the plane at frameSize, giving an output of 1.5
     * times nwidth*nheight. The horizontal offset is cut percent of width, mirrored for 180 and
     * 270 degrees. For example, width 640, cut 10 and nwidth 360 give 64, mirrored to 640-360-64 =
     * 216. The window must fit inside the source, or arraycopy throws.
     */
    private byte[] cutYUV420(byte[] data, int width, int height, int nwidth,
            int nheight, int degrees, long cut) {
        final int frameSize = width * height;
        final int frameSize2 = nwidth * nheight;
        final byte[] ndata = new byte[(int) (frameSize2 * 1.5)];
        int adjust = (int) ((width * cut) / 100);
        if (degrees == 180 || degrees == 270) {
            adjust = width - nwidth - adjust;
            if (adjust < 0) {
                adjust = 0;
            }
            for (int j = 0; j < nheight; j++) {
                System.arraycopy(data, j * width + adjust, ndata, j * nwidth,
                        nwidth);
            }
            for (int j = 0; j < nheight / 2; j++) {
                System.arraycopy(data, j * width + frameSize + adjust, ndata, j
                        * nwidth + frameSize2, nwidth);
            }
        } else {
            for (int j = 0; j < nheight; j++) {
                System.arraycopy(data, j * width + adjust, ndata, j * nwidth,
                        nwidth);
            }
            for (int j = 0; j < nheight / 2; j++) {
                System.arraycopy(data, j * width + frameSize + adjust, ndata, j
                        * nwidth + frameSize2, nwidth);
            }

        }

        // Only 90 and 270 rotate the crop; 180 changes only the offset above, and other angles
        // return the crop as is.
        switch (degrees) {
        case 90:
            return YUVUtils.yuv_rotate_90(ndata, nwidth, nheight);
        case 270:
            return YUVUtils.yuv_rotate_270(ndata, nwidth, nheight);
        }
        return ndata;
    }

    /**
     * Always crops to 360 by 480 before any rotation.
     */
    private byte[] processVideoData(byte[] data, int width, int height,
            int degrees, long cut) {
        int nwidth = 360, nheight = 480;
        byte[] ndata = cutYUV420(data, width, height, nwidth, nheight, degrees,
                cut);
        return ndata;
    }

    long lastPlayTime = 0;
    /**
     * Works only when video publishing is on and the status is Recording. Unconverted frames are
     * cropped first, and each frame is stamped with the speaker's total playback time. A frame is
     * sent only when that time has increased: after one at 40 another at 40 is dropped, yet both
     * are still drawn on the attached view at 480 by 360.
     */
    public void pushVideoData(byte []data, int size, int width, int height, int degrees, long cut, boolean shouldConvert) {
        if (mPushVideo) {
            if (videoencoder != null && status == SongStudioStatus.Recording) {
                byte []ndata = data;
                if(!shouldConvert) {
                    ndata = processVideoData(data, width, height, degrees, cut);
                }
                long playTime = getTotalPlaybackTime();
                long delaytime = playTime - lastPlayTime;
                if(delaytime > 0) {
                    videoencoder.pushVideo(ndata, playTime, shouldConvert);
                    lastPlayTime = playTime;
                }
                if(mPlayView != null) {
                    mPlayView.drawFrame(480, 360, ndata);
                }
            }
        }
    }

	@Override
	public long getCurrentPlaybackTime() {
		return speaker.getCurrentPlaybackTime();
	}

    /**
     * Timeline used to timestamp pushed video frames.
     */
    public long getTotalPlaybackTime() {
        return speaker.getTotalPlaybackTime();
    }

    /**
     * Accepts the call and changes nothing.
     */
    @Override
    public void setDelay(long seekDelayTime, boolean isInitRosPosition) {

    }

    /**
     * This and the three getters below return 0 in this class.
     */
    public long getSongRosLength() {
        return 0;
    }

    public long getSongRosPointer() {
        return 0;
    }

    public long getRecordRosLength() {
        return 0;
    }

    public long getRecordRosPointer() {
        return 0;
    }

    public long getMillsByByte(long bytes) {
		return sd_24K.getMillsByByte(bytes);
	}

	/**
	 * Converts savedFrame to milliseconds through sd_24K, then to seconds.
	 */
	public double getSavingProgress() {
		return sd_24K.getMillsByFrame(savedFrame)/1000.0;
	}

	public void seek(double time) {
		decoder.seek(time);
	}

    /**
     * Changes the pitch effect that record() attaches to the decoder, so it affects the song bus.
     */
    @Override
    public void setPitch(int pitch) {
        if(soundEffect != null) {
            soundEffect.setPitch(pitch);
        }
    }

}
