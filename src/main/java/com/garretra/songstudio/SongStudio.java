/*
 * Runs a sing-along session through the status values Recording, Previewing, Saving and Stopped,
 * held in the inherited status field. While recording, the decoder feeds the accompaniment into
 * mixer1 bus 0 toward the speaker and the mic feeds bus 1. mix1Callback copies both streams into
 * fifo/fifo1 and hands the song samples to PreviewByteBuffers, and micCallback does the same for
 * the voice; these buffers are backed by song.pcm and rec.pcm. mixer pulls the fifos through
 * mixCallbackRT and feeds the encoder writing recording.mp4. preview() replays both PCM files
 * through the stub node and speaker, offset by the delay from setDelay, and save() re-decodes the
 * song and mixes it with rec.pcm into the encoder. The shared flistener counts finished nodes,
 * then closes the files and returns to Stopped.
 */
package com.garretra.songstudio;

import cn.gartatia.video.live.util.LogUtil2;
import cn.gartatia.video.live.util.Utils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * 录音室: 核心业务服务
 *
 */
public class SongStudio extends BaseSongStudio {
    public static final String TAG = "SongStudio";

    static {
        // Runs once at class initialisation, before any instance builds its decoder and encoder
        // nodes.
        System.loadLibrary("ffmpeg_jni");
    }

    /*播放音乐batch*/
    public final static int songBus = 0;
    /*录音batch*/
    public final static int recordBus = 1;
    /**
     * In "rw" mode RandomAccessFile opens for reading and writing and creates the file if it is
     * absent.
     */
    protected String FILEMODE = "rw";
    /**
     * Raw voice PCM captured during recording, read back by preview and save.
     */
    private static final String RecordFilePath = Utils.getKshareRootPath() + "/rec.pcm";
    private RandomAccessFile recordRos = null;
    /**
     * Each stream has two buffers that take turns: when hasCanPut returns false on the active one,
     * the matching ...Bus1 flag flips and the next callback uses the other.
     */
    private PreviewByteBuffer recordBuffer1 = null;
    private PreviewByteBuffer recordBuffer2 = null;
    private PreviewByteBuffer songBuffer1 = null;
    private PreviewByteBuffer songBuffer2 = null;
    /**
     * Byte offset of the voice relative to the song, set by setDelay; positive skips into rec.pcm,
     * negative delays the voice with silence on save.
     */
    private long totalDelayPos;
    private static final String songPcmFilePath = Utils.getKshareRootPath() + "/song.pcm";
    private RandomAccessFile songRos = null;
    private FFAudioDecoder decoder = new FFAudioDecoder();
    private FFAudioEncoder encoder = new FFAudioEncoder();
    //所有的产生变化的节点
    private AudioNodeSpeaker speaker = new AudioNodeSpeaker();
    /**
     * Accompaniment FIFO, written by mix1Callback while recording and read by mixCallbackRT; fifo1
     * plays the same role for the voice.
     */
    AudioWrapBuffer fifo;
    AudioWrapBuffer fifo1;
    private AudioNodeMixer mixer = new AudioNodeMixer();
    private AudioNodeMixer mixer1 = new AudioNodeMixer();
    private AudioNodeMic mic = new AudioNodeMic();
    private AudioNodeStub stub = new AudioNodeStub();
    boolean isHeadPhone = false;
    /**
     * When false, record() and onValueChanged disable mixer1's voice bus, so the voice is not sent
     * to the speaker.
     */
    boolean isRealTime = false;
    /**
     * Applied at the next record(): positive values become skipFrame, negative values pre-fill
     * fifo1 with silence.
     */
    long skipTime = 0;
    boolean isTimeAdjusted = false;
    /**
     * Counts mic frames seen on bus 1 while recording, including skipped ones; getDuration
     * converts it to time.
     */
    long totalFrame = 0;
    /**
     * Frames pushed out during saving, read by getSavingProgress.
     */
    long savedFrame = 0;
    /**
     * Remaining voice frames to drop at the start of a take; can end slightly below zero.
     */
    long skipFrame = 0;
    boolean imStop = true;
    /**
     * Gate for micCallback and the voice branch of mix1Callback; set in record() just before the
     * nodes start.
     */
    boolean isReady = false;

