// Stand-in for the aichang RTMP transport (not served): one connection to a media server, holding its streams (it never connects).
package cn.symetix.aichang.rtmpclient;

import java.util.ArrayList;
import java.util.List;

public class Client {
    public final String url;
    public int cid;
    final List<NetStream> streams = new ArrayList<NetStream>();

    public Client(String url, String[] headers) { this.url = url; }

    public Client(String url, String[] headers, int cid) {
        this.url = url;
        this.cid = cid;
    }

    public void setCid(int cid) { this.cid = cid; }

    public void addStream(NetStream stream) {
        if (stream != null) streams.add(stream);
    }
}
