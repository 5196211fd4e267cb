// Part of the local server, the stand-in for the app's backend (see LocalServer and the README).
package cn.gartatia.video.live.server;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.LinkedHashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the app's backend (not available): one in-process HTTP server on loopback that answers the
 * app's API commands ("<php>_<cmd>", e.g. server_getconfig) from its own in-memory state, in the envelope the app
 * reads ({"error":"0","errmsg":"","result":...}), plus the private-message socket whose address getmsgsvr gives.
 * start() also sets the JVM's http.proxyHost/http.proxyPort, so every http:// URL of the app reaches it.
 */
public class LocalServer {

    /** One API command: computes the result from the request, or throws ApiError. */
    public interface Api {
        Object call(Req req) throws ApiError;
    }

    public static class ApiError extends Exception {
        final String code;

        public ApiError(String code, String message) {
            super(message);
            this.code = code;
        }
    }

    public static class User {
        public String uid, sig, nickname = "", phone = "", face = "", signature = "";
        public int gender, level = 1, coins, score;
        /** Coins the user has given away as gifts (the rich board orders by it). */
        public int given;
        public final Set<String> follows = new LinkedHashSet<String>();
        public final Set<String> blacklist = new LinkedHashSet<String>();
        /** The user's family as User.family reads it (id, name, logo, size); kept by FamilyApis. */
        public JsonObject family;

        /** The user as the app's model reads it (model.User field names). */
        public JsonObject json() {
            JsonObject o = new JsonObject();
            o.addProperty("uid", uid);
            o.addProperty("nickname", nickname);
            o.addProperty("face_s", face);
            o.addProperty("face_b", face);
            o.addProperty("signature", signature);
            o.addProperty("gender", gender);
            o.addProperty("level", level);
            o.addProperty("balance", coins);
            o.addProperty("user_balance", String.valueOf(coins));
            o.addProperty("user_score", String.valueOf(score));
            o.addProperty("follow", follows.size());
            if (family != null) {
                o.add("family", family);
            }
            return o;
        }
    }

    /** A live show: live while its publisher is on air, then a replay. */
    public static class Room {
        public String room, showid, title = "", cover = "", location = "";
        public User publisher;
        public long starttm = System.currentTimeMillis() / 1000;
        public boolean live = true;
        public int likecnt, viewcnt;
        public final Set<String> viewers = new LinkedHashSet<String>();
        /** Set by the publishing module: snapshot, replay chat file, play session, short place, length, pause. */
        public String screenshot = "", subtitle = "", playsid = "", locationShort = "";
        public int duration;
        public boolean interrupted;
        /** The event (activity) the show belongs to, or "". */
        public String actid = "";
    }

    /** A request: query and form parameters, the multipart file parts, and its host. */
    public class Req {
        public final Map<String, String> params = new HashMap<String, String>();
        public final Map<String, byte[]> files = new HashMap<String, byte[]>();

        public String param(String name) {
            String v = params.get(name);
            return v == null ? "" : v;
        }

        /** The signed-in user named by uid and sig; ApiError when they don't match. */
        public User user() throws ApiError {
            User u = users.get(param("uid"));
            if (u == null || !u.sig.equals(param("sig"))) {
                throw new ApiError("1", "请先登录");
            }
            return u;
        }
    }

    /** The host name of the URLs this server hands out: any name reaches it through the proxy setting. */
    public static final String HOST = "localserver.example";

    public final Map<String, Api> apis = new LinkedHashMap<String, Api>();
    public final Map<String, User> users = new ConcurrentHashMap<String, User>();
    public final Map<String, Room> rooms = new ConcurrentHashMap<String, Room>();
    /** Files served as they are, by URL path (uploaded pictures, packages). */
    public final Map<String, byte[]> served = new ConcurrentHashMap<String, byte[]>();
    public final RoomSocket roomSocket;
    public final Gson gson = new Gson();
    private final HttpServer http;
    private final ServerSocket messageSocket;
    private int nextUid = 10001;