    /**
     * Only stores the value; nothing changes until the next record().
     */
    @Override
    public void setSkipTime(long time) {
        skipTime = time;
    }

    /**
     * Acts only while Recording and only on the "headphone" key. The voice is sent to the speaker
     * only in real-time mode with headphones on. value must be a Boolean: any other type throws
     * ClassCastException, and null throws NullPointerException on unboxing.
     */
    @Override
    public void onValueChanged(String key, Object value) {
        if (this.status == SongStudioStatus.Recording && key.equals("headphone")) {
            isHeadPhone = (boolean) value;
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
     * effect carries reverb for the mic (or the stub in preview/save); soundEffect carries pitch
     * and is attached to the decoder.
     */
    AudioEffect effect = new AudioEffect();
    AudioEffect soundEffect = new AudioEffect();
    public SongStudio(){
        this(true);
    }

    public SongStudio(boolean isRealTime) {
        this.isRealTime = isRealTime;
        // Wires the node graph once per instance; record, preview and save only rewire inputs and
        // callbacks afterwards.
        configRealTime();
    }

    //基本的播放节点
    AudioNode.RenderCallback mixCallbackRT = new AudioNode.RenderCallback() {

        // Supplies mixer's inputs from the fifos in blocks of len frames, returning the number of
        // frames produced.
        @Override
        public int renderCallback(int busNum, byte[] samples, int len) {
            AudioWrapBuffer ff;
            if (busNum == songBus) ff = fifo;
            else ff = fifo1;
            int n;
            // Saving path: up to one block of bytes is read from rec.pcm and appended to the fifo,
            // then one block is read back. Anything queued in the fifo before, such as silence for
            // a negative delay, is output first.
            if (status == SongStudioStatus.Saving) {
                //当前是存储状态
                n = 0;
                try {
                    n = recordRos.read(samples, 0, mixerFrameSize * len);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if (n > 0) {
                    // 这里把人声数据写入对应的Buffer中
                    ff.write(samples, n);
                }
                //从当前的buffer中读取数据出来，进行录音混音处理
                n = ff.read(samples, mixerFrameSize * len);
                // Bytes to frames: if the frame size were 4 and len 256, a full 1024-byte read
                // gives n = 256.
                n /= mixerFrameSize;

                LogUtil2.logDebug(TAG, "decoder.status: " + decoder.getStatus() + "; encoder.status: ");
                // Throttle: while the decoder status is not 6, a full block was read, saving
                // continues, and the encoder has under five blocks of room or the decoder holds
                // fewer than len*5, it sleeps half a block's duration per pass. For a 20 ms block
                // that is 10 ms.
                while (decoder.getStatus() != 6 && n == len &&
                        (encoder.getBufferRemainSize() < len * 5 * mixerFrameSize || decoder.getBufferUsedSize() < len * 5) &&
                        status == SongStudioStatus.Saving) {
                    StreamDescription sd = mixer.getOutputStreamFormat();
                    long timeToWait = sd.getMillsByFrame(len);
                    try {
                        Thread.sleep(timeToWait / 2);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                savedFrame += n;
                // A short read means rec.pcm ran out; on the voice bus this sets the decoder
                // status to 3 unless it is already 6.
                if (n < len) {
                    if (busNum == recordBus && decoder.getStatus() != 6) {
                        decoder.setStatus(3);
                    }
                }
            } else if (status == SongStudioStatus.Recording) {
                //当前是录音状态(用户听着歌并录制声音的时候)
                while ((decoder.getStatus() != 6 ||
                        decoder.getBufferUsedSize() >= mixerFrameSize * len) &&
                        ff.contentSize() < mixerFrameSize * len && status == SongStudioStatus.Recording) {
                    StreamDescription sd = mixer.getOutputStreamFormat();
                    long timeToWait = sd.getMillsByFrame(len);
                    try {
                        Thread.sleep(timeToWait / 2);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

                n = ff.read(samples, mixerFrameSize * len);
                n /= mixerFrameSize;

                // A short block while still recording means the data ran out, so the mic (if
                // running) and the speaker are stopped synchronously.
                if (n < len && status == SongStudioStatus.Recording) {
                    if (mic.isRunning) mic.syncStop();
                    speaker.syncStop();
                }
            } else {

                // In any other state a full block is reported without touching samples.
                n = len;
            }

            return n;
        }
    };

    //基本混音节点
    AudioNode.RenderCallback mix1Callback = new AudioNode.RenderCallback() {

        // Feeds mixer1, the speaker's input, and returns frames produced; while recording it also
        // tees data into the fifos and PCM buffers.
        @Override
        public int renderCallback(int busNum, byte[] samples, int len) {
            int n = len;
            if (status == SongStudioStatus.Recording) {
                AudioWrapBuffer ff;
                if (busNum == songBus) ff = fifo;
                else ff = fifo1;
                if (busNum == recordBus) {
                    if (mic.isRunning && isReady) {
                        totalFrame += len;
                        // Dropped blocks still return len, so the speaker keeps receiving them.
                        // For example, skipFrame 1000 and len 256 gives 744, 488, 232, then -24:
                        // four blocks (1024 frames) are dropped before writing starts.
                        if (skipFrame > 0) {
                            skipFrame -= len;
                        } else {
                            //这里是录制状态的时候，将人声数据写入AudioWrapBuffer中(recording.mp4是包含了人声和背景声音的音频文件)
                            n = ff.write(samples, len * mixer1.getSampleSize()) / mixer1.getSampleSize();
                        }
                    }
                } else if (busNum == songBus) {
                    //将背景音乐（伴奏数据）存到AudioWrapBuffer中
                    n = ff.write(samples, len * mixer1.getSampleSize()) / mixer1.getSampleSize();
                    if (songBufferBus1) {
                        if (songBuffer1 != null) {
                            if (!songBuffer1.hasCanPut(samples, 0, len * mixer1.getSampleSize())) {
                                songBufferBus1 = false;
                            }
                        }
                    } else {
                        if (songBuffer2 != null) {
                            if (!songBuffer2.hasCanPut(samples, 0, len * mixer1.getSampleSize())) {
                                songBufferBus1 = true;
                            }
                        }
                    }
                }
            } else if (status == SongStudioStatus.Previewing){
                /*试听模式(此处不需要向AudioWrapBuffer和speaker中灌数据)*/
                if (seekPos > 0){
                    try {
                        LogUtil2.logDebug(TAG, "totalDelayPos :" + totalDelayPos);
                        recordRos.getChannel().position((seekPos + totalDelayPos) / 4 * 4);
                        songRos.getChannel().position((seekPos) / 4 * 4);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    seekPos = 0;
                }

                try {
                    if (busNum == recordBus){
                        // While the song pointer plus a negative delay is still below zero, the
                        // whole samples array is zeroed and reported as a full block, so the voice
                        // starts later than the song.
                        if (songRos.getFilePointer()  + totalDelayPos < 0){//歌曲播放未追上录音流
                            n = len * mixer1.getSampleSize();
                            for (int i = 0; i < samples.length; i++){
                                samples[i] = 0;
                            }
                        }else {
                            //获取当前录制音频文件中的人声数据和背景数据
                            n = recordRos.read(samples, 0, len * mixer1.getSampleSize());
                        }
                    } else if (busNum == songBus){
                        n = songRos.read(samples, 0, len * mixer1.getSampleSize());
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // read returns -1 at end of file; this is clamped to 0 frames, and otherwise bytes
                // are converted to frames.
                if (n < 0) n = 0;
                else n = n / mixer1.getSampleSize();
            }
            return n;
        }
    };

    /**
     * Which record buffer is active; flipped by micCallback when hasCanPut returns false.
     */
    protected boolean recordBufferBus1 = true;
    /**
     * Which song buffer is active; flipped by mix1Callback in the same way.
     */
    protected boolean songBufferBus1 = true;
    //mic数据回调
    AudioNode.RenderCallback micCallback = new AudioNode.RenderCallback() {

        // Copies mic samples into the active record buffer while recording and ready, and always
        // returns len so the mic keeps running.
        @Override
        public int renderCallback(int busNum, byte[] samples, int len) {
            int n = len;
            if (status == SongStudioStatus.Recording && isReady) {
                //将麦克风的数据存到PreviewByteBuffer中(人声数据)
                if (recordBufferBus1) {
                    if (recordBuffer1 != null) {
                        if (!recordBuffer1.hasCanPut(samples, 0, len * mixer1.getSampleSize())) {
                            recordBufferBus1 = false;
                        }
                    }
                } else {
                    if (recordBuffer2 != null) {
                        if (!recordBuffer2.hasCanPut(samples, 0, len * mixer1.getSampleSize())) {
                            recordBufferBus1 = true;
                        }
                    }
                }
            }
            return n;
        }
    };

    AudioNode.RenderCallback stubCallback = new AudioNode.RenderCallback() {

        // Voice source for the stub node. While saving it streams rec.pcm through fifo1, so the
        // silence save() queues for a negative delay comes first. While previewing it reads
        // rec.pcm or outputs silence. Seeking is handled only in mix1Callback.
        @Override
        public int renderCallback(int busNum, byte[] samples, int len) {
            int n = len;
            if (status == SongStudioStatus.Saving) {
                n = 0;
                try {
                    n = recordRos.read(samples, 0, mixerFrameSize * len);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if (n > 0) {
                    fifo1.write(samples, n);
                }
                n = fifo1.read(samples, mixerFrameSize * len);
                n /= mixerFrameSize;

                while (decoder.getStatus() != 6 && n == len &&
                        (encoder.getBufferRemainSize() < len * 5 * mixerFrameSize || decoder.getBufferUsedSize() < len * 5) &&
                        status == SongStudioStatus.Saving) {
                    StreamDescription sd = mixer.getOutputStreamFormat();
                    long timeToWait = sd.getMillsByFrame(len);
                    try {
                        Thread.sleep(timeToWait / 2);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                savedFrame += n;
                if (n < len) {
                    if (decoder.getStatus() != 6) {
                        decoder.setStatus(3);
                    }
                }
            } else if (status == SongStudioStatus.Previewing) {
                try {
                    if (songRos.getFilePointer()  + totalDelayPos < 0){//歌曲播放未追上录音流
                        n = len * mixer1.getSampleSize();
                        for (int i = 0; i < samples.length; i++){
                            samples[i] = 0;
                        }
                    }else {
                        n = recordRos.read(samples, 0, len * mixer1.getSampleSize());
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if (n < 0) n = 0;
                else n = n / mixer1.getSampleSize();
            }
            return n;
        }
    };

    /**
     * Counts finish events from mic, speaker, decoder and encoder nodes; save() resets it.
     */
    int finishFlag = 0;
    /**
     * Number of finish events that ends a save; save() sets it to 2.
     */
    public int savingQuitCount = 3;
    /**
     * Preview finishes are ignored. Recording needs 4 counted events and Saving needs
     * savingQuitCount. Node types other than the four listed do not count. When the count is
     * reached, the counter resets and onFinishListener runs before both files are closed, nulled
     * and the status becomes Stopped.
     */
    AudioNode.FinishListener flistener = new AudioNode.FinishListener() {
        @Override
        public void onFinished(AudioNode node) {
            LogUtil2.logDebug(TAG, "onFinished status = " + status + " :" + node.getClass() + "; savingQuitCount: " + savingQuitCount);
            int quitCount = 4;
            LogUtil2.logDebug(TAG, "before finishFlag = " + finishFlag + "; quitCount: " + quitCount);
            switch (status) {
                case Previewing:return;
                case Saving:
                    /*
                     * 1,判断finishFlag的结束数是否正确
                     */
                    quitCount = savingQuitCount;
                    break;
                case Recording:
                    break;
                default:
                    break;
            }
            AudioNode.AudioNodeType type = node.getType();
            switch (type) {
                case AudioNodeType_Mic:
                case AudioNodeType_Speaker:
                case AudioNodeType_Decoder:
                case AudioNodeType_Encoder:
                    finishFlag++;
                    break;
                default:
                    break;
            }
            LogUtil2.logDebug(TAG, "finishFlag = " + finishFlag + "; quitCount: " + quitCount);
            if (finishFlag == quitCount) {
                finishFlag = 0;
                if (onFinishListener != null) {
                    LogUtil2.logDebug(TAG, "Saving onFinishListener status = " + status);
                    onFinishListener.onFinished(SongStudio.this);
                }
                try {
                    if (recordRos != null) {
                        recordRos.close();
                    }
                } catch (IOException e){
                    e.printStackTrace();
                }finally {
                    recordRos = null;
                }
                try {
                    if (songRos != null) {
                        songRos.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }finally {
                    songRos = null;
                }
                status = SongStudioStatus.Stopped;
            }
        }
    };

    void configRealTime() {
        decoder.setFinishListener(flistener);
        mixer.setFinishListener(flistener);
        speaker.setFinishListener(flistener);
        encoder.setFinishListener(flistener);
        mic.setFinishListener(flistener);
        effect.attachEffect("reverb");
        effect.setEffectParam(1);
        soundEffect.attachEffect("pitch");
        soundEffect.setPitch(0);
        mic.setRenderCallback(0, micCallback);
        mic.setRecordException(mRecordException);
        mixer1.setOutputStreamFormat(sd_24K);
        // mixer1 gets two inputs: bus 0 accompaniment and bus 1 voice.
        mixer1.setInputBusNumber(2);//这里设置播放伴奏和录制人声的流数量
        mixer1.setRenderCallback(songBus, mix1Callback);//伴奏和人声的录音回调 speaker的回调
        mixer1.setRenderCallback(recordBus, mix1Callback);//人声录音的回调 encoder的回调
        mixer.setOutputStreamFormat(sd_24K);
        mixer.setInputBusNumber(2);//这里设置最终保存的混音流数量
        mixer.setRenderCallback(recordBus, mixCallbackRT);
        // Byte size of one frame in the shared format; the callbacks use it to convert between
        // bytes and frames, so it must be set before any node runs.
        mixerFrameSize = mixer.getOutputStreamFormat().getSampleSize();

        mic.setOutputStreamFormat(sd_24K);
        speaker.setOutputStreamFormat(sd_24K);
        speaker.setInputNode(songBus, mixer1);
        encoder.setInputNode(0, mixer);
        latency = sd_24K.getByteSize(speaker.getLatency() + mic.getLatency());
        latency = sd_24K.getByteSize(1000);
        // Each FIFO holds ten times the byte size sd_24K.getByteSize reports for 1000.
        fifo = new AudioWrapBuffer(latency * 10);
        fifo1 = new AudioWrapBuffer(latency * 10);
    }

    int latency = 0;
    int mixerFrameSize = 0;
    /**
     * Source decoded as the accompaniment by both record() and save().
     */
    private String fileURL = "file:///android_asset/1.mp4";
    /**
     * Encoder output, written while recording and rewritten by save().
     */
    public String recordFileURL = Utils.getKshareRootPath() + "/recording.mp4";

    /**
     * Each take deletes both PCM files and reopens them empty. If opening fails, the error is only
     * printed and the session continues with whatever stream fields remain.
     */
    @Override
    public void record() {
        try {
            File sf = new File(songPcmFilePath);
            if (sf.exists()) sf.delete();

            File rf = new File(RecordFilePath);
            if (rf.exists()) rf.delete();

            songRos = new RandomAccessFile(songPcmFilePath, FILEMODE);// 背景音乐存储
            recordRos = new RandomAccessFile(RecordFilePath, FILEMODE);// 录制音频存储
            recordBuffer1 = new PreviewByteBuffer(512000, recordRos);
            recordBuffer2 = new PreviewByteBuffer(512000, recordRos);
            songBuffer1 = new PreviewByteBuffer(512000, songRos);
            songBuffer2 = new PreviewByteBuffer(512000, songRos);

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        // Status is set before rewiring because every callback branches on it.
        status = SongStudioStatus.Recording;
        if (!isRealTime) {
            mixer1.disableBus(recordBus, true);
        }
        fifo.clear();
        fifo1.clear();
        effect.reset();
        totalFrame = 0;
        // The decoder drives mixer1 bus 0 (speaker). mixer bus 0 has no input node and pulls from
        // fifo through mixCallbackRT.
        mixer1.setInputNode(songBus, decoder);
        mixer.setInputNode(songBus, null);
        mixer.setRenderCallback(songBus, mixCallbackRT);
        decoder.setDataSource(fileURL, sd_24K);
        decoder.reset();
        decoder.attachEffect(soundEffect);
        decoder.startNode();
        encoder.setFile(recordFileURL, sd_24K);
        mic.setRecordException(mRecordException);
        mic.reset();
        enableEffect(EffectEnable);
        stub.attachEffect(null);
        if (status == SongStudioStatus.Previewing || status == SongStudioStatus.Stopped) return;
        mixer1.setInputNode(recordBus, mic);
        // Positive skip drops voice frames at the start; negative skip pre-fills fifo1 with that
        // much silence so the voice lags.
        if (skipTime > 0) {
            skipFrame = sd_24K.getSamples(skipTime);
        } else if (skipTime < 0){
            // 负的跳过时间用静音数据补齐人声流
            byte[] fillData = new byte[sd_24K.getByteSize(-skipTime)];
            fifo1.write(fillData, fillData.length);
        }
        LogUtil2.logDebug(TAG, "skipTime: " + skipTime);
        isReady = true;
        speaker.prepare();
        mic.prepare();
        speaker.startNode();
        mic.startNode();
        // The encoder starts only at the speaker's first marker, after mic.cutBuffer, and not if
        // the session has moved to preview or stop by then.
        speaker.setOnMarkerListen(new AudioNodeSpeaker.onMarkerListen() {
            @Override
            public void onMarkerFirst() {
                if (status != SongStudioStatus.Previewing && status != SongStudioStatus.Stopped){
                    LogUtil2.logDebug(TAG, "setOnMarkerListen: status " + status);
                    mic.cutBuffer();//去除进入第一刀时缓冲区的延迟数据
                    encoder.startNode();
                }
            }
        });
    }

    /**
     * Flushes both buffers of each stream: flip, write through the file channel at its current
     * position, then clear for reuse.
     */
    public void saveBuffer() {
        try {
            if (recordBuffer1 != null) {
                recordBuffer1.getByteBuffer().flip();
                recordRos.getChannel().write(recordBuffer1.getByteBuffer());
                recordBuffer1.getByteBuffer().clear();
            }
            if (recordBuffer2 != null) {
                recordBuffer2.getByteBuffer().flip();
                recordRos.getChannel().write(recordBuffer2.getByteBuffer());
                recordBuffer2.getByteBuffer().clear();
            }
            if (songBuffer1 != null) {
                songBuffer1.getByteBuffer().flip();
                songRos.getChannel().write(songBuffer1.getByteBuffer());
                songBuffer1.getByteBuffer().clear();
            }
            if (songBuffer2 != null) {
                songBuffer2.getByteBuffer().flip();
                songRos.getChannel().write(songBuffer2.getByteBuffer());
                songBuffer2.getByteBuffer().clear();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Returns false unless all four buffers exist and at least one reports isWriting.
     */
    public boolean isWritingByteBuffer() {
        boolean result = false;
        if (recordBuffer1 != null && recordBuffer2 != null &&
                songBuffer1 != null && songBuffer2 != null) {
            result = recordBuffer1.isWriting || recordBuffer2.isWriting ||
                    songBuffer1.isWriting || songBuffer2.isWriting;
        }
        return result;
    }

    /**
     * stop() here uses stop(false), which leaves the status unchanged until it is overwritten
     * below. Both files are reopened at position 0 and the delay is re-applied so rec.pcm lines up
     * with song.pcm. The stub then drives mixer1 bus 1, and bus 0 reads song.pcm through
     * mix1Callback.
     */
    public void preview() {
        stop();
        fifo.clear();
        fifo1.clear();
        effect.reset();
        try {
            if (recordRos != null) recordRos.close();
            recordRos = new RandomAccessFile(RecordFilePath, FILEMODE);
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            if (songRos != null) {
                songRos.close();
            }
            songRos = new RandomAccessFile(songPcmFilePath, FILEMODE);
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (totalDelayTime != 0){
            setDelay(totalDelayTime, true);
        }
        status = SongStudioStatus.Previewing;
        enableEffect(EffectEnable);
        mic.attachEffect(null);
        mixer1.setInputNode(recordBus, stub);
        stub.setRenderCallback(songBus, stubCallback);
        mixer1.disableBus(recordBus, false);
        mixer1.setRenderCallback(songBus, mix1Callback);
        mixer1.setRenderCallback(recordBus, null);
        mixer1.setInputNode(songBus, null);
        speaker.prepare();
        speaker.startNode();
    }

    public boolean isPlaying(){
        return speaker.isPlaying();
    }

    /**
     * A stopped speaker means the stream reached its end, so pausing restarts preview from the
     * start.
     */
    public void previewPause(){
        if (speaker.isStopped()){
            preview(); // 达到播放流尾部
        } else {
            speaker.pause();
        }
    }

    public void previewPlay(){
        if (speaker.isStopped()){
            preview();
        }else speaker.play();
    }

    /**
     * During Recording, speaker, decoder and mic are stopped and the encoder gets stop(1) or
     * stop(0) depending on imStop. Status becomes Stopped only when imStop is true; otherwise it
     * stays for flistener or the caller to change.
     */
    private void stop(boolean imStop) {
        LogUtil2.logDebug(TAG, "status " + status + " imstop " + imStop);
        switch (this.status) {
            case Previewing:
                speaker.stopNode();
                break;
            case Recording:
                speaker.stopNode();
                decoder.stopNode();
                mic.stopNode();
                if (!imStop) {
                    encoder.stop(1);
                } else {
                    encoder.stop(0);
                }
                break;
            default:
                break;
        }
        if (imStop) status = SongStudioStatus.Stopped;
    }

    @Override
    public void stop() {
        stop(false);
    }

    /**
     * Stops at once, replaces the reverb effect and starts a new take, which clears both PCM
     * files.
     */
    @Override
    public void retry() {
        stop(true);
        effect = new AudioEffect();
        effect.attachEffect("reverb");
        record();
    }

    /**
     * Rebuilds the graph for an offline mix. The decoder feeds mixer bus 0 directly, the stub
     * feeds bus 1 from rec.pcm, and the encoder writes recordFileURL. Status is set to Saving
     * before enableEffect so the effect lands on the stub.
     */
    public void save() {
        finishFlag = 0;
        LogUtil2.logDebug(TAG, "save stop");
        stop();
        LogUtil2.logDebug(TAG, "save stop end");
        fifo.clear();
        fifo1.clear();
        savedFrame = 0;
        status = SongStudioStatus.Saving;
        savingQuitCount = 2;
        LogUtil2.logDebug(TAG, "totalDelayPos save pcm:" + totalDelayPos);
        try {
            if(recordRos != null) recordRos.close();
            recordRos = new RandomAccessFile(RecordFilePath, FILEMODE);
            // A negative delay queues that many zero bytes ahead of the voice; for example, -960
            // gives 960 bytes of silence. A positive delay skips that many bytes of rec.pcm. Both
            // cast the offset to int.
            if (totalDelayPos < 0){
                fifo1.clear();
                byte[] addData = new byte[(int)-totalDelayPos];
                fifo1.write(addData, addData.length);
            }else if (totalDelayPos > 0){
                recordRos.skipBytes((int) totalDelayPos);
            }
        } catch (IOException e1) {
            e1.printStackTrace();
        }
        enableEffect(EffectEnable);
        mic.attachEffect(null);
        mixer.setInputNode(recordBus, stub);
        stub.setRenderCallback(songBus, stubCallback);
        mixer.disableBus(recordBus, false);
        mixer.setRenderCallback(recordBus, null);
        mixer.setInputNode(songBus, decoder);
        mixer.setRenderCallback(songBus, null);
        decoder.setDataSource(fileURL, sd_24K);
        decoder.startNode();
        encoder.setFile(recordFileURL, sd_24K);
        encoder.startNode();
        LogUtil2.logDebug(TAG, "save staring");
    }

    /**
     * Format shared by every node, mixer and byte/time conversion in this class.
     */
    StreamDescription sd_24K = new StreamDescription(24000, 2, 1);
    StreamDescription sd_44K = new StreamDescription(44100, 2, 1);

    /**
     * 设置声音延迟
     * @param seekDelayTime 延迟时间
     */
    @Override
    public void setDelay(long seekDelayTime, boolean isInitRosPosition) {
        if (recordRos != null){
            totalDelayTime = seekDelayTime;
            totalDelayPos = sd_24K.getByteSize(seekDelayTime);
            LogUtil2.logDebug(TAG, "seek totalDelayPos :" + totalDelayPos);
            LogUtil2.logDebug(TAG, "seekDelayTime :" + seekDelayTime);
            LogUtil2.logDebug(TAG, "totalDelayTime :" + totalDelayTime);
            try {
                synchronized (recordRos){
                    long seekPos = songRos.getFilePointer() + totalDelayPos;
                    if (seekPos < 0){
                        recordRos.seek(0);
                    }else {
                        recordRos.seek(seekPos / 4 * 4);
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Pending preview seek in song bytes, consumed by mix1Callback; only positive values are
     * applied.
     */
    private int seekPos = 0;
    /**
     * Accepts the position only if position plus the delay falls inside rec.pcm; otherwise the
     * previous pending value stays.
     */
    public void seekToPosition(int position){
        try {
            if (recordRos != null && position + totalDelayPos < recordRos.length()
                    && position + totalDelayPos >= 0){
                seekPos = position;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        LogUtil2.logDebug(TAG, "PositionseekToPosition" + position);
    }

    private boolean EffectEnable = false;

    /**
     * Effects go on the stub while previewing or saving and on the mic otherwise. The flag is
     * stored so record, preview and save can re-apply it after rewiring.
     */
    @Override
    public void enableEffect(boolean enabled) {
        AudioNode t;
        switch (status) {
            case Previewing:
            case Saving:
                t = stub;
                break;
            default:
                t = mic;
                break;
        }
        EffectEnable = enabled;
        if (enabled) {
            t.attachEffect(effect);
        } else {
            t.attachEffect(null);
        }
    }

    /**
     * While recording, voice gain is applied only at the mic and both mixers stay at 1.0 on that
     * bus. In other states and on other buses, all three get the volume.
     */
    @Override
    public void setVolume(int busNum, float volume) {
        switch (busNum) {
            case recordBus:
                if (status == SongStudioStatus.Recording) {
                    mixer.setInputVolume(busNum, 1.0f);
                    mixer1.setInputVolume(busNum, 1.0f);
                    mic.setInputVolume(busNum, volume);
                } else {
                    mixer.setInputVolume(busNum, volume);
                    mixer1.setInputVolume(busNum, volume);
                    mic.setInputVolume(busNum, volume);
                }
                break;
            default:
                mixer.setInputVolume(busNum, volume);
                mixer1.setInputVolume(busNum, volume);
                mic.setInputVolume(busNum, volume);
                break;
        }
    }

    @Override
    public void setEffectParam(int pname) {
        // Value 4 turns the effect off; any other value turns it on and is passed to the reverb.
        if (pname == 4) {
            enableEffect(false);
        } else {
            enableEffect(true);
            effect.setEffectParam(pname);
        }
    }

    @Override
    public void setPitch(int pitch) {
        if (soundEffect!=null)
            soundEffect.setPitch(pitch);
    }

    /**
     * Before any mic frame is counted, the decoder's duration is multiplied by 1000; afterwards
     * the counted frames are converted.
     */
    @Override
    public long getDuration() {
        return totalFrame == 0 ? (long) (decoder.getDuration() * 1000) :
                sd_24K.getMillsByFrame(totalFrame);
    }

    @Override
    public long getCurrentPlaybackTime() {
        return speaker.getCurrentPlaybackTime();
    }

    /**
     * The getters below return 0 when the file is not open or an IOException occurs.
     */
    public long getSongRosLength(){
        if (songRos != null) {
            try {
                return songRos.length();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return 0;
    }

    public long getSongRosPointer(){
        try {
            if (songRos != null){
                return songRos.getFilePointer();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return 0;
    }

    public long getRecordRosLength() {
        try {
            if (recordRos != null){
                return recordRos.length();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return 0;
    }

    public long getRecordRosPointer(){
        try {
            if (recordRos != null){
                return recordRos.getFilePointer();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return 0;
    }

    public long getMillsByByte(long posmoid) {
        return sd_24K.getMillsByByte(posmoid);
    }

    public double getSavingProgress() {
        // Saved frames converted with getMillsByFrame and divided by 1000.0.
        return sd_24K.getMillsByFrame(savedFrame) / 1000.0;
    }

    public void seek(double time) {
        // Passed straight to the decoder without touching the PCM files or fifos.
        decoder.seek(time);
    }
}
