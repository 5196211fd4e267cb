// Stand-in for the aichang RTMP transport (not served): a named stream of a connection, carrying an audio and/or a video channel.
package cn.symetix.aichang.rtmpclient;

public class NetStream {
    public final String name;
    public final Channel audio, video;
    public final boolean publish;
    private int sid;

    public NetStream(String name, Channel audio, Channel video) { this(name, audio, video, false); }

    public NetStream(String name, Channel audio, Channel video, int sid) {
        this(name, audio, video, false);
        this.sid = sid;
    }

    public NetStream(String name, Channel audio, Channel video, boolean publish) {
        this.name = name;
        this.audio = audio;
        this.video = video;
        this.publish = publish;
    }

    public void setSid(int sid) { this.sid = sid; }

    public int getSid() { return sid; }
}
