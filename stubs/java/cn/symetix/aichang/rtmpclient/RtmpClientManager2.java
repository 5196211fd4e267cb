// Stand-in for the aichang RTMP transport (not served): keeps the clients and streams it is given; nothing connects, so no data is ever read.
package cn.symetix.aichang.rtmpclient;

import java.util.Map;
import java.util.TreeMap;

public class RtmpClientManager2 {
    public enum RTMP_TYPE { ERROR, ONE_STREAM, ONE_CLIENT, TWO_CLIENT }

    private static final RtmpClientManager2 INSTANCE = new RtmpClientManager2();
    private final Map<Integer, Client> clients = new TreeMap<Integer, Client>();
    private boolean running;

    public static RtmpClientManager2 getInstance() { return INSTANCE; }

    /** Urls are [server, stream]: same server and stream, same server only, or two servers. */
    public static RTMP_TYPE processURLS(String[] audioUrls, String[] videoUrls) {
        if (audioUrls == null || audioUrls.length < 2 || videoUrls == null || videoUrls.length < 2) return RTMP_TYPE.ERROR;
        if (!String.valueOf(audioUrls[0]).equals(videoUrls[0])) return RTMP_TYPE.TWO_CLIENT;
        return String.valueOf(audioUrls[1]).equals(videoUrls[1]) ? RTMP_TYPE.ONE_STREAM : RTMP_TYPE.ONE_CLIENT;
    }

    public synchronized void addClient(Client client) { clients.put(client.cid, client); }

    public synchronized void addStream(int cid, NetStream stream) {
        Client c = clients.get(cid);
        if (c != null) c.addStream(stream);
    }

    public synchronized void startManager() { running = true; }

    public synchronized boolean isRunning() { return running; }

    /** cid -1 stops every connection. */
    public synchronized void stopConnect(int cid) {
        if (cid == -1) clients.clear();
        else clients.remove(cid);
        if (clients.isEmpty()) running = false;
    }

    public synchronized void stopStream(int cid, int sid) {
        Client c = clients.get(cid);
        if (c == null) return;
        for (int i = c.streams.size() - 1; i >= 0; i--) if (c.streams.get(i).getSid() == sid) c.streams.remove(i);
    }

    public byte[] getdata(int sid) { return null; }

    public byte[] getdata(int cid, int sid, boolean audio, long playTime, VideoSize outSize) { return null; }
}
