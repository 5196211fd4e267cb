// Stand-in for the aceffect native sound effects (not served): keeps the chosen effect and leaves the PCM data unchanged.
package cn.symetix.aceffect;

public class AudioEffect {
    private int effect = 4;
    private boolean attached;

    public void attachEffect() { attached = true; }

    public void detachEffect() { attached = false; }

    public void setEffectParam(int effect) { this.effect = effect; }

    public int getEffectParam() { return effect; }

    public int doEffect(byte[] data, int samples, int sampleSize, int channels) { return samples; }

    public void reset() { effect = 4; }
}
