/*
 * connect opens the socket with a timeout and starts a reader thread that turns each received line
 * into a message or response. Sends and close are queued on one writer thread, so frames go out in
 * call order and close runs only after them. The closed flag is shared by the caller and the
 * reader. Once close has set it, the end of the stream is not reported as an error.
 */
package cn.gartatia.video.live.room;

import cn.gartatia.video.live.room.message.ContextError;
import cn.gartatia.video.live.room.message.SocketMessage;
import cn.gartatia.video.live.socket.request.RequestMessageBody;
import cn.gartatia.video.live.socket.response.FactorySocketResponse;
import cn.gartatia.video.live.socket.response.SocketBaseResponse;
import cn.gartatia.video.live.util.LogUtil2;

import org.greenrobot.eventbus.EventBus;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Long connection to a room (or private message) server.
 * Framing: one message per line, UTF-8, '\n'-terminated; requests are the encoded form strings, replies one JSON object each.
 * Replies go to the RoomListener as SocketMessage when one is set, else through FactorySocketResponse onto EventBus.
 */
public class SocketClient {
    private static final String TAG = "SocketClient";

    public interface RoomListener {
        void OnMessageReceived(SocketMessage message);

        void OnSocketError(SocketMessage message);
    }

    private final String host;
    private final int port;
    private Socket socket;
    /**
     * Volatile because it is written on the caller's thread and read on the reader thread.
     */
    private volatile boolean closed;
    private RoomListener listener;
    /**
     * A single thread keeps frames in call order and keeps socket writes off the caller's thread.
     */
    private final ExecutorService writer = Executors.newSingleThreadExecutor();

    public SocketClient(String host, int port) {
        this.host = host;
        this.port = port;
    }

    public void setRoomListener(RoomListener listener) {
        this.listener = listener;
    }

    /** Blocks until connected (or failed), then reads replies on a background thread. */
    public boolean connect() {
        try {
            socket = new Socket();
            // Waits at most 10000 ms for the connection before failing with an IOException.
            socket.connect(new InetSocketAddress(host, port), 10000);
        } catch (IOException e) {
            LogUtil2.logDebug(TAG, "connect failed: " + e);
            return false;
        }
        // The reader keeps its own reference, so a later connect that replaces socket does not
        // change the stream this thread reads.
        final Socket s = socket;
        new Thread(new Runnable() {
            @Override
            public void run() {
                read(s);
            }
        }, TAG).start();
        return true;
    }

    private void read(Socket s) {
        // A normal end of stream reports SocketClosed; a read failure reports SocketException
        // instead.
        int error = ContextError.SocketClosed;
        try {
            BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), "UTF-8"));
            String line;
            while ((line = in.readLine()) != null) {
                if (line.trim().length() > 0) dispatch(line);
            }
        } catch (IOException e) {
            error = ContextError.SocketException;
        }
        // Reported once, and only when close() was not called first, so a close that the app asked
        // for stays silent.
        if (!closed) {
            closed = true;
            if (listener != null) {
                listener.OnSocketError(SocketMessage.createMessage(null, String.valueOf(error)));
            } else {
                // With no listener, the error is wrapped as a JSON reply with an empty type and a
                // numeric error. EventBus subscribers therefore get it through the same factory as
                // other replies.
                EventBus.getDefault().post(FactorySocketResponse.createResponse("{\"type\":\"\",\"error\":" + error + "}"));
            }
        }
    }

    private void dispatch(String line) {
        if (listener != null) {
            listener.OnMessageReceived(SocketMessage.createMessage(line, null));
        } else {
            SocketBaseResponse response = FactorySocketResponse.createResponse(line);
            // Lines that the factory cannot turn into a response (null) are dropped.
            if (response != null) EventBus.getDefault().post(response);
        }
    }

    public boolean isConnected() {
        // Returns false after close() or after the server has ended the stream, even though the
        // socket object still reports that it is connected.
        return socket != null && socket.isConnected() && !closed;
    }

    public void send(RequestMessageBody body) {
        write(body.encode());
    }

    public void send(SocketMessage message, boolean ack) {
        // A null message, or one without a command, is ignored and nothing is written.
        if (message != null && message.mCommend != null) write(message.mCommend.messageEncode());
    }

    private void write(final String frame) {
        // After close(), writes are silently dropped.
        if (writer.isShutdown()) return;
        writer.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // If connect has not succeeded, the failure here is caught and logged like any
                    // other send error.
                    OutputStream out = socket.getOutputStream();
                    out.write((frame + "\n").getBytes("UTF-8"));
                    out.flush();
                } catch (Exception e) {
                    LogUtil2.logDebug(TAG, "send failed: " + e);
                }
            }
        });
    }

    /** Closes after the requests already queued are written. */
    public void close() {
        closed = true;
        if (writer.isShutdown()) return;
        writer.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    if (socket != null) socket.close();
                } catch (IOException e) {
                }
            }
        });
        // shutdown lets the tasks already queued run, including the close task, and rejects any
        // new ones.
        writer.shutdown();
    }
}
