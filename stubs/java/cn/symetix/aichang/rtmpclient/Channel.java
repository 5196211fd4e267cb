// Stand-in for the aichang RTMP transport (not served): base of a media channel; it is bound to a stream by sid/cid and gets its data from the client manager.
package cn.symetix.aichang.rtmpclient;

import java.util.HashMap;
import java.util.Map;

public abstract class Channel {
    protected final String mName;
    protected final Map<String, String> mFinger = new HashMap<String, String>();
    protected volatile boolean shouldStop = false;
    protected RtmpClientManager2 manager = null;
    protected RtmpClientManager2 manager2 = RtmpClientManager2.getInstance();

    public Channel(String name, String[] headers) {
        mName = name;
        if (headers != null) {
            for (String h : headers) {
                int i = h == null ? -1 : h.indexOf(':');
                if (i > 0) mFinger.put(h.substring(0, i).trim(), h.substring(i + 1).trim());
            }
        }
    }

    public void setSid(int sid) { mFinger.put("sid", String.valueOf(sid)); }

    public void setCid(int cid) { mFinger.put("cid", String.valueOf(cid)); }

    public int getSid() { return parse(mFinger.get("sid")); }

    public int getCid() { return parse(mFinger.get("cid")); }

    private static int parse(String v) {
        try {
            return v == null ? 0 : Integer.parseInt(v);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public abstract void startChannel();

    public abstract void stopChannel();
}