    public LocalServer() throws IOException {
        InetAddress loopback = InetAddress.getByName("127.0.0.1");
        http = HttpServer.create(new InetSocketAddress(loopback, 0), 0);
        http.createContext("/", this::handle);
        messageSocket = new ServerSocket(0, 50, loopback);
        apis.put("server_getconfig", this::getConfig);
        apis.put("server_getmsgsvr", this::getMessageServer);
        roomSocket = new RoomSocket(this);
        LoginApis.install(this);
        FeedApis.install(this);
        ZoneApis.install(this);
        MoneyApis.install(this);
        FamilyApis.install(this);
        RoomApis.install(this);
        PublishApis.install(this);
    }

    /** Starts the server on a free loopback port and points the JVM's http proxy at it. */
    public static LocalServer start() throws IOException {
        final LocalServer server = new LocalServer();
        // started from a daemon thread, so the server's dispatcher thread is a daemon and never holds the JVM open
        Thread starter = new Thread(server.http::start);
        starter.setDaemon(true);
        starter.start();
        try {
            starter.join();
        } catch (InterruptedException e) {
            throw new IOException(e);
        }
        Thread accept = new Thread(server::acceptMessages, "message-socket");
        accept.setDaemon(true);
        accept.start();
        server.roomSocket.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
        return server;
    }

