// Stand-in for the aichang RTMP transport (not served): an audio play channel; no audio arrives, so it plays nothing and its play time stays 0.
package cn.symetix.aichang.rtmpclient;

import com.camundo.media.AudioSubscriber;

public class AudioChannel extends Channel {
    public enum Status { NORMAL, Load, PLAY }

    private AudioSubscriber.OnSubscriberListener mListener;
    private int bufferTime;
    private boolean running;

    public AudioChannel(String name, String[] headers) { super(name, headers); }

    public AudioChannel(String name, String[] headers, int sid, int cid) {
        super(name, headers);
        setSid(sid);
        setCid(cid);
    }

    public void setListener(AudioSubscriber.OnSubscriberListener listener) { mListener = listener; }

    public void setBuffer(int bufferTime) { this.bufferTime = bufferTime; }

    public long getPlayTime() { return 0; }

    public boolean isRunning() { return running; }

    public void startChannel(boolean play) { startChannel(); }

    @Override
    public void startChannel() {
        shouldStop = false;
        running = true;
    }

    @Override
    public void stopChannel() {
        shouldStop = true;
        running = false;
    }
}
