/*
 * Sends byte arrays over a UDP session with Apache MINA. Each packet is prefixed by a query string
 * holding the room id, the account uid and nickname, the user count and the room name. The status
 * moves from DisConnect to Connectting in connect, then to Connectted or back to DisConnect in the
 * future listener. MINA's exceptionCaught and sessionClosed callbacks set it back to DisConnect.
 * publishSnapshot connects lazily: it sends only while connected, and otherwise starts a
 * connection and drops that call's data.
 */
package cn.gartatia.video.live.room.message;

import cn.gartatia.video.live.account.AccountManager;
import cn.gartatia.video.live.model.Room;
import cn.gartatia.video.live.util.LogUtil2;

import java.io.IOException;
import java.net.InetSocketAddress;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.future.ConnectFuture;
import org.apache.mina.core.future.IoFutureListener;
import org.apache.mina.core.service.IoConnector;
import org.apache.mina.core.service.IoHandlerAdapter;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.transport.socket.nio.NioDatagramConnector;

public class Snapshot extends IoHandlerAdapter {
    private enum ConnectStatus {
        Connectting, Connectted, DisConnect
    }

    public static class SnapshotConfig {
        public int mTime;
        public String mHost;
        public int mPort;
    }

    private static final String TAG = "Snapshot";

    /**
     * Starts disconnected, so the first publishSnapshot call starts a connection instead of
     * sending.
     */
    private ConnectStatus mStatus = ConnectStatus.DisConnect;

    private Room mRoom;
    private String mUrl;
    private int mPort;

    private IoSession mSession;
    private IoConnector mConnector;

    public Snapshot(Room mRoom, String host, int port) {
        this.mRoom = mRoom;
        this.mUrl = host;
        this.mPort = port;
    }

    public void setRoom(Room mRoom) {
        // Locks the room held before the swap, which is the same monitor publishSnapshot holds
        // while it formats, so a swap waits for a format in progress on the old room.
        synchronized (this.mRoom) {
            this.mRoom = mRoom;
        }
    }

    /**
     * This closes the session and waits for its close future. It always returns false.
     */
    public boolean disconnect() {
        if (mSession != null) {
            mSession.close(true);
            // Blocks the calling thread until the session has fully closed.
            mSession.getCloseFuture().awaitUninterruptibly();
            mSession = null;
        }

        if (mConnector != null) {
            mConnector.dispose(true);
            mConnector = null;
        }
        mStatus = ConnectStatus.DisConnect;
        return false;
    }

    public void connect() {
        // Only acts when disconnected; while connecting or connected, the call does nothing, so
        // repeated calls start no second connector.
        if (mStatus == ConnectStatus.DisConnect) {
            mStatus = ConnectStatus.Connectting;
            // A session or connector left from an earlier attempt is released before the new
            // connector is created.
            if (mSession != null) {
                mSession.close(true);
                mSession = null;
            }
            if (mConnector != null) {
                mConnector.dispose(true);
                mConnector = null;
            }
            // A datagram connector binds a UDP socket to the remote address without a handshake,
            // so success here does not mean the host is listening.
            mConnector = new NioDatagramConnector();
            mConnector.setHandler(this);
            ConnectFuture future = mConnector
                    .connect(new InetSocketAddress(mUrl, mPort));
            LogUtil2.logDebug(TAG, "About to wait.");
            // Blocks until the connect attempt finishes. A listener added to an already completed
            // MINA future is notified at once, so mStatus is set before connect returns.
            future.awaitUninterruptibly();
            LogUtil2.logDebug(TAG, "Adding a future listener.");
            future.addListener(new IoFutureListener<ConnectFuture>() {

                @Override
                public void operationComplete(ConnectFuture future) {
                    if (future.isConnected()) {
                        LogUtil2.logDebug(TAG, "...connected");
                        mSession = future.getSession();
                        mStatus = ConnectStatus.Connectted;
                    } else {
                        mStatus = ConnectStatus.DisConnect;
                    }
                }
            });
        }
    }

    // Packet layout: short params length, params bytes, short data length, data bytes.
    private void sendData(String params, byte[] data) {
        if (mSession != null) {
            // Each length is written as a two-byte short. For example, 20 bytes of params and 1000
            // bytes of data give a buffer of 2 + 20 + 2 + 1000 = 1024 bytes.
            short l1 = (short) params.getBytes().length;
            short l2 = (short) data.length;
            IoBuffer buf = IoBuffer.allocate(params.getBytes().length + 4
                    + data.length);
            buf.putShort(l1);
            buf.put(params.getBytes());
            buf.putShort(l2);
            buf.put(data);
            // flip sets the limit to the bytes written and the position back to 0, so the write
            // sends the packet from its start.
            buf.flip();
            mSession.write(buf);
        }
    }

    public void publishSnapshot(byte[] data) {
        LogUtil2.logDebug(TAG, "publishSnapshot: " + data.length
                + "; mStatus: " + mStatus);
        // Only the connected state sends. When disconnected, this call starts a connection and
        // drops the data; while connecting, the data is dropped with no action.
        switch (mStatus) {
            case Connectted:
                synchronized (mRoom) {
                    // The uid and nickname come from the current account, and all five values are
                    // inserted as they are, without URL encoding.
                    String param = String
                            .format("rid=%s&uid=%s&nickname=%s&usercount=%s&roomname=%s",
                                    mRoom.room, AccountManager.getAccount().uid,
                                    AccountManager.getAccount().nickname,
                                    mRoom.usercnt, mRoom.name);
                    sendData(param, data);
                }

                break;
            case DisConnect:
                connect();
                break;
            default:
                break;
        }
    }

    @Override
    public void exceptionCaught(IoSession session, Throwable cause) throws Exception {
        super.exceptionCaught(session, cause);
        // Resets the status so the next publishSnapshot reconnects; sessionClosed below does the
        // same.
        mStatus = ConnectStatus.DisConnect;
        LogUtil2.logDebug(TAG, "exceptionCaught");
    }

    @Override
    public void sessionClosed(IoSession session) throws Exception {
        super.sessionClosed(session);
        mStatus = ConnectStatus.DisConnect;
        LogUtil2.logDebug(TAG, "sessionClosed");
    }

    @Override
    public void messageSent(IoSession session, Object message) throws Exception {
        super.messageSent(session, message);
        LogUtil2.logDebug(TAG, "messageSent");
    }
}