    public void stop() {
        http.stop(0);
        try {
            roomSocket.stop();
            messageSocket.close();
        } catch (IOException ignored) {
        }
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** The user named by uid, or ApiError. */
    public User user(String uid) throws ApiError {
        User u = users.get(uid);
        if (u == null) {
            throw new ApiError("2", "用户不存在");
        }
        return u;
    }

    public synchronized User createUser(String nickname) {
        User u = new User();
        u.uid = String.valueOf(nextUid++);
        u.sig = UUID.randomUUID().toString().replace("-", "");
        u.nickname = nickname;
        users.put(u.uid, u);
        return u;
    }

    // ---- commands ----

    private Object getConfig(Req req) {
        JsonObject global = new JsonObject();
        global.addProperty("frontpage_refresh_interval", 10);
        global.addProperty("disable_advertisement", 0);
        global.addProperty("share_url", "http://" + HOST + "/live/web/share.php");
        JsonObject queryurl = new JsonObject();
        for (String key : apis.keySet()) {
            String group = key.substring(0, key.indexOf('_')), cmd = key.substring(key.indexOf('_') + 1);
            if (!queryurl.has(group)) {
                queryurl.add(group, new JsonObject());
            }
            queryurl.getAsJsonObject(group).addProperty(cmd,
                    "http://" + HOST + "/live/service/" + group + ".php?cmd=" + cmd);
        }
        JsonObject result = new JsonObject();
        result.add("global", global);
        result.add("queryurl", queryurl);
        return result;
    }

    private Object getMessageServer(Req req) throws ApiError {
        User u = req.user();
        JsonObject result = new JsonObject();
        result.addProperty("sig", u.sig);
        result.addProperty("server_host", "127.0.0.1");
        result.addProperty("server_port", messageSocket.getLocalPort());
        return result;
    }

    // ---- transport ----

    private void handle(HttpExchange ex) throws IOException {
        Req req = new Req();
        String path = ex.getRequestURI().getPath();
        byte[] file = served.get(path);
        if (file != null) {
            ex.sendResponseHeaders(200, file.length);
            ex.getResponseBody().write(file);
            ex.close();
            return;
        }
        parseQuery(ex.getRequestURI().getRawQuery(), req.params);
        byte[] body = readAll(ex.getRequestBody());
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("multipart/form-data")) {
            parseMultipart(body, type.substring(type.indexOf("boundary=") + 9), req);
        } else if (body.length > 0) {
            parseQuery(new String(body, "UTF-8"), req.params);
        }
        String name = path.substring(path.lastIndexOf('/') + 1).replace(".php", "") + "_" + req.param("cmd");
        JsonObject reply = new JsonObject();
        Api api = apis.get(name);
        int status = 200;
        if (api == null) {
            status = 404;
            reply.addProperty("error", "404");
            reply.addProperty("errmsg", "unknown command " + name);
        } else {
            try {
                Object result = api.call(req);
                reply.addProperty("error", "0");
                reply.addProperty("errmsg", "");
                reply.add("result", result instanceof JsonElement ? (JsonElement) result : gson.toJsonTree(result));
            } catch (ApiError e) {
                reply.addProperty("error", e.code);
                reply.addProperty("errmsg", e.getMessage());
            }
        }
        byte[] out = reply.toString().getBytes("UTF-8");
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, out.length);
        OutputStream os = ex.getResponseBody();
        os.write(out);
        os.close();
    }

    private static void parseQuery(String query, Map<String, String> into) throws IOException {
        if (query == null) {
            return;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                into.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
    }

    private static void parseMultipart(byte[] body, String boundary, Req req) throws IOException {
        String text = new String(body, "ISO-8859-1");
        for (String part : text.split("--" + boundary)) {
            int head = part.indexOf("\r\n\r\n");
            int name = part.indexOf("name=\"");
            if (head < 0 || name < 0) {
                continue;
            }
            String field = part.substring(name + 6, part.indexOf('"', name + 6));
            byte[] data = part.substring(head + 4, part.length() - 2).getBytes("ISO-8859-1");
            if (part.substring(0, head).contains("filename=")) {
                req.files.put(field, data);
            } else {
                req.params.put(field, new String(data, "UTF-8"));
            }
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    // ---- the private-message socket ----

    /** The level a user needs to write letters (sent in the login reply as minlevel/enabled). */
    public static final int LETTER_MIN_LEVEL = 1;
    /** Seconds between the app's heartbeats (the login reply's hbtime). */
    public static final int HEARTBEAT_SECONDS = 30;

    /** A connected app on the message socket, and the user it logged in as (null before ap_login). */
    public class MessageClient {
        public volatile User user;
        public volatile int heartbeats;
        private final Writer writer;

        MessageClient(Socket socket) throws IOException {
            writer = new OutputStreamWriter(socket.getOutputStream(), "UTF-8");
        }

        public synchronized void send(JsonObject message) {
            try {
                writer.write(message.toString() + "\n");
                writer.flush();
            } catch (IOException ignored) {
            }
        }
    }

    public final List<MessageClient> messageClients = new CopyOnWriteArrayList<MessageClient>();
    /** Letters not yet acknowledged (ap_letter_ack), per recipient uid and msg_id in arrival order; sent again at each login. */
    public final Map<String, Map<String, JsonObject>> pendingLetters = new ConcurrentHashMap<String, Map<String, JsonObject>>();

    /** The private-message socket: one line of text per message each way. */
    private void acceptMessages() {
        while (!messageSocket.isClosed()) {
            try {
                final Socket client = messageSocket.accept();
                Thread t = new Thread(() -> serveMessages(client), "message-client");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serveMessages(Socket socket) {
        MessageClient client = null;
        try {
            client = new MessageClient(socket);
            messageClients.add(client);
            BufferedReader reader = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
            for (String line; (line = reader.readLine()) != null; ) {
                Map<String, String> params = new HashMap<String, String>();
                parseQuery(line.trim(), params);
                onMessage(client, params);
            }
        } catch (IOException ignored) {
        } finally {
            if (client != null) {
                messageClients.remove(client);
            }
        }
    }

    private void onMessage(MessageClient client, Map<String, String> p) {
        String cmd = String.valueOf(p.get("cmd"));
        JsonObject reply = new JsonObject();
        reply.addProperty("type", cmd);
        String msgId = p.get("msg_id");
        if (msgId != null) {
            reply.addProperty("msg_id", msgId);
        }
        User me = client.user;
        if ("ap_login".equals(cmd)) {
            User u = users.get(String.valueOf(p.get("uid")));
            if (u == null || !u.sig.equals(p.get("sig"))) {
                client.send(error(reply, 100403, "请先登录"));
                return;
            }
            client.user = u;
            reply.addProperty("error", 0);
            reply.addProperty("hbtime", String.valueOf(HEARTBEAT_SECONDS));
            reply.addProperty("minlevel", String.valueOf(LETTER_MIN_LEVEL));
            reply.addProperty("enabled", u.level >= LETTER_MIN_LEVEL);
            client.send(reply);
            Map<String, JsonObject> pending = pendingLetters.get(u.uid);
            if (pending != null) {
                for (JsonObject letter : new ArrayList<JsonObject>(pending.values())) {
                    client.send(letter);
                }
            }
            return;
        }
        if (me == null) {
            client.send(error(reply, 100403, "请先登录"));
            return;
        }
        if ("ap_heartbeat".equals(cmd)) {
            client.heartbeats++;
        } else if ("ap_letter_ack".equals(cmd)) {
            Map<String, JsonObject> pending = pendingLetters.get(me.uid);
            if (pending != null && msgId != null) {
                pending.remove(msgId);
            }
        } else if ("ap_send_letter".equals(cmd) || "ap_family_letter".equals(cmd)) {
            String content = p.get("content") == null ? "" : p.get("content");
            String category = p.get("type") == null ? "text" : p.get("type");
            List<String> to = new ArrayList<String>();
            JsonObject family = null;
            if (me.level < LETTER_MIN_LEVEL) {
                client.send(error(reply, 100401, "等级达到" + LETTER_MIN_LEVEL + "级才可以使用私信功能"));
                return;
            }
            if (msgId == null || msgId.isEmpty() || content.trim().isEmpty()) {
                client.send(error(reply, 100402, "消息内容不能为空"));
                return;
            }
            if ("ap_send_letter".equals(cmd)) {
                User peer = users.get(String.valueOf(p.get("touid")));
                if (peer == null || peer == me) {
                    client.send(error(reply, 100406, "用户不存在"));
                    return;
                }
                if (peer.blacklist.contains(me.uid)) {
                    client.send(error(reply, 100407, "对方拒绝接收你的私信"));
                    return;
                }
                to.add(peer.uid);
            } else {
                List<String> members = FamilyApis.memberUids(this, String.valueOf(p.get("fid")));
                if (members == null || !members.contains(me.uid)) {
                    client.send(error(reply, 100408, "您不是该家族成员"));
                    return;
                }
                family = FamilyApis.brief(this, p.get("fid"));
                to.addAll(members);
                to.remove(me.uid);
            }
            for (String uid : to) {
                User peer = users.get(uid);
                JsonObject letter = new JsonObject();
                letter.addProperty("type", "ap_letter_msg");
                letter.addProperty("msg_id", msgId);
                letter.addProperty("msg_type", family == null ? "personal" : "family");
                letter.addProperty("msg_category", category);
                letter.addProperty("msg_content", content);
                letter.add("from_user", brief(me));
                letter.add("to_user", brief(peer));
                if (family != null) {
                    letter.add("to_family", family);
                }
                letter.addProperty("from_follower", peer.follows.contains(me.uid));
                letter.addProperty("timestamp", p.containsKey("timestamp") ? p.get("timestamp") : String.valueOf(System.currentTimeMillis() / 1000));
                deliver(uid, letter);
            }
            reply.addProperty("error", 0);
            client.send(reply);
        }
    }

    /** Keeps the letter until its recipient acknowledges it, and pushes it to the recipient's connections. */
    public void deliver(String uid, JsonObject letter) {
        Map<String, JsonObject> pending = pendingLetters.get(uid);
        if (pending == null) {
            pendingLetters.putIfAbsent(uid, Collections.synchronizedMap(new LinkedHashMap<String, JsonObject>()));
            pending = pendingLetters.get(uid);
        }
        pending.put(letter.get("msg_id").getAsString(), letter);
        for (MessageClient c : messageClients) {
            if (c.user != null && c.user.uid.equals(uid)) {
                c.send(letter);
            }
        }
    }

    private static JsonObject brief(User u) {
        JsonObject o = new JsonObject();
        o.addProperty("uid", u.uid);
        o.addProperty("nickname", u.nickname);
        o.addProperty("face_s", u.face);
        return o;
    }

    private static JsonObject error(JsonObject reply, int code, String message) {
        reply.addProperty("error", code);
        reply.addProperty("errmsg", message);
        return reply;
    }
}
