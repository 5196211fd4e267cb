// Part of the local server, the stand-in for the app's backend (see LocalServer and the README).
package cn.gartatia.video.live.server;

import com.google.gson.JsonObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The room socket of the local server: one line of text per message each way (UTF-8, '\n'). A request is the
 * app's URL-encoded parameters with "cmd"; a reply or push is one JSON object whose "type" is the command.
 * Commands are registered by the server's modules in {@link #commands}.
 */
public class RoomSocket {

    /** One command: handles a client's request, replying or broadcasting through this socket. */
    public interface Command {
        void run(Client client, Map<String, String> params) throws IOException;
    }

    /** A connected app: the user it logged in as and the room it joined. */
    public class Client {
        public LocalServer.User user;
        public String room;
        final Writer writer;

        Client(Socket socket) throws IOException {
            writer = new OutputStreamWriter(socket.getOutputStream(), "UTF-8");
        }

        public synchronized void send(JsonObject message) throws IOException {
            writer.write(message.toString() + "\n");
            writer.flush();
        }
    }

    public final Map<String, Command> commands = new ConcurrentHashMap<String, Command>();
    /** Told of every broadcast, as it goes out; may be null. */
    public volatile BiConsumer<String, JsonObject> recorder;
    public final List<Client> clients = new CopyOnWriteArrayList<Client>();
    private final LocalServer server;
    private final ServerSocket socket;

    RoomSocket(LocalServer server) throws IOException {
        this.server = server;
        socket = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
    }

    public int port() {
        return socket.getLocalPort();
    }

    /** Sends a message to every client in the room. */
    public void broadcast(String room, JsonObject message) {
        if (recorder != null) {
            recorder.accept(room, message);
        }
        for (Client c : clients) {
            if (room.equals(c.room)) {
                try {
                    c.send(message);
                } catch (IOException ignored) {
                }
            }
        }
    }

    void start() {
        Thread accept = new Thread(this::accept, "room-socket");
        accept.setDaemon(true);
        accept.start();
    }

    void stop() throws IOException {
        socket.close();
    }

    private void accept() {
        while (!socket.isClosed()) {
            try {
                final Socket s = socket.accept();
                Thread t = new Thread(() -> serve(s), "room-client");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serve(Socket s) {
        Client client = null;
        try {
            client = new Client(s);
            clients.add(client);
            BufferedReader reader = new BufferedReader(new InputStreamReader(s.getInputStream(), "UTF-8"));
            for (String line; (line = reader.readLine()) != null; ) {
                Map<String, String> params = new HashMap<String, String>();
                for (String pair : line.trim().split("&")) {
                    int eq = pair.indexOf('=');
                    if (eq > 0) {
                        params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                    }
                }
                Command command = commands.get(String.valueOf(params.get("cmd")));
                if (command != null) {
                    command.run(client, params);
                }
            }
        } catch (IOException ignored) {
        } finally {
            if (client != null) {
                clients.remove(client);
            }
        }
    }
}
