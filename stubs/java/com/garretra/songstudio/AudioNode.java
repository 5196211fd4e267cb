// Stand-in for the song-studio audio engine (native ffmpeg_jni and device audio; not served): a node of the audio graph; it keeps its settings and moves no audio.
package com.garretra.songstudio;

/**
 * Per-bus callbacks, inputs and volumes sit in eight-slot arrays, so a bus must be 0 to 7; the
 * default 24000 Hz stereo format gives getSampleSize 4; stopNode calls the finish listener only if
 * the node was running.
 */
public abstract class AudioNode {
    public enum AudioNodeType {
        AudioNodeType_Speaker, AudioNodeType_Decoder, AudioNodeType_Mic, AudioNodeType_Encoder,
        AudioNodeType_Mixer, AudioNodeType_Stub
    }

    public enum InterruptAction {
        Interrupted, Resumed
    }

    public interface RenderCallback {
        int renderCallback(int busNum, byte[] samples, int frames);
    }

    public interface FinishListener {
        void onFinished(AudioNode node);
    }

    public interface InterruptListener {
        void onInterrupted(AudioNode node, InterruptAction action);
    }

    protected FinishListener finishListener;
    protected AudioEffect effect;
    protected StreamDescription outputFormat = new StreamDescription(24000, 2, 1);
    protected final RenderCallback[] renderCallbacks = new RenderCallback[8];
    protected final AudioNode[] inputNodes = new AudioNode[8];
    protected final float[] volumes = {1f, 1f, 1f, 1f, 1f, 1f, 1f, 1f};
    protected boolean running;

    public abstract AudioNodeType getType();

    public void setFinishListener(FinishListener listener) { finishListener = listener; }

    public void attachEffect(AudioEffect effect) { this.effect = effect; }

    public void setOutputStreamFormat(StreamDescription format) { outputFormat = format; }

    public StreamDescription getOutputStreamFormat() { return outputFormat; }

    public int getSampleSize() { return outputFormat.getSampleSize(); }

    public void setRenderCallback(int bus, RenderCallback callback) { renderCallbacks[bus] = callback; }

    public void setInputNode(int bus, AudioNode node) { inputNodes[bus] = node; }

    public void setInputVolume(int bus, float volume) { volumes[bus] = volume; }

    public void prepare() {
    }

    public void reset() {
    }

    public void startNode() { running = true; }

    public void stopNode() {
        boolean wasRunning = running;
        running = false;
        if (wasRunning && finishListener != null) finishListener.onFinished(this);
    }

    /** Audio latency of the device path in milliseconds (none here). */
    public long getLatency() { return 0; }
}
